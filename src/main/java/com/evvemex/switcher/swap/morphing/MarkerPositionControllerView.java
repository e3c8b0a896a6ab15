/*
 * Shows one of the two face photos and lets the user drag face landmark markers on it. The
 * displayed image is a copy of WellcomeActivity.faceOneBitmap or faceTwoBitmap, held in the static
 * currentBitmap. Each time it changes through setImage, flipImage or rotateImage, the matching
 * stored bitmap is updated first and markerController.detectFaces is rerun on the copy with index
 * 1 or 2. Touches select, move and release markers through the same controller, and onDraw paints
 * the image and then the markers over it.
 */
package com.evvemex.switcher.swap.morphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class MarkerPositionControllerView extends View {

	float lastX;
	float lastY;

	FaceMarkerController markerController;

	/**
	 * Static, so every instance draws the same bitmap.
	 */
	static Bitmap currentBitmap;
	Canvas canvas;

	int selectedImageIndex;
	WellcomeActivity activity;
	float scale = 1;

	float angle = 0;

	public MarkerPositionControllerView(Context context, WellcomeActivity activity) {
		super(context);
		this.activity=activity;
		markerController = new FaceMarkerController(context,
				WellcomeActivity.displayWidth, activity);
	}

	/**
	 * Draws nothing until a face image has been set.
	 */
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		if (currentBitmap != null) {
			super.onDraw(canvas);
			
			canvas.drawBitmap(currentBitmap, 0, 0, null);
			
			markerController.drawMarkers(canvas);

		}
	}

	/**
	 * Mirrors the stored face horizontally with preScale(-1, 1) and replaces the static face
	 * bitmap with the mirrored one. The old displayed copy is freed before a new one is made, so
	 * two copies are not held at once. Indices other than 1 and 2 do nothing.
	 */
	final void flipImage(int index) {
		Matrix m = new Matrix();
		m.preScale(-1, 1);

		switch (index) {
		case 1:

			WellcomeActivity.faceOneBitmap = Bitmap
					.createBitmap(WellcomeActivity.faceOneBitmap, 0, 0,
							WellcomeActivity.faceOneBitmap.getWidth(),
							WellcomeActivity.faceOneBitmap.getHeight(), m, true);

			if(currentBitmap!=null)
			{
				currentBitmap.recycle();
				currentBitmap=null;
			}
			currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceOneBitmap);
			System.gc();
			markerController.detectFaces(currentBitmap, 1);
			invalidate();
			break;

		case 2:

			WellcomeActivity.faceTwoBitmap = Bitmap
			.createBitmap(WellcomeActivity.faceTwoBitmap, 0, 0,
					WellcomeActivity.faceTwoBitmap.getWidth(),
					WellcomeActivity.faceTwoBitmap.getHeight(), m, true);

			if(currentBitmap!=null)
			{
				currentBitmap.recycle();
				currentBitmap=null;
			}
			currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceTwoBitmap);
			System.gc();
			markerController.detectFaces(currentBitmap, 2);
			invalidate();
			break;

		default:
			break;
		}

	}

	/**
	 * Always turns by 90 degrees, since angle is set just before, so the angle check always
	 * passes. Rotating about the centre makes createBitmap size the result to the rotated bounds,
	 * e.g. 400×300 becomes 300×400, and faces are then detected again on the new copy.
	 */
	public final void rotateImage(int index) {
		
	angle=90;
		Matrix m = new Matrix();
		switch (index) {
		case 1:
			if (angle != 0) {
				m.setRotate(angle,
						0.5f * WellcomeActivity.faceOneBitmap.getWidth(),
						0.5f * WellcomeActivity.faceOneBitmap.getHeight());
				
				WellcomeActivity.faceOneBitmap = Bitmap
						.createBitmap(WellcomeActivity.faceOneBitmap, 0, 0,
								WellcomeActivity.faceOneBitmap.getWidth(),
								WellcomeActivity.faceOneBitmap.getHeight(), m,
								true);
				currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceOneBitmap);
				System.gc();
				
				markerController.detectFaces(
						currentBitmap, 1);
				
			}
			break;
		case 2:
			if (angle != 0) {
				m.setRotate(angle,
						0.5f * WellcomeActivity.faceTwoBitmap.getWidth(),
						0.5f * WellcomeActivity.faceTwoBitmap.getHeight());
				
				WellcomeActivity.faceTwoBitmap = Bitmap
						.createBitmap(WellcomeActivity.faceTwoBitmap, 0, 0,
								WellcomeActivity.faceTwoBitmap.getWidth(),
								WellcomeActivity.faceTwoBitmap.getHeight(), m,
								true);
				currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceTwoBitmap);
				System.gc();
				markerController.detectFaces(
						currentBitmap, 2);
				
			}
			break;
		default:
			break;
		}
		invalidate();

	
	}

	
	public float getAngle() {
		return angle;
	}

	/**
	 * Shows a copy of face 1 or 2 and reruns detection on it; a null face or any other index
	 * leaves the current image unchanged, and no redraw is requested here.
	 */
	void setImage(int index) {
		switch (index) {
			case 1:
				if (WellcomeActivity.faceOneBitmap != null) {
					currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceOneBitmap);
				   	markerController.detectFaces(currentBitmap, index);
				}
				break;
			case 2:	
				if (WellcomeActivity.faceTwoBitmap != null) {
					currentBitmap = Bitmap.createBitmap(WellcomeActivity.faceTwoBitmap);
					markerController.detectFaces(currentBitmap, index);
				}
				break;
		}
	}

	/**
	 * Returning true for ACTION_DOWN is what makes the view receive the following move and up
	 * events. Moves pass the offset since the previous event; going from (100, 50) to (104, 47)
	 * moves the selected marker by (4, -3).
	 */
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {

		case MotionEvent.ACTION_DOWN:
			markerController.selectMarkerAt(me.getX(), me.getY());
			lastX = me.getX();
			lastY = me.getY();
			return true;

		case MotionEvent.ACTION_MOVE:
			markerController.moveSelectedMarker(me.getX() - lastX, me.getY()
					- lastY);
			lastX = me.getX();
			lastY = me.getY();
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			markerController.clearSelection();
			lastX = me.getX();
			lastY = me.getY();
			invalidate();
			break;
		}

		return super.onTouchEvent(me);
	}

	/**
	 * Only stored and returned here; drawing and touch handling don't read it.
	 */
	public void setSelectedImageIndex(int selectedImageIndex) {
		this.selectedImageIndex = selectedImageIndex;
	}

	public int getSelectedImageIndex() {
		return selectedImageIndex;
	}

	FaceMarkerController getMarkerController() {
		return markerController;
	}

}
