/*
 * Checks the followed-shops-and-dishes screen by writing Db.Fav records straight into the server,
 * logging in, and then reading the list rows by their shown texts. A favourite pairs a targetType
 * with a targetId: 2 marks a shop and 1 a dish, as follows and targets use them. An unfollow is
 * checked on screen, with the toast, and in the server's favourites through targets. Rows are
 * found by text with row, and the dish page is reached through the pager's second title.
 */
package cn.britevan.hme;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyCollectActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Followed shops and dishes (MyCollectActivity), opened from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Test
	public void listsTheFollowedShopsAndDishesAndUnfollowsFromTheList() {
		MainActivity m = launchToMain();
		Db.User u = ProfileTest.newUser(0);
		Db.Shop a, b;
		Db.Dish d;
		synchronized (server().db) {
			a = server().db.shops.get(0);
			b = server().db.shops.get(3);
			// The dish is taken from another shop, so its row shows that shop's name and opens
			// that shop's menu.
			d = server().db.shops.get(1).dishes.get(0);
		}
		// The pairs are (2, a), (2, b) and (1, d): two shops and one dish.
		follows(u, 2, a.shopId, 2, b.shopId, 1, d.dishId);
		// The favourites are written first, so the screen finds them on its first load after
		// login.
		logIn(u.phone, u.password);
		MyCollectActivity c = myCollect(m);
		ListView shops = (ListView) c.findViewById(R.id.my_collect_shop_listview);
		waitFor("the shops", () -> texts(shops).containsAll(Arrays.asList(a.shopName, a.address, b.shopName, b.address)));

		click(row(shops, b.shopName).findViewById(R.id.listitem_my_collect_shop_cancel));
		waitFor("the unfollow", () -> !texts(shops).contains(b.shopName));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The server's shop favourites for this user must come down to only a.
		ProfileTest.held("the shop unfollowed", () -> targets(u, 2).equals(Arrays.asList(a.shopId)));
		assertTrue(texts(shops).contains(a.shopName));

		ListView dishes = dishPage(c);
		// A dish row shows its shop's name, which nameOf looks up on the server.
		waitFor("the dishes", () -> texts(dishes).containsAll(Arrays.asList(d.dishName, nameOf(d.shopId))));
		click(row(dishes, d.dishName).findViewById(R.id.listitem_my_collect_dish_cancel));
		waitFor("the unfollow", () -> !texts(dishes).contains(d.dishName));
		ProfileTest.held("the dish unfollowed", () -> targets(u, 1).isEmpty());
	}

	@Test
	public void opensAFollowedShopAndTheMenuOfAFollowedDishsShop() {
		MainActivity m = launchToMain();
		Db.User u = ProfileTest.newUser(0);
		Db.Shop a;
		Db.Dish d;
		synchronized (server().db) {
			a = server().db.shops.get(2);
			d = server().db.shops.get(4).dishes.get(1);
		}
		follows(u, 2, a.shopId, 1, d.dishId);
		logIn(u.phone, u.password);
		MyCollectActivity c = myCollect(m);
		ListView shops = (ListView) c.findViewById(R.id.my_collect_shop_listview);
		waitFor("the shops", () -> texts(shops).contains(a.shopName));
		click(row(shops, a.shopName).findViewById(R.id.listitem_my_collect_content));
		ShopDetailsActivity details = follow(c, ShopDetailsActivity.class);
		// The details screen gets the shop through the "shopId" extra.
		assertEquals(a.shopId, details.getIntent().getLongExtra("shopId", 0));
		waitFor("the shop's details", () -> texts(details.getWindow().getDecorView()).contains(a.shopName));

		ListView dishes = dishPage(c);
		waitFor("the dishes", () -> texts(dishes).contains(d.dishName));
		click(row(dishes, d.dishName).findViewById(R.id.listitem_my_collect_dish_content));
		DishsActivity menu = follow(c, DishsActivity.class);
		// A followed dish opens its shop's menu, keyed by the dish's shopId and not by the dish.
		assertEquals(d.shopId, menu.getIntent().getLongExtra("shopId", 0));
		waitFor("the shop's menu", () -> texts(menu.getWindow().getDecorView()).contains(d.dishName));
	}

	/** The user follows each (targetType, targetId) pair, as the shop and dish screens store it. */
	private static void follows(Db.User u, long... typeAndId) {
		synchronized (server().db) {
			// The varargs are read two at a time as type then id, so an odd count fails on the
			// last read.
			for (int i = 0; i < typeAndId.length; i += 2) {
				Db.Fav f = new Db.Fav();
				f.userId = u.userId;
				f.targetType = (int) typeAndId[i];
				f.targetId = typeAndId[i + 1];
				server().db.favorites.add(f);
			}
		}
	}

	private static List<Long> targets(Db.User u, int type) {
		List<Long> out = new java.util.ArrayList<>();
		for (Db.Fav f : server().db.favorites) {
			// Only this user's favourites of the given type count, in the order they were stored.
			if (f.userId == u.userId && f.targetType == type) {
				out.add(f.targetId);
			}
		}
		return out;
	}

	private static String nameOf(long shopId) {
		synchronized (server().db) {
			return server().db.shop(shopId).shopName;
		}
	}

	private static MyCollectActivity myCollect(MainActivity m) {
		// The collect entry lives on the "my" tab, so that tab is opened first.
		click(m, R.id.main_tab4);
		click(m, R.id.my_collect_item);
		// Like the other entries, it goes through a check before the screen is started.
		waitFor("the follows screen", () -> shadowOf(m).peekNextStartedActivity() != null);
		return follow(m, MyCollectActivity.class);
	}

	/** The "菜品" title turns the pager to the dish page, which then loads. */
	private static ListView dishPage(MyCollectActivity c) {
		// Child 1 of the pager view holds the titles, and title 1 is the dish page.
		ViewGroup titles = (ViewGroup) ((ViewGroup) c.findViewById(R.id.userinfo_ptcv)).getChildAt(1);
		click(titles.getChildAt(1));
		// The dish page loads only once it is turned to, so the pass gives it time.
		pass(java.time.Duration.ofMillis(1000));
		return (ListView) c.findViewById(R.id.my_collect_dish_listview);
	}

	/** The shown row whose texts hold {@code text}. */
	private static ViewGroup row(ListView list, String text) {
		// Only the rows the ListView has laid out are searched, not every item in its adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		// A missing row fails the test at once instead of returning null.
		throw new AssertionError("no row shows " + text);
	}
}
