/*
 * First registration step: collects a phone number and an optional referrer phone, requires the
 * agreement toggle to be on, and posts the phone to the SMS registration-code API. checkPhone
 * stores the trimmed inputs in mPhone and mRecommoned, and the request callback later reads those
 * fields. When the reply carries a non-empty "data" value, both are passed to
 * RegisterSuccessActivity and this screen finishes. The "inType" extra records whether the screen
 * was opened from login or from the user centre, and this decides what the title-bar right buttons
 * do.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends OldBaseActivity {

    /**
     * Possible values of the "inType" extra, held in mIntype.
     */
    public static final int Intype_Login = 0;// 登入进入
    public static final int Intype_UserCenter = 1;// 用户中心进入

    @ViewInject(R.id.regiter_contact_icon)
    private ImageView mIcon;
    // 是否同意协议
    private boolean isArgeen = true;

    private String mPhone = "";
    private String mRecommoned = "";
    @ViewInject(R.id.regiter_contact_url)
    private TextView mUrl;
    @ViewInject(R.id.regiter_edit_recommoned)
    private EditText mRecomEditText;
    @ViewInject(R.id.regiter_edit_user)
    private EditText mUserEditText;

    // 进入模式
    private int mIntype = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        mIntype = getIntent().getIntExtra("inType", Intype_Login);
    }

    @OnClick({R.id.regiter_contact_icon, R.id.regiter_contact_url, R.id.register_btn, R.id.com_title7_left1,
            R.id.com_title7_right1, R.id.com_title7_right2, R.id.regiter_contact_text})
    public void clickMethod(View v) {
        switch (v.getId()) {
            // The icon and its label share one toggle, and the image always shows the state after
            // the tap.
            case R.id.regiter_contact_icon:
            case R.id.regiter_contact_text:
                if (isArgeen) {
                    mIcon.setImageResource(R.drawable.register_not_agreen);
                    isArgeen = false;
                } else {
                    mIcon.setImageResource(R.drawable.register_agreen);
                    isArgeen = true;
                }
                break;
            case R.id.regiter_contact_url:
                Intent urlIntent = new Intent();
                urlIntent.putExtra("title", "点餐猫用户协议");
                urlIntent.putExtra("url", "http://m-img.shop.example/user/readme.jhtm");
                urlIntent.setClass(this, WebviewActivity.class);
                startActivity(urlIntent);
                break;
            // Order matters here: agreement is checked first, then checkPhone fills mPhone and
            // mRecommoned, which the send callback later reads.
            case R.id.register_btn:
                if (!isArgeen) {
                    toast("您未同意点餐猫用户协议");
                    return;
                }
                if (checkPhone()) {
                    String phone = mUserEditText.getText().toString().trim();
                    sendCheckCode(phone);
                }
                break;
            case R.id.com_title7_left1:
                Back();
                break;
            case R.id.com_title7_right1:
            case R.id.com_title7_right2:
                // From login, going back is enough. From the user centre, this screen closes with
                // a downward animation and LoginActivity opens with an upward one.
                if (mIntype == Intype_Login) {
                    Back();
                } else {
                    // 进入登入
                    Back();
                    // 当前界面向下退出
                    overridePendingTransition(0, R.anim.push_down);
                    // The two overridePendingTransition calls set the exit animation for this
                    // screen and the enter animation for LoginActivity.
                    startActivity(new Intent(this, LoginActivity.class));
                    // 实现界面向上切换
                    overridePendingTransition(R.anim.push_up, 0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void Back() {
        super.Back();
    }

    /**
     * 检查是否输入了手机号码
     *
     * @return
     */
    private boolean checkPhone() {
        // Only emptiness after trim is checked; the number's format is left to the server.
        mPhone = mUserEditText.getText().toString().trim();
        if ("".equals(mPhone)) {
            toast("请输入手机号码");
            return false;
        } else {
            // The referrer is read only once a phone number is present, so it keeps its old value
            // when validation fails.
            mRecommoned = mRecomEditText.getText().toString().trim();
            return true;
        }
    }

    /**
     * 发送注册验证码
     *
     * @param phone
     */
    private void sendCheckCode(final String phone) {
        // The loading indicator is dismissed in both callbacks, whether the request succeeds or
        // fails.
        MyApplication.showLoading(this);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        String[] tokens = new String[]{"phone",};
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/sms/send-register.api", param, tokens,
                new HttpCallback() {

                    @Override
                    public void onError(String error) {
                        toast(error);
                        MyApplication.dismissLoading(RegisterActivity.this);
                    }

                    @Override
                    public void onBack(JSONObject body) {
                        MyApplication.dismissLoading(RegisterActivity.this);
                        try {
                            // getString throws if "data" is missing; that exception is caught
                            // below and the user stays on this screen.
                            String Data = body.getString("data");
                            if (Data != null && !"".equals(Data)) {
                                Intent intent2 = new Intent();
                                intent2.setClass(RegisterActivity.this, RegisterSuccessActivity.class);
                                // The referrer extra is added only when non-empty, so the next
                                // screen receives null rather than an empty string when none was
                                // entered.
                                if (!StringUtils.isEmputy(mRecommoned)) {
                                    intent2.putExtra("recommoned", mRecommoned);
                                }
                                intent2.putExtra("phone", mPhone);
                                startActivity(intent2);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }
}
