/*
 * Robolectric tests that construct a with an activity, Color.RED and a callback recording the
 * reported colour, call c(), then drive it with touch events and the positive or negative button
 * reached through its field a. The test expects the touches to set g's background to one HSV
 * colour while f keeps red, the positive button to report that colour, and the negative one to
 * report nothing.
 */
package yuku.ambilwarna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
	/**
	 * Stays null unless the callback runs, which is how the cancel test sees that nothing was
	 * reported.
	 */
	Integer reported;
	a picker;

	@Before
	public void openThePicker() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new a(activity, Color.RED, new a.a_2() {
			public void a(int color) {
				reported = color;
			}
		});
		picker.c();
		// Idling runs what c() posted, so the touched views have measured sizes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, float x, float y) {
		// Sends a single ACTION_DOWN at view coordinates, with time 0 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void hueAndSaturationValueSetTheColourAndOkReportsIt() {
		// Halfway down the hue bar is hue 180; the box's right edge, a quarter down, is full
		// saturation at value 0.75.
		touch(picker.c, 0, picker.c.getMeasuredHeight() / 2f);
		touch(picker.d, picker.d.getMeasuredWidth(), picker.d.getMeasuredHeight() / 4f);
		// Hue 180, full saturation and value 0.75 give the expected ARGB colour.
		int expected = Color.HSVToColor(new float[] { 180f, 1f, 0.75f });
		assertEquals(expected, ((ColorDrawable) picker.g.getBackground()).getColor());
		assertEquals(Color.RED, ((ColorDrawable) picker.f.getBackground()).getColor());

		picker.a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(expected), reported);
	}

	@Test
	public void cancelReportsNothing() {
		touch(picker.c, 0, 10);
		picker.a.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reported);
	}
}
