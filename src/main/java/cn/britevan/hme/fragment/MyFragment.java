/*
 * Shows the account screen: avatar, nickname, level, phone and points when a user is logged in, or
 * a login prompt otherwise, plus rows for the app version and cache size. refreshUserInfo fills
 * the header from MyApplication's user info. When a user is logged in it also fires getPointsInfo,
 * whose callback stores the available amount in mAmount and reveals the withdraw entry. The same
 * refresh runs at view creation and whenever MyApplication notifies the listener registered
 * between onAttach and onDetach. Clicks on the cache, update, contact and about rows act at once,
 * while the menu ids need login and a server validity check before clickMenu opens their screen.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.MyCollectActivity;
import cn.britevan.hme.activity.MyInfoActivity;
import cn.britevan.hme.activity.MyPointsActivity;
import cn.britevan.hme.activity.MySpreadActivity;
import cn.britevan.hme.activity.SpreadShopActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.activity.WithDrawCashActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.utils.AppUpdateUtils;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
    @ViewInject(R.id.my_update_tv)
    private TextView mUpdate;//更新
    @ViewInject(R.id.my_clear_tv)
    private TextView mClearCache;//清理缓存
    @ViewInject(R.id.my_user_head)
    private ImageView mUserHead;
    @ViewInject(R.id.my_user_logined_lin)
    private LinearLayout mLoginedLin;//登录之后的个人信息
    @ViewInject(R.id.my_user_login)
    private TextView mLoginTV;//未登录
    @ViewInject(R.id.my_nickname)
    private TextView mNickName;
    @ViewInject(R.id.my_level)
    private TextView mLevel;//等级
    @ViewInject(R.id.my_number)
    private TextView mNumber;//电话号码
    @ViewInject(R.id.my_points)
    private TextView mPoints;//子币，即积分
    @ViewInject(R.id.my_with_draw)
    private TextView mWitchDraw;//提现

    /**
     * Registered with MyApplication in onAttach and removed in onDetach, so user-info changes
     * repaint this screen only while the fragment is attached.
     */
    private UserInfoUpdateListener mUserInfoUpdateListener = new UserInfoUpdateListener() {
        @Override
        public void updateUserInfo() {
            refreshUserInfo();
        }
    };
    //检测更新接口
    private AppUpdateUtils.checkUpdateListener updateListener = new AppUpdateUtils.checkUpdateListener() {

        // Receives the result of the update check started from the update row: it first closes the
        // loading dialog opened there, then toasts only when no newer version exists.
        @Override
        public void checkResult(boolean have) {
            MyApplication.dismissLoading(getActivity());
            if (!have) {
                toast("已是最新版本");
            }
        }
    };
    /**
     * Holds the available amount, as text, from the last points response. It starts at "0", so a
     * withdraw click before that response arrives is ignored by clickMenu.
     */
    private String mAmount = "0";

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without a parent and injected before initView, initListener and
        // refreshUserInfo touch any annotated field; those fields are filled only by this
        // injection.
        mView = View.inflate(getActivity(), R.layout.fragment_my, null);
        ViewUtils.inject(this, mView);
        initView();
        initListener();
        refreshUserInfo();

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Casts the host activity, so every caller needs the fragment to sit in an OldBaseActivity;
     * any other host makes this throw ClassCastException.
     */
    private OldBaseActivity getOldBaseActivity() {
        return (OldBaseActivity) getActivity();
    }

    /**
     * 刷新个人信息
     */
    private void refreshUserInfo() {
        // When logged in, the header is filled and points are requested. When logged out, only the
        // avatar is reset and the two header blocks swap, so earlier nickname and points text stay
        // in their hidden views.
        if (MyApplication.isLogin()) {
            if (MyApplication.getUserInfo().getHeadImg() != null
                    && !MyApplication.getUserInfo().getHeadImg().equals("")) {
                // A non-empty avatar URL is loaded through the host activity; a null or empty one
                // falls back to the default image.
                getOldBaseActivity().displayRoundCenter(mUserHead, MyApplication.getUserInfo().getHeadImg(), -2);
            } else {
                mUserHead.setImageResource(R.drawable.default_user_header);
            }

            if (MyApplication.getUserInfo().getNickname() != null
                    && !MyApplication.getUserInfo().getNickname().equals("")) {
                mNickName.setText(MyApplication.getUserInfo().getNickname());
            } else {
                mNickName.setText("请登录");
            }
            mLevel.setText("v" + MyApplication.getUserInfo().getLevelId());
            mNumber.setText("帐号：" + MyApplication.getUserInfo().getPhone());
            // Each refresh issues a new points request, so mPoints and mAmount change
            // asynchronously after the header text above is already set.
            getPointsInfo();

            mLoginedLin.setVisibility(View.VISIBLE);
            mLoginTV.setVisibility(View.GONE);
        } else {
            mUserHead.setImageResource(R.drawable.default_user_header);
            mLoginedLin.setVisibility(View.GONE);
            mLoginTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //更新信息
        mUpdate.setText("v" + CommonUtils.getCurrentVersion(getActivity())[0]);
        // The version row shows the first element returned by getCurrentVersion with a leading
        // "v", and the cache row shows the size text FileUtil reports at view creation.
        mClearCache.setText(FileUtil.getCacheSize());
    }

    /**
     * 初始化事件
     */
    private void initListener() {

    }

    /**
     * Ids handled by their own case in the switch act without login; every other id listed here
     * falls to default and needs a logged-in, still valid user.
     */
    @OnClick({
            R.id.com_title_back,//返回
            R.id.my_setting,//设置
            R.id.my_user_head,//设置
            R.id.my_clear_item,//清理缓存
            R.id.my_update_item,//更新
            R.id.my_contact_item,//联系我们
            R.id.my_about_item,//关于点餐猫
            R.id.my_user_login,//登录
            R.id.my_with_draw,//提现
            R.id.my_income_item,//我的积分
            R.id.my_collect_item,//我的收藏
            R.id.my_spread_item,//推广商家
            R.id.my_spread_shop_item,
    })
    public void ClickMethod(final View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                break;
            case R.id.my_user_login:
                MyApplication.Login(getOldBaseActivity(), null);
                break;
            case R.id.my_clear_item:
                // One tap clears both the file cache, whose size row is handed in, and the HTTP
                // cache.
                FileUtil.clearCache(getActivity(), mClearCache);
                HttpCacheUtil.clearHttpCache();
                break;
            case R.id.my_update_item:
                // The loading dialog shown here is closed by updateListener.checkResult once the
                // check answers.
                MyApplication.showLoading(getActivity());
                AppUpdateUtils.checkUpdate(getActivity(), updateListener);
                break;
            case R.id.my_contact_item:
                CommonUtils.callContactService(getActivity());
                break;
            case R.id.my_about_item:
                Intent intent = new Intent();
                // Opens the about page in WebviewActivity, passing a fixed title and address as
                // the "title" and "url" extras.
                intent.putExtra("title", "关于点餐猫");
                intent.putExtra("url", "http://m-img.shop.example/res/static/embed/about.html");
                intent.setClass(getActivity(), WebviewActivity.class);
                startActivity(intent);
                break;
            default:
                // Reached by the settings, avatar, withdraw, points, collect and both spread rows.
                // Without login the login flow opens; with login the account is checked first, and
                // the view id goes to clickMenu only if the account is still valid.
                if (!MyApplication.isLogin()) {
                    MyApplication.Login(getOldBaseActivity(), null);
                } else {
                    CheckUserValidityUtils.check(getOldBaseActivity(), new CheckUserValidityListener() {

                        @Override
                        public void validity() {
                            clickMenu(v.getId());

                        }

                        @Override
                        public void notValidity() {
                            // An invalid account gets a toast and the login flow instead of the
                            // requested screen.
                            toast("您的账户已失效，请重新登录");
                            MyApplication.Login(getOldBaseActivity(), null);
                        }
                    });
                }
                break;

        }
    }

    private void clickMenu(int id) {
        // Most branches only set mIntent and start it at the end. Withdraw and spread-shop start
        // their own intents, and an id with no case leaves mIntent null, so nothing opens.
        Intent mIntent = null;
        switch (id) {
            case R.id.my_user_head:
            case R.id.my_setting:
                mIntent = new Intent();
                mIntent.setClass(getActivity(), MyInfoActivity.class);
                break;

            case R.id.my_with_draw: {
                // Withdrawal opens only when the available amount is positive. With "0", an empty
                // or a negative value the click is ignored, and any other non-numeric amount throws
                // NumberFormatException.
                if (!StringUtils.isEmputy(mAmount) && Float.parseFloat(mAmount) > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WithDrawCashActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.my_spread_item: {
                mIntent = new Intent();
                mIntent.setClass(getActivity(), MySpreadActivity.class);
                break;
            }
            case R.id.my_spread_shop_item: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SpreadShopActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.my_income_item: {
                mIntent = new Intent();
                mIntent.setClass(getActivity(), MyPointsActivity.class);
                break;
            }
            case R.id.my_collect_item: {
                mIntent = new Intent();
                mIntent.setClass(getActivity(), MyCollectActivity.class);
                break;
            }

        }
        if (mIntent != null) {
            getActivity().startActivity(mIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateListener = null;
    }

    @Override
    public String getFragmentName() {
        // Returns the simple class name, "MyFragment".
        return this.getClass().getSimpleName();
    }

    /**
     * 获取用户积分信息
     */
    private void getPointsInfo() {
        // Sends the current user id and login code from MyApplication's user info as POST
        // parameters to the integral-info endpoint.
        Map<String, Object> param = new HashMap<>();
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("userId", MyApplication.getUserInfo().getUserId());
        MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/integral/get-integral-info.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {

            @Override
            public void onError(String msg) {
                // A failed request only shows the message; mAmount and the points text keep their
                // earlier values.
                toast(msg);
            }

            @Override
            public void onBack(JSONObject json) {
                try {
                    // The data field holds JSON text and is parsed a second time. A missing data,
                    // amount or freeAmount key throws JSONException, which is only logged and
                    // skips every step after it.
                    JSONObject data = new JSONObject(json.getString("data"));
                    mAmount = data.getString("amount"); //可用积分 即提现金额
                    data.getString("freeAmount"); //总积分 即收益
                    // The withdraw entry and points text appear only for a non-empty amount, and
                    // nothing here hides them again; for example, amount "12.5" shows the entry
                    // and passes "12.5" to MoneyUtils for display.
                    if (!StringUtils.isEmputy(mAmount)) {
                        mWitchDraw.setVisibility(View.VISIBLE);
                        mPoints.setText("积分：" + MoneyUtils.getString(mAmount));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
