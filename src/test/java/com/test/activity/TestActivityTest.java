package com.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Before
	public void deviceHasAnId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@Test
	public void startsWithAdTypesAndButtons() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

		Spinner spinner = activity.findViewById(R.id.spinner1);
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("moreapp", spinner.getAdapter().getItem(0).toString());
		assertEquals("Re Initialise Ad", ((Button) activity.findViewById(R.id.interstitialbtn)).getText().toString());
		assertEquals("Show Ad", ((Button) activity.findViewById(R.id.moreappbtn)).getText().toString());
		assertNotNull(activity.findViewById(R.id.iconad));
	}
}
