/*
 * Tests the orders tab and screen: login before listing, paging, deleting bookings, the queue
 * acceleration page, order details with cancelling, and opening the orders from the eat-and-earn
 * page. Each test builds its orders through OrderFixtures, drives the UI, and then checks both the
 * visible lists and MyOrderFragment's static lists and flags, which the tests read directly.
 * details opens a booking's details as a Robolectric controller, so callers such as PayTest can
 * pause and resume that screen.
 */
package cn.britevan.hme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.DeleteOrderActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyOrderActivity;
import cn.britevan.hme.activity.MyTwoCodeActivity;
import cn.britevan.hme.activity.OrderDetailsActivity;
import cn.britevan.hme.activity.QueueAccelerActivity;
import cn.britevan.hme.activity.WhiteEatActivity;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.model.OrderDO;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.OrderFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the orders tab and the orders screen with their three lists, deleting orders, the queue acceleration page, order details and cancelling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	@Test
	public void theOrdersTabAsksToLogInThenListsTheUsersOrdersPageByPage() {
		Db.User u = newUser();
		String eaten = consumed(u);
		// 21 bookings spread over shops 1, 2 and 3 (1 + i % 3), one more than the first page of
		// 20.
		for (int i = 0; i < 21; i++) book(u, 1 + i % 3, false);
		MainActivity m = launchToMain();
		click(m, R.id.main_tab3);
		// While logged out, tapping the tab opens the login screen; it is closed, logIn logs the
		// user in, and the tab is tapped again.
		follow(m, LoginActivity.class).finish();
		logIn(u.phone, u.password);
		click(m, R.id.main_tab3);
		ListView consumedList = (ListView) m.findViewById(R.id.my_order_vp_listview3);
		waitFor("the consumed order", () -> texts(consumedList).contains("订单编号：" + eaten));
		page(m, 0);
		ListView l = (ListView) m.findViewById(R.id.my_order_vp_listview1);
		waitFor("the first page", () -> MyOrderFragment.mNoConsumeData.size() == 20);
		// Selecting the last row of the first page before swiping up makes the list load its
		// second page.
		l.setSelection(19);
		pass(Duration.ofMillis(300));
		swipeUp(l);
		waitFor("the second page", () -> MyOrderFragment.mNoConsumeData.size() == 21);
	}

	@Test
	public void unpaidAndCancelledBookingsCanBeDeletedButPaidOnesAreNotOffered() {
		Db.User u = newUser();
		// As PayTest shows, a booking without a dish is stored as paid and one with a dish is
		// unpaid (orderState 5).
		String paid = book(u, 2, false), unpaid = book(u, 2, true), cancelled = book(u, 3, false);
		api("api/order/cy/cancel.api", "userId", u.userId, "orderNo", cancelled);
		MainActivity m = ordersTab(u);
		page(m, 0);
		waitFor("the bookings", () -> MyOrderFragment.mNoConsumeData.size() == 3);
		View delete = m.getSupportFragmentManager().findFragmentByTag("MyOrderFragment").getView().findViewById(R.id.com_title_right1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		click(delete);
		DeleteOrderActivity d = follow(m, DeleteOrderActivity.class);
		ListView l = (ListView) d.findViewById(R.id.listview);
		pass(Duration.ofMillis(300));
		List<String> offered = texts(l);
		assertTrue(offered.contains("订单编号：" + unpaid) && offered.contains("订单编号：" + cancelled));
		assertFalse(offered.contains("订单编号：" + paid));
		// The delete button stays hidden until rows are chosen.
		assertEquals(View.GONE, d.findViewById(R.id.delete_order_ok).getVisibility());
		// The first two rows, after the headers, are the ones chosen.
		for (int i = 0; i < 2; i++) shadowOf(l).performItemClick(l.getHeaderViewsCount() + i);
		click(d, R.id.delete_order_ok);
		click(find(R.id.popwindow_del_order_yes));
		pass(Duration.ofMillis(600));
		waitFor("the deletion", () -> d.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Only the two chosen orders are gone from the Db.
		assertTrue(order(unpaid) == null && order(cancelled) == null && order(paid) != null);
		// The fragment's static list is reloaded after the deletion.
		assertEquals(Collections.singletonList(paid), orderNos(MyOrderFragment.mNoConsumeData));
	}

	@Test
	public void aConsumedOrderWaitingForItsRewardOffersTheQueueAccelerationPage() {
		// the seeded user's order at 蜀香园 is paid and its reward waits in the shop's queue
		MainActivity m = ordersTab(server().db.userByPhone("13800138000"));
		ListView l = (ListView) m.findViewById(R.id.my_order_vp_listview3);
		waitFor("the consumed orders", () -> texts(l).contains("订单编号：201601010002"));
		View waiting = BookingTest.row(l, R.id.listitem_order_list_consumed_witch_cash, "等待奖励¥15.60");
		// The waiting row shows how far along the reward is.
		assertEquals("40%", ((android.widget.TextView) waiting.findViewById(R.id.listitem_order_list_consumed_schedule)).getText().toString());
		click(waiting.findViewById(R.id.listitem_order_list_consumed_acceler));
		QueueAccelerActivity q = follow(m, QueueAccelerActivity.class);
		click(q, R.id.queue_acceler_acceler);
		follow(q, MyTwoCodeActivity.class);
	}

	@Test
	public void theDetailsOfAPaidBookingShowItsHeaderAndCancellingItChangesTheStoredOrder() {
		Db.User u = newUser();
		String no = book(u, 1, false);
		OrderDetailsActivity d = details(u, no).get();
		List<String> t = texts(d.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("蜀香园", "订单类型：预定未点菜    订单状态：已付款", "联系人：张三  联系电话：" + u.phone,
				"是否需要包房：不需要", "确认状态：商家未确认预定")));
		// A paid booking offers no payment button.
		assertEquals(View.GONE, d.findViewById(R.id.order_details_pay).getVisibility());
		click(d, R.id.order_details_cancel);
		click(find(R.id.popwindow_del_order_yes));
		pass(Duration.ofMillis(600));
		waitFor("the cancel", () -> d.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling stores orderState 1.
		assertEquals(1, order(no).orderState);
		// The cancel tells the orders tab to reload its not-consumed list.
		assertTrue(MyOrderFragment.isRefreshNotEatList);
	}

	@Test
	public void theEatAndEarnPageOpensTheOrdersScreenOnTheConsumedList() {
		Db.User u = newUser();
		String no = consumed(u);
		MainActivity m = ordersTab(u);
		click(m, R.id.main_tab2);
		View title = m.getSupportFragmentManager().findFragmentByTag("BackPublictyFragment").getView().findViewById(R.id.com_title_right_layout);
		click(((ViewGroup) title).getChildAt(0)); // 如何赚钱
		WhiteEatActivity w = follow(m, WhiteEatActivity.class);
		click(w, R.id.white_eat_my_back);
		// The orders screen is started asynchronously, so the test waits for the start before
		// following it.
		waitFor("the orders screen", () -> shadowOf(w).peekNextStartedActivity() != null);
		MyOrderActivity o = follow(w, MyOrderActivity.class);
		// its fade-in ends in a drawn frame, and Robolectric draws none by itself
		pass(Duration.ofMillis(600));
		screenshot(o, "o-my-order");
		ListView l = (ListView) o.findViewById(R.id.my_order_vp_listview3);
		waitFor("the consumed order", () -> texts(l).contains("订单编号：" + no));
	}

	/** The details of the user's booking, opened from the not-consumed list. */
	static ActivityController<OrderDetailsActivity> details(Db.User u, String no) {
		MainActivity m = ordersTab(u);
		page(m, 0);
		ListView l = (ListView) m.findViewById(R.id.my_order_vp_listview1);
		// The row position is taken from the fragment's static data, so the wait checks that data
		// rather than the view.
		waitFor("the booking", () -> orderNos(MyOrderFragment.mNoConsumeData).contains(no));
		// Adding the header count to the index in the data assumes the list shows rows in the
		// data's order.
		shadowOf(l).performItemClick(l.getHeaderViewsCount() + orderNos(MyOrderFragment.mNoConsumeData).indexOf(no));
		// Building the activity from the started intent gives the caller a controller, so it can
		// drive the screen's lifecycle.
		ActivityController<OrderDetailsActivity> d = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		waitFor("the details", () -> texts(d.get().getWindow().getDecorView()).contains("订单编号：" + no));
		return d;
	}

	/**
	 * Order numbers in list order.
	 */
	static List<String> orderNos(List<OrderDO> list) {
		List<String> out = new ArrayList<>();
		for (OrderDO o : list) out.add(o.orderNo);
		return out;
	}
}
