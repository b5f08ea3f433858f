/*
 * Drives the app through Robolectric against the test backend to book a table at a shop, checking
 * each screen and then the order the backend stored. The two tests open a shop from the home list
 * and fill the booking form through the date-time chooser. One goes on to the menu, the cart and
 * the payment page; the other runs into each refusal in turn. The static helpers below are the
 * steps that the cart and ordering tests import as well. Each helper waits, or lets time pass,
 * until the screen it returns is ready, so the helpers must be called in screen order. Backend
 * data is read only while holding the lock on server().db.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import backend.Db;
import cn.britevan.hme.activity.*;
import cn.britevan.hme.model.ShopDO;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Book a table from a shop's details: time, people, room, contact; then the dishes and the prepayment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Test
	public void bookATableForTwoWithARoomAndADishThenPay() {
		// The order is later found by this user's id, so the user is made here rather than shared.
		Db.User u = newUser();
		ShopDetailsActivity d = openShop(start(u), "外滩牛排屋");
		click(d, shop_details_appotinment);
		AppointmentActivity a = follow(d, AppointmentActivity.class);
		// The booking form starts filled with the logged-in user's nickname and phone.
		assertEquals(u.nickname + " " + u.phone, text(a, appointment_contact_person_edit) + " " + text(a, appointment_contact_phones_edit));
		ChooseDateTimeActivity c = chooser(a);
		// Column 3 one week on is next week's Wednesday; the returned date is later checked
		// against the stored booking time.
		String day = day(c, 1, 3);
		time(c, a, "18:30");
		// Child 2 of the people counter is its increase button; one press gives the party of 2
		// that the order records.
		click(child(a.findViewById(add_remove_view), 2));
		// The room switch is turned on by a touch rather than a click, and this is stored as
		// isNeedRoom 1.
		tap(a.findViewById(on_off_view));
		((TextView) a.findViewById(appointment_tips_edit)).setText("靠窗");
		click(a, appointment_go_order_dishs);

		DishsActivity ds = follow(a, DishsActivity.class);
		View menu = menu(ds);
		// Child 2 inside the first child of the dish's add control raises its quantity to 2, which
		// the cart shows as " 2 " and "2菜品".
		click(child(add(menu, "西冷牛排").findViewById(listitem_dishs_add_dish_view1), 0, 2));
		OrderDishsSelectedActivity cart = cart(ds, menu);
		assertTrue(texts(cart.getWindow().getDecorView()).containsAll(Arrays.asList("西冷牛排", " 2 ", "2菜品", "¥296")));
		click(cart, order_dishs_slected_footer_ok);
		// Submitting the cart goes to the backend first, so the payment page starts only after a
		// wait.
		waitFor("the payment page", () -> shadowOf(cart).peekNextStartedActivity() != null);
		WebActivity pay = follow(cart, WebActivity.class);
		Db.Order o = lastOrder(u);
		// The payment page's URL names the order just stored, which ties the web payment to it.
		assertTrue(shadowOf((android.webkit.WebView) pay.findViewById(webv)).getLastLoadedUrl().contains("orderNo=" + o.orderNo));
		// shop, time, people, room, contact; a booking with dishes (type 1) waits for its prepayment (state 5)
		assertEquals("4 " + day + " 18:30:00 2 1 " + u.nickname + " " + u.phone + " 靠窗 1 5 [西冷牛排 2] 296.0", o.shopId + " " + o.bookedTime + " "
				+ o.peopleNumber + " " + o.isNeedRoom + " " + o.contact + " " + o.contactPhone + " " + o.comment + " " + o.orderType + " "
				+ o.orderState + " " + lines(o) + " " + o.prepayAmount);
	}

	@Test
	public void bookingWantsATimeOnTheShopsDaysANameAndAPhone() {
		Db.User u = newUser();
		ShopDetailsActivity d = openShop(start(u), "外滩牛排屋");
		click(d, shop_details_appotinment);
		AppointmentActivity a = follow(d, AppointmentActivity.class);
		click(a, appointment_go_order_dishs);
		// With no time chosen, the form refuses to go on and says so in a toast.
		assertEquals("亲，没有预定时间，臣妾做不到啊", getTextOfLatestToast());
		// the shop takes no bookings on Mondays: the day is refused and no times are offered
		ChooseDateTimeActivity c = chooser(a);
		// Column 1 is Monday: the refusal toast and an empty time list together show that the day
		// was turned down.
		day(c, 1, 1);
		assertEquals("商家不接受当天的预定", getTextOfLatestToast());
		assertEquals(0, ((RecyclerView) c.findViewById(choose_date_time_hlistview11)).getAdapter().getItemCount());
		// Column 7 is next week's Sunday, which is open, and 22:00 is among its times.
		day(c, 1, 7);
		time(c, a, "22:00");
		// Each contact field in turn is set to a single space, so a field holding only whitespace
		// counts as empty. The other field is still filled, and the blanked field is refilled
		// afterwards, so each round tests only its own field.
		for (int field : new int[] { appointment_contact_person_edit, appointment_contact_phones_edit }) {
			((TextView) a.findViewById(field)).setText(" ");
			click(a, appointment_go_order_dishs);
			assertEquals(field == appointment_contact_person_edit ? "亲，没有您的尊名，臣妾做不到啊" : "亲，没有您的电话，臣妾做不到啊", getTextOfLatestToast());
			assertNull(shadowOf(a).peekNextStartedActivity());
			((TextView) a.findViewById(field)).setText("王先生");
		}
		// With both fields filled and a time set, the form now goes on to the menu.
		click(a, appointment_go_order_dishs);
		follow(a, DishsActivity.class);
	}

	// ---- steps shared by the booking, ordering and cart tests ----

	/** The app started and {@code u} logged in: the main screen. */
	static MainActivity start(Db.User u) {
		// Logging in happens on the main screen that launchToMain returned, so that screen is the
		// one handed back.
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		return m;
	}

	/**
	 * Every order is scanned, and the last one whose userId matches is kept, so it is the newest
	 * as long as orders are appended. The result is null if the user has none.
	 */
	static Db.Order lastOrder(Db.User u) {
		Db.Order last = null;
		synchronized (server().db) {
			for (Db.Order o : server().db.orders) {
				last = o.userId == u.userId ? o : last;
			}
		}
		return last;
	}

	/** The order's dish lines as "name quantity". */
	static String lines(Db.Order o) {
		// The lines are formatted by List.toString; for example, one line of quantity 2 gives
		// "[西冷牛排 2]".
		List<String> out = new ArrayList<>();
		synchronized (server().db) {
			for (Db.Line l : o.lines) {
				out.add(l.dishName + " " + l.quantity);
			}
		}
		return out.toString();
	}

	/** What the app holds as ordered or in the cart. */
	static cn.britevan.hme.model.OrderDishsFragmentInfo picked() {
		return MyApplication.getOrderDishsFragmentInfo();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The child at {@code path} under {@code v}. */
	static View child(View v, int... path) {
		// Each index descends one level, and every step but the last must land on a ViewGroup or
		// the cast fails. For example, path 0, 2 is the third child of the first child.
		for (int i : path) {
			v = ((ViewGroup) v).getChildAt(i);
		}
		return v;
	}

	/** A finger put down on {@code v} and lifted. */
	static void tap(View v) {
		// Both events share one down time, and the up event comes 50 ms after it; the touch at
		// (1,1) lies inside the view. The half second afterwards gives the view's response time to
		// run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		pass(Duration.ofMillis(500));
	}

	/** A click on view {@code id} of the newest popup, and time for its animation. */
	static void pop(int id) {
		click(find(id));
		pass(Duration.ofMillis(500));
	}

	/** Opens the shop from the home list and waits for its details. */
	static ShopDetailsActivity openShop(MainActivity m, String name) {
		ListView list = (ListView) m.findViewById(homelist_listview);
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Only ShopDO items are compared by name; any other adapter item is passed over.
			if (ad.getItem(i) instanceof ShopDO && ((ShopDO) ad.getItem(i)).shopName.equals(name)) {
				// A fresh row view is built from the adapter and its content area clicked, so the
				// shop need not be scrolled into sight.
				click(ad.getView(i, null, list).findViewById(homelist_listitem_content));
				// The first wait is for the details screen to start; the second is for its shop
				// name to be filled in, which happens after the screen opens.
				waitFor("the shop details", () -> shadowOf(m).peekNextStartedActivity() != null);
				ShopDetailsActivity d = follow(m, ShopDetailsActivity.class);
				waitFor("the shop's details", () -> name.equals(text(d, shop_details_shopname)));
				return d;
			}
		}
		throw new AssertionError("no shop " + name);
	}

	/** The row whose view {@code id} shows {@code text}, scrolled into sight. */
	static View row(View list, int id, String text) {
		ListView l = (ListView) list;
		for (int at = 0; at < l.getCount(); at++) {
			// Selecting each position in turn scrolls it into sight, and 50 ms lets the list lay
			// out. After that, only the rows on screen are children to search. The failure message
			// lists every text seen.
			l.setSelection(at);
			pass(Duration.ofMillis(50));
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = l.getChildAt(i).findViewById(id);
				if (t != null && text.equals(t.getText().toString())) {
					return l.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row shows " + text + " in " + texts(list));
	}

	/** The texts of view {@code id} in the rows shown. */
	static List<String> column(View list, int id) {
		List<String> out = new ArrayList<>();
		// Only rows laid out as children are read, not every adapter item. Rows without the view
		// are skipped, so positions in the result may differ from child indexes.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			TextView t = ((ViewGroup) list).getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Opens the time chooser and waits for the shop's days. */
	static ChooseDateTimeActivity chooser(AppointmentActivity a) {
		click(a, appointment_dining_time);
		ChooseDateTimeActivity c = follow(a, ChooseDateTimeActivity.class);
		// The chooser loads the shop's days first; until its pager has pages, no day can be
		// tapped.
		waitFor("the days", () -> ((ViewPager) c.findViewById(choose_date_viewpager)).getAdapter().getCount() > 0);
		return c;
	}

	/** Taps the day of column {@code col} (1 = Monday) {@code week} weeks on; its date. */
	static String day(ChooseDateTimeActivity c, int week, int col) {
		ViewPager pager = (ViewPager) c.findViewById(choose_date_viewpager);
		// The page index is taken as the week: 0 is this week and 1 is next week.
		pager.setCurrentItem(week);
		pass(Duration.ofMillis(500));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar's DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d + 5) % 7 + 1 turns it
		// into Monday 1 to Sunday 7. The offset then moves to column col of the chosen week. For
		// example, on a Wednesday (3) with week 1 and column 1, it gives 7 + 1 − 3 = 5 days on,
		// the next Monday. The same GMT+8 zone is used for both the count and the formatted date.
		day.add(Calendar.DAY_OF_MONTH, 7 * week + col - ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		String id = "pageritem_choose_date_rel" + col;
		// The pager keeps several pages as children, and the right one is the page whose cell for
		// this column shows this day of the month. Ids are looked up by name, from
		// pageritem_choose_date_rel1 to 7, together with their _text labels.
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

	/** Taps the time {@code hm}, and the answer goes back to the booking screen. */
	static void time(ChooseDateTimeActivity c, AppointmentActivity a, String hm) {
		RecyclerView times = (RecyclerView) c.findViewById(choose_date_time_hlistview11);
		for (int at = 0; at < times.getAdapter().getItemCount(); at++) {
			times.scrollToPosition(at);
			pass(Duration.ofMillis(50));
			for (int i = 0; i < times.getChildCount(); i++) {
				// Each laid-out child of the time list is itself the time's TextView.
				if (hm.equals(((TextView) times.getChildAt(i)).getText().toString())) {
					click(times.getChildAt(i));
					assertTrue(c.isFinishing());
					// Tapping a time finishes the chooser with a result. That result is passed by
					// hand to the booking screen, as the answer to the chooser's own intent.
					shadowOf(a).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
					return;
				}
			}
		}
		throw new AssertionError("no time " + hm);
	}

	/** The menu's list with pictures, once its dishes are in. */
	static View menu(DishsActivity ds) {
		// The dish list in the app's shared ordering state fills once the menu has loaded; the
		// half second after that lets the lists draw.
		waitFor("the dishes", () -> picked().getDishList().size() > 0);
		pass(Duration.ofMillis(500));
		// The tagged fragment is the menu with pictures, and both add and cart search from its
		// view.
		return ds.getSupportFragmentManager().findFragmentByTag("OrderDishsPicFragment").getView();
	}

	/** Puts the dish on the menu's list with pictures into the cart; its row. */
	static View add(View menu, String dish) {
		View row = row(menu.findViewById(order_dishs_pic_listview_dishs), listitem_order_dishs_show_name, dish);
		// Child 1 of the dish's add control puts one of the dish into the cart.
		click(child(row.findViewById(listitem_dishs_add_dish_view1), 1));
		pass(Duration.ofMillis(500));
		return row;
	}

	/** Opens the cart from the menu's selected bar, once it has the must-have dishes. */
	static OrderDishsSelectedActivity cart(DishsActivity ds, View menu) {
		click(menu.findViewById(order_dishs_selected_lin));
		OrderDishsSelectedActivity cart = follow(ds, OrderDishsSelectedActivity.class);
		// The cart shows a loading dialog while it fetches the shop's must-have dishes, and it is
		// ready once that dialog closes.
		waitFor("the must-have dishes", () -> !MyApplication.getLoadingDialog(cart).isShowing());
		pass(Duration.ofMillis(500));
		return cart;
	}
}
