/*
 * Parses the more-apps JSON into two static lists, apps and games, which other code reads
 * directly. parseMoreApp chooses the format by NetworkHelper.connectionMode. On Wi-Fi it also
 * reads aspectratio and builds each entry from featureurl; otherwise it builds entries from
 * appname and iconurl. removeInstalled drops entries whose package is already on the device.
 */
package com.lorbemex.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorbemex.moreapp.AppInfo;

public final class MoreAppList {
	
	public static ArrayList<AppInfo> apps=new ArrayList<AppInfo>();
	public static ArrayList<AppInfo> games=new ArrayList<AppInfo>();
	public static float aspectRatio;
	
	public static  void parseMoreApp(String responseJson)
	{
		Log.d(AdUtils.Tag,"parseMoreApp connectionmode "+NetworkHelper.connectionMode);
		if(NetworkHelper.connectionMode==NetworkHelper.CONNECTION_WIFI)
		{
			// apps is cleared here unconditionally, but games only when the new array is
			// non-empty, so an empty games array keeps the previous games; an error partway
			// through keeps whatever was added before it.
			apps.clear();
			
			try {
				JSONObject jsonObject=new JSONObject(responseJson);
				aspectRatio= (float) jsonObject.getDouble("aspectratio");
				JSONArray  gamesArray = jsonObject.getJSONArray("games");
				
				if(gamesArray.length()>0)
					games.clear();
				for(int j=0;j<gamesArray.length();j++)
				{
					JSONObject object=new JSONObject(gamesArray.getString(j));
					
					AppInfo appinfo=new AppInfo(object.getString("pkg_name"),object.getString("featureurl"));
					// In this mode featureurl is both the second constructor argument and the
					// description.
					appinfo.setDescription(object.getString("featureurl"));
					games.add(appinfo);
				}
				
				JSONArray appsArray=jsonObject.getJSONArray("apps");
				if(appsArray.length()>0)
					apps.clear();
				for(int j=0;j<appsArray.length();j++)
				{
					JSONObject object=new JSONObject(appsArray.getString(j));
					AppInfo appinfo=new AppInfo(object.getString("pkg_name"),object.getString("featureurl"));
					appinfo.setDescription(object.getString("featureurl"));
					apps.add(appinfo);
					Log.d(AdUtils.Tag,j +" Url "+appinfo.getDescription());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// Both lists are emptied first, so a malformed response leaves them empty or only
			// partly filled.
			apps.clear();games.clear();
			
			try {
				JSONObject jsonObject=new JSONObject(responseJson);
				JSONArray  gamesArray = jsonObject.getJSONArray("games");
				for(int j=0;j<gamesArray.length();j++)
				{
					JSONObject object=new JSONObject(gamesArray.getString(j));
					AppInfo appinfo=new AppInfo(object.getString("pkg_name"),object.getString("appname"));
					appinfo.setIconUrl(object.getString("iconurl"));
					games.add(appinfo);
				}
				JSONArray appsArray=jsonObject.getJSONArray("apps");
				for(int j=0;j<appsArray.length();j++)
				{
					JSONObject object=new JSONObject(appsArray.getString(j));
					AppInfo appinfo=new AppInfo(object.getString("pkg_name"),object.getString("appname"));
					appinfo.setIconUrl(object.getString("iconurl"));
					apps.add(appinfo);
					Log.d(AdUtils.Tag,j +" Url "+appinfo.getDescription());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(AdUtils.Tag,"parseMoreApp() done  apps"+apps.size()+" , moreapp "+games.size());
	}
	
	
		
		public static void removeInstalled(Context context) {
			for(int i=0;i<apps.size();i++){
				  if(AdUtils.isPackageInstalled(context,apps.get(i).getPackageName()))
					  	apps.remove(i--);
			  }
			for(int i=0;i<games.size();i++){
				  if(AdUtils.isPackageInstalled(context,games.get(i).getPackageName()))
					  	games.remove(i--);
			  }
		}
}
