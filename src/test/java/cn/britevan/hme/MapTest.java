/*
 * Drives the map tab's fragment with real Baidu map markers, under native graphics mode, and
 * checks markers, the shop card and the screens the card opens. Markers are tied to shops by
 * matching each marker's position to the location stored on the server, so shopsOn gives a map of
 * shop id to marker. The test zooms out to load the wider area, taps a marker to show its card,
 * opens details, then books: first through the login and then straight to the booking screen.
 */
package cn.britevan.hme;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Db;
import cn.britevan.hme.activity.AppointmentActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: shop markers around the reported location, the shop card, details and booking from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@Test
	public void theMapShowsNearbyShopsWhoseCardOpensDetailsAndBooking() {
		MainActivity m = launchToMain();
		click(m, R.id.home_title_map);
		View root = m.getSupportFragmentManager().findFragmentByTag("HomeMapFragment").getView();
		BaiduMap map = ((MapView) root.findViewById(R.id.main_bmapView)).getMap();
		waitFor("the shop markers", () -> !shopsOn(map).isEmpty());
		// The first view's marker count is kept, so the zoomed-out view must show more.
		int near = shopsOn(map).size();

		// zooming out reloads the shops for the larger area; a shop without a reward is never shown
		click(root.findViewById(R.id.homemap_zoom_min));
		click(root.findViewById(R.id.homemap_zoom_min));
		click(root.findViewById(R.id.homemap_zoom_min));
		waitFor("the shops of the larger area", () -> shopsOn(map).size() > near);
		// Zoomed out, every server shop but one is shown, and shop 6 is the missing one.
		assertEquals(server().db.shops.size() - 1, shopsOn(map).size());
		assertFalse(shopsOn(map).containsKey(6L));

		// a tap on a marker centres it and shows the shop's card
		Db.Shop shop = server().db.shop(1);
		// performMarkerClick returns true when the map handled the tap.
		assertTrue(map.performMarkerClick(shopsOn(map).get(1L)));
		pass(Duration.ofMillis(400));
		View card = root.findViewById(R.id.homemap_shopdetails);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(shop.shopName, ((TextView) card.findViewById(R.id.map_shop_details_shopname)).getText().toString());
		View appoint = card.findViewById(R.id.map_shop_details_appoint);
		int[] button = new int[2], tabs = new int[2];
		appoint.getLocationOnScreen(button);
		m.findViewById(R.id.main_tab1).getLocationOnScreen(tabs);
		// Screen positions are compared so the card's buttons end at or above the top of the tab
		// bar.
		assertTrue("the card's buttons lie above the tab bar", button[1] + appoint.getHeight() <= tabs[1]);

		click(card.findViewById(R.id.map_shop_details_details));
		ShopDetailsActivity d = follow(m, ShopDetailsActivity.class);
		assertEquals(1L, d.getIntent().getLongExtra("shopId", -1));
		d.finish();

		// booking needs a user: the login comes first, then the booking screen for this shop
		click(card.findViewById(R.id.map_shop_details_appoint));
		// Without a user, booking opens LoginActivity instead; the test closes it and logs in
		// directly.
		follow(m, LoginActivity.class).finish();
		logIn("13800138000", "123456");
		click(card.findViewById(R.id.map_shop_details_appoint));
		waitFor("the booking screen", () -> shadowOf(m).peekNextStartedActivity() != null);
		Intent book = shadowOf(m).peekNextStartedActivity();
		// The booking intent carries inType 3 and the shop's id.
		assertEquals(3, book.getIntExtra("inType", 0));
		assertEquals(1L, book.getLongExtra("shopId", -1));
		follow(m, AppointmentActivity.class);

		// the list icon in the title brings the list back
		click(root.findViewById(R.id.home_title_map));
		// The map fragment is hidden and the list fragment shown, not removed.
		assertTrue(m.getSupportFragmentManager().findFragmentByTag("HomeMapFragment").isHidden());
		assertFalse(m.getSupportFragmentManager().findFragmentByTag("HomeListFragment").isHidden());
	}

	/** The shops whose marker is on the map, by id. */
	private static Map<Long, Marker> shopsOn(BaiduMap map) {
		Map<Long, Marker> out = new HashMap<>();
		// The bounds span the whole globe, so every marker on the map is returned.
		for (Marker k : map.getMarkersInBounds(new com.baidu.mapapi.model.LatLngBounds(
				new com.baidu.mapapi.model.LatLng(90, 180), new com.baidu.mapapi.model.LatLng(-90, -180)))) {
			synchronized (server().db) {
				for (Db.Shop s : server().db.shops) {
					// A shop location is "longitude latitude", split on a space; a marker matches
					// when both parts lie within 1e-9 of its position.
					String[] p = s.location.split(" ");
					if (Math.abs(Double.parseDouble(p[0]) - k.getPosition().longitude) < 1e-9
							&& Math.abs(Double.parseDouble(p[1]) - k.getPosition().latitude) < 1e-9) {
						out.put(s.shopId, k);
					}
				}
			}
		}
		return out;
	}
}
