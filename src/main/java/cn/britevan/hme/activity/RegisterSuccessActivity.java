/*
 * Second registration step: receives the phone number and optional referrer from RegisterActivity
 * through intent extras. It asks for the SMS code and a password, and posts all of them to the
 * user-registration API. A non-empty "data" value in the reply counts as success: it shows a toast
 * and leaves the screen.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterSuccessActivity extends OldBaseActivity {

    /**
     * getStringExtra returns null when no referrer extra was sent, so register checks for null as
     * well as empty.
     */
    private String mRecomoned = "";
    private String mPhone = "";

    @ViewInject(R.id.regiter_success_edit_check_code)
    private EditText mCheckCode;
    @ViewInject(R.id.regiter_success_edit_psd)
    private EditText mPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        ViewUtils.inject(this);
        initView();
    }

    public void initView() {
        setTextString(R.id.com_title_title, "设置密码");
        mRecomoned = getIntent().getStringExtra("recommoned");
        mPhone = getIntent().getStringExtra("phone");
    }

    @OnClick({R.id.com_title_back, R.id.register_success_btn_finish})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                Back();
                break;
            case R.id.register_success_btn_finish:
                // checkValue and this block each read the fields and trim them separately; both
                // reads see the same text.
                if (checkValue()) {
                    String checkCode = mCheckCode.getText().toString().trim();
                    String psd = mPsd.getText().toString().trim();
                    register(checkCode,psd);
                }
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

    /**
     * Fields are checked in order, code first and then password, so only the first missing one is
     * reported.
     */
    private boolean checkValue() {
        String checkCode = mCheckCode.getText().toString().trim();
        String psd = mPsd.getText().toString().trim();
        if ("".equals(checkCode)) {
            toast("请输入验证码");
            return false;
        } else if ("".equals(psd)) {
            toast("请输入密码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 注册
     */
    private void register(String code,String psd){
        MyApplication.showLoading(this);
        Map<String,Object> param=new HashMap<String, Object>();
        param.put("phone",mPhone);
        // recomPhone is sent only when a referrer exists, and it is not listed in tokens.
        if(mRecomoned!=null&&!"".equals(mRecomoned)){
            param.put("recomPhone",mRecomoned);
        }
        param.put("pwd",psd);
        param.put("randomCode",code);
        String [] tokens=new String[]{"phone","pwd","randomCode"};
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/register.api", param, tokens, new HttpCallback() {
            @Override
            public void onError(String error) {
                toast(error);
                MyApplication.dismissLoading(RegisterSuccessActivity.this);
            }

            @Override
            public void onBack(JSONObject body) {
                MyApplication.dismissLoading(RegisterSuccessActivity.this);
                try {
                    // A missing "data" key throws and is caught, so the screen stays open with no
                    // message.
                    String Data=body.getString("data");
                    if(Data!=null&&!"".equals(Data)){
                        toast("注册成功");
                        Back();
                    }
                }catch (Exception e){}
            }
        });
    }
}
