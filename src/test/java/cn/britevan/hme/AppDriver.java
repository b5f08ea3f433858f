/*
 * AppDriver runs the app under Robolectric against one BackendServer per JVM. Each test starts
 * with freshInstall, which resets the app's singletons. Screens are then started with start and
 * follow. waitFor runs the main looper while the server threads answer, advancing the app's clock
 * alongside real time. windows and find reach views in popups and dialogs too, and frames draws
 * them so view animations move. Every failure, including a timeout, is thrown as an AssertionError
 * carrying a readable reason.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as Android would: the backend replacement on the app's own address, activities started from the intents the app sends, the main looper run while its HTTP answers arrive. */
public final class AppDriver {
	/** The port of R.string.server_data_url. */
	public static final int PORT = 18080;
	/**
	 * Static, so every test in the JVM shares the same server and its db.
	 */
	private static BackendServer server;

	private AppDriver() {
	}

	/** The backend replacement, started once per JVM with its seeded state. */
	public static synchronized BackendServer server() {
		// The server is started only on the first call; later calls reuse it.
		if (server == null) {
			try {
				server = BackendServer.start(PORT);
			} catch (java.io.UncheckedIOException busy) {
				// another test run holds the app's port: take a free one and point the app at it
				server = BackendServer.start(0);
			}
			// Publishes the chosen port as a system property, so it also reflects a fallback port.
			System.setProperty("kakalib.server", "http://localhost:" + server.port() + "/");
		}
		// Repeated on every call, because a fresh install can leave the app with a new HtmlUitls
		// instance. Its data_url gets the same path under the server's actual port.
		if (server.port() != PORT && MyApplication.getHtmlUitls() != null) {
			try {
				java.lang.reflect.Field url = cn.britevan.hme.http.HtmlUitls.class.getDeclaredField("data_url");
				url.setAccessible(true);
				url.set(MyApplication.getHtmlUitls(), "http://localhost:" + server.port() + "/hpf-open-api/");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	/**
	 * A new install: Robolectric makes a new Application for each test but keeps the classes'
	 * statics, so the app's singletons over the last test's preferences and activities are dropped.
	 */
	public static BackendServer freshInstall() {
		try {
			// Each pair names a class and a static field; all four are set to null.
			for (String[] f : new String[][] { { "cn.britevan.hme.utils.StoragePreference", "storagePreference" },
					{ "cn.britevan.hme.base1.BaseActivityManager", "instance" }, { "cn.britevan.hme.base1.BaseActivityManager", "activityStack" },
					{ "cn.britevan.hme.MyApplication", "mUserInfo" } }) {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// a new process runs no animations: an earlier test's, whose frames the looper reset dropped, would stall the library's frame loop
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		// Also points a new HtmlUitls at the server's port.
		return server();
	}

	/** A new account held by the server (password 123456), of the test's own: its id follows the highest held, its phone is made from the id. */
	public static backend.Db.User newUser() {
		// Locks the db's monitor, the same one the tests hold when they read from it.
		backend.Db db = server().db;
		synchronized (db) {
			backend.Db.User u = new backend.Db.User();
			for (backend.Db.User o : db.users) {
				// The id is one above the highest held, or 0 when there are no users: ids 1 and 5
				// give 6.
				u.userId = Math.max(u.userId, o.userId + 1);
			}
			// The phone is "137" plus the id padded to eight digits: id 6 gives "13700000006".
			u.phone = String.format("137%08d", u.userId);
			u.password = "123456";
			u.nickname = "食客" + u.userId;
			db.users.add(u);
			return u;
		}
	}

	/** A fresh install started from the manifest's launcher, the guide skipped: the main screen with its home list loaded. */
	public static cn.britevan.hme.activity.MainActivity launchToMain() {
		Activity w = launch();
		// Skipping the guide makes the welcome screen start BackGroundActivity, which in turn
		// starts the main screen.
		click(w, R.id.welcome_skip);
		cn.britevan.hme.activity.MainActivity m = follow(follow(w, cn.britevan.hme.activity.BackGroundActivity.class), cn.britevan.hme.activity.MainActivity.class);
		// More than two rows means the home list's server answer has arrived.
		waitFor("the home list", () -> ((android.widget.ListView) m.findViewById(R.id.homelist_listview)).getAdapter().getCount() > 2);
		return m;
	}

	/** A restart from the launcher: the process's statics are gone, the stored preferences stay, and the splash leads to the main screen. */
	public static cn.britevan.hme.activity.MainActivity restart() {
		Activity w = launch();
		// 2.1 s of app clock lets the splash screen's timed start fall due, without clicking skip.
		pass(Duration.ofMillis(2100));
		return follow(follow(w, cn.britevan.hme.activity.BackGroundActivity.class), cn.britevan.hme.activity.MainActivity.class);
	}

	/** The manifest's launcher activity in a new process. */
	private static Activity launch() {
		// Resets the app's statics first, so the launch behaves like a new process.
		freshInstall();
		// The launcher intent is passed to WelcomeActivity so it starts as the system would start
		// it.
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.britevan.hme");
		return start(cn.britevan.hme.activity.WelcomeActivity.class, launch);
	}

	/** Logs in on the app's own login screen with account and password, and waits until the app holds the user. */
	public static void logIn(String phone, String password) {
		// Opens a login screen directly, without going through the tabs.
		cn.britevan.hme.activity.LoginActivity l = start(cn.britevan.hme.activity.LoginActivity.class, null);
		((TextView) l.findViewById(R.id.login_edit_user)).setText(phone);
		((TextView) l.findViewById(R.id.login_edit_psd)).setText(password);
		click(l, R.id.login_btn_login);
		// Waits for both conditions, so the user is stored and the screen has closed.
		waitFor("the login", () -> MyApplication.isLogin() && l.isFinishing());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		// setup runs the activity's lifecycle up to visible; idle then runs the work posted during
		// it.
		T a = c.setup().get();
		idle();
		return a;
	}

	/** Starts the activity that {@code from} asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Consumes the intent. Starts made through the application context are checked next, so
		// either source works.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Fails when nothing was started, or when a different screen was started.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected a start of " + expected.getSimpleName() + ", got " + next);
		}
		return start(expected, next);
	}

	/** Runs the main looper until nothing is due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets {@code d} of the app's clock pass, running what falls due. */
	public static void pass(Duration d) {
		// Advances the app's clock by d and runs the main looper tasks that fall due.
		ShadowLooper.idleMainLooper(d.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper while background work (HTTP) answers, the app's clock keeping pace, until {@code done} holds. */
	public static void waitFor(String what, Callable<Boolean> done) {
		// The limit is 30 s of real time, since the server answers on real threads.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				idle();
				if (Boolean.TRUE.equals(done.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what + "; the last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				}
				// Sleeping 20 ms of real time and then passing 20 ms of app clock keeps app timers
				// in step with real waits.
				Thread.sleep(20);
				pass(Duration.ofMillis(20));
			}
		} catch (AssertionError e) {
			// Passed on unchanged, so a failed assertion inside done keeps its message; other
			// exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The root views of the app's windows, oldest first: activities, popups made through WindowManager, dialogs. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			java.lang.reflect.Field f = g.getDeclaredField("mViews");
			f.setAccessible(true);
			// A copy of the list, in the order the windows were added, so later window changes do
			// not alter it.
			return new ArrayList<>((List<View>) f.get(g.getMethod("getInstance").invoke(null)));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The view with {@code id} in the newest window that holds one. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(int id) {
		List<View> roots = windows();
		// Searches from the newest window down, so a popup's view wins over the activity's view
		// with the same id.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) {
				return (T) v;
			}
		}
		return null;
	}

	/** Lets {@code ms} pass frame by frame, drawing every window as the screen does: views that move in computeScroll or by a view animation move only when drawn. */
	public static void frames(int ms) {
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// 16 ms steps give about 60 frames a second; 400 ms makes 25 steps.
		for (int t = 0; t < ms; t += 16) {
			pass(Duration.ofMillis(16));
			for (View root : windows()) {
				// Every window is drawn onto one 480x800 bitmap that is never read.
				root.draw(c);
			}
		}
	}

	public static void click(View v) {
		// performClick returns false when no click listener is set, so a dead view fails loudly.
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a click on " + v);
		}
		idle();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The texts of the visible TextViews under {@code v}, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels are collected as well; empty texts are skipped.
		// Views are visited depth first, parent before children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/{@code name}.png (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity a, String name) {
		View root = a.getWindow().getDecorView();
		// A view that was never laid out has zero size, so 480x800 is used in its place.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			// Measuring and laying out first is needed, because a view with no layout draws
			// nothing.
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens when it does not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return f;
	}
}
