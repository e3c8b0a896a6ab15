/*
 * Fetches one interstitial ad from the ad server in the background as soon as it is constructed,
 * and shows it on request. LoadAdTask sends a request carrying package, device id, country,
 * connection mode, orientation and a stored request count, then reads the adserve field to pick
 * the serve type. A fullscreen ad's image is downloaded and saved for InterstitialDialog, while a
 * more-apps payload is parsed for MoreAppLauncher. When loading ends the listener hears of success
 * or failure, and a show() made earlier is replayed.
 */
package com.lorbemex.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.lorbemex.moreapp.MoreAppLauncher;
import com.lorbemex.util.AdPreferences;
import com.lorbemex.util.AdUtils;
import com.lorbemex.util.MoreAppList;
import com.lorbemex.util.NetworkHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public final class InterstitialAd2 {
		
	String developerId;
	private AdInfo currentAd;
	InterstitialListener listener;
	/**
	 * Values of the server's adserve field that show() and download() compare against.
	 */
	public static String fullscreenAdType = "fullscreen";
	public static String moreAppAdType = "moreapp";
	public static String smartAdType = "smartad";
	Context context;
	/**
	 * Every path through show() leaves this true, so onPostExecute replays show() once loading
	 * ends if it was called before then.
	 */
	boolean showPending;
	ParcelableAdInfo parcelAdInfo;
	MoreAppLauncher moreAppAd;
	/**
	 * Written on the background thread in download() and read by show(); stays null until a
	 * response is parsed.
	 */
	String serveType;
	boolean ready;
	String adType;
	boolean loaded;

	public final boolean isReady() {
		return ready;
	}
	
	public InterstitialAd2(Context context, String devId, String type) {
		Log.d("mobAd","LeadAd()");
		adType = type;
		this.context = context;
		Log.d("check","country code " + Locale.getDefault().getISO3Country());
		currentAd = null;
		developerId = devId;
		// The URL passed here is not read; download() builds its own request URL with query
		// parameters.
		new LoadAdTask().execute("https://adserver.example/promotion/interstitialad.php");
		System.gc();
	}

	public final void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public final void show() {
        Log.d("mobAd","showInterstitial called " + serveType);
        showPending = true;
		if(serveType != null) {
			if (serveType.equals(fullscreenAdType)) {
				// These fields stay null until download() parses a fullscreen response, so an
				// early show() does nothing here and relies on the replay in onPostExecute.
				if (currentAd != null && currentAd.getPkgName() != null && currentAd.getId() != null) {					
					// The dialog gets only the saved image's directory and name plus package and
					// orientation, and reloads the bitmap itself.
					Intent intent = new Intent(context, InterstitialDialog.class);
					intent.putExtra("pkgname", currentAd.getPkgName());
					intent.putExtra("dir", currentAd.getType());
					intent.putExtra("imagename", currentAd.getId());
					intent.putExtra("orientation", currentAd.getOrientation());
					context.startActivity(intent);
					Log.d("mobAd","before Sending Parcel Pkg Name " + parcelAdInfo.getAdInfo().getPkgName());
				}
			} else if(serveType.equals(moreAppAdType)) {
				if(moreAppAd != null) {
					moreAppAd.show();
                    showPending = true;
				}
			} else {
				showPending = true;
			}
		} else {
			showPending = true;
		}
		Log.d("mobAd","showInterstitialAd Showad  " + showPending);
	}
	
	final String buildRequestUrl() {
		String mode = "wifi";
 		// Also updates the static connection mode that AppAdapter reads to pick its row layout.
 		if(NetworkHelper.isWifiConnected(context)) {
			mode = "wifi";
			NetworkHelper.connectionMode = NetworkHelper.CONNECTION_WIFI;
		} else {
			mode = "mobile";
			NetworkHelper.connectionMode = NetworkHelper.CONNECTION_MOBILE;
		}
		String url = "https://adserver.example/promotion/interstitialad.php"
				+ "?pkg_name=" + context.getPackageName() 
				+ "&requestcount=" + getRequestCount()
				+ "&deviceid=" + AdPreferences.getDeviceId(context)
				+ "&country=" + AdUtils.getCountry(context)
				+ "&connectionmode=" + mode
				+ "&version=2.0"
				+ "&adtype=" + adType
				+ "&orientation=" + getOrientation()
				+ "&developerid=" + developerId;
		Log.d("mobAd","Interstitial Request Url " + url);
		return url; 
	}

	/**
	 * Uses the resource configuration; only if that throws does it compare display width and
	 * height, which needs the context to be an Activity, and otherwise it returns 0.
	 */
	private int getOrientation() {
		int orientation = 0;
		try {
			orientation = context.getResources().getConfiguration().orientation;
		} catch(Exception e) {
			e.printStackTrace();
			Display display = null;
			try{
				display = ((Activity)context).getWindowManager().getDefaultDisplay();
			} catch(Exception ex) {}
    		if(display != null) {
    			if(display.getWidth() == display.getHeight())
    				orientation = Configuration.ORIENTATION_SQUARE;
    			else if(display.getWidth() < display.getHeight())
    				orientation = Configuration.ORIENTATION_PORTRAIT;
    			else
    				orientation = Configuration.ORIENTATION_LANDSCAPE;
    		}
		}
		return orientation;
	}
	
	final void incrementRequestCount() {
		SharedPreferences sharedPref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The count reads as 1 when nothing is stored, so the first increment writes 2.
		int requestCount = sharedPref.getInt("requestcount", 1);
		editor.putInt("requestcount", ++requestCount);
		editor.commit();
	}

	final int getRequestCount() {
		SharedPreferences sharedPref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		int requestCount = sharedPref.getInt("requestcount", 1);
		return requestCount;
	}

	final class LoadAdTask extends AsyncTask<Object, Object, Object> {
		ProgressDialog progressDialog;
		long startTime;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			startTime = System.currentTimeMillis();
		}

		@Override
		protected final Object doInBackground(Object... arg0) {
			return download();
		}

		private Boolean download() {
			Log.d("mobAd", "DownloadFile doInBackground()");
			boolean adDownloaded = true;
			String json ;
			try {
				json = NetworkHelper.postRequest(context, buildRequestUrl());
				Log.d("mobAd", "Json " + json);
				// String concatenation turns a null response into the text null, which the
				// JSONObject constructor rejects with an exception caught below.
				JSONObject jsonobj = new JSONObject(""+json);
				Log.d("mobAd", "json object created");
				serveType = jsonobj.getString("adserve");

				if(serveType.equals(fullscreenAdType)) {
					JSONObject subtagObject = new JSONObject(jsonobj.getString("adjson"));
					String bannerImageUrl = subtagObject.getString("interstitial_image_url");
					String packageName = subtagObject.getString("pkg_name");
					// The server sends orientation as a string, so a non-numeric value throws and
					// the load counts as failed.
					int orientation = Integer.valueOf(subtagObject.getString("orientation"));
					Log.d("mobAd","orientation " + orientation + " banner_image_url " + bannerImageUrl);
					URL url = new URL(bannerImageUrl);
					InputStream in = url.openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// The current time in milliseconds names the saved image, so each fullscreen
					// load writes a new file.
					String imageSha = ""+System.currentTimeMillis();
					AdUtils.saveBitmap(context, bitmap, "interstitial" , imageSha);
					currentAd = new AdInfo("interstitial" ,imageSha,packageName);
					currentAd.setOrientation(orientation);
					parcelAdInfo = new ParcelableAdInfo(currentAd);
				} else if(serveType.equals(moreAppAdType)){
					// The adjson payload is kept in the static appKey, parsed into the app list,
					// and installed apps are removed before the launcher is built.
					MoreAppLauncher.appKey = jsonobj.getString("adjson");
					MoreAppList.parseMoreApp(MoreAppLauncher.appKey);
					MoreAppList.removeInstalled(context);
					moreAppAd = new MoreAppLauncher(context, developerId);
				}
			} catch (Exception e) {
				// Any failure, including a missing JSON key, makes the result false; fields set
				// before the failure keep their values.
				adDownloaded = false;
				Log.d("mobAd", "fail to load interstitial " + e.getMessage());
				e.printStackTrace();
			}
			return adDownloaded;
		}

		protected final void onPostExecute(Object obj) {
			boolean downloaded = (Boolean) obj;
			Log.d("mobAd","Ad downloaded successfully " + downloaded);
			startTime = System.currentTimeMillis() - startTime;
			Log.d("mobAd", "Time taken to display ad " + startTime);
			loaded = downloaded;
			if(downloaded) {
				if(listener != null) {
					listener.onEvent(InterstitialAd2.this);
				}
				ready = true;
			} else {
				if(listener != null) {
					listener.onDismissed();
				}
				Log.e("mobAd", "Fail to load ad");
			}
			// The count grows only after a fullscreen ad whose package is already installed, and
			// it goes out with the next request.
			if (serveType != null && serveType.equals(fullscreenAdType) && currentAd != null
					&& AdUtils.isPackageInstalled(context, currentAd.getPkgName())) {
				incrementRequestCount();
				Log.d("mobAd", "request count incremented now its " + getRequestCount());
			}

			if (progressDialog != null && progressDialog.isShowing()) 
				progressDialog.dismiss();
			Log.d("mobAd","Showad  " + showPending);
			// Runs on the UI thread after loading, so a show() made earlier now finds serveType
			// and the ad set.
			if(showPending) {
                show();
			}
			super.onPostExecute(downloaded);
		}
	}
}
