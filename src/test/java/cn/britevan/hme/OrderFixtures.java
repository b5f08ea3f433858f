package cn.britevan.hme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.base1.BaseActivityManager;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Users and orders for the order and payment tests, made through the backend replacement as the app's requests make them, and steps of those tests. */
final class OrderFixtures {
	private static int phones = 0;

	private OrderFixtures() {
	}

	/** A user of its own for one test. */
	static Db.User newUser() {
		Db db = server().db;
		synchronized (db) {
			Db.User u = new Db.User();
			for (Db.User o : db.users) u.userId = Math.max(u.userId, o.userId);
			u.userId++;
			u.phone = String.format("1350000%04d", (int) u.userId * 10 + ++phones % 10);
			u.password = "123456";
			u.nickname = "测试" + u.userId;
			db.users.add(u);
			return u;
		}
	}

	/** Books a table for tomorrow noon at the shop; with a dish the booking must be prepaid (orderState 5). */
	static String book(Db.User u, long shopId, boolean withDish) {
		Map<String, Object> p = new HashMap<>();
		p.put("userId", u.userId);
		p.put("shopId", shopId);
		p.put("peopleNumber", 2);
		p.put("isNeedRoom", 0);
		p.put("bookedTime", new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(new Date(System.currentTimeMillis() + 86400000L)));
		p.put("contact", "张三");
		p.put("contactPhone", u.phone);
		if (withDish) {
			Map<String, Object> d = new HashMap<>();
			d.put("dishId", shopId * 100 + 1);
			d.put("quantity", 2);
			p.put("detail", new Object[] { d });
		}
		return api("api/order/cy/create-order.api", p).get("data").getAsString();
	}

	/** Sits the user at a free table, ordering one dish there (dish-in-shop), and returns the order's number. */
	static String seat(Db.User u) {
		long[] at = freeTable(0);
		Map<String, Object> d = new HashMap<>();
		d.put("dishId", at[0] * 100 + 1);
		d.put("quantity", 2);
		Map<String, Object> p = new HashMap<>();
		p.put("userId", u.userId);
		p.put("shopId", at[0]);
		p.put("tableId", at[1]);
		p.put("peopleNumber", 3);
		p.put("detail", new Object[] { d });
		return api("api/order/cy/dish-in-shop.api", p).get("data").getAsString();
	}

	/** An order seated, opened, billed and paid: it is in the consumed list. */
	static String consumed(Db.User u) {
		String no = seat(u);
		stub("open-table", no);
		Map<String, Object> p = new HashMap<>();
		p.put("busCode", 4);
		p.put("orderNo", no);
		api("api/msg/call.api", p);
		stub("pay", no);
		return no;
	}

	/** Seats a paid booking at a free table of its shop, as scanning the table's code does (set-order-in-shop). */
	static void seat(Db.User u, String no) {
		long[] at = freeTable(order(no).shopId);
		Map<String, Object> p = new HashMap<>();
		p.put("userId", "" + u.userId);
		p.put("orderNo", no);
		p.put("shopId", at[0]);
		p.put("tableId", at[1]);
		assertEquals(1, api("api/order/cy/set-order-in-shop.api", p).get("statusCode").getAsInt());
	}

	/** A table that no open order holds, at the shop (any shop for 0). */
	private static long[] freeTable(long shopId) {
		synchronized (server().db) {
			for (Db.Shop s : server().db.shops) {
				if (shopId != 0 && s.shopId != shopId) continue;
				next: for (long t = 1; t <= s.tables; t++) {
					for (Db.Order o : server().db.orders)
						if (o.shopId == s.shopId && o.tableId == t && o.consumeState == 1 && !o.deleted) continue next;
					return new long[] { s.shopId, t };
				}
			}
		}
		throw new AssertionError("no free table");
	}

	static JsonObject api(String path, Map<String, Object> p) {
		return JsonParser.parseString(post("/hpf-open-api/" + path, "jsonStr=" + enc(new Gson().toJson(p)))).getAsJsonObject();
	}

	/** The payment service reports the order paid (the billing stand-in's own call). */
	static JsonObject stub(String what, String orderNo) {
		return JsonParser.parseString(post("/stub/" + what + "?orderNo=" + enc(orderNo), "")).getAsJsonObject();
	}

	static boolean calls(String orderNo, String busCode) {
		synchronized (server().db) {
			for (Map<String, Object> c : server().db.calls)
				if (orderNo.equals(c.get("orderNo")) && busCode.equals(c.get("busCode"))) return true;
		}
		return false;
	}

	/** The main screen of a fresh install with the user logged in, on its orders tab. */
	static MainActivity ordersTab(Db.User u) {
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		// the system has destroyed the finished screens (the guide, the login) and those of earlier tests
		BaseActivityManager.getIntance().getActivityStack().retainAll(Collections.singleton(m));
		click(m, R.id.main_tab3);
		waitFor("the orders tab", () -> m.findViewById(R.id.my_order_viewpager) != null);
		return m;
	}

	/** Taps the title of page {@code i} of the orders tab: 0 not consumed, 1 eating, 2 consumed. */
	static void page(MainActivity m, int i) {
		click(((ViewGroup) ((ViewGroup) m.findViewById(R.id.my_order_ptcv)).getChildAt(1)).getChildAt(i));
		pass(Duration.ofMillis(600));
	}

	/** A finger drags the view's content up and lets go. */
	static void swipeUp(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f, d = v.getHeight() * 0.6f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - d * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - d, 0));
		pass(Duration.ofSeconds(2));
	}

	interface BinderCall {
		Object call(IBinder b) throws Exception;
	}

	/** Binds to the running service as another client would and calls its interface. */
	static Object bound(Class<?> service, BinderCall call) {
		Object[] out = { null };
		ServiceConnection c = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder b) {
				try {
					out[0] = call.call(b);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, service), c, 0);
		idle();
		app.unbindService(c);
		return out[0];
	}

	/** The system reports the app's task in front, as it does while the user is in the app. */
	static void foreground(Activity a) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(a, a.getClass());
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/** Starts the service the app asked for last, as the system would: a new one, or the running one when given. */
	static <T extends Service> T startedService(Class<T> cls, T running) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				T s = running != null ? running : Robolectric.buildService(cls, i).create().get();
				s.onStartCommand(i, 0, 1);
				idle();
				return s;
			}
		}
		throw new AssertionError("no start of " + cls.getSimpleName());
	}

	static Db.Order order(String orderNo) {
		synchronized (server().db) {
			return server().db.order(orderNo);
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String post(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().port() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
