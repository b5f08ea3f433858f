/*
 * Drives the profile screens of a logged-in user and checks each edit both on screen and on the
 * server. The edits cover nickname, sex, birthday and region, plus the head image and log out.
 * Every test launches the app, seeds its own user with newUser so that no edits overlap, logs in,
 * and reaches the profile from the my tab or the user-centre menu. Popup choices pass through
 * clickInPopup, which lets the popup open and close before and after the click. Server checks go
 * through held, which polls a condition under the lock on server().db.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import backend.Db;
import cn.britevan.hme.activity.CropPictureActivity;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MainMenuActivity;
import cn.britevan.hme.activity.MyInfoActivity;
import cn.britevan.hme.activity.UserInfoActivity;
import cn.britevan.hme.utils.FileUtil;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My profile: MyInfoActivity from the "my" tab, UserInfoActivity from the user-centre menu, the head image, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@Test
	public void editsNicknameSexBirthdayAndRegionAndTheServerKeepsThem() {
		MainActivity m = launchToMain();
		// With 0 points no flow is added, so the user starts with an empty points history.
		Db.User u = newUser(0);
		logIn(u.phone, u.password);
		MyInfoActivity info = myInfo(m);

		editNickname(info, "小明");
		// held checks the server copy of the user. The toast wait that follows checks what the app
		// showed.
		held("the nickname", () -> u.nickname.equals("小明"));
		waitFor("the toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		click(info, R.id.userinfo_lin_sex);
		clickInPopup(R.id.popwindow_boy_or_girl_girl);
		// The girl choice is stored on the server as sex 1.
		held("the sex", () -> u.sex == 1);

		click(info, R.id.userinfo_lin_brithday);
		// The date popup needs this pause to open before its pickers can be found.
		pass(Duration.ofMillis(300));
		((NumberPicker) find(R.id.choose_date_year)).setValue(1990);
		((NumberPicker) find(R.id.choose_date_month)).setValue(5);
		((NumberPicker) find(R.id.choose_date_day)).setValue(17);
		clickInPopup(R.id.choose_date_ok);
		held("the birthday", () -> u.birthday.equals("1990-05-17"));

		click(info, R.id.userinfo_lin_mall);
		pass(Duration.ofMillis(300));
		// Regions are chosen in two levels. The left list gives the upper area and, once it is
		// clicked, the right list holds its districts.
		ListView areas = find(R.id.choose_shop_filter_left_listview), right = find(R.id.choose_shop_filter_right_listview);
		// The left list fills from the server, so the test waits until the upper area appears
		// before clicking it.
		waitFor("the regions", () -> shadowOf(areas).findIndexOfItemContainingText("上海市") >= 0);
		shadowOf(areas).performItemClick(shadowOf(areas).findIndexOfItemContainingText("上海市"));
		shadowOf(right).performItemClick(shadowOf(right).findIndexOfItemContainingText("黄浦区"));
		pass(Duration.ofMillis(300));
		held("the region", () -> u.regionName.equals("黄浦区"));
		// The screen takes a moment to refresh after the server stores the region, so the test
		// waits for it before reading the other fields.
		waitFor("the screen", () -> texts(info.getWindow().getDecorView()).contains("黄浦区"));
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("小明", "女", "1990-05-17")));
		// The my tab behind the profile shows the new nickname too, without being reopened.
		assertEquals("小明", ((TextView) m.findViewById(R.id.my_nickname)).getText().toString());
	}

	@Test
	public void aRefusedEditShowsTheServersMessageAndKeepsTheOldValue() {
		MainActivity m = launchToMain();
		Db.User u = newUser(0);
		logIn(u.phone, u.password);
		MyInfoActivity info = myInfo(m);
		// The nickname is read before any edit, so the test can prove that the failed edits left
		// it untouched.
		String before = u.nickname;
		editNickname(info, "");
		// An empty nickname is refused, and the server's message is shown as the toast.
		waitFor("the refusal", () -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// the session is taken over by a log in on another phone
		synchronized (server().db) {
			// A new loginRandCode on the server makes the app's stored code stale, so the next
			// edit is refused as an expired login.
			u.loginRandCode = "another-phone";
		}
		editNickname(info, "小红");
		waitFor("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must leave three places unchanged: the server, the profile screen and the
		// app's cached user info.
		held("the old nickname", () -> u.nickname.equals(before));
		assertEquals(before, ((TextView) info.findViewById(R.id.userinfo_lin_text_nickname)).getText().toString());
		assertEquals(before, MyApplication.getUserInfo().getNickname());
	}

	@Test
	public void picksAPictureCropsItAndUploadsItAsTheHeadImage() throws Exception {
		MainActivity m = launchToMain();
		Db.User u = newUser(0);
		logIn(u.phone, u.password);
		MyInfoActivity info = myInfo(m);
		// One shadow serves both attempts, so started intents from the camera attempt can be
		// cleared before the picture attempt.
		ShadowActivity s = shadowOf(info);

		// the camera, given up: nothing to crop
		click(info, R.id.userinfo_lin_head);
		clickInPopup(R.id.popwindow_take_or_photo_take);
		Intent camera = asked(s);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write into the upload cache directory, and only the parent folder
		// is compared, not the file name.
		assertEquals(new File(FileUtil.getCacheUpLoadFileDir()), new File(out.getPath()).getParentFile());
		s.receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera result must start nothing. This only holds because asked emptied both
		// queues of the earlier start.
		assertNull(s.peekNextStartedActivity());

		// a 300x200 blue picture picked from a file, cropped to its centred square
		click(info, R.id.userinfo_lin_head);
		clickInPopup(R.id.popwindow_take_or_photo_photo);
		Intent pick = asked(s);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(info.getCacheDir(), "me.jpg");
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// The fill is opaque, with red 0x33, green 0x66 and blue 0xcc, which are the channels
		// checked on the served image at the end.
		b.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, o);
		}
		// The file's bytes are kept from before the crop, so the test can later show that cropping
		// never wrote into the picked file.
		byte[] picked = java.nio.file.Files.readAllBytes(picture.toPath());
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		CropPictureActivity crop = follow(info, CropPictureActivity.class);
		click(crop, R.id.crop_picture_ok);
		// The crop screen finishes once the upload has been answered, so its finishing marks the
		// end of the upload.
		waitFor("the upload", crop::isFinishing);
		assertEquals("修改信息成功", ShadowToast.getTextOfLatestToast());
		// the picked picture itself is left as it was
		assertArrayEquals(picked, java.nio.file.Files.readAllBytes(picture.toPath()));

		String url;
		synchronized (server().db) {
			url = u.headImg;
		}
		assertTrue(MyApplication.isLogin());
		// After the upload the app's cached user holds the same head image URL the server stored.
		assertEquals(url, MyApplication.getUserInfo().getHeadImg());
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		BufferedImage head = ImageIO.read(new ByteArrayInputStream(served));
		// A 300x200 source cropped to its centred square must come back square and at least 100
		// pixels wide.
		assertEquals(head.getHeight(), head.getWidth());
		assertTrue(head.getWidth() >= 100);
		// The centre pixel is unpacked as red (bits 16 to 23), green (8 to 15) and blue (0 to 7).
		// A tolerance of 8 per channel allows for JPEG loss.
		int c = head.getRGB(head.getWidth() / 2, head.getHeight() / 2);
		assertEquals(0x33, (c >> 16) & 0xff, 8);
		assertEquals(0x66, (c >> 8) & 0xff, 8);
		assertEquals(0xcc, c & 0xff, 8);
	}

	@Test
	public void editsTheNicknameOnUserInfoFromTheUserCentreMenu() {
		MainActivity m = launchToMain();
		Db.User u = newUser(0);
		logIn(u.phone, u.password);
		// The user-centre menu is opened through MyTabTest's helper, not through the my tab's head
		// image.
		MainMenuActivity menu = MyTabTest.openMenu(m);
		click(menu, R.id.usercenter_lin_logined);
		UserInfoActivity ui = follow(menu, UserInfoActivity.class);
		editNickname(ui, "菜单里改名");
		held("the nickname", () -> u.nickname.equals("菜单里改名"));
		// The menu is still open under UserInfoActivity and must show the new name without being
		// reopened.
		waitFor("the menu", () -> ((TextView) menu.findViewById(R.id.usercenter_username)).getText().toString().equals("菜单里改名"));
		assertEquals("菜单里改名", ((TextView) ui.findViewById(R.id.usercenter_username)).getText().toString());
	}

	@Test
	public void logsOutAndTheMyTabAsksToLogInAgain() {
		MainActivity m = launchToMain();
		Db.User u = newUser(0);
		logIn(u.phone, u.password);
		MyInfoActivity info = myInfo(m);
		click(info, R.id.my_info_exit_login);
		// The toast and the logged-out state are checked straight after the click, with no wait.
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.isLogin());
		assertTrue(m.findViewById(R.id.my_user_login).isShown());
		assertFalse(m.findViewById(R.id.my_user_logined_lin).isShown());
		// A screen that needs a login now leads to LoginActivity, which shows that the session is
		// really gone.
		click(m, R.id.my_collect_item);
		follow(m, LoginActivity.class);
	}

	/** A user of the test's own with {@code points} points, so tests see none of each other's edits. */
	static Db.User newUser(double points) {
		// The password is replaced with abc123, and the nickname is built from the userId, so
		// every user's nickname is distinct.
		Db.User u = AppDriver.newUser();
		u.password = "abc123";
		u.nickname = "用户" + u.userId;
		// Only a positive points value adds a flow. It is a single flow of type 1 carrying the
		// whole amount.
		if (points > 0) {
			Db.Flow f = new Db.Flow();
			f.userId = u.userId;
			f.flowtype = 1;
			f.amount = points;
			u.flows.add(f);
		}
		return u;
	}

	/** The "my" tab's head image opens MyInfoActivity. */
	static MyInfoActivity myInfo(MainActivity m) {
		click(m, R.id.main_tab4);
		click(m, R.id.my_user_head);
		// MyInfoActivity is started only after the app's own step, so the test waits for the start
		// before following it.
		waitFor("the profile", () -> shadowOf(m).peekNextStartedActivity() != null);
		return follow(m, MyInfoActivity.class);
	}

	/** The intent the activity started for a result, taken off both of its queues. */
	private static Intent asked(ShadowActivity s) {
		// The plain start is consumed as well. Otherwise a later peekNextStartedActivity would
		// still find it and no "nothing started" check could hold.
		s.getNextStartedActivity();
		return s.getNextStartedActivityForResult().intent;
	}

	static void editNickname(Activity a, String name) {
		// MyInfoActivity and UserInfoActivity use the same ids for the nickname row and its edit
		// popup, so this helper works on either.
		click(a, R.id.userinfo_lin_nickname);
		((EditText) find(R.id.edit_ueser_feilds_edit)).setText(name);
		click(find(R.id.edit_ueser_feilds_ok));
	}

	/** Clicks in the open popup and lets its closing fade run out (the choice acts once it has closed). */
	static void clickInPopup(int id) {
		// The first pause lets the popup finish opening. The second lets it close, because the
		// choice acts only after closing.
		pass(Duration.ofMillis(300));
		click(find(id));
		pass(Duration.ofMillis(300));
	}

	/** Waits until the server holds what {@code cond} says. */
	static void held(String what, Supplier<Boolean> cond) {
		// The condition runs inside the lock on server().db, so it never reads user fields halfway
		// through a change made by code holding the same lock.
		waitFor(what, () -> {
			synchronized (server().db) {
				return cond.get();
			}
		});
	}
}
