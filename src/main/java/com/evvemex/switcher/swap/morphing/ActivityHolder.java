package com.evvemex.switcher.swap.morphing;

import android.app.Activity;

/**
 * Holds a reference to an activity.
 */

public final class ActivityHolder {
	Activity activity;
	static final int PICK_FROM_GALLERY =1;
	
	/**
	 * Strong reference: the activity stays reachable while this holder is.
	 */
	ActivityHolder(Activity activity)
	{
		this.activity =activity;
	}
	
}
