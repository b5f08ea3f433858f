/*
 * Robolectric tests, run in native graphics mode, that follow an order from asking for the bill
 * through OrderPayService and its prompts, SelfHelpBillActivity and the WebActivity payment page.
 * Orders are set up with the OrderFixtures helpers. The server side is moved on by stub calls such
 * as open-table and pay, and the tests then check the app's screens and the order's fields in the
 * server. The static helpers payFrom, back, loaded and js are how the tests reach a payment page:
 * open it, press back on it, fetch its current content from the server, and get its hmeNative
 * script object.
 */
package cn.britevan.hme;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.OrderDetailsActivity;
import cn.britevan.hme.activity.SelfHelpBillActivity;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.js.HmeJavaScriptInterface;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.service.OrderPayService;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.OrderFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bill, the payment page and leaving it, the service that polls for the bill and its prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
	@Test
	public void askingForTheBillPollsUntilTheBillIsReadyThenPaysItOnThePaymentPage() {
		Db.User u = newUser();
		String no = seat(u), booked = book(u, 1, false);
		stub("open-table", no);
		// The eating list's context is the MainActivity that hosts it, which the test casts and
		// brings to the foreground.
		ListView l = eating(u, no);
		MainActivity m = (MainActivity) l.getContext();
		foreground(m);
		click(l.findViewById(R.id.my_order_eating_footer_have_money));
		// Started here with null. The third test passes back the running instance after the
		// keep-waiting tap.
		startedService(OrderPayService.class, null);
		// Waits until calls reports the call for the bill on this order with the value "4".
		waitFor("the call for the bill", () -> calls(no, "4"));
		waitFor("the row to show the request", () -> l.findViewById(R.id.my_order_eating_footer_lin_menu2).getVisibility() == View.VISIBLE);
		// while the service waits to ask again, the user looks at a booking
		page(m, 0);
		ListView bookings = (ListView) m.findViewById(R.id.my_order_vp_listview1);
		waitFor("the booking", () -> texts(bookings).contains("订单编号：" + booked));
		// Clicking at getHeaderViewsCount picks the first data row, past any header views.
		shadowOf(bookings).performItemClick(bookings.getHeaderViewsCount());
		OrderDetailsActivity d = follow(m, OrderDetailsActivity.class);
		// The prompt is awaited after moving to OrderDetailsActivity, so it must appear over
		// whichever screen is in front.
		waitFor("the bill-ready prompt", () -> find(R.id.popwindow_can_pay_yes) != null);
		click(find(R.id.popwindow_can_pay_yes));
		SelfHelpBillActivity bill = follow(d, SelfHelpBillActivity.class);
		List<String> t = texts(bill.getWindow().getDecorView());
		// 水煮鱼 at ¥78.00 per portion gives the ¥156 total only for 2 portions: 2 × 78 = 156.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("订单编号：" + no, "水煮鱼", "¥78.00/份", "台位：" + order(no).tableId + "号桌   人数：3")));
		assertEquals("¥156", ((TextView) bill.findViewById(R.id.self_help_bill_footer_sum_money)).getText().toString());
		click(bill.findViewById(R.id.self_help_bill_pay));
		waitFor("the payment page", () -> shadowOf(bill).peekNextStartedActivity() != null);
		WebActivity web = follow(bill, WebActivity.class);
		// Before the pay stub, serialPayState is 0 and the page has no 查看订单 button. After the
		// stub, consumeState is 2.
		assertEquals(0, order(no).serialPayState);
		assertFalse(loaded(web).contains("查看订单"));
		stub("pay", no);
		assertEquals(2, order(no).consumeState);
		// the paid page's 查看订单 sends the user to the orders: the screens above the main one close, the consumed list shows the order
		assertTrue(loaded(web).contains("hmeNative.goOrderDetail('" + no + "')\">查看订单</button>"));
		// The test calls goOrderDetail on the script interface directly, standing in for the
		// button's onclick.
		js(web).goOrderDetail(no);
		pass(Duration.ofMillis(600));
		assertTrue(web.isFinishing() && bill.isFinishing() && d.isFinishing());
		// the orders tab keeps its lists as loaded: the consumed one, pulled down, reloads
		page(m, 2);
		// The pull-down on the consumed list triggers the reload, and the wait needs the list to
		// be shown as well as to contain the order.
		ListView consumed = (ListView) m.findViewById(R.id.my_order_vp_listview3);
		swipeDown(consumed);
		waitFor("the paid order", () -> consumed.isShown() && texts(consumed).contains("订单编号：" + no));
	}

	@Test
	public void theBookingsPaymentPageAsksBeforeLeavingAndPaysOnlyWhenThePaymentServiceSaysSo() {
		Db.User u = newUser();
		String no = book(u, 2, true);
		// OrdersTest.details returns a controller, so the test can later pause and resume the
		// details screen.
		ActivityController<OrderDetailsActivity> dc = OrdersTest.details(u, no);
		OrderDetailsActivity d = dc.get();
		List<String> t = texts(d.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("订单类型：预定点菜    订单状态：未付款", "预付款：¥104.0", "红烧肉")));
		WebActivity web = payFrom(d);
		// The page URL is the server's stub pay page, with the order number, the user's id and the
		// user's loginRandCode as query parameters.
		assertEquals(server().db.base + "/stub/pay-page?orderNo=" + no + "&userId=" + u.userId + "&loginRandCode=" + u.loginRandCode,
				shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
		// a link on the page's own site stays in the page; one to another site opens outside the app
		WebView view = web.findViewById(R.id.webv);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server().db.base + "/stub/pay-page?orderNo=" + no);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/");
		assertEquals(server().db.base + "/stub/pay-page?orderNo=" + no, shadowOf(view).getLastLoadedUrl());
		// The same-site URL becomes the last loaded URL. The other site produces a started
		// activity whose data string is that URL.
		assertEquals("http://elsewhere.example/", shadowOf(web).getNextStartedActivity().getDataString());
		back(web);
		// Declining the give-up prompt keeps the page open. Accepting it finishes the page, and
		// the order's orderState becomes 5.
		click(find(R.id.popwindow_give_up_no));
		pass(Duration.ofMillis(600));
		assertFalse(web.isFinishing());
		back(web);
		click(find(R.id.popwindow_give_up_yes));
		pass(Duration.ofMillis(600));
		assertTrue(web.isFinishing());
		assertEquals(5, order(no).orderState);

		// A second payment page from the same details screen; this time the pay stub runs before
		// the script call.
		WebActivity again = payFrom(d);
		stub("pay", no);
		js(again).goOrderDetail(no);
		pass(Duration.ofMillis(600));
		assertTrue(again.isFinishing());
		// The paid state is awaited only after a pause and resume of the details screen. The
		// cancel button must then be visible.
		dc.pause().resume();
		waitFor("the paid state", () -> texts(d.getWindow().getDecorView()).contains("订单类型：预定点菜    订单状态：已付款"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_details_cancel).getVisibility());
	}

	@Test
	public void aBillThatDoesNotComeInFiveMinutesAsksToKeepWaitingAndAPrepaidBillPaysWithoutAPage() {
		Db.User u = newUser();
		String no = book(u, 2, true);
		stub("pay", no);
		seat(u, no);
		stub("open-table", no);
		ListView l = eating(u, no);
		MainActivity m = (MainActivity) l.getContext();
		foreground(m);
		List<CheckOrderPayInfo> asked = new ArrayList<>();
		// Collects each list of CheckOrderPayInfo the service broadcasts, so the test can edit the
		// service's request in place.
		m.registerReceiver(new BroadcastReceiver() {
			@Override
			@SuppressWarnings("unchecked")
			public void onReceive(Context c, Intent i) {
				asked.addAll((List<CheckOrderPayInfo>) i.getSerializableExtra("list"));
			}
		}, new IntentFilter("cn.britevan.hme.broadcast.pay.get.requestlist"));
		click(l.findViewById(R.id.my_order_eating_footer_have_money));
		OrderPayService s = startedService(OrderPayService.class, null);
		// The wait also needs the first request's callHttpCallback to be null before the test
		// subtracts 300000 ms from its requesterTime to make it five minutes old.
		waitFor("the call for the bill", () -> calls(no, "4") && asked.get(0).callHttpCallback == null);
		// five minutes pass without the bill (the service's clock is the wall clock)
		asked.get(0).requesterTime -= 5 * 60000;
		waitFor("the keep-waiting prompt", () -> find(R.id.popwindow_go_pay_or_cancel_go_on) != null);
		click(find(R.id.popwindow_go_pay_or_cancel_go_on));
		// The keep-waiting tap starts the service again, and startedService is given the running
		// instance s.
		startedService(OrderPayService.class, s);
		waitFor("the bill-ready prompt", () -> find(R.id.popwindow_can_pay_yes) != null);
		// over the main screen too the bill opens as its screen
		click(find(R.id.popwindow_can_pay_yes));
		SelfHelpBillActivity bill = follow(m, SelfHelpBillActivity.class);
		List<String> t = texts(bill.getWindow().getDecorView());
		// The ¥104.00 prepayment covers the bill, so the amount due shows ¥0 and the bill is paid
		// without a web page.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("预付款    ¥104.00", "¥0", "您已预付，点击确认结账按钮即可结账")));
		click(bill, R.id.self_help_bill_pay);
		// Success is seen through the 支付成功 toast; after it, consumeState is 2 and the bill screen
		// is finishing.
		waitFor("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, order(no).consumeState);
		assertTrue(bill.isFinishing());
	}

	@Test
	public void aBillReadyWhileTheUserIsOutOfTheAppIsANotificationAndTheServiceOutlivesARestart() {
		Db.User u = newUser();
		String no = seat(u);
		stub("open-table", no);
		ListView l = eating(u, no);
		// the user then leaves the app: the system lists no task of the app's
		click(l.findViewById(R.id.my_order_eating_footer_have_money));
		OrderPayService s = startedService(OrderPayService.class, null);
		// The service's own notification manager, whose shadow lists every notification posted.
		NotificationManager n = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the bill-ready notification", () -> !shadowOf(n).getAllNotifications().isEmpty());
		// the system restarts the sticky service without an intent, then ends it
		s.onStartCommand(null, 0, 2);
		// After onDestroy, no receiver remains for the can-pay notification broadcast.
		s.onDestroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("cn.britevan.hme.broadcast.pay.noti.canpay")));
	}

	/**
	 * Taps pay on the details screen, waits until an activity start is queued, and returns the
	 * WebActivity that was started.
	 */
	static WebActivity payFrom(OrderDetailsActivity d) {
		click(d, R.id.order_details_pay);
		waitFor("the payment page", () -> shadowOf(d).peekNextStartedActivity() != null);
		return follow(d, WebActivity.class);
	}

	static void back(WebActivity web) {
		// Sends only an ACTION_DOWN back key to onKeyDown; in the second test this raises the
		// give-up prompt.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The page the web view loaded last, as the server now serves it. */
	static String loaded(WebActivity web) {
		// Opens the URL with java.net.URL, so it reads the server's response now rather than what
		// the web view shows. Any IOException fails the test as an AssertionError.
		try (java.io.InputStream in = new java.net.URL(shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** What the payment page's script calls. */
	static HmeJavaScriptInterface js(WebActivity web) {
		// Looks up the object registered under hmeNative and casts it, so the tests can call its
		// methods as the page's script would.
		return (HmeJavaScriptInterface) shadowOf((WebView) web.findViewById(R.id.webv)).getJavascriptInterface("hmeNative");
	}
}
