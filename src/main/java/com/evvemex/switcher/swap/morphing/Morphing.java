/*
 * Blends face one onto face two's photo and lets the user erase parts of face two to reveal it.
 * setupBitmaps scales face one so its landmark span matches face two's, then derives a rotation
 * and an offset that carry its left landmark onto face two's. onDraw renders that transformed face
 * into resultBitmap when needsRedraw is set. It then rebuilds overlayBitmap from face two's image
 * with every stored stroke cut out of it, and draws that over the result. Touches add strokes, and
 * undo, clearStrokes and swapImages change what the next draw shows.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class Morphing extends View {
	float offsetX, offsetY, downX, downY;
	Bitmap resultBitmap;
	private Bitmap faceBitmap;
	private Bitmap backgroundBitmap;
	private Path currentPath;
	private Bitmap overlayBitmap;
	Canvas overlayCanvas;
	Activity activity;

	private float lastPathX;
	private float lastPathY;
	/**
	 * One entry per touch gesture, replayed on every draw; the last one is the stroke being drawn.
	 */
	private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();

	/**
	 * The face layer is rendered into resultBitmap only while this is true, so any change to
	 * offsetX, offsetY, rotation or faceBitmap must set it or the old layer stays on screen.
	 */
	boolean needsRedraw = true;
	/**
	 * Minimum move in x or y, in pixels, before a stroke is extended.
	 */
	float touchSlop = 4;
	Canvas strokeCanvas = new Canvas();

	Paint strokePaint = new Paint();
	float rotation = 0;
	Paint clearPaint = new Paint();

	public Morphing(Activity activity) {

		super(activity);
		this.activity = activity;
		setupBitmaps();

		// Sized to the display, while resultBitmap takes the background's size.
		overlayBitmap = Bitmap.createBitmap(this.activity
				.getWindowManager().getDefaultDisplay().getWidth(),
				this.activity.getWindowManager()
						.getDefaultDisplay().getHeight(),
				Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.save();
		if (backgroundBitmap == null || faceBitmap == null
				|| resultBitmap == null) {

			return;
		}

		// The overlay is cleared and rebuilt each frame, which is how undo and clearStrokes take
		// effect on the next draw.
		if (overlayCanvas != null) {
			overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			overlayCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
		}
		for (int i = 0; i < strokes.size(); i++)
			overlayCanvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
		if (needsRedraw) {
			Canvas tmp = new Canvas(resultBitmap);
			tmp.drawRect(0, 0, backgroundBitmap.getWidth(),
					backgroundBitmap.getHeight(), clearPaint);
			tmp.save();
			// Turns about the scaled left landmark, which the offsets put on face two's.
			tmp.rotate(rotation, WellcomeActivity.faceTwoLeftX,
					WellcomeActivity.faceTwoLeftY);
			tmp.drawBitmap(faceBitmap, offsetX, offsetY, null);
			tmp.restore();
			needsRedraw = false;
		}
		canvas.drawBitmap(resultBitmap, 0, 0, null);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);

		canvas.restore();
	}

	// angle in degrees of the line from (x2, y2) to (x1, y1)
	private static float angleBetween(float x1, float x2, float y1, float y2) {
		return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));

	}

	private void setupBitmaps() {
		if (WellcomeActivity.faceOneBitmap != null) {
			// Spans of 100 for face one and 200 for face two give faceScale 2. Scaling both
			// landmarks by the same factor leaves their angle unchanged.
			float faceScale = WellcomeActivity.faceTwoSpanX
					/ WellcomeActivity.faceOneSpanX;
			float startAngle = angleBetween(WellcomeActivity.faceOneLeftX
					* faceScale, WellcomeActivity.faceOneRightX * faceScale,
					WellcomeActivity.faceOneLeftY * faceScale,
					WellcomeActivity.faceOneRightY * faceScale);
			float endAngle = angleBetween(WellcomeActivity.faceTwoLeftX,
					WellcomeActivity.faceTwoRightX,
					WellcomeActivity.faceTwoLeftY,
					WellcomeActivity.faceTwoRightY);
			// If face one's landmarks are level, startAngle is 180°; face two's left (0, 0) and
			// right (100, 100) give -135°, so rotation is -315°, the same as turning 45° clockwise
			// on screen.
			rotation = endAngle - startAngle;
			// Face one's left landmark at (50, 80) scaled by 2 lands at (100, 160); with face
			// two's at (130, 170), the offset is (30, 10), putting both on the same point.
			offsetX = WellcomeActivity.faceTwoLeftX
					- WellcomeActivity.faceOneLeftX * faceScale;
			offsetY = WellcomeActivity.faceTwoLeftY
					- WellcomeActivity.faceOneLeftY * faceScale;

			Matrix m = new Matrix();
			m.setScale(faceScale, faceScale);

			if (faceBitmap != null) {
				faceBitmap = null;
				System.gc();
			}

			faceBitmap = Bitmap.createBitmap(WellcomeActivity.faceOneBitmap, 0,
					0, WellcomeActivity.faceOneBitmap.getWidth(),
					WellcomeActivity.faceOneBitmap.getHeight(), m, true);
			System.gc();

		} else {
			faceBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.switcher_face1);

			Toast.makeText(getContext(), "image Null", Toast.LENGTH_SHORT)
					.show();

		}

		if (WellcomeActivity.faceTwoBitmap != null) {
			// Uses face two's bitmap directly, not a copy.
			backgroundBitmap = WellcomeActivity.faceTwoBitmap;
			System.gc();
		} else {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.switcher_face2);

			Toast.makeText(getContext(), "image Null", Toast.LENGTH_SHORT)
					.show();
		}
		if (resultBitmap != null) {
			resultBitmap = null;
			System.gc();
		}
		// Transparent canvas the size of the background; onDraw fills it with the transformed
		// face.
		resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		invalidate();
		System.gc();

	}

	/**
	 * Each touch-down starts a new stroke with its own paint, so a brush size change affects only
	 * later strokes. The blurred SRC_OUT stroke in a transparent colour clears overlay pixels with
	 * soft edges, exposing resultBitmap beneath. Only ACTION_DOWN returns true, which keeps move
	 * and up events coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			float x = downX;
			float y = downY;
			currentPath = new Path();
			Paint paint = new Paint();
			paint.setStrokeWidth(MorphingActivity.brushSize);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			paint.setColor(Color.TRANSPARENT);
			// Added before any points, so the stroke shows while it is still being drawn.
			strokes.add(new PaintedPath(currentPath, paint));
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastPathX = x;
			lastPathY = y;
			consumed = true;
			invalidate();

			break;

		case MotionEvent.ACTION_MOVE:
			invalidate();
			downX = event.getX();
			downY = event.getY();
			float dx = Math.abs(downX - lastPathX);
			float dy = Math.abs(downY - lastPathY);
			float newX = downX;
			float newY = downY;
			// Each step curves through the previous point to the midpoint, which smooths the line.
			// With last (10, 10) and new (20, 14), dx is 10 ≥ 4, so the curve ends at (15, 12).
			if (dx >= touchSlop || dy >= touchSlop) {
				currentPath.quadTo(lastPathX, lastPathY, (newX + lastPathX) / 2,
						(newY + lastPathY) / 2);
				lastPathX = newX;
				lastPathY = newY;
			}
			break;

		case MotionEvent.ACTION_UP:

			// Finishes the last half segment, from the final midpoint to the last accepted point.
			currentPath.lineTo(lastPathX, lastPathY);
			strokeCanvas.drawPath(currentPath, strokePaint);
			break;
		}

		if (!consumed)
			consumed = super.onTouchEvent(event);
		return consumed;
	}

	public final void clearStrokes() {
		strokes.clear();
		invalidate();
	}

	/**
	 * Exchanges both faces' bitmaps and landmark fields in WellcomeActivity, then recomputes
	 * scale, rotation and offsets with the roles reversed; strokes are kept.
	 */
	public final void swapImages() {
		float tempLeftX = WellcomeActivity.faceOneLeftX;
		float tempLeftY = WellcomeActivity.faceOneLeftY;
		float tempRightX = WellcomeActivity.faceOneRightX;
		float tempRightY = WellcomeActivity.faceOneRightY;
		float tempSpanX = WellcomeActivity.faceOneSpanX;
		Bitmap bitmapTemp = WellcomeActivity.faceOneBitmap;
		WellcomeActivity.faceOneBitmap = WellcomeActivity.faceTwoBitmap;
		WellcomeActivity.faceTwoBitmap = bitmapTemp;
		needsRedraw = true;

		WellcomeActivity.faceOneLeftX = WellcomeActivity.faceTwoLeftX;
		WellcomeActivity.faceOneLeftY = WellcomeActivity.faceTwoLeftY;
		WellcomeActivity.faceOneRightX = WellcomeActivity.faceTwoRightX;
		WellcomeActivity.faceOneRightY = WellcomeActivity.faceTwoRightY;
		WellcomeActivity.faceOneSpanX = WellcomeActivity.faceTwoSpanX;
		WellcomeActivity.faceTwoLeftX = tempLeftX;
		WellcomeActivity.faceTwoLeftY = tempLeftY;
		WellcomeActivity.faceTwoRightX = tempRightX;
		WellcomeActivity.faceTwoRightY = tempRightY;
		WellcomeActivity.faceTwoSpanX = tempSpanX;

		System.gc();
		setupBitmaps();

	}

	/**
	 * Drops the most recent stroke; an empty list does nothing.
	 */
	public final void undo() {
		if (strokes.size() > 0) {
			strokes.remove(strokes.size() - 1);
			invalidate();
		}
	}

	/**
	 * After this, onDraw returns early on the null bitmaps, and the size getters need
	 * backgroundBitmap to be set.
	 */
	public final void release() {
		overlayBitmap = null;
		backgroundBitmap = null;
		faceBitmap = null;
		resultBitmap = null;
		System.gc();
	}

	public int getBackgroundWidth() {
		return backgroundBitmap.getWidth();
	}

	public int getBackgroundHeight() {
		return backgroundBitmap.getHeight();
	}
}
