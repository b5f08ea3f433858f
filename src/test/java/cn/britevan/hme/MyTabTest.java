/*
 * Checks the "my" tab before and after login and each entry of the user-centre menu by looking at
 * which activity each click asked to start. opened takes the next started intent off the
 * activity's queue, or off the application's when the activity's is empty, so each check sees only
 * its own click. The menu is reached through openMenu, which follows the app's own path, and is
 * restarted from its first intent for each entry because an entry may finish it.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.Db;
import cn.britevan.hme.activity.*;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab (MyFragment) logged out and in, and the user-centre menu (MainMenuActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@Test
	public void loggedOutEachEntryAsksToLogInAndLoggedInTheTabShowsTheUser() {
		MainActivity m = launchToMain();
		click(m, R.id.main_tab4);
		assertTrue(m.findViewById(R.id.my_user_login).isShown());
		assertFalse(m.findViewById(R.id.my_user_logined_lin).isShown());
		for (int id : new int[] { R.id.my_user_login, R.id.my_user_head, R.id.my_collect_item, R.id.my_income_item, R.id.my_spread_item }) {
			click(m, id);
			// Logged out, every one of these entries asks to log in.
			assertEquals(LoginActivity.class, opened(m));
		}
		click(m, R.id.my_about_item);
		// About needs no user and opens the web page.
		assertEquals(WebviewActivity.class, opened(m));

		Db.User u = ProfileTest.newUser(0);
		logIn(u.phone, u.password);
		// The withdraw button shows only once the logged-in user's points have loaded.
		waitFor("the points", () -> m.findViewById(R.id.my_with_draw).isShown());
		assertTrue(texts(m.findViewById(R.id.my_user_logined_lin)).containsAll(Arrays.asList(u.nickname, "v1", "帐号：" + u.phone)));
		assertEquals("积分：0.00", ((TextView) m.findViewById(R.id.my_points)).getText().toString());
		// no points, nothing to withdraw
		click(m, R.id.my_with_draw);
		// With zero points the withdraw click starts nothing.
		assertNull(opened(m));
		// logged out, the tab keeps none of the last user's points
		click(ProfileTest.myInfo(m), R.id.my_info_exit_login);
		// After leaving through my-info's exit, neither the points nor the withdraw button is
		// shown.
		assertFalse(m.findViewById(R.id.my_points).isShown() || m.findViewById(R.id.my_with_draw).isShown());
	}

	@Test
	public void eachEntryOfTheMyTabOpensItsScreen() {
		MainActivity m = launchToMain();
		// The user gets 12.5 points, which the tab shows with two decimals as 12.50.
		Db.User u = ProfileTest.newUser(12.5);
		logIn(u.phone, u.password);
		click(m, R.id.main_tab4);
		waitFor("the points", () -> ((TextView) m.findViewById(R.id.my_points)).getText().toString().equals("积分：12.50"));
		Object[][] entries = { { R.id.my_user_head, MyInfoActivity.class }, { R.id.my_setting, MyInfoActivity.class },
				{ R.id.my_with_draw, WithDrawCashActivity.class }, { R.id.my_income_item, MyPointsActivity.class },
				{ R.id.my_collect_item, MyCollectActivity.class }, { R.id.my_spread_item, MySpreadActivity.class },
				{ R.id.my_spread_shop_item, SpreadShopActivity.class }, { R.id.my_about_item, WebviewActivity.class } };
		for (Object[] e : entries) {
			click(m, (Integer) e[0]);
			// opened takes each intent off the queue, so a later entry can't see an earlier one's
			// start.
			assertEquals(e[1], opened(m));
		}
	}

	@Test
	public void theUserCentreMenuShowsTheUserAndEachEntryOpensItsScreen() {
		MainActivity m = launchToMain();
		Db.User u = ProfileTest.newUser(0);
		logIn(u.phone, u.password);
		MainMenuActivity menu = openMenu(m);
		// The menu's first intent is kept, so it can be restarted for each entry.
		Intent again = menu.getIntent();
		assertEquals(u.nickname, ((TextView) menu.findViewById(R.id.usercenter_username)).getText().toString());
		// The phone is masked from index 3 to 7: 13800138000 shows as 138****8000.
		assertEquals(u.phone.substring(0, 3) + "****" + u.phone.substring(7), ((TextView) menu.findViewById(R.id.usercenter_phone)).getText().toString());
		assertFalse(menu.findViewById(R.id.usercenter_lin_no_login).isShown());

		// the order list lies under the menu: its entry only closes the menu
		click(menu, R.id.usercenter_my_order);
		frames(700);
		assertTrue(menu.isFinishing());
		assertNull(opened(menu));
		Object[][] entries = { { R.id.usercenter_my_collection, MyCollectActivity.class }, { R.id.usercenter_my_points, MyPointsActivity.class },
				{ R.id.usercenter_my_income, MyIncomeActivity.class }, { R.id.usercenter_my_spread, MySpreadActivity.class },
				{ R.id.usercenter_my_white_eat, WhiteEatActivity.class }, { R.id.usercenter_my_setting, SettingActivity.class },
				{ R.id.usercenter_lin_logined, UserInfoActivity.class } };
		for (Object[] e : entries) {
			// Each entry gets a fresh menu, because some entries finish it.
			menu = start(MainMenuActivity.class, again);
			// The 1000 frames let the menu slide in before it is clicked.
			frames(1000);
			click(menu, (Integer) e[0]);
			frames(700);
			assertEquals(e[1], opened(menu));
		}
		menu = start(MainMenuActivity.class, again);
		frames(1000);
		// Home also just closes the menu and starts nothing.
		click(menu, R.id.usercenter_my_home);
		frames(700);
		assertTrue(menu.isFinishing());
		assertNull(opened(menu));
	}

	/**
	 * The way the app opens the user-centre menu: the reward tab's "如何赚钱" → WhiteEatActivity → its
	 * "my rewards" → MyOrderActivity → the title's back; the menu slides in.
	 */
	static MainMenuActivity openMenu(MainActivity m) {
		click(m, R.id.main_tab2);
		View howTo = null;
		// The "how to earn" text is found among the reward tab's touchable views; with more than
		// one match, the last one wins.
		for (View v : m.findViewById(R.id.main_content).getTouchables()) {
			if (v instanceof TextView && "如何赚钱".contentEquals(((TextView) v).getText())) {
				howTo = v;
			}
		}
		click(howTo);
		WhiteEatActivity w = follow(m, WhiteEatActivity.class);
		click(w, R.id.white_eat_my_back);
		// The "my rewards" entry goes through a check before starting the order list.
		waitFor("the order list", () -> shadowOf(w).peekNextStartedActivity() != null);
		MyOrderActivity o = follow(w, MyOrderActivity.class);
		click(o, R.id.com_title_back);
		MainMenuActivity menu = follow(o, MainMenuActivity.class);
		// The frames let the menu finish sliding in.
		frames(1000);
		return menu;
	}


	/** The activity {@code from} (or the app) asked to start last, taken off the queue; null if none. */
	static Class<?> opened(Activity from) {
		// The activity's own queue is tried first; starts made through the application context
		// land on the application's queue.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		try {
			// The intent's component names the class to load, and a class that can't be found
			// fails the test.
			return i == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
