/*
 * Drives the search screen from the home tab's search button: a keyword is typed and submitted,
 * and the results list is read back as shop models. The first test narrows the results with the
 * type filter, opens one, and then returns to check the saved keyword history. The second test
 * covers a keyword that matches nothing. Results arrive asynchronously, so every check on the list
 * waits for it instead of asserting at once.
 */
package cn.britevan.hme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.SearchActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Searching shops by keyword from the home tab: the results, opening one, the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aKeywordFindsItsShopsWhichOpenAndItStaysInTheHistory() {
		MainActivity m = launchToMain();
		click(m, R.id.home_title_search);
		SearchActivity s = follow(m, SearchActivity.class);
		ListView list = search(s, "火锅");
		// The list starts empty and fills only when the search reply is in, so this wait must come
		// before the count.
		waitFor("the results", () -> !StartTest.shops(list).isEmpty());
		List<ShopDO> found = StartTest.shops(list);
		assertEquals(3, found.size());
		// all of them have arrived: the footer says so at once
		assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.loading_text)).getText().toString());
		for (ShopDO shop : found) {
			// A shop counts as a match when the keyword appears in its name or in its type names.
			assertTrue(shop.shopName + " " + shop.typeNames, (shop.shopName + shop.typeNames).contains("火锅"));
		}

		// the results page has its own filters: hot pot that is also Sichuan food
		click(s, R.id.search_filter_fra_class);
		// The filter panel appears after a delay, and 600 ms lets it show before its type list is
		// looked up.
		pass(Duration.ofMillis(600));
		ListView types = find(R.id.choose_shop_filter_right_listview);
		// Clicks the row whose text contains the Sichuan type, which narrows the three hot-pot
		// results to one.
		shadowOf(types).performItemClick(shadowOf(types).findIndexOfItemContainingText("川菜"));
		waitFor("the Sichuan hot pot", () -> StartTest.shops(list).size() == 1);
		assertEquals("麻辣诱惑", StartTest.shops(list).get(0).shopName);

		// a result opens the shop's details
		click(row(list, 0).findViewById(R.id.homelist_listitem_content));
		ShopDetailsActivity d = follow(s, ShopDetailsActivity.class);
		TextView name = (TextView) d.findViewById(R.id.shop_details_shopname);
		waitFor("the shop's details", () -> name.getText().toString().equals("麻辣诱惑"));

		// the next search lists the keyword; a tap on it searches again, and the history can be cleared
		s.finish();
		click(m, R.id.home_title_search);
		SearchActivity again = follow(m, SearchActivity.class);
		ViewGroup history = (ViewGroup) again.findViewById(R.id.search_history_ael);
		assertEquals(1, history.getChildCount());
		assertEquals("火锅", ((TextView) history.getChildAt(0)).getText().toString());
		// Tapping the history entry runs that keyword again, so the same three shops come back.
		click(history.getChildAt(0));
		pass(Duration.ofMillis(400));
		ListView list2 = (ListView) again.findViewById(R.id.search_listview);
		waitFor("the results again", () -> StartTest.shops(list2).size() == 3);
		click(again, R.id.search_text_clear_history);
		assertEquals(0, history.getChildCount());
		assertEquals(View.GONE, again.findViewById(R.id.search_text_clear_history).getVisibility());
	}

	@Test
	public void aKeywordNoShopMatchesShowsTheMessageAndAnEmptyList() {
		MainActivity m = launchToMain();
		click(m, R.id.home_title_search);
		SearchActivity s = follow(m, SearchActivity.class);
		ListView list = search(s, "烤鸭");
		// No match is reported through a toast, so the wait watches the latest toast instead of
		// the list.
		waitFor("the answer", () -> "未能找到合适的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StartTest.shops(list).isEmpty());
		assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.loading_text)).getText().toString());
	}

	/** Types the keyword and taps the search button: the results page comes in. */
	private static ListView search(SearchActivity s, String keyword) {
		((TextView) s.findViewById(R.id.search_title_search_edit)).setText(keyword);
		// The pauses let the typed text settle before the tap and let the results replace the
		// history before the list is returned.
		pass(Duration.ofMillis(400));
		click(s, R.id.search_title_search_ok);
		pass(Duration.ofMillis(400));
		return (ListView) s.findViewById(R.id.search_listview);
	}

	/** The row showing the list's {@code i}th shop. */
	static View row(ListView list, int i) {
		// Rows are children of the visible window. With one header, shop 0 and nothing scrolled,
		// the index is 1 + 0 − 0 = 1. A shop scrolled out of view has no child at its index, and
		// getChildAt then gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}
}
