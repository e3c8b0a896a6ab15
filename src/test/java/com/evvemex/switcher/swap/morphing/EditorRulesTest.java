/*
 * Checks the exact per-pixel results of the editor's contrast, brightness and sharpen on tiny
 * bitmaps placed in the static original picture. It includes channels pushed past 0 or 255 and
 * alpha left unchanged.
 */
package com.evvemex.switcher.swap.morphing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

	/**
	 * One row high, one pixel per given colour, left to right.
	 */
	static Bitmap picture(int... colors) {
		Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < colors.length; x++)
			bitmap.setPixel(x, 0, colors[x]);
		return bitmap;
	}

	@Test
	public void contrastScalesAroundMidGreyAndClamps() {
		EditPhotoView.original = picture(Color.argb(128, 200, 20, 128));
		// At 20, red 200 becomes 231, green 20 falls below zero and clamps to 0, blue 128 stays
		// 128, and alpha 128 is kept. At -100 every channel collapses to 127.
		assertEquals(Color.argb(128, 231, 0, 128), EditPhotoView.adjustContrast(20).getPixel(0, 0));
		assertEquals(Color.argb(128, 127, 127, 127), EditPhotoView.adjustContrast(-100).getPixel(0, 0));
		EditPhotoView.original = picture(Color.rgb(250, 5, 128));
		int strong = EditPhotoView.adjustContrast(100).getPixel(0, 0);
		assertEquals(255, Color.red(strong));
		assertEquals(0, Color.green(strong));
	}

	@Test
	public void brightnessAddsAndClamps() {
		EditPhotoView.original = picture(Color.argb(77, 240, 20, 100));
		assertEquals(Color.argb(77, 255, 50, 130), EditPhotoView.adjustBrightness(30).getPixel(0, 0));
		assertEquals(Color.argb(77, 210, 0, 70), EditPhotoView.adjustBrightness(-30).getPixel(0, 0));
	}

	@Test
	public void sharpenWeighsTheCentreAgainstItsNeighboursAndClamps() {
		Bitmap flat = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		flat.eraseColor(Color.rgb(200, 200, 200));
		EditPhotoView.original = flat;
		// At strength 128 the flat 200 centre reads 100, unlike the full-strength case below.
		assertEquals(Color.rgb(100, 100, 100), EditPhotoView.sharpen(128).getPixel(1, 1));
		flat.setPixel(1, 1, Color.rgb(210, 190, 200));
		// 9 * 210 - 8 * 200 = 290 clamps to 255; 9 * 190 - 1600 = 110.
		assertEquals(Color.rgb(255, 110, 200), EditPhotoView.sharpen(255).getPixel(1, 1));
	}
}
