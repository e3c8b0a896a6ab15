/*
 * Persists two small values for the ad code: the icon ad's loadnew flag in "iconad", and a device
 * id that getDeviceId computes once with AdUtils.getDeviceIdHash and then returns from the
 * "adnetwork" preferences.
 */
package com.lorbemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class AdPreferences {
	
	public  static void setLoadNew(Context context,boolean loadNew)
	{
		SharedPreferences pref=context.getSharedPreferences("iconad", Activity.MODE_PRIVATE);
		Editor editor=pref.edit();
		editor.putBoolean("loadnew", loadNew);
		editor.commit();
	}
	public static String getDeviceId(Context context)
	{
		String deviceId=null;
		SharedPreferences prefs=context.getSharedPreferences("adnetwork", Activity.MODE_PRIVATE);
		deviceId = prefs.getString("deviceid", null);  
		 if(deviceId==null)
		 {
			 deviceId=AdUtils.getDeviceIdHash(context);
				Editor edr=prefs.edit();
			 edr.putString("deviceid", deviceId);
			 edr.commit();
		 }
		return deviceId;
		
	} 
}
