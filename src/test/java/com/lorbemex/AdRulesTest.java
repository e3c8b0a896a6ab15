/*
 * Robolectric unit tests of the ad library's parsing and helpers that need no server. They cover
 * the more-app JSON read under each connection mode and filtered by installed apps, the bitmap
 * memory cache's eviction, which referrer values are kept, an ad's package surviving a Parcel, and
 * the device id hash fallback. The tests set static library state such as
 * NetworkHelper.connectionMode directly, so each sets what it reads before calling.
 */
package com.lorbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garberio.advertiser.ReferralReceiver;
import com.lorbemex.download.MemoryCache;
import com.lorbemex.interstitial.AdInfo;
import com.lorbemex.interstitial.ParcelableAdInfo;
import com.lorbemex.util.AdUtils;
import com.lorbemex.util.MoreAppList;
import com.lorbemex.util.NetworkHelper;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Two apps and one game, each with an icon and a feature image URL, plus an aspect ratio of
	 * 2.5.
	 */
	static final String LISTS = "{\"aspectratio\":2.5,"
			+ "\"apps\":[{\"pkg_name\":\"a.one\",\"appname\":\"One\",\"iconurl\":\"http://x/i1.png\",\"featureurl\":\"http://x/f1.png\"},"
			+ "{\"pkg_name\":\"a.two\",\"appname\":\"Two\",\"iconurl\":\"http://x/i2.png\",\"featureurl\":\"http://x/f2.png\"}],"
			+ "\"games\":[{\"pkg_name\":\"g.one\",\"appname\":\"Game\",\"iconurl\":\"http://x/i3.png\",\"featureurl\":\"http://x/f3.png\"}]}";

	@Test
	public void moreAppListsParseByConnectionMode() {
		// On Wi-Fi the test expects the feature image URL in getDescription and no icon URL.
		NetworkHelper.connectionMode = NetworkHelper.CONNECTION_WIFI;
		MoreAppList.parseMoreApp(LISTS);
		assertEquals(2.5f, MoreAppList.aspectRatio, 0f);
		assertEquals("http://x/f2.png", MoreAppList.apps.get(1).getDescription());
		assertNull(MoreAppList.apps.get(1).getIconUrl());
		assertEquals("g.one", MoreAppList.games.get(0).getPackageName());

		// On mobile the icon URL is kept and the label comes from appname.
		NetworkHelper.connectionMode = NetworkHelper.CONNECTION_MOBILE;
		MoreAppList.parseMoreApp(LISTS);
		assertEquals("Two", MoreAppList.apps.get(1).getLabel());
		assertEquals("http://x/i2.png", MoreAppList.apps.get(1).getIconUrl());
		assertEquals(1, MoreAppList.games.size());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "a.one";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// a.one is now installed, so only a.two stays.
		MoreAppList.removeInstalled(app);
		assertEquals(1, MoreAppList.apps.size());
		assertEquals("a.two", MoreAppList.apps.get(0).getPackageName());
	}

	@Test
	public void memoryCacheDropsTheLeastRecentlyUsedPastItsLimit() throws Exception {
		MemoryCache cache = new MemoryCache();
		// maxSize is private, so reflection sets it.
		Field max = MemoryCache.class.getDeclaredField("maxSize");
		max.setAccessible(true);
		max.setLong(cache, 1000);
		Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		cache.put("a", a);
		cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		cache.get("a");
		// Each 10×10 ARGB_8888 bitmap is 400 bytes: a and b make 800, under the 1000 set here, and
		// c makes 1200, which is over it. Reading a just before makes b the least recently used,
		// so b is the one dropped.
		cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		assertEquals(a, cache.get("a"));
		assertNull(cache.get("b"));
	}

	@Test
	public void onlyUtmValuesAreKeptAsSent() {
		// The referrer holds an escaped ampersand, an invalid escape and a non-utm key: other is
		// dropped, leaving 3 values, each stored exactly as sent.
		new ReferralReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=a%26b&utm_content=50%off&other=x&utm_campaign=2"));
		Map<String, String> params = ReferralReceiver.getReferralParams(app);
		assertEquals(3, params.size());
		assertEquals("a%26b", params.get("utm_source"));
		assertEquals("50%off", params.get("utm_content"));
		assertEquals("2", params.get("utm_campaign"));
	}

	@Test
	public void adInfoKeepsItsPackageThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		new ParcelableAdInfo(new AdInfo("interstitial", "1", "com.example.chess")).writeToParcel(parcel, 0);
		// Rewinding to 0 makes the CREATOR read what was just written.
		parcel.setDataPosition(0);
		assertEquals("com.example.chess", ParcelableAdInfo.CREATOR.createFromParcel(parcel).getAdInfo().getPkgName());
	}

	static String md5(String text) throws Exception {
		// Signum 1 keeps the digest positive, and %032x restores leading zeros that BigInteger
		// drops, giving 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
	}

	@Test
	public void deviceIdHashFallsBackToAndroidId() throws Exception {
		// With no device id from the phone the hash is of ANDROID_ID; the test also expects a
		// device id of all zeros to fall back, and a real one to be used.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals(md5("9774d56d682e549c"), AdUtils.getDeviceIdHash(app));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("000000000000000");
		assertEquals(md5("9774d56d682e549c"), AdUtils.getDeviceIdHash(app));
		shadowOf(phone).setDeviceId("356938035643809");
		assertEquals(md5("356938035643809"), AdUtils.getDeviceIdHash(app));
	}
}
