/*
 * Checks WellcomeActivity's picture rules and its FaceMarkerController through Robolectric. It
 * covers how EXIF tags and media-store orientations become degrees, how loaded pictures are scaled
 * to fit the display, how markers are hit and dragged, and how a found face is cropped, zoomed and
 * marked. Each test builds a fresh activity after the device id is stored. Private methods are
 * reached through call, which finds them by name and exact parameter types. The last test swaps in
 * OneFaceDetector, so detection returns one fixed face.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {
	/**
	 * Each JPEG gets its own new file here, and the folder is deleted after every test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	WellcomeActivity activity;

	@Before
	public void start() {
		// The id is stored before setup() takes the activity through create, start and resume.
		Pictures.giveDeviceAnId();
		activity = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
	}

	Object call(String name, Class<?>[] types, Object... args) throws Exception {
		// getDeclaredMethod finds only methods declared on WellcomeActivity itself, and the
		// parameter types must match exactly.
		Method method = WellcomeActivity.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		// An exception thrown inside the invoked method reaches the test wrapped in
		// InvocationTargetException.
		return method.invoke(activity, args);
	}

	float rotation(Uri uri) throws Exception {
		// The boxed Float result is unboxed on return.
		return (Float) call("readExifRotation", new Class<?>[] { Context.class, Uri.class }, activity, uri);
	}

	Bitmap load(File file) throws Exception {
		return (Bitmap) call("loadScaledBitmap", new Class<?>[] { Uri.class }, Uri.fromFile(file));
	}

	@Test
	public void exifAndMediaStoreOrientationsMapToDegrees() throws Exception {
		// Pairs of EXIF orientation and expected degrees; 2 and 5 are the mirrored EXIF
		// orientations and are expected to give 0. Each pair is written into its own 8x8 JPEG.
		int[][] exifToDegrees = { { 1, 0 }, { 3, 180 }, { 6, 90 }, { 8, 270 }, { 2, 0 }, { 5, 0 } };
		for (int[] pair : exifToDegrees)
			assertEquals("exif " + pair[0], pair[1], rotation(Uri.fromFile(Pictures.jpeg(folder.newFile(), 8, 8, pair[0]))), 0f);

		// The orientation is set on the provider class before it is registered under the media
		// authority, so the content URI reads back 270. An http URI is neither a file nor media
		// content and gives 0.
		FacePickingTest.MediaProvider.orientation = 270;
		Robolectric.setupContentProvider(FacePickingTest.MediaProvider.class, "media");
		assertEquals(270f, rotation(Uri.parse("content://media/external/images/media/3")), 0f);
		assertEquals(0f, rotation(Uri.parse("http://example/picture.jpg")), 0f);
	}

	@Test
	public void loadedPicturesStayWithinTheScreen() throws Exception {
		// The display size comes from WellcomeActivity statics filled during setup.
		int width = WellcomeActivity.displayWidth, height = WellcomeActivity.displayHeight;
		// Portrait: capped at 90% of the height.
		Bitmap portrait = load(Pictures.jpeg(folder.newFile(), 1000, 2000, 1));
		// A tolerance of 1 absorbs truncation. For example, with a display height of 800 the
		// picture comes out 720 high and 360 wide, keeping its 1:2 shape.
		assertEquals((int) (height * 0.9f), portrait.getHeight(), 1);
		assertEquals((int) (height * 0.9f) / 2, portrait.getWidth(), 1);
		// Landscape: capped at the width.
		Bitmap landscape = load(Pictures.jpeg(folder.newFile(), 800, 400, 1));
		// At 800x400 the width is the binding side, so it equals the display width exactly.
		assertEquals(width, landscape.getWidth());
		assertEquals(width / 2, landscape.getHeight(), 1);
		// Turned: the cap applies to the side that ends up upright, then the picture is turned.
		Bitmap turned = load(Pictures.jpeg(folder.newFile(), 1200, 900, 6));
		// For a 1200x900 picture tagged orientation 6, the loaded width is expected to be 90% of
		// the display height.
		assertEquals((int) (height * 0.9f), turned.getWidth(), 1);
		// Small pictures keep their size.
		assertEquals(100, load(Pictures.jpeg(folder.newFile(), 100, 60, 1)).getWidth());
	}

	@Test
	public void markerHitsExcludeEdgesAndMovesStayOnScreen() throws Exception {
		FaceMarkerController markers = activity.markerView.getMarkerController();
		// Even a blank 200x300 picture yields markers. Indexes 0 to 3 exist and index 4 gives
		// null.
		markers.detectFaces(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), 1);
		Marker eye = markers.getMarker(0);
		float startX = eye.x;
		int half = eye.bitmap.getWidth() / 2;
		assertNull(markers.getMarker(4));

		// A touch exactly half the marker bitmap's width left of its centre is a miss, so nothing
		// is selected and the move leaves the marker where it was.
		markers.selectMarkerAt(eye.x - half, eye.y);
		assertEquals(-1, markers.selectedIndex);
		markers.moveSelectedMarker(5, 5);
		assertEquals(startX, eye.x, 0.001f);

		// One pixel further in, the touch hits marker 0.
		markers.selectMarkerAt(eye.x - half + 1, eye.y);
		assertEquals(0, markers.selectedIndex);
		// A step below 0 is undone; a step past the display is pinned to its edge.
		markers.moveSelectedMarker(-1000, 0);
		assertEquals(startX, eye.x, 0.001f);
		markers.moveSelectedMarker(10000, 10000);
		assertEquals(WellcomeActivity.displayWidth, eye.x, 0f);
		assertEquals(WellcomeActivity.displayHeight, eye.y, 0f);

		// Once the selection is cleared, moves are ignored.
		markers.clearSelection();
		markers.moveSelectedMarker(-5, -5);
		assertEquals(WellcomeActivity.displayWidth, eye.x, 0f);
	}

	@Test
	@Config(shadows = OneFaceDetector.class)
	public void aFoundFaceIsCroppedZoomedAndMarkedFromTheEyes() {
		FaceMarkerController markers = activity.markerView.getMarkerController();
		markers.detectFaces(Bitmap.createBitmap(320, 213, Bitmap.Config.ARGB_8888), 1);

		// Eyes 40 apart around (160, 100): a 120x180 crop from (100, 20), zoomed to the width.
		float zoom = WellcomeActivity.displayWidth / 120f;
		// Worked example: the eyes sit at x 140 and 180, y 100. The crop starts at 160-60=100 and
		// 100-80=20 and is 120x180, which is 3 and 4.5 eye distances. In crop coordinates the eyes
		// are at x 40 and 80, y 80; marker 2 is at y 120, one eye distance below them; marker 3 is
		// at y 152, 1.8 eye distances below. Every value is then multiplied by the zoom.
		assertEquals((int) (120 * zoom), WellcomeActivity.faceOneBitmap.getWidth(), 1);
		assertEquals((int) (180 * zoom), WellcomeActivity.faceOneBitmap.getHeight(), 1);
		assertEquals(40 * zoom, markers.getMarker(0).x, 0.01f);
		assertEquals(80 * zoom, markers.getMarker(1).x, 0.01f);
		assertEquals(80 * zoom, markers.getMarker(0).y, 0.01f);
		assertEquals(120 * zoom, markers.getMarker(2).y, 0.01f);
		assertEquals(152 * zoom, markers.getMarker(3).y, 0.01f);
		assertEquals(1, markers.getFaceCount());
		// The detector gets the even width it needs, all of the picture's 320 columns.
		assertEquals(320, OneFaceDetector.width);
	}

	/** A device's detector that sees one face with eyes 40 px apart around (160, 100). */
	@Implements(FaceDetector.class)
	public static class OneFaceDetector {
		/**
		 * Width of the last bitmap passed to findFaces; it is static, so it outlives a test.
		 */
		static int width;
		/**
		 * The FaceDetector this shadow stands in for, needed as the outer instance when building a
		 * Face.
		 */
		@RealObject FaceDetector detector;

		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
			// Records the width, then fills only slot 0 and reports one face whatever the picture
			// holds.
			width = bitmap.getWidth();
			// Face's constructor is not public and takes the enclosing FaceDetector.
			java.lang.reflect.Constructor<FaceDetector.Face> constructor =
					FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
			constructor.setAccessible(true);
			FaceDetector.Face face = constructor.newInstance(detector);
			set(face, "mMidPointX", 160f);
			set(face, "mMidPointY", 100f);
			set(face, "mEyesDist", 40f);
			set(face, "mConfidence", 0.9f);
			faces[0] = face;
			return 1;
		}

		static void set(Object target, String name, float value) throws Exception {
			// An unknown field name throws NoSuchFieldException out of findFaces.
			Field field = FaceDetector.Face.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setFloat(target, value);
		}
	}
}
