/*
 * Shows a picture from the "path" extra in a CropPictureView and uploads the cropped result as the
 * user's head image. A successful upload is followed by a second request that reloads the user's
 * profile. Only after that profile is stored locally does the screen close. Errors from either
 * request show a toast and leave the screen open.
 */
package cn.britevan.hme.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.utils.BitmapHelper;
import cn.britevan.hme.utils.BitmapTools;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UserInfoUtils;
import cn.britevan.hme.view.CropPictureView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CropPictureActivity extends OldBaseActivity {

	@ViewInject(R.id.crop_picture_cpv)
	private CropPictureView mCropPictureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Swipe-back is switched off before super.onCreate runs.
		setSwipeBack(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		// Binds the @ViewInject field and the @OnClick handler to the layout just set.
		ViewUtils.inject(this);
		setRightFling(false);
	}

	private void initView() {
		final String filepath = getIntent().getStringExtra("path");
		if (filepath == null || filepath.isEmpty()) {

		} else {
			// Posting to the view defers decoding and setting the bitmap until after the view has
			// been laid out.
			mCropPictureView.post(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap vBitmap = BitmapTools
								.getCompressPicture(filepath);
						LogUtils.e("bw=" + vBitmap.getWidth() + ",bh="
								+ vBitmap.getHeight());
						mCropPictureView.setBitmap(vBitmap);
					} catch (Exception e) {

					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume, so the picture is decoded and set again each time the
		// screen comes back.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.crop_picture_back, R.id.crop_picture_ok })
	private void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.crop_picture_back:
			finish();
			break;
		case R.id.crop_picture_ok:
			// A null crop result ends the flow with a failure toast and closes the screen without
			// a request.
			Bitmap bitmaps = mCropPictureView.getCropedBitmap();
			String mCropFilePath = FileUtil.SDCARD_PAHT + FileUtil.CACHE_IMAGE_SUFFIX
					+ "/uploads" + System.currentTimeMillis() + ".jpg";
			if (bitmaps != null) {
				uploadHeadImage(bitmaps);
			} else {
				toast("修改头像失败");
				finish();
			}
			break;
		}
	}

	/**
	 * 上传头像图片
	 * 
	 * @param bitmap
	 *            头像图片
	 */
	private void uploadHeadImage(Bitmap bitmap) {
		// The loading dialog stays open through both requests. It is dismissed in getUserInfo, or
		// by an error or empty reply here.
		MyApplication.showLoading(CropPictureActivity.this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		// The cropped bitmap is sent as a string made by BitmapHelper.bitmaptoString.
		param.put("headImg", BitmapHelper.bitmaptoString(bitmap, 100));

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/edit-user-headImg.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(CropPictureActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							String data = json.getString("data");
							// An empty "data" field counts as a failed upload, so the profile is
							// not reloaded.
							if (data == null || "".equals(data)) {
								MyApplication.dismissLoading(CropPictureActivity.this);
								toast("修改头像失败");
							} else {
								getUserInfo();
							}
						} catch (Exception e) {
						}
					}
				});
	}
	
	/**
	 * 从服务器获取用户信息
	 */
	private void getUserInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/get-user-info.api", param, new String[] { "userId",
						"loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {

						MyApplication.dismissLoading(CropPictureActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {

						MyApplication.dismissLoading(CropPictureActivity.this);
						Loggers.e("getUserInfo onBack=" + json.toString());
						try {
							UserInfo temps = (UserInfo) JsonUtil.fromJson(
									json.getString("data"),
									new TypeToken<UserInfo>() {}.getType());
							if (temps != null) {
								// The stored user is cleared and replaced with the fresh profile
								// marked as logged in. The screen closes only if refreshLoginInfo
								// reports success.
								MyApplication.clearUserInfo();
								temps.setIsLogin(true);
								// 更新用户信息
								boolean isRefresh = UserInfoUtils
										.refreshLoginInfo(temps);
								if (isRefresh) {
									MyApplication.updateUserInfos();
									toast("修改信息成功");
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
