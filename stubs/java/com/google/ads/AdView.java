// Stand-in for the ad network SDK's banner view: an empty layout, as no ad service can be reached here.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
