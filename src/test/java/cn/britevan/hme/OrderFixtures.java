/*
 * Builds test state for the order, ordering and pay tests by posting app-shaped requests to the
 * local backend replacement and reading its Db while holding that Db's lock, and also supplies UI
 * steps those tests share. api turns key/value pairs into one JSON jsonStr form field and fails on
 * any statusCode but 1, while stub drives the shop-side and payment-side actions the app never
 * sends; both go through post to the server's port. book, seat and consumed chain these calls to
 * put an order in a given state. The UI helpers build on AppDriver's launch, login and wait steps.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.base1.BaseActivityManager;

import static cn.britevan.hme.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

/** Users and orders for the order, pay and services tests, made through the backend replacement with the app's request shapes, and steps those tests share. */
final class OrderFixtures {
	private OrderFixtures() {
	}

	/** Books a table for tomorrow noon at the shop; with a dish the booking is to be prepaid (orderState 5). */
	static String book(Db.User u, long shopId, boolean withDish) {
		// Now plus 86 400 000 ms (24 hours), formatted in the default time zone, gives the next
		// calendar day, so the noon booking is in the future whenever the test runs.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		// The response's "data" string is the new order number, which the callers pass on to the
		// other helpers.
		return api("api/order/cy/create-order.api", "userId", u.userId, "shopId", shopId, "peopleNumber", 2, "isNeedRoom", 0, "bookedTime", day + " 12:00:00",
				"contact", "张三", "contactPhone", u.phone, "detail", withDish ? new Object[] { dish(shopId) } : null).get("data").getAsString();
	}

	/** Seats the user at a free table, ordering two of a dish there (dish-in-shop). */
	static String seat(Db.User u) {
		// Shop 0 means any shop, so this is the first free table in the Db's shop order.
		long[] at = freeTable(0);
		return api("api/order/cy/dish-in-shop.api", "userId", u.userId, "shopId", at[0], "tableId", at[1], "peopleNumber", 3, "detail", new Object[] { dish(at[0]) })
				.get("data").getAsString();
	}

	/** Seats a paid booking at a free table of its shop, as scanning the table's code does (set-order-in-shop). */
	static void seat(Db.User u, String no) {
		// The table must belong to the booking's own shop, so the shop is read from the stored
		// order.
		long[] at = freeTable(order(no).shopId);
		api("api/order/cy/set-order-in-shop.api", "userId", "" + u.userId, "orderNo", no, "shopId", at[0], "tableId", at[1]);
	}

	/** An order seated, opened, billed and paid: it is in the consumed list. */
	static String consumed(Db.User u) {
		// The order of the steps matters: the table is opened before the bill is asked for
		// (busCode 4, the code PayTest waits for after asking for the bill), and the payment comes
		// last.
		String no = seat(u);
		stub("open-table", no);
		api("api/msg/call.api", "busCode", 4, "orderNo", no);
		stub("pay", no);
		return no;
	}

	private static Map<String, Object> dish(long shopId) {
		Map<String, Object> d = new HashMap<>();
		// The dish id is derived from the shop id: for example, shop 2 gives dishId 201.
		d.put("dishId", shopId * 100 + 1);
		d.put("quantity", 2);
		return d;
	}

	/** A table that no open order holds, at the shop (any shop for 0). */
	private static long[] freeTable(long shopId) {
		// The server's threads work on the same Db, so it is read under its lock.
		synchronized (server().db) {
			for (Db.Shop s : server().db.shops) {
				// The loop condition also filters the shop, so a shop that doesn't match runs no
				// iterations; the labelled continue skips a table held by an order with
				// consumeState 1 that is not deleted. For example, if table 1 of shop 3 is held,
				// the result is {3, 2}.
				next: for (long t = 1; t <= s.tables && (shopId == 0 || s.shopId == shopId); t++) {
					for (Db.Order o : server().db.orders)
						if (o.shopId == s.shopId && o.tableId == t && o.consumeState == 1 && !o.deleted) continue next;
					return new long[] { s.shopId, t };
				}
			}
		}
		// Reached when every table of every matching shop is held, or when no shop has the id.
		throw new AssertionError("no free table");
	}

	/** An API call as the app makes it; a refusal fails the test. */
	static JsonObject api(String path, Object... kv) {
		Map<String, Object> p = new HashMap<>();
		// kv alternates keys and values: an odd length throws ArrayIndexOutOfBoundsException, and
		// a repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
		JsonObject r = post("/hpf-open-api/" + path, "jsonStr=" + enc(new Gson().toJson(p)));
		// Only statusCode 1 counts as success; the message carries the whole response.
		if (r.get("statusCode").getAsInt() != 1) throw new AssertionError(path + ": " + r);
		return r;
	}

	/** The shop's or the payment service's own action (open-table, pay), which the app never makes. */
	static JsonObject stub(String what, String orderNo) {
		// The body is empty and the order number goes in the query; the response is returned
		// without any check.
		return post("/stub/" + what + "?orderNo=" + enc(orderNo), "");
	}

	static Db.Order order(String orderNo) {
		synchronized (server().db) {
			return server().db.order(orderNo);
		}
	}

	/**
	 * Both values are compared with equals against the stored call, so busCode is given as a
	 * string such as "4".
	 */
	static boolean calls(String orderNo, String busCode) {
		synchronized (server().db) {
			for (Map<String, Object> c : server().db.calls)
				if (orderNo.equals(c.get("orderNo")) && busCode.equals(c.get("busCode"))) return true;
		}
		return false;
	}

	/** The main screen of a fresh install with the user logged in, on its orders tab. */
	static MainActivity ordersTab(Db.User u) {
		// Starts from a fresh launch, so any login state comes only from the logIn below.
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		// the system has destroyed the finished screens (the guide, the login) and those of earlier tests
		BaseActivityManager.getIntance().getActivityStack().retainAll(Collections.singleton(m));
		click(m, R.id.main_tab3);
		// The tab's content is built asynchronously, so later lookups of its lists wait for the
		// view pager.
		waitFor("the orders tab", () -> m.findViewById(R.id.my_order_viewpager) != null);
		return m;
	}

	/** The orders tab on its eating page, showing the order; its activity is the list's context. */
	static ListView eating(Db.User u, String no) {
		MainActivity m = ordersTab(u);
		page(m, 1);
		ListView l = (ListView) m.findViewById(R.id.my_order_vp_listview2);
		// A row matches only by its exact "订单编号：" text followed by the number.
		waitFor("the eating order", () -> texts(l).contains("订单编号：" + no));
		return l;
	}

	/** Taps the title of page {@code i} of the orders tab: 0 not consumed, 1 eating, 2 consumed. */
	static void page(MainActivity m, int i) {
		// The second child of the tab strip holds the page titles, and i indexes them; the 600 ms
		// pause lets the page change settle.
		click(((ViewGroup) ((ViewGroup) m.findViewById(R.id.my_order_ptcv)).getChildAt(1)).getChildAt(i));
		pass(Duration.ofMillis(600));
	}

	/** A finger drags the view's content up and lets go. */
	static void swipeUp(View v) {
		swipe(v, 0.8f, -0.6f);
	}

	/** A finger pulls the view's content down and lets go: a list at its top reloads. */
	static void swipeDown(View v) {
		swipe(v, 0.1f, 0.8f);
	}

	private static void swipe(View v, float from, float by) {
		long t = SystemClock.uptimeMillis();
		// from and by are fractions of the view's height: for swipeUp on a 1000-pixel view, y runs
		// from 800 down to 200.
		float x = v.getWidth() / 2f, y = v.getHeight() * from, d = v.getHeight() * by;
		// Twelve events 20 ms apart: a down, ten moves that step a tenth of d each, and an up at
		// the last move's point, because min(i, 10) stops the movement at i = 10.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + d * Math.min(i, 10) / 10, 0));
		}
		// The two seconds let a fling, a load or a refresh started by the gesture finish.
		pass(Duration.ofSeconds(2));
	}

	/** The running service's binder, bound as another client would bind it. */
	static IBinder binder(Class<?> service) {
		// A one-slot array lets the anonymous callback hand the binder back out.
		IBinder[] out = { null };
		ServiceConnection c = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder b) {
				out[0] = b;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, service), c, 0);
		// idle runs the connection callback before unbinding; if no connection arrives, the result
		// is null.
		idle();
		app.unbindService(c);
		return out[0];
	}

	/** The system reports the app's task in front, as it does while the user is in the app. */
	static void foreground(Activity a) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = a.getComponentName();
		// The single task entry replaces any earlier ones, so this app's activity is reported as
		// the top one.
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/** Runs the start the app asked of the service, as the system would: on a new one, or on the running one when given. */
	static <T extends Service> T startedService(Class<T> cls, T running) {
		// Each start taken from the queue is consumed, so starts of other services met before the
		// match are dropped.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				// Passing the running instance delivers the start to it, as the system does for a
				// service that is already alive, instead of creating another.
				T s = running != null ? running : Robolectric.buildService(cls, i).create().get();
				// flags 0 and startId 1 for every start.
				s.onStartCommand(i, 0, 1);
				idle();
				return s;
			}
		}
		throw new AssertionError("no start of " + cls.getSimpleName());
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JsonObject post(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().port() + path).openConnection();
			// Setting doOutput turns the request into a POST.
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.getBytes("UTF-8"));
			}
			try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
				// The \A delimiter reads the whole body as one token; an empty body or an error
				// status throws and becomes an AssertionError.
				return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
