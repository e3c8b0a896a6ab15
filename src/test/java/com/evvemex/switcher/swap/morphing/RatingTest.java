/*
 * Exercises RateDialog's star picker and the welcome screen's back-press prompt, which depends on
 * the stored stars and on the "rate" flag in the "rate" shared preferences. The negative button
 * opens the market and sets the flag. The positive button only leaves, and the neutral button
 * leaves and sets the flag. Once the flag is set, or with 3 stars, back leaves at once.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;

import com.lorbemex.rate.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	WellcomeActivity welcome;

	@Before
	public void start() {
		Pictures.giveDeviceAnId();
		// The rating is static, so it is cleared before each test.
		RateDialog.rating = 0;
		welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
	}

	static int shownStar(Dialog dialog, int id) {
		// Reads which drawable resource the star button shows.
		return shadowOf(((ImageButton) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void clickAlert(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void starsLightUpToTheTappedOneAndSubmitStoresIt() {
		RateDialog.showRateDialog(welcome, "How much will you rate the effects");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping the fourth star lights stars 1 to 4 and leaves star 5 dark. Tapping the second
		// afterwards turns star 3 dark again.
		dialog.findViewById(R.id.rate4).performClick();
		assertEquals(R.drawable.star_clickstate, shownStar(dialog, R.id.rate1));
		assertEquals(R.drawable.star_clickstate, shownStar(dialog, R.id.rate4));
		assertEquals(R.drawable.stardifault, shownStar(dialog, R.id.rate5));
		dialog.findViewById(R.id.rate2).performClick();
		assertEquals(R.drawable.stardifault, shownStar(dialog, R.id.rate3));
		// Submit stores the last tapped star and dismisses the dialog.
		dialog.findViewById(R.id.submit_response).performClick();
		assertEquals(2, RateDialog.getRating(welcome));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void submitWithoutAStarStoresOne() {
		RateDialog.showRateDialog(welcome, "How much will you rate the effects");
		// With no star tapped, submit stores 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_response).performClick();
		assertEquals(1, RateDialog.getRating(welcome));
	}

	@Test
	public void backWithAHighRatingAsksToRateInTheMarket() {
		RateDialog.saveRating(welcome, 4);
		welcome.onBackPressed();
		// With 4 stars, back shows the prompt instead of finishing.
		assertFalse(welcome.isFinishing());
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Uri.parse("market://details?id=" + welcome.getPackageName()), shadowOf(welcome).getNextStartedActivity().getData());
		assertTrue(welcome.isFinishing());
		assertTrue(welcome.getSharedPreferences("rate", 0).getBoolean("rate", false));
	}

	@Test
	public void needWorkMarksRatedAndCancelLeavesTheFlag() {
		RateDialog.saveRating(welcome, 5);
		welcome.onBackPressed();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(welcome.isFinishing());
		assertFalse(welcome.getSharedPreferences("rate", 0).getBoolean("rate", false));

		// A new screen in the same test still sees the stored 5 stars and unset flag, so it
		// prompts again.
		WellcomeActivity other = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		other.onBackPressed();
		clickAlert(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(other.isFinishing());
		assertTrue(other.getSharedPreferences("rate", 0).getBoolean("rate", false));

		// Rated: back just leaves.
		WellcomeActivity rated = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		rated.onBackPressed();
		assertTrue(rated.isFinishing());
	}

	@Test
	public void lowRatingLeavesAtOnce() {
		RateDialog.saveRating(welcome, 3);
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
	}
}
