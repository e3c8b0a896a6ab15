/*
 * Robolectric tests of the sample app's two screens as a user drives them: TestActivity's ad type
 * spinner, its reinitialise and show buttons, its icon ad and the ad it shows once loaded, and
 * SecondActivity's icon and button. Setup matches the library tests: a fixed ANDROID_ID,
 * AsyncTasks held on a paused executor until runTasks drains it and then the main looper, and the
 * static current icon ad cleared.
 */
package com.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorbemex.icon.IconAd;
import com.lorbemex.interstitial.InterstitialAd2;
import com.lorbemex.interstitial.InterstitialDialog;
import com.lorbemex.moreapp.MoreAppScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void deviceHasAnId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		IconAd.currentAd = null;
	}

	void runTasks() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsWithAdTypesAndButtons() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

		Spinner spinner = activity.findViewById(R.id.spinner1);
		// Three ad types with moreapp first, which is why the first load below is a more-app ad.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("moreapp", spinner.getAdapter().getItem(0).toString());
		assertEquals("Re Initialise Ad", ((Button) activity.findViewById(R.id.interstitialbtn)).getText().toString());
		assertEquals("Show Ad", ((Button) activity.findViewById(R.id.moreappbtn)).getText().toString());
		runTasks();
		assertTrue(((ImageView) activity.findViewById(R.id.iconad)).getDrawable() != null);
	}

	@Test
	public void loadedAdIsShownAndShowAdShowsItAgain() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		runTasks();
		// Once its tasks run, the activity shows the loaded more-app ad by itself, and Show Ad
		// starts it again.
		assertEquals(MoreAppScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.moreappbtn).performClick();
		assertEquals(MoreAppScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenTypeIsBuiltOnReinitialiseAndFailuresToast() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		runTasks();
		// Discards that first MoreAppScreen start, so the later check sees only the new ad's
		// activity.
		shadowOf(activity).getNextStartedActivity();
		Spinner spinner = activity.findViewById(R.id.spinner1);
		spinner.setSelection(1);
		// The spinner delivers its selection through the main looper, so the toast and selectedAd
		// change only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You have selected : fullscreen", ShadowToast.getTextOfLatestToast());
		assertEquals(InterstitialAd2.fullscreenAdType, activity.selectedAd);

		InterstitialAd2 old = activity.interstitialAd;
		// Reinitialise makes a new ad object of the selected type, fullscreen here, which starts
		// InterstitialDialog once loaded.
		activity.findViewById(R.id.interstitialbtn).performClick();
		assertNotSame(old, activity.interstitialAd);
		runTasks();
		assertEquals(InterstitialDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Called directly, onDismissed toasts the failure text.
		activity.onDismissed();
		assertEquals("onFailToReceiveInHouseInterstitial()", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondActivityShowsTheIconAndOpensAnotherOfItself() {
		SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
		runTasks();
		assertTrue(((ImageView) activity.findViewById(R.id.button1)).getDrawable() != null);
		// Here moreappbtn starts another SecondActivity, not an ad screen.
		activity.findViewById(R.id.moreappbtn).performClick();
		assertEquals(SecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
