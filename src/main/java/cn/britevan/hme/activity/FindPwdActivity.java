/*
 * Walks the user through password recovery in three panels: request an SMS code for a phone
 * number, check that code, then submit a new password. clickMethod validates the fields, builds a
 * JSON body whose "mac" is an MD5 of the same fields plus a timestamp and a trailing constant, and
 * sends it through Request with a builder bound to handler. handleMessage receives each reply,
 * switches the visible step panel and highlights the matching step button. Steps must run in
 * order, since phone is captured in step one and randomCode only after step two succeeds.
 */
package cn.britevan.hme.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseActivity;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.FindPwdBuild;
import cn.britevan.hme.request.builder.GetFindPwdCodeBuild;
import cn.britevan.hme.request.builder.RegiCodeCheckBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.findpwd)
@SuppressLint("NewApi")
public class FindPwdActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Created in onCreate and handed to every request builder, so server replies arrive in
	 * handleMessage on the main thread; a click before onCreate finishes would pass null.
	 */
	private Handler handler = null;

	/**
	 * Captured when a code is requested and reused by the check and submit requests, so editing
	 * the phone field after step one changes nothing that is sent.
	 */
	private String phone = "";

	/**
	 * 时间戳
	 */
	private long time = 0;
	/**
	 * 生成mac字段用
	 */
	private StringBuffer mac = null;

	/**
	 * md5之后的mac字段
	 */
	private String macmd5 = "";

	/**
	 * Stays empty until handleMessage sees a successful code check; the submit request sends
	 * whatever value it holds then.
	 */
	private String randomCode = "";

	private String pwd = "";

	@ViewInject(R.id.findpwd_bg)
	private ImageView findpwd_bg;

	@ViewInject(R.id.findpwd_phone)
	private EditText findpwd_phone;

	@ViewInject(R.id.findpwd_code)
	private EditText findpwd_code;

	@ViewInject(R.id.findpwd_newpwd)
	private EditText findpwd_newpwd;

	@ViewInject(R.id.findpwd_newpwd_confirm)
	private EditText findpwd_newpwd_confirm;

	@ViewInject(R.id.get_findpwd_code)
	private Button get_findpwd_code;

	@ViewInject(R.id.step1)
	private LinearLayout step1;

	@ViewInject(R.id.step2)
	private LinearLayout step2;

	@ViewInject(R.id.step3)
	private LinearLayout step3;

	@ViewInject(R.id.step1_bt)
	private Button step1_bt;

	@ViewInject(R.id.step2_bt)
	private Button step2_bt;

	@ViewInject(R.id.step3_bt)
	private Button step3_bt;

	/**
	 * Kept so it can be cancelled before a new one starts and in onDestroy, which stops ticks from
	 * writing to the button after the screen is gone.
	 */
	private CountDownTimer countDownTimer;

	@OnClick({R.id.findpwd_back, R.id.findpwd_submit, R.id.confirm_code,
			R.id.get_findpwd_code, R.id.findpwd_back_icon })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.findpwd_back:
		case R.id.findpwd_back_icon:
			finish();
			break;
		// The phone must be non-empty and pass Tools.isMobile on its trimmed text; either failure
		// shows a toast and sends nothing.
		case R.id.get_findpwd_code:// 获得验证码
			if (findpwd_phone.getText().toString() == null
					|| findpwd_phone.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入手机号");
				break;
			} else {
				if (!Tools.isMobile(findpwd_phone.getText().toString().trim())) {
					ShowMessage.TostMsg("请输入合法手机号");
					break;
				}
			}
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Runs 60000 ms with a tick every 1000 ms; the first tick at about 59999 ms shows
			// 59999/1000 = 59 seconds, and onFinish restores the label and re-enables the button.
			countDownTimer = new CountDownTimer(60000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					get_findpwd_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
				}

				@Override
				public void onFinish() {
					get_findpwd_code.setEnabled(true);
					get_findpwd_code.setText("获取验证码");
				}
			};
			countDownTimer.start();
			// The button stays disabled until the countdown ends, whatever the server replies, so
			// a failed request can only be retried after 60 seconds.
			get_findpwd_code.setEnabled(false);
			// 获取验证码
			phone = findpwd_phone.getText().toString();
			// The same time value goes into both the mac string and the "timestamp" field, so the
			// two stay consistent.
			time = System.currentTimeMillis();
			mac = new StringBuffer();
			// The mac input concatenates client number, version, phone, time and the trailing
			// constant in this order; the receiver presumably rebuilds the same string, so the
			// order and fields must match the JSON below.
			mac.append("1003").append(Constants.versionName)
					.append(phone).append(time)
					.append("MAC_SALT_PLACEHOLDER");
			macmd5 = Tools.MD5(mac.toString());

			GetFindPwdCodeBuild build = new GetFindPwdCodeBuild(handler);
			Map<String, Object> param = new HashMap<String, Object>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("clientNo", "1003");
				obj.put("timestamp", time);
				obj.put("mac", macmd5);
				obj.put("version", Constants.versionName);
				obj.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			param.put("jsonStr", obj.toString());
			Request.getInstance().reuqstData(param, 0, null, build);
			break;
		// The check uses the phone saved in step one, not the current field text.
		case R.id.confirm_code:
			if (findpwd_code.getText().toString() == null
					|| findpwd_code.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入验证码");
				break;
			}
			long tm = System.currentTimeMillis();

			StringBuffer macc = new StringBuffer();
			// Order here is client number, version, phone, typed code, 7, time and constant; the 7
			// must equal the smsServiceType sent below.
			macc.append("1003").append(Constants.versionName)
					.append(phone).append(findpwd_code.getText().toString())
					.append(7).append(tm).append("MAC_SALT_PLACEHOLDER");
			String maccmd5 = Tools.MD5(macc.toString());

			RegiCodeCheckBuild checkBuild = new RegiCodeCheckBuild(handler);
			Map<String, Object> checkParam = new HashMap<String, Object>();
			JSONObject checkObj = new JSONObject();
			try {
				checkObj.put("clientNo", "1003");
				checkObj.put("timestamp", tm);
				checkObj.put("mac", maccmd5);
				checkObj.put("version", Constants.versionName);
				checkObj.put("phone", phone);
				checkObj.put("randomCode", findpwd_code.getText().toString());
				checkObj.put("smsServiceType", 7);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			checkParam.put("jsonStr", checkObj.toString());
			Request.getInstance().reuqstData(checkParam, 0, null, checkBuild);

			break;
		case R.id.findpwd_submit:
			if (findpwd_newpwd.getText().toString() == null
					|| findpwd_newpwd.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入密码");
				break;
			}
			if (findpwd_newpwd_confirm.getText().toString() == null
					|| findpwd_newpwd_confirm.getText().toString().equals("")) {
				ShowMessage.TostMsg("请输入确认密码");
				break;
			}
			// Compared exactly with no trimming, so "abc " and "abc" count as different and show
			// the mismatch toast.
			if (findpwd_newpwd.getText().toString()
					.equals(findpwd_newpwd_confirm.getText().toString())) {

				pwd = findpwd_newpwd.getText().toString();

				time = System.currentTimeMillis();
				mac = new StringBuffer();
				// This mac adds randomCode and the new password between phone and time, mirroring
				// the randomCode and newPwd fields in the body.
				mac.append("1003").append(Constants.versionName)
						.append(phone).append(randomCode).append(pwd)
						.append(time).append("MAC_SALT_PLACEHOLDER");
				macmd5 = Tools.MD5(mac.toString());

				FindPwdBuild findpwdBuild = new FindPwdBuild(handler);
				Map<String, Object> regParam = new HashMap<String, Object>();
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("clientNo", "1003");
					jsonObj.put("timestamp", time);
					jsonObj.put("mac", macmd5);
					jsonObj.put("version", Constants.versionName);

					jsonObj.put("phone", phone);
					jsonObj.put("randomCode", randomCode);
					jsonObj.put("newPwd", pwd);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				regParam.put("jsonStr", jsonObj.toString());
				Request.getInstance().reuqstData(regParam, 0, null,
						findpwdBuild);
			} else {
				ShowMessage.TostMsg("密码必须相同");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops pending onTick and onFinish calls from touching the button after
		// destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before ViewUtils.inject, which applies the ContentView layout and fills the
		// ViewInject fields.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each request kind arrives under two what codes; arg1 10001 with a non-null obj takes the
		// success branch, and anything else shows that step's failure toast.
		switch (msg.what) {
		case 1:
			// For what 1, only arg1 10003 shows the network toast; other values are ignored
			// silently.
			if (msg.arg1 == 10003) {
				ShowMessage.TostMsg("网络出错,请检查网络");
			}
			break;
		case 33:
		// On success the second panel and step2_bt become active; on failure the user stays on the
		// phone panel.
		case 32:// 获取验证码
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("获取验证码成功");
				step1_bt.setTextColor(getResources().getColor(
						R.color.login_common));
				step2_bt.setTextColor(getResources().getColor(
						R.color.login_phone));
				step3_bt.setTextColor(getResources().getColor(
						R.color.login_common));
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
				step3.setVisibility(View.GONE);
			} else {
				ShowMessage.TostMsg("获取验证码失败");
			}
			break;
		case 153:
		case 152:// 验证验证码
			if (msg.arg1 == 10001 && msg.obj != null) {
				step1_bt.setTextColor(getResources().getColor(
						R.color.login_common));
				step2_bt.setTextColor(getResources().getColor(
						R.color.login_common));
				step3_bt.setTextColor(getResources().getColor(
						R.color.login_phone));
				// The code is taken from the field at the moment of success, so it is the value
				// that passed the check.
				randomCode = findpwd_code.getText().toString();
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.GONE);
				step3.setVisibility(View.VISIBLE);
			} else {
				ShowMessage.TostMsg("验证码错误");
			}

			break;
		case 9:
		case 8:// 找回密码
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("找回密码成功");
				finish();
			} else {
				ShowMessage.TostMsg("找回密码失败");
			}
			break;
		}
		// Returning false also lets Handler run its own handleMessage after this callback.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DecelerateInterpolator lir = new DecelerateInterpolator();

		Animation ani = AnimationUtils.loadAnimation(this,
				R.anim.bg_translate);
		ani.setInterpolator(lir);
		// setFillAfter keeps the background at its final frame; since this runs in onResume, the
		// animation replays each time the screen returns.
		ani.setFillAfter(true);

		findpwd_bg.setAnimation(ani);
	}
}
