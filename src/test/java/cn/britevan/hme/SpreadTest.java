/*
 * Drives the app's promotion screens end to end under Robolectric, against the test server's data
 * in server().db. Each test first seeds a user with newUser, under the db lock. It then launches
 * to the main screen, logs in and reaches a screen through openFromMyTab, which taps the fourth
 * tab and one entry on it. The tests then read what the screen shows or, for the restaurant form,
 * what the server recorded: list rows through items and scrollToEnd, the QR bitmap through decode,
 * and the share channels through share. newUser, openFromMyTab, items and scrollToEnd are
 * package-visible statics, so other tests in the package can use them.
 */
package cn.britevan.hme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MySpreadActivity;
import cn.britevan.hme.activity.MyTwoCodeActivity;
import cn.britevan.hme.activity.SpreadShopActivity;
import cn.britevan.hme.model.SpreadDO;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Promotion: my promotion list, my QR code, recommending a restaurant, sharing. */
@RunWith(RobolectricTestRunner.class)
public class SpreadTest {

	@Test
	public void myPromotionListPagesThroughTheUsersIRecommended() {
		// With 23 recommended friends and a first page the test expects to hold 20 rows, exactly
		// one more page, of 3 rows, has to load on scrolling to reach 23.
		Db.User me = newUser(23);
		MainActivity m = launchToMain();
		logIn(me.phone, me.password);
		MySpreadActivity s = openFromMyTab(m, R.id.my_spread_item, MySpreadActivity.class);
		ListView list = (ListView) s.findViewById(R.id.my_spread_listview);
		waitFor("the first page", () -> items(list, SpreadDO.class).size() == 20);
		// The first friend's row sits past the header views, and getHeaderViewsCount() less
		// getFirstVisiblePosition() turns its adapter position into a child index, e.g. child 1
		// with one header while scrolled to the top. Only its first three texts are checked: the
		// nickname newUser gave, the 5.5 points of the one flow newUser added, and the level.
		assertEquals(Arrays.asList("好友0", "贡献积分:5.5", "1级推广"), texts(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())).subList(0, 3));
		scrollToEnd(list);
		waitFor("the second page", () -> items(list, SpreadDO.class).size() == 23);
		// A second scroll after all 23 rows are in must show the end-of-data text and add no row.
		scrollToEnd(list);
		assertTrue(texts(list).contains("没有更多数据了"));
		assertEquals(23, items(list, SpreadDO.class).size());
		// its share button offers the server's channels for shareType 4
		click(s, R.id.com_title_share_layout);
		waitFor("the share channels", () -> find(R.id.popwindow_share_csgv) != null);
		assertTrue(texts(find(R.id.popwindow_share_csgv)).contains("微信好友"));
	}

	@Test
	public void myQrCodeHoldsMyPromotionLinkAndIsSharedOnTheServersChannels() throws Exception {
		Db.User me = newUser(0);
		MainActivity m = launchToMain();
		logIn(me.phone, me.password);
		MySpreadActivity s = openFromMyTab(m, R.id.my_spread_item, MySpreadActivity.class);
		// The title's right layout holds its buttons by position: child 1 opens the QR screen
		// here, and child 0 is the share button that share taps.
		click(((ViewGroup) s.findViewById(R.id.com_title_right_layout)).getChildAt(1));
		MyTwoCodeActivity q = follow(s, MyTwoCodeActivity.class);
		ImageView code = (ImageView) q.findViewById(R.id.mytwocode_tc);
		waitFor("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
		// The bitmap is read back with ZXing, so the check is on the encoded link itself, which
		// ends in the user's phone as the recom value.
		assertEquals("http://qrshop.example/spread?recom=" + me.phone, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
		assertEquals(me.nickname, ((TextView) q.findViewById(R.id.mytwocode_title2)).getText().toString());

		// the share popup offers the channels the server gives for shareType 5; by SMS the system's composer gets the link
		assertEquals(Arrays.asList("手机短信", "微信好友", "微信朋友圈", "QQ空间", "QQ好友", "新浪微博"), share(q, 1));
		// share(q, 1) picked the second channel, and this toast reports its result.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		share(q, 0);
		// Channel 0 is the SMS entry, so the next started activity is the system composer;
		// getNextStartedActivity also removes it from Robolectric's queue.
		Intent sms = shadowOf(q).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://qrshop.example/spread?recom=" + me.phone));
	}

	@Test
	public void recommendingARestaurantChecksEachFieldAndTheCityPickerThenSendsIt() {
		Db.User me = newUser(0);
		MainActivity m = launchToMain();
		logIn(me.phone, me.password);
		SpreadShopActivity r = openFromMyTab(m, R.id.my_spread_shop_item, SpreadShopActivity.class);
		// An empty form fails on the name first, so the checks run in a set order: name, then
		// province, then city, then phone once the address is set.
		click(r, R.id.spread_shop_ok);
		assertEquals("请输入餐厅名称", ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.spread_shop_name)).setText("阿强烧腊");
		((TextView) r.findViewById(R.id.spread_shop_type)).setText("粤菜");
		// The city picker refuses to open before a province is chosen and says so by toast.
		click(r, R.id.spread_shop_city2);
		assertEquals("请选择省市", ShadowToast.getTextOfLatestToast());
		// Name and type are filled but no province is chosen, so the check stops at the province.
		click(r, R.id.spread_shop_ok);
		assertEquals("请选择餐厅所在省市", ShadowToast.getTextOfLatestToast());

		pickCity(r, R.id.spread_shop_city1, "广东省");
		pickCity(r, R.id.spread_shop_city2, "深圳市");
		pickCity(r, R.id.spread_shop_city3, "南山区");
		// another province drops the city and district of the old one
		pickCity(r, R.id.spread_shop_city1, "北京市");
		// The city and district fields fall back to their placeholder texts, which count as not
		// chosen, so the next submit stops at the city.
		assertEquals(Arrays.asList("北京市", "市区", "区县"), cities(r));
		click(r, R.id.spread_shop_ok);
		assertEquals("请选择餐厅所在市区", ShadowToast.getTextOfLatestToast());
		// For this province the city list holds the same name, so state and city are both sent as
		// that name, as the server check below expects.
		pickCity(r, R.id.spread_shop_city2, "北京市");
		pickCity(r, R.id.spread_shop_city3, "朝阳区");
		((TextView) r.findViewById(R.id.spread_shop_address)).setText("建国路8号");
		click(r, R.id.spread_shop_ok);
		assertEquals("请输入餐厅电话", ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.spread_shop_phone)).setText("01012345678");
		click(r, R.id.spread_shop_ok);
		waitFor("the thanks", () -> "感谢您的推荐，审核人员随后会与您联系".equals(ShadowToast.getTextOfLatestToast()));
		// The screen closes shortly after the thanks toast, so 600 ms are let pass before the test
		// checks that it is finishing.
		pass(Duration.ofMillis(600));
		assertTrue(r.isFinishing());
		// The server's data is read under the same db lock that newUser writes under.
		synchronized (server().db) {
			// The last suggestion is taken to be this one, so nothing else may add a suggestion
			// during the test.
			Map<String, Object> sent = server().db.suggestions.get(server().db.suggestions.size() - 1);
			// The sent values are compared as strings, so the numeric userId is turned into one.
			assertEquals("" + me.userId, sent.get("userId"));
			assertEquals(Arrays.asList("阿强烧腊", "粤菜", "北京市", "北京市", "朝阳区", "建国路8号", "01012345678"),
					Arrays.asList(sent.get("shopName"), sent.get("shopType"), sent.get("state"), sent.get("city"), sent.get("district"), sent.get("address"), sent.get("phone")));
		}
	}

	// ---- helpers ----

	private static void pickCity(SpreadShopActivity r, int field, String name) {
		// Opens the chooser of one address field and lets 500 ms pass for its list to show. It
		// then picks the entry containing name and checks that the field now shows it. A missing
		// entry fails with name as the message, and city2 refuses to open before city1 is set, as
		// the test above shows.
		click(r, field);
		pass(Duration.ofMillis(500));
		ListView list = find(R.id.choose_city_listview);
		int i = shadowOf(list).findIndexOfItemContainingText(name);
		assertTrue(name, i >= 0);
		shadowOf(list).performItemClick(i);
		pass(Duration.ofMillis(500));
		assertEquals(name, ((TextView) r.findViewById(field)).getText().toString());
	}

	private static List<String> cities(SpreadShopActivity r) {
		List<String> out = new ArrayList<>();
		// The fields are read in province, city, district order, the same order the server's
		// state, city and district take.
		for (int id : new int[] { R.id.spread_shop_city1, R.id.spread_shop_city2, R.id.spread_shop_city3 }) {
			out.add(((TextView) r.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Opens the share popup of my QR code and picks channel {@code i}; returns the channels offered. */
	private static List<String> share(MyTwoCodeActivity q, int i) {
		// Child 0 of the title's right layout opens the popup. The labels are read in grid order
		// before a channel is clicked, so index i of the argument matches entry i of the returned
		// list, e.g. 0 is the SMS entry in the test above.
		click(((ViewGroup) q.findViewById(R.id.com_title_right_layout)).getChildAt(0));
		waitFor("the share channels", () -> find(R.id.popwindow_share_csgv) != null);
		ViewGroup grid = find(R.id.popwindow_share_csgv);
		List<String> offered = texts(grid);
		click(grid.getChildAt(i));
		pass(Duration.ofMillis(600));
		return offered;
	}

	private static String decode(Bitmap b) throws Exception {
		// getPixels fills px row by row with a stride equal to the width, the layout
		// RGBLuminanceSource expects for the same width and height. A picture with no readable
		// code makes decode throw, which fails the test.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** A new user on the server with {@code recommended} users registered on their recommendation. */
	static Db.User newUser(int recommended) {
		// Recommended 0 gives a lone user with no flows. Seeding runs wholly under the db lock, so
		// code that reads under the same lock sees either none or all of the friends. Each friend
		// gets recomPhone set to my phone and a nickname of 好友 plus its index, e.g. 好友0 for the
		// first. Only that first friend adds a flow, of 5.5, to my flows, the figure the promotion
		// list row shows.
		Db db = server().db;
		synchronized (db) {
			Db.User me = user(db, "");
			for (int i = 0; i < recommended; i++) {
				Db.User friend = user(db, me.phone);
				friend.nickname = "好友" + i;
				// the points my first friend's meals brought me
				if (i == 0) {
					Db.Flow f = new Db.Flow();
					f.flowtype = 1;
					f.secType = 10701;
					f.amount = 5.5;
					f.fromUserId = friend.userId;
					me.flows.add(f);
				}
			}
			return me;
		}
	}

	private static Db.User user(Db db, String recomPhone) {
		Db.User u = AppDriver.newUser();
		// An empty recomPhone makes the user recommended by nobody; newUser passes my phone for
		// each friend.
		u.recomPhone = recomPhone;
		return u;
	}

	static <T extends android.app.Activity> T openFromMyTab(MainActivity m, int item, Class<T> screen) {
		// The next screen does not start on the click itself but after a step the wait calls the
		// account check. So the method waits until Robolectric records a started activity before
		// calling follow. peekNextStartedActivity leaves that record in place.
		click(m, R.id.main_tab4);
		click(m.findViewById(item));
		waitFor("the account check", () -> org.robolectric.Shadows.shadowOf(m).peekNextStartedActivity() != null);
		return follow(m, screen);
	}

	/** The list's rows of type {@code c}. */
	static <T> List<T> items(ListView list, Class<T> c) {
		List<T> out = new ArrayList<>();
		// A null adapter gives an empty list rather than failing, and rows not of type c are left
		// out, so sizes count only rows of that type.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (c.isInstance(list.getAdapter().getItem(i))) {
				out.add(c.cast(list.getAdapter().getItem(i)));
			}
		}
		return out;
	}

	/** Flings the list to its end with a finger, as a user scrolls down for more. */
	static void scrollToEnd(ListView list) {
		// At most 10 swipes are made, stopping once the last adapter row is visible. Each loaded
		// page raises the count, so one call keeps swiping until no more rows come or all 10
		// swipes are used.
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; n++) {
			// Each swipe drags at mid-width from 90% to 10% of the list's height, e.g. from 900 to
			// 100 on a 1000-pixel list.
			float x = list.getWidth() / 2f, from = list.getHeight() * 0.9f, to = list.getHeight() * 0.1f;
			long down = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0);
			list.dispatchTouchEvent(e);
			// Ten moves go 20 ms apart, e.g. move 5 is at y 500 and 100 ms, and the up follows at
			// 220 ms, 20 ms after the last move. The finger moves up, so the list scrolls down.
			for (int i = 1; i <= 10; i++) {
				e = MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0);
				list.dispatchTouchEvent(e);
			}
			e = MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, to, 0);
			list.dispatchTouchEvent(e);
			// 3 s are let pass after each swipe, so that a page requested by reaching the end can
			// arrive and bind before the next check.
			pass(java.time.Duration.ofMillis(3000));
		}
	}
}
