/*
 * Drives FinalScreen as the editor's done button opens it, on a 200x250 result. The tests cover
 * showing, saving to external storage, the media-scanner broadcast, sharing the saved file, and
 * leaving without a result or without storage. They also cover the back-press rating prompt, which
 * depends on how many results were opened and on the stored stars. Static fields such as
 * RateDialog.rating, MorphingActivity.resultBitmap and WellcomeActivity.reloadOnResume are set
 * before use because they carry over between tests. idle runs work posted to the main looper after
 * clicks.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.lorbemex.moreapp.MoreAppScreen;
import com.lorbemex.rate.RateDialog;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest {

	@Before
	public void device() {
		// Storage is mounted by default; one test unmounts it.
		Pictures.giveDeviceAnId();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The rating is static, so it is cleared before each test.
		RateDialog.rating = 0;
	}

	static void idle() {
		// Click handlers and dialogs post their work, so the looper is drained before results are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The result screen as the editor's done opens it, on a 200x250 result. */
	static FinalScreen openResult() {
		// The result is placed in the static field before the editor is built.
		MorphingActivity.resultBitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)).setup().get();
		editor.findViewById(R.id.doneEditing).performClick();
		// The screen is built from the intent the editor started, so whatever the editor put in it
		// reaches FinalScreen.
		FinalScreen screen = Robolectric.buildActivity(FinalScreen.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		idle();
		return screen;
	}

	static void clickAlert(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Leaves one result, stores a rating, then opens the next result and presses back on it. */
	static FinalScreen backOnNextResult(int rating) {
		// The first result is left first, so the screen returned is the second result opened in
		// the test. A second call reaches the fourth.
		openResult().onBackPressed();
		RateDialog.saveRating(RuntimeEnvironment.getApplication(), rating);
		FinalScreen next = openResult();
		next.onBackPressed();
		return next;
	}

	@Test
	public void firstResultShowsThePictureSavesSharesAndAsksForStars() throws Exception {
		FinalScreen screen = openResult();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.fatimage)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		// On the first result the rating dialog with its star buttons is showing, and the stored
		// rating already reads 1.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate1) != null);
		assertEquals(1, RateDialog.getRating(screen));

		// Registers the media provider from FacePickingTest so the save's insert can be observed.
		Robolectric.setupContentProvider(FacePickingTest.MediaProvider.class, "media");
		screen.findViewById(R.id.save).performClick();
		// The file's folder and name are read from the screen's fields.
		File saved = new File(screen.saveDir, screen.fileName);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "face switch"), saved.getParentFile());
		assertEquals(250, BitmapFactory.decodeFile(saved.getPath()).getHeight());
		assertEquals("Image Saved to SD Card in face Switch Folder", ShadowToast.getTextOfLatestToast());
		// Waits at most 50 x 100 ms = 5 s for the provider to receive the saved file.
		for (int wait = 0; wait < 50 && !saved.equals(FacePickingTest.MediaProvider.picture); wait++)
			Thread.sleep(100);
		assertEquals(saved, FacePickingTest.MediaProvider.picture);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to scan the saved file's URI.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());

		long written = saved.lastModified();
		// Backdating the file by 10 s means any rewrite during share would change its modification
		// time.
		saved.setLastModified(written - 10000);
		screen.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Share opens a chooser that wraps an ACTION_SEND intent carrying the file as its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The file written by save is reused, not written again.
		assertEquals(written - 10000, saved.lastModified());
	}

	@Test
	public void withoutAResultTheScreenClosesAndKeepsThePrompt() {
		// With no original picture the screen finishes during setup and never shows the prompt, so
		// the rating stays 0.
		EditPhotoView.original = null;
		FinalScreen screen = Robolectric.buildActivity(FinalScreen.class).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(0, RateDialog.getRating(screen));
	}

	@Test
	public void withoutStorageSaveAsksForACardAndWritesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FinalScreen screen = openResult();
		screen.findViewById(R.id.save).performClick();
		assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
		// No file exists at the target path after the toast.
		assertFalse(new File(screen.saveDir, screen.fileName).exists());
	}

	@Test
	public void oddResultsLeaveThroughTheOfferWall() {
		// Cleared first, so the assertion proves that retry set it.
		WellcomeActivity.reloadOnResume = false;
		FinalScreen screen = openResult();
		screen.findViewById(R.id.retry).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(WellcomeActivity.reloadOnResume);
	}

	@Test
	public void secondResultWithAHighRatingAsksToRateOnce() {
		// With 4 stars, back on the second result shows an alert instead of finishing. The
		// negative button opens the market page, finishes, and stores true under "rate".
		FinalScreen second = backOnNextResult(4);
		assertFalse(second.isFinishing());
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Uri.parse("market://details?id=" + second.getPackageName()), shadowOf(second).getNextStartedActivity().getData());
		assertTrue(second.isFinishing());
		assertTrue(second.getSharedPreferences("rate", 0).getBoolean("rate", false));
	}

	@Test
	public void needWorkThanksAndCancelOnlyLeaves() {
		FinalScreen second = backOnNextResult(5);
		// With 5 stars the positive button only finishes. The flag stays false and no activity is
		// started.
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
		assertFalse(second.getSharedPreferences("rate", 0).getBoolean("rate", false));
		assertNull(shadowOf(second).getNextStartedActivity());

		// Setting resultcount back to 1 makes the next opened result prompt again, as the second
		// one did; its neutral button shows a toast and sets the flag.
		second.getSharedPreferences("rate", 0).edit().putInt("resultcount", 1).commit();
		FinalScreen again = openResult();
		again.onBackPressed();
		clickAlert(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Thanks for your Feedback", ShadowToast.getTextOfLatestToast());
		assertTrue(again.getSharedPreferences("rate", 0).getBoolean("rate", false));
	}

	@Test
	public void evenResultsWithoutAPromptFinishAtOnce() {
		// With 3 stars, the second result's back press finishes at once.
		assertTrue(backOnNextResult(3).isFinishing());
		// The fourth result, rating 5: the prompt belongs to the second result only.
		assertTrue(backOnNextResult(5).isFinishing());
	}

	@Test
	public void moreAppShowsTheOfferWallUntilTheMoreAppsAdIsReady() {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTask work now waits in this executor until runAll, so the first more-app click
		// starts no activity.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		FinalScreen screen = openResult();
		screen.findViewById(R.id.moreapp).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// After the queued tasks and the looper's posted work run, the same click opens
		// MoreAppScreen.
		tasks.runAll();
		idle();
		screen.findViewById(R.id.moreapp).performClick();
		assertEquals(MoreAppScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
