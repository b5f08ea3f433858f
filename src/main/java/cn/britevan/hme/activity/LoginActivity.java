/*
 * Signs a user in either with phone plus password or with phone plus an SMS code, picked by the
 * pager's current page. Input is checked locally before any request. Both login requests parse the
 * user nested under data.user, pass it to UserInfoUtils.refreshLoginInfo, then call getUserInfo,
 * which fetches the full profile, marks it logged in and closes the screen. A 60-second
 * CountDownTimer built in initData keeps the get-code button locked after a code is sent, and
 * onDestroy cancels it.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.Tools;
import cn.britevan.hme.utils.UserInfoUtils;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends OldBaseActivity {

	@ViewInject(R.id.login_ptcv)
	private PagerTitleCropView mTitleCropView;
	@ViewInject(R.id.login_viewpager)
	private TitleCropViewPager mViewPager;
	@ViewInject(R.id.login_scroll_bar)
	private HorizontalScrollBar mBar;
	@ViewInject(R.id.login_edit_user)
	private EditText mEditUser;
	@ViewInject(R.id.login_edit_psd)
	private EditText mEditPsd;
	@ViewInject(R.id.login_btn_login)
	private TextView mBtnLogin;
	
	@ViewInject(R.id.login_faster_edit_user)
	private EditText mEditFasterUser;
	@ViewInject(R.id.login_faster_edit_psd)
	private EditText mEditFasterCheckCode;
	@ViewInject(R.id.login_faster_get_check_code)
	private TextView mCheckCode;
	
	private boolean mSendCheckCode=false;
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setMode(2);
		super.onCreate(savedInstanceState);
		// An OutOfMemoryError while inflating the layout or binding views closes this screen
		// instead of crashing the app.
		try {
			setContentView(R.layout.login);
			// Fills the @ViewInject fields, so it must run after setContentView and before
			// initView, which uses those fields.
			ViewUtils.inject(this);
			initView();
			initData();
		} catch (OutOfMemoryError e) {
			this.finish();
		}
	}
	
	public void initView() {
		mViewPager.setHorizontalScrollBar(mBar);
		mViewPager.setPagerTitleCropView(mTitleCropView);

		this.setImageResource(R.id.com_title_back, R.drawable.close_w_icon);
		this.setTextString(R.id.com_title_title, "登录");
	}
	
	public void initData() {
		// Runs 60000 ms with 1000 ms ticks; integer division sets the label, e.g. 45300 ms left
		// shows 45.
		countDownTimer=new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				mCheckCode.setText(millisUntilFinished/1000+"秒后重新获取");
			}
			
			@Override
			public void onFinish() {
				// Puts the button back in its ready state (colour, enabled, clickable, text) and
				// clears mSendCheckCode, undoing getFasterCheckCode.
				mCheckCode.setTextColor(getResources().getColor(R.color.commmon_title_bg));
				mCheckCode.setEnabled(true);
				mCheckCode.setClickable(true);
				mSendCheckCode=false;
				mCheckCode.setText("获取验证码");
			}
		};
	}
	
	public void initListener() {
		mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
			
			@Override
			public void onChangeFinished(int currentPage) {
				switch (currentPage) {
				case 0:
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Every bound click is routed by view id; ids with no case below reach default and do nothing.
	 */
	@OnClick({2131166037, 2131166046, 2131166045, 2131166055, 2131166057, 2131166056, 2131165365, 2131166035, 2131166038, 2131166039})
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.login_faster_get_check_code:
			// The code request uses the phone typed on the quick-login page, the same field
			// loginFaster reads.
			String mUserTel = mEditFasterUser.getText().toString().trim();
			if (checkPhonePass(mUserTel)) {
				getFasterCheckCode(mUserTel);
			}
			break;
		case R.id.login_btn_login:
			// Page 0 is password login and any other page is code login; && short-circuits, so
			// only the first failing check shows its toast.
			if (mViewPager.getCurrentPage()==0) {
				//密码登录
				String userTel = mEditUser.getText().toString().trim();
				String password = mEditPsd.getText().toString().trim();
				if(checkPhonePass(userTel) && checkPsdPass(password, "请输入密码")){
					login(userTel, password);
				}
			}else {
				//验证码登录
				String userTel = mEditFasterUser.getText().toString().trim();
				String password = mEditFasterCheckCode.getText().toString().trim();
				if(checkPhonePass(userTel) && checkPsdPass(password, "请输入验证码")){
					loginFaster(userTel, password);
				}
			}
			break;
		case R.id.login_user_resiter:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.login_user_forget:
			// ModifyPsdActivity is opened with title, modifyType 0 and inType 0, and Back() runs
			// only after it has been started.
			Intent mIntent=new Intent();
			mIntent.putExtra("title", "忘记密码");
			mIntent.putExtra("modifyType",0);
			mIntent.putExtra("inType",0);
			mIntent.setClass(this, ModifyPsdActivity.class);
			startActivity(mIntent);
			Back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only for a non-empty number that Tools.isMobile accepts; callers trim first, so
	 * input of only spaces gets the empty-number toast.
	 */
	private boolean checkPhonePass(String phone) {
		boolean mRB=false;
    	if(phone == null || phone.equals("")) {
    		ShowMessage.TostMsg("请输入手机号");
    	} else if (!Tools.isMobile(phone)) {
    		ShowMessage.TostMsg("请输入合法手机号");
    	} else {
    		mRB = true;
    	}
		return mRB;
	}
	
	/**
	 * Checks emptiness only; tips is the toast text, letting one check serve both the password and
	 * the code field.
	 */
	private boolean checkPsdPass(String psd, String tips) {
		boolean result = false;
    	if(psd == null || psd.equals("")) {
    		ShowMessage.TostMsg(tips);
    	} else {
    		result = true;
    	}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after destroy; the null check
		// covers onCreate failing before initData ran.
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}

	/**
	 * 根据用户名和密码登录
	 * @param userName	 登录用户的账号
	 * @param psd	登录用户的密码
	 */
	private void login(String userName, String psd){
		// The loading dialog shown here is dismissed by an onError callback or by the finally
		// block in getUserInfo.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("account", userName);
		param.put("password", psd);
		
		MyApplication.getHtmlUitls().xUtils(LoginActivity.this, HttpRequest.HttpMethod.POST, "api/user/login-by-user-and-pwd.api", param, new String[]{"account", "password"},
			new HttpCallback() {
				@Override
				public void onError(String msg) {
					toast(msg);
					MyApplication.dismissLoading(LoginActivity.this);
				}
	
				@Override
				public void onBack(JSONObject json) {
					Loggers.e("getlogin onBack=" + json.toString());
					
					try {
						// The login response carries the user as a string under data.user, which
						// is parsed a second time into UserInfo.
						UserInfo temps = (UserInfo) JsonUtil.fromJson(new JSONObject(json
								.getString("data")).getString("user"), new TypeToken<UserInfo>() {
						}.getType());
						if (temps!=null){
							UserInfoUtils.refreshLoginInfo(temps);
							// getUserInfo reads userId and loginRandCode from
							// MyApplication.getUserInfo(), so it is called only after
							// refreshLoginInfo has taken the login result.
							getUserInfo();
						}
					} catch (Exception e) {
						
					}
				}
			});
	}
	

	// 登录后获取完整的用户信息
	private void getUserInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/get-user-info.api", param, new String[]{"userId", "loginRandCode"},
			new HttpCallback() {
				@Override
				public void onError(String msg) {
					toast(msg);
					MyApplication.dismissLoading(LoginActivity.this);
				}
											
				@Override
				public void onBack(JSONObject json) {
					Loggers.e("getUserInfo onBack=" + json.toString());
					
					try {
						// Unlike the login responses, data here is the user object itself, with no
						// nested user key.
						UserInfo temps = (UserInfo) JsonUtil.fromJson(json.getString("data"), new TypeToken<UserInfo>() { }.getType());
						if (temps != null) {
							// The stored user is cleared and the new one is marked logged in; the
							// toast, the check_user_validity flag "1", the update and finish
							// happen only if refreshLoginInfo returns true.
							MyApplication.clearUserInfo();
							temps.setIsLogin(true);
							if (UserInfoUtils.refreshLoginInfo(temps)) {
								toast("登录成功");
								StoragePreference.ShareInstance().put("check_user_validity", "1");
								MyApplication.updateUserInfos();
								LoginActivity.this.finish();
							}
						}
					} catch (Exception e) {
						
					} finally {
						// In a finally block, so the dialog closes even when parsing fails or
						// refreshLoginInfo returns false.
						MyApplication.dismissLoading(LoginActivity.this);
					}
				}
			});
		}
	
	// 一键登录获取验证码
	private void getFasterCheckCode(String phone) {
		MyApplication.showLoading(this);

		// The button is locked before the request so it cannot be sent twice; onError unlocks it,
		// and on success the countdown keeps it locked until onFinish.
		mSendCheckCode = true;
		mCheckCode.setEnabled(false);
		mCheckCode.setClickable(false);
		mCheckCode.setTextColor(getResources().getColor(R.color.black_a));
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/sms/send-no-pwd-login.api", param, new String[]{"phone"},
			new HttpCallback() {
				@Override
				public void onError(String msg) {
					MyApplication.dismissLoading(LoginActivity.this);
					toast(msg);
					
					mSendCheckCode=false;
					mCheckCode.setEnabled(true);
					mCheckCode.setClickable(true);
					mCheckCode.setTextColor(getResources().getColor(R.color.commmon_title_bg));
				}

				@Override
				public void onBack(JSONObject json) {
					MyApplication.dismissLoading(LoginActivity.this);
					mSendCheckCode=false;
					
					try {
						// The send counts as a success when the response's message parses to a
						// non-null string; cancel before start restarts a full 60 s even if a
						// countdown was running.
						String temps = (String) JsonUtil.fromJson(json .getString("message"), new TypeToken<String>() {}.getType());
						if (temps != null) {
							countDownTimer.cancel();
							countDownTimer.start();
						}
					} catch (Exception e) {}
				}
			});		
	}
	
	// 一键登录
	private void loginFaster(String userName, String psd){
		// Mirrors login with phone and randomCode sent to the phone-login endpoint, with the same
		// data.user parsing and the same hand-off to getUserInfo.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("phone", userName);
		param.put("randomCode", psd);
		
		MyApplication.getHtmlUitls().xUtils(LoginActivity.this, HttpRequest.HttpMethod.POST, "api/user/login-by-phone.api", param, new String[]{"phone", "randomCode"},
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(LoginActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							UserInfo temps = (UserInfo) JsonUtil.fromJson(new JSONObject(json
									.getString("data")).getString("user"), new TypeToken<UserInfo>() {
							}.getType());
							if (temps!=null){
								UserInfoUtils.refreshLoginInfo(temps);
								getUserInfo();
							}
						} catch (Exception e) {}
					}
				});
	}
}
