/*
 * Holds a promoted app's package name, fixed at construction, and its scaled icon bitmap, which is
 * set after download.
 */
package com.lorbemex.icon;

import android.graphics.Bitmap;

public final class IconAdData {
	private String pkgName;
	private Bitmap bitmap;
	
	public IconAdData(String pkgName)
	{
		this.pkgName=pkgName;
	}


	public String getPkgName() {
		return pkgName;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}
	 
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap=bitmap;
	}
}
