/*
 * Drives the welcome screen's first-run guide and its splash taps under Robolectric. The guide
 * test swipes the GuidePager with synthetic touch events and reads the scroll bar's dot alphas and
 * the start button's visibility after each page. The splash test relaunches so the splash shows
 * instead of the guide, counts taps that start TrafficService, and checks the long press that
 * switches the static Constants.TEST flag. That flag is global state, so it is reset both before
 * and after use.
 */
package cn.britevan.hme;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.britevan.hme.activity.BackGroundActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.WelcomeActivity;
import cn.britevan.hme.service.TrafficService;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.view.GuidePager;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Beyond StartTest: the guide's pages with the double scroll bar and its start button; the taps on the splash (the traffic monitor). */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void swipingThroughTheGuideMovesTheDotAndTheLastPageStartsTheApp() {
		// freshInstall makes the guide appear instead of the splash.
		freshInstall();
		WelcomeActivity w = start(WelcomeActivity.class, null);
		GuidePager pager = (GuidePager) w.findViewById(R.id.welcome_guidepager);
		View bar = w.findViewById(R.id.welcome_doublescrollbar), startBtn = w.findViewById(R.id.welcom_start);
		for (int page = 1; page <= 2; page++) {
			swipe(pager, true);
			assertEquals(page, pager.getCurrentPage());
			for (int dot = 0; dot < 3; dot++) {
				// On pages 1 and 2 only the dot with the page's own index is fully shown; for
				// example, page 2 shows dot 2 and not dots 0 and 1.
				assertEquals("page " + page + " dot " + dot, dot == page, selectedDot(bar, dot) > 0.9f);
			}
			assertEquals(View.GONE, startBtn.getVisibility());
		}
		swipe(pager, true);
		assertEquals(3, pager.getCurrentPage());
		// Page 3 is the last one: the dot bar fades out and the start button appears at full
		// alpha.
		assertTrue("the dots fade out on the last page", bar.getAlpha() < 0.2f);
		assertEquals(View.VISIBLE, startBtn.getVisibility());
		assertEquals(1f, startBtn.getAlpha(), 0.01f);

		swipe(pager, false);
		assertEquals(2, pager.getCurrentPage());
		assertEquals(View.GONE, startBtn.getVisibility());
		// Going back restores the bar and hides the button again.
		assertEquals(1f, bar.getAlpha(), 0.01f);
		swipe(pager, true);
		assertEquals(View.VISIBLE, startBtn.getVisibility());

		click(startBtn);
		assertTrue(w.isFinishing());
		// The start button finishes the welcome screen, which opens BackGroundActivity, which in
		// turn opens MainActivity.
		follow(follow(w, BackGroundActivity.class), MainActivity.class);
	}

	@Test
	public void twoTapsOnTheSplashStartTheTrafficMonitorAndALongPressTheTestMode() {
		freshInstall();
		// A first launch that is finished at once uses up the fresh install, so the second launch
		// shows the splash.
		start(WelcomeActivity.class, null).finish();
		WelcomeActivity w = start(WelcomeActivity.class, null);
		Application app = RuntimeEnvironment.getApplication();
		View splash = w.findViewById(R.id.welcom_bg);
		assertEquals(View.VISIBLE, splash.getVisibility());
		click(splash);
		// One tap starts nothing; the monitor needs the second tap.
		assertNull(shadowOf(app).peekNextStartedService());
		click(splash);
		assertEquals("您已进入流量监控模式", ShadowToast.getTextOfLatestToast());
		Intent monitor = shadowOf(app).getNextStartedService();
		assertEquals(TrafficService.class.getName(), monitor.getComponent().getClassName());

		// The service is built from the very intent the splash sent, and create shows its floating
		// window.
		ServiceController<TrafficService> service = Robolectric.buildService(TrafficService.class, monitor).create();
		try {
			TextView shown = find(R.id.traffic_text);
			assertNotNull("the monitor window is shown", shown);
			// The window shows sent and received traffic as whole kilobytes on two lines.
			waitFor("the traffic counts", () -> shown.getText().toString().matches("发送:\\d+KB\n接收:\\d+KB"));

			// The flag is cleared first, so the assert proves the long press is what set it.
			Constants.TEST = false;
			assertTrue(splash.performLongClick());
			assertEquals("您已进入测试模式", ShadowToast.getTextOfLatestToast());
			assertTrue(Constants.TEST);

			// After about two seconds the splash moves on by itself.
			pass(Duration.ofMillis(2100));
			follow(w, BackGroundActivity.class);
		} finally {
			// The static flag is reset even on failure, so it cannot leak into later tests.
			Constants.TEST = false;
			service.destroy();
		}
		// Destroying the service removes its window.
		assertNull("the monitor window is gone", find(R.id.traffic_text));
	}

	/** The alpha of the "selected" background of dot {@code i} of the guide's scroll bar. */
	private static float selectedDot(View bar, int i) {
		// The path runs bar → dot row (child 0) → dot i → that dot's selected background (child
		// 0); an alpha above 0.9 counts as selected.
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(i)).getChildAt(0).getAlpha();
	}

	/** A finger drag across most of the view, to the next page (or back), then the settle. */
	private static void swipe(View v, boolean forward) {
		// A forward drag runs from 90% to 10% of the width at mid height; on a width of 1080 it
		// goes from 972 to 108, 43.2 px a step.
		float w = v.getWidth(), y = v.getHeight() / 2f, from = forward ? w * 0.9f : w * 0.1f, to = forward ? w * 0.1f : w * 0.9f;
		long down = SystemClock.uptimeMillis();
		touch(v, down, down, MotionEvent.ACTION_DOWN, from, y);
		// The 20 moves are 25 ms apart, so the drag lasts 500 ms, and the finger lifts at 525 ms.
		for (int i = 1; i <= 20; i++) {
			touch(v, down, down + i * 25, MotionEvent.ACTION_MOVE, from + (to - from) * i / 20, y);
		}
		touch(v, down, down + 525, MotionEvent.ACTION_UP, to, y);
		// The 700 ms pass lets the pager finish settling on its page.
		pass(Duration.ofMillis(700));
	}

	private static void touch(View v, long down, long at, int action, float x, float y) {
		// Every event shares the gesture's down time, and its meta state is 0.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is handed back to the pool once the view has taken it.
		e.recycle();
	}
}
