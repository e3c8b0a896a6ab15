/*
 * Reports an install to a remote ad-network endpoint. Each start command runs a background task.
 * When a network is connected, the task posts three things as a query string: an MD5 hash of the
 * device id, the package name, and any stored referral parameters. A response containing "success"
 * counts as delivered. On failure, an inexact repeating alarm restarts this same service about
 * every 15 minutes. On success, the service cancels that alarm and stops itself, so the cycle
 * repeats until the server accepts the report.
 */
package com.garberio.advertiser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReferrelService extends Service {

	/**
	 * Used both as the first alarm offset and as the repeat interval: 1 * 15 * 60 * 1000 = 900000
	 * ms.
	 */
	private static final long ALARM_DELAY = 1 * 15 * 60 * 1000L; //  15 min
	
	final  String serverUrl = "https://ads.example/adnetwork/downloads.php";

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {

		Log.i("advertiserSDK", "onStartCommand called!!");
		// The network call cannot run on the main thread, so the work goes to an AsyncTask.
		// START_STICKY asks the system to recreate the service if its process is killed.
		SendToServerTask sendTask = new SendToServerTask();
		sendTask.execute();
		return START_STICKY;
	}

	/**
	 * Runs on the background thread. It returns true only when a connected network exists and the
	 * POST response body passes the success test. Any exception, including a network failure, is
	 * caught and leaves the result false.
	 */
	public final boolean sendReferral() {

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isActive = false;
		boolean sent = false;
		// getActiveNetworkInfo() is null when there is no network, so that is checked before the
		// availability and connection calls.
		if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isAvailable()
				&& conMan.getActiveNetworkInfo().isConnected())
			isActive = true;

		if (isActive) {
			HashMap<String, String> map = (HashMap<String, String>) ReferralReceiver
					.getReferralParams(this);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String imei = getDeviceIdHash(this);
			// imei and package_name always come first in the query, before any referral values.
			params.add(new BasicNameValuePair("imei", imei));
			params.add(new BasicNameValuePair("package_name", getPackageName()));

			// Keys are sent in the order of ReferralReceiver.referralKeys, and only those with a
			// non-null value in the stored map are added.
			for (String name : ReferralReceiver.referralKeys) {
				String value = map.get(name);
				if (value != null) {
					Log.d("advertiserSDK", "Parameters " + name + " " + value);

					params.add(new BasicNameValuePair(name, value));
				}
			}

			HttpClient httpclient = new DefaultHttpClient();
			String requestUrl = buildRequestUrl(params);
			Log.d("advertiserSDK", "Request url " + requestUrl);
			try {
				HttpPost httppost = new HttpPost(requestUrl);
				HttpResponse response = httpclient.execute(httppost);

				String responseText = EntityUtils.toString(response.getEntity());
				Log.i("advertiserSDK", "reponse : " + responseText);

				// contains("success") accepts any body that includes the word in lower case, such
				// as "ok: success". equalsIgnoreCase adds exact matches in other cases, such as
				// "SUCCESS".
				if (responseText.equalsIgnoreCase("success")
						|| responseText.contains("success"))
					sent = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sent;

	}

	/**
	 * Joins the pairs as name=value with "&". For example, [a=1, b=2] gives
	 * "...downloads.php?a=1&b=2". Values stay in their query form: escapes and "+" are kept, and
	 * any other character that can't stand in a query, such as a space, is escaped.
	 */
	private static String buildRequestUrl(ArrayList<NameValuePair> map) {
		 String url = "https://ads.example/adnetwork/downloads.php?";
		 for ( int i = 0; i < map.size(); i++ ) {
			 url += map.get(i).getName() + "=" + Uri.encode(map.get(i).getValue(), "%+");
			 if ( i < map.size() - 1 ) {
				 url += "&";
			 }
			 Log.i("leadad", "Parameters " + map.get(i));
		 }
		 return url;
	}

	/**
	 * Raw AsyncTask: doInBackground returns sendReferral's boolean autoboxed as an Object, and
	 * onPostExecute casts it back to Boolean on the main thread.
	 */
	private final class SendToServerTask extends AsyncTask {

		protected final Object doInBackground(Object... params) {
			Log.i("advertiserSDK", "SendToServer doInBackground");
			return ReferrelService.this.sendReferral();
		}

		protected final void onPostExecute(Object result) {
			Boolean flag=(Boolean)result;
			Log.i("advertiserSDK", "SendToServer "+flag);
			if (!flag) {
				Log.d("advertiserSDK", "alarm set");
				// Request code 100 with an explicit intent for this service. When the alarm fires,
				// onStartCommand runs again and retries the send.
				PendingIntent pintent = PendingIntent.getService(ReferrelService.this, 100,
						new Intent(ReferrelService.this, ReferrelService.class),
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarm = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
				// RTC_WAKEUP wakes the device if it is asleep. The first run comes about 15
				// minutes from now, then roughly every 15 minutes after that.
				alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + ALARM_DELAY, ALARM_DELAY, pintent);
			} else {
				Log.d("advertiserSDK", "alarm canceled");
				PendingIntent pintent = PendingIntent.getService(ReferrelService.this, 100,
						new Intent(ReferrelService.this, ReferrelService.class),
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarm = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
				alarm.cancel(pintent);
				// The service only ends itself after a confirmed send. Until then, the alarm and
				// START_STICKY keep bringing it back.
				ReferrelService.this.stopSelf();

			}
			
			super.onPostExecute(flag);
		}

	}

	/**
	 * Started-only service: binding returns null, so clients cannot bind to it.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	// MD5 hex of the device id, or of ANDROID_ID when the device id is missing or zero
	private static String getDeviceIdHash(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null, zero or non-numeric device id fails isNonZeroNumber, so ANDROID_ID is hashed
		// instead.
		String unHashedDeviceId = telephonyManager.getDeviceId();
		if (!isNonZeroNumber(unHashedDeviceId)) {
			unHashedDeviceId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The byte count is taken from the string's char length. For ASCII ids such as decimal
		// digits or hex text, the two agree.
		mdEnc.update(unHashedDeviceId.getBytes(), 0,
				unHashedDeviceId.length());
		byte[] digest = mdEnc.digest();

		final char[] hex = "0123456789abcdef".toCharArray();
		char[] result = new char[digest.length * 2];

		// Each digest byte becomes two lowercase hex chars, high nibble first. For example, byte
		// 0xA7 gives "a7". The masks keep negative bytes in the 0..15 index range. MD5's 16 bytes
		// yield 32 chars.
		for (int i = 0; i < digest.length; i++) {
			result[2 * i] = hex[(digest[i] & 0xf0) >>> 4];
			result[2 * i + 1] = hex[digest[i] & 0xf];
		}

		return new String(result);

	}

	/**
	 * True only for text that parses as a non-zero long. "0" and "000" give false. Null, "" or
	 * non-digit text throw NumberFormatException and give false.
	 */
	private static boolean isNonZeroNumber(String imei) {
		boolean nonZero = false;
		try {
			nonZero = Long.valueOf(imei) != 0;
		} catch (NumberFormatException e) {
		}
		return nonZero;
	}
	
	public void onDestroy() {
		  Log.d("advertiserSDK", "service destroyed");
		  
		  super.onDestroy();
		 }

}
