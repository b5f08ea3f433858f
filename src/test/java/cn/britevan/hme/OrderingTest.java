package cn.britevan.hme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.BookingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Job 10: the menu of a shop, by dish type and page by page, with and without pictures, and a dish's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

	@Before
	public void forgetTheLastTest() {
		forgetLastTest();
	}

	@Test
	public void browseTheMenuByTypeAndPageAndPickDishesWithAndWithoutPictures() {
		DishsActivity ds = openMenu(launchToMain(), "外滩牛排屋");
		View pic = menu(ds, "OrderDishsPicFragment");
		ListView types = pic.findViewById(R.id.order_dishs_pic_listview_dishtype);
		ListView dishes = pic.findViewById(R.id.order_dishs_pic_listview_dishs);
		assertEquals(Arrays.asList("全部", "主菜", "汤与甜点", "酒水饮品"), texts(types));
		// 21 dishes: the first page of 20, then the last one once the list is scrolled to its end
		assertEquals(20, shown());
		assertEquals("正在加载", footer(dishes));
		dishes.setSelection(dishes.getCount() - 1);
		dishes.fling(5000);
		waitFor("the second page", () -> shown() == 21);
		pass(Duration.ofMillis(500));
		assertEquals("没有更多数据了", footer(dishes));
		assertNotNull(row(dishes, R.id.listitem_order_dishs_show_name, "香槟"));

		shadowOf(types).performItemClick(2);
		waitFor("the soups and desserts", () -> shown() == 2);
		pass(Duration.ofMillis(500));
		assertEquals(Arrays.asList("罗宋汤", "提拉米苏"), names(dishes, R.id.listitem_order_dishs_show_name));
		View soup = add(pic, "罗宋汤");
		click(((ViewGroup) ((ViewGroup) soup.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(0)).getChildAt(2));
		assertEquals("2", ((TextView) pic.findViewById(R.id.dishs_selected_count)).getText().toString());

		// the list without pictures shows the same choice and takes it back
		click(pic.findViewById(R.id.com_title_right2));
		pass(Duration.ofMillis(800));
		assertNull(ds.getSupportFragmentManager().findFragmentByTag("OrderDishsPicFragment"));
		View plain = ds.getSupportFragmentManager().findFragmentByTag("OrderDishsNoPicFragment").getView();
		ListView plainDishes = plain.findViewById(R.id.order_dishs_pic_listview_dishs);
		assertEquals(Arrays.asList("罗宋汤", "提拉米苏"), names(plainDishes, R.id.listitem_order_dishs_no_pic_name));
		ViewGroup count = row(plainDishes, R.id.listitem_order_dishs_no_pic_name, "罗宋汤").findViewById(R.id.add_remove_view);
		assertEquals("2", ((TextView) count.getChildAt(1)).getText().toString().trim());
		assertEquals("2", ((TextView) plain.findViewById(R.id.dishs_selected_count)).getText().toString());
		click(count.getChildAt(0));
		click(count.getChildAt(0));
		pass(Duration.ofMillis(500));
		assertEquals(0, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
		assertEquals(View.GONE, plain.findViewById(R.id.order_dishs_selected_lin).getVisibility());
		ViewGroup tea = row(plainDishes, R.id.listitem_order_dishs_no_pic_name, "提拉米苏").findViewById(R.id.add_remove_view);
		click(tea.getChildAt(2));
		pass(Duration.ofMillis(500));
		assertEquals(1, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());

		// a guest who wants to order is asked to log in first
		click(plain.findViewById(R.id.order_dishs_selected_lin));
		follow(ds, LoginActivity.class);
	}

	@Test
	public void aDishsDetailsAddAndFollowItButASoldOutDishCannotBeAdded() {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		DishsActivity ds = openMenu(m, "外滩牛排屋");
		View pic = menu(ds, "OrderDishsPicFragment");
		ListView dishes = pic.findViewById(R.id.order_dishs_pic_listview_dishs);
		View steak = row(dishes, R.id.listitem_order_dishs_show_name, "西冷牛排");
		shadowOf(dishes).performItemClick(dishes.getPositionForView(steak));
		pass(Duration.ofMillis(500));
		TextView follow = find(R.id.shop_details_lin_text_collect);
		waitFor("the dish's follow state", () -> "收藏".equals(follow.getText().toString()));
		assertEquals(Arrays.asList("西冷牛排", "¥148.0/份", "消费即送1积分", "加入菜单", "收藏", "分享"), texts(find(R.id.dish_details_dish_name).getRootView()));

		click(find(R.id.dish_details_lin_collect));
		waitFor("the follow", () -> "已收藏".equals(follow.getText().toString()));
		assertEquals("收藏成功", getTextOfLatestToast());
		int steakId = dishId(4, "西冷牛排");
		assertTrue(followed(u, steakId));
		ViewGroup add = find(R.id.add_dish_view1);
		click(add.getChildAt(1));
		pass(Duration.ofMillis(500));
		click(((ViewGroup) add.getChildAt(0)).getChildAt(2));
		click(find(R.id.dish_details_lin_collect));
		waitFor("the unfollow", () -> "收藏".equals(follow.getText().toString()));
		assertEquals("取消收藏成功", getTextOfLatestToast());
		assertFalse(followed(u, steakId));
		click(find(R.id.center_pop_window_bg));
		pass(Duration.ofMillis(500));
		assertEquals(2, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMap().get(steakId).quantity);
		assertEquals(" 2 ", ((TextView) ((ViewGroup) ((ViewGroup) steak.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(0)).getChildAt(1)).getText().toString());
		assertEquals("2", ((TextView) pic.findViewById(R.id.dishs_selected_count)).getText().toString());

		// sold out: neither the list nor the details put the dish in the cart
		View pasta = row(dishes, R.id.listitem_order_dishs_show_name, "意式肉酱面");
		ViewGroup soldOut = (ViewGroup) ((ViewGroup) pasta.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(1);
		assertEquals("卖完了哦", ((TextView) soldOut.getChildAt(0)).getText().toString());
		soldOut.performClick();
		shadowOf(dishes).performItemClick(dishes.getPositionForView(pasta));
		pass(Duration.ofMillis(500));
		ViewGroup addPasta = find(R.id.add_dish_view1);
		assertEquals("卖完了哦", ((TextView) ((ViewGroup) addPasta.getChildAt(1)).getChildAt(0)).getText().toString());
		addPasta.getChildAt(1).performClick();
		pass(Duration.ofMillis(500));
		assertNull(MyApplication.getOrderDishsFragmentInfo().getSelectedDishMap().get(dishId(4, "意式肉酱面")));
		assertEquals(2, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
	}

	static DishsActivity openMenu(MainActivity m, String shop) {
		ShopDetailsActivity d = openShop(m, shop);
		click(d, R.id.shop_details_lookmenu);
		return follow(d, DishsActivity.class);
	}

	private static int shown() {
		return MyApplication.getOrderDishsFragmentInfo().getDishList().size();
	}

	private static String footer(ListView list) {
		try {
			java.lang.reflect.Field f = cn.britevan.hme.view.MyListView1.class.getDeclaredField("mLoadTextView");
			f.setAccessible(true);
			return ((TextView) f.get(list)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> names(ListView list, int id) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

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
