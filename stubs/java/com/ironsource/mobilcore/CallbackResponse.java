// Stand-in for the offer wall SDK's callback (no offer wall service can be reached here).
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		OFFERWALL_BACK, OFFERWALL_QUIT, OFFERWALL_NO_CONNECTION
	}

	void onConfirmation(TYPE type);
}
