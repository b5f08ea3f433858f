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
	public void forgetTheLastTest() {
		forgetLastTest();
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


	@Test
	public void orderAtATableThenAddDishesOnceTheShopHasOpenedIt() throws Exception {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		DishsActivity ds = openMenu(m, "辣府火锅");
		View menu = menu(ds, "OrderDishsPicFragment");
		add(menu, "鲜毛肚");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		// one of the two soup bases is a must: the cart asks for it and holds the order back
		assertTrue(texts(cart.findViewById(R.id.order_dishs_selected_footer_must_content)).contains("根据商家要求，您还需要选择1个菜品"));
		click(cart, R.id.order_dishs_slected_footer_ok);
		assertEquals("亲，必选菜品还没点完哦", getTextOfLatestToast());
		click(((ViewGroup) must(cart, "鸳鸯锅底").findViewById(R.id.add_dish_view1)).getChildAt(1));
		assertEquals(Arrays.asList("2菜品", "¥82"), totals(cart));
		click(cart, R.id.order_dishs_slected_footer_ok);
		pass(Duration.ofMillis(500));
		click(find(R.id.pop_window_choose_app_or_scan_scan));
		pass(Duration.ofMillis(500));
		long table = freeTable(3);
		SuccessActivity done = scan(follow(cart, ZXQRScanActivity.class), "http://qrshop.example/table?shopId=3&tableId=" + table);
		assertEquals(Arrays.asList("点菜成功", "请等待服务员处理...", "查看订单", "了解点餐猫"), texts(done.getWindow().getDecorView()));
		Db.Order o = lastOrder(u);
		assertEquals("table " + table + " orderType 4 consumeState 1", "table " + o.tableId + " orderType " + o.orderType + " consumeState " + o.consumeState);
		assertEquals("[鲜毛肚 1, 鸳鸯锅底 1]", lines(o));

		// the shop opens the table: from the success page to the orders tab, and more dishes for the table
		new URL("http://localhost:" + server().port() + "/stub/open-table?orderNo=" + o.orderNo).openStream().close();
		bindServices();
		click(done, R.id.fragment_success_btn1);
		assertTrue(cart.isFinishing());
		waitFor("the order at the table", () -> m.findViewById(R.id.my_order_vp_listview2) != null
				&& texts(m.findViewById(R.id.my_order_vp_listview2)).contains("订单编号：" + o.orderNo));
		click(row(m.findViewById(R.id.my_order_vp_listview2), R.id.my_order_eating_header_order_number, "订单编号：" + o.orderNo).findViewById(R.id.my_order_eating_footer_add_dishs));
		DishsActivity more = follow(m, DishsActivity.class);
		View moreMenu = menu(more, "OrderDishsPicFragment");
		add(moreMenu, "肥牛卷");
		OrderDishsSelectedActivity added = cart(more, moreMenu);
		assertEquals(View.GONE, added.findViewById(R.id.order_dishs_selected_footer_pm).getVisibility());
		assertEquals(Arrays.asList("1菜品", "¥46"), totals(added));
		click(added, R.id.order_dishs_slected_footer_ok);
		waitFor("the success page", () -> shadowOf(added).peekNextStartedActivity() != null);
		assertEquals("点菜成功", text(follow(added, SuccessActivity.class), R.id.fragment_success_title));
		assertEquals("[鲜毛肚 1, 鸳鸯锅底 1, 肥牛卷 1]", lines(o));
		assertEquals(128, o.total(), 0.001);
	}

	@Test
	public void clearTheCartAndNoBookingAtAShopThatTakesNone() {
		Db.User u = newUser();
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		DishsActivity ds = openMenu(m, "麻辣诱惑");
		View menu = menu(ds, "OrderDishsPicFragment");
		add(menu, "宫保鸡丁");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		assertEquals(Arrays.asList("2菜品", "¥43"), totals(cart));
		click(cart, R.id.order_dishs_slected_footer_ok);
		pass(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, find(R.id.pop_window_choose_app_or_scan_app_tips).getVisibility());
		assertFalse(find(R.id.pop_window_choose_app_or_scan_app).performClick());
		click(find(R.id.center_pop_window_bg));
		pass(Duration.ofMillis(500));
		assertNull(shadowOf(cart).peekNextStartedActivity());

		click(cart, R.id.com_title_right1);
		pass(Duration.ofMillis(500));
		click(find(R.id.popwindow_clear_dishs_cancel));
		pass(Duration.ofMillis(500));
		assertEquals(1, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
		click(cart, R.id.com_title_right1);
		pass(Duration.ofMillis(500));
		click(find(R.id.popwindow_clear_dishs_ok));
		pass(Duration.ofMillis(500));
		assertTrue(cart.isFinishing());
		assertEquals(0, MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
		assertEquals(View.GONE, menu.findViewById(R.id.order_dishs_selected_lin).getVisibility());
		assertEquals("加入菜单", texts(row(menu.findViewById(R.id.order_dishs_pic_listview_dishs), R.id.listitem_order_dishs_show_name, "宫保鸡丁")).get(3));
	}

	// ---- steps ----

	/** A table of the shop that no one sits at. */
	static long freeTable(long shopId) {
		synchronized (server().db) {
			Db.Shop s = server().db.shop(shopId);
			for (long t = s.tables; t > 0; t--) {
				boolean taken = false;
				for (Db.Order o : server().db.orders) {
					taken |= o.shopId == shopId && o.tableId == t && o.consumeState == 1 && !o.deleted;
				}
				if (!taken) {
					return t;
				}
			}
		}
		throw new AssertionError("no free table");
	}

	/** Holds a QR code of {@code text} before the scanner's camera; the success page it goes on to. */
	static SuccessActivity scan(ZXQRScanActivity z, String text) throws Exception {
		BitMatrix q = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				img.setRGB(x, y, q.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("table", ".png");
		f.deleteOnExit();
		javax.imageio.ImageIO.write(img, "png", f);
		System.setProperty("hme.camera.image", f.getPath());
		SurfaceView preview = z.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		waitFor("the success page", () -> shadowOf(z).peekNextStartedActivity() != null);
		return follow(z, SuccessActivity.class);
	}

	/** The system binds the app's services to the screens that ask for them. */
	static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> c : Arrays.asList(WaitOpenService.class, CallWaiterService.class)) {
			Intent i = new Intent(app, c);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), Robolectric.buildService(c).create().get().onBind(i));
		}
	}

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
