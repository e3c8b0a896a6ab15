/*
 * Holds constants and helpers shared by the ad code: endpoint URLs, the log tag, the version and
 * preference names, an installed-package check, a cached country code, bitmap save and load in
 * private storage, and a hashed device id. getCountry and getDeviceIdHash (through AdPreferences)
 * supply request parameters, while saveBitmap and loadBitmap work as a pair on the same private
 * directory and file name with a ".jpg" suffix.
 */
package com.lorbemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AdUtils {
	
	public static final String AD_INTERSTITIAL_REQUEST_URL="https://promo.example/promotion/interstitialad.php";
	public static final String AD_ICON_REQUEST_URL="https://promo.example/promotion/iconad.php";
	public static final String Tag="mobAd",
			                   VERSION="2.0",
			                   FILE_DIR="interstitial",
			                   PREF_ICON="iconpref",
			                   PREF_INTERSTITIAL="interstitial",
               PREF_INHOUSE="inhousepref",
               PREF_MOREAPP="moreapp";
	
	/**
	 * NameNotFoundException means the package is absent, so any unknown name gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	/**
	 * Resolved once and then cached in the inhouse preferences: the SIM country comes first, and
	 * the default locale's country is used when that is null or empty. Later calls return the
	 * stored value even if the SIM or the locale changes.
	 */
	public static String getCountry(Context context)
	{
		Log.d(Tag,"Locale getCountry "+Locale.getDefault().getCountry());
		SharedPreferences prefs=context.getSharedPreferences(PREF_INHOUSE, Activity.MODE_PRIVATE);
		String country=prefs.getString("country", null); 
		if(country==null){
			country = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso(); 
			Log.d(Tag,"TelephonyManager country  "+country);
			if(country==null||country.length()==0)
			{
				 country =Locale.getDefault().getCountry();
				Log.d(Tag,"Locale getCountry "+country);
			}
			Editor editor= prefs.edit();
			editor.putString("country", country);
			editor.commit();
		}
		return country;
	}
	
	
	
	/**
	 * Writes the bitmap as fileName plus ".jpg" into a private directory named subDir; the bytes
	 * are PNG-encoded, and PNG ignores the quality of 100. Failures are only logged, and the
	 * directory path is returned either way.
	 */
	public static String saveBitmap(Context context,Bitmap bitmapImage,String subDir,String fileName)
	{
		  ContextWrapper cw = new ContextWrapper(context);
		     File directory = cw.getDir(subDir, Context.MODE_PRIVATE);
		     File mypath=new File(directory,fileName+".jpg");
		     FileOutputStream fos = null;
		     try {           
		         fos = new FileOutputStream(mypath);
		         // Use the compress method on the BitMap object to write image to the OutputStream
		         bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		         fos.close();
		     } catch (Exception e) {
		         e.printStackTrace();
		     }
		 return directory.getAbsolutePath();
	}
	
	/**
	 * Reads back what saveBitmap wrote for the same directory and name; returns null if the file
	 * is missing or cannot be read, or if decoding fails.
	 */
	public static Bitmap loadBitmap(Context context,String path,String fileName)
	{
		ContextWrapper cw = new ContextWrapper(context);
	    File directory = cw.getDir(path, Context.MODE_PRIVATE);
	    
	    File f=new File(directory,fileName+".jpg");
	    
	    Bitmap b=null;
	    try {
	        
	        FileInputStream in = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(in);
	        in.close();
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
		return b;
	}
	 // hex-encoded MD5 of the device id, or of ANDROID_ID when the device id is not a non-zero number
	 public static String getDeviceIdHash(Context context)
	    {
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	        String deviceId = tm.getDeviceId();
	        // Uses ANDROID_ID when the telephony id is null, non-numeric or zero, as decided by
	        // isNonZero.
	        if (deviceId == null || !isNonZero(deviceId))
	            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	        
	        MessageDigest digester=null;
			try {
				digester = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
	        digester.update(deviceId.getBytes(), 0, deviceId.length());
	        byte[] hash = digester.digest();

	        // Each byte becomes two lowercase hex characters, high nibble first; e.g. byte 0x3C
	        // gives "3c", so MD5's 16 bytes yield 32 characters.
	        final char[] hexDigits = "0123456789abcdef".toCharArray();
	        final char[] hexChars = new char[hash.length * 2];
	        for (int i = 0; i < hash.length; i++)
	        {
	            hexChars[i * 2] = hexDigits[(hash[i] & 0xF0) >>> 4];
	            hexChars[i * 2 + 1] = hexDigits[hash[i] & 0xF];
	        }
	        return new String(hexChars);
	    }
	    
	 /**
	  * True only for text that parses as a long and is not 0; text that is non-numeric or beyond
	  * the long range fails to parse and gives false.
	  */
	 private static boolean isNonZero(String text) {
	        boolean nonZero = false;
	        try {
	            nonZero = Long.valueOf(text) != 0;
	        } catch (NumberFormatException e) {
	        }
	        return nonZero;
	    }
}
