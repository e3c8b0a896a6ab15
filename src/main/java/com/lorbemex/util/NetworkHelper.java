/*
 * Network helpers for the ad code: connectivity checks and a blocking HTTP POST that returns the
 * response body as a string. postRequest checks isNetworkAvailable first, so a caller gets null
 * both when offline and when the request fails. connectionMode is a shared static that other ad
 * code reads, starting as CONNECTION_DISCONNECTED.
 */
package com.lorbemex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class NetworkHelper {
	
	  /**
	   * Declared before its constants, which is legal because they are compile-time constants
	   * inlined at this point.
	   */
	  public static int connectionMode=NetworkHelper.CONNECTION_DISCONNECTED;
	  public static final int CONNECTION_DISCONNECTED=0;
	  public static final int CONNECTION_WIFI=1;
	  public static final int CONNECTION_MOBILE=2;
	
	public  static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mWifi = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        return mWifi != null && mWifi.isConnected();
	}
	
	/**
	 * Blocks on the network, so it must run off the UI thread; every parameter travels in the
	 * URL's query string, and the POST has no body.
	 */
	public static String postRequest(Context context,String url){
		String jsonString = null;
		if(isNetworkAvailable(context)){
		HttpClient httpClient = new DefaultHttpClient();
		try {
			  HttpPost httpPost = new HttpPost(url);
			  HttpParams httpParameters = httpClient.getParams();
		      // 5-second connect and read timeouts, so a stalled server yields null after about
		      // those limits.
		      HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		      HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			  BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
			  Log.d(AdUtils.Tag, "HTTP request url "+httpPost.getURI()); 
			  HttpEntity httpEntity=httpResponse.getEntity();
			 
			  if(httpEntity!=null)
		      jsonString = EntityUtils.toString(httpEntity);
			 
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
		  catch (ClientProtocolException e) {
			e.printStackTrace();
			} catch (MalformedURLException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			}
		catch(Exception e){e.printStackTrace();}
		finally {
			// Runs on success and failure alike, releasing the connections of the fresh client
			// that each call creates.
			httpClient.getConnectionManager().shutdown();
		}
		}
		return jsonString;
	  }
	  
	  /**
	   * All three checks on the active network must pass; any exception gives false.
	   */
	  public static boolean isNetworkAvailable(Context con) {
	        try {
	            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (cm.getActiveNetworkInfo() != null
	                    && cm.getActiveNetworkInfo().isAvailable()
	                    && cm.getActiveNetworkInfo().isConnected()) {
	                return true;
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        return false;
	    }
}
