// Stand-in for the offer wall SDK. No offer wall can be shown here, so showOfferWall answers a
// callback with OFFERWALL_NO_CONNECTION.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {
	public enum LOG_TYPE {
		DEBUG, PRODUCTION
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType) {
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		if (callback != null)
			callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_NO_CONNECTION);
	}
}
