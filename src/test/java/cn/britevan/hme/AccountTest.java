/*
 * Each test drives the whole app under Robolectric through AppDriver. It starts from the launcher,
 * clicks real views and types into them, then waits for the app's HTTP calls to the test server to
 * finish. Results are checked on both sides: the toasts and screens the app shows, and the
 * server's stored user, read under the db's lock. Tests that change an account make their own with
 * newUser. The shared seeded phone 13800138000 is only logged into or named, never changed.
 * assertToast checks checks the app makes itself; assertServerToast checks refusals that come back
 * over HTTP.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Db;
import cn.britevan.hme.activity.ChooseModifyPsdActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.ModifyPsdActivity;
import cn.britevan.hme.activity.MyInfoActivity;
import cn.britevan.hme.activity.NotPsdPayActivity;
import cn.britevan.hme.activity.RegisterActivity;
import cn.britevan.hme.activity.RegisterSuccessActivity;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2–4 from the app's start: log in with a password or an SMS code, register, reset and
 * change the login password, set and change the pay password, the password-free payment limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logInWithPasswordFromTheMyTabAndStayLoggedInAfterARestart() {
		MainActivity m = launchToMain();
		LoginActivity l = loginScreen(m);
		// Local checks come first: an empty phone, then 10 digits (not a valid number), then a
		// valid phone with no password. None of these reaches the server.
		assertToast(l, R.id.login_btn_login, "请输入手机号");
		type(l, R.id.login_edit_user, "1380013800");
		assertToast(l, R.id.login_btn_login, "请输入合法手机号");
		type(l, R.id.login_edit_user, "13800138000");
		assertToast(l, R.id.login_btn_login, "请输入密码");
		type(l, R.id.login_edit_psd, "000000");
		// A wrong password is refused by the server and leaves the app logged out.
		assertServerToast(l, R.id.login_btn_login, "账号或密码错误");
		assertFalse(MyApplication.isLogin());
		type(l, R.id.login_edit_psd, "123456");
		click(l, R.id.login_btn_login);
		waitFor("the login", () -> l.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The My tab now shows the account's label text and its phone.
		assertTrue(texts(m.findViewById(R.id.main_content)).containsAll(java.util.Arrays.asList("美食家", "帐号：13800138000")));

		// a restart: the process's statics are gone, the stored preferences stay
		MainActivity again = restart();
		// there the login is checked with the server again: a shop tapped twice before it answers keeps it
		ListView list = (ListView) again.findViewById(R.id.homelist_listview);
		waitFor("the home list", () -> list.getAdapter().getCount() > 2);
		View shop = SearchTest.row(list, 0).findViewById(R.id.homelist_listitem_content);
		// Both taps happen inside the db's monitor, so server work that synchronizes on it cannot
		// run between them.
		synchronized (server().db) {
			click(shop);
			click(shop);
		}
		// peekNextStartedActivity does not consume the intent; 500 ms more of app clock then lets
		// any remaining timed work run.
		waitFor("the check", () -> shadowOf(again).peekNextStartedActivity() != null);
		pass(Duration.ofMillis(500));
		assertTrue(MyApplication.isLogin());
		click(again, R.id.main_tab4);
		assertTrue(texts(again.findViewById(R.id.main_content)).contains("帐号：13800138000"));
		// The app keeps the server's current loginRandCode for this user.
		assertEquals(user("13800138000").loginRandCode, MyApplication.getUserInfo().getLoginRandCode());
	}

	@Test
	public void logInWithSmsCode() {
		// A new account with no pay password, so this test's codes never mix with another
		// account's.
		String phone = newUser("abc123", "");
		MainActivity m = launchToMain();
		LoginActivity l = loginScreen(m);
		click(l, R.id.login_switch_phone);
		TextView get = (TextView) l.findViewById(R.id.login_faster_get_check_code);
		type(l, R.id.login_faster_edit_user, "13912345678");
		// 13912345678 is not registered, so no countdown starts and the button stays enabled.
		assertServerToast(l, R.id.login_faster_get_check_code, "该手机号未注册");
		assertTrue(get.isEnabled());
		type(l, R.id.login_faster_edit_user, phone);
		click(get);
		waitFor("the countdown", () -> get.getText().toString().endsWith("秒后重新获取"));
		assertFalse(get.isEnabled());
		String code = sms(phone);
		// Always differs from the real code: "111111" when the real one is "000000", else
		// "000000".
		type(l, R.id.login_faster_edit_psd, code.equals("000000") ? "111111" : "000000");
		assertServerToast(l, R.id.login_btn_login, "验证码错误");
		synchronized (server().db) { // the code grows older than its five minutes
			// Index 1 of the stored entry is its send time in epoch milliseconds; it is moved back
			// six minutes.
			server().db.sms.get("login:" + phone)[1] = "" + (System.currentTimeMillis() - 6 * 60 * 1000);
		}
		type(l, R.id.login_faster_edit_psd, code);
		assertServerToast(l, R.id.login_btn_login, "验证码已过期，请重新获取");
		// A full minute of app clock ends the countdown and restores the button's label.
		pass(Duration.ofSeconds(60));
		assertEquals("获取验证码", get.getText().toString());
		click(get);
		// The resend must bring a code different from the expired one and disable the button
		// again.
		waitFor("a new code", () -> !code.equals(sms(phone)) && !get.isEnabled());
		type(l, R.id.login_faster_edit_psd, sms(phone));
		click(l, R.id.login_btn_login);
		waitFor("the login", () -> l.isFinishing());
		assertTrue(texts(m.findViewById(R.id.main_content)).contains("帐号：" + phone));
	}

	@Test
	public void registerWithARecommenderThenLogIn() {
		String phone;
		synchronized (server().db) {
			// Builds an 11-digit phone from the clock, e.g. nanoTime ending in 12345678 gives
			// "13612345678", so each run is very likely unregistered.
			phone = String.format("136%08d", System.nanoTime() % 100000000);
		}
		MainActivity m = launchToMain();
		LoginActivity l = loginScreen(m);
		click(l, R.id.login_user_resiter);
		RegisterActivity r = follow(l, RegisterActivity.class);
		assertToast(r, R.id.register_btn, "请输入手机号码");
		type(r, R.id.regiter_edit_user, "13900139000");
		// The agreement starts accepted; this click clears it, so the next register is refused
		// locally, and the second click accepts it again.
		click(r, R.id.regiter_contact_icon);
		assertToast(r, R.id.register_btn, "您未同意点餐猫用户协议");
		click(r, R.id.regiter_contact_icon);
		// 13900139000 is already registered, so the server refuses it.
		assertServerToast(r, R.id.register_btn, "该手机号已注册");
		type(r, R.id.regiter_edit_user, phone);
		type(r, R.id.regiter_edit_recommoned, "13800138000");
		click(r, R.id.register_btn);
		// Once the server sends the code, the register screen finishes and opens the success
		// screen.
		waitFor("the code", () -> r.isFinishing());
		RegisterSuccessActivity s = follow(r, RegisterSuccessActivity.class);
		type(s, R.id.regiter_success_edit_check_code, sms(phone));
		assertToast(s, R.id.register_success_btn_finish, "请输入密码");
		type(s, R.id.regiter_success_edit_psd, "pass99");
		click(s, R.id.register_success_btn_finish);
		waitFor("the registration", () -> s.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server stored the recommender's phone against the new account.
		assertEquals("13800138000", user(phone).recomPhone);

		// back on the login screen, the new account logs in
		type(l, R.id.login_edit_user, phone);
		type(l, R.id.login_edit_psd, "pass99");
		click(l, R.id.login_btn_login);
		waitFor("the login", () -> l.isFinishing());
		assertTrue(texts(m.findViewById(R.id.main_content)).contains("帐号：" + phone));
	}

	@Test
	public void resetAForgottenLoginPasswordThenChangeItFromMyInfo() {
		// A new account with password "abc123", used as the account that forgets and resets its
		// password.
		String phone = newUser("abc123", "");
		MainActivity m = launchToMain();
		LoginActivity l = loginScreen(m);
		click(l, R.id.login_user_forget);
		ModifyPsdActivity p = follow(l, ModifyPsdActivity.class);
		assertEquals("忘记密码", ((TextView) p.findViewById(R.id.com_title_title)).getText().toString());
		String code = requestCode(p, phone);
		assertToast(p, R.id.modify_psd_text_ok, "请输入验证码");
		// One extra digit makes the code wrong, but it is only caught by the server after the
		// local checks pass.
		type(p, R.id.modify_psd_edit_check, code + "9");
		type(p, R.id.modify_psd_edit_new_psd, "newpw1");
		type(p, R.id.modify_psd_edit_new_psd2, "newpw2");
		assertToast(p, R.id.modify_psd_text_ok, "两次输入的密码不一致");
		newPasswords(p, "pw1");
		// "pw1" is three characters, under the six-character minimum.
		assertToast(p, R.id.modify_psd_text_ok, "密码的长度在6~18之间，且只能包含英文字符和数字");
		newPasswords(p, "newpw1");
		// The passwords now pass the local checks, so the wrong code reaches the server.
		assertServerToast(p, R.id.modify_psd_text_ok, "验证码错误");
		type(p, R.id.modify_psd_edit_check, code);
		click(p, R.id.modify_psd_text_ok);
		waitFor("the reset", () -> p.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpw1", user(phone).password);

		// logIn opens a login screen of its own, separate from l.
		logIn(phone, "newpw1");
		MyInfoActivity info = myInfo(m);
		click(info, R.id.my_info_modify_login);
		ModifyPsdActivity c = follow(info, ModifyPsdActivity.class);
		assertEquals("修改登录密码", ((TextView) c.findViewById(R.id.com_title_title)).getText().toString());
		// Changing the password also needs an SMS code, requested the same way as for a reset.
		type(c, R.id.modify_psd_edit_check, requestCode(c, phone));
		newPasswords(c, "newpw2");
		click(c, R.id.modify_psd_text_ok);
		waitFor("the change", () -> c.isFinishing());
		assertEquals("newpw2", user(phone).password);
	}

	@Test
	public void setThePayPasswordThenChangeItByTheOldOneAndBySmsCode() {
		String phone = newUser("abc123", "");
		MainActivity m = launchToMain();
		logIn(phone, "abc123");
		MyInfoActivity info = myInfo(m);
		click(info, R.id.my_info_modify_pay);
		ModifyPsdActivity set = follow(info, ModifyPsdActivity.class);
		assertEquals("设置支付密码", ((TextView) set.findViewById(R.id.com_title_title)).getText().toString());
		// "12ab56" has letters, so the six-digit rule refuses it locally.
		newPasswords(set, "12ab56");
		assertToast(set, R.id.modify_psd_text_ok, "请输入由6位数字组成的密码");
		newPasswords(set, "112233");
		click(set, R.id.modify_psd_text_ok);
		waitFor("the pay password", () -> set.isFinishing());
		// The server now holds the new pay password.
		assertEquals("112233", user(phone).payPwd);

		// now that one is set, the same item offers the two ways to change it
		ModifyPsdActivity byOld = changePayPassword(info, R.id.choose_modify_psd_remeber_psd);
		// On this path the check field holds the old pay password; "332211" is wrong.
		type(byOld, R.id.modify_psd_edit_check, "332211");
		newPasswords(byOld, "445566");
		assertServerToast(byOld, R.id.modify_psd_text_ok, "原支付密码错误");
		type(byOld, R.id.modify_psd_edit_check, "112233");
		click(byOld, R.id.modify_psd_text_ok);
		waitFor("the change", () -> byOld.isFinishing());
		assertEquals("445566", user(phone).payPwd);
		// Finishing the change closes only the change screen.
		assertFalse("the info screen stays", info.isFinishing() || m.isFinishing());

		ModifyPsdActivity byCode = changePayPassword(info, R.id.choose_modify_psd_forget_psd);
		// A phone that differs from the logged-in account is refused when a code is asked for.
		type(byCode, R.id.modify_psd_edit_phone, "13800138000");
		assertServerToast(byCode, R.id.modify_psd_text_get_check, "手机号与当前账号不符");
		type(byCode, R.id.modify_psd_edit_check, requestCode(byCode, phone));
		newPasswords(byCode, "778899");
		click(byCode, R.id.modify_psd_text_ok);
		waitFor("the change", () -> byCode.isFinishing());
		assertEquals("778899", user(phone).payPwd);
		assertFalse("the info screen stays", info.isFinishing() || m.isFinishing());
	}

	@Test
	public void setThePasswordFreeLimitThenTurnItOff() {
		// The pay password "135790" is needed to confirm a new limit.
		String phone = newUser("abc123", "135790");
		MainActivity m = launchToMain();
		logIn(phone, "abc123");
		MyInfoActivity info = myInfo(m);
		NotPsdPayActivity n = notPsdPay(info);
		assertEquals("您已关闭小额免密支付功能", tips(n));
		// 取消 closes the password popup and changes nothing
		click(n, R.id.not_psd_pay_lin_point500);
		pass(Duration.ofMillis(300));
		click(find(R.id.input_pay_password_cancel));
		// Drawing frames lets the popup's closing animation run to its end, after which its window
		// is gone.
		frames(400);
		assertNull(find(R.id.input_pay_password_cancel));
		assertEquals("您已关闭小额免密支付功能", tips(n));
		click(n, R.id.not_psd_pay_lin_point1000);
		pass(Duration.ofMillis(300));
		((TextView) find(R.id.input_pay_password_input_password)).setText("135790");
		click(find(R.id.input_pay_password_ok));
		pass(Duration.ofMillis(300));
		waitFor("the limit", () -> tips(n).contains("不超过1000积分"));
		// The server stored the chosen 1000 limit.
		assertEquals(1000, user(phone).freeAmount);

		// A second screen reads the limit back from the server.
		NotPsdPayActivity again = notPsdPay(info);
		waitFor("the stored limit", () -> tips(again).contains("不超过1000积分"));
		View sw = again.findViewById(R.id.on_off_lineview);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot and time make one tap on the switch view.
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		pass(Duration.ofMillis(300));
		waitFor("the limit off", () -> tips(again).equals("您已关闭小额免密支付功能"));
		// Turning the limit off sets it to 0 on the server.
		assertEquals(0, user(phone).freeAmount);
	}

	/**
	 * Reaches the login screen the way a user would, from the My tab's login entry.
	 */
	private static LoginActivity loginScreen(MainActivity m) {
		click(m, R.id.main_tab4);
		click(m, R.id.my_user_login);
		return follow(m, LoginActivity.class);
	}

	private static MyInfoActivity myInfo(MainActivity m) {
		click(m, R.id.main_tab4);
		click(m, R.id.my_setting);
		return follow(m, MyInfoActivity.class);
	}

	/**
	 * way is the id of one of the two choices on the choose screen: by old password or by SMS
	 * code.
	 */
	private static ModifyPsdActivity changePayPassword(MyInfoActivity info, int way) {
		click(info, R.id.my_info_modify_pay);
		ChooseModifyPsdActivity choose = follow(info, ChooseModifyPsdActivity.class);
		click(choose, way);
		return follow(choose, ModifyPsdActivity.class);
	}

	private static NotPsdPayActivity notPsdPay(MyInfoActivity info) {
		click(info, R.id.my_info_modify_no_pay);
		NotPsdPayActivity n = follow(info, NotPsdPayActivity.class);
		// Returns only once the loading dialog has closed, so the tips text shows the server's
		// answer.
		waitFor("the points info", () -> !MyApplication.getLoadingDialog(n).isShowing());
		return n;
	}

	private static String tips(NotPsdPayActivity n) {
		return ((TextView) n.findViewById(R.id.not_psd_pay_tips)).getText().toString();
	}

	/** Types the phone, asks for a code and returns the code the SMS gateway sent. */
	private static String requestCode(ModifyPsdActivity p, String phone) {
		// Remembered so a code already stored for this phone is not taken as the new one.
		String before = sms(phone);
		type(p, R.id.modify_psd_edit_phone, phone);
		// A width of zero would mean the button was never laid out.
		assertTrue("the code button has room to be touched", p.findViewById(R.id.modify_psd_text_get_check).getWidth() > 0);
		click(p, R.id.modify_psd_text_get_check);
		waitFor("the code", () -> sms(phone) != null && !sms(phone).equals(before));
		return sms(phone);
	}

	private static void newPasswords(ModifyPsdActivity p, String pwd) {
		type(p, R.id.modify_psd_edit_new_psd, pwd);
		type(p, R.id.modify_psd_edit_new_psd2, pwd);
	}

	/** Clicks and expects the app's own message at once, with nothing sent. */
	private static void assertToast(Activity a, int id, String message) {
		// Cleared first, so a toast from an earlier step cannot pass the check. Nothing is
		// awaited, so only a toast shown during the click itself counts.
		ShadowToast.reset();
		click(a, id);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Clicks and waits for the server's refusal shown as a toast. */
	private static void assertServerToast(Activity a, int id, String message) {
		ShadowToast.reset();
		click(a, id);
		// Waits for any toast, then compares, so an unexpected toast fails with its own text.
		waitFor(message, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** A new account held by the server: its phone. */
	private static String newUser(String pwd, String payPwd) {
		// The account is added first with the default password, then given this test's passwords.
		Db.User u = AppDriver.newUser();
		u.password = pwd;
		u.payPwd = payPwd;
		return u.phone;
	}

	private static Db.User user(String phone) {
		synchronized (server().db) {
			// Null when no user has that phone.
			return server().db.userByPhone(phone);
		}
	}

	private static String sms(String phone) {
		synchronized (server().db) {
			// The last code sent to the phone, or null before any.
			return server().db.lastSms.get(phone);
		}
	}

	/**
	 * Sets the text directly, so no key events are sent.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
