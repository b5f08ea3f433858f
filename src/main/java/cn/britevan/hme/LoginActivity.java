/*
 * Runs a login panel with two modes: phone plus SMS code, and account plus password. Each click
 * validates its fields, builds a JSON payload carrying a mac digest, and passes it to Request with
 * a builder bound to this activity's Handler. Replies come back to handleMessage, keyed by
 * msg.what and msg.arg1. A successful login writes the user record to StoragePreference and to
 * static Constants fields, then either pops the panel or opens a pay-password dialog whose confirm
 * sends a further request. handler must exist before any click, since every builder captures it.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.components.PayPwdDialog;
import cn.britevan.hme.model.UserDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.AddPayPwdBuild;
import cn.britevan.hme.request.builder.CommonLoginBuild;
import cn.britevan.hme.request.builder.GetLoginCodeBuild;
import cn.britevan.hme.request.builder.PhoneLoginBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout named in ContentView is applied, and the ViewInject fields are filled, by
 * ViewUtils.inject in onCreate; before that call every view field is null.
 */
@ContentView(R.layout.login)
public class LoginActivity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.login_bg)
	private ImageView login_bg;

	@ViewInject(R.id.login_ly)
	private LinearLayout login_ly;
	@ViewInject(R.id.login_ly_common)
	private LinearLayout login_ly_common;

	@ViewInject(R.id.login_phone)
	private EditText login_phone;
	@ViewInject(R.id.login_code)
	private EditText login_code;

	@ViewInject(R.id.login_common)
	private EditText login_common;
	@ViewInject(R.id.login_pwd)
	private EditText login_pwd;

	@ViewInject(R.id.login_switch_phone)
	private Button login_switch_phone;
	@ViewInject(R.id.login_switch_common)
	private Button login_switch_common;
	@ViewInject(R.id.login_submit)
	private Button login_submit;
	@ViewInject(R.id.get_register_code)
	private Button get_register_code;
	@ViewInject(R.id.login_submit_common)
	private Button login_submit_common;

	@ViewInject(R.id.forget_pwd)
	private TextView forget_pwd;

	@ViewInject(R.id.goregister)
	private TextView goregister;

	/**
	 * At most one timer is live: it is cancelled before being replaced and again in onDestroy.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Null until onCreate; every request builder receives this instance, so replies can only reach
	 * handleMessage once it is set.
	 */
	private Handler handler = null;

	/**
	 * The fields phone, time, mac, macmd5, randomCode and pwd are shared by all click cases, and
	 * each case overwrites the ones it uses before building its request, so no value carries over
	 * between requests.
	 */
	private String phone = "";

	private long time = 0;

	private StringBuffer mac = null;

	private String macmd5 = "";

	private String randomCode = "";

	private String pwd = "";

	/**
	 * Created lazily by setPayPwd and then reused for every later show.
	 */
	private PayPwdDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the content view; Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Built on the main thread, so handleMessage and the UI updates inside it run on the main
		// looper.
		handler = new Handler(this);

	}

	/**
	 * The numeric ids bound here must line up with the R.id cases in the switch; a bound view with
	 * no matching case does nothing when clicked.
	 */
	@OnClick(value = { 2131034496, 2131034493, 2131034492, 2131034499,
			2131034503, 2131034505, 2131034504 })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.login_back:
		case R.id.login_back_icon:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.login_switch_common:
			// Switching modes swaps which layout is visible and swaps the two colours, so the
			// active tab always gets the login_phone colour.
			login_ly.setVisibility(View.GONE);
			login_ly_common.setVisibility(View.VISIBLE);
			login_switch_phone
					.setTextColor(getResources().getColor(R.color.login_common));
			login_switch_common
					.setTextColor(getResources().getColor(R.color.login_phone));
			break;
		case R.id.login_switch_phone:
			login_ly.setVisibility(View.VISIBLE);
			login_ly_common.setVisibility(View.GONE);
			login_switch_phone
					.setTextColor(getResources().getColor(R.color.login_phone));
			login_switch_common
					.setTextColor(getResources().getColor(R.color.login_common));
			break;
		case R.id.get_register_code:
			if (login_phone.getText().toString() == null
					|| login_phone.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入手机号");
			} else if (!Tools.isMobile(login_phone.getText().toString().trim())) {
				ShowMessage.TostMsg("请输入合法手机号");
			} else {
				// Cancelling first stops an older countdown from writing to the same button
				// alongside the new one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				// Counts down 60 s in 1 s ticks; integer division shows whole seconds, e.g. 59980
				// ms left gives "59秒后重新获取".
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						get_register_code.setText(millisUntilFinished / 1000
								+ "秒后重新获取");
					}

					@Override
					public void onFinish() {
						get_register_code.setEnabled(true);
						get_register_code.setText("获取验证码");
					}
				};
				countDownTimer.start();
				// Only onFinish enables the button again, so a second code request is blocked for
				// the full minute whatever the reply.
				get_register_code.setEnabled(false);

				phone = login_phone.getText().toString();
				time = System.currentTimeMillis();
				mac = new StringBuffer();
				// The mac input is clientNo, version, phone, time and a fixed suffix, in that
				// order; the two login requests insert randomCode or pwd before time, so each
				// request type concatenates a different sequence.
				mac.append("1003").append(Constants.versionName).append(phone)
						.append(time).append("YOUR_MAC_SECRET");
				macmd5 = Tools.MD5(mac.toString());
				GetLoginCodeBuild build = new GetLoginCodeBuild(handler);
				Map<String, Object> param = new HashMap<String, Object>();
				JSONObject jsonObj = new JSONObject();
				// org.json put only throws here for a null key or a non-finite number, neither of
				// which these string and long values can be, so the catch just logs.
				try {
					jsonObj.put("clientNo", "1003");
					jsonObj.put("timestamp", time);
					jsonObj.put("mac", macmd5);
					jsonObj.put("version", Constants.versionName);
					jsonObj.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The whole payload travels as one string under the "jsonStr" key.
				param.put("jsonStr", jsonObj.toString());
				// The call returns at once; the reply arrives later as a Message on handler
				// through the builder.
				Request.getInstance().reuqstData(param, 0, null, build);
			}
			break;
		case R.id.login_submit:
			if (login_phone.getText().toString() == null
					|| login_phone.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入手机号");
			} else if (login_code.getText().toString() == null
					|| login_code.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入验证码");
			} else {
				// Phone login sends the code as randomCode, and the same string is also part of
				// the mac.
				randomCode = login_code.getText().toString();
				phone = login_phone.getText().toString();
				time = System.currentTimeMillis();
				mac = new StringBuffer();
				mac.append("1003").append(Constants.versionName).append(phone)
						.append(randomCode).append(time)
						.append("YOUR_MAC_SECRET");
				macmd5 = Tools.MD5(mac.toString());
				PhoneLoginBuild loginBuild = new PhoneLoginBuild(handler);
				Map<String, Object> loginParam = new HashMap<String, Object>();
				JSONObject obj = new JSONObject();
				try {
					obj.put("clientNo", "1003");
					obj.put("timestamp", time);
					obj.put("mac", macmd5);
					obj.put("version", Constants.versionName);
					obj.put("phone", phone);
					obj.put("randomCode", randomCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loginParam.put("jsonStr", obj.toString());
				Request.getInstance()
						.reuqstData(loginParam, 0, null, loginBuild);

			}
			break;
		case R.id.login_submit_common:
			if (login_common.getText().toString() == null
					|| login_common.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入手机号");
			} else if (login_pwd.getText().toString() == null
					|| login_pwd.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入密码");
			} else {
				// The account text is kept in the shared phone field but sent under the "account"
				// key.
				phone = login_common.getText().toString();
				pwd = login_pwd.getText().toString();
				time = System.currentTimeMillis();
				mac = new StringBuffer();
				mac.append("1003").append(Constants.versionName).append(phone)
						.append(pwd).append(time)
						.append("YOUR_MAC_SECRET");
				macmd5 = Tools.MD5(mac.toString());
				CommonLoginBuild loginCBuild = new CommonLoginBuild(handler);
				Map<String, Object> loginCParam = new HashMap<String, Object>();
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("clientNo", "1003");
					jobj.put("timestamp", time);
					jobj.put("mac", macmd5);
					jobj.put("version", Constants.versionName);
					jobj.put("account", phone);
					jobj.put("password", pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loginCParam.put("jsonStr", jobj.toString());
				Request.getInstance().reuqstData(loginCParam, 0, null,
						loginCBuild);
			}
			break;
		case R.id.forget_pwd:
			// Pushes the panel with id 5, and goregister below pushes id 4; this panel reports its
			// own id as 2 in getPanelID.
			PanelManage.getInstance().PushView(5, null);
			break;
		case R.id.goregister:
			PanelManage.getInstance().PushView(4, null);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from updating the button of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 2;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what selects the reply type, and the pairs 4/5, 6/7, 16/17 and 102/103 are handled
		// identically; success needs arg1 == 10001 and a non-null obj, and any other reply shows
		// the failure toast.
		switch (msg.what) {
		case 1:
			// For what == 1 only arg1 10003 shows the network-error toast; other arg1 values pass
			// silently.
			if (msg.arg1 == 10003) {
				ShowMessage.TostMsg("网络出错,请检查网络");
			}
			break;
		case 4:
		case 5:
			if (msg.arg1 == 10001 && msg.obj != null) {
				UserDO obj = (UserDO) msg.obj;
				// Numeric fields are stored as strings through "" + concatenation, e.g. hasPayPwd
				// 0 is stored as "0"; string fields are stored as they are.
				StoragePreference.ShareInstance().put("store_user_id",
						"" + obj.userId);
				StoragePreference.ShareInstance().put("store_login_rand_code",
						obj.loginRandCode);
				StoragePreference.ShareInstance().put("store_login_phone",
						"" + obj.phone);
				StoragePreference.ShareInstance().put("store_has_paypwd",
						"" + obj.hasPayPwd);
				StoragePreference.ShareInstance().put("store_level",
						"" + obj.levelId);
				StoragePreference.ShareInstance().put("store_nickname",
						obj.nickname);
				StoragePreference.ShareInstance().put("store_regionname",
						obj.regionName);
				StoragePreference.ShareInstance().put("store_avatar",
						obj.headImgUrl);
				StoragePreference.ShareInstance().put("store_sex",
						"" + obj.sex);

				// 内存改变
				Constants.avatar = obj.headImgUrl;
				// The Constants fields are set to the same values just stored, and isLogin becomes
				// true only after every field has been set.
				Constants.regionName = obj.regionName;
				Constants.nickName = obj.nickname;
				Constants.level = obj.levelId;
				Constants.userId = obj.userId;
				Constants.phone = obj.phone;
				Constants.hasPawPwd = obj.hasPayPwd;
				Constants.loginRandCode = obj.loginRandCode;
				Constants.sex = obj.sex;
				Constants.isLogin = true;

				// When hasPayPwd is 0 the panel stays open behind the dialog and closes later,
				// either through cancellistener or after a successful 102/103 reply.
				ShowMessage.TostMsg("登录成功");
				// 首先判断是否拥有支付密码
				if (obj.hasPayPwd == 0) {
					// 无支付密码
					setPayPwd();
				} else {
					// 有支付密码直接回退页面
					PanelManage.getInstance().PopView(null);
				}
			} else {
				ShowMessage.TostMsg("登录失败");
			}
			break;
		case 6:
		case 7:
			// Identical to the 4/5 branch: same storage, same Constants updates and same
			// pay-password check.
			if (msg.arg1 == 10001 && msg.obj != null) {
				UserDO obj = (UserDO) msg.obj;
				StoragePreference.ShareInstance().put("store_user_id",
						"" + obj.userId);
				StoragePreference.ShareInstance().put("store_login_rand_code",
						obj.loginRandCode);
				StoragePreference.ShareInstance().put("store_login_phone",
						"" + obj.phone);
				StoragePreference.ShareInstance().put("store_has_paypwd",
						"" + obj.hasPayPwd);
				StoragePreference.ShareInstance().put("store_level",
						"" + obj.levelId);
				StoragePreference.ShareInstance().put("store_nickname",
						obj.nickname);
				StoragePreference.ShareInstance().put("store_regionname",
						obj.regionName);
				StoragePreference.ShareInstance().put("store_avatar",
						obj.headImgUrl);
				StoragePreference.ShareInstance().put("store_sex",
						"" + obj.sex);

				// 内存改变
				Constants.avatar = obj.headImgUrl;
				Constants.regionName = obj.regionName;
				Constants.nickName = obj.nickname;
				Constants.level = obj.levelId;
				Constants.userId = obj.userId;
				Constants.phone = obj.phone;
				Constants.hasPawPwd = obj.hasPayPwd;
				Constants.loginRandCode = obj.loginRandCode;
				Constants.sex = obj.sex;
				Constants.isLogin = true;

				ShowMessage.TostMsg("登录成功");
				// 首先判断是否拥有支付密码
				if (obj.hasPayPwd == 0) {
					// 无支付密码
					setPayPwd();
				} else {
					// 有支付密码直接回退页面
					PanelManage.getInstance().PopView(null);
				}
			} else {
				ShowMessage.TostMsg("登录失败");
			}
			break;
		case 16:
		case 17:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// This only reports the reply; the countdown started at the click keeps running
				// either way.
				ShowMessage.TostMsg("获取验证码成功");
			} else {
				ShowMessage.TostMsg("获取验证码失败");
			}
			break;
		case 102:
		case 103:
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("支付密码设置成功");
				// Setting the pay password is the last step, so success closes the login panel.
				PanelManage.getInstance().PopView(null);
			} else {
				ShowMessage.TostMsg("支付密码设置失败");
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, as Handler.Callback
		// defines.
		return false;
	}

	// 设置支付密码
	private void setPayPwd() {
		if (dialog == null) {
			// Both listeners are instance fields, already set when this runs because setPayPwd is
			// only reached after construction.
			dialog = new PayPwdDialog(this, R.style.dialog, oklistener,
					cancellistener);
		}
		dialog.show();
	}

	private View.OnClickListener oklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This local pwd shadows the field of the same name; the login password field is not
			// read here.
			String pwd = dialog.getPwd();
			if (pwd == null || pwd.trim().equals("")) {
				ShowMessage.TostMsg("请输入密码");
			} else if (!Tools.isPayPwd(pwd.trim())) {
				ShowMessage.TostMsg("请输入六位数组成的密码");
			} else {
				dialog.dismiss();
				AddPayPwdBuild build = new AddPayPwdBuild(handler);
				long time = System.currentTimeMillis();
				StringBuffer mac = new StringBuffer();
				// userId and loginRandCode come from the Constants values set in handleMessage, so
				// this request only makes sense after a successful login reply.
				mac.append("1003").append(Constants.versionName)
						.append(Constants.userId)
						.append(Constants.loginRandCode).append(time)
						.append("YOUR_MAC_SECRET");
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
					jsonObj.put("payPwd", pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param.put("jsonStr", jsonObj.toString());
				Request.getInstance().reuqstData(param, 0, null, build);
			}
		}
	};

	private View.OnClickListener cancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancelling leaves the user logged in without a pay password and closes the login
			// panel.
			dialog.dismiss();
			PanelManage.getInstance().PopView(null);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		DecelerateInterpolator lir = new DecelerateInterpolator();
		// Loaded again on every onResume, so the background slide restarts each time the panel
		// returns; setFillAfter keeps the image at its final position.
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.bg_translate);
		ani.setInterpolator(lir);
		ani.setFillAfter(true);
		login_bg.setAnimation(ani);

	}

}
