/*
 * Walks the settings screen as a logged-in user reaches it and checks each row against stored
 * state. The cache size comes from a planted file and an HTTP cache entry. The two default-mode
 * switches are flipped by touch and read back from preferences and from a new settings screen.
 * Logging out is followed by a relaunch that must open on the map. The second test opens the about
 * page before and after login and compares the loaded address.
 */
package cn.britevan.hme;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import cn.britevan.hme.activity.AboutActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MainMenuActivity;
import cn.britevan.hme.activity.MyOrderActivity;
import cn.britevan.hme.activity.SettingActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.activity.WhiteEatActivity;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.StoragePreference;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the web pages that carry the user's parameters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsClearTheCacheCheckForUpdatesCallServiceShowAboutSwitchModesAndLogOut() throws Exception {
		File cached = new File(FileUtil.getAppRootDir() + "/cache/image/shop.jpg");
		MainActivity m = launchToMain();
		logIn("13900139000", "654321");
		cached.getParentFile().mkdirs();
		// A sparse file of 2 × 1024 × 1024 bytes is 2 MiB, which the settings row shows as
		// "2.00M".
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			f.setLength(2 * 1024 * 1024);
		}
		// An HTTP cache entry is stored as well, so clearing the cache must remove both it and the
		// image file.
		HttpCacheUtil.putHttpCache("api/shop/get-shop-list.api", "{}");
		SettingActivity s = openSettings(m);
		// The expected label is the installed package's versionName with a leading "v".
		String version = "v" + RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("cn.britevan.hme", 0).versionName;
		assertEquals(version, text(s, R.id.setting_text_version_name));
		assertEquals("2.00M", text(s, R.id.setting_text_clear_cache));
		click(s, R.id.setting_lin_clear_cache);
		assertEquals("0.00M", text(s, R.id.setting_text_clear_cache));
		assertFalse(cached.exists());
		assertNull(HttpCacheUtil.getHttpCache("api/shop/get-shop-list.api"));

		click(s, R.id.setting_lin_check_update);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		click(s, R.id.setting_lin_call_service);
		// The dial intent is taken off the started-activity queue, so no dialler is actually
		// opened.
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		click(s, R.id.setting_lin_about_hme);
		assertEquals(version, text(follow(s, AboutActivity.class), R.id.about_version));

		// the first run shows the home list, so "map by default" is off; a tap on each switch turns it over
		assertFalse(isOn(s, R.id.setting_default_map_onoff));
		assertFalse(isOn(s, R.id.setting_default_dish_onoff));
		// The switches react to touch events, not clicks, so each one gets a down and an up event.
		tap(s.findViewById(R.id.setting_default_map_onoff).findViewById(R.id.on_off_view));
		tap(s.findViewById(R.id.setting_default_dish_onoff).findViewById(R.id.on_off_view));
		// The map switch stores homeShowMode "0" and the dish switch stores dishSelecetShowMode
		// "1". The relaunch at the end depends on the stored map value.
		assertEquals("0", StoragePreference.ShareInstance().get("homeShowMode"));
		assertEquals("1", StoragePreference.ShareInstance().get("dishSelecetShowMode"));
		// A second settings screen has to read both stored values back, so both switches show as
		// on there.
		SettingActivity again = start(SettingActivity.class, null);
		assertTrue(isOn(again, R.id.setting_default_map_onoff));
		assertTrue(isOn(again, R.id.setting_default_dish_onoff));
		again.finish();

		click(s, R.id.fragment_setting_exit_login);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.isLogin());
		// The screen closes after a delay, so 600 ms pass before it is checked as finishing.
		pass(Duration.ofMillis(600));
		assertTrue(s.isFinishing());
		// After logout, a new settings screen hides the log-out row.
		assertEquals(View.GONE, start(SettingActivity.class, null).findViewById(R.id.fragment_setting_exit_login).getVisibility());

		// "map by default" is on: the app started again from the launcher opens on the map
		MainActivity map = restart();
		assertFalse(map.getSupportFragmentManager().findFragmentByTag("HomeMapFragment").isHidden());
		assertTrue(map.getSupportFragmentManager().findFragmentByTag("HomeListFragment").isHidden());
	}

	@Test
	public void aWebPageGetsTheUsersParametersOnlyWhileLoggedIn() {
		MainActivity m = launchToMain();
		String about = "http://m-img.shop.example/res/static/embed/about.html";
		assertEquals(about, openAbout(m));
		logIn("13800138000", "123456");
		String token;
		// The login code is read under the database's lock, as every read of server().db in these
		// tests is.
		synchronized (server().db) {
			token = server().db.user(1).loginRandCode;
		}
		// Once logged in, the page address gains userId and loginRandCode parameters. For user 1
		// that is "?userId=1&loginRandCode=" followed by the token.
		assertEquals(about + "?userId=1&loginRandCode=" + token, openAbout(m));
	}

	// ---- helpers ----

	/** The about page of the "my" tab: returns the address the web view loaded. */
	private static String openAbout(MainActivity m) {
		click(m, R.id.main_tab4);
		click(m, R.id.my_about_item);
		WebviewActivity web = follow(m, WebviewActivity.class);
		assertEquals("关于点餐猫", text(web, R.id.webview_title));
		String loaded = shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl();
		click(web, R.id.webview_back_icon);
		// Closing takes effect after a delay, so 600 ms pass before the finishing check.
		pass(Duration.ofMillis(600));
		assertTrue(web.isFinishing());
		return loaded;
	}

	/** Settings as the app reaches them: reward tab, "how to earn", my rebates, the menu button of my orders, settings. */
	private static SettingActivity openSettings(MainActivity m) {
		MainMenuActivity menu = MyTabTest.openMenu(m);
		click(menu, R.id.usercenter_my_setting);
		return follow(menu, SettingActivity.class);
	}


	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A switch is on when its "on" background shows. */
	private static boolean isOn(android.app.Activity a, int row) {
		// Child 1 of the switch view is the "on" background. Only a fully opaque alpha of 1 counts
		// as on, and any fade reads as off.
		return ((ViewGroup) a.findViewById(row).findViewById(R.id.on_off_view)).getChildAt(1).getAlpha() == 1f;
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up land on the same point (5, 5), 50 ms apart, which reads as a tap. The 400 ms
		// pass lets the switch finish turning over.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		pass(Duration.ofMillis(400));
	}
}
