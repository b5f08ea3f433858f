/*
 * Screen for setting, resetting or changing a login or payment password. The intent extras inType
 * and modifyType pick the title, the hints and which input rows are shown. ClickMethod checks the
 * inputs with the check* helpers and then sends one of several POST requests through
 * MyApplication's HTTP helper. A verification-code request disables the get-code view, and a
 * successful reply starts a 60-second countdown whose finish enables it again. Every reply handler
 * treats a non-null "message" string in the JSON as success.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.Tools;
import cn.britevan.hme.utils.UserInfoUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPsdActivity extends OldBaseActivity {
	
	/**
	 * Values of the inType extra: Modify_Forget drives the login-password flow and Modify_Remeber
	 * the payment-password flow in both initData and ClickMethod.
	 */
	public static final int Modify_Forget = 0;
	public static final int Modify_Remeber = 1;
	public static final int Modify_SetPay = 2;
	
	@ViewInject(R.id.modify_psd_edit_phone) private EditText mPhoneEditText;
	@ViewInject(R.id.modify_psd_text_get_check) private TextView mCheckTextView;
	@ViewInject(R.id.modify_psd_edit_check) private EditText mCheckEditText;
	@ViewInject(R.id.modify_psd_edit_new_psd) private EditText mNewPsdEditText;
	@ViewInject(R.id.modify_psd_edit_new_psd2) private EditText mNewPsd2EditText;
	@ViewInject(R.id.modify_psd_text_ok) private TextView mOkTextView;
	
	/**
	 * Read from the "inType" extra with a default of -1; a missing extra matches neither switch
	 * case, so no title or hints are set from it.
	 */
	private int mIntype = 0;//修改的哪方面的密码
	/**
	 * From the "modifyType" extra: 0 shows the phone and code rows, 1 reuses the code field for
	 * the old password, and any other value (including -1 when missing) shows the
	 * set-payment-password layout, while ClickMethod takes the set path only for exactly 2.
	 */
	private int mModifyType = 0;//修改的分类
	
	/**
	 * Holds the trimmed phone captured when a code was requested; findPsd submits this value
	 * rather than re-reading the field.
	 */
	private String mPhone = "";
	
	/**
	 * True from the start of a code request until its reply, its error or the countdown finishing.
	 */
	private boolean mSendCheckCode = false;//是否正在请求验证码
	/**
	 * Built in initData and restarted after each successful code send.
	 */
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before initData, which looks up row views with findViewById.
		setContentView(R.layout.fragment_modify_psd);
		initView();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){

	}
	
	private void initData(){
		if(getIntent() != null){
			mIntype = getIntent().getIntExtra("inType", -1);
			mModifyType = getIntent().getIntExtra("modifyType", -1);
			
			switch (mIntype) {
			case Modify_Forget:
				setTextString(R.id.com_title_title,"修改登录密码");
				mNewPsdEditText.setHint("请输入新的登录密码");
				mNewPsd2EditText.setHint("请再次输入登录密码");
				break;

			case Modify_Remeber:
				setTextString(R.id.com_title_title,"修改支付密码");
				mNewPsdEditText.setHint("请输入新的支付密码(6位数字)");
				mNewPsd2EditText.setHint("请再次输入支付密码(6位数字)");
				break;
			}
			
			// A non-empty "title" extra replaces the title from the switch, but the set-payment
			// branch below sets its own title afterwards and wins in that case.
			String title = getIntent().getStringExtra("title");
			if(!StringUtils.isEmputy(title)){
				setTextString(R.id.com_title_title, title);
			}
			
			if(mModifyType == 0){//忘记密码
				findViewById(R.id.modify_psd_mpl_check).setVisibility(View.VISIBLE);
				findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.VISIBLE);
				mCheckEditText.setHint("请输入验证码");
			}else if(mModifyType == 1){//记住密码
				findViewById(R.id.modify_psd_mpl_check).setVisibility(View.VISIBLE);
				findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.GONE);
				mCheckEditText.setHint("请输入原密码");
				// Masks the field because it now holds the old password.
				mCheckEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
			}else {//第一设置密码
				findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.GONE);
				findViewById(R.id.modify_psd_mpl_check).setVisibility(View.GONE);
				setTextString(R.id.com_title_title,"设置支付密码");
				mNewPsdEditText.setHint("请输入新的支付密码(6位数字)");
				mNewPsd2EditText.setHint("请再次输入支付密码(6位数字)");
			}
		}
		
		// Runs 60000 ms with 1000 ms ticks; with 42300 ms left, integer division shows "再次获取42".
		// onFinish restores the text and makes the view tappable again.
		countDownTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				mCheckTextView.setText("再次获取" + millisUntilFinished / 1000);
			}
			
			@Override
			public void onFinish() {
				mCheckTextView.setEnabled(true);
				mCheckTextView.setClickable(true);
				mSendCheckCode = false;
				mCheckTextView.setText("获取验证码");
			}
		};
	}
	
	
	@OnClick({R.id.com_title_back,R.id.modify_psd_text_get_check,R.id.modify_psd_text_ok})
	public void ClickMethod(View v){
	    switch (v.getId()) {
	    case R.id.com_title_back:
	    	Back();
			break;
	    case R.id.modify_psd_text_get_check:
	    	// The login flow requests a code with the phone only; the payment flow also sends the
	    	// session user id and loginRandCode. Any other inType ignores the tap.
	    	switch (mIntype) {
			case Modify_Forget:
				mPhone = mPhoneEditText.getText().toString().trim();
				if(checkPhone(mPhone)){
					getLoginCheckCode(mPhone);
				}
				
				break;

			case Modify_Remeber:
				
				mPhone = mPhoneEditText.getText().toString().trim();
				if(checkPhone(mPhone)){
					getPayCheckCode(mPhone);
				}
				break;
			}
	    	break;
	    case R.id.modify_psd_text_ok:
	    	// Routing: modifyType 2 sets a payment password; login flow with 0 resets by phone
	    	// code; login flow otherwise only validates the new password and toasts; payment flow
	    	// with 0 resets by code; payment flow otherwise changes it using the old password
	    	// typed in the check field.
	    	if(mModifyType == 2){//设置支付密码
	    		String npsd = mNewPsdEditText.getText().toString().trim();
	    		String npsd2 = mNewPsd2EditText.getText().toString().trim();
	    		if(checkPayPsd(npsd, npsd2)){
	    			setPayPsd(npsd);//请求接口，设置支付密码
	    		}
	    	}else {
	    		if(mIntype == Modify_Forget){//流程修改的是登录密码
	    			if(mModifyType == 0){//忘记密码，需要获取验证码
	    				String code = mCheckEditText.getText().toString().trim();
	    				String npsd = mNewPsdEditText.getText().toString().trim();
			    		String npsd2 = mNewPsd2EditText.getText().toString().trim();
			    		// The && chain short-circuits, so only the first failing check shows its
			    		// toast.
			    		if(checkCode(code) && checkPsd(npsd, npsd2) && checkLoginPsd(npsd)){
			    			findPsd(mPhone, code, npsd);//请求接口修改登录密码
			    		}

	    			}else {//用户记得原密码
						String npsd = mNewPsdEditText.getText().toString().trim();
						if(checkLoginPsd(npsd)){
							toast("这个，可以有");
						}
					}
	    		}else {//流程是修改支付密码
	    			if(mModifyType == 0){//忘记密码，需要获取验证码
	    				String code = mCheckEditText.getText().toString().trim();
	    				String npsd = mNewPsdEditText.getText().toString().trim();
			    		String npsd2 = mNewPsd2EditText.getText().toString().trim();
			    		
			    		if(checkCode(code) && checkPayPsd(npsd, npsd2) ){
			    			findPayPsd(code,npsd);//请求接口修改支付密码
			    		}
	    			}else {//用户记住原密码
	    				String code = mCheckEditText.getText().toString().trim();
	    				String npsd = mNewPsdEditText.getText().toString().trim();
			    		String npsd2 = mNewPsd2EditText.getText().toString().trim();
			    		
			    		// The break leaves the outer switch case, so no request is sent when the
			    		// old password is empty.
			    		if(code.equals("")){
			    			toast("请输入原密码");
			    			break;
			    		}
			    		if(checkPayPsd(npsd, npsd2)){
			    			//请求接口修改支付密码
			    			modifyPayPsd(code, npsd);;
			    		}
	    			}
	    		}
	    	}
	    	break;
	    }
	}
	
	
	/**
	 * 检查手机号
	 * @param phone
	 * @return
	 */
	private boolean checkPhone(String phone ){
		// Each failure shows exactly one toast and returns false; Tools.isMobile decides whether
		// the format is accepted.
		boolean result = false;
		if(phone == null){
			toast("请输入手机号");
		}else if("".equals(phone)){
			toast("请输入手机号");
		}else if(!Tools.isMobile(phone)){
			toast("请输入合法的手机号");
		}else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 检查验证码
	 * @param code
	 * @return
	 */
	private boolean checkCode(String code){
		boolean result = false;
		if(code == null || "".equals(code)){
			toast("请输入验证码");
		}else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 检查两次密码是否一致
	 * @param psd1
	 * @param psd2
	 * @return
	 */
	private boolean checkPsd(String psd1,String psd2){
		// Checks run in order: first field empty, second field empty, then mismatch. Only when all
		// pass does it return true.
		boolean result = false;
		if(psd1 == null || "".equals(psd1)){
			toast("请输入密码");
		}else if(psd2 == null || "".equals(psd2)){
			toast("请再次输入密码");
		}else if(!psd1.equals(psd2)){
			toast("两次输入的密码不一致");
		}else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 登录密码6~18位
	 * @param psd
	 * @return
	 */
	private boolean checkLoginPsd(String psd){
		boolean result = true;
		// Acceptance is decided by StringUtils.isPassword; the toast states the rule as 6 to 18
		// letters or digits.
		if(!StringUtils.isPassword(psd)){
			toast("密码的长度在6~18之间，且只能包含英文字符和数字");
			result = false;
		}
		return result;
	}
	
	/**
	 * 支付密码6位
	 * @param psd1
	 * @param psd2
	 * @return
	 */
	private boolean checkPayPsd(String psd1,String psd2){
		// Builds on checkPsd, so both fields are already non-empty and equal; e.g. "12345" twice
		// passes checkPsd but fails the length test. Because the two are equal, checking isNumber
		// on psd2 alone covers both.
		boolean result = false;
		if(checkPsd(psd1, psd2)){
			if(psd1.length() != 6 || psd2.length() != 6){
				toast("请输入由6位数字组成的密码");
			}else if(!StringUtils.isNumber(psd2,6)){
				toast("请输入由6位数字组成的密码");
			}else {
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * 请求接口获取登录密码的验证码
	 * @param phone
	 */
	private void getLoginCheckCode(String phone){
		// The view is disabled before sending so repeated taps cannot fire more requests; onError
		// enables it again, while on success the countdown keeps it disabled until onFinish.
		MyApplication.showLoading(this);
		mSendCheckCode = true;
		mCheckTextView.setEnabled(false);
		mCheckTextView.setClickable(false);
		
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("phone", phone);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/sms/send-find-pwd.api", param,new String[]{"phone"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
				mSendCheckCode = false;
				mCheckTextView.setEnabled(true);
				mCheckTextView.setClickable(true);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				mSendCheckCode = false;
				
				try {
					// A missing "message" key makes getString throw, and the empty catch swallows
					// it, so no countdown starts.
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){//发送成功
						// Cancelling first resets a countdown that may still be running, so the
						// full 60 seconds starts again.
						countDownTimer.cancel();
						countDownTimer.start();
					}
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	/**
	 * 获取支付密码的验证码
	 * @param phone
	 * 
	 */
	private void getPayCheckCode(String phone){
		MyApplication.showLoading(this);
		mSendCheckCode = true;
		mCheckTextView.setEnabled(false);
		mCheckTextView.setClickable(false);
		
		Map<String,Object>param = new HashMap<String,Object>();
		// Unlike the login-code request, this one needs the logged-in user's id and loginRandCode
		// from MyApplication.getUserInfo().
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("phone", phone);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/sms/send-edit-pay-pwd.api", param,new String[]{"userId","phone","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
				mSendCheckCode = false;
				mCheckTextView.setEnabled(true);
				mCheckTextView.setClickable(true);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				mSendCheckCode = false;
				
				try {
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){//发送成功
						countDownTimer.cancel();
						countDownTimer.start();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 通过手机号获取密码
	 * @param phone
	 * @param code
	 * @param newPsd
	 */
	private void findPsd(String phone,String code,String newPsd){
		// Sends the phone captured at code-request time together with the entered code and the new
		// login password. No session fields are included.
		MyApplication.showLoading(this);
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("phone", phone);
		param.put("randomCode", code);
		param.put("newPwd", newPsd);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/user/phone-find-pwd.api", param,new String[]{"phone","randomCode","newPwd"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				try {
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){
						toast("密码修改成功");
						// On success the screen is finished before Back() is called.
						finish();
						Back();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 设置支付密码
	 * @param newPsd
	 */
	private void setPayPsd(String newPsd){
		// Sends the session id and loginRandCode along with the new six-digit payment password.
		MyApplication.showLoading(this);
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("payPwd", newPsd);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/user/add-pay-pwd.api", param,new String[]{"userId","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				
				try {
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){//成功添加支付密码
						toast("支付密码设置成功");
						// Marks the cached user as having a payment password and hands the updated
						// info to UserInfoUtils.refreshLoginInfo.
						MyApplication.getUserInfo().setHasPayPwd(1);//修改用户信息
						UserInfoUtils.refreshLoginInfo(MyApplication.getUserInfo());						
						Back();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 通过旧的支付密码修改新的支付密码
	 * @param oldPsd
	 * @param newPsd
	 */
	private void modifyPayPsd(String oldPsd,String newPsd){
		// The old payment password comes from the check field, since modifyType 1 reuses that
		// field for it.
		MyApplication.showLoading(this);
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("oldPayPwd", oldPsd);
		param.put("newPayPwd", newPsd);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/user/edit-paypwd-by-oldpaypwd.api", param,new String[]{"userId","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				
				try {
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){//修改成功
						toast("支付密码修改成功");
						//修改成功，结束之前的界面
						BaseActivityManager.getIntance().popBetween((BaseActivityManager.getIntance().getBaseActivity(UserInfoActivity.class.getName()) != null ? UserInfoActivity.class : MyInfoActivity.class).getSimpleName(), ModifyPsdActivity.this);
						Back();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 获取支付密码的验证码再次修改密码
	 * @param checkCode
	 * @param newPsd
	 */
	private void findPayPsd(String checkCode,String newPsd){
		// No phone is sent; the code is matched together with the session user id and
		// loginRandCode, and payPwd carries the new password.
		MyApplication.showLoading(this);
		Map<String,Object>param = new HashMap<String,Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("payPwd", newPsd);
		param.put("randomCode", checkCode);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpMethod.POST, 
				"api/user/edit-paypwd-by-randomcode.api", param,new String[]{"userId","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(ModifyPsdActivity.this);
				try {
					String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
					if(temps != null){//修改成功
						toast("支付密码修改成功");
						//修改成功，结束之前的界面
						BaseActivityManager.getIntance().popBetween((BaseActivityManager.getIntance().getBaseActivity(UserInfoActivity.class.getName()) != null ? UserInfoActivity.class : MyInfoActivity.class).getSimpleName(), ModifyPsdActivity.this);
						Back();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
}
