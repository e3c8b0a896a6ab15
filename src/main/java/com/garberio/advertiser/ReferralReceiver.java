package com.garberio.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the market's INSTALL_REFERRER broadcast, keeps its utm values and starts
 * ReferrelService to report them.
 */
public class ReferralReceiver extends BroadcastReceiver {

	static final String[] referralKeys = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };
	private static final String PREFS = "referral";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null)
			return;
		// The market hands the referrer over decoded once, so each value is kept in its query form.
		Log.d("advertiserSDK", "referrer " + referrer);

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (String pair : referrer.split("&")) {
			String[] nameValue = pair.split("=", 2);
			for (String name : referralKeys) {
				if (nameValue.length == 2 && name.equals(nameValue[0]))
					editor.putString(name, nameValue[1]);
			}
		}
		editor.commit();
		context.startService(new Intent(context, ReferrelService.class));
	}

	public static Map<String, String> getReferralParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : referralKeys) {
			String value = prefs.getString(name, null);
			if (value != null)
				params.put(name, value);
		}
		return params;
	}
}
