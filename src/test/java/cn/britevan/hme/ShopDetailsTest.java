/*
 * Opens a shop's details in two ways and compares what the screen shows with the shop's record in
 * the test server's database. The first test comes from the home list as a logged-in user: it
 * follows the shop, checks the server's favourites, reopens the shop to see that state return,
 * unfollows, shares by text message, and opens the menu and booking screens. The second test comes
 * from a search as a guest. It holds the database lock so that taps land before any data arrives,
 * and it checks that follow and share both send the guest to log in without writing anything.
 */
package cn.britevan.hme;

import android.content.Intent;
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

import backend.Db;
import cn.britevan.hme.activity.AppointmentActivity;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A shop's details from the home list: info, photos, follow and unfollow, share, on to the menu and booking. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailsTest {

	@Test
	public void aShopShowsItsInfoAndPhotosIsFollowedAndUnfollowedAndShared() {
		MainActivity m = launchToMain();
		logIn("13900139000", "654321");
		ListView list = (ListView) m.findViewById(R.id.homelist_listview);
		ShopDO first = StartTest.shops(list).get(0);
		// The shop is looked up on the server by the id the list row carries, so the expected
		// texts come from the same record.
		Db.Shop shop = server().db.shop(first.shopId);
		ShopDetailsActivity d = open(m, list);
		List<String> shown = texts(d.getWindow().getDecorView());
		assertTrue(shown.contains(shop.address));
		assertTrue(shown.contains("营业时间：" + shop.startTime + "-" + shop.endTime));
		// The rebate rate is a fraction string. For example, "0.08" gives Math.round(8.0) = 8, so
		// the text ends in "8%".
		assertTrue(shown.contains("本店支持吃饭赚钱，奖励" + Math.round(Double.parseDouble(shop.rebateRate) * 100) + "%"));

		// the photos: the shop's gallery pictures, one at a time
		click(d, R.id.shop_details_logo);
		pass(Duration.ofMillis(400));
		// The counter "1/2" means the first of two gallery pictures is shown.
		assertEquals("1/2", ((TextView) find(R.id.pictrue_browse_tips_show)).getText().toString());

		// follow: the server holds it, and the next visit shows it from there; then unfollow
		TextView follow = (TextView) d.findViewById(R.id.shop_details_lin_text_collect);
		// The follow label is set only after the screen loads the follow state, so the test waits
		// for its first value before tapping.
		waitFor("the follow state", () -> "收藏".equals(follow.getText().toString()));
		click(d, R.id.shop_details_lin_collect);
		waitFor("the follow", () -> "已收藏".equals(follow.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// follows reads the server's favourites directly, which proves the tap reached the server
		// and did not only change the label.
		assertTrue(follows(2, shop.shopId));
		d.finish();
		ShopDetailsActivity again = open(m, list);
		TextView follow2 = (TextView) again.findViewById(R.id.shop_details_lin_text_collect);
		waitFor("the follow state", () -> "已收藏".equals(follow2.getText().toString()));
		click(again, R.id.shop_details_lin_collect);
		waitFor("the unfollow", () -> "收藏".equals(follow2.getText().toString()));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(2, shop.shopId));

		// share: the channels come from the server; a text message carries the shop and its link
		click(again, R.id.shop_details_lin_share);
		// The popup may not exist yet, so find is checked for null before its six channel children
		// are counted.
		waitFor("the share channels", () -> find(R.id.popwindow_share_csgv) != null && ((ViewGroup) find(R.id.popwindow_share_csgv)).getChildCount() == 6);
		ViewGroup channels = find(R.id.popwindow_share_csgv);
		// Child 0 is the text-message channel. Its intent's sms_body carries the shop name and a
		// link containing the shop id.
		click(channels.getChildAt(0));
		pass(Duration.ofMillis(400));
		Intent sms = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(shop.shopName));
		assertTrue(sms.getStringExtra("sms_body").contains("shopId=" + shop.shopId));

		// on to the menu and to booking
		click(again, R.id.shop_details_lookmenu);
		// The -1 default makes a missing shopId extra fail the comparison.
		assertEquals(shop.shopId, follow(again, DishsActivity.class).getIntent().getLongExtra("shopId", -1));
		click(again, R.id.shop_details_appotinment);
		assertEquals(shop.shopId, follow(again, AppointmentActivity.class).getIntent().getLongExtra("shopId", -1));
	}

	@Test
	public void aGuestMustLogInToFollowOrShareAndAShopTakingNoBookingsOffersOnlyItsMenu() {
		MainActivity m = launchToMain();
		click(m, R.id.home_title_search);
		cn.britevan.hme.activity.SearchActivity s = follow(m, cn.britevan.hme.activity.SearchActivity.class);
		((TextView) s.findViewById(R.id.search_title_search_edit)).setText("麻辣诱惑");
		click(s, R.id.search_title_search_ok);
		ListView list = (ListView) s.findViewById(R.id.search_listview);
		waitFor("the result", () -> StartTest.shops(list).size() == 1);
		click(SearchTest.row(list, 0).findViewById(R.id.homelist_listitem_content));
		ShopDetailsActivity d;
		// before the details have come (the server held), the photos and the phone do nothing
		synchronized (server().db) {
			d = follow(s, ShopDetailsActivity.class);
			click(d, R.id.shop_details_logo);
			click(d, R.id.shop_details_contenct);
		}
		waitFor("the shop's details", () -> "麻辣诱惑".equals(((TextView) d.findViewById(R.id.shop_details_shopname)).getText().toString()));
		// This shop takes no bookings, so the booking button is gone while the menu button stays.
		assertEquals(View.GONE, d.findViewById(R.id.shop_details_appotinment).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.shop_details_lookmenu).getVisibility());

		// Comparing the favourites count before and after shows that the guest's taps wrote
		// nothing. Each tap opens the login screen, which is finished straight away.
		int favourites = server().db.favorites.size();
		click(d, R.id.shop_details_lin_collect);
		follow(d, LoginActivity.class).finish();
		click(d, R.id.shop_details_lin_share);
		follow(d, LoginActivity.class).finish();
		assertEquals(favourites, server().db.favorites.size());
		assertEquals("收藏", ((TextView) d.findViewById(R.id.shop_details_lin_text_collect)).getText().toString());
	}

	/** Taps the list's first shop: the details screen with its info loaded. */
	private static ShopDetailsActivity open(MainActivity m, ListView list) {
		click(SearchTest.row(list, 0).findViewById(R.id.homelist_listitem_content));
		// The tap goes through a check before the details screen starts, so the test waits for any
		// started activity first.
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		ShopDetailsActivity d = follow(m, ShopDetailsActivity.class);
		TextView name = (TextView) d.findViewById(R.id.shop_details_shopname);
		// A non-empty shop name is taken as the sign that the shop's info has arrived.
		waitFor("the shop's details", () -> name.getText().length() > 0);
		return d;
	}

	private static boolean follows(long userId, long shopId) {
		// The favourites list is scanned under the database's lock. targetType 2 is the kind these
		// tests give to a shop favourite.
		synchronized (server().db) {
			for (Db.Fav f : server().db.favorites) {
				if (f.userId == userId && f.targetType == 2 && f.targetId == shopId) {
					return true;
				}
			}
			return false;
		}
	}
}
