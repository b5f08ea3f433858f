/*
 * Runs the screen where a user cashes out points: it loads the withdrawable amount, then the
 * user's payout accounts, and lets the user either use a saved account or bind a new one before
 * submitting. After initFinish, getWithDrawCashInfo fetches the amount and, when it is above zero,
 * chains into getDefaultAccount, which picks the account held in mAccountInfo and calls
 * showAccountInfo to switch between the saved-account row and the binding form. With a saved
 * account, the confirm button opens a forced-share prompt, then the share panel, and a successful
 * share calls withDrawCash. Binding a new account instead posts it and calls withDrawCash straight
 * from the response. Child screens return their picks through onActivityResult.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.ShareCallback;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.model.WithDrawCashInfo;
import cn.britevan.hme.popwindow.ForceSharePopWindow;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.BinderAccountLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawCashActivity extends OldBaseActivity {
    
    public static final int InType_LoginPsd = 0;
    public static final int InType_PayPsd = 1;
    private int mIntype = InType_LoginPsd;
    
    @ViewInject(R.id.fragment_with_draw_cash_ok)
    private TextView mWithDrawCash;
    @ViewInject(R.id.fragment_with_draw_cash_money)
    private TextView mMoney;
    @ViewInject(R.id.fragment_with_draw_cash_tips)
    private TextView mMoneyTips;
    /**
     * Centered prompt shown before the share panel; its OK button opens mSharePopWindow, as wired
     * in initListener.
     */
    private ForceSharePopWindow mForceSharePopWindow;
    @ViewInject(R.id.fragment_with_draw_cash_account)
    private View mAccountLin;
    @ViewInject(R.id.binder_account_layout)
    private BinderAccountLayout binderAccountLayout;
    
    /**分享的PopWindow*/
    private SharePopWindow mSharePopWindow;
    
    private xUtilsImageLoader mImageLoader;
    /**
     * Account the withdrawal is paid to; null means none is known yet, which makes showAccountInfo
     * show the binding form. It is set from the fetched account list, from ChooseAccountActivity,
     * or, after binding, as a bare object carrying only the returned accountId.
     */
    private AccountInfo mAccountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_with_draw_cash);
        // initView must run before initListener, because the listeners are attached to the pop
        // windows created there; calling them in the other order would dereference null fields.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mImageLoader = new xUtilsImageLoader(this, R.drawable.default_list_icon, R.drawable.default_list_icon);
        mSharePopWindow = new SharePopWindow(this);
        mSharePopWindow.setShareType(3);
        mForceSharePopWindow = new ForceSharePopWindow(this);
    }

    private void initData() {
        setTextString(R.id.com_title_title, "申请提现");
        binderAccountLayout.setChooseAccountTypeListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithDrawCashActivity.this, ChooseAccountTypeActivity.class);
                // Request code 1 marks an account-type pick; onActivityResult copies the returned
                // type, name and typeName into the binding form.
                startActivityForResult(intent, 1);
            }
        });
        
    }

    private void initListener() {

        // The share flow runs in two steps: OK on the forced prompt opens the bottom share panel,
        // and the panel's callback below decides whether the withdrawal is sent.
        mForceSharePopWindow.setOkClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mSharePopWindow.showBottomPop(null);
            }
        });
        mSharePopWindow.setShareCallback(new ShareCallback() {
            
            @Override
            public void success() {
                // The withdrawal is submitted only after the share reports success; withDrawCash
                // reads mAccountInfo directly, which ClickMethod checked for null before opening
                // the prompt.
                withDrawCash();
                toast("分享成功,正在申请提现");
            }
            
            @Override
            public void error(int code, Object info) {
                // Only Throwable payloads are reported to Umeng; for any other info the user just
                // sees the numeric code in the toast.
                if(info != null && info instanceof Throwable){
                    UmengUtil.reportError(WithDrawCashActivity.this, (Throwable)info);
                }
                toast("分享失败," + code);
            }
            
            @Override
            public void cancel() {
                toast("已取消分享");
            }
        });
    }
    
    @OnClick({R.id.com_title_back,R.id.fragment_with_draw_cash_ok, R.id.fragment_with_draw_cash_account_other})
    public void ClickMethod(View v){
        switch (v.getId()) {
            case R.id.com_title_back:
                Back();
                break;
            case R.id.fragment_with_draw_cash_ok:
                // showAccountInfo hides the binding form when it has an account, so this branch
                // uses the saved account and goes through the share prompts; a null account here
                // only shows a toast asking the user to complete the account info.
                if (binderAccountLayout.getVisibility() == View.GONE) {
                    if (mAccountInfo == null) {
                        toast("请完善账户信息");
                    }else {
                        mForceSharePopWindow.showCenterPop();
                    }
                }else {
                    // checkParams gates the bind request; when it returns false nothing is sent
                    // from here.
                    if(binderAccountLayout.checkParams()){
                        binderAccount(binderAccountLayout.getAccountName(), binderAccountLayout.getAccountType(), binderAccountLayout.getPeopleName(), binderAccountLayout.getAccount());
                    }
                }
                break;
            case R.id.fragment_with_draw_cash_account_other:
                Intent i = new Intent();
                i.setClass(this, ChooseAccountActivity.class);
                // Request code 2 marks a saved-account pick; the chosen AccountInfo comes back as
                // a Serializable under "account".
                startActivityForResult(i, 2);
                break;
            default:
                break;
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens signal success with resultCode 1 rather than Activity.RESULT_OK (-1),
        // so other results, such as RESULT_CANCELED from a back press, leave the state unchanged.
        if(requestCode == 2 && resultCode == 1){
            mAccountInfo = (AccountInfo) data.getExtras().getSerializable("account");
            showAccountInfo();
        }else if(requestCode == 1 && resultCode == 1){
                binderAccountLayout.setAccountType(data.getExtras().getInt("type"));
                binderAccountLayout.setAccountName(data.getExtras().getString("name"));
                binderAccountLayout.setAccountTypeName(data.getExtras().getString("typeName"));
        }
        
    }
    
    @Override
    public void initFinish() {
        super.initFinish();
        getWithDrawCashInfo();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccountInfo = null;
    }
    
    private void showAccountInfo(){
        // showAccountInfo is the only place in this class that makes the confirm button visible,
        // so it appears after an account lookup or pick has finished.
        mWithDrawCash.setVisibility(View.VISIBLE);
        if (mAccountInfo == null) {
            mAccountLin.setVisibility(View.GONE);
            binderAccountLayout.setVisibility(View.VISIBLE);
        }else {
            mAccountLin.setVisibility(View.VISIBLE);
            binderAccountLayout.setVisibility(View.GONE);
            ImageView iv = (ImageView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_icon);
            TextView name = (TextView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_name);
            TextView account = (TextView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_account);
            name.setText(mAccountInfo.getAccountName());
            account.setText(mAccountInfo.getStarAccountNo());
            mImageLoader.display(iv, mAccountInfo.getIcon());
        }
    }
    
    /**
     * Fetches the user's accounts and settles mAccountInfo. It does not show a loading indicator
     * itself but dismisses it on both outcomes, so callers that showed one rely on this callback
     * to close it.
     */
    public void getDefaultAccount() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());

        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/get-account-list.api", param, new String[] { "userId", "loginRandCode" },new HttpCallback() {
            @Override
            public void onBack(JSONObject json) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                try {
                    List<AccountInfo> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<List<AccountInfo>>(){}.getType());
                    if(temps != null){
                        // prefer the account flagged as default, otherwise take the first one
                        for (int i = 0; i < temps.size(); i++) {
                            // Example: for [A(flag 0), B(flag 1)] the loop stops at B and B
                            // becomes the account.
                            if(temps.get(i).getDefaultFlag() == 1){
                                mAccountInfo = temps.get(i);
                                break;
                            }
                        }
                        // The first-entry fallback applies only while mAccountInfo is still null:
                        // for [A(0), C(0)] a fresh screen gets A, but an account set earlier is
                        // kept when no entry is flagged.
                        if(mAccountInfo == null && temps.size() > 0){
                            mAccountInfo = temps.get(0);
                        }
                    }
                    // Runs even when the list is null or empty, in which case mAccountInfo can
                    // remain null and the binding form is shown instead of the account row.
                    showAccountInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Loggers.e("JSONException =" + e.toString());
                }
            }

            @Override
            public void onError(String msg) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                toast(msg);
            }
        });
        
    }
        
    
    /**
     * 获取可提现积分
     */
    public void getWithDrawCashInfo() {
        // The loading indicator shown here is dismissed in this method only for a zero amount or
        // an error; on the positive path the callback of getDefaultAccount dismisses it.
        MyApplication.showLoading(this);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/compute2cashamount.api", param, new String[] { "userId", "loginRandCode" },new HttpCallback() {
            @Override
            public void onBack(JSONObject json) {
                try {
                    WithDrawCashInfo temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<WithDrawCashInfo>(){}.getType());
                    if(temps != null){
                        String rmb = getResources().getString(R.string.rmb);
                        mMoney.setText(rmb + temps.getAmount());
                        // The amount arrives as a string and is compared as a float: "0.00" stops
                        // here with the cannot-withdraw tip and no account lookup, while "12.50"
                        // shows the fee tip and moves on to loading accounts.
                        if (Float.parseFloat(temps.getAmount()) <= 0) {
                            mMoneyTips.setText("您的可提现金额为" + rmb + "0，无法提现");
                            MyApplication.dismissLoading(WithDrawCashActivity.this);
                        }else {
                            mMoneyTips.setText("已扣除" + temps.getIntPoundageRate() + "%的提现服务费" + rmb + temps.getPoundage());
                            // Chaining here means accounts are loaded only when there is something
                            // to withdraw.
                            getDefaultAccount();
                        }
                    }else {
                        Loggers.e("temps is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Loggers.e("JSONException =" + e.toString());
                }
            }
            
            @Override
            public void onError(String msg) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                toast(msg);
            }
        });
    }
        
    /**
     * Submits the withdrawal for mAccountInfo, whose accountId is read unconditionally, so it must
     * be non-null; callers are the share success callback and binderAccount.
     */
    public void withDrawCash() {
        MyApplication.showLoading(this);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("accountId", mAccountInfo.getAccountId());
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/apply2cash.api", param, new String[] { "userId", "loginRandCode","accountId"},new HttpCallback() {
            @Override
            public void onBack(JSONObject json) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                Intent i = new Intent();
                i.setClass(WithDrawCashActivity.this, SuccessActivity.class);
                i.putExtra("inType", 7);
                startActivity(i);
            }
            
            @Override
            public void onError(String msg) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                toast(msg);
                // Reloads the account list after a failure; since getDefaultAccount does not clear
                // mAccountInfo, the current account stays unless the list has one flagged as
                // default.
                getDefaultAccount();
            }
        });
    }
    
    /**
     * Posts a new payout account with the form values. On a non-empty response it builds an
     * AccountInfo holding only the returned accountId and submits the withdrawal at once, without
     * the share prompts used for saved accounts.
     */
    public void binderAccount(String accountName,int accountType, String personName, final String accountNo) {
        MyApplication.showLoading(this);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("accountName", accountName);
        param.put("accountType", accountType);
        param.put("personName", personName);
        param.put("accountNo", accountNo);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/add-account.api", param, new String[] { "userId", "loginRandCode","accountName","accountType","personName","accountNo"},new HttpCallback() {
            // A failed bind falls back to reloading the saved accounts, which also dismisses the
            // loading indicator.
            public void onError(String msg) {
                MyApplication.dismissLoading(WithDrawCashActivity.this);
                toast(msg);
                getDefaultAccount();
            }

            @Override
            public void onBack(JSONObject json) {
                try {
                    @SuppressWarnings("rawtypes")
                    Map<String, String> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<Map<String,String>>(){}.getType()); 
                    // A null or empty data map counts as a failed bind: a toast, then the account
                    // list is reloaded.
                    if (temps == null || temps.size() == 0) {
                        toast("绑定失败");
                        getDefaultAccount();
                    }else {
                        // Only accountId is filled in, which is all withDrawCash reads from the
                        // account.
                        mAccountInfo = new AccountInfo();
                        mAccountInfo.setAccountId(temps.get("accountId"));
                        withDrawCash();
                    }
                } catch (JSONException e) {
                    // A malformed response is handled like an empty one: the same toast, then the
                    // account list is reloaded.
                    e.printStackTrace();
                    toast("绑定失败");
                    getDefaultAccount();
                }
            }
        });
    }

}
