/*
 * Loads a promoted app's icon from a remote endpoint and shows it in a caller's ImageView as a
 * pulsing, clickable image that opens that app's store page. The constructor works out the icon
 * size. If no ad is loaded yet, it starts a background LoadTask. If the static currentAd already
 * holds one, it shows that ad at once and also reloads while the "loadnew" flag in the "iconad"
 * preferences is set. LoadTask fetches the JSON and the image off the UI thread and stores the
 * result in currentAd; onPostExecute then shows it and clears the flag. A click, or a target
 * package that is already installed, calls loadNewAd, which raises requestCount, sets the flag and
 * starts another load.
 */
package com.lorbemex.icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lorbemex.util.AdPreferences;
import com.lorbemex.util.AdUtils;
import com.lorbemex.util.MoreAppList;
import com.lorbemex.util.NetworkHelper;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public final class IconAd {
	
	  /**
	   * Shared by all instances and sent as requestcount; it starts at 1 and only loadNewAd raises
	   * it, so it counts new-ad requests for the life of the process.
	   */
	  private static int requestCount = 1;
	  /**
	   * Static so a loaded ad outlives the instance that fetched it; fetchIconAd assigns it only
	   * after the scaled bitmap has been set on the new ad.
	   */
	  public static IconAdData currentAd;
	  private String developerId;
	  private ImageView iconView;	 
	  private int iconSize;
	  private Context context;
	  
	  public IconAd(Context context,String developerID,ImageView img)
	  {
		this.context=context;
		this.developerId=developerID;
		 // The cast requires the context to be an Activity; any other Context throws
		 // ClassCastException here.
		 Display display=((Activity)context).getWindowManager().getDefaultDisplay();
		 // One sixth of the shorter screen side, e.g. a 480x800 display gives 80 px; fetchIconAd
		 // scales the icon so its longer side matches this.
		 iconSize=(Math.min(display.getWidth(),display.getHeight()))/6;	
	   	// With no network, iconView is never stored, so showIcon does nothing for this instance
	   	// and no load starts.
	   	if(NetworkHelper.isNetworkAvailable(context))
	 	{
			this.iconView=img;
			if(currentAd==null)
		  	{
		  		Log.d(AdUtils.Tag,"icon ad not available ...new to load");
		  		new LoadTask().execute(buildRequestUrl());
		  	}
		  	else
		  	{
		  		Log.d(AdUtils.Tag,"icon ad is already loaded ...need to set only");
		  		showIcon();
		  		SharedPreferences pref=context.getSharedPreferences("iconad", Activity.MODE_PRIVATE);
		  		// The flag defaults to true, so until some load has finished and cleared it, a
		  		// cached ad is shown and a fresh one is fetched as well.
		  		if(pref.getBoolean("loadnew", true))
		  		new LoadTask().execute(buildRequestUrl());
		  	}
	 	}
	    }
	  /**
	   * Builds the query string appended to the icon endpoint; values are appended as they are,
	   * without URL encoding. connectionmode is "wifi" or "mobile", depending only on whether
	   * Wi-Fi is connected.
	   */
	  private String buildRequestUrl(){
		  String connMode="wifi";
		  if(!NetworkHelper.isWifiConnected(context))
			  connMode="mobile";
	      StringBuilder querySb = new StringBuilder(AdUtils.AD_ICON_REQUEST_URL);
	       querySb.append("?pkg_name=").append(context.getPackageName());
	       querySb.append("&deviceid=").append(AdPreferences.getDeviceId(context));
	       querySb.append("&requestcount=").append(requestCount);
		   querySb.append("&country=").append(AdUtils.getCountry(context));
		   querySb.append("&connectionmode=").append(connMode);
	       querySb.append("&version=").append(AdUtils.VERSION);
	       querySb.append("&developerid=").append(developerId);
	       return querySb.toString();
	  }
	  
	 private final class LoadTask extends AsyncTask<String, Void, Boolean> {
			@Override
			protected Boolean doInBackground(String... urls) {
				return fetchIconAd(urls);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				Log.d(AdUtils.Tag,"size  "+MoreAppList.apps.size()+" "+MoreAppList.games.size());
				super.onPostExecute(result);
				try{
				   showIcon();
				   // Cleared so a later constructor call that finds a cached ad does not reload;
				   // loadNewAd sets it again.
				   AdPreferences.setLoadNew(context, false);
					// If the promoted app is already on the device, a new ad is requested straight
					// away; any exception in this block is only logged.
					if(AdUtils.isPackageInstalled(context, currentAd.getPkgName()))
				    loadNewAd();
				   }
				catch(Exception e)
				{e.printStackTrace();}
				}
			/**
			 * Runs on the background thread: posts the request URL, reads iconurl and pkg_name
			 * from the JSON, downloads and scales the image, and publishes it to currentAd. A null
			 * response or any exception returns false and leaves currentAd as it was.
			 */
			private Boolean fetchIconAd(String [] param)
			{
				String response=NetworkHelper.postRequest(context,param[0]);
				Log.d(AdUtils.Tag,"iconad json "+response);
				if(response==null)
				return false;
				Bitmap bitmap;
				try {
					JSONObject jsonobj = new JSONObject(response);
					String iconurl=jsonobj.getString("iconurl");
					URL  url = new URL(iconurl);
					// An empty icon URL returns null rather than false and leaves currentAd
					// unchanged.
					if(iconurl.equals(""))
					return null;
					IconAdData ad=new IconAdData(jsonobj.getString("pkg_name"));
					InputStream in = url.openConnection().getInputStream();
					bitmap =BitmapFactory.decodeStream(in);
					in.close();
					// scale the longer side of the icon to iconSize
					float scalefactor= iconSize / (float) Math.max(bitmap.getWidth(),bitmap.getHeight());
					Log.d(AdUtils.Tag,"icon scalefactor "+scalefactor);
					// E.g. a 200x100 icon with iconSize 80 gives a factor of 0.4 and an 80x40
					// bitmap; the int casts truncate any fractions.
					ad.setBitmap(Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scalefactor),(int)(bitmap.getHeight()*scalefactor), true));
					currentAd=ad;
				} catch (Exception e) {
	           e.printStackTrace();
	           return false;
	        }
				return true;
			}
	 }
		  

/**
 * Acts only when an ImageView was kept (network was up at construction) and an ad is loaded; each
 * call replaces the image, the animation and the click listener.
 */
final void showIcon()
{   
  if(iconView!=null&&currentAd!=null){
	  Log.d(AdUtils.Tag,"icon width "+iconView.getWidth()+" height "+iconView.getHeight());
	  iconView.setBackgroundResource(0);
	  iconView.setImageBitmap(currentAd.getBitmap());
	  // The alpha pulses from 1.0 to 0.4 and back every 200 ms, repeating until the click handler
	  // clears it.
	  Animation animation = new AlphaAnimation(1.0f, 0.4f);
	  animation.setDuration(200);
	  animation.setInterpolator(new LinearInterpolator());
	  animation.setRepeatCount(Animation.INFINITE);
	  animation.setRepeatMode(Animation.REVERSE);
	  iconView.startAnimation(animation);
	  iconView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  v.clearAnimation();
    	  // Opens the store page for the current ad's package, with a percent-encoded referrer
    	  // that carries this app's package, the country and the numeric
    	  // NetworkHelper.connectionMode.
    	  Uri uri=Uri.parse("market://details?id="+currentAd.getPkgName()+"&referrer=utm_source%3Diconad%26utm_medium%3Dappredirect%26utm_term%3D"+context.getPackageName()+"%26utm_content%3D"+AdUtils.getCountry(context)+"%26utm_campaign%3D"+NetworkHelper.connectionMode);
    	  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    	  context.startActivity(intent);
    	  loadNewAd();
    	   }
      });
      
  }
}
          
/**
 * Sets the loadnew flag before loading, so a constructor call that finds a cached ad also reloads
 * until onPostExecute clears the flag.
 */
final void loadNewAd(){
	 Log.d(AdUtils.Tag, "loadingNewAd");
	 requestCount++;
	 AdPreferences.setLoadNew(context, true);
	 new LoadTask().execute(buildRequestUrl());
}
 }
