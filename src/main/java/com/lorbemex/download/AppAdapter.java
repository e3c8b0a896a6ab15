/*
 * Supplies list rows that show promoted apps, choosing between two row layouts by the static
 * connection mode in NetworkHelper. On mobile each row shows a square icon with the app's label,
 * and on any other mode each row shows a single banner image sized to the screen width. Images
 * come from one ImageLoader kept in a static field, so every adapter instance shares it, and
 * DownloadUpdater.refresh clears its caches.
 */
package com.lorbemex.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbemex.moreapp.AppInfo;
import com.lorbemex.util.MoreAppList;
import com.lorbemex.util.NetworkHelper;
import com.test.activity.R;

import java.util.ArrayList;

public final class AppAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    String baseUrl = "https://adserver.example/moreapp/";
    public static ImageLoader imageLoader;
    int iconSize;
    int iconHeight;
    ArrayList<AppInfo> apps;
    int screenWidth;
    int cellWidth;
    int cellHeight;

    public static final class DownloadUpdater {
        // Drops the cached images, so the rows fetch them again.
        public static void refresh() {
            if (imageLoader != null)
                imageLoader.clearCache();
        }
    }

    public AppAdapter(Activity act, ArrayList<AppInfo> appList) {
        activity = act;
        // Width in pixels of the default display; the icon and cell sizes below are derived from
        // it.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        if(NetworkHelper.connectionMode == NetworkHelper.CONNECTION_MOBILE) {
            // Five and a half icons fit across the screen and rows are 20% taller than the icon: a
            // 720-pixel screen gives iconSize 130 and iconHeight 156. On any other mode at
            // construction time both stay 0.
            iconSize = (int) (screenWidth / 5.5);
            iconHeight = (int)(iconSize * 1.2) ;
        }
        apps = appList;
        // The inflater is static, so each new adapter replaces the one every instance uses.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created only while the static field is still null, so later adapters reuse the same
        // loader and its memory cache.
        if(imageLoader == null)
            imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public final int getCount() {
        return apps.size();
    }

    /**
     * Returns the position itself, not the AppInfo; the entry has to be read from apps by index.
     */
    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is, and each branch rewrites the views it uses on every
        // call.
        if (convertView == null)
            vi = inflater.inflate(R.layout.moreapp_item_layout, null);

        // Read on every call, so a mode change made by InterstitialAd2.buildRequestUrl affects the
        // next rows bound.
        if(NetworkHelper.connectionMode == NetworkHelper.CONNECTION_MOBILE) {
            Log.d("mobAd", "icon width " + iconSize);
            ImageView iconImage = (ImageView) vi.findViewById(R.id.moreapp_icon);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.displayImage(apps.get(position).getIconUrl(), iconImage);
            RelativeLayout.LayoutParams layoutParams;
            // New params replace whatever the layout file set; CENTER_VERTICAL is then added to
            // that same object before it is applied again.
            layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconImage.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            iconImage.setLayoutParams(lp);
            TextView appName = (TextView) vi.findViewById(R.id.moreapp_appname);
            appName.setText(apps.get(position).getLabel());
            appName.setVisibility(View.VISIBLE);
            TextView description = (TextView) vi.findViewById(R.id.moreapp_decription);
            description.setText(apps.get(position).getLabel());
            description.setVisibility(View.VISIBLE);
            // Fixes the row height to iconHeight, so each row is taller than its square icon.
            vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, iconHeight));
        } else {
            ImageView image = (ImageView) vi.findViewById(R.id.image);
            image.setVisibility(View.VISIBLE);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // In this mode the description field is what the loader fetches as the image URL.
            imageLoader.displayImage(apps.get(position).getDescription(), image);
            RelativeLayout.LayoutParams layoutParams;
            // Cell size is computed only when position 0 is bound and kept in fields for every
            // later row, so all banners share the first row's size.
            if (position == 0) {
                cellWidth = screenWidth;
                // A ratio below 0.1 counts as unset: the height then follows the drawable already
                // in the view (the stub or a cached bitmap) scaled to screen width; otherwise
                // height is width divided by ratio, e.g. 720 / 2.0 = 360.
                if (MoreAppList.aspectRatio < 0.1)
                    cellHeight = screenWidth * image.getDrawable().getIntrinsicHeight() / image.getDrawable().getIntrinsicWidth();
                else
                    cellHeight = (int) (screenWidth / MoreAppList.aspectRatio);
                Log.d("check", "viewWidth " + cellWidth + " viewHeight " + cellHeight);
            }
            layoutParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
            image.setLayoutParams(layoutParams);
        }
        return vi;
    }
}
