/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, region, job and
 * birthday. On creation it asks the server for the user info, and the reply comes back through
 * handleMessage, which fills the views and the shared Constants. Gender and birthday edits are
 * sent straight back with the same signed request shape. Avatar changes go from the gallery or
 * camera into one local file and then on to another panel. An upload starts when a result with
 * request code 0 comes back while Constants.headImg holds a value. Logout clears the stored and
 * in-memory session values and pops panels.
 */
package cn.britevan.hme;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.components.CircularImage;
import cn.britevan.hme.components.MyAlertDialog;
import cn.britevan.hme.components.MyProgressDialog;
import cn.britevan.hme.model.UserInfoDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.ChangeInfoBuild;
import cn.britevan.hme.request.builder.EditHeadImgBuild;
import cn.britevan.hme.request.builder.GetUserInfoBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel with id 15 that is both the Handler callback for its own network requests and the listener
 * for its birthday picker.
 */
@ContentView(R.layout.my_info)
public class MyInfoActivity extends RootActivity implements Handler.Callback, DatePickerDialog.OnDateSetListener {

	@ViewInject(R.id.job)
	private TextView job;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.region_name)
	private TextView region_name;
	@ViewInject(R.id.reserve_gender0)
	private Button reserve_gender0;
	@ViewInject(R.id.reserve_gender1)
	private Button reserve_gender1;
	@ViewInject(R.id.avatar)
	private CircularImage avatar;
	@ViewInject(R.id.birthday)
	private TextView birthday;
	@ViewInject(R.id.birthday_ly)
	private RelativeLayout birthday_ly;

	/**
	 * Built in onCreate with this activity as its callback, so every request builder given this
	 * handler has its replies dispatched to handleMessage.
	 */
	private Handler handler = null;
	private LayoutInflater mInflater = null;

	private final int requestCode = 0;

	public MyInfoActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the @ContentView layout, because Android
		// rejects window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);
		// Extras are optional; with none, tag keeps 0, and logout then pops two panels instead of
		// one.
		Bundle bd = getIntent().getExtras();
		if (bd != null)
			tag = bd.getInt("tag");
		// The request is asynchronous; until its reply arrives, the avatar shows the cached
		// Constants.avatar loaded just below.
		getUserInfo();
		ImageLoader.getInstance().displayImage(Constants.avatar, avatar,
				Constants.options_profile);
	}

	/**
	 * Mirrors the highlighted gender button: 0 for the left button, which is sent as sex 2, and 1
	 * for the right button, which is sent as sex 1.
	 */
	private int gender = 0;
	private MyAlertDialog dialog = null;
	/**
	 * Read from the launch extras; decides whether logout pops one panel or two.
	 */
	private int tag = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the values from Constants each time the panel comes back to the front, so
		// values stored there while other panels were open replace what was shown.
		job.setText(Constants.job);
		nickname.setText(Constants.nickName);
		region_name.setText(Constants.regionName);
	}

	@OnClick({ R.id.myinfo_back, R.id.myinfo_logout, R.id.go_profile,
			R.id.go_change_pwd, R.id.reserve_gender0, R.id.change_avatar,
			R.id.reserve_gender1, R.id.region_ly, R.id.job_ly,
			R.id.go_change_pay_pwd, R.id.birthday_ly, R.id.myinfo_back_icon })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.myinfo_back_icon:
		case R.id.myinfo_back:
			PanelManage.getInstance().PopView(null);
			break;

		case R.id.change_avatar:
			openPic();
			break;

		// The shared edit panel 26 is opened with tag 0 for the nickname and tag 1 for the job,
		// and the title text is passed as name.
		case R.id.go_profile:
			Bundle bd = new Bundle();
			bd.putInt("tag", 0);
			bd.putString("name", "修改昵称");
			PanelManage.getInstance().PushView(26, bd);
			break;

		// The request is sent first and the highlight is then set locally, without waiting for the
		// reply.
		case R.id.reserve_gender0:
			gender = 0;
			changeSex(2);
			reserve_gender0.setBackgroundResource(R.drawable.gender_selected);
			reserve_gender0.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			reserve_gender1
					.setBackgroundResource(R.drawable.gender_selected_no_right);
			reserve_gender1.setTextColor(getResources().getColor(
					R.color.home_shop_area));
			break;

		case R.id.reserve_gender1:
			gender = 1;
			changeSex(1);
			reserve_gender0
					.setBackgroundResource(R.drawable.gender_selected_no);
			reserve_gender0.setTextColor(getResources().getColor(
					R.color.home_shop_area));
			reserve_gender1
					.setBackgroundResource(R.drawable.gender_selected_right);
			reserve_gender1.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			break;
		case R.id.region_ly:
			PanelManage.getInstance().PushView(27, null);
			break;
		case R.id.birthday_ly:
			// Created once with today's date and then reused, so reopening shows the last picked
			// date instead of resetting.
			if (datePickerDialog == null) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				datePickerDialog = new DatePickerDialog(this,
						android.R.style.Theme_Holo_Light_Dialog, this, year, month, day);
			}
			datePickerDialog.show();
			break;
		case R.id.job_ly:
			Bundle bud = new Bundle();
			bud.putInt("tag", 1);
			bud.putString("name", "修改职业");
			PanelManage.getInstance().PushView(26, bud);
			break;
		case R.id.go_change_pwd:
			PanelManage.getInstance().PushView(5, null);
			break;
		case R.id.go_change_pay_pwd:
			PanelManage.getInstance().PushView(22, null);
			break;
		case R.id.myinfo_logout:
			// The confirm dialog is built once, and its buttons run oklistener and cancellistener.
			if (dialog == null)
				dialog = new MyAlertDialog(MyInfoActivity.this,
						R.style.dialog, "确定要退出登录吗?", oklistener, cancellistener);
			dialog.show();
			break;
		}
	}

	/**
	 * The camera writes straight to hme_profile.png under FileUtil.CURRENT_PATH with request code
	 * 11. The gallery returns a content Uri with code 10, which onActivityResult decodes into that
	 * same file.
	 */
	private void openPic() {
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											FileUtil.CURRENT_PATH
													+ "/hme_profile.png")));
							startActivityForResult(getImageByCamera, 11);

						} else {
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							startActivityForResult(getImage, 10);
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * 修改性别
	 * 
	 * @param sex
	 */
	private void changeSex(int sex) {
		ChangeInfoBuild build = new ChangeInfoBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		// The digest input joins the client number, version, user id, login code, timestamp and a
		// fixed key with no separators, and Tools.MD5 turns it into the mac field. The same time
		// value also goes into the JSON timestamp, so the two always agree.
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent as a map entry named jsonStr with mode 0, unlike the avatar upload, which passes a
		// preformatted jsonStr= string with mode 1.
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0,
				null, build);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public int getPanelID() {
		return 15;
	}

	/**
	 * Clears every stored session key and the matching Constants, so no later request carries the
	 * old user id or login code.
	 */
	private Button.OnClickListener oklistener = new Button.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
			ShowMessage.TostMsg("退出登录成功");
			StoragePreference.ShareInstance().put(
					"store_user_id", "");
			StoragePreference.ShareInstance().put(
					"store_login_rand_code", "");
			StoragePreference.ShareInstance().put(
					"store_login_phone", "");
			StoragePreference.ShareInstance().put(
					"store_has_paypwd", "");
			StoragePreference.ShareInstance().put(
					"store_level", "");
			StoragePreference.ShareInstance().put(
					"store_nickname", "");
			StoragePreference.ShareInstance().put(
					"store_regionname", "");
			StoragePreference.ShareInstance().put(
					"store_avatar", "");
			StoragePreference.ShareInstance().put(
					"store_sex", "");
			Constants.avatar = "";
			Constants.regionName = "";
			Constants.level = 0;
			Constants.nickName = "";
			Constants.userId = 0L;
			Constants.phone = "";
			Constants.hasPawPwd = 0;
			Constants.loginRandCode = "";
			Constants.sex = 0;

			// Pops this panel, and when tag is 0 also pops the one beneath it.
			PanelManage.getInstance().PopView(null);
			if (tag == 0) {
				PanelManage.getInstance().PopView(null);
			}
		}
	};

	private Button.OnClickListener cancellistener = new Button.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * All replies share this callback and are told apart by msg.what. In most branches, arg1 10001
	 * together with a non-null obj marks success. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Only arg1 10004 closes the progress dialog and reloads the user info in this branch.
			if (msg.arg1 == 10004) {
				Constants.headImg = "";
				MyLog.Loge("---=---", "头像上传完成");
				MyProgressDialog.Dismiss();
				ShowMessage.TostMsg("头像修改完成");
				Constants.HeadUrlChanged = true;
				getUserInfo();
			}
			break;
		// Both codes carry a UserInfoDO. Its avatar URL is also saved to preferences, so the
		// cached value shown in onCreate stays current.
		case 82:   
		case 83:
			if (msg.arg1 == 10001 && msg.obj != null) {
				UserInfoDO obj = (UserInfoDO) msg.obj;
				Constants.avatar = obj.headImg;
				StoragePreference.ShareInstance().put(
						"store_avatar", obj.headImg);
				ImageLoader.getInstance().displayImage(Constants.avatar, avatar,
						Constants.options_profile);
				nickname.setText(obj.nickname);
				// Sex 0 and 2 both light the left button and 1 lights the right one. Any other
				// value leaves the buttons unchanged but still fills the other fields.
				switch (obj.sex) {
				case 0:
					// 未设置性别时与 2 显示相同
				case 2:
					gender = 0;
					reserve_gender0
							.setBackgroundResource(R.drawable.gender_selected);
					reserve_gender0.setTextColor(getResources().getColor(
							R.color.TextColorWhite));
					reserve_gender1
							.setBackgroundResource(R.drawable.gender_selected_no_right);
					reserve_gender1.setTextColor(getResources().getColor(
							R.color.home_shop_area));
					break;
				case 1:
					gender = 1;
					reserve_gender0
							.setBackgroundResource(R.drawable.gender_selected_no);
					reserve_gender0.setTextColor(getResources().getColor(
							R.color.home_shop_area));
					reserve_gender1
							.setBackgroundResource(R.drawable.gender_selected_right);
					reserve_gender1.setTextColor(getResources().getColor(
							R.color.TextColorWhite));
					break;
				}
				region_name.setText(obj.regionName);
				birthday.setText(obj.birthday);
				job.setText(obj.job);
			}
			break;
		case 100:
		case 101:
			// Cleared before the result is checked, so a later result with code 0 will not upload
			// the same image again. The progress dialog closes on success and failure alike.
			Constants.headImg = "";
			MyLog.Loge("------", "头像上传完成");
			MyProgressDialog.Dismiss();
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("头像修改成功");
				Constants.HeadUrlChanged = true;
				getUserInfo();
			} else {
				ShowMessage.TostMsg("头像修改失败");
			}
			break;
		case 120:
		case 121:
			// Only success is reported; other replies show nothing, and the locally changed view
			// stays as it is.
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("修改成功");
			}
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 starts the upload only with a non-empty login code and a non-empty
		// Constants.headImg. Codes 10 and 11 prepare hme_profile.png and push panel 19.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (Constants.loginRandCode != null
					&& !Constants.loginRandCode.equals("")
					&& Constants.headImg != null
					&& !Constants.headImg.equals("")) {
				MyLog.Loge("------", "头像上传...");
				MyProgressDialog.display(MyInfoActivity.this, "头像上传中");
				EditHeadImgBuild build = new EditHeadImgBuild(handler);
				long time = System.currentTimeMillis();
				StringBuffer mac = new StringBuffer();
				mac.append("1003").append(Constants.versionName)
						.append(Constants.userId).append(Constants.loginRandCode)
						.append(time).append("MAC_KEY_PLACEHOLDER");
				String macmd5 = Tools.MD5(mac.toString());

				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("clientNo", "1003");
					jsonObj.put("timestamp", time);
					jsonObj.put("mac", macmd5);
					jsonObj.put("version", Constants.versionName);
					jsonObj.put("loginRandCode", Constants.loginRandCode);
					jsonObj.put("userId", Constants.userId);
					jsonObj.put("headImg", Constants.headImg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StringBuffer sb = new StringBuffer();
				// The body is built as the literal jsonStr= prefix plus the JSON text, passed as a
				// string with mode 1 instead of a parameter map.
				sb.append("jsonStr=").append(jsonObj.toString());
				Request.getInstance().reuqstData(null,
						1, sb.toString(), build);
			}
		} else if (requestCode == 10 && resultCode == RESULT_OK) {

			Uri selectedImage = data.getData();
			ContentResolver cr = this.getContentResolver();

			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions and returns no bitmap, so myBitmap is
				// replaced by the second decode.
				options.inJustDecodeBounds = true;
				Bitmap myBitmap = BitmapFactory.decodeStream(
						cr.openInputStream(selectedImage), null, options);
				if (options.outWidth > 0) {
					float realWidth = options.outWidth;
					// 按屏幕宽度计算采样倍数
					int dest = (int) (realWidth / Constants.screen_width);
					if(dest<=0)
						dest = 1;
					MyLog.Loge("------","------"+dest);
					options.inSampleSize = dest;
				}

				options.inJustDecodeBounds = false;
				// A fresh stream is opened because the first decode consumed the previous one.
				myBitmap = BitmapFactory.decodeStream(
						cr.openInputStream(selectedImage), null, options);
				// Written at quality 100 to the same path the camera uses, so panel 19 finds one
				// file whichever source was chosen.
				FileUtil.writeImage(myBitmap, FileUtil.CURRENT_PATH
						+ "/hme_profile.png", 100);
				PanelManage.getInstance().PushViewForResult(
						19, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			try {
				PanelManage.getInstance().PushViewForResult(
						19, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(0, resultCode, data);
	}

	/**
	 * 以下是工具方法
	 * 
	 * @param content
	 */
	public void saveFile(String content) {
		// Writes content to hello.txt at the external storage root when it is mounted, otherwise
		// under the download cache directory, creating parent folders first. An existing file is
		// overwritten, and getBytes uses the platform default charset.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		String filePath;
		if (hasSDCard) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "hello.txt";

		} else {
			filePath = Environment.getDownloadCacheDirectory().toString()
					+ File.separator + "hello.txt";

		}
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(content.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DatePickerDialog datePickerDialog = null;

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// monthOfYear is zero-based: picking the third month and day 5 of year Y shows Y-3-5 with
		// no zero padding, and this text is what gets sent.
		birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

		ChangeInfoBuild build = new ChangeInfoBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			// The birthday is read back from the view that was just set, so the sent value always
			// matches the displayed one.
			jsonObj.put("birthday", birthday.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0,
				null, build);
	}

	private boolean isFirst = true;

	private void getUserInfo() {
		// Carries only the identity fields. The reply goes to handleMessage, which fills the
		// views, and this request runs again after each successful avatar upload.
		GetUserInfoBuild build = new GetUserInfoBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0,
				null, build);
	}
}
