/*
 * Seeds queue and lucky rebates into the server and checks the app's reward publicity lists
 * against them. Both the main tab and BackPublicityActivity reached from the eat-and-earn screen
 * are covered, along with paging, day headings, tags and marks. The held helper rebuilds the
 * expected rows from the server with the same 7-day window and newest-first order. shown turns the
 * app's BackPublicityInfo rows into the same shop, amount, tags and date strings, so the two lists
 * compare directly. row maps an item index to its laid-out child and needs that item on screen.
 * The second test also follows the screen's link to my rebates, which requires a login.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.BackPublicityActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyOrderActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.WhiteEatActivity;
import cn.britevan.hme.model.BackPublicityInfo;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reward publicity tab, its page of the "eat and earn" screen, and that screen's way to my orders. */
@RunWith(RobolectricTestRunner.class)
public class PublicityTest {

	@Test
	public void theRewardTabPagesThroughTheWeeksRebatesByDayAndATapOpensTheShop() {
		// The rebates are added under the lock on server().db, so the app cannot read the list
		// while it is half-filled.
		Db db = server().db;
		synchronized (db) {
			// more queue rebates than one page holds, and two lucky ones of a day
			long now = System.currentTimeMillis(), day = 86400000L;
			for (int i = 0; i < 22; i++) {
				// Worked values: i=0 gives shop 1, now minus 1 minute, the speed-up tag and amount
				// 8.0. i=7 gives shop 3, one day back minus 8 minutes, no tag and 8.7. The oldest
				// is at most 5 days and 22 minutes back, so all 22 fall in the 7-day window.
				rebate(db, "lineup", 1 + i % 5, now - i % 6 * day - 60000L * (i + 1), i % 3 == 0 ? "排队加速" : "", "8." + i);
			}
			java.util.Calendar twoDaysAgo = java.util.Calendar.getInstance();
			twoDaysAgo.add(java.util.Calendar.DATE, -2);
			twoDaysAgo.set(java.util.Calendar.HOUR_OF_DAY, 10);
			// Both lucky rebates are on the same day two days back. The 9.90 one is an hour later,
			// so it sorts before the 99.00 one.
			rebate(db, "lucky", 2, twoDaysAgo.getTimeInMillis() + 3600000L, "", "9.90");
			rebate(db, "lucky", 4, twoDaysAgo.getTimeInMillis(), "", "99.00");
		}
		MainActivity m = launchToMain();
		click(m, R.id.main_tab2);
		// Both lists and their titles sit under the view pager's parent, which stands for the
		// tab's screen.
		View tab = (View) m.findViewById(R.id.userinfo_viewpager).getParent();
		ListView queue = (ListView) tab.findViewById(R.id.my_collect_shop_listview), lucky = (ListView) tab.findViewById(R.id.my_collect_dish_listview);
		// 22 seeded rebates exceed one page of 20, so the first load must stop at 20.
		waitFor("the first page", () -> rows(queue).size() == 20);
		SpreadTest.scrollToEnd(queue);
		List<String> held = held("lineup");
		// The expected count comes from the server, not from the 22 seeded here, so rebates other
		// tests add are counted too.
		waitFor("the second page", () -> rows(queue).size() == held.size());
		assertEquals(held, shown(rows(queue)));
		// the day's heading on its first row, the speed-up mark on tagged rows
		queue.setSelection(0);
		pass(Duration.ofMillis(100));
		View first = row(queue, 0);
		// A held row is shop|amount|tags|yyyy-MM-dd HH:mm:ss. Splitting on bar, space and dash
		// puts the tags at index 2 (an empty string when there are none) and the year, month and
		// day at indexes 3, 4 and 5.
		String[] newest = held.get(0).split("[| -]");
		assertEquals(newest[3] + "年" + newest[4] + "月" + newest[5] + "日【奖】", text(first, R.id.listitem_back_publicity_group_date));
		assertEquals(newest[2].isEmpty() ? View.GONE : View.VISIBLE, first.findViewById(R.id.listitem_back_publicity_acceler).getVisibility());

		// the lucky tab loads when it is turned to, and marks each day's biggest rebate
		click(titles(tab).getChildAt(1));
		// The lucky list loads only once its page is turned to. The pause lets the page change run
		// first.
		pass(Duration.ofMillis(600));
		waitFor("the lucky rebates", () -> rows(lucky).size() == held("lucky").size());
		assertEquals(held("lucky"), shown(rows(lucky)));
		// The 99.00 row is found by its amount, giving its position in the shown list.
		int big = shown(rows(lucky)).indexOf(held("lucky").stream().filter(r -> r.contains("|99.00|")).findFirst().get());
		// Selecting the row before it keeps that row and the 99.00 row laid out, so row can reach
		// both. Header views shift every position by their count.
		lucky.setSelection(big - 1 + lucky.getHeaderViewsCount());
		pass(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, row(lucky, big).findViewById(R.id.listitem_back_publicity_acceler).getVisibility());
		// The 9.90 row sorts just before the 99.00 row on the same day and is not that day's
		// biggest, so it carries no mark.
		assertEquals(View.GONE, row(lucky, big - 1).findViewById(R.id.listitem_back_publicity_acceler).getVisibility());

		// The position passed to performItemClick includes the header views, as ListView counts
		// them.
		shadowOf(lucky).performItemClick(big + lucky.getHeaderViewsCount());
		Intent shop = shadowOf(m).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(4L, shop.getLongExtra("shopId", -1));
	}

	@Test
	public void theEatAndEarnPageShowsTheRulesAndLeadsToThePublicityListsAndToMyRebates() {
		MainActivity m = launchToMain();
		click(m, R.id.main_tab2);
		// The eat-and-earn entry is the last child of the title's right layout.
		ViewGroup right = (ViewGroup) ((View) m.findViewById(R.id.userinfo_viewpager).getParent()).findViewById(R.id.com_title_right_layout);
		click(right.getChildAt(right.getChildCount() - 1));
		WhiteEatActivity w = follow(m, WhiteEatActivity.class);
		assertEquals("http://m.shop.example/res/static/embed/rebate_introduce.html", shadowOf((WebView) w.findViewById(R.id.white_eat_web)).getLastLoadedUrl());

		click(w, R.id.white_eat_back_publicity);
		BackPublicityActivity p = follow(w, BackPublicityActivity.class);
		pass(Duration.ofMillis(600));
		ListView queue = (ListView) p.findViewById(R.id.my_collect_shop_listview), lucky = (ListView) p.findViewById(R.id.my_collect_dish_listview);
		waitFor("the queue rebates", () -> !rows(queue).isEmpty());
		// Only a first page may have loaded, so the screen is compared with the same-length prefix
		// of the server's list.
		assertEquals(held("lineup").subList(0, rows(queue).size()), shown(rows(queue)));
		// The lucky list stays empty until its title is tapped, which shows it loads on demand
		// here as well.
		assertTrue(rows(lucky).isEmpty());
		click(titles(p.findViewById(android.R.id.content)).getChildAt(1));
		pass(Duration.ofMillis(600));
		waitFor("the lucky rebates", () -> !rows(lucky).isEmpty());
		assertEquals(held("lucky").subList(0, rows(lucky).size()), shown(rows(lucky)));
		click(p, R.id.com_title_back);
		pass(Duration.ofMillis(600));
		assertTrue(p.isFinishing());

		// my rebates need a user: the login screen first, then my orders on the consumed page
		click(w, R.id.white_eat_my_back);
		// Without a login the start is seen on the application's queue, not on the activity's, so
		// the application's shadow is polled.
		waitFor("the account check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity login = follow(w, LoginActivity.class);
		// The login screen is closed unused, and the user is logged in through the driver instead.
		login.finish();
		logIn("13800138000", "123456");
		click(w, R.id.white_eat_my_back);
		waitFor("the account check", () -> shadowOf(w).peekNextStartedActivity() != null);
		Intent orders = shadowOf(w).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		// inType 7 and showIndex 2 open my orders on its consumed page.
		assertEquals(7, orders.getIntExtra("inType", -1));
		assertEquals(2, orders.getIntExtra("showIndex", -1));
	}

	// ---- helpers ----

	private static void rebate(Db db, String kind, long shopId, long at, String tags, String amount) {
		Db.Rebate r = new Db.Rebate();
		r.kind = kind;
		r.shopId = shopId;
		// The phone number ends in the count of rebates held so far, so each seeded rebate gets a
		// distinct one.
		r.phone = "1380013" + String.format("%04d", db.rebates.size());
		r.tags = tags;
		r.rebateAmount = amount;
		r.at = at;
		// The consumption is set two hours before the rebate.
		r.consumeAt = r.at - 7200000L;
		db.rebates.add(r);
	}

	/** The server's rebates of a kind from the last 7 days, newest first, as {shop, amount, tags, rebate date}. */
	private static List<String> held(String kind) {
		Db db = server().db;
		List<Db.Rebate> list = new ArrayList<>();
		synchronized (db) {
			for (Db.Rebate r : db.rebates) {
				// The window is the last 7 days measured from now, matching what the app is
				// expected to list.
				if (r.kind.equals(kind) && r.at >= System.currentTimeMillis() - 7 * 86400000L) {
					list.add(r);
				}
			}
			// The comparison is in whole seconds, the precision of the formatted date. List.sort
			// is stable, so rebates within the same second keep their insertion order.
			list.sort((a, b) -> Long.compare(b.at / 1000, a.at / 1000));
			List<String> out = new ArrayList<>();
			for (Db.Rebate r : list) {
				// The date is formatted with the default zone, so it must match getRebateDate for
				// the same instant.
				out.add(String.join("|", db.shop(r.shopId).shopName, r.rebateAmount, r.tags, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(r.at))));
			}
			return out;
		}
	}

	private static List<String> shown(List<BackPublicityInfo> rows) {
		List<String> out = new ArrayList<>();
		for (BackPublicityInfo i : rows) {
			// The field order and separator match held, so equal rows produce equal strings.
			out.add(String.join("|", i.getShopName(), i.getRebateAmount(), i.getTags(), i.getRebateDate()));
		}
		return out;
	}

	private static List<BackPublicityInfo> rows(ListView list) {
		return SpreadTest.items(list, BackPublicityInfo.class);
	}

	/** The shown row of item {@code i}. */
	private static View row(ListView list, int i) {
		// Worked value: item 5 with 1 header and first visible position 3 is child 3. An item off
		// screen gives a child index with no view.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** The clickable titles over the two lists. */
	private static ViewGroup titles(View screen) {
		// The titles are the second child of userinfo_ptcv. Child 0 of that group is the first
		// list's title and child 1 the second's.
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.userinfo_ptcv)).getChildAt(1);
	}
}
