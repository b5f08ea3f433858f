/*
 * Robolectric tests that drive the home tab of MainActivity against a backend whose Db the tests
 * edit directly. Each test launches to the main screen, acts on views and waits on conditions
 * through the statically imported driver helpers. Every read or write of server().db is inside a
 * block synchronized on that Db. Tests that add or clear rows put them back in a finally block, so
 * later tests see the starting data. Shop rows are read through StartTest.shops, and mostSoldFirst
 * checks the sales order.
 */
package cn.britevan.hme;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the home tab: banners, the paged shop list, the area and sort filters. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Used only to deep-copy the first shop by a round trip through JSON, so each added shop is a
	 * separate object that can be given its own id and name.
	 */
	private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

	/**
	 * The expected URL comes from the server's banner at index 1, which matches the carousel
	 * position that the wait below selects.
	 */
	@Test
	public void aBannerOpensItsPageForTheUser() {
		MainActivity m = launchToMain();
		logIn("13900139000", "654321");
		ViewPager pager = (ViewPager) m.findViewById(R.id.homelist_banner_pbviewpager);
		waitFor("the banners", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// the carousel turns every 3 s; a tap on the banner it shows opens that banner's page
		waitFor("the carousel's second banner", () -> pager.getCurrentItem() % 3 == 1);
		// The shown page is the child whose left edge equals currentItem times the pager width.
		// For example, with a 1080 px pager on item 4, that is the child at left 4320.
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				shown = pager.getChildAt(i);
			}
		}
		click(shown);
		WebviewActivity w = follow(m, WebviewActivity.class);
		String link;
		// The Db is read under its lock so the link and the user's loginRandCode come from one
		// consistent state.
		synchronized (server().db) {
			// the link's placeholders carry the user's id and token
			link = server().db.banners.get(1).linkPath.replace("userId=0&loginRandCode=0", "userId=2&loginRandCode=" + server().db.user(2).loginRandCode);
		}
		// The check is against the last URL the shadow WebView recorded, so any later load by the
		// page would replace it.
		assertEquals(link, shadowOf((WebView) w.findViewById(R.id.webv)).getLastLoadedUrl());
	}

	/**
	 * The banners are copied before clearing, so the finally block can add the same rows back even
	 * if the test fails.
	 */
	@Test
	public void withNoBannersTheCarouselTurnsOnEmpty() {
		List<Db.Banner> banners;
		synchronized (server().db) {
			banners = new ArrayList<>(server().db.banners);
			server().db.banners.clear();
		}
		try {
			MainActivity m = launchToMain();
			// The wait runs on wall-clock time past 4000 ms, which is longer than one 3 s turn, so
			// the carousel has turned at least once with nothing to show.
			long start = System.currentTimeMillis();
			waitFor("a turn of the carousel", () -> System.currentTimeMillis() - start > 4000);
			// An adapter count of 0 shows that the turn put no page into the pager.
			assertEquals(0, ((ViewPager) m.findViewById(R.id.homelist_banner_pbviewpager)).getAdapter().getCount());
		} finally {
			synchronized (server().db) {
				server().db.banners.addAll(banners);
			}
		}
	}

	@Test
	public void theFloatingScanButtonOpensTheScannerAsTheTitlesOneDoes() {
		MainActivity m = launchToMain();
		logIn(newUser().phone, "123456");
		click(m, R.id.homelist_scantwocode);
		// peekNextStartedActivity only looks at the queued start and leaves it for follow to take
		// up.
		waitFor("the scanner", () -> shadowOf(m).peekNextStartedActivity() != null);
		follow(m, cn.britevan.hme.activity.ZXQRScanActivity.class);
	}

	@Test
	public void theListLoadsTheNextPageAndGoesBackToTheTop() {
		// Adds 15 copies of the first shop with ids 900 to 914 and distinct names, so the list
		// needs more than one page.
		List<Db.Shop> added = new ArrayList<>();
		synchronized (server().db) {
			for (int i = 0; i < 15; i++) {
				Db.Shop s = GSON.fromJson(GSON.toJson(server().db.shops.get(0)), Db.Shop.class);
				s.shopId = 900 + i;
				s.shopName = "分页店" + i;
				added.add(s);
			}
			server().db.shops.addAll(added);
		}
		try {
			MainActivity m = launchToMain();
			ListView list = (ListView) m.findViewById(R.id.homelist_listview);
			// The first page must hold 20 rows. The test expects 27 in all, so the second page
			// must bring the other 7.
			waitFor("the first page", () -> StartTest.shops(list).size() == 20);
			TextView footer = (TextView) list.findViewById(R.id.loading_text);
			// Before the last page arrives, the footer must not yet say there is no more data.
			assertNotEquals("没有更多数据了", footer.getText().toString());
			// scrolled to the last row and stopped there: the list asks for more
			list.setSelection(list.getAdapter().getCount() - 1);
			// idle() lets the selection take effect. The test then calls the list's own scroll
			// listener with SCROLL_STATE_IDLE to stand for the user stopping at the last row.
			idle();
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("the second page", () -> StartTest.shops(list).size() == 27);
			// the last row has arrived: the footer says so at once
			assertEquals("没有更多数据了", footer.getText().toString());
			// After scrolling down, the go-top button is visible. A tap and 100 ms hide it again,
			// and the first visible position must then be 0 or 1.
			assertEquals(View.VISIBLE, m.findViewById(R.id.homelist_go_top).getVisibility());
			click(m, R.id.homelist_go_top);
			pass(Duration.ofMillis(100));
			assertEquals(View.GONE, m.findViewById(R.id.homelist_go_top).getVisibility());
			assertTrue(list.getFirstVisiblePosition() <= 1);
		} finally {
			// Removes exactly the added objects, so the shared Db keeps only its starting shops.
			synchronized (server().db) {
				server().db.shops.removeAll(added);
			}
		}
	}

	/**
	 * Opens the area filter, picks a city and then a district, sorts by sales, and finally picks a
	 * city with no shops.
	 */
	@Test
	public void aDistrictAndASortNarrowAndOrderTheList() {
		MainActivity m = launchToMain();
		ListView list = (ListView) m.findViewById(R.id.homelist_listview);
		click(m, R.id.homelist_filter_area);
		// The 600 ms pass gives the popup time to appear before find looks up its lists.
		pass(Duration.ofMillis(600));
		ListView cities = find(R.id.choose_shop_filter_left_listview);
		waitFor("the regions", () -> cities.getAdapter().getCount() > 1);
		shadowOf(cities).performItemClick(shadowOf(cities).findIndexOfItemContainingText("上海市"));
		ListView districts = find(R.id.choose_shop_filter_right_listview);
		List<String> names = new ArrayList<>();
		// Each district row is built through getView and its first text is read. The expected
		// order has the whole-city entry first, then three districts.
		for (int i = 0; i < districts.getAdapter().getCount(); i++) {
			names.add(texts(districts.getAdapter().getView(i, null, districts)).get(0));
		}
		assertEquals(java.util.Arrays.asList("全部上海市", "黄浦区", "静安区", "徐汇区"), names);
		shadowOf(districts).performItemClick(shadowOf(districts).findIndexOfItemContainingText("静安区"));
		// Waits for 4 rows, then requires every row's county to equal the chosen district, with
		// the shop name as the failure message.
		waitFor("the district's shops", () -> StartTest.shops(list).size() == 4);
		assertEquals("静安区", ((TextView) m.findViewById(R.id.homelist_filter_area)).getText().toString());
		for (ShopDO s : StartTest.shops(list)) {
			assertEquals(s.shopName, "静安区", s.county);
		}

		// the sort: most sold first, still within the district
		waitFor("the filter popup to close", () -> find(R.id.choose_shop_filter_right_listview) == null);
		click(m, R.id.homelist_filter_nearest);
		pass(Duration.ofMillis(600));
		ListView sorts = find(R.id.choose_shop_filter_right_listview);
		shadowOf(sorts).performItemClick(shadowOf(sorts).findIndexOfItemContainingText("销量优先"));
		// The list must not already be in sales order, so the wait below can only pass once the
		// list has actually reordered.
		assertFalse(mostSoldFirst(StartTest.shops(list)));
		waitFor("the list by sales", () -> StartTest.shops(list).size() == 4 && mostSoldFirst(StartTest.shops(list)));
		assertEquals("销量优先", ((TextView) m.findViewById(R.id.homelist_filter_nearest)).getText().toString());

		// a city without shops empties the list and says so
		waitFor("the filter popup to close", () -> find(R.id.choose_shop_filter_right_listview) == null);
		click(m, R.id.homelist_filter_area);
		pass(Duration.ofMillis(600));
		// The earlier cities and districts references are clicked again in the reopened popup.
		shadowOf(cities).performItemClick(shadowOf(cities).findIndexOfItemContainingText("北京市"));
		shadowOf(districts).performItemClick(shadowOf(districts).findIndexOfItemContainingText("全部北京市"));
		waitFor("the empty list", () -> StartTest.shops(list).isEmpty());
		assertEquals("未能找到合适的数据", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns true when saleNum never rises from one row to the next, so ties and lists of zero or
	 * one shop count as sorted. For example, 9, 9, 4 gives true and 4, 9 gives false.
	 */
	private static boolean mostSoldFirst(List<ShopDO> shops) {
		for (int i = 1; i < shops.size(); i++) {
			if (shops.get(i - 1).saleNum < shops.get(i).saleNum) {
				return false;
			}
		}
		return true;
	}
}
