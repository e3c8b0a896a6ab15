/*
 * Shows the finished swap result, lets the user save, share, retry or open a promotion, and
 * decides how the screen closes. onCreate copies the static EditPhotoView.original for display,
 * bumps a result counter in the "rate" preferences and, on odd counts, starts loading an
 * interstitial. Save and share both write the image once to a timestamped PNG under saveDir,
 * guarded by the saved flag, then hand that file to the media scanner or a send chooser.
 * handleExit, reached from back and retry, uses the same counter to choose between an interstitial
 * or offer wall, a one-time rating prompt, or a plain finish.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.lorbemex.icon.IconAd;
import com.lorbemex.interstitial.InterstitialAd2;
import com.lorbemex.rate.RateDialog;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalScreen extends Activity implements View.OnClickListener {
	ImageView imageView;

	/**
	 * Set once per activity instance from the creation time, so repeated save and share taps reuse
	 * the same file name.
	 */
	String fileName;
	final String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/face switch/";
	/**
	 * True after the first successful write; later save or share taps skip rewriting the file.
	 */
	boolean saved;
	boolean isDirAvailable = true;
	InterstitialAd interstitialAd;

	InterstitialAd2 adHelper;

	private SensorManager sensorManager;

	/**
	 * Counter value read back after this screen's increment in onCreate; its parity drives both
	 * the interstitial load and the exit path.
	 */
	int resultCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.final_screen_activity);
		adHelper = new InterstitialAd2(this, "swiss",InterstitialAd2.moreAppAdType);
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION);

		fileName = System.currentTimeMillis() + ".png";
		imageView = (ImageView) findViewById(R.id.fatimage);

		// Works on a copy of the shared bitmap; with no result to show, the screen closes before
		// any ads, prompts or counters are touched.
		Bitmap bitmap = EditPhotoView.original == null ? null : Bitmap.createBitmap(EditPhotoView.original);

		if (bitmap == null) {
			finish();
			return;
		}

		// A stored rating of 0 means the prompt was never shown; saving 1 right after keeps it
		// from showing again on later results.
		if(RateDialog.getRating(this)==0)
		{
			RateDialog.showRateDialog(this, "How much will you rate the effects");
			RateDialog.saveRating(this, 1);
		}
		
		imageView.setImageBitmap(bitmap);

		new IconAd(this, "swiss", (ImageView) findViewById(R.id.imageView1));
		
		int height=(getWindowManager().getDefaultDisplay().getHeight());
		
		final ImageButton save = (ImageButton) findViewById(R.id.save);
		final ImageButton share = (ImageButton) findViewById(R.id.share);
		final ImageButton reTry = (ImageButton) findViewById(R.id.retry);
		final ImageButton moreApp = (ImageButton) findViewById(R.id.moreapp);
		
		// Button caps scale with screen height, e.g. 1280 px gives (int)(1280 × 0.04647) = 59 px.
		save.setMaxHeight((int)(height*0.04647f));
		share.setMaxHeight((int)(height*0.04647f));
		reTry.setMaxHeight((int)(height*0.04647f));
		moreApp.setMaxHeight((int)(height*0.04647f));
		
		share.setOnClickListener(this);
		save.setOnClickListener(this);
		reTry.setOnClickListener(this);
		moreApp.setOnClickListener(this);

		SharedPreferences s=getSharedPreferences("rate", MODE_PRIVATE);
		SharedPreferences.Editor e=s.edit();

		// commit writes synchronously, so the read below sees the new value; on the first result
		// the counter goes from 0 to 1.
		e.putInt("resultcount", s.getInt("resultcount", 0)+1);
		e.commit();

		resultCount=s.getInt("resultcount",0);

		// interstitial is only loaded on every other result
		if(resultCount%2==1)
		{
			interstitialAd = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
			AdRequest adRequest=new AdRequest();
			interstitialAd.loadAd(adRequest);
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onBackPressed() {
		handleExit();
	}

	/**
	 * Reads the flag that markRated sets; false until a rating dialog button that marks it is
	 * pressed.
	 */
	private boolean isRated() {
		SharedPreferences s = getSharedPreferences("rate", MODE_PRIVATE);
		return s.getBoolean("rate", false);
	}

	final void markRated() {
		SharedPreferences s = getSharedPreferences("rate", MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		e.putBoolean("rate", true);
		e.commit();
	}

	/**
	 * Returns true only when the PNG was fully compressed to saveDir + fileName. An unmounted card
	 * shows a toast, and any exception is logged; both yield false. The stream is closed in
	 * finally even if compress throws.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(saveDir);
			if (!dir.exists())
				dir.mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(saveDir + fileName);
				try {
					result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			Toast.makeText(this, "Please insert SD Card",Toast.LENGTH_LONG).show();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreapp:
			// Falls back to the offer wall with no callback, so this activity stays open after it.
			if (adHelper.isReady()) {
				adHelper.show();

			} else {
				MobileCore.showOfferWall(this, null);
			}
			break;

		case R.id.save:
			if (saved == false) {
				// Saves the shared EditPhotoView.original, not the copy shown in imageView.
				saved = saveBitmap(EditPhotoView.original);
			}
			if (saved) {
				// Both the scan broadcast and a MediaScanner connection announce the new file to
				// the media store.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(saveDir, fileName))));
				new MediaScanner(this);
				Toast.makeText(this, "Image Saved to SD Card in face Switch Folder" ,Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.share:
			if (saved == false) {
				saved = saveBitmap(EditPhotoView.original);
			}
			if (saved) {

				new MediaScanner(this);
				// The chooser gets a file Uri to the saved PNG, so sharing depends on the write
				// above having succeeded.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/*");
				sendIntent.putExtra(
						Intent.EXTRA_STREAM,
						Uri.fromFile(new File(saveDir, fileName)));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Swapped Face");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(sendIntent, "Choose"));
			} else {
				Toast.makeText(this,
						"Could not save to temporary location...\nPlease insert SD card", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.retry:
			handleExit();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the activity when the offer wall is left by back, by quit or for lack of a
	 * connection; other confirmation types leave it open.
	 */
	CallbackResponse offerWallCallback = new CallbackResponse() {

		@Override
		public final void onConfirmation(TYPE type) {
			if (type.equals(TYPE.OFFERWALL_BACK)
					|| type.equals(TYPE.OFFERWALL_QUIT)) {
				finish();
			}
			else
				if (type.equals(TYPE.OFFERWALL_NO_CONNECTION)) {
					finish();
				}
		
		}
		
	};
	
	/**
	 * An odd counter shows a ready interstitial and finishes, or else opens the offer wall, whose
	 * callback finishes later. Otherwise the rating dialog appears only when the stored rating is
	 * above 3, the app is not yet marked rated and the counter is exactly 2, so at most on the
	 * second result; a counter of 4, for example, just finishes.
	 */
	private void handleExit() {
		// Set before any branch, so it is raised whichever exit path follows.
		WellcomeActivity.reloadOnResume=true;
			
		Log.d("check","is rated "+isRated()); 
			if(resultCount%2==1)
			{
				if(interstitialAd != null && interstitialAd.isReady())
				{
					interstitialAd.show();
					finish();
				}
				else
				{
					MobileCore.showOfferWall(FinalScreen.this, offerWallCallback);
					
				}
				
				
			}
			else
				if(RateDialog.getRating(this)>3 && isRated()==false && resultCount==2)
			{
				WellcomeActivity.reloadOnResume=true;
				// Both "Rate 5 Star" and "Need Work" mark the app rated so the prompt stays hidden
				// afterwards; Cancel only closes the screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle("Rate This App");
				builder.setMessage(
						"If you like the application please rate us 5 Star in the market")
						.setCancelable(false)
						.setNegativeButton("Rate 5 Star",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										final Uri uri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
										
									
										final Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
										
										
										FinalScreen.this.startActivity(marketIntent);
										dialog.cancel();
										FinalScreen.this.finish();
										markRated();
									}
								})
						.setNeutralButton("Need Work",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {

										dialog.cancel();
										Toast.makeText(
												FinalScreen.this,
												"Thanks for your Feedback",
												Toast.LENGTH_SHORT).show();
										FinalScreen.this.finish();
										markRated();
									
									}
								})
						.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
										FinalScreen.this.finish();
									}
								});
				builder.create().show();
			}
			else
		{
			finish();
		}
	}
}
