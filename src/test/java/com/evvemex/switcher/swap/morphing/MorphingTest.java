/*
 * Tests MorphingActivity as it is really reached, by tapping start on the welcome screen and
 * building the activity from the started intent. They check that face one is scaled and offset
 * onto face two's landmarks, and that pupils land in the right pixels when size and tilt differ.
 * They also check the stroke, undo, reset, brush and switch controls, the size of the done
 * snapshot, and the back dialog. Faces and landmarks travel through WellcomeActivity's static
 * fields, which some tests overwrite before opening a new MorphingActivity.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MorphingTest {
	WellcomeActivity welcome;
	MorphingActivity activity;

	@Before
	public void startFromTheWelcomeScreen() {
		Pictures.giveDeviceAnId();
		welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		welcome.findViewById(R.id.start).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		// Confirms that start leads to the morphing screen before that intent is used.
		assertEquals(MorphingActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(MorphingActivity.class, intent).setup().get();
		// Runs work posted during setup before any test looks at the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<?> strokes(Morphing view) throws Exception {
		// strokes is a private field, read through reflection.
		Field field = Morphing.class.getDeclaredField("strokes");
		field.setAccessible(true);
		return (List<?>) field.get(view);
	}

	static void stroke(View view, float x, float y) {
		// Down, a 20x20 move, then up make one stroke, with event times 0, 10 and 20 ms.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
	}

	@Test
	public void faceOneIsLaidOnFaceTwosLandmarks() {
		Morphing morph = activity.morphView;
		// The scale is the ratio of the eye spans. The offset moves face one's scaled left eye
		// onto face two's left eye. For example, with a left X of 100, a scale of 2 and face two's
		// left X at 150, the offset is -50, and 100*2-50=150.
		float scale = WellcomeActivity.faceTwoSpanX / WellcomeActivity.faceOneSpanX;
		assertEquals(WellcomeActivity.faceTwoLeftX - WellcomeActivity.faceOneLeftX * scale, morph.offsetX, 0.01f);
		assertEquals(WellcomeActivity.faceTwoLeftY - WellcomeActivity.faceOneLeftY * scale, morph.offsetY, 0.01f);
		// Both the background and the result take face two's width.
		assertEquals(WellcomeActivity.faceTwoBitmap.getWidth(), morph.getBackgroundWidth());
		assertEquals(WellcomeActivity.faceTwoBitmap.getWidth(), morph.resultBitmap.getWidth());
	}

	/** The centre of the pixels of one colour in the face layer. */
	static float[] centreOf(Bitmap bitmap, int color) {
		// Pixel centres are i+0.5 and j+0.5, and only exact colour matches count. With no match, n
		// stays 0 and both values are NaN.
		float x = 0, y = 0, n = 0;
		for (int j = 0; j < bitmap.getHeight(); j++)
			for (int i = 0; i < bitmap.getWidth(); i++)
				if (bitmap.getPixel(i, j) == color) { x += i + 0.5f; y += j + 0.5f; n++; }
		return new float[] { x / n, y / n };
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void faceOnesEyesLandOnFaceTwosWhenSizeAndTiltDiffer() {
		// Face one white with a red left pupil and a blue right one, as the markers left them.
		Bitmap one = Bitmap.createBitmap(250, 376, Bitmap.Config.ARGB_8888);
		one.eraseColor(Color.WHITE);
		new Canvas(one).drawCircle(94.1f, 141.1f, 6, paint(Color.RED));
		new Canvas(one).drawCircle(188.1f, 141.1f, 6, paint(Color.BLUE));
		WellcomeActivity.faceOneBitmap = one;
		WellcomeActivity.faceTwoBitmap = Bitmap.createBitmap(250, 376, Bitmap.Config.ARGB_8888);
		// Face one's eyes are 94 apart and level. Face two's are 115.9 apart on x and rise 26.1, a
		// tilt of about 12.7 degrees, so both size and angle differ.
		float[] marks = { 94.1f, 141.1f, 188.1f, 141.1f, 97.5f, 142.5f, 213.4f, 168.6f };
		WellcomeActivity.faceOneLeftX = marks[0]; WellcomeActivity.faceOneLeftY = marks[1];
		WellcomeActivity.faceOneRightX = marks[2]; WellcomeActivity.faceOneRightY = marks[3];
		WellcomeActivity.faceOneSpanX = marks[2] - marks[0];
		WellcomeActivity.faceTwoLeftX = marks[4]; WellcomeActivity.faceTwoLeftY = marks[5];
		WellcomeActivity.faceTwoRightX = marks[6]; WellcomeActivity.faceTwoRightY = marks[7];
		WellcomeActivity.faceTwoSpanX = marks[6] - marks[4];
		// Start is tapped again so a new MorphingActivity picks up the statics set above.
		welcome.findViewById(R.id.start).performClick();
		Morphing morph = Robolectric.buildActivity(MorphingActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get().morphView;
		// Drawing once onto a throwaway canvas fills resultBitmap, which is read next.
		morph.draw(new Canvas(Bitmap.createBitmap(250, 376, Bitmap.Config.ARGB_8888)));

		float[] left = centreOf(morph.resultBitmap, Color.RED);
		float[] right = centreOf(morph.resultBitmap, Color.BLUE);
		// The red pupil must land within 1.5 px of face two's left landmark.
		assertEquals(marks[4], left[0], 1.5f);
		assertEquals(marks[5], left[1], 1.5f);
		// Distance of the right pupil from the line through face two's landmarks.
		double dx = marks[6] - marks[4], dy = marks[7] - marks[5];
		// Signed perpendicular distance: the cross product of the pupil's offset with the landmark
		// line, divided by the line's length. A value near 0 means the right pupil lies on face
		// two's tilted eye line.
		double off = ((right[0] - marks[4]) * dy - (right[1] - marks[5]) * dx) / Math.hypot(dx, dy);
		assertEquals(0, off, 1.5);
	}

	static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		return paint;
	}

	@Test
	public void strokesBrushUndoResetAndSwitch() throws Exception {
		Morphing morph = activity.morphView;
		stroke(morph, 50, 50);
		stroke(morph, 80, 80);
		// Two strokes, then undo removes one and reset clears the rest.
		assertEquals(2, strokes(morph).size());
		activity.findViewById(R.id.startUndo).performClick();
		assertEquals(1, strokes(morph).size());
		activity.findViewById(R.id.startReset).performClick();
		assertEquals(0, strokes(morph).size());
		// Undo with no strokes leaves nothing to remove.
		activity.findViewById(R.id.startUndo).performClick();
		assertEquals(0, strokes(morph).size());

		SeekBar seek = activity.findViewById(R.id.startBrushSeek);
		// Brush shows the seek bar. Ending a drag copies its progress into the static brush size
		// and hides the bar.
		activity.findViewById(R.id.startBrush).performClick();
		assertEquals(View.VISIBLE, seek.getVisibility());
		seek.setProgress(30);
		activity.brushSeekListener.onStopTrackingTouch(seek);
		assertEquals(30, MorphingActivity.brushSize);
		assertEquals(View.INVISIBLE, seek.getVisibility());

		Bitmap one = WellcomeActivity.faceOneBitmap, two = WellcomeActivity.faceTwoBitmap;
		float oneLeft = WellcomeActivity.faceOneLeftX;
		// Switch swaps the two face bitmaps and their landmarks, and the morph view's background
		// follows the new face two.
		activity.findViewById(R.id.startSwitch).performClick();
		assertSame(two, WellcomeActivity.faceOneBitmap);
		assertSame(one, WellcomeActivity.faceTwoBitmap);
		assertEquals(oneLeft, WellcomeActivity.faceTwoLeftX, 0f);
		assertEquals(one.getWidth(), morph.getBackgroundWidth());
	}

	/** A finger down and up at the centre of the view, sent through the activity's window. */
	static void tap(Activity activity, int id) {
		// The centre is found in window coordinates and the touch goes through the decor view, so
		// normal hit testing picks the target.
		View target = activity.findViewById(id);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// A view posts its click on ACTION_UP, so the looper must run before the click's effects
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void doneSnapshotsTheWholeResultAndOpensTheEditor() {
		// Every row and column of face two is kept.
		float width = activity.morphView.getBackgroundWidth();
		float height = activity.morphView.getBackgroundHeight();
		// The snapshot is the whole background scaled to fit the display width and 80% of its
		// height. For example, a 250x376 face on a 480x800 display gives min(1.92, 1.70), which is
		// 1.70.
		float scale = Math.min(WellcomeActivity.displayWidth / width, 0.8f * WellcomeActivity.displayHeight / height);
		tap(activity, R.id.startDone);

		assertEquals((int) (width * scale), MorphingActivity.resultBitmap.getWidth(), 1);
		assertEquals((int) (height * scale), MorphingActivity.resultBitmap.getHeight(), 1);
		assertEquals(ImageEditorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Done clears face one, starts the editor and finishes.
		assertNull(WellcomeActivity.faceOneBitmap);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksAndProceedMakesTheWelcomeScreenReload() {
		// Cleared first, so the assertion proves that proceeding set it.
		WellcomeActivity.reloadOnResume = false;
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button keeps the screen open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());

		activity.onBackPressed();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button finishes and asks the welcome screen to reload.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(WellcomeActivity.reloadOnResume);
	}
}
