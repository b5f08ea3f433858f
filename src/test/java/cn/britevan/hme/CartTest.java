package cn.britevan.hme;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.*;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.BookingTest.*;
import static cn.britevan.hme.OrderingTest.openMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Job 11: the cart with the shop's must-have dishes and its totals, cleared, or submitted as a booking, at a table, or as dishes added to an open order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void forgetAnimations() {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	@Test
	public void bookFromTheCartWithTheTeaEachGuestMustHave() {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		DishsActivity ds = openMenu(m, "蜀香园");
		View menu = menu(ds, "OrderDishsPicFragment");
		add(menu, "水煮鱼");
		add(menu, "茶位");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		// the tea, a must-have per guest, moves from the list to the must-have rows
		assertEquals(Arrays.asList("水煮鱼"), column(cart.findViewById(R.id.order_dishs_selected_listview), R.id.listitem_order_dish_selected_dishname));
		ViewGroup tea = must(cart, "茶位").findViewById(R.id.listitem_order_dish_selected_must_arv);
		assertEquals(Arrays.asList("2菜品", "¥83"), totals(cart));
		ViewGroup people = cart.findViewById(R.id.order_dishs_selected_footer_pm).findViewById(R.id.add_remove_view);
		click(people.getChildAt(2));
		assertEquals(" 2 ", ((TextView) tea.getChildAt(1)).getText().toString());
		assertEquals(Arrays.asList("3菜品", "¥88"), totals(cart));
		click(tea.getChildAt(0));
		assertEquals("亲，商家说您至少选择2菜品哦", getTextOfLatestToast());
		ViewGroup fish = row(cart.findViewById(R.id.order_dishs_selected_listview), R.id.listitem_order_dish_selected_dishname, "水煮鱼").findViewById(R.id.add_remove_view);
		click(fish.getChildAt(2));
		assertEquals(Arrays.asList("4菜品", "¥166"), totals(cart));

		click(cart, R.id.order_dishs_slected_footer_ok);
		pass(Duration.ofMillis(500));
		click(find(R.id.pop_window_choose_app_or_scan_app));
		pass(Duration.ofMillis(500));
		AppointmentActivity a = follow(cart, AppointmentActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.appointment_dining_number).getVisibility());
		ChooseDateTimeActivity times = chooser(a);
		String day = day(times, 2, 2);
		time(times, a, "19:00");
		click(a, R.id.appointment_go_order_dishs);
		waitFor("the payment page", () -> shadowOf(a).peekNextStartedActivity() != null);
		follow(a, WebActivity.class);
		Db.Order o = lastOrder(u);
		assertEquals(day + " 19:00:00 2", o.bookedTime + " " + o.peopleNumber);
		// the tea picked from the menu is also a must-have: it is ordered once, as the cart counted it
		assertEquals("[水煮鱼 2, 茶位 2]", lines(o));
		assertEquals(166, o.prepayAmount, 0.001);
	}

	// ---- steps ----

	/** The footer's count of dishes and total. */
	static List<String> totals(OrderDishsSelectedActivity cart) {
		return Arrays.asList(text(cart, R.id.order_dishs_slected_footer_total), text(cart, R.id.order_dishs_slected_footer_money));
	}

	/** The must-have row of {@code dish}. */
	static View must(OrderDishsSelectedActivity cart, String dish) {
		ViewGroup groups = cart.findViewById(R.id.order_dishs_selected_footer_must_content);
		for (int i = 0; i < groups.getChildCount(); i++) {
			ViewGroup rows = groups.getChildAt(i).findViewById(R.id.listitem_order_dish_selected_must_p_mdsyl);
			for (int j = 0; j < rows.getChildCount(); j++) {
				if (dish.equals(((TextView) rows.getChildAt(j).findViewById(R.id.listitem_order_dish_selected_must_dishname)).getText().toString())) {
					return rows.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no must-have " + dish);
	}

	static List<String> column(ListView list, int id) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	static String lines(Db.Order o) {
		synchronized (server().db) {
			List<String> out = new java.util.ArrayList<>();
			for (Db.Line l : o.lines) {
				out.add(l.dishName + " " + l.quantity);
			}
			return out.toString();
		}
	}
}
