/*
 * Shows the signed-in user's profile from the shared UserInfo held by MyApplication and lets the
 * user change nickname, sex, birthday and region through pop-up windows, whose confirm listeners
 * all end in modifyUserInfo. modifyUserInfo posts the changed keys with userId and loginRandCode
 * to the edit endpoint; when the reply carries a non-empty data string it writes the same values
 * into the shared UserInfo, saves it and calls MyApplication.updateUserInfos. The listener
 * registered in onCreate redraws the screen through refreshUserData whenever it is called. A new
 * head image comes from the camera or gallery: initTempPath must run before either intent so that
 * onActivityResult finds a fresh cache path, where a compressed copy is saved and passed to
 * CropPictureActivity.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.popwindow.ChooseBoyOrGirlPopWindow;
import cn.britevan.hme.popwindow.ChooseDatePopWindow;
import cn.britevan.hme.popwindow.ChooseShopFilterPopWindow;
import cn.britevan.hme.popwindow.ChooseTakeOrPhotoPopWindow;
import cn.britevan.hme.popwindow.EditUserInfoFeildsDialog;
import cn.britevan.hme.popwindow.PictureBrowsePopWindow;
import cn.britevan.hme.utils.BitmapTools;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UserInfoUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class MyInfoActivity extends OldBaseActivity{

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result; the
	 * two values must stay different.
	 */
	private int TakePhotoCode = 0;
	private int ChoosePhotoCode = 1;

	/**
	 * Holds the camera output path before capture, or the cache path that receives the compressed
	 * copy of a gallery pick; the compressed image is saved over this same path.
	 */
	private String mTempFilePath = "";// 当前从拍照 或者 图库选择的文件路径
	
	@ViewInject(R.id.userinfo_lin_img_head)
	private ImageView mHead;
	private ChooseTakeOrPhotoPopWindow mTakeOrPhotoPopWindow;// 拍照 or 图库的选择
	private EditUserInfoFeildsDialog mEditUserInfoFeildsPopWindow;// 输入编辑个人属性的
	private ChooseBoyOrGirlPopWindow mBoyOrGirlPopWindow;// 男or女or保密
	private ChooseDatePopWindow mDatePopWindow;// 时间选择
	private PictureBrowsePopWindow mBrowsePopWindow;// 图片预览
	private ChooseShopFilterPopWindow mFilterPopWindow;
	
	@ViewInject(R.id.userinfo_lin_text_address)
	private TextView mAddress;
	@ViewInject(R.id.userinfo_lin_text_nickname)
	private TextView mNickName;
	@ViewInject(R.id.userinfo_lin_text_nickname)
	private TextView mNickNameLin;
	@ViewInject(R.id.userinfo_lin_text_sex)
	private TextView mSex;
	@ViewInject(R.id.userinfo_lin_text_brithday)
	private TextView mBrithday;
	@ViewInject(R.id.userinfo_text_mall)
	private TextView mRegionNameView;

	public static String mFreeAmount = "";


	/**
	 * Set to mTempFilePath once a picked or captured image has been compressed and saved there.
	 */
	private String mUploadFilePath = "";// 当前准备要发送的 文件路径

	// 用户信息更新时刷新界面
	private UserInfoUpdateListener mUserInfoUpdateListener = new UserInfoUpdateListener() {

		@Override
		public void updateUserInfo() {
			refreshUserData();
		}
	};

	/**
	 * Pairs with the removal in onDestroy; both calls pass the same field instance.
	 */
	public void addListener() {
		MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the application no longer calls refreshUserData on this activity after it
		// is destroyed.
		MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// initView must come before initListener, because the listeners are attached to the pop-up
		// windows that initView creates.
		initView();
		refreshUserData();
		initListener();
		addListener();
	}

	private void initView(){
		setTextString(R.id.com_title_title, "个人信息");
		mTakeOrPhotoPopWindow = new ChooseTakeOrPhotoPopWindow(this);
		mEditUserInfoFeildsPopWindow = new EditUserInfoFeildsDialog(this);
		mBoyOrGirlPopWindow = new ChooseBoyOrGirlPopWindow(this);
		mDatePopWindow = new ChooseDatePopWindow(this);
		mBrowsePopWindow = new PictureBrowsePopWindow(this);
		mFilterPopWindow = new ChooseShopFilterPopWindow(this);
		// The region filter pop-up is anchored below the top line view rather than centred.
		mFilterPopWindow.setShowAtDownView(findViewById(R.id.userinfo_top_line));
	}

	/**
	 * Empty nickname, head image, birthday or region values leave the view's current text or image
	 * unchanged. Sex maps 1 to 女, 2 to 保密 and any other value, 0 included, to 男, matching the 0, 1
	 * and 2 sent by the sex listeners.
	 */
	private void refreshUserData() {
		UserInfo userInfo = MyApplication.getUserInfo();
		if (!StringUtils.isEmputy(userInfo.getNickname())) {
			mNickNameLin.setText(userInfo.getNickname());
		}
		if (!StringUtils.isEmputy(userInfo.getHeadImg())) {
			displayRoundCenter(mHead, userInfo.getHeadImg(), -1);
		}

		String sex = "男";
		if (userInfo.getSex() == 1) {
			sex = "女";
		} else if (userInfo.getSex() == 2) {
			sex = "保密";
		}
		mSex.setText(sex);

		if (!StringUtils.isEmputy(userInfo.getBirthday())) {
			mBrithday.setText(userInfo.getBirthday());
		}
		if (!StringUtils.isEmputy(userInfo.getRegionName())) {
			mRegionNameView.setText(userInfo.getRegionName());
		}
	}

	private void initListener() {
		mTakeOrPhotoPopWindow.setTakeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new path is made for each capture, and EXTRA_OUTPUT points the camera at it;
				// onActivityResult later reads the photo from that same mTempFilePath.
				initTempPath();
				Loggers.e("take mTempFilePath = " + mTempFilePath);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempFilePath)));
				startActivityForResult(intent, TakePhotoCode);
			}
		});

		mTakeOrPhotoPopWindow.setPhotoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The compressed copy of the picked image is written to the path generated here,
				// so the user's original file stays untouched.
				initTempPath();
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, ChoosePhotoCode);
			}
		});

		mEditUserInfoFeildsPopWindow.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = mEditUserInfoFeildsPopWindow.getEditString();
				// The nickname is sent as a String, which the (String) cast in modifyUserInfo's
				// success handler expects.
				modifyUserInfo(new String[] { "nickname" }, new String[] { string });
			}
		});

		mBoyOrGirlPopWindow.setBoyClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = "男";
				// The label is shown at once, before the server answers; a failed request leaves
				// the new label on screen.
				mSex.setText(string);
				// Sex must be sent as an Integer, because the success handler casts it with
				// (Integer); any other type would throw inside a try whose catch ignores the
				// error, so the local copy would not be updated.
				modifyUserInfo(new String[] { "sex" }, new Integer[] { 0 });
			}
		});
		
		mBoyOrGirlPopWindow.setGirlClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = "女";
				mSex.setText(string);
				modifyUserInfo(new String[] { "sex" }, new Integer[] { 1 });
			}
		});

		mBoyOrGirlPopWindow.setNoSayClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = "保密";
				mSex.setText(string);
				modifyUserInfo(new String[] { "sex" }, new Integer[] { 2 });
			}
		});

		mDatePopWindow.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = mDatePopWindow.getChoosedDate();
				modifyUserInfo(new String[] { "birthday" }, new String[] { date });
			}
		});
		
		mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener() {
			@Override
			public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO) {
				// Only selector 0, the region choice, is handled; other selector values are
				// ignored. The region's name is sent under regionName.
				switch (who) {
				case 0:
					modifyUserInfo(new String[] { "regionName" }, new String[] { regionDO.name });
					break;
				}
			}
		});
	}

	/**
	 * xUtils binds each listed view id to ClickMethod, which dispatches on the id of the clicked
	 * view.
	 */
	@OnClick({ R.id.userinfo_lin_head, R.id.usercenter_user_head, R.id.userinfo_lin_nickname, R.id.userinfo_lin_sex,
			R.id.userinfo_lin_brithday, R.id.userinfo_lin_address,R.id.userinfo_lin_mall,
			R.id.my_info_modify_login, R.id.my_info_modify_pay, R.id.my_info_modify_no_pay, R.id.my_info_modify_account_manage, R.id.my_info_exit_login, R.id.com_title_back })
	public void ClickMethod(View v){
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.usercenter_user_head: {
			// The preview receives a one-item list holding the current head image value.
			List<String> temp = new ArrayList<String>();
			temp.add(MyApplication.getUserInfo().getHeadImg());
			mBrowsePopWindow.showCenterPop(temp);
			break;
		}
		case R.id.userinfo_lin_head:
			mTakeOrPhotoPopWindow.showCenterPop();
			break;
		case R.id.userinfo_lin_nickname:
			// The edit dialog opens pre-filled with the nickname currently shown, trimmed.
			mEditUserInfoFeildsPopWindow.show(mNickName.getText().toString().trim());
			break;
		case R.id.userinfo_lin_sex:
			mBoyOrGirlPopWindow.showCenterPop();
			break;
		case R.id.userinfo_lin_brithday:
			// The date picker is preset to the birthday text currently shown before it appears.
			mDatePopWindow.setDateShow(mBrithday.getText().toString().trim());
			mDatePopWindow.showCenterPop();
			break;
		case R.id.userinfo_lin_address:
			MyApplication.showLoading(this);
			break;
		case R.id.userinfo_lin_mall:
			mFilterPopWindow.show(0);
			break;
		case R.id.my_info_modify_login: { // 修改登陆密码
			Intent intent = new Intent();
			intent.putExtra("inType", 0);
			intent.putExtra("modifyType", 0);
			intent.setClass(this, ModifyPsdActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_info_modify_pay: { // 修改支付密码
			// A hasPayPwd of 1 opens the change-pay-password flow; any other value sends the user
			// to ModifyPsdActivity with modifyType 2 instead, and the no-password-pay row below
			// follows the same rule.
			if (MyApplication.getUserInfo().getHasPayPwd() == 1) { //判断是否设置过
				Intent intent = new Intent();
				intent.putExtra("inType", 1);
				intent.setClass(this, ChooseModifyPsdActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("modifyType", 2);
				intent.setClass(this, ModifyPsdActivity.class);
				startActivity(intent);
			}

			break;
		}
		case R.id.my_info_modify_no_pay: {  //免密支付设置
			if (MyApplication.getUserInfo().getHasPayPwd() == 1) { //判断是否设置过
				Intent intent = new Intent();
				intent.setClass(this, NotPsdPayActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("modifyType", 2);
				intent.setClass(this, ModifyPsdActivity.class);
				startActivity(intent);
			}

			break;
		}
		case R.id.my_info_modify_account_manage: {  //修改登录的账号
			Intent intent = new Intent();
			intent.setClass(this, AccountManageActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_info_exit_login: // 退出登录
			// The in-memory and the saved user info are both cleared before the update hooks run,
			// so anything they refresh sees the signed-out state.
			MyApplication.clearUserInfo();
			MyApplication.deleteUserInfo();
			toast("已退出登录");
			MyApplication.updateUserInfos();
			MyApplication.updateEatingInfos();
			Back();
			break;
		default:
			break;
		}
	}


	/**
	 * Builds the cache directory path, then "img", the current time in milliseconds and ".jpg";
	 * for a time of N the name is imgN.jpg appended straight to the directory string, so that
	 * string must end with a separator. On an exception mTempFilePath keeps its previous value.
	 */
	public void initTempPath() {
		try {
			String cacheDirPath = FileUtil.getCacheUpLoadFileDir();
			File cacheDir = new File(cacheDirPath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			mTempFilePath = cacheDirPath + "img" + System.currentTimeMillis() + ".jpg";
			File tempFile = new File(mTempFilePath);
			// Any file already at the new path is removed so that the camera or the compressed
			// copy starts from an empty file.
			if (tempFile.exists()) {
				tempFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both successful branches compress the image with a limit of 800, save it over mTempFilePath,
	 * record that path as the upload path and open CropPictureActivity with it under "path".
	 * Cancelled results and other request codes only reach the log line.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ChoosePhotoCode && resultCode == RESULT_OK) {
			// The gallery result carries a content Uri, which is resolved to a file path before it
			// can be compressed.
			String pickedPath = BitmapTools.getRealFilePath(this, data.getData());
			// The picked image is compressed with a limit of 800 and written to the cache path
			// made before the pick, then handed to the crop screen; the user's own file is left
			// as is.
			Bitmap temp = BitmapTools.CompressPictureToBitmap(pickedPath, 800);
			if (temp != null) {
				mUploadFilePath = mTempFilePath;
				BitmapTools.saveBitmap(temp, mTempFilePath);
				Intent inetnt = new Intent();
				inetnt.setClass(this, CropPictureActivity.class);
				inetnt.putExtra("path", mTempFilePath);
				startActivity(inetnt);
			} else {
				LogUtils.e("temp != null");
			}
		} else if (requestCode == TakePhotoCode && resultCode == RESULT_OK) {
			// The camera has already written the full-size photo to mTempFilePath, so the
			// compressed copy overwrites the original capture.
			Bitmap temp = BitmapTools.CompressPictureToBitmap(mTempFilePath, 800);
			if (temp != null) {
				mUploadFilePath = mTempFilePath;
				BitmapTools.saveBitmap(temp, mTempFilePath);
				Intent inetnt = new Intent();
				inetnt.setClass(this, CropPictureActivity.class);
				inetnt.putExtra("path", mTempFilePath);
				startActivity(inetnt);
			} else {
				LogUtils.e("temp != null");
			}
		}
		Loggers.e("requestCode=" + requestCode + ",resultCode=" + resultCode);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param key
	 * @param value
	 */
	private void modifyUserInfo(final String[] key, final Object[] value) {
		// key and value are parallel arrays of the same length; each value must have the type its
		// key is cast to on success, String for nickname, birthday and regionName and Integer for
		// sex. The loading indicator shown here is dismissed in both callbacks.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();

		for (int i = 0; i < key.length; i++) {
			param.put(key[i], value[i]);
		}
		// These are put after the caller's keys, so the session values win if a caller passes the
		// same names.
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/edit-user-info.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(MyInfoActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(MyInfoActivity.this);
						try {
							String temps = (String) JsonUtil
									.fromJson(json.getString("data"), (new TypeToken<String>() {
									}).getType());
							// A null or empty data string counts as a failed edit: no toast
							// appears and the local UserInfo stays unchanged.
							if(temps!=null&&!"".equals(temps)){
								toast("修改成功");
								for (int i = 0; i < key.length; i++) {
									if (key[i].equals("nickname")) {
										MyApplication.getUserInfo().setNickname((String) value[i]);
									} else if (key[i].equals("sex")) {
										MyApplication.getUserInfo().setSex((Integer) value[i]);
									} else if (key[i].equals("birthday")) {
										MyApplication.getUserInfo().setBirthday((String) value[i]);
									} else if (key[i].equals("regionName")) {
										MyApplication.getUserInfo().setRegionName((String) value[i]);
									}
								}
								// The saved login info is rewritten before the update hooks run,
								// so stored and in-memory values agree when listeners redraw.
								UserInfoUtils.refreshLoginInfo(MyApplication.getUserInfo());
								MyApplication.updateUserInfos();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	
}
