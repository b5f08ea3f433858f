/*
 * Checks the two bound services behind the eating list: the waiter-call service and the table-open
 * wait service. Each test seats a new user and opens the eating list. It then reaches the
 * service's map through its binder and rewrites a recorded wall-clock time, so the service treats
 * the entry as due without the test waiting.
 */
package cn.britevan.hme;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import backend.Db;
import cn.britevan.hme.aidl.IWaitOpenService;
import cn.britevan.hme.aidl.forService;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.OrderFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The services behind the eating list, bound as the system binds them. Their clocks are the wall clock, so a test moves their recorded times back instead of waiting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
	@Test
	public void callingAWaiterMarksTheRowUntilTheCallServiceExpiresTheCallTwoMinutesLater() throws Exception {
		Db.User u = newUser();
		String no = seat(u);
		// The table is stubbed open before the list loads, so the footer offers the call button.
		stub("open-table", no);
		ListView l = eating(u, no);
		click(l.findViewById(R.id.my_order_eating_footer_call_service));
		waitFor("the call", () -> calls(no, "3"));
		TextView label = (TextView) l.findViewById(R.id.my_order_eating_footer_call_service_text);
		waitFor("the calling label", () -> label.getText().toString().equals("正在呼叫"));
		// While a call is pending the button has no click listener, so it cannot be pressed a
		// second time.
		assertFalse(l.findViewById(R.id.my_order_eating_footer_call_service).hasOnClickListeners());
		@SuppressWarnings("unchecked")
		Map<String, String> called = (Map<String, String>) forService.Stub.asInterface(binder(CallWaiterService.class)).getCalledMap();
		// Moving the recorded time 120000 ms (two minutes) into the past makes the call expire at
		// once. The label then returns, and the entry leaves the map.
		called.put(no, "" + (System.currentTimeMillis() - 120000));
		waitFor("the call to expire", () -> label.getText().toString().equals("呼叫服务"));
		assertTrue(called.isEmpty());
	}

	@Test
	public void whileTheTableIsNotOpenTheWaitServiceAsksTheListToRefreshUntilItOpens() throws Exception {
		Db.User u = newUser();
		String no = seat(u);
		ListView l = eating(u, no);
		View waiting = l.findViewById(R.id.my_order_eating_footer_lin_menu3);
		assertEquals(View.VISIBLE, waiting.getVisibility());
		// Without an open table, the waiting footer shows and the menu footer stays hidden.
		assertEquals(View.GONE, l.findViewById(R.id.my_order_eating_footer_lin_menu1).getVisibility());
		@SuppressWarnings("unchecked")
		Map<String, String> queued = (Map<String, String>) IWaitOpenService.Stub.asInterface(binder(WaitOpenService.class)).getWaitOpenMap();
		assertTrue(queued.containsKey(no));
		// The table is opened on the server first, and only then is its queued time set 10000 ms
		// in the past, so the next check finds it open.
		stub("open-table", no);
		queued.put(no, "" + (System.currentTimeMillis() - 10000));
		waitFor("the opened table", () -> waiting.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, l.findViewById(R.id.my_order_eating_footer_lin_menu1).getVisibility());
		assertTrue(queued.isEmpty());
		// The opening is also announced as a notification with id 123.
		assertNotNull(shadowOf((NotificationManager) l.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123));
	}
}
