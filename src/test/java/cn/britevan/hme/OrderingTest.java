/*
 * Covers the menu screen of a shop: a guest browses it page by page and by dish type, picks dishes
 * in the picture list, finds the same choice in the plain list, is sent to log in on ordering, and
 * takes the dishes back. A logged-in user opens a dish's details, follows and unfollows it, adds
 * it, and cannot add a sold-out dish. The selection is checked through picked(), and the follows
 * through the backend Db read under its lock. openMenu and dishId are shared with other tests.
 */
package cn.britevan.hme;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import backend.Db;
import cn.britevan.hme.activity.*;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.R.id.*;
import static cn.britevan.hme.BookingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The menu of a shop, by dish type and page by page, with and without pictures, and a dish's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderingTest {

	@Test
	public void browseTheMenuByTypeAndPageAndPickDishesWithAndWithoutPictures() {
		DishsActivity ds = openMenu(launchToMain(), "外滩牛排屋");
		View pic = menu(ds);
		ListView types = pic.findViewById(order_dishs_pic_listview_dishtype);
		ListView dishes = pic.findViewById(order_dishs_pic_listview_dishs);
		assertEquals(Arrays.asList("全部", "主菜", "汤与甜点", "酒水饮品"), texts(types));
		// 21 dishes: the first page of 20, then the last one once the list is scrolled to its end
		assertEquals("20 正在加载", shown() + " " + footer(dishes));
		// Moving to the last row and flinging reaches the end of the list, which makes it load the
		// next page.
		dishes.setSelection(dishes.getCount() - 1);
		dishes.fling(5000);
		waitFor("the second page", () -> shown() == 21);
		// The pause lets the footer change after the last page arrives.
		pass(Duration.ofMillis(500));
		assertEquals("没有更多数据了", footer(dishes));
		row(dishes, listitem_order_dishs_show_name, "香槟");

		// Position 2 is the third type in the list checked above.
		shadowOf(types).performItemClick(2);
		waitFor("the soups and desserts", () -> shown() == 2);
		pass(Duration.ofMillis(500));
		assertEquals(Arrays.asList("罗宋汤", "提拉米苏"), column(dishes, listitem_order_dishs_show_name));
		// The price must stay on a single line.
		assertEquals(1, ((TextView) row(dishes, listitem_order_dishs_show_name, "罗宋汤").findViewById(listitem_order_dishs_show_money)).getLineCount());
		click(child(add(pic, "罗宋汤").findViewById(listitem_dishs_add_dish_view1), 0, 2));

		// the list without pictures shows the same choice and takes it back
		click(pic.findViewById(com_title_right2));
		pass(Duration.ofMillis(800));
		// The picture fragment is removed, not just hidden.
		assertNull(ds.getSupportFragmentManager().findFragmentByTag("OrderDishsPicFragment"));
		View plain = ds.getSupportFragmentManager().findFragmentByTag("OrderDishsNoPicFragment").getView();
		ListView plainDishes = plain.findViewById(order_dishs_pic_listview_dishs);
		assertEquals(Arrays.asList("罗宋汤", "提拉米苏"), column(plainDishes, listitem_order_dishs_no_pic_name));
		View count = row(plainDishes, listitem_order_dishs_no_pic_name, "罗宋汤").findViewById(add_remove_view);
		// The count text is padded with a space on each side.
		assertEquals(" 2 ", ((TextView) child(count, 1)).getText().toString());
		assertEquals("2", ((TextView) plain.findViewById(dishs_selected_count)).getText().toString());
		// a guest who wants to order is asked to log in first
		click(plain.findViewById(order_dishs_selected_lin));
		follow(ds, LoginActivity.class);
		// Two taps on the minus bring the soup's count from 2 to 0.
		click(child(count, 0));
		click(child(count, 0));
		pass(Duration.ofMillis(500));
		// With nothing picked, the selection bar is hidden.
		assertEquals(0, picked().getSelectedDishMapCount());
		assertEquals(View.GONE, plain.findViewById(order_dishs_selected_lin).getVisibility());
	}

	@Test
	public void aDishsDetailsAddAndFollowItButASoldOutDishCannotBeAdded() {
		Db.User u = newUser();
		DishsActivity ds = openMenu(start(u), "外滩牛排屋");
		View pic = menu(ds);
		ListView dishes = pic.findViewById(order_dishs_pic_listview_dishs);
		View steak = row(dishes, listitem_order_dishs_show_name, "西冷牛排");
		// The row's position is looked up from its view, so any header rows are taken into
		// account.
		shadowOf(dishes).performItemClick(dishes.getPositionForView(steak));
		pass(Duration.ofMillis(500));
		TextView follow = find(shop_details_lin_text_collect);
		// A new user's dish starts out not followed.
		waitFor("the dish's follow state", () -> "收藏".equals(follow.getText().toString()));
		// The texts are compared in the order they appear on the details view.
		assertEquals(Arrays.asList("西冷牛排", "¥148.0/份", "消费即送1积分", "加入菜单", "收藏", "分享"), texts(find(dish_details_dish_name).getRootView()));
		click(find(dish_details_lin_collect));
		waitFor("the follow", () -> "已收藏".equals(follow.getText().toString()));
		// The steak's id is read from the Db's shop 4.
		int steakId = dishId(4, "西冷牛排");
		// The toast and the stored favourite are checked in one assert.
		assertEquals("收藏成功 true", getTextOfLatestToast() + " " + followed(u, steakId));
		View add = find(add_dish_view1);
		click(child(add, 1));
		pass(Duration.ofMillis(500));
		click(child(add, 0, 2));
		click(find(dish_details_lin_collect));
		waitFor("the unfollow", () -> "收藏".equals(follow.getText().toString()));
		assertEquals("取消收藏成功 false", getTextOfLatestToast() + " " + followed(u, steakId));
		pop(center_pop_window_bg);
		// Back on the list, the steak's row shows the two added in the details view.
		assertEquals(" 2 ", ((TextView) child(steak.findViewById(listitem_dishs_add_dish_view1), 0, 1)).getText().toString());
		assertEquals("2", ((TextView) pic.findViewById(dishs_selected_count)).getText().toString());

		// sold out: neither the list nor the details put the dish in the cart
		View pasta = row(dishes, listitem_order_dishs_show_name, "意式肉酱面");
		// The add control's second child is the sold-out label.
		View soldOut = child(pasta.findViewById(listitem_dishs_add_dish_view1), 1);
		assertEquals("卖完了哦", ((TextView) child(soldOut, 0)).getText().toString());
		soldOut.performClick();
		shadowOf(dishes).performItemClick(dishes.getPositionForView(pasta));
		pass(Duration.ofMillis(500));
		View addPasta = child(find(add_dish_view1), 1);
		assertEquals("卖完了哦", ((TextView) child(addPasta, 0)).getText().toString());
		addPasta.performClick();
		pass(Duration.ofMillis(500));
		// After the taps on the sold-out dish, only the steak is picked, with a count of 2.
		assertEquals("[" + steakId + "] 2", picked().getSelectedDishMap().keySet() + " "
				+ picked().getSelectedDishMapCount());
	}

	static DishsActivity openMenu(MainActivity m, String shop) {
		ShopDetailsActivity d = openShop(m, shop);
		click(d, shop_details_lookmenu);
		return follow(d, DishsActivity.class);
	}

	/**
	 * The number of dishes loaded so far, which grows as pages arrive.
	 */
	private static int shown() {
		return picked().getDishList().size();
	}

	/** What the list's loading row says. */
	private static String footer(ListView list) {
		try {
			// The loading row is read from MyListView1's private field; a list of another class
			// makes f.get throw IllegalArgumentException, which isn't caught here.
			java.lang.reflect.Field f = cn.britevan.hme.view.MyListView1.class.getDeclaredField("mLoadTextView");
			f.setAccessible(true);
			return ((TextView) f.get(list)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the first dish with that exact name at the shop.
	 */
	static int dishId(long shopId, String name) {
		synchronized (server().db) {
			for (Db.Dish d : server().db.shop(shopId).dishes) {
				if (d.dishName.equals(name)) {
					return d.dishId;
				}
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * A favourite matches on the user, targetType 1 and the dish id.
	 */
	private static boolean followed(Db.User u, int dishId) {
		synchronized (server().db) {
			for (Db.Fav f : server().db.favorites) {
				if (f.userId == u.userId && f.targetType == 1 && f.targetId == dishId) {
					return true;
				}
			}
			return false;
		}
	}
}
