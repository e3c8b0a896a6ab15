/*
 * Root view for the fullscreen ad dialog: a RelativeLayout holding one wrap-content ImageButton
 * under CANCEL_BUTTON_ID, which InterstitialDialog looks up to attach its close action; the ad
 * image becomes this layout's background.
 */
package com.lorbemex.interstitial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class InterstitialLayout extends RelativeLayout {

    ImageButton cancelButton;

    public static final int BACKGROUND_ID = 10;
    public static final int CANCEL_BUTTON_ID = 11;

    public InterstitialLayout(Context context) {
        super(context);
        cancelButton = new ImageButton(context);
        cancelButton.setId(CANCEL_BUTTON_ID);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(params1);
        addView(cancelButton);
    }
}
