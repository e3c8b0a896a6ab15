/*
 * Drives the image editor screen end to end. Each test opens ImageEditorActivity on a uniform
 * 240x300 picture placed in MorphingActivity.resultBitmap, then clicks tool buttons through the
 * paged tool strip. It sends touches straight to the EditPhotoView and checks that view's fields
 * and the activity's layouts. AsyncTask work is held in a paused executor and runs only when a
 * test calls runTasks, so filters can be checked after they finish. Dialogs are answered through
 * the shadows' latest-dialog handles, and the private stroke list is read by reflection.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
	ActivityController<ImageEditorActivity> controller;
	ImageEditorActivity activity;
	EditPhotoView view;
	/**
	 * Collects AsyncTask work instead of running it; nothing queued here runs until runAll.
	 */
	PausedExecutorService tasks = new PausedExecutorService();

	/** The editor as MorphingActivity's done opens it, on a 240x300 result of one colour. */
	@Before
	public void openTheEditorOnAResult() {
		Pictures.giveDeviceAnId();
		// Set before the activity is built, so tasks it starts while opening are queued here too.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The activity picks this static picture up when it opens, so it must be set before setup.
		// Its colour rgb(200, 100, 50) is what the filter tests check against.
		MorphingActivity.resultBitmap = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
		MorphingActivity.resultBitmap.eraseColor(Color.rgb(200, 100, 50));
		controller = Robolectric.buildActivity(ImageEditorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)).setup();
		activity = controller.get();
		// Drains messages posted during setup before the view field is read.
		idle();
		view = activity.editPhotoView;
	}

	/**
	 * Runs every message already due on the paused main looper; click handlers and dialog
	 * listeners need this before their effects show.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the queued background tasks, then idles the main looper so their completion callbacks,
	 * posted back to the main thread, run as well.
	 */
	void runTasks() {
		tasks.runAll();
		idle();
	}

	/** Clicks a tool button, turning the pager to its page first. */
	void tool(int id) {
		ViewPager pager = activity.findViewById(R.id.horizontalScrollButtonView);
		// A button on a page not yet created is not found, so the loop turns pages 0, 1 and 2
		// until the id appears. A button already present needs no turn, and one missing after page
		// 2 makes the click throw NullPointerException.
		for (int page = 0; activity.findViewById(id) == null && page < 3; page++) {
			pager.setCurrentItem(page);
			idle();
		}
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Clicks a button of the newest AlertDialog, such as BUTTON_POSITIVE, then idles so the
	 * listener's effects apply.
	 */
	void clickDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	static List<?> strokes(EditPhotoView view) throws Exception {
		// Reads the private strokes field by reflection; the list itself is returned, not a copy.
		Field field = EditPhotoView.class.getDeclaredField("strokes");
		field.setAccessible(true);
		return (List<?>) field.get(view);
	}

	static void touch(View view, int action, float x, float y) {
		// Single pointer at time 0 with no meta state, handed straight to onTouchEvent without
		// dispatch.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void stroke(View view, float x, float y) {
		// One short drag: a move of 20 right and 10 down between down and up, enough for one
		// stroke to be recorded.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 10);
		touch(view, MotionEvent.ACTION_UP, x + 20, y + 10);
	}

	static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		// Pointer ids 0 and 1, both fingers. The caller passes the action, including any
		// pointer-index bits.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		// Down time 0, event time 50, no meta or button state, unit precision, from the
		// touchscreen.
		return MotionEvent.obtain(0, 50, action, 2, ids, at, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The first finger down at x, y, the second on its right, spread from one span to another. */
	static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The second pointer goes down at index 1, encoded in the action's pointer-index bits,
		// fromSpan to the right on the same row.
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x, y, x + fromSpan, y));
		// Four equal steps. For example, 200 to 300 puts the second finger at offsets 225, 250,
		// 275 and 300.
		for (int step = 1; step <= 4; step++)
			view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x, y, x + fromSpan + (toSpan - fromSpan) * step / 4, y));
	}

	@Test
	public void lightsTintThePictureWithThePickedColour() {
		tool(R.id.light);
		assertEquals("Lights", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		// Accepting the colour dialog without a pick leaves black as the filter colour.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		runTasks();
		// The tint runs as a background task, so the shown bitmap changes only after runTasks, and
		// the progress dialog is closed once it ends.
		assertNotSame(MorphingActivity.resultBitmap, view.transform.bitmap);
		assertEquals(Color.BLACK, view.filterColor);
		assertFalse(view.progressDialog.isShowing());
	}

	@Test
	public void framesListAllAndATapLaysThatFrame() {
		tool(R.id.frames);
		LinearLayout strip = activity.findViewById(R.id.framesLinearLayout);
		// The strip must list 26 frames. Tapping the fourth lays a 300 px wide frame and shows the
		// work bitmap.
		assertEquals(26, strip.getChildCount());
		strip.getChildAt(3).performClick();
		assertSame(view.workBitmap, view.transform.bitmap);
		assertEquals(300, view.frameBitmap.getWidth());
	}

	@Test
	public void stickersAreAddedDraggedPinchedTurnedAndDeleted() {
		tool(R.id.sticker);
		LinearLayout strip = activity.findViewById(R.id.framesLinearLayout);
		// The sticker tool fills the same strip with 50 entries.
		assertEquals(50, strip.getChildCount());
		strip.getChildAt(0).performClick();
		DraggableImage sticker = view.stickers.get(0);
		float cx = view.transform.getCenterX(), cy = view.transform.getCenterY();

		// The touch at the picture centre lands on the newly added sticker and brings up the
		// delete button.
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
		float x = sticker.getPosX();
		touch(view, MotionEvent.ACTION_MOVE, cx + 15, cy);
		assertEquals(x + 15, sticker.getPosX(), 0.01f);

		// The pinch starts where the drag left the finger; spreading 200 to 300 px must grow the
		// sticker past 1.1.
		pinch(view, cx + 15, cy, 200, 300);
		assertTrue(sticker.getScale() > 1.1f);
		// With the first finger still, the second rises by 30 and then 60 px, turning the line
		// between them.
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx + 15, cy, cx + 315, cy + 30));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx + 15, cy, cx + 315, cy + 60));
		assertTrue(sticker.getRotation() > 4f);

		tool(R.id.delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Deleting asks in a custom dialog; confirming removes the only sticker and shows the
		// original again.
		confirm.findViewById(R.id.yes).performClick();
		assertEquals(0, view.stickers.size());
		assertSame(EditPhotoView.original, view.transform.bitmap);
	}

	@Test
	public void cropMovesInsideThePictureCropsAndResets() {
		tool(R.id.crop);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImage).getVisibility());
		// imageX, imageY is the crop box's centre, where the touch starts.
		float x = view.imageX, y = view.imageY;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 10, y + 5);
		assertEquals(x + 10, view.imageX, 0.01f);
		// A move that would take the box out of the picture is undone.
		touch(view, MotionEvent.ACTION_MOVE, x + 500, y + 5);
		assertEquals(x + 10, view.imageX, 0.01f);

		tool(R.id.cropImage);
		// The 120x150 box is scaled to fit the drawing area.
		float scale = Math.min(view.viewWidth / 120f, view.viewHeight * 0.8f / 150f);
		// The width may differ from the truncated product by one pixel.
		assertEquals((int) (120 * scale), view.transform.bitmap.getWidth(), 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resetCrop).getVisibility());

		tool(R.id.resetCrop);
		assertSame(EditPhotoView.original, view.transform.bitmap);
		// Reset restores the original but keeps crop mode, so the box can be moved again at once.
		assertTrue(view.cropMode);

		// Moved down until the picture's bottom edge stops it, the box still crops.
		y = view.imageY;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// There are 200 one-pixel moves down. The picture is 300 high around the transform's
		// centre, so its bottom edge lies at centre plus 150, where the box's bottom edge must
		// rest.
		for (int step = 1; step <= 200; step++)
			touch(view, MotionEvent.ACTION_MOVE, x, y + step);
		assertEquals(view.transform.getCenterY() + 150, view.imageY + view.cropHeight * view.cropScale * 0.5f, 1f);
		tool(R.id.cropImage);
		assertEquals((int) (120 * scale), view.transform.bitmap.getWidth(), 1);
	}

	@Test
	public void cropBoxPinchStaysInsideThePicture() {
		tool(R.id.crop);
		float x = view.imageX, y = view.imageY;
		// The first finger sits 30 px left of the box centre, and the second spreads from 200 to
		// 300 px.
		pinch(view, x - 30, y, 200, 300);
		assertTrue(view.cropScale > 1.1f);
		// A pinch past the picture keeps the last box that fitted, and the next pinch starts there.
		pinch(view, x - 30, y, 170, 500);
		assertTrue(view.cropWidth * view.cropScale < view.transform.getWidth());
		assertTrue(view.cropHeight * view.cropScale < view.transform.getHeight());
		// scaleFactor, which the next pinch builds on, must equal the kept cropScale.
		assertEquals(view.cropScale, view.scaleFactor, 0f);
	}

	@Test
	public void toolPagesWorkAfterTheScreenIsRecreated() {
		// recreate destroys and rebuilds the activity, so the pager and its pages are new; the
		// crop button must still respond.
		activity = controller.recreate().get();
		idle();
		tool(R.id.crop);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImage).getVisibility());
	}

	@Test
	public void orientationTurnsAndMirrors() {
		tool(R.id.orientation);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.orientationLayout).getVisibility());
		tool(R.id.rotateClockWise);
		// Each clockwise press adds 90 and each anticlockwise one takes 90 away: 90, then 0, then
		// -90.
		assertEquals(90f, view.transform.getRotation(), 0f);
		tool(R.id.rotateAntiClock);
		tool(R.id.rotateAntiClock);
		assertEquals(-90f, view.transform.getRotation(), 0f);
		Bitmap before = view.transform.bitmap;
		tool(R.id.mirrorX);
		assertNotSame(before, view.transform.bitmap);
		before = view.transform.bitmap;
		tool(R.id.mirrorY);
		assertNotSame(before, view.transform.bitmap);
		// Mirroring makes a new bitmap each time but the picture stays 240 wide, since the turn is
		// only held in the rotation.
		assertEquals(240, view.transform.bitmap.getWidth());

		// Apply bakes the turn into the picture and returns to the main menu.
		tool(R.id.apply);
		// Applied at -90, the 240x300 picture becomes 300 wide and the rotation goes back to 0.
		assertEquals(300, EditPhotoView.original.getWidth());
		assertEquals(0f, view.transform.getRotation(), 0f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollButtonView).getVisibility());
	}

	@Test
	public void textBecomesAStickerInThePickedColourAndEmptyTextIsRefused() {
		tool(R.id.text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.textField)).setText("   ");
		// Text of only spaces counts as empty; the same dialog is reused for the next try.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("error...No text entered", ShadowToast.getTextOfLatestToast());

		((TextView) dialog.findViewById(R.id.textField)).setText("hello");
		dialog.findViewById(R.id.ok).performClick();
		// OK opens a colour dialog; accepting it without a pick gives black text.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, view.stickers.size());
		// The expected width scales with the picture's 240 px width.
		assertEquals((int) (240 * 0.1 * (5 * 0.65f)), view.stickers.get(0).bitmap.getWidth());
		assertEquals(Color.BLACK, view.textColor);
	}

	@Test
	public void splashStrokesAndClear() throws Exception {
		tool(R.id.splash);
		assertTrue(view.splashMode);
		// Splash keeps a grey copy as wide as the 240 px picture.
		assertEquals(240, view.grayBitmap.getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
		stroke(view, 120, 150);
		assertEquals(1, strokes(view).size());
		// After a stroke the view shows the work bitmap rather than the original.
		assertSame(view.workBitmap, view.transform.bitmap);
		tool(R.id.splashClear);
		assertEquals(0, strokes(view).size());
	}

	@Test
	public void drawWithSizeColourEraserClearAndPickedColour() throws Exception {
		tool(R.id.draw);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLayout).getVisibility());
		tool(R.id.drawbrush);
		SeekBar size = activity.findViewById(R.id.drawBurshSeek);
		assertEquals(View.VISIBLE, size.getVisibility());
		size.setProgress(25);
		// setProgress does not call onStopTrackingTouch, so the test calls it itself; that is
		// where the brush size takes effect.
		activity.brushSizeListener.onStopTrackingTouch(size);
		assertEquals(25, view.brushSize);

		stroke(view, 150, 150);
		assertEquals(1, strokes(view).size());
		tool(R.id.drawerase);
		assertTrue(view.eraserMode);
		tool(R.id.drawClear);
		assertEquals(0, strokes(view).size());
		// Clear empties the strokes and also leaves eraser mode.
		assertFalse(view.eraserMode);

		tool(R.id.drawColor);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.BLACK, view.brushColor);

		MorphingTest.tap(activity, R.id.PicColor);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.picColorLayout).getVisibility());
		assertTrue(view.colorPickerMode);
		// The touch picks the picture's pixel under the finger.
		view.transform.bitmap.setPixel(130, 160, Color.GREEN);
		// With the picture centred, an offset of 10,10 from centre lands on pixel 130,160: 120 +
		// 10 and 150 + 10.
		touch(view, MotionEvent.ACTION_DOWN, view.transform.getCenterX() + 10, view.transform.getCenterY() + 10);
		assertEquals(Color.GREEN, view.pickedColor);
		tool(R.id.picColorDone);
		assertEquals(Color.GREEN, view.brushColor);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLayout).getVisibility());

		// Opened again after a pick at the picture's right edge, it samples that same pixel.
		float left = view.transform.getCenterX() - 120, top = view.transform.getCenterY() - 150;
		tool(R.id.PicColor);
		// 239.5 from the left edge falls in column 239, the last of 240.
		touch(view, MotionEvent.ACTION_DOWN, left + 239.5f, top + 160);
		tool(R.id.picColorDone);
		tool(R.id.PicColor);
		// Reopening samples again at the stored marker position, so the picked colour must be that
		// same pixel.
		assertEquals(view.transform.bitmap.getPixel(239, 160), view.pickedColor);

		// Picked at the bottom edge, then the picture is turned a quarter: the marker, now off the
		// 240 px high picture, starts again on its centre.
		touch(view, MotionEvent.ACTION_DOWN, left + 100, top + 295);
		tool(R.id.picColorDone);
		// Back leaves the draw tools for the main menu, where orientation can be chosen.
		activity.onBackPressed();
		tool(R.id.orientation);
		tool(R.id.rotateClockWise);
		tool(R.id.apply);
		tool(R.id.draw);
		tool(R.id.PicColor);
		// After the applied quarter turn the picture is 240 high, so the stored y near 295 lies
		// outside it and the marker restarts on the centre.
		assertEquals(view.transform.getCenterY(), view.centerY, 0f);
	}

	/**
	 * Opens a tool, sets its seek bar and fires the stop callback, then runs the queued filter
	 * task and its result on the main thread.
	 */
	void adjust(int toolId, int seekId, int progress, SeekBar.OnSeekBarChangeListener listener) {
		tool(toolId);
		SeekBar seek = activity.findViewById(seekId);
		assertEquals(View.VISIBLE, seek.getVisibility());
		seek.setProgress(progress);
		listener.onStopTrackingTouch(seek);
		runTasks();
	}

	@Test
	public void contrastRunsInTheBackgroundAndShowsTheResult() {
		adjust(R.id.contrast, R.id.contrastSeekBar, 20, activity.contrastListener);
		// ((200/255 - 0.5) * 1.44 + 0.5) * 255 = 231
		assertEquals(231, Color.red(view.transform.bitmap.getPixel(5, 5)));
	}

	@Test
	public void brightnessRunsInTheBackgroundAndShowsTheResult() {
		adjust(R.id.Brightness, R.id.brightnessSeekBar, 30, activity.brightnessListener);
		// Brightness 30 adds 30 to each channel: 200, 100, 50 become 230, 130, 80.
		assertEquals(Color.rgb(230, 130, 80), view.transform.bitmap.getPixel(5, 5));
	}

	@Test
	public void sharpnessRunsInTheBackgroundAndShowsTheResult() {
		adjust(R.id.sharpeness, R.id.sharpenSeekBar, 55, activity.sharpenListener);
		// A flat picture keeps its colour under a full-strength sharpen.
		assertEquals(Color.rgb(200, 100, 50), view.transform.bitmap.getPixel(5, 5));
	}

	@Test
	public void whitenStrokesGoOverThePicture() throws Exception {
		tool(R.id.whiten);
		// Whiten strokes go into the work bitmap, which is then shown in place of the original.
		assertTrue(view.whitenMode);
		stroke(view, 150, 150);
		assertEquals(1, strokes(view).size());
		assertSame(view.workBitmap, view.transform.bitmap);
	}

	@Test
	public void backStepsOutLevelByLevelThenAsks() {
		tool(R.id.draw);
		tool(R.id.PicColor);
		// Each back press closes the innermost open panel. The colour picker returns to the draw
		// tools, and the draw tools return to the main menu.
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.picColorLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLayout).getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollButtonView).getVisibility());
		assertEquals("Image Editor", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.doneEditing).getVisibility());

		activity.orientationLayout.setVisibility(View.VISIBLE);
		// A visible orientation layout is hidden by back before any exit is offered.
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.orientationLayout).getVisibility());

		// Cleared so the assertion below proves the confirmed exit sets it.
		WellcomeActivity.reloadOnResume = false;
		activity.onBackPressed();
		// At the main menu, back asks to leave, and confirming finishes the activity.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(WellcomeActivity.reloadOnResume);
	}

	@Test
	public void doneOpensTheResultScreen() {
		tool(R.id.doneEditing);
		// Done starts FinalScreen and finishes the editor.
		assertEquals(FinalScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
