/*
 * Callbacks an interstitial ad uses to report dismissal and other events.
 */
package com.lorbemex.interstitial;

public interface InterstitialListener {

	void onDismissed();
	
	void onEvent(InterstitialAd2 ad);
}
