package com.evvemex.switcher.swap.morphing;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A utility class to record the paint properties for a given path.
 */

public final class PaintedPath {
	/**
	 * Pairs a path with the paint used for it. Both are held by reference, not copied.
	 */
	Path path;
	Paint paint;
	
	public PaintedPath(Path path, Paint paint) {
		this.path=path;
		this.paint=paint;
	}
}
