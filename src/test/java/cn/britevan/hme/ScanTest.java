/*
 * Checks where the app goes after the scanner reads a table code or another QR code. show renders
 * the text as a QR picture and names its file in the system property hme.camera.image. scan then
 * fires the preview surface's created callbacks, so the scanner starts on that picture, and
 * optionally follows the activity it starts. The scanner is reached from the home tab, a booking
 * on the orders tab, or the cart. Orders, bookings and other diners are set up beforehand through
 * api, which calls the backend as another client would. Every test registers a fresh user with
 * newUser, so no earlier test's orders or tables count as the user's own.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.HoldedActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.ScanToShopHomeActivity;
import cn.britevan.hme.activity.ShopAppointmentsActivity;
import cn.britevan.hme.activity.SuccessActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A shop's table code read through the camera, and where the app goes on from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {


	@Test
	public void scanningAFreeTableOnTheHomeTabOpensTheShopAndStartsOrdering() throws Exception {
		MainActivity m = launchToMain();
		// Each test logs in a freshly registered phone. newUser registers it with password 123456.
		logIn(newUser(), "123456");
		ZXQRScanActivity s = scanFromHome(m);
		// A free table of shop 2 leads to the shop's home screen. The shop and table in the code
		// are what DishsActivity receives afterwards.
		ScanToShopHomeActivity home = scan(s, "http://qrshop.example/table?shopId=2&tableId=8", ScanToShopHomeActivity.class);
		TextView name = (TextView) home.findViewById(R.id.scan_to_shop_home_name);
		waitFor("the shop's name", () -> "老上海本帮馆".equals(name.getText().toString()));
		click(home, R.id.scan_to_shop_home_start_order);
		DishsActivity d = follow(home, DishsActivity.class);
		assertEquals(2L, d.getIntent().getLongExtra("shopId", 0));
		assertEquals(8L, d.getIntent().getLongExtra("tableId", 0));
	}

	@Test
	public void aBookingAtTheShopIsListedAndEatingNowSeatsItAtTheScannedTable() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// The booking has no dishes. Scanning a table of the same shop lists it instead of opening
		// the shop.
		String orderNo = book(me(), 1, false);
		ShopAppointmentsActivity a = scan(scanFromHome(m), "http://qrshop.example/table?shopId=1&tableId=5", ShopAppointmentsActivity.class);
		assertEquals("您在本店有1个有效的预定订单", ((TextView) a.findViewById(R.id.shop_appointments_shop_order_count)).getText().toString());
		assertTrue(texts(a.getWindow().getDecorView()).contains("订单编号：" + orderNo));
		click(a, R.id.pageritem_shop_appointments_eat_now);
		waitFor("the success page", () -> shadowOf(a).peekNextStartedActivity() != null);
		// Eating now from the scanned shop opens the success page with inType 5.
		assertEquals(5, follow(a, SuccessActivity.class).getIntent().getIntExtra("inType", 0));
		synchronized (server().db) {
			Db.Order o = server().db.order(orderNo);
			// On the server, the booking becomes consumed (consumeState 1) and moves to table 5,
			// the table that was scanned.
			assertEquals(1, o.consumeState);
			assertEquals(5L, o.tableId);
		}
	}

	@Test
	public void aTableAnotherDinerHoldsShowsTheirOrderWithItsDishes() throws Exception {
		// The other diner logs in through the API, and their userId and loginRandCode become the
		// auth members of their own calls.
		JsonObject other = api("api/user/login-by-user-and-pwd.api", "{\"account\":\"" + newUser() + "\",\"password\":\"123456\"}").getAsJsonObject().getAsJsonObject("user");
		String them = auth(other.get("userId").getAsLong(), other.get("loginRandCode").getAsString());
		// The other diner's dishless booking is seated at table 3, so that table is taken while
		// its order has no dishes.
		api("api/order/cy/set-order-in-shop.api", "{" + them + ",\"orderNo\":\"" + book(them, 3, false) + "\",\"shopId\":3,\"tableId\":3}");
		StringBuilder five = new StringBuilder();
		synchronized (server().db) {
			// One of each shop-3 dish with dishNum above 0 goes into the order. The dish count
			// checked below expects exactly five of them.
			for (Db.Dish d : server().db.shop(3).dishes) {
				if (d.dishNum > 0) five.append(five.length() == 0 ? "" : ",").append("{\"dishId\":").append(d.dishId).append(",\"quantity\":1}");
			}
		}
		// Table 2 gets the other diner's order with those dishes and 3 people. This is the case
		// that shows their order rather than just a toast.
		String orderNo = api("api/order/cy/dish-in-shop.api", "{" + them + ",\"shopId\":3,\"tableId\":2,\"peopleNumber\":3,\"detail\":[" + five + "]}").getAsString();
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		ZXQRScanActivity s = scanFromHome(m);
		// a table seated with no dishes yet is only reported taken, and the scan goes on
		scan(s, "http://qrshop.example/table?shopId=3&tableId=3", null);
		waitFor("the taken table", () -> "台位已被TA占啦".equals(ShadowToast.getTextOfLatestToast()));
		// The same scanner reads the next code, which shows the refusal for table 3 left it
		// scanning.
		HoldedActivity h = scan(s, "http://qrshop.example/table?shopId=3&tableId=2", HoldedActivity.class);
		List<String> shown = texts(h.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("订单编号：" + orderNo));
		assertTrue(shown.toString(), shown.contains("台位：2号桌  人数：3"));
		android.view.ViewGroup dishes = (android.view.ViewGroup) h.findViewById(R.id.listitem_my_order_eating_dish_lins);
		// five dishes are all shown, with no "show all" row
		assertEquals(5, dishes.getChildCount());
		assertTrue(texts(dishes).contains(dishName(3)));
		assertFalse(h.findViewById(R.id.my_order_eating_footer_look_all_lin).isShown());
	}

	@Test
	public void aTableMyOwnOrderHoldsOpensMyOrdersTabOnTheEatingList() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// The user's own order holds shop 5, table 3, so that scanning the table is recognised as
		// the user's own.
		String orderNo = api("api/order/cy/dish-in-shop.api", "{" + me() + ",\"shopId\":5,\"tableId\":3,\"detail\":[{\"dishId\":" + dish(5) + ",\"quantity\":1}]}").getAsString();
		ZXQRScanActivity s = scanFromHome(m);
		scan(s, "http://qrshop.example/table?shopId=5&tableId=3", null);
		// The scanner closes itself instead of starting a screen, and the main activity then shows
		// the orders tab.
		waitFor("the orders tab", () -> s.isFinishing());
		View eating = m.findViewById(R.id.my_order_vp_listview2);
		waitFor("the eating list", () -> eating != null && eating.isShown() && texts(eating).toString().contains(orderNo));
		// The orders tab title turning tab_clicked confirms that the tab was switched to, not just
		// its list drawn.
		assertEquals(m.getResources().getColor(R.color.tab_clicked), ((TextView) m.findViewById(R.id.main_tab3)).getCurrentTextColor());
	}

	@Test
	public void codesOfNoTableAreOpenedAsPagesOrRefused() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// A link that is no table code opens in WebviewActivity with the link unchanged.
		WebviewActivity w = scan(scanFromHome(m), "http://example.org/menu", WebviewActivity.class);
		assertEquals("http://example.org/menu", w.getIntent().getStringExtra("url"));

		String me = MyApplication.getUserInfo().getPhone();
		w = scan(scanFromHome(m), "http://qrshop.example/spread?recom=" + me, WebviewActivity.class);
		// A spread link gets the logged-in user's userId and loginRandCode appended before
		// opening.
		assertEquals("http://qrshop.example/spread?recom=" + me + "&userId=" + MyApplication.getUserInfo().getUserId() + "&loginRandCode="
				+ MyApplication.getUserInfo().getLoginRandCode(), w.getIntent().getStringExtra("url"));

		ZXQRScanActivity s = scanFromHome(m);
		// A non-http scheme is refused with a toast that repeats the scanned text.
		scan(s, "ftp://example.org/menu", null);
		waitFor("the refusal", () -> "该二维码不是有效的网络链接:ftp://example.org/menu".equals(ShadowToast.getTextOfLatestToast()));

		// a code that is no link is passed over: the scanner starts again and reads the next code
		ZXQRScanActivity t = scanFromHome(m);
		// The scanner's private handler is read by reflection. A different handler object
		// afterwards marks a scanner restarted by the app.
		java.lang.reflect.Field h = ZXQRScanActivity.class.getDeclaredField("handler");
		h.setAccessible(true);
		scan(t, "TABLE-12", null);
		Object first = h.get(t);
		// The handler object is kept before the wait, so the loop ends only when a new one
		// replaces it.
		waitFor("the scanner to start again", () -> h.get(t) != first);
		scan(t, "http://example.org/menu", WebviewActivity.class);

		s = scanFromHome(m);
		// This short link cannot be resolved, so the table lookup fails with a toast and the
		// scanner stays open.
		scan(s, "http://qrshop.example/s/x1", null);
		waitFor("the failed short link", () -> "获取台位信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// Table 99 of shop 2 is refused by the server, and its message is shown.
		scan(s, "http://qrshop.example/table?shopId=2&tableId=99", null);
		waitFor("the server's refusal", () -> "台位不存在".equals(ShadowToast.getTextOfLatestToast()));
		// a table code whose shop is no number is passed over as well
		ZXQRScanActivity u = s;
		scan(u, "http://qrshop.example/table?shopId=2x&tableId=9", null);
		Object before = h.get(u);
		waitFor("the scanner to start again", () -> h.get(u) != before);
		// A proper code then works on the same scanner, which proves it recovered from the bad
		// one.
		scan(s, "http://qrshop.example/table?shopId=2&tableId=9", ScanToShopHomeActivity.class);
	}

	@Test
	public void scanningForABookingWithoutDishesAsksAtAnotherShopThenOpensItsMenu() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// A dishless booking at shop 6 gives the scanner inType 3 when opened from that booking.
		String orderNo = book(me(), 6, false);
		ZXQRScanActivity s = scanFromOrders(m, orderNo);
		assertEquals(3, s.getIntent().getIntExtra("inType", 0));
		// A code of shop 7, not the booked shop, brings up the question popup instead of a screen.
		scan(s, "http://qrshop.example/table?shopId=7&tableId=9", null);
		waitFor("the question", () -> find(R.id.pop_window_scan_shop_or_in_shop_cancel) != null && find(R.id.pop_window_scan_shop_or_in_shop_cancel).isShown());
		click(find(R.id.pop_window_scan_shop_or_in_shop_cancel));
		// The pause lets the popup close, after which the scanner reads again.
		pass(java.time.Duration.ofSeconds(1));
		DishsActivity d = scan(s, "http://qrshop.example/table?shopId=6&tableId=8", DishsActivity.class);
		assertEquals(orderNo, d.getIntent().getStringExtra("orderNo"));
		assertEquals(8L, d.getIntent().getLongExtra("tableId", 0));
		// The menu receives the booking's order number, the scanned table 8, and the booking's 2
		// people set by book.
		assertEquals(2, d.getIntent().getIntExtra("bookedPeople", 0));

		// the same question answered the other way: scan that shop's code as from the home tab
		s = scanFromOrders(m, orderNo);
		scan(s, "http://qrshop.example/table?shopId=7&tableId=9", null);
		waitFor("the question", () -> find(R.id.pop_window_scan_shop_or_in_shop_go_scan) != null && find(R.id.pop_window_scan_shop_or_in_shop_go_scan).isShown());
		// Choosing to scan the shop treats the shop 7 code as if it had been scanned from the home
		// tab.
		click(find(R.id.pop_window_scan_shop_or_in_shop_go_scan));
		pass(java.time.Duration.ofSeconds(1));
		// s is reassigned later in this method, so an effectively final copy is needed for the
		// lambda.
		ZXQRScanActivity scanner = s;
		waitFor("the shop", () -> shadowOf(scanner).peekNextStartedActivity() != null);
		assertEquals(7L, follow(s, ScanToShopHomeActivity.class).getIntent().getLongExtra("shopId", 0));
	}

	@Test
	public void scanningForABookingWithDishesAtMyOwnTableAsksThenSeatsItAtAnother() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// The user's own order seats shop 8, table 1, so this table is already the user's when the
		// booking is scanned there.
		api("api/order/cy/dish-in-shop.api", "{" + me() + ",\"shopId\":8,\"tableId\":1,\"detail\":[{\"dishId\":" + dish(8) + ",\"quantity\":1}]}");
		// A booking with a dish is paid by book, and the scanner then gets inType 1 instead of 3.
		String orderNo = book(me(), 8, true);
		ZXQRScanActivity s = scanFromOrders(m, orderNo);
		assertEquals(1, s.getIntent().getIntExtra("inType", 0));
		scan(s, "http://qrshop.example/table?shopId=8&tableId=1", null);
		waitFor("the question", () -> find(R.id.pop_window_order_or_scan_go_order) != null && find(R.id.pop_window_order_or_scan_go_order).isShown());
		click(find(R.id.pop_window_order_or_scan_go_order));
		pass(java.time.Duration.ofSeconds(1));
		// Going to the order just closes the scanner, and no screen is started.
		assertTrue(s.isFinishing());

		s = scanFromOrders(m, orderNo);
		scan(s, "http://qrshop.example/table?shopId=8&tableId=1", null);
		waitFor("the question", () -> find(R.id.pop_window_order_or_scan_go_scan) != null && find(R.id.pop_window_order_or_scan_go_scan).isShown());
		click(find(R.id.pop_window_order_or_scan_go_scan));
		pass(java.time.Duration.ofSeconds(1));
		// Choosing to scan again and reading another table seats the booking there. The success
		// page then has inType 1.
		SuccessActivity ok = scan(s, "http://qrshop.example/table?shopId=8&tableId=2", SuccessActivity.class);
		assertEquals(1, ok.getIntent().getIntExtra("inType", 0));
		synchronized (server().db) {
			// On the server the booking moved to table 2 and is consumed.
			assertEquals(2L, server().db.order(orderNo).tableId);
			assertEquals(1, server().db.order(orderNo).consumeState);
		}
	}

	@Test
	public void scanningFromTheCartOrdersItsDishesAtATableOfThatShopOnly() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		ZXQRScanActivity s = scanFromCart(m);
		scan(s, "http://qrshop.example/table?shopId=10&tableId=1", null);
		// The cart holds a shop 2 dish, so a code from shop 10 is refused and the scanner keeps
		// reading.
		waitFor("the refusal", () -> "您扫的码不是所在店铺的码，请重新扫码".equals(ShadowToast.getTextOfLatestToast()));
		SuccessActivity ok = scan(s, "http://qrshop.example/table?shopId=2&tableId=10", SuccessActivity.class);
		assertEquals(2, ok.getIntent().getIntExtra("inType", 0));
		synchronized (server().db) {
			// The new order is taken as the last one the server holds, which assumes no other
			// order was added meanwhile.
			Db.Order o = server().db.orders.get(server().db.orders.size() - 1);
			assertEquals(2L, o.shopId);
			assertEquals(10L, o.tableId);
			// The cart's dish is the first of shop 2's menu, the one scanFromCart adds.
			assertEquals(dish(2), o.lines.get(0).dishId);
		}
	}

	@Test
	public void scanningFromTheCartAtMyOwnOpenTableAddsTheDishesToItsOrder() throws Exception {
		MainActivity m = launchToMain();
		logIn(newUser(), "123456");
		// The existing order uses shop 2's second dish, so the added line, the first dish, can be
		// told apart from it.
		String orderNo = api("api/order/cy/dish-in-shop.api", "{" + me() + ",\"shopId\":2,\"tableId\":6,\"detail\":[{\"dishId\":" + dish(2, 1) + ",\"quantity\":1}]}").getAsString();
		// The stub opens the table for this order, which makes the later scan an add-dishes case
		// on the user's open table.
		new URL("http://localhost:" + server().port() + "/stub/open-table?orderNo=" + orderNo).openStream().close();
		ZXQRScanActivity s = scanFromCart(m);
		scan(s, "http://qrshop.example/table?shopId=2&tableId=6", null);
		waitFor("the question", () -> find(R.id.pop_window_scan_shop_or_in_shop_go_scan) != null && find(R.id.pop_window_scan_shop_or_in_shop_go_scan).isShown());
		// At the user's own open table the question popup asks whether to add dishes.
		assertEquals("确定要加菜吗？", ((TextView) find(R.id.pop_window_scan_shop_or_in_shop_title)).getText().toString());
		click(find(R.id.pop_window_scan_shop_or_in_shop_go_scan));
		pass(java.time.Duration.ofSeconds(1));
		waitFor("the success page", () -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(2, follow(s, SuccessActivity.class).getIntent().getIntExtra("inType", 0));
		synchronized (server().db) {
			List<Db.Line> lines = server().db.order(orderNo).lines;
			// Worked result: the order keeps its dish at index 1 and gains the cart's dish as a
			// second line.
			assertEquals(2, lines.size());
			assertEquals(dish(2), lines.get(1).dishId);
		}
	}

	/** The scanner opened from the cart: the first dish of 老上海本帮馆's menu picked, then "scan a table" chosen. */
	private static ZXQRScanActivity scanFromCart(MainActivity m) {
		ListView home = (ListView) m.findViewById(R.id.homelist_listview);
		// Every laid-out home row naming the shop is clicked, so the shop must be among the rows
		// already shown.
		for (int i = 0; i < home.getChildCount(); i++) {
			if (texts(home.getChildAt(i)).contains("老上海本帮馆")) {
				click(home.getChildAt(i).findViewById(R.id.homelist_listitem_content));
			}
		}
		waitFor("the shop", () -> shadowOf(m).peekNextStartedActivity() != null);
		Activity shop = follow(m, cn.britevan.hme.activity.ShopDetailsActivity.class);
		waitFor("the shop's details", () -> texts(shop.getWindow().getDecorView()).contains("老上海本帮馆"));
		click(shop, R.id.shop_details_lookmenu);
		DishsActivity menu = follow(shop, DishsActivity.class);
		waitFor("the menu", () -> menu.findViewById(R.id.listitem_dishs_add_dish_view1) != null);
		// Child 1 of the first dish's add view is the control tapped to put that dish in the cart.
		click(((android.view.ViewGroup) menu.findViewById(R.id.listitem_dishs_add_dish_view1)).getChildAt(1));
		click(menu, R.id.order_dishs_selected_lin);
		Activity cart = follow(menu, cn.britevan.hme.activity.OrderDishsSelectedActivity.class);
		// the first tap loads the shop's must-have dishes, a tap after their answer asks how to order
		waitFor("the choice", () -> {
			if (find(R.id.pop_window_choose_app_or_scan_scan) != null && find(R.id.pop_window_choose_app_or_scan_scan).isShown()) {
				return true;
			}
			click(cart, R.id.order_dishs_slected_footer_ok);
			return false;
		});
		click(find(R.id.pop_window_choose_app_or_scan_scan));
		// The pause lets the choice popup close before the scanner start is followed.
		pass(java.time.Duration.ofSeconds(1));
		return follow(cart, ZXQRScanActivity.class);
	}

	/** The scanner opened from the booking {@code orderNo} on the orders tab's list of bookings. */
	private static ZXQRScanActivity scanFromOrders(MainActivity m, String orderNo) {
		click(m, R.id.main_tab3);
		waitFor("the orders tab", () -> m.findViewById(R.id.my_order_vp_listview1) != null);
		// The first title in the second child of my_order_ptcv opens the page that lists the
		// bookings.
		click(((android.view.ViewGroup) ((android.view.ViewGroup) m.findViewById(R.id.my_order_ptcv)).getChildAt(1)).getChildAt(0));
		pass(java.time.Duration.ofSeconds(1));
		ListView list = (ListView) m.findViewById(R.id.my_order_vp_listview1);
		waitFor("the booking", () -> texts(list).toString().contains(orderNo));
		for (int i = 0; i < list.getChildCount(); i++) {
			// The scan button is clicked only on the laid-out row whose texts contain the order
			// number.
			if (texts(list.getChildAt(i)).toString().contains(orderNo)) {
				click(list.getChildAt(i).findViewById(R.id.listitem_order_list_scan));
			}
		}
		return follow(m, ZXQRScanActivity.class);
	}


	/** The scanner opened by the home tab's scan button. */
	private static ZXQRScanActivity scanFromHome(MainActivity m) {
		click(m.findViewById(R.id.home_title_scan));
		waitFor("the scanner", () -> shadowOf(m).peekNextStartedActivity() != null);
		return follow(m, ZXQRScanActivity.class);
	}

	/** Holds a QR code of {@code text} before the camera of {@code s}, and starts the activity it goes on to. */
	private static <T extends Activity> T scan(ZXQRScanActivity s, String text, Class<T> next) throws Exception {
		// The code file must be named before the callbacks fire, because the scanner starts
		// reading once the surface is created.
		show(text);
		SurfaceView preview = (SurfaceView) s.findViewById(R.id.preview_view);
		// Firing surfaceCreated by hand stands in for the preview surface becoming ready, which
		// starts the scanner.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// With no expected screen the helper returns at once. Callers then wait on a toast, a
		// popup or the scanner's state.
		if (next == null) {
			return null;
		}
		waitFor("a start of " + next.getSimpleName(), () -> shadowOf(s).peekNextStartedActivity() != null);
		return follow(s, next);
	}

	/** Points the camera at a QR code of {@code text}. */
	private static void show(String text) throws Exception {
		// The code is encoded as a 300 by 300 module matrix and drawn one pixel per cell.
		BitMatrix q = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(q.getWidth(), q.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < q.getHeight(); y++) {
			for (int x = 0; x < q.getWidth(); x++) {
				// Set cells become black and the rest white, so the picture has the usual
				// dark-on-light contrast.
				img.setRGB(x, y, q.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("qr-", ".png");
		// Each call writes a new temporary file, deleted when the JVM exits.
		f.deleteOnExit();
		javax.imageio.ImageIO.write(img, "png", f);
		System.setProperty("hme.camera.image", f.getPath());
	}

	/** A booking by the user of {@code auth} for tomorrow noon, with a dish (paid) or without; its order number. */
	private static String book(String auth, long shopId, boolean withDish) throws Exception {
		// The booked time is tomorrow at 12:00, taken from the local date 24 hours ahead.
		String when = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L)) + " 12:00";
		String no = api("api/order/cy/create-order.api", "{" + auth + ",\"shopId\":" + shopId + ",\"peopleNumber\":2,\"bookedTime\":\"" + when
				+ "\",\"contact\":\"张三\",\"contactPhone\":\"13500000000\",\"detail\":[" + (withDish ? "{\"dishId\":" + dish(shopId) + ",\"quantity\":1}" : "") + "]}").getAsString();
		// Only a booking with a dish is paid through the stub, which makes it the paid kind the
		// scanner treats with inType 1.
		if (withDish) {
			new URL("http://localhost:" + server().port() + "/stub/pay?orderNo=" + no).openStream().close();
		}
		return no;
	}

	private static int dish(long shopId) {
		return dish(shopId, 0);
	}

	private static int dish(long shopId, int index) {
		synchronized (server().db) {
			// Index 0 is the shop's first listed dish. Its name and id are read under the lock on
			// server().db.
			return server().db.shop(shopId).dishes.get(index).dishId;
		}
	}

	private static String dishName(long shopId) {
		synchronized (server().db) {
			return server().db.shop(shopId).dishes.get(0).dishName;
		}
	}

	/** The logged-in user's userId and loginRandCode as JSON members. */
	private static String me() {
		return auth(MyApplication.getUserInfo().getUserId(), MyApplication.getUserInfo().getLoginRandCode());
	}

	private static String auth(long userId, String code) {
		// No braces are added, so the result can be spliced into a larger JSON object.
		return "\"userId\":" + userId + ",\"loginRandCode\":\"" + code + "\"";
	}

	/** A newly registered user (password 123456), so that no other test's orders are theirs. */
	private static String newUser() throws Exception {
		// The phone is 135 followed by the last 8 digits of nanoTime, zero-padded. For example, a
		// nanoTime of 123456789012 gives 13556789012.
		String phone = "135" + String.format("%08d", System.nanoTime() % 100000000L);
		api("api/sms/send-register.api", "{\"phone\":\"" + phone + "\"}");
		String code;
		synchronized (server().db) {
			// The verification code is read from the server's record of the last SMS sent to this
			// phone.
			code = server().db.lastSms.get(phone);
		}
		// Registration uses the code just read, with password 123456, the one every test logs in
		// with.
		api("api/user/register.api", "{\"phone\":\"" + phone + "\",\"pwd\":\"123456\",\"randomCode\":\"" + code + "\"}");
		return phone;
	}

	/** A call to the backend as another client would make it; the data of its answer. */
	static JsonElement api(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().port() + "/hpf-open-api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// The JSON is sent URL-encoded in the form field jsonStr.
			o.write(("jsonStr=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		JsonObject env;
		try (InputStream in = c.getInputStream()) {
			env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// Any answer without succeed fails the test, and the message carries the path and the full
		// answer. PointsTest.post, by contrast, leaves that check to its caller.
		assertTrue(path + ": " + env, env.get("succeed").getAsBoolean());
		// Only the data member is returned, whether an order number string or an object such as
		// the login answer.
		return env.get("data");
	}
}
