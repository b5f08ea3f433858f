/*
 * Drives the app through the points screen and checks it against the server. The test earns 21
 * rebates by running real orders through the backend. It then opens the points from the my tab,
 * checks the balance and the first page of the flow, and scrolls to load the second page. The
 * static helpers seed users, earn rebates, post to the backend, reach the my tab, read texts,
 * trigger the end-of-list load, and unwrap list rows. The Income and Cash tests use the same
 * helpers.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyPointsActivity;
import cn.britevan.hme.model.PointsWaterInfo;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Points: the balance and the paged points flow, whose gains come from the bills the user paid. Holds the helpers the Income and Cash tests share. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Test
	public void theMyTabOpensThePointsWithTheBalanceAndThePagedRebatesOfPaidBills() {
		// An empty recomPhone seeds a user that no one recommended.
		Db.User u = seedUser("");
		for (int i = 0; i < 21; i++) {
			earn(u, 12, 1205); // 小笼包 20.00 at 石库门私房菜, rebate 20%: 4.00 each
		}
		// Worked number for the balance: 21 paid bills at 4.00 each give 84.00, which is the value
		// the tab and the points screen must show.
		MainActivity m = myTab(u);
		waitFor("the points on the my tab", () -> texts(m.findViewById(R.id.main_content)).contains("积分：84.00"));
		click(m, R.id.my_income_item);
		// The app starts the next screen only after its own check returns, so the test waits until
		// something is started before following it.
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		MyPointsActivity p = follow(m, MyPointsActivity.class);
		pass(Duration.ofMillis(400));
		ListView list = (ListView) p.findViewById(R.id.my_points_listview);
		// Twenty rows is one full page. The 21st rebate only arrives with the second page.
		waitFor("the balance and the first page", () -> rows(list).size() == 20 && "84.00".equals(text(p, R.id.my_points_points)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.my_points_get_money).getVisibility());
		assertEquals("消费返现-石库门私房菜", ((PointsWaterInfo) rows(list).get(0)).memo);
		assertTrue(texts(list).contains("+4"));

		// stopping at the end of the list loads the second page, which holds the last rebate
		scrollToEnd(list);
		waitFor("the second page", () -> rows(list).size() == 21);
		assertTrue(texts(list).contains("没有更多数据了"));
		// The server's user is read under the lock on server().db, as every server-side read in
		// these tests is.
		synchronized (server().db) {
			assertEquals(84.0, u.balance(), 0.001);
			// Each earn adds exactly one flow, so 21 calls must leave 21 flows.
			assertEquals(21, u.flows.size());
		}
	}

	// ---- helpers shared by the Points, Income and Cash tests ----

	/** A new user held by the server (password 123456), recommended by {@code recomPhone} when not empty. */
	static Db.User seedUser(String recomPhone) {
		// The password stays as newUser sets it. Only the recommender is changed.
		Db.User u = AppDriver.newUser();
		u.recomPhone = recomPhone;
		return u;
	}

	/** One dish eaten at a free table of the shop and its bill paid, as the shop and the payment service do it: the user earns the rebate. */
	static String earn(Db.User u, long shopId, int dishId) {
		// Tables are tried from 1 upward. A table whose order the server refuses is treated as
		// taken, and the next one is tried.
		for (int table = 1; table <= server().db.shop(shopId).tables; table++) {
			JsonObject r = post("/hpf-open-api/api/order/cy/dish-in-shop.api", "{\"userId\":" + u.userId + ",\"shopId\":" + shopId + ",\"tableId\":" + table
					+ ",\"peopleNumber\":1,\"detail\":[{\"dishId\":" + dishId + ",\"quantity\":1}]}");
			// When the order is refused, the loop moves on to the next table.
			if (r.get("succeed").getAsBoolean()) {
				String no = r.get("data").getAsString();
				// The call and the payment act on this order number, in the order opened, called,
				// paid. The pay stub must answer succeed, or the rebate is never earned and the
				// test fails here.
				post("/stub/open-table?orderNo=" + no, null);
				post("/hpf-open-api/api/msg/call.api", "{\"busCode\":4,\"orderNo\":\"" + no + "\",\"shopsId\":" + shopId + ",\"tableId\":" + table + "}");
				assertTrue(post("/stub/pay?orderNo=" + no, null).get("succeed").getAsBoolean());
				return no;
			}
		}
		// This is reached only when every table of the shop refused the order.
		throw new AssertionError("no free table at shop " + shopId);
	}

	/** Posts {@code json} as the app does (form field jsonStr) and returns the answer. */
	static JsonObject post(String path, String json) {
		try {
			// Every path is sent to the local test server on the port it reports.
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().port() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				// A null json sends an empty body, as the stub endpoints take. Otherwise the JSON
				// is URL-encoded into the form field jsonStr, as the app sends it.
				o.write(json == null ? new byte[0] : ("jsonStr=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				// The whole answer object is returned, succeed and data alike. Callers check
				// succeed themselves.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			// Any failure, including an error status that makes getInputStream throw, becomes an
			// AssertionError, so the calling test fails rather than needing a throws clause.
			throw new AssertionError(e);
		}
	}

	/** The app started, {@code u} logged in, and the my tab shown. */
	static MainActivity myTab(Db.User u) {
		// The app must be launched before logIn, and logged in before tab 4 is clicked, so that
		// the tab shows the user's data.
		MainActivity m = launchToMain();
		logIn(u.phone, u.password);
		click(m, R.id.main_tab4);
		return m;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and stops there, as a fling that ends at the bottom does. */
	static void scrollToEnd(ListView list) {
		// setSelection jumps to the last row but reports no scroll-state change. The idle callback
		// below has to be sent by hand.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		try {
			// The list's scroll listener is a private field of AbsListView, so it is read by
			// reflection and sent SCROLL_STATE_IDLE, which is what a real fling stopping at the
			// bottom would deliver.
			java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The rows of a list whose adapter has headers or footers. */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(ListView list) {
		List<T> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Rows are read from the wrapped adapter, so header and footer views such as the "no more
		// data" line are never counted as rows.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A list with no adapter yields an empty list instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// The cast to T is unchecked, so a wrong T fails only where the caller uses the
			// element.
			out.add((T) a.getItem(i));
		}
		return out;
	}
}
