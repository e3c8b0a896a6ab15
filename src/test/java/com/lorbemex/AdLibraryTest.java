/*
 * Robolectric tests that run the ad library's icon ads, fullscreen and more-app interstitials and
 * install-referral service through their network paths against the local ad server. Each test
 * builds an activity or service and lets the library's AsyncTask work queue on a paused executor.
 * It then calls runTasks to drain that executor and the main looper, so background results and
 * their UI callbacks arrive before the asserts. The test object is itself the interstitial
 * listener and counts loads and dismissals, and device() clears the static current icon ad before
 * each test.
 */
package com.lorbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberio.advertiser.ReferralReceiver;
import com.garberio.advertiser.ReferrelService;
import com.lorbemex.download.AppAdapter;
import com.lorbemex.icon.IconAd;
import com.lorbemex.interstitial.InterstitialAd2;
import com.lorbemex.interstitial.InterstitialDialog;
import com.lorbemex.interstitial.InterstitialLayout;
import com.lorbemex.interstitial.InterstitialListener;
import com.lorbemex.moreapp.AppsFragment;
import com.lorbemex.moreapp.MoreAppScreen;
import com.lorbemex.util.MoreAppList;
import com.test.activity.R;
import com.test.activity.SecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ad library's jobs against the stand-in ad server that `mvn test` starts. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest implements InterstitialListener {
	/**
	 * Holds each AsyncTask submitted after device() runs until runAll, so a test decides when
	 * background work happens instead of racing it.
	 */
	final PausedExecutorService tasks = new PausedExecutorService();
	final Application app = RuntimeEnvironment.getApplication();
	Activity activity;
	/**
	 * JUnit makes a new instance for each test, so these counters start at zero every time.
	 */
	int loaded, dismissed;

	@Override public void onEvent(InterstitialAd2 ad) { loaded++; }

	/**
	 * Load failures arrive here too, not only user dismissals: the failing-load test expects one
	 * call for each ad that could not load.
	 */
	@Override public void onDismissed() { dismissed++; }

	@Before
	public void device() {
		// A fixed ANDROID_ID gives the library a device id to hash; AdRulesTest shows the hash
		// falls back to it when the phone has no usable device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The current icon ad is static, so without this a previous test's ad could satisfy this
		// test's icon asserts.
		IconAd.currentAd = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Background work runs first, then the main looper: results posted back by onPostExecute or
	 * handlers only run when the looper idles, so idling first would find nothing yet.
	 */
	void runTasks() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Any AsyncTask the constructor starts waits on the paused executor, so setting the listener
	 * after construction still catches onEvent or onDismissed when runTasks drains it.
	 */
	InterstitialAd2 loadInterstitial(String developer, String type) {
		InterstitialAd2 ad = new InterstitialAd2(activity, developer, type);
		ad.setListener(this);
		runTasks();
		return ad;
	}

	@Test
	public void iconAdBlinksAndAClickOpensTheMarketAndLoadsTheNext() {
		SecondActivity screen = Robolectric.buildActivity(SecondActivity.class).setup().get();
		runTasks();
		ImageView icon = screen.findViewById(R.id.button1);
		assertEquals(320 / 6, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertNotNull(icon.getAnimation());

		String first = IconAd.currentAd.getPkgName();
		icon.performClick();
		String market = shadowOf(screen).getNextStartedActivity().getDataString();
		// Only the prefix up to and including "%26utm_content%3D" (17 characters) is compared, so
		// whatever content value follows may vary.
		assertEquals("market://details?id=" + first + "&referrer=utm_source%3Diconad%26utm_medium%3Dappredirect%26utm_term%3D"
				+ app.getPackageName() + "%26utm_content%3D", market.substring(0, market.indexOf("%26utm_content%3D") + 17));
		runTasks();
		assertNotEquals(first, IconAd.currentAd.getPkgName());
	}

	@Test
	public void fullscreenAdSavesItsImageAndShowsTheDialog() {
		InterstitialAd2 ad = loadInterstitial("testdev", InterstitialAd2.fullscreenAdType);
		assertEquals(1, loaded);
		assertTrue(ad.isReady());
		ad.show();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialDialog.class.getName(), intent.getComponent().getClassName());

		// Building the dialog activity from the captured intent hands it the ad's extras, such as
		// "pkgname".
		InterstitialDialog screen = Robolectric.buildActivity(InterstitialDialog.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		InterstitialLayout layout = (InterstitialLayout) dialog.findViewById(InterstitialLayout.CANCEL_BUTTON_ID).getParent();
		assertEquals(240, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
		// The cancel image comes from the class path (mdpi on this 320 px wide screen).
		assertEquals(32, ((BitmapDrawable) dialog.findViewById(InterstitialLayout.CANCEL_BUTTON_ID).getBackground()).getBitmap().getWidth());
		// Tapping anywhere on the layout opens the market page for the ad's package and finishes
		// the dialog activity.
		layout.performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://details?id=" + intent.getStringExtra("pkgname")));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anAdThatFailsToLoadIsDismissed() {
		InterstitialAd2 ad = loadInterstitial("nobody", InterstitialAd2.fullscreenAdType);
		assertEquals(1, dismissed);
		assertEquals(false, ad.isReady());
		// A request the server turns down, before any ad type is known.
		loadInterstitial("testdev", "banner");
		assertEquals(2, dismissed);
	}

	@Test
	public void anIconWhoseImageIsMissingIsNotShown() {
		ImageView icon = new ImageView(activity);
		// With developer "nobody" the icon image is a 404, so no ad is kept and the view stays
		// empty.
		new IconAd(activity, "nobody", icon);
		runTasks();
		assertNull(IconAd.currentAd);
		assertNull(icon.getDrawable());
	}

	@Test
	public void moreAppAdListsUninstalledAppsAndGamesInTwoTabs() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		shadowOf(app.getPackageManager()).installPackage(installed);
		InterstitialAd2 ad = loadInterstitial("testdev", InterstitialAd2.moreAppAdType);
		assertEquals(2, MoreAppList.apps.size());
		assertEquals(3, MoreAppList.games.size());
		ad.show();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreAppScreen.class.getName(), intent.getComponent().getClassName());

		MoreAppScreen screen = Robolectric.buildActivity(MoreAppScreen.class, intent).setup().get();
		// Idling lets the pager attach its fragments and lay out before any view is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The title strip shows the current tab's title and the next one's.
		PagerTitleStrip titles = (PagerTitleStrip) ((ViewPager) screen.findViewById(R.id.pager)).getChildAt(0);
		assertTrue(titles.isShown() && titles.getHeight() > 0);
		assertEquals("APPLICATION", ((TextView) titles.getChildAt(1)).getText().toString());
		assertEquals("GAME", ((TextView) titles.getChildAt(2)).getText().toString());
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// pages, so this finds the page at position 0, the application list.
		AppsFragment apps = (AppsFragment) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		ListView list = (ListView) ((android.view.ViewGroup) apps.getView()).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());

		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.moreapp_icon);
		// The row image loads outside the paused executor, so the loop waits in real time, up to
		// 50 × 100 ms = 5 s, idling the looper each turn, until the drawable is a bitmap not made
		// from the stub placeholder.
		for (int wait = 0; wait < 50 && !(image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.stub); wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Refresh drops the cached images: the row shows the stub until its image is fetched again.
		apps.refreshListener.onClick(list);
		ImageView again = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.moreapp_icon);
		assertEquals(R.drawable.stub, shadowOf(again.getDrawable()).getCreatedFromResId());

		list.performItemClick(null, 1, 1);
		// split("&")[0] keeps only the market id and drops the referrer parameters after it.
		assertEquals("market://details?id=" + MoreAppList.apps.get(1).getPackageName(),
				shadowOf(screen).getNextStartedActivity().getDataString().split("&")[0]);
	}

	/**
	 * Replays an install: the referrer broadcast reaches the receiver, which starts
	 * ReferrelService; the test then creates and starts that service from the captured intent and
	 * drains its background post.
	 */
	ReferrelService referral(String referrer) {
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
		app.sendBroadcast(broadcast);
		// Robolectric delivers the broadcast through the main looper, so the looper must idle
		// before the started service can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReferrelService.class.getName(), started.getComponent().getClassName());
		ServiceController<ReferrelService> service = Robolectric.buildService(ReferrelService.class, started).create().startCommand(0, 1);
		runTasks();
		return service.get();
	}

	@Test
	public void referralIsStoredAndPostedThenTheServiceStops() {
		ReferrelService service = referral("utm_source=newsletter&utm_medium=email&utm_term=face+swap+app"
				+ "&utm_content=spring%20sale&utm_campaign=winter sale");
		// The stored value keeps its plus signs, so nothing is decoded on receipt.
		assertEquals("face+swap+app", ReferralReceiver.getReferralParams(app).get("utm_term"));
		// The stand-in server answers with the values it received.
		String answer = null;
		// Keeps the last matching log line, the latest server response.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("advertiserSDK"))
			if (item.msg.startsWith("reponse : "))
				answer = item.msg;
		assertEquals("reponse : success\nutm_source=newsletter\nutm_medium=email\nutm_term=face swap app"
				+ "\nutm_content=spring sale\nutm_campaign=winter sale", answer);
		assertTrue(shadowOf(service).isStoppedBySelf());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// After a successful post no retry alarm is left behind.
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void withoutNetworkTheReferralIsRetriedEveryQuarterHour() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ReferrelService service = referral("utm_source=fullscreen&utm_campaign=2");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// 15 × 60 × 1000 = 900000 ms, a retry interval of 15 minutes, and the service keeps
		// running to use it.
		assertEquals(15 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		assertEquals(false, shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aReferralNoRequestCanCarryIsRetried() {
		// "%of" is not a valid percent escape, as o is not a hex digit; the test expects this to
		// end like a missing network, with the 15-minute retry alarm and no stopSelf.
		ReferrelService service = referral("utm_content=50%off");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(15 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		assertEquals(false, shadowOf(service).isStoppedBySelf());
	}
}
