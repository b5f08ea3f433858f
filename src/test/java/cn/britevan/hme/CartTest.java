/*
 * Drives the cart screen of the ordering flow through Robolectric, using the booking helpers for
 * shops, menus and rows. One test books from the cart at a shop whose tea is charged per guest.
 * Another scans a table's QR code, orders at the table, and adds dishes once the backend opens the
 * table. The third clears the cart at a shop that takes no bookings. The static helpers read the
 * cart's footer and must-have rows, pick a free table from the backend, and feed a generated QR
 * image to the scanner.
 */
package cn.britevan.hme;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import backend.Db;
import cn.britevan.hme.activity.*;
import cn.britevan.hme.service.*;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.R.id.*;
import static cn.britevan.hme.BookingTest.*;
import static cn.britevan.hme.OrderingTest.openMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The cart with the shop's must-have dishes and its totals, cleared, or sent as a booking, from a table, or as dishes added to an open order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

	@Test
	public void bookFromTheCartWithTheTeaEachGuestMustHave() {
		Db.User u = newUser();
		DishsActivity ds = openMenu(start(u), "蜀香园");
		View menu = menu(ds);
		add(menu, "水煮鱼");
		// The tea is added from the menu although the shop also requires it; the stored order
		// shows that it is counted only once.
		add(menu, "茶位");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		// the tea, a must-have per guest, moves from the list to the must-have rows
		View list = cart.findViewById(order_dishs_selected_listview);
		// column lists only the ordinary rows, so the tea is not among them.
		assertEquals(Arrays.asList("水煮鱼"), column(list, listitem_order_dish_selected_dishname));
		View tea = must(cart, "茶位").findViewById(listitem_order_dish_selected_must_arv);
		// The totals below give 水煮鱼 as 78 and the tea as 5 per guest, so one of each comes to ¥83.
		assertEquals("[2菜品, ¥83]", totals(cart));
		// The footer's people counter rises to 2 and the tea follows it, giving 78 + 2 × 5 = 88
		// for 3 dishes.
		click(child(cart.findViewById(order_dishs_selected_footer_pm).findViewById(add_remove_view), 2));
		assertEquals(" 2 ", ((TextView) child(tea, 1)).getText().toString());
		assertEquals("[3菜品, ¥88]", totals(cart));
		// Child 0 of the tea's counter is its decrease button; the tea cannot go below the number
		// of guests, so a toast refuses the press.
		click(child(tea, 0));
		assertEquals("亲，商家说您至少选择2菜品哦", getTextOfLatestToast());
		// A second 水煮鱼 gives 2 × 78 + 2 × 5 = 166 for four dishes, the prepayment stored later.
		click(child(row(list, listitem_order_dish_selected_dishname, "水煮鱼").findViewById(add_remove_view), 2));
		assertEquals("[4菜品, ¥166]", totals(cart));

		click(cart, order_dishs_slected_footer_ok);
		// The cart asks how to order, and this choice leads to the booking form.
		pop(pop_window_choose_app_or_scan_app);
		AppointmentActivity a = follow(cart, AppointmentActivity.class);
		// The people field is hidden on the form because the cart has already set the guest count.
		assertEquals(View.GONE, a.findViewById(appointment_dining_number).getVisibility());
		ChooseDateTimeActivity times = chooser(a);
		// Column 2 two weeks on is a Tuesday; its date is checked in the stored booking time.
		String day = day(times, 2, 2);
		time(times, a, "19:00");
		click(a, appointment_go_order_dishs);
		waitFor("the payment page", () -> shadowOf(a).peekNextStartedActivity() != null);
		follow(a, WebActivity.class);
		Db.Order o = lastOrder(u);
		// the tea picked from the menu is also a must-have: it is ordered once, as the cart counted it
		assertEquals(day + " 19:00:00 2 [水煮鱼 2, 茶位 2] 166.0", o.bookedTime + " " + o.peopleNumber + " " + lines(o) + " " + o.prepayAmount);
	}

	@Test
	public void orderAtATableThenAddDishesOnceTheShopHasOpenedIt() throws Exception {
		Db.User u = newUser();
		MainActivity m = start(u);
		click(m.findViewById(home_title_scan));
		waitFor("the scanner", () -> shadowOf(m).peekNextStartedActivity() != null);
		// The table is picked before the scan, so the QR code names a table with no open order.
		long table = freeTable(3);
		// The scanned code carries shop 3 and the table number, and the scanner goes on to the
		// shop's ordering screen.
		ScanToShopHomeActivity shop = scan(follow(m, ZXQRScanActivity.class), "http://qrshop.example/table?shopId=3&tableId=" + table, ScanToShopHomeActivity.class);
		click(shop, scan_to_shop_home_start_order);
		DishsActivity ds = follow(shop, DishsActivity.class);
		View menu = menu(ds);
		add(menu, "鲜毛肚");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		// one of the two soup bases is a must: the cart asks for it and holds the order back
		assertTrue(texts(cart.findViewById(order_dishs_selected_footer_must_content)).contains("根据商家要求，您还需要选择1个菜品"));
		// While a must-have group is still short, the order button only shows a toast.
		click(cart, order_dishs_slected_footer_ok);
		assertEquals("亲，必选菜品还没点完哦", getTextOfLatestToast());
		// Child 1 of the soup base's add control adds one, which fills the group.
		click(child(must(cart, "鸳鸯锅底").findViewById(add_dish_view1), 1));
		// The people counter's increase brings the table to 2 guests, stored below as
		// peopleNumber.
		click(child(cart.findViewById(order_dishs_selected_footer_pm).findViewById(add_remove_view), 2));
		assertEquals("[2菜品, ¥82]", totals(cart));
		click(cart, order_dishs_slected_footer_ok);
		waitFor("the success page", () -> shadowOf(cart).peekNextStartedActivity() != null);
		SuccessActivity done = follow(cart, SuccessActivity.class);
		// The title and the content are joined by a space so they can be compared in one
		// assertion.
		assertEquals("点菜成功 请等待服务员处理...", text(done, fragment_success_title) + " " + text(done, fragment_success_content));
		Db.Order o = lastOrder(u);
		// at the table (consumeState 1) for two, ordered in the shop (type 4)
		assertEquals(table + " 2 4 1 [鲜毛肚 1, 鸳鸯锅底 1]", o.tableId + " " + o.peopleNumber + " " + o.orderType + " " + o.consumeState + " " + lines(o));

		// the shop opens the table: from the success page to the orders tab, and more dishes for the table
		new URL("http://localhost:" + server().port() + "/stub/open-table?orderNo=" + o.orderNo).openStream().close();
		// Button 1 of the success page leads to the orders tab, and by now the cart is finishing.
		click(done, fragment_success_btn1);
		assertTrue(cart.isFinishing());
		String no = "订单编号：" + o.orderNo;
		// The orders list exists only after the tab switch, so the wait also allows for it being
		// absent at first.
		waitFor("the order at the table", () -> m.findViewById(my_order_vp_listview2) != null && texts(m.findViewById(my_order_vp_listview2)).contains(no));
		// the success page closes, and the bottom bar marks the orders tab it shows
		waitFor("the success page to close", done::isFinishing);
		// The orders tab's label takes the clicked color once that tab is shown.
		assertEquals(m.getResources().getColor(R.color.tab_clicked), ((TextView) m.findViewById(main_tab3)).getCurrentTextColor());
		// The row with this order number carries the button that adds dishes to the open order.
		click(row(m.findViewById(my_order_vp_listview2), my_order_eating_header_order_number, no).findViewById(my_order_eating_footer_add_dishs));
		DishsActivity more = follow(m, DishsActivity.class);
		View moreMenu = menu(more);
		add(moreMenu, "肥牛卷");
		OrderDishsSelectedActivity added = cart(more, moreMenu);
		// For an open order the people counter is hidden, and the cart holds only the new dish,
		// ¥46.
		assertEquals(View.GONE, added.findViewById(order_dishs_selected_footer_pm).getVisibility());
		assertEquals("[1菜品, ¥46]", totals(added));
		click(added, order_dishs_slected_footer_ok);
		waitFor("the success page", () -> shadowOf(added).peekNextStartedActivity() != null);
		SuccessActivity again = follow(added, SuccessActivity.class);
		assertEquals("点菜成功", text(again, fragment_success_title));
		// The backend appends to the same order, so its total becomes 82 + 46 = 128.
		assertEquals("[鲜毛肚 1, 鸳鸯锅底 1, 肥牛卷 1] 128.0", lines(o) + " " + o.total());
		click(again, fragment_success_btn2);
		// Button 2 of the second success page opens AboutActivity.
		follow(again, AboutActivity.class);
	}

	@Test
	public void clearTheCartAndNoBookingAtAShopThatTakesNone() {
		DishsActivity ds = openMenu(start(newUser()), "麻辣诱惑");
		View menu = menu(ds);
		add(menu, "宫保鸡丁");
		OrderDishsSelectedActivity cart = cart(ds, menu);
		assertEquals("[2菜品, ¥43]", totals(cart));
		click(cart, order_dishs_slected_footer_ok);
		pass(java.time.Duration.ofMillis(500));
		// The shop takes no bookings, so the popup shows its tips. The booking choice has no click
		// listener, since performClick returns false only when none is set.
		assertEquals(View.VISIBLE, find(pop_window_choose_app_or_scan_app_tips).getVisibility());
		assertFalse(find(pop_window_choose_app_or_scan_app).performClick());
		// A click on the popup's background closes it, and no screen has been started.
		pop(center_pop_window_bg);
		assertNull(shadowOf(cart).peekNextStartedActivity());

		click(cart, com_title_right1);
		// Cancel keeps the one dish entry. OK then empties it, closes the cart and hides the
		// menu's selected bar.
		pop(popwindow_clear_dishs_cancel);
		assertEquals(1, picked().getSelectedDishMapCount());
		click(cart, com_title_right1);
		pop(popwindow_clear_dishs_ok);
		assertTrue(cart.isFinishing());
		assertEquals(0, picked().getSelectedDishMapCount());
		assertEquals(View.GONE, menu.findViewById(order_dishs_selected_lin).getVisibility());
		// The dish's menu row shows the add label again as its fourth text.
		assertEquals("加入菜单", texts(row(menu.findViewById(order_dishs_pic_listview_dishs), listitem_order_dishs_show_name, "宫保鸡丁")).get(3));
	}

	// ---- steps ----

	/** The footer's count of dishes and total. */
	static String totals(OrderDishsSelectedActivity cart) {
		// The count and total come in footer order, formatted by List.toString, for example "[2菜品,
		// ¥83]".
		return Arrays.asList(text(cart, order_dishs_slected_footer_total), text(cart, order_dishs_slected_footer_money)).toString();
	}

	/** The must-have row of {@code dish}. */
	static View must(OrderDishsSelectedActivity cart, String dish) {
		// Each child of the must content is a group of must-have rows. column gives their names in
		// order, so index j matches row j as long as every row has a name view.
		ViewGroup groups = cart.findViewById(order_dishs_selected_footer_must_content);
		for (int i = 0; i < groups.getChildCount(); i++) {
			ViewGroup rows = groups.getChildAt(i).findViewById(listitem_order_dish_selected_must_p_mdsyl);
			for (int j = 0; j < rows.getChildCount(); j++) {
				if (column(rows, listitem_order_dish_selected_must_dishname).get(j).equals(dish)) {
					return rows.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no must-have " + dish);
	}

	/** A table of the shop that no one sits at. */
	static long freeTable(long shopId) {
		synchronized (server().db) {
			// Counts down from the shop's highest table number. A table is taken when any
			// undeleted order of this shop sits at it with consumeState 1. For example, with 5
			// tables and table 5 in use, it returns 4.
			for (long t = server().db.shop(shopId).tables; t > 0; t--) {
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

	/** Holds a QR code of {@code text} before the scanner's camera; the screen it goes on to. */
	static <T extends android.app.Activity> T scan(ZXQRScanActivity z, String text, Class<T> next) throws Exception {
		// The text is encoded as a 300×300 QR matrix and painted black on white, with set bits
		// black.
		BitMatrix q = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				img.setRGB(x, y, q.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("table", ".png");
		f.deleteOnExit();
		javax.imageio.ImageIO.write(img, "png", f);
		// The image path is set in the system property hme.camera.image before the preview surface
		// is reported as created.
		System.setProperty("hme.camera.image", f.getPath());
		SurfaceView preview = z.findViewById(preview_view);
		// Calling surfaceCreated on each callback of the preview's fake holder starts the scanner
		// as a real surface would. The scan is done when the scanner starts the next screen.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		waitFor("the scan", () -> shadowOf(z).peekNextStartedActivity() != null);
		return follow(z, next);
	}

}
