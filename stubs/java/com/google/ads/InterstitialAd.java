// Stand-in for the ad network SDK's interstitial. No ad service can be reached here, so an ad is
// never ready: loadAd reports onFailedToReceiveAd on the main thread after it returns.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NETWORK_ERROR);
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
