/*
 * Connects to the media scanner on creation, asks it to scan the activity's saved file once
 * connected, and disconnects when that scan completes.
 */
package com.evvemex.switcher.swap.morphing;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	MediaScannerConnection scanner;
	final FinalScreen activity;

	MediaScanner(FinalScreen activity) {
		this.activity = activity;
		scanner = new MediaScannerConnection(activity.getApplicationContext(),
				this);
		scanner.connect();
	}

	public final void onMediaScannerConnected() {
		scanner.scanFile(activity.saveDir + activity.fileName, "image/jpg");
	}

	public final void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();

	}
}
