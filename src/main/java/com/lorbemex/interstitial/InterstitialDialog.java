/*
 * Activity that shows a saved fullscreen ad image in a translucent full-screen dialog. onCreate
 * reads the package, directory, image name and orientation from the starting intent, loads the
 * bitmap and finishes at once if it is missing or recycled. Tapping the dialog's layout opens the
 * store page for the package, while the cancel button, a touch outside or back finish the
 * activity.
 */
package com.lorbemex.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;

import com.lorbemex.util.AdUtils;
import com.lorbemex.util.NetworkHelper;

import java.io.IOException;
import java.io.InputStream;

public class InterstitialDialog extends Activity {

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int INTERSTITIAL_DIALOG = 1;
    Bitmap image;
    String pkgName;
    String dir;
    String imageName;
    int orientation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mobAd","InterstitialDialog onCreate");
        // Missing extras throw inside this block, and the activity then just finishes.
        try {
            pkgName = getIntent().getExtras().getString("pkgname");
            dir = getIntent().getExtras().getString("dir");
            imageName = getIntent().getExtras().getString("imagename");
            orientation = getIntent().getExtras().getInt("orientation");
            Log.d("mobAd", "Pkg Name " + pkgName);
            Log.d("mobAd","Dir " + dir);
            Log.d("mobAd","imageName "+imageName);
            image =  AdUtils.loadBitmap(this,dir, imageName);
            // The image's shape overrides the orientation sent in the intent: taller than wide
            // gives portrait, wider than tall gives landscape, and only a square image keeps the
            // sent value.
            if(image != null && image.getHeight() > image.getWidth())
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            if(image != null && image.getHeight() < image.getWidth())
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            if(image == null || image.isRecycled()) {
                Log.d("mobAd", "InterstitialDialog some information missing");
                finish();
            } else {
                setRequestedOrientation(orientation);
                showDialog(INTERSTITIAL_DIALOG);
            }
        } catch (Exception e) {
            finish();
        }
    }

    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case INTERSTITIAL_DIALOG:
                // set up the dialog box
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                InterstitialLayout layout = new InterstitialLayout(this);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                // Both cancel and dismiss finish the activity, so closing the dialog in any way
                // also closes its host.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                        finish();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        dialog.cancel();
                        finish();
                    }
                });

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The referrer carries, as an encoded query, the host app's package, the
                        // country and the current connection mode next to fixed source and medium
                        // values.
                        Uri marketUri =
                                Uri.parse("market://details?id=" + pkgName
                                        + "&referrer=utm_source%3Dfullscreen%26utm_medium%3Dinterstitial%26utm_term%3D"
                                        + getPackageName() +
                                        "%26utm_content%3D" + AdUtils.getCountry(InterstitialDialog.this)
                                        + "%26utm_campaign%3D" + NetworkHelper.connectionMode);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                        // NEW_TASK opens the store in its own task and NO_HISTORY keeps it out of
                        // the history once left; this activity finishes right after.
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(marketIntent);
                        finish();
                    }
                });

                // The id comes from InterstitialLayout, whose constructor adds the button before
                // setContentView.
                ImageButton cancelButton = (ImageButton) dialog.findViewById(InterstitialLayout.CANCEL_BUTTON_ID);
                Display disp = getWindowManager().getDefaultDisplay();
                String cancelImageUrl;
                // The cancel icon follows display width in pixels: below 250 takes ldpi, 250 to
                // 329 mdpi, 330 and above hdpi; e.g. 320 picks mdpi.
                if (disp.getWidth() < 250)
                    cancelImageUrl = "cancel_ldpi.png";
                else if (disp.getWidth() < 330)
                    cancelImageUrl = "cancel_mdpi.png";
                else
                    cancelImageUrl = "cancel_hdpi.png";
                // Read as a classpath resource from this package, not from Android resources; if
                // absent the stream is null and cancelImage stays null.
                InputStream is = getClass().getClassLoader().getResourceAsStream("com/lorbemex/interstitial/" + cancelImageUrl);
                Bitmap cancelImage = null;
                if (is != null) {
                    cancelImage = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                cancelButton.setBackgroundDrawable(new BitmapDrawable(cancelImage));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        finish();
                    }
                });
                // The ad image becomes the layout's background, so the whole layout is the tap
                // target.
                if(image != null && pkgName != null) {
                    layout.setBackgroundDrawable(new BitmapDrawable(image));
                } else  {
                    Log.d("mobAd","LeadDialog interstitialimage is recycled");
                }
                break;
        }
        return dialog;
    }


    protected void onDestroy() {
        super.onDestroy();
    }

}
