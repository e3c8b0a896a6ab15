package com.evvemex.switcher.swap.morphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture no larger than needed and returns it at the asked size.
 */
final class BitmapLoader {

	/**
	 * The picture is subsampled by the largest power of two that still leaves at least width x
	 * height pixels, then scaled to exactly that size. Returns null when it can't be read.
	 */
	static Bitmap decodeSampledBitmap(Context context, Uri uri, int width, int height) {
		if (width <= 0 || height <= 0)
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null)
				return null;
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
