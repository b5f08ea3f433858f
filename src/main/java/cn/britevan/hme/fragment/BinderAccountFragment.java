/*
 * Form for adding a bound account, shown on the base fragment stack with a 400 ms slide in from
 * the right edge. The account type is picked on ChooseAccountTypeFragment, which is started for
 * result with request code 1; its type, name and typeName come back through onFragmentResult. The
 * OK button validates the layout's fields and posts them, along with the user's id and login code,
 * to the add-account endpoint. A non-empty data map in the reply closes the fragment. newIntence
 * hands out one shared instance held in a static field.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.BinderAccountLayout;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加帐户
 */
public class BinderAccountFragment extends BaseFragment {

    /**
     * Holds every form field; binderAccount reads its values only after checkParams returns true.
     */
    @ViewInject(R.id.binder_account_layout)
    private BinderAccountLayout binderAccountLayout;
    private BaseFragmentActivity mActivity;
    /**
     * Passed as inType to ModifyPsdFragment; nothing here changes it, so it stays InType_LoginPsd
     * (0).
     */
    private int mIntype = 0;
    public static final int InType_LoginPsd = 0;
    public static final int InType_PayPsd = 1;
    /**
     * Set only by newIntence; once created it stays referenced for the life of the process.
     */
    public static BinderAccountFragment mFragment;



    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * each start reuses one fragment and its fields.
     */
    public static BinderAccountFragment newIntence() {
        if (mFragment == null) {
            mFragment = new BinderAccountFragment();
        }
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = View.inflate(getActivity(), R.layout.fragment_binder_account, null);
        ViewUtils.inject(this,mView);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The show animation runs from 0 to 1 and the back animation from 1 to 0, each over 400
        // ms; the update callbacks turn these values into a horizontal offset. The host activity
        // must be a BaseFragmentActivity or the cast throws ClassCastException.
        setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400);
        setBackValueAnimator(ValueAnimator.ofFloat(1f, 0f)).setDuration(400);
        mActivity = (BaseFragmentActivity) getActivity();
    }

    private void initData() {
        setTitle(R.id.com_title_title, "添加绑定账户");
        
        binderAccountLayout.setChooseAccountTypeListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Request code 1 must match the check in onFragmentResult; the intent is sent with
                // no extras.
                startFragmentForResult(mActivity, ChooseAccountTypeFragment.newIntence(), intent, 1);
            }
        });
        // Resets the form through the layout's clear() each time the view is created, since
        // newIntence reuses the same fragment instance.
        binderAccountLayout.clear();
    }

    /**
     * 设置Fragment执行回调
     */
    @Override
    public void onFragmentResult(Intent data, int requestCode, int backCode) {
        super.onFragmentResult(data, requestCode, backCode);
        // Only a reply to request 1 with back code 1 fills in the type fields; any other
        // combination leaves the form as it is.
        if (requestCode == 1 && backCode == 1) {
            binderAccountLayout.setAccountType(data.getExtras().getInt("type"));
            binderAccountLayout.setAccountName(data.getExtras().getString("name"));
            binderAccountLayout.setAccountTypeName(data.getExtras().getString("typeName"));
        }
    }

    @OnClick({R.id.com_title_back,R.id.fragment_binder_account_ok,R.id.choose_modify_psd_forget_psd,R.id.choose_modify_psd_contact_service})
    public void ClickMethod(View v) {
        switch (v.getId()) {
        case R.id.com_title_back:
            finishFragment();
            break;
        case  R.id.fragment_binder_account_ok:
              // Nothing is posted unless the layout's checkParams passes.
              if(binderAccountLayout.checkParams()){
                  binderAccount(binderAccountLayout.getAccountName(),binderAccountLayout.getAccountType(), binderAccountLayout.getPeopleName(), binderAccountLayout.getAccount());
              }
              break;
        case  R.id.choose_modify_psd_forget_psd:
            // Opens the password page with modifyType 0 and inType taken from mIntype.
            Intent intent2 = new Intent();
            intent2.putExtra("inType", mIntype);
            intent2.putExtra("modifyType", 0);
            startFragment(mActivity, ModifyPsdFragment.newIntence(), intent2);
            break;
        case R.id.choose_modify_psd_contact_service:
            CommonUtils.callContactService(mActivity);
            break;
        }
    }

    // -----------------------生命周期------------------
    /**
     * Fragment显示动画 更新属性
     */
    @Override
    public void ShowAnimationUpdate(ValueAnimator animation) {
        super.ShowAnimationUpdate(animation);
        float va = (Float) animation.getAnimatedValue();
        // The offset is width minus width times the value: at 0 the view sits one screen width to
        // the right, at 0.5 it is half a width out, and at 1 it is in place.
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
    }

    /**
     * Fragment显示动画 结束时候执行的动画
     */
    @Override
    public void ShowAnimationEnd(Animator animator) {
        super.ShowAnimationEnd(animator);
    }

    /**
     * Fragment退回动画 更新属性
     */
    @Override
    public void BackAnimationUpdate(ValueAnimator animation) {
        super.BackAnimationUpdate(animation);
        float va = (Float) animation.getAnimatedValue();
        // Same formula as the show update, but the value runs from 1 to 0, so the view slides back
        // out to the right.
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
    }

    /**
     * 退出Fragment
     */
    @Override
    public void finishFragment() {
        super.finishFragment();
    }

    /**
     * 获取Fragment名称
     */
    @Override
    public String getFragmentName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Shows the loading indicator, then posts the four form values with the current user's userId
     * and loginRandCode; the string array passes the same six keys to xUtils.
     */
    public  void binderAccount(final String name, final int type, final String personName, final String accountNo) {
        MyApplication.showLoading(mActivity);
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("userId", MyApplication.getUserInfo().getUserId());
        params.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        params.put("accountName", name);
        params.put("accountType", type);
        params.put("personName", personName);
        params.put("accountNo", accountNo);
        MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST, "api/user/add-account.api", params, new String[]{"userId","loginRandCode","accountName","accountType","personName","accountNo"}, new HttpCallback() {
            @Override
            public void onError(String msg) {
                // Each callback dismisses the loading indicator before doing anything else.
                MyApplication.dismissLoading(mActivity);
                toast(msg);
            }

            @Override
            public void onBack(JSONObject json) {
                MyApplication.dismissLoading(mActivity);
                try {
                    // The data field is read as a string-to-string map. A null or empty map counts
                    // as failure and keeps the form open, while any entry counts as success and
                    // closes it. A missing data key throws JSONException, which is logged.
                    Map<String,String> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<Map<String, String>>() {}.getType());
                    if (temps != null && temps.size() != 0) {
                        toast("绑定成功");
                        finishFragment();
                    } else {
                        toast("绑定失败");
                        Loggers.e("temps is null");
                    }
                } catch (JSONException e) {
                	e.printStackTrace();
                    Loggers.e("JSONException ="+e.toString());
                }
            }
        });
    }
}
