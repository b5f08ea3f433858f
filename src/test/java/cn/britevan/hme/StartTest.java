package cn.britevan.hme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.britevan.hme.activity.BackGroundActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.WelcomeActivity;

import static cn.britevan.hme.AppDriver.*;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void firstRunShowsTheGuideThenTheHomeList() {
		server();
		WelcomeActivity w = start(WelcomeActivity.class, null);
		pass(Duration.ofMillis(500));
		screenshot(w, "1-guide");
		click(w, R.id.welcome_skip);
		BackGroundActivity b = follow(w, BackGroundActivity.class);
		MainActivity m = follow(b, MainActivity.class);
		pass(Duration.ofMillis(500));
		System.out.println(texts(m.getWindow().getDecorView()));
		screenshot(m, "2-main");
	}
}
