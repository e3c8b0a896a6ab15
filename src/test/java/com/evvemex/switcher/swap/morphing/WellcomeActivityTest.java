/*
 * Checks that the welcome screen starts with both face thumbnails and sizes its built-in face to
 * the display.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WellcomeActivityTest {

	@Before
	public void deviceHasAnId() {
		// Stores the device's secure Android id before the activity is built.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@Test
	public void startsWithBothFaceThumbnails() {
		WellcomeActivity activity = Robolectric.buildActivity(WellcomeActivity.class).setup().get();

		ImageView pic1 = activity.findViewById(R.id.pic1);
		ImageView pic2 = activity.findViewById(R.id.pic2);
		assertNotNull(activity.findViewById(R.id.start));
		// Each thumbnail view shows exactly the activity's frame bitmap, the same object and not a
		// copy.
		assertSame(activity.frameOneBitmap, ((BitmapDrawable) pic1.getDrawable()).getBitmap());
		assertSame(activity.frameTwoBitmap, ((BitmapDrawable) pic2.getDrawable()).getBitmap());
		// The thumbnail canvas is 0.70 of the width high, then turned 20 degrees, which grows it.
		assertTrue(activity.frameOneBitmap.getHeight() > (int) (0.70f * WellcomeActivity.displayWidth));
		// The built-in face fits the width and 80% of the height.
		assertEquals((int) (0.8f * WellcomeActivity.displayHeight), WellcomeActivity.faceOneBitmap.getHeight(), 1);
	}
}
