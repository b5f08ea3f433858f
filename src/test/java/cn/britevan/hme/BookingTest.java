package cn.britevan.hme;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import backend.Db;
import cn.britevan.hme.activity.AppointmentActivity;
import cn.britevan.hme.activity.ChooseDateTimeActivity;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.OrderDishsSelectedActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Job 9: book a table from a shop's details: time, people, room, contact; then the dishes and the prepayment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void forgetTheLastTest() {
		forgetLastTest();
	}

	@Test
	public void bookATableForTwoWithARoomAndADishThenPay() {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		ShopDetailsActivity d = openShop(m, "外滩牛排屋");
		click(d, R.id.shop_details_appotinment);
		AppointmentActivity a = follow(d, AppointmentActivity.class);
		assertEquals(u.nickname, text(a, R.id.appointment_contact_person_edit));
		assertEquals(u.phone, text(a, R.id.appointment_contact_phones_edit));
		ChooseDateTimeActivity c = chooser(a);
		String day = day(c, 1, 3);
		time(c, a, "18:30");
		assertEquals(day + " 18:30", text(a, R.id.appointment_dining_time_text));
		click(((ViewGroup) a.findViewById(R.id.add_remove_view)).getChildAt(2));
		tap(a.findViewById(R.id.on_off_view));
		((TextView) a.findViewById(R.id.appointment_tips_edit)).setText("靠窗");
		click(a, R.id.appointment_go_order_dishs);

		DishsActivity ds = follow(a, DishsActivity.class);
		View menu = menu(ds, "OrderDishsPicFragment");
		View steak = add(menu, "西冷牛排");
		click(((ViewGroup) ((ViewGroup) steak.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(0)).getChildAt(2));
		OrderDishsSelectedActivity cart = cart(ds, menu);
		assertTrue(texts(cart.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("西冷牛排", " 2 ", "2菜品", "¥296")));
		click(cart, R.id.order_dishs_slected_footer_ok);
		waitFor("the payment page", () -> shadowOf(cart).peekNextStartedActivity() != null);
		WebActivity pay = follow(cart, WebActivity.class);

		Db.Order o = lastOrder(u);
		assertTrue(shadowOf((android.webkit.WebView) pay.findViewById(R.id.webv)).getLastLoadedUrl().contains("orderNo=" + o.orderNo));
		assertEquals(4, o.shopId);
		assertEquals(day + " 18:30:00", o.bookedTime);
		assertEquals(2, o.peopleNumber);
		assertEquals(1, o.isNeedRoom);
		assertEquals(u.nickname + " " + u.phone + " 靠窗", o.contact + " " + o.contactPhone + " " + o.comment);
		assertEquals("orderType 1 orderState 5", "orderType " + o.orderType + " orderState " + o.orderState);
		assertEquals(1, o.lines.size());
		assertEquals("西冷牛排 2", o.lines.get(0).dishName + " " + o.lines.get(0).quantity);
		assertEquals(296, o.prepayAmount, 0.001);
	}

	@Test
	public void bookingWantsATimeOnTheShopsDaysANameAndAPhone() {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		ShopDetailsActivity none = openShop(m, "麻辣诱惑");
		assertEquals(View.GONE, none.findViewById(R.id.shop_details_appotinment).getVisibility());
		none.finish();
		ShopDetailsActivity d = openShop(m, "外滩牛排屋");
		click(d, R.id.shop_details_appotinment);
		AppointmentActivity a = follow(d, AppointmentActivity.class);
		click(a, R.id.appointment_go_order_dishs);
		assertEquals("亲，没有预定时间，臣妾做不到啊", getTextOfLatestToast());

		// the shop takes no bookings on Mondays: the day is refused and no times are offered
		ChooseDateTimeActivity c = chooser(a);
		day(c, 1, 1);
		assertEquals("商家不接受当天的预定", getTextOfLatestToast());
		assertEquals(0, ((RecyclerView) c.findViewById(R.id.choose_date_time_hlistview11)).getAdapter().getItemCount());
		day(c, 1, 7);
		time(c, a, "22:00");

		for (int field : new int[] { R.id.appointment_contact_person_edit, R.id.appointment_contact_phones_edit }) {
			((TextView) a.findViewById(field)).setText(" ");
			click(a, R.id.appointment_go_order_dishs);
			assertEquals(field == R.id.appointment_contact_person_edit ? "亲，没有您的尊名，臣妾做不到啊" : "亲，没有您的电话，臣妾做不到啊", getTextOfLatestToast());
			assertNull(shadowOf(a).peekNextStartedActivity());
			((TextView) a.findViewById(field)).setText("王先生");
		}
		click(a, R.id.appointment_go_order_dishs);
		follow(a, DishsActivity.class);
	}

	// ---- steps shared by the booking, ordering and cart tests ----

	/**
	 * What the last test leaves in statics that freshInstall keeps: the app's activity stack, and the
	 * animations of the nineoldandroids library, which wait on a frame message that Robolectric drops
	 * between tests and so would stall those of the next test.
	 */
	static void forgetLastTest() {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		try {
			java.lang.reflect.Field f = cn.britevan.hme.base1.BaseActivityManager.class.getDeclaredField("activityStack");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A user of this test's own, so that the orders it makes are the only ones it has. */
	static Db.User newUser() {
		Db db = server().db;
		synchronized (db) {
			Db.User u = new Db.User();
			for (Db.User o : db.users) {
				u.userId = Math.max(u.userId, o.userId);
			}
			u.userId++;
			u.phone = String.format("137%08d", u.userId);
			u.password = "123456";
			u.nickname = "食客" + u.userId;
			db.users.add(u);
			return u;
		}
	}

	static Db.Order lastOrder(Db.User u) {
		synchronized (server().db) {
			Db.Order last = null;
			for (Db.Order o : server().db.orders) {
				if (o.userId == u.userId) {
					last = o;
				}
			}
			return last;
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger put down on {@code v} and lifted. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		pass(Duration.ofMillis(500));
	}

	/** Opens the shop from the home list and waits for its details. */
	static ShopDetailsActivity openShop(MainActivity m, String name) {
		ListView list = (ListView) m.findViewById(R.id.homelist_listview);
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof ShopDO && ((ShopDO) ad.getItem(i)).shopName.equals(name)) {
				click(ad.getView(i, null, list).findViewById(R.id.homelist_listitem_content));
				waitFor("the shop details", () -> shadowOf(m).peekNextStartedActivity() != null);
				ShopDetailsActivity d = follow(m, ShopDetailsActivity.class);
				waitFor("the shop's details", () -> name.equals(text(d, R.id.shop_details_shopname)));
				return d;
			}
		}
		throw new AssertionError("no shop " + name);
	}

	/** The row of {@code list} whose view {@code id} shows {@code text}, scrolled into sight. */
	static View row(View list, int id, String text) {
		ViewGroup l = (ViewGroup) list;
		for (int at = 0; at < (l instanceof ListView ? ((ListView) l).getCount() : 1); at++) {
			if (l instanceof ListView) {
				((ListView) l).setSelection(at);
				pass(Duration.ofMillis(50));
			}
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = l.getChildAt(i).findViewById(id);
				if (t != null && text.equals(t.getText().toString())) {
					return l.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row shows " + text + " in " + texts(list));
	}

	/** Opens the booking time chooser of {@code a} and waits for the shop's days. */
	static ChooseDateTimeActivity chooser(AppointmentActivity a) {
		click(a, R.id.appointment_dining_time);
		ChooseDateTimeActivity c = follow(a, ChooseDateTimeActivity.class);
		waitFor("the days", () -> ((ViewPager) c.findViewById(R.id.choose_date_viewpager)).getAdapter().getCount() > 0);
		return c;
	}

	/** Taps the day of column {@code col} (1 = Monday) {@code week} weeks on; its date. */
	static String day(ChooseDateTimeActivity c, int week, int col) {
		ViewPager pager = (ViewPager) c.findViewById(R.id.choose_date_viewpager);
		pager.setCurrentItem(week);
		pass(Duration.ofMillis(500));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		day.add(Calendar.DAY_OF_MONTH, 7 * week + col - ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		String id = "pageritem_choose_date_rel" + col;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (("" + day.get(Calendar.DAY_OF_MONTH)).equals(((TextView) page.findViewById(c.getResources().getIdentifier(id + "_text", "id", c.getPackageName()))).getText().toString())) {
				click(page.findViewById(c.getResources().getIdentifier(id, "id", c.getPackageName())));
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				f.setTimeZone(day.getTimeZone());
				return f.format(day.getTime());
			}
		}
		throw new AssertionError("no page shows " + day.getTime());
	}

	/** Taps the time {@code hm} and hands the chooser's answer back to the booking screen. */
	static void time(ChooseDateTimeActivity c, AppointmentActivity a, String hm) {
		RecyclerView times = (RecyclerView) c.findViewById(R.id.choose_date_time_hlistview11);
		for (int at = 0; at < times.getAdapter().getItemCount(); at++) {
			times.scrollToPosition(at);
			pass(Duration.ofMillis(50));
			for (int i = 0; i < times.getChildCount(); i++) {
				if (hm.equals(((TextView) times.getChildAt(i)).getText().toString())) {
					click(times.getChildAt(i));
					assertTrue(c.isFinishing());
					shadowOf(a).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
					return;
				}
			}
		}
		throw new AssertionError("no time " + hm);
	}

	/** The view of the dish list fragment {@code tag} of the menu, once its dishes are in. */
	static View menu(DishsActivity ds, String tag) {
		waitFor("the dishes", () -> MyApplication.getOrderDishsFragmentInfo().getDishList().size() > 0);
		pass(Duration.ofMillis(500));
		return ds.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Puts the dish on the menu of the picture list into the cart; its row. */
	static View add(View menu, String dish) {
		View row = row(menu.findViewById(R.id.order_dishs_pic_listview_dishs), R.id.listitem_order_dishs_show_name, dish);
		click(((ViewGroup) row.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(1));
		pass(Duration.ofMillis(500));
		return row;
	}

	/** Opens the cart from the menu's selected bar and waits for the shop's must-have dishes. */
	static OrderDishsSelectedActivity cart(DishsActivity ds, View menu) {
		click(menu.findViewById(R.id.order_dishs_selected_lin));
		OrderDishsSelectedActivity cart = follow(ds, OrderDishsSelectedActivity.class);
		waitFor("the must-have dishes", () -> !MyApplication.getLoadingDialog(cart).isShowing());
		pass(Duration.ofMillis(500));
		return cart;
	}
}
