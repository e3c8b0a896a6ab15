package com.evvemex.switcher.swap.morphing;

import android.graphics.Bitmap;

/**
 * A marker bitmap centred at x, y on the face, selected while the finger holds it.
 */
public final class Marker {
	Bitmap bitmap;
	float x, y;
	boolean selected;

	Marker(Bitmap bitmap, float x, float y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
	}
}
