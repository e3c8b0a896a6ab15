/*
 * Decides whether to open the more-apps screen. show() starts MoreAppScreen from the stored
 * context only when the static appKey is set and both shared lists hold at least one entry.
 * Otherwise it does nothing.
 */
package com.lorbemex.moreapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorbemex.util.MoreAppList;

/**
 * Opens MoreAppScreen once both the app list and the game list are loaded.
 */

public final class MoreAppLauncher {

	private String placement;

	private Context context;
	
	public static final int CATEGORY_APP = 1;
	public static final int CATEGORY_GAME = 2;
	/**
	 * Fixed to the app category.
	 */
	public static final int CATEGORY = CATEGORY_APP;

	public MoreAppLauncher(Context context, String key) {
		this.context = context;
		placement = key;
		

	}

	/**
	 * Static and shared by all instances. show() does nothing while it is null, so it must be set
	 * before calling show().
	 */
	public static String appKey;

	public final void show() {
		Log.d("mobAd",
				"MoreApp show() size  " + MoreAppList.apps.size() + " "
						+ MoreAppList.games.size());
		if (appKey != null && MoreAppList.apps.size() > 0
				&& MoreAppList.games.size() > 0) {
			Intent intent = new Intent(context, MoreAppScreen.class);
			Log.d("mobAd", "callMoreAppScreen size  " + MoreAppList.apps.size()
					+ " " + MoreAppList.games.size());
			if (MoreAppList.apps.size() > 0 && MoreAppList.games.size() > 0) {
				context.startActivity(intent);
			}

		}

	}

}
