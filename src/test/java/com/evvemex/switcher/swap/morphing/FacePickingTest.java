/*
 * Tests the start screen where two face pictures are picked. A gallery pick or camera capture is
 * answered through ShadowActivity results. The picture is decoded, turned by its orientation and
 * fitted to the display, then shown with draggable face markers. Done copies the marker positions
 * into WellcomeActivity's static face fields. A content provider registered under the media
 * authority answers orientation queries, serves the picture's bytes and records where the camera
 * is told to write. Several tests compare against whatever the static face fields held before the
 * action.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacePickingTest {
	/**
	 * Holds the generated JPEG files; it is emptied after each test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	ActivityController<WellcomeActivity> controller;
	WellcomeActivity activity;

	@Before
	public void start() {
		Pictures.giveDeviceAnId();
		controller = Robolectric.buildActivity(WellcomeActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Taps a picture slot, chooses a source in the dialog it opens, and returns the intent the
	 * activity started for a result.
	 */
	Intent openSource(int picId, int sourceId) {
		activity.findViewById(picId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(sourceId).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * The request must be ACTION_PICK, and the picked Uri comes back as result data with
	 * RESULT_OK.
	 */
	void pick(int picId, Uri picture) {
		Intent request = openSource(picId, R.id.picfromgallery);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void instructionImagesBlinkEachSecond() {
		View one = activity.findViewById(R.id.click_instruction_image_one);
		View two = activity.findViewById(R.id.click_instruction_image_two);
		// Each second on the main looper swaps which instruction image is visible.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, one.getVisibility());
		assertEquals(View.VISIBLE, two.getVisibility());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, one.getVisibility());
		assertEquals(View.INVISIBLE, two.getVisibility());
		// The offer wall and interstitial stand-ins answered; the screen stays.
		assertFalse(activity.isFinishing());
		// Once the screen is gone, the images stop.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// After destroy, another second leaves image one visible as it was.
		assertEquals(View.VISIBLE, one.getVisibility());
	}

	@Test
	public void galleryPictureTurnedByExifBecomesFaceOneWithMarkers() throws Exception {
		// EXIF orientation 6 is the standard tag value for a 90 degree clockwise turn.
		File picture = Pictures.jpeg(folder.newFile("landscape.jpg"), 600, 400, 6);
		pick(R.id.pic1, Uri.fromFile(picture));

		// Turned to 400x600, then fitted to the width and 80% of the height.
		Bitmap face = WellcomeActivity.faceOneBitmap;
		assertEquals((int) (0.8f * WellcomeActivity.displayHeight), face.getHeight(), 1);
		// The width follows the height at 400:600, within a pixel; for example, a 640 px height
		// gives 426.
		assertEquals(face.getHeight() * 400 / 600, face.getWidth(), 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.markerImage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainScreenFlipLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.markerHint).getVisibility());
		// While markers are placed, the slot, start button and banner are hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pic1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.start).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner).getVisibility());
		// Detection has produced a marker at index 3.
		assertNotNull(activity.markerView.getMarkerController().getMarker(3));
	}

	@Test
	public void contentPictureFromMediaStoreBecomesFaceTwo() throws Exception {
		// Whatever Uri is asked, the provider answers with this file and orientation.
		MediaProvider.picture = Pictures.jpeg(folder.newFile("portrait.jpg"), 300, 500, 1);
		MediaProvider.orientation = 0;
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		pick(R.id.pic2, Uri.parse("content://media/external/images/media/7"));

		assertEquals((int) (0.8f * WellcomeActivity.displayHeight), WellcomeActivity.faceTwoBitmap.getHeight(), 1);
		// The pick went to slot 2.
		assertEquals(2, activity.selectedImageIndex);
		assertNotNull(activity.markerView.getMarkerController().getMarker(3));
	}

	@Test
	public void cancelledPickChangesNothing() {
		Bitmap before = WellcomeActivity.faceOneBitmap;
		Intent request = openSource(R.id.pic1, R.id.picfromgallery);
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertSame(before, WellcomeActivity.faceOneBitmap);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.markerImage).getVisibility());
	}

	@Test
	public void cameraPhotoAtTheOutputPathBecomesFaceTwo() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent request = openSource(R.id.pic2, R.id.picFromCamera);
		// The capture request must use ACTION_IMAGE_CAPTURE.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The platform hands the camera the media store's entry for the app's file.
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".temp").getAbsolutePath(),
				MediaProvider.picture.getParent());

		// The camera app writes the photo where it was asked to.
		Pictures.jpeg(MediaProvider.picture, 320, 240, 1);
		// RESULT_OK with no data: the activity must read the photo from the path it chose.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

		// The 320x240 landscape photo is fitted to the display width.
		assertEquals(WellcomeActivity.displayWidth, WellcomeActivity.faceTwoBitmap.getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.markerImage).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraThatWroteNoPhotoChangesNothing() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent request = openSource(R.id.pic2, R.id.picFromCamera);
		Bitmap before = WellcomeActivity.faceTwoBitmap;
		// Native graphics decode real bytes; no photo was written, so faceTwoBitmap remains the
		// same object and the markers stay hidden.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertSame(before, WellcomeActivity.faceTwoBitmap);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.markerImage).getVisibility());
	}

	@Test
	public void markersFollowTheFingerAndDoneStoresThem() throws Exception {
		pick(R.id.pic1, Uri.fromFile(Pictures.jpeg(folder.newFile("face.jpg"), 320, 400, 1)));
		FaceMarkerController markers = activity.markerView.getMarkerController();
		Marker eye = markers.getMarker(0);
		// Marker 0 is the eye; the touch lands on its centre.
		float x = eye.x, y = eye.y;

		activity.markerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding a marker names it in the hint.
		assertEquals("Set Eye", activity.hintView.getText().toString());
		// The magnifier preview of the area under the held marker is drawn with the markers.
		activity.markerView.draw(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		// Drawing while a marker is held creates the mask bitmap.
		assertNotNull(markers.maskBitmap);
		activity.markerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 10, y + 5, 0));
		// The held marker moves by exactly the finger's offset, 10 and 5.
		assertEquals(x + 10, eye.x, 0.01f);
		assertEquals(y + 5, eye.y, 0.01f);
		activity.markerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 10, y + 5, 0));
		// Lifting the finger restores the general hint.
		assertEquals("Set Markers and Press Done", activity.hintView.getText().toString());

		Marker mouth = markers.getMarker(2);
		activity.markerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mouth.x, mouth.y, 0));
		// Marker 2 is the mouth.
		assertEquals("Set Mouth", activity.hintView.getText().toString());
		activity.markerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mouth.x, mouth.y, 0));

		activity.findViewById(R.id.Done).performClick();
		// Done hides the marker editor and shows the slot, start button and banner again.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.markerImage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pic1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
		// The left x is the eye's moved x, the right x is marker 1's x, and the span is their
		// difference.
		assertEquals(x + 10, WellcomeActivity.faceOneLeftX, 0.01f);
		assertEquals(markers.getMarker(1).x, WellcomeActivity.faceOneRightX, 0.01f);
		assertEquals(WellcomeActivity.faceOneRightX - WellcomeActivity.faceOneLeftX, WellcomeActivity.faceOneSpanX, 0.01f);
	}

	@Test
	public void flipMirrorsAndRotateTurnsTheFace() throws Exception {
		pick(R.id.pic1, Uri.fromFile(Pictures.jpeg(folder.newFile("face.jpg"), 320, 400, 1)));
		Bitmap face = WellcomeActivity.faceOneBitmap;
		Marker eye = activity.markerView.getMarkerController().getMarker(0);

		activity.findViewById(R.id.flip).performClick();
		Bitmap flipped = WellcomeActivity.faceOneBitmap;
		// Flip mirrors into a new bitmap of the same size.
		assertNotSame(face, flipped);
		assertEquals(face.getWidth(), flipped.getWidth());
		assertEquals(face.getHeight(), flipped.getHeight());
		// Detected again: a new set of markers.
		assertNotSame(eye, activity.markerView.getMarkerController().getMarker(0));

		activity.findViewById(R.id.rotate).performClick();
		// Rotate is a quarter turn: width and height swap.
		assertEquals(flipped.getHeight(), WellcomeActivity.faceOneBitmap.getWidth());
		assertEquals(flipped.getWidth(), WellcomeActivity.faceOneBitmap.getHeight());
	}

	@Test
	public void arrowsExchangeTheFacesAndTheirLandmarks() {
		// Whatever the statics hold now are the starting values, and the exchange is checked by
		// identity.
		Bitmap one = WellcomeActivity.faceOneBitmap, two = WellcomeActivity.faceTwoBitmap;
		float oneLeft = WellcomeActivity.faceOneLeftX, twoLeft = WellcomeActivity.faceTwoLeftX;
		float oneSpan = WellcomeActivity.faceOneSpanX, twoSpan = WellcomeActivity.faceTwoSpanX;

		// arrowup swaps bitmaps and landmarks between the two faces, and arrowdown swaps them
		// back.
		activity.findViewById(R.id.arrowup).performClick();
		assertSame(two, WellcomeActivity.faceOneBitmap);
		assertSame(one, WellcomeActivity.faceTwoBitmap);
		assertEquals(twoLeft, WellcomeActivity.faceOneLeftX, 0f);
		assertEquals(oneLeft, WellcomeActivity.faceTwoLeftX, 0f);
		assertEquals(twoSpan, WellcomeActivity.faceOneSpanX, 0f);

		activity.findViewById(R.id.arrowdown).performClick();
		assertSame(one, WellcomeActivity.faceOneBitmap);
		assertEquals(oneSpan, WellcomeActivity.faceOneSpanX, 0f);
	}

	/** The media store's part: the orientation column and the picture's bytes. */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Served for any Uri; call overwrites it with the camera's output path.
		 */
		static File picture;
		/**
		 * The only value the query returns.
		 */
		static int orientation;

		@Override public boolean onCreate() { return true; }

		/**
		 * Ignores the Uri, projection and selection, and answers one row holding only the
		 * orientation column.
		 */
		@Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
			cursor.addRow(new Object[] { orientation });
			return cursor;
		}

		/**
		 * Opens the current picture read-only, whatever Uri is asked for.
		 */
		@Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * Treats arg as a file path, keeps it as the picture, and answers with a media Uri under
		 * EXTRA_STREAM.
		 */
		@Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			picture = new File(arg);
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * Every Uri reports JPEG; insert, delete and update change nothing.
		 */
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}
}
