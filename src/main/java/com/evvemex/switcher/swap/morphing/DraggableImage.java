package com.evvemex.switcher.swap.morphing;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * util class that holds the information and behavior for a 
 * single draggable image
 */


public final class DraggableImage {

	Bitmap bitmap;
	EditPhotoView photoView;
	private float lastTouchX, lastTouchY;
	private float posX, posY, rotation = 0.0f, scale = 1.0f, bitmapWidth, bitmapHeight;
	private float offsetX, offsetY; //offset up and left to center based on bitmap size
	float pivotX =0.0f;
	float pivotY =0.0f;

	Viewport viewport;

	public DraggableImage(Bitmap bitmap, EditPhotoView photoView, Viewport viewport) {
		this.bitmap = bitmap;
		this.photoView = photoView;
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
		
		this.viewport = viewport;
		// The image starts centred in world space.
		this.posX = viewport.getWorldWidth() * .5f;
		this.posY = viewport.getWorldHeight() * .5f;
		// World-units 
		this.offsetX = (viewport.bitmap.getWidth() * .5f - (posX - bitmapWidth * .5f));
		this.offsetY = (viewport.bitmap.getHeight() * .5f - (posY - bitmapHeight * .5f));
	}

	public final boolean hitTest(float x, float y) {
		// The box is measured back from the viewport centre by the offset. Its size is the bitmap
		// size times both the image scale and the viewport scale. Rotation is ignored and edges
		// count as hits.
		float left = viewport.getCenterX() - (offsetX * viewport.getScale());
		float top = (viewport.getCenterY() - (offsetY * viewport.getScale()));
		float right = left + ((bitmapWidth * scale) * viewport.getScale());
		float bottom = top + ((bitmapHeight * scale) * viewport.getScale());
		
		if ( x >= left && x <= right && y >= top && y <= bottom) {
			// The touch point is recorded only on a hit, so drags should follow a successful
			// hitTest.
			lastTouchX = x;
			lastTouchY = y;
			return true;
		} else {
			return false;
		}		
	}
	
	final void setScale(float scale) {
		this.scale = scale;
	}
	
	public final float getScale() {
		return scale;
	}
	
	public final float getBitmapWidth() {
		return bitmapWidth;
	}

	public final float getBitmapHeight() {
		return bitmapHeight;
	}
	
	public final void setOffsetX(float offsetX ) {
		this.offsetX = offsetX;
	}
	
	public final void setOffsetY(float offsetY ) {
		this.offsetY = offsetY;
	}
	
	/**
	 * Allows dragging horizontally, checks to ensure we can't drag outside the viewport's bounds
	 * @param event
	 */
	
	public final void dragHorizontal(MotionEvent event) {
		final float x = event.getX();
		final float dx = lastTouchX - x;
		// A screen-pixel delta divided by the viewport scale gives world units. A step that would
		// leave the open range (0, worldWidth) is undone, so the image stops at the edge.
		posX -= dx /viewport.getScale();
		
		if (posX < viewport.getWorldWidth() && posX > 0) { // If in reasonable bounds, allow this to move
			posX = posX;
		} else { 
			posX += (dx / viewport.getScale());
		}
		
		// The touch point is updated even when the step is rejected, so the rejected distance is
		// not replayed later.
		lastTouchX = x;
	}

	/**
	 * Allows dragging vertically, checks to ensure we can't drag outside the viewport's bounds
	 * @param event
	 */
	
	public final void dragVertical(MotionEvent event) {
		final float y = event.getY();
		final float dy = lastTouchY - y;
		posY -= dy /viewport.getScale();
		
		if (posY < viewport.getWorldHeight() && posY > 0) { // If in reasonable bounds, allow this to move
			posY = posY;
		} else { 
			posY += (dy / viewport.getScale());
		}
		
		lastTouchY = y;
	}
	
	/**
	 * 
	 * @return X position in world coordinates of image
	 */
	
	public final float getPosX() {
		return posX;
	}

	/**
	 * 
	 * @return Y position in world coordinates of image
	 */

	public final float getPosY() {
		return posY;
	}

	/**
	 * 
	 * @return current rotation of image
	 */
	
	public final float getRotation() {
		return rotation;
	}
	
	/**
	 * 
	 * @param rotateDegrees degrees to increase rotation
	 */

	public final void addRotation( float rotateDegrees ) {
		// Rotation accumulates with no wrap to 0..360.
		rotation += rotateDegrees;
	}
}
