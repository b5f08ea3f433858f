/*
 * Walks the app's launch path under Robolectric with native graphics, which lets screenshot render
 * each screen. Both tests begin with freshInstall and then start WelcomeActivity, which leads
 * through BackGroundActivity to MainActivity. The first test checks the guide path, the home list
 * against server().db and the type filter; the second checks the timing of the splash. shops and
 * popupList read what the home list and the filter popup hold.
 */
package cn.britevan.hme;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.BackGroundActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.WelcomeActivity;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher of the manifest, the guide on a first run and the splash later,
 * then the main screen whose home tab lists the backend's shops. Run alone it is also the README's
 * start command: it writes a screenshot of each screen to target/screens and prints the home list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenTheHomeTabListsTheShopsAndAFilterNarrowsThem() {
		freshInstall();
		// The intent comes from the package manager, so the test starts whatever the manifest
		// declares as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.britevan.hme");
		WelcomeActivity w = start(WelcomeActivity.class, launch);
		pass(Duration.ofMillis(400));
		screenshot(w, "1-guide");
		click(w, R.id.welcome_skip);
		// Skipping must lead to BackGroundActivity first and from there to MainActivity.
		MainActivity m = follow(follow(w, BackGroundActivity.class), MainActivity.class);
		ListView list = (ListView) m.findViewById(R.id.homelist_listview);
		waitFor("the shop list", () -> shops(list).size() > 0);
		pass(Duration.ofMillis(400));
		screenshot(m, "2-home");
		List<String> names = new ArrayList<>();
		for (ShopDO s : shops(list)) {
			names.add(s.shopName);
		}
		System.out.println("home tab lists: " + names);
		List<String> held = new ArrayList<>();
		for (Db.Shop s : server().db.shops) {
			held.add(s.shopName);
		}
		// Together the two checks mean every shop the list shows is held by the server and the
		// counts agree, e.g. 5 held and 4 shown fails the size check.
		assertTrue(held.containsAll(names));
		assertEquals(held.size(), names.size());

		// the type filter: pick 火锅 and only hot-pot shops stay
		click(m, R.id.homelist_filter_class);
		pass(Duration.ofMillis(600));
		// The popup is looked up again on each poll, and the wait lasts until it has more than one
		// entry, not just until it exists.
		waitFor("the shop types", () -> popupList() != null && popupList().getAdapter() != null && popupList().getAdapter().getCount() > 1);
		ListView types = popupList();
		int hotpot = shadowOf(types).findIndexOfItemContainingText("火锅");
		assertTrue(hotpot >= 0);
		shadowOf(types).performItemClick(hotpot);
		// A list that is non-empty but shorter than the full one proves the filter narrowed it
		// rather than emptying it or leaving it as it was.
		waitFor("the filtered list", () -> !shops(list).isEmpty() && shops(list).size() < names.size());
		for (ShopDO s : shops(list)) {
			// A failure message names the shop and its types.
			assertTrue(s.shopName + " " + s.typeNames, s.typeNames.contains("火锅"));
		}
		screenshot(m, "3-home-hotpot");
	}

	@Test
	public void laterRunsShowTheSplashForTwoSecondsThenTheMainScreen() {
		freshInstall();
		// Starting and finishing one WelcomeActivity uses up the first run, so the next start is a
		// later run.
		WelcomeActivity first = start(WelcomeActivity.class, null);
		first.finish();
		WelcomeActivity w = start(WelcomeActivity.class, null);
		screenshot(w, "4-splash");
		// These two waits bracket the 2 s boundary: nothing has started at 1900 ms, and by 2100 ms
		// the path to MainActivity has begun.
		pass(Duration.ofMillis(1900));
		assertNull(shadowOf(w).peekNextStartedActivity());
		pass(Duration.ofMillis(200));
		follow(follow(w, BackGroundActivity.class), MainActivity.class);
	}

	private static ListView popupList() {
		return find(R.id.choose_shop_filter_right_listview);
	}

	static List<ShopDO> shops(ListView list) {
		List<ShopDO> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Same filter as SpreadTest.items, fixed to ShopDO; a null adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ShopDO) {
				out.add((ShopDO) a.getItem(i));
			}
		}
		return out;
	}
}
