/*
 * Holds one interstitial ad: the directory its image is saved under, the saved image name, the
 * promoted package and a requested orientation. The three-argument constructor starts orientation
 * at 0, and the no-argument one leaves every field null or 0.
 */
package com.lorbemex.interstitial;

public final class AdInfo {

    private String type;

    public final String getId() {
        return id;
    }

    private String id;
    private String pkgName;

    private int orientation;

    public AdInfo(String type, String id, String pkgName) {
        super();
        this .type = type;
        this.id = id;
        this.pkgName = pkgName;
        orientation = 0;
    }


    public AdInfo() {
        super();
    }

    public final String getPkgName() {
        return pkgName;
    }

    public final String getType() {
        return type;
    }


    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
