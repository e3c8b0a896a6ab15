package com.evvemex.switcher.swap.morphing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The editor's displayed image: a bitmap drawn centred on a point of the view, scaled and rotated
 * in degrees about that point.
 */
public final class Viewport {

	Bitmap bitmap;
	private final float startX, startY;
	private float centerX, centerY;
	private float scale = 1.0f, rotation = 0.0f;
	private float lastTouchX, lastTouchY;

	public Viewport(Bitmap bitmap, float centerX, float centerY) {
		this.bitmap = bitmap;
		this.startX = this.centerX = centerX;
		this.startY = this.centerY = centerY;
	}

	/**
	 * Draws the bitmap and leaves the canvas matrix as it found it.
	 */
	final void applyTo(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(rotation);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() * 0.5f, -bitmap.getHeight() * 0.5f, null);
		canvas.restore();
	}

	/**
	 * A hit on the scaled image records the point for the drag that follows.
	 */
	final boolean hitTest(float x, float y) {
		float halfWidth = bitmap.getWidth() * scale * 0.5f;
		float halfHeight = bitmap.getHeight() * scale * 0.5f;
		if (x >= centerX - halfWidth && x <= centerX + halfWidth
				&& y >= centerY - halfHeight && y <= centerY + halfHeight) {
			lastTouchX = x;
			lastTouchY = y;
			return true;
		}
		return false;
	}

	final void drag(MotionEvent event) {
		centerX += event.getX() - lastTouchX;
		centerY += event.getY() - lastTouchY;
		lastTouchX = event.getX();
		lastTouchY = event.getY();
	}

	final void normalize() {
		scale = 1.0f;
		rotation = 0.0f;
	}

	final void recenter() {
		centerX = startX;
		centerY = startY;
	}

	final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	final float getWidth() {
		return bitmap.getWidth();
	}

	final float getHeight() {
		return bitmap.getHeight();
	}

	final float getWorldWidth() {
		return bitmap.getWidth();
	}

	final float getWorldHeight() {
		return bitmap.getHeight();
	}

	final float getCenterX() {
		return centerX;
	}

	final float getCenterY() {
		return centerY;
	}

	final void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	final void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	final float getScale() {
		return scale;
	}

	final void setScale(float scale) {
		this.scale = scale;
	}

	final float getRotation() {
		return rotation;
	}

	final void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
