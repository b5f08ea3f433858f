/*
 * Runs a screen that changes the login or payment password, or sets a first payment password,
 * according to two intent extras. "inType" picks login (0) or payment (1) wording and request, and
 * "modifyType" picks recovery by SMS code (0), change by old password (1) or payment-password
 * setup (2). onCreateView injects the views, and initData then shows or hides the code and phone
 * rows and builds the 60-second resend countdown. ClickMethod runs the check methods, each of
 * which toasts and returns false on bad input, before it calls one request method. Each request
 * shows a loading dialog until its callback, treats a non-null "message" as success, and on
 * success closes this fragment.
 */
package cn.britevan.hme.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.Tools;
import cn.britevan.hme.utils.UserInfoUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 修改密码Fragment
 */
public class ModifyPsdFragment extends BaseFragment{

    /**
     * These mode values equal the literals that mModifyType is compared against in initData and
     * ClickMethod.
     */
    public static final int  Modify_Forget = 0; // 手机号找回
    public static final int Modify_Remeber = 1; // 旧密码修改
    public static final int Modify_SetPay = 2; // 设置支付密码

    /**
     * Holds the instance most recently built by newIntence; each call replaces it.
     */
    public static ModifyPsdFragment mFragment;

    public static ModifyPsdFragment newIntence(){
        mFragment = new ModifyPsdFragment();
        return mFragment;
    }

    /**
     * Set in initView and used only to get the screen width for the slide animations.
     */
    private BaseFragmentActivity mActivity;
    /**
     * A single timer is shared by both code requests, so restarting it in either callback resets
     * the same 60-second window.
     */
    private CountDownTimer countDownTimer;

    @ViewInject(R.id.modify_psd_edit_check)
    private EditText mCheckEditText;
    @ViewInject(R.id.modify_psd_edit_phone)
    private EditText mPhoneEditText;
    @ViewInject(R.id.modify_psd_edit_new_psd)
    private EditText mNewPsdEditText;
    @ViewInject(R.id.modify_psd_edit_new_psd2)
    private EditText mNewPsd2EditText;
    @ViewInject(R.id.modify_psd_text_get_check)
    private TextView mCheckTextView;
    @ViewInject(R.id.modify_psd_text_ok)
    private TextView mOkTextView;

    /**
     * Both mode fields start at 0 and keep that value if getIntent() returns null, so login
     * recovery by phone is the fallback.
     */
    private int mIntype = 0; // 修改登录密码，还是修改支付密码
    private int mModifyType = 0; // 手机修改，还是旧密码修改

    /**
     * Filled from the phone field only when a code is requested, and findPsd later sends this
     * stored value rather than re-reading the field.
     */
    private String mPhone = "";

    /**
     * Raised when a code request starts and cleared by either callback or by the countdown
     * finishing.
     */
    private boolean mSendCheckCode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection must run before initView and initData, because initData writes hints and
        // visibility on the injected EditText fields.
        super.onCreateView(inflater, container, savedInstanceState);
        mView = View.inflate(getActivity(), R.layout.fragment_modify_psd, null);
        ViewUtils.inject(this,mView);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // Both animators run for 400 ms; the show one goes from 0 to 1 and the back one from 1 to
        // 0, feeding the update overrides below.
        setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1.0f)).setDuration(400);
        setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0.0f)).setDuration(400);
        mActivity = (BaseFragmentActivity) getActivity();
    }

    private void initData(){
        if(getIntent() != null ){
            // The fallback of -1 here differs from the field's initial 0, so a missing extra sends
            // modifyType into the final else branch below.
            mIntype = getIntent().getIntExtra("inType", -1);
            mModifyType = getIntent().getIntExtra("modifyType", -1);
            // A value other than 0 or 1 matches no case, which leaves the layout's default title
            // and hints.
            switch (mIntype){
                case 0: // 登录密码修改
                    setTitle(R.id.com_title_title, "修改登录密码");
                    mNewPsdEditText.setHint("请输入新的登录密码");
                    mNewPsd2EditText.setHint("请再次输入登录密码");
                    break;
                case 1: // 支付密码修改
                    setTitle(R.id.com_title_title, "修改支付密码");
                    mNewPsdEditText.setHint("请输入新的支付密码(6位数字)");
                    mNewPsd2EditText.setHint("请再次输入支付密码(6位数字)");
                    break;
            }
            // A non-empty "title" extra replaces the title set by the switch, but the setup branch
            // below sets its own title afterwards and overrides both.
            String title = getIntent().getStringExtra("title");
            if(!StringUtils.isEmputy(title)){
                setTitle(R.id.com_title_title, title);
            }
            // Any value other than 0 or 1, including the -1 fallback, gets the setup layout with
            // both the code row and the phone row hidden.
            if(mModifyType == 0){
                mView.findViewById(R.id.modify_psd_mpl_check).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.VISIBLE); // 手机号找回
                mCheckEditText.setHint("请输入验证码");
            }else if(mModifyType == 1){
                mView.findViewById(R.id.modify_psd_mpl_check).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.GONE); // 原密码
                mCheckEditText.setHint("请输入原密码");
                // The code field is reused for the old password, so its input type is switched to
                // masked text.
                mCheckEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }else {
                mView.findViewById(R.id.modify_psd_mpl_phone).setVisibility(View.GONE);
                mView.findViewById(R.id.modify_psd_mpl_check).setVisibility(View.GONE);
                setTitle(R.id.com_title_title, "设置支付密码");
                mNewPsdEditText.setHint("请输入新的支付密码(6位数字)");
                mNewPsd2EditText.setHint("请再次输入支付密码(6位数字)");
            }
        }
        // Ticks every second for 60 seconds; integer division shows whole seconds, so 42 800 ms
        // left displays as 42.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCheckTextView.setText("再次获取" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // The only place that re-enables the code button after a successful send, because
                // onBack leaves it disabled.
                mCheckTextView.setEnabled(true);
                mCheckTextView.setClickable(true);
                mSendCheckCode = false;
                mCheckTextView.setText("获取验证码");
            }
        };
    }

    /**
     * xUtils binds these three view ids to this method when ViewUtils.inject runs in onCreateView.
     */
    @OnClick({R.id.com_title_back,R.id.modify_psd_text_get_check,R.id.modify_psd_text_ok})
    public void ClickMethod(View v){
        switch (v.getId()){
            case R.id.com_title_back:
                finishFragment();
                break;
            case R.id.modify_psd_text_get_check: // 获取手机验证码
                // Both modes read and validate the same phone field, and only the endpoint
                // differs; any other inType does nothing.
                switch (mIntype){
                    case 0:
                        mPhone = mPhoneEditText.getText().toString().trim();
                        if(checkPhone(mPhone)){
                            getLoginCheckCode(mPhone);
                        }
                        break;
                    case 1:
                        mPhone = mPhoneEditText.getText().toString().trim();
                        if(checkPhone(mPhone)){
                            getPayCheckCode(mPhone);
                        }
                        break;
                }
                break;
            case R.id.modify_psd_text_ok:
                // Only exactly 2 takes the setup path, which checks the two new entries and sends
                // no code or old password.
                if(mModifyType == 2){ // 之前没有设置支付密码
                    String npsd = mNewPsdEditText.getText().toString().trim();
                    String npsd2 = mNewPsd2EditText.getText().toString().trim();
                    if(checkPayPsd(npsd,npsd2)){
                        setPayPsd(npsd);
                    }
                }else{
                    if(mIntype == 0){ // 登录密码找回修改
                        if(mModifyType == 0){ // 手机号找回
                            String code = mCheckEditText.getText().toString().trim();
                            String npsd = mNewPsdEditText.getText().toString().trim();
                            String npsd2 = mNewPsd2EditText.getText().toString().trim();
                            // The && chain stops at the first failing check, so only one toast
                            // appears; with code "1234" and "abc123"/"abc124" the mismatch toast
                            // shows and checkLoginPsd is never reached.
                            if(checkCode(code) && checkPsd(npsd,npsd2) && checkLoginPsd(npsd)){
                               // mPhone is the phone trimmed at the last code request, and it
                               // stays "" if no code was requested while this fragment was shown.
                               findPsd(mPhone,code,npsd);
                            }
                        }else{ // 旧密码修改
                            // In login mode with a modifyType other than 0, only the new password
                            // is checked and a toast is shown; no request is sent.
                            String npsd = mNewPsdEditText.getText().toString().trim();
                            if(checkLoginPsd(npsd)){
                                toast("这个，可以有");
                            }
                        }
                    }else{ // 支付密码找回修改
                        if(mModifyType == 0){
                            String code = mCheckEditText.getText().toString().trim();
                            String npsd = mNewPsdEditText.getText().toString().trim();
                            String npsd2 = mNewPsd2EditText.getText().toString().trim();
                            if(checkCode(code) && checkPayPsd(npsd , npsd2)){
                                findPayPsd(code,npsd);
                            }
                        }else{
                            // The code field holds the old payment password here; after trim it is
                            // never null, so an empty check is enough.
                            String code = mCheckEditText.getText().toString().trim();
                            String npsd = mNewPsdEditText.getText().toString().trim();
                            String npsd2 = mNewPsd2EditText.getText().toString().trim();
                            if(code.equals("")){
                                toast("请输入原密码");
                                return;
                            }
                            if(checkPayPsd(npsd , npsd2)){
                                // Arguments go in as (old, new), which matches modifyPayPsd's
                                // oldPayPwd and newPayPwd parameters.
                                modifyPayPsd(code,npsd);
                            }

                        }
                    }
                }

                break;
        }
    }

    /**
     * Null and empty both give the same prompt; anything else must pass Tools.isMobile before the
     * result becomes true.
     */
    private boolean checkPhone(String phone){
        boolean b = false;
        if (phone == null) {
            toast("请输入手机号");
        } else if ("".equals(phone)) {
            toast("请输入手机号");
        } else if (!Tools.isMobile(phone)) {
            toast("请输入合法的手机号");
        }else{
            b = true;
        }
        return b;
    }

    private boolean checkCode(String code){
        boolean b = true;
        if(code == null || "".equals(code)){
            toast("请输入验证码");
            b = false;
        }
        return b;
    }

    /**
     * Order of checks: first entry empty, second entry empty, then mismatch; each failure shows
     * its own toast and returns false.
     */
    private boolean checkPsd(String psd1, String psd2){
        boolean b = false;
        if(psd1 == null || "".equals(psd1 )){
            toast("请输入密码");
        }else if(psd2 == null || "".equals(psd2)){
            toast("请再次输入密码");
        }else if(!psd1.equals(psd2)){
            toast("两次输入的密码不一致");
        }else{
            b = true;
        }
        return b;
    }

    /**
     * Validity is decided entirely by StringUtils.isPassword; on false the toast states the length
     * and character rule to the user.
     */
    private boolean checkLoginPsd(String psd){
        boolean b = true;
        if(!StringUtils.isPassword(psd)){
            toast("密码的长度在6~18之间，且只能包含英文字符和数字");
            b = false;
        }
        return b;
    }

    /**
     * checkPsd has already toasted on failure, so the empty branch adds nothing and just leaves
     * the result false.
     */
    private boolean checkPayPsd(String psd1, String psd2){
        boolean b = false;
        if(!checkPsd(psd1, psd2)){
            // 检测到不合法
        }else if(psd1.length() != 6 || psd2.length() != 6){
            toast("请输入由6位数字组成的密码");
        }else if(!StringUtils.isNumber(psd2,6)){
            toast("请输入由6位数字组成的密码");
        }else{
            b = true;
        }
        return b;
    }

    @Override
    public void ShowAnimationUpdate(ValueAnimator animation) {
        super.ShowAnimationUpdate(animation);
        float va = (float) animation.getAnimatedValue();
        // Offset is width minus width times value: on a 1080-pixel screen, 0.25 gives 810, so the
        // view slides in from the right as the value grows to 1.
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
                - CommonUtils.getScreenWidth(mActivity) * va);
    }

    @Override
    public void ShowAnimationEnd(Animator animator) {
        super.ShowAnimationEnd(animator);
    }

    @Override
    public void BackAnimationUpdate(ValueAnimator animation) {
        super.BackAnimationUpdate(animation);
        // The same formula with the value falling from 1 to 0 moves the view from 0 back to the
        // full width, sliding it out to the right.
        float va = (float) animation.getAnimatedValue();
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
                - CommonUtils.getScreenWidth(mActivity) * va);
    }

    @Override
    public void finishFragment() {
        super.finishFragment();
    }

    @Override
    public String getFragmentName() {
        return getClass().getSimpleName();

    }

    /**
     * 获取登录修改验证码
     * @param phone 手机号
     */
    private void getLoginCheckCode(String phone){
        // The button is disabled before the request, so repeated taps cannot start parallel sends
        // while it is pending.
        MyApplication.showLoading(getActivity());
        mSendCheckCode = true;
        mCheckTextView.setEnabled(false);
        mCheckTextView.setClickable(false);
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("phone",phone);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/sms/send-find-pwd.api", param, new String[]{"phone"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                        mSendCheckCode = false;
                        mCheckTextView.setEnabled(true);
                        mCheckTextView.setClickable(true);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        // On success the button stays disabled, and onFinish of the countdown
                        // restores it after 60 seconds.
                        mSendCheckCode = false;
                        try {
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>() {
                            }.getType());
                            if (temps != null){
                                // cancel before start restarts the countdown from 60 seconds even
                                // if a previous run is still ticking.
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }
                        } catch (Exception e) {
                        }
                    }
                });


    }

    /**
     * 获取支付修改验证码
     */
    private void getPayCheckCode(String phone){
        MyApplication.showLoading(getActivity());
        mSendCheckCode = true;
        mCheckTextView.setEnabled(false);
        mCheckTextView.setClickable(false);
        Map<String,Object> param = new HashMap<String, Object>();
        // Unlike the login variant, this request also carries the logged-in user's id and
        // loginRandCode from MyApplication.
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("phone", phone);
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/sms/send-edit-pay-pwd.api", param,
                new String[]{"userId", "phone", "loginRandCode"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                        mSendCheckCode = false;
                        mCheckTextView.setEnabled(true);
                        mCheckTextView.setClickable(true);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        // Same flow as the login code request: a non-null message restarts the
                        // shared countdown, which re-enables the button when it finishes.
                        mSendCheckCode = false;
                        try {
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>() {
                            }.getType());
                            if (temps != null){
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }

    /**
     * 提交修改登录密码请求
     */
    private void findPsd(String phone, String checkCode, String psd){
        // No button state changes here; only the loading dialog marks the pending request.
        MyApplication.showLoading(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        param.put("randomCode",checkCode);
        param.put("newPwd",psd);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/phone-find-pwd.api", param,
                new String[]{"phone", "randomCode", "newPwd"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        try {
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
                            if(temps != null){
                                toast("密码修改成功");
                                // On success the earlier ChooseModifyPsdFragment is removed by its
                                // simple class name before this fragment closes, so going back
                                // skips it.
                                removeFragment(ChooseModifyPsdFragment.class.getSimpleName());
                                finishFragment();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 设置支付密码
     * @param psd 支付密码
     */
    private void setPayPsd(String psd){
        MyApplication.showLoading(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId",MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode",MyApplication.getUserInfo().getLoginRandCode());
        param.put("payPwd", psd);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/add-pay-pwd.api",
                param, new String[]{"userId", "loginRandCode"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        try {
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
                            if(temps != null){
                                toast("支付密码设置成功");
                                // The cached user info is marked as having a payment password and
                                // passed to UserInfoUtils.refreshLoginInfo, so later screens can
                                // read the new flag.
                                MyApplication.getUserInfo().setHasPayPwd(1);
                                UserInfoUtils.refreshLoginInfo(MyApplication.getUserInfo());
                                // Unlike the other success paths, this one does not remove
                                // ChooseModifyPsdFragment before finishing.
                                finishFragment();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 用旧密码修改支付密码
     */
    private void modifyPayPsd(String psd1, String psd2){
        MyApplication.showLoading(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode",MyApplication.getUserInfo().getLoginRandCode());
        // psd1 is the old payment password and psd2 the new one, as passed from ClickMethod.
        param.put("oldPayPwd",psd1);
        param.put("newPayPwd",psd2);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/edit-paypwd-by-oldpaypwd.api",
                param, new String[]{"userId", "loginRandCode"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        try {
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
                            if(temps != null){
                                toast("支付密码修改成功");
                                // Success handling matches findPsd: toast, remove the chooser
                                // fragment by name, then close this one.
                                removeFragment(ChooseModifyPsdFragment.class.getSimpleName());
                                finishFragment();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 通过验证码找回支付密码
     * @param checkCode 验证码
     * @param newPsd 新支付密码
     */
    private void findPayPsd(String checkCode, String newPsd){
        MyApplication.showLoading(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode",MyApplication.getUserInfo().getLoginRandCode());
        // The new password and the SMS code go into the same map as the session fields; the phone
        // is not sent, unlike findPsd.
        param.put("payPwd",newPsd);
        param.put("randomCode", checkCode);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/edit-paypwd-by-randomcode.api",
                param, new String[]{"userId", "loginRandCode"},
                new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        MyApplication.dismissLoading(getActivity());
                        toast(msg);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        MyApplication.dismissLoading(getActivity());
                        try {
                            // Any exception while reading "message" is swallowed, so a malformed
                            // reply leaves the screen open with no toast.
                            String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){}.getType());
                            if(temps != null){
                                toast("支付密码修改成功");
                                removeFragment(ChooseModifyPsdFragment.class.getSimpleName());
                                finishFragment();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

}
