/*
 * Alternative dialog root that nests a RelativeLayout container holding an ImageView and an
 * ImageButton, all wrap-content, with the same ids as InterstitialLayout. The button is added
 * after the image, so where they overlap it draws on top.
 */
package com.lorbemex.interstitial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SecInterstitialLayout extends RelativeLayout {

    ImageButton cancelButton;
    ImageView background;
    RelativeLayout container;

    public static final int BACKGROUND_ID = 10;
    public static final int CANCEL_BUTTON_ID = 11;

    public SecInterstitialLayout(Context context) {
        super(context);
        container = new RelativeLayout(context);
        background = new ImageView(context);
        cancelButton = new ImageButton(context);
        // Reusing InterstitialLayout's id values lets the same findViewById lookup for
        // CANCEL_BUTTON_ID work with either layout.
        background.setId(BACKGROUND_ID);
        cancelButton.setId(CANCEL_BUTTON_ID);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.setGravity(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params2);
        background.setLayoutParams(params);
        cancelButton.setLayoutParams(params1);
        addView(container);
        container.addView(background);
        container.addView(cancelButton);
    }
}
