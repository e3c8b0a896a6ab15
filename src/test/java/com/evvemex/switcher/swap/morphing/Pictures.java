package com.evvemex.switcher.swap.morphing;

import android.media.ExifInterface;
import android.provider.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Pictures a test hands to the app as a gallery or camera would, and the device's own id. */
final class Pictures {

	static void giveDeviceAnId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	/** A JPEG of width x height, left half red and right half blue, with an EXIF orientation. */
	static File jpeg(File file, int width, int height, int exifOrientation) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(Color.BLUE);
		g.fillRect(width / 2, 0, width - width / 2, height);
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
		exif.saveAttributes();
		return file;
	}
}
