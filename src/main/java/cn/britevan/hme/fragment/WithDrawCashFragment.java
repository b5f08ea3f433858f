/*
 * A cash-withdrawal screen that slides in horizontally, fetches the withdrawable amount once the
 * slide-in ends, then loads the user's accounts and shows the default one. The loading chain runs
 * ShowAnimationEnd, then getWithDrawCashInfo, then getDefaultAccount, then showAccountInfo, and
 * one loading indicator spans the whole chain. mAccountInfo is the shared selected account. It is
 * set from the account list, from the account chooser result (request 2), or from a bind response,
 * and finishFragment clears it. On submit, a shown account is withdrawn to directly. Otherwise the
 * BinderAccountLayout form is checked, binderAccount creates the account, and then withDrawCash
 * runs. Request 1 fills the bind form with the chosen account type.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.model.WithDrawCashInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.xUtilsImageLoader;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//提现申请

public class WithDrawCashFragment extends BaseFragment {

	
	/**
	 * A single static instance is created lazily and reused by newIntence, so field state carries
	 * over between showings. That is why finishFragment resets mAccountInfo.
	 */
	public static WithDrawCashFragment mFragment;

	public static WithDrawCashFragment newIntence() {
		if (mFragment == null)
			mFragment = new WithDrawCashFragment();
		return mFragment;
	}
	private BaseFragmentActivity mActivity;
	@ViewInject(R.id.fragment_with_draw_cash_tips)
	private TextView mMoneyTips;
	
	private xUtilsImageLoader mImageLoader;
	@ViewInject(R.id.fragment_with_draw_cash_money)
	private TextView mMoney;
	@ViewInject(R.id.fragment_with_draw_cash_account)
	private View mAccountLin;

	private AccountInfo mAccountInfo;
	@ViewInject(R.id.binder_account_layout)
	private BinderAccountLayout binderAccountLayout;

	
	private int mIntype = InType_LoginPsd;
	/**
	 * 来源类别 登录密码
	 */
	public final static int InType_LoginPsd = 0;
	/**
	 * 来源类别 支付密码
	 */
	public final static int InType_PayPsd = 1;	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mView = View.inflate(getActivity(), R.layout.fragment_with_draw_cash, null);
		ViewUtils.inject(this, mView);
		initView();
		initData();

		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// Show runs from 0 to 1 and back runs from 1 to 0, each over 400 ms. These values drive
		// the translation in the update callbacks.
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400L);

		mActivity = (BaseFragmentActivity) getActivity();
		
		mImageLoader = new xUtilsImageLoader(mActivity,R.drawable.default_list_icon, R.drawable.default_list_icon);
		
		
	}

	private void initData() {
		setTitle(R.id.com_title_title, "申请提现");
		binderAccountLayout.setChooseAccountTypeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 1: the result is handled in onFragmentResult, which fills the bind
				// form's type and name.
				startFragmentForResult(mActivity, ChooseAccountTypeFragment.newIntence(), intent, 1);
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.fragment_with_draw_cash_ok,R.id.fragment_with_draw_cash_account_other})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.fragment_with_draw_cash_account_other:
			// Request code 2: the result carries the chosen AccountInfo, which replaces
			// mAccountInfo.
			startFragmentForResult(mActivity, ChooseAccountFragment.newIntence(), new Intent(), 2);
			
			break;
		case R.id.fragment_with_draw_cash_ok:
			// A hidden bind form means an account row is being shown, but mAccountInfo is still
			// checked, since the visibility before showAccountInfo first runs comes from the
			// layout.
			if(binderAccountLayout.getVisibility()==View.GONE){
				if (mAccountInfo == null) {
					toast("请完善账户信息");
				} else {
					withDrawCash();
				}
				
			}else{
				if(binderAccountLayout.checkParams()){
					binderAccount(binderAccountLayout.getAccountName(), binderAccountLayout.getAccountType(), binderAccountLayout.getPeopleName(),binderAccountLayout.getAccount());
				}
			}

			
			break;

		default:
			break;
		}
	}

	@Override
	public void onFragmentResult(Intent intent, int requestCode, int resultCode) {
		super.onFragmentResult(intent, requestCode, resultCode);
		
		// Only resultCode 1 is acted on, and both branches expect non-null extras on the returned
		// intent.
		if (requestCode == 2 && resultCode == 1) {
			AccountInfo accountInfo = (AccountInfo) intent.getExtras().getSerializable("account");
			mAccountInfo = accountInfo;
			showAccountInfo();

		} else if(requestCode == 1 && resultCode == 1){
			binderAccountLayout.setAccountType(intent.getExtras().getInt("type"));
			binderAccountLayout.setAccountName(intent.getExtras().getString("name"));
			binderAccountLayout.setAccountTypeName(intent.getExtras().getString("typeName"));
		}
		
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float fraction = (Float) animation.getAnimatedValue();
		// translationX = width*(1-fraction). With a width of 1080 and a fraction of 0.25 this
		// gives 810, and 1 gives 0, fully on screen. The back animation runs the fraction from 1
		// to 0, so the view slides out to the right.
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * fraction);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// The amount request starts only after the slide-in has finished, which then triggers the
		// account list fetch.
		getWithDrawCashInfo();
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float fraction = (Float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * fraction);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();

		// getDefaultAccount falls back to the first account only while mAccountInfo is null.
		// Without this reset, the reused instance would keep the previous account when the list
		// has no default.
		mAccountInfo = null;

	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
	
	private void showAccountInfo(){
		// No account means the bind form is shown and the account row is hidden; an account means
		// the reverse, with the row filled from mAccountInfo.
		if(mAccountInfo==null){
			mAccountLin.setVisibility(View.GONE);
			binderAccountLayout.setVisibility(View.VISIBLE);
		}else{
			mAccountLin.setVisibility(View.VISIBLE);
			binderAccountLayout.setVisibility(View.GONE);
			ImageView icon = (ImageView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_icon);
			TextView name = (TextView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_name);
			TextView account = (TextView) mAccountLin.findViewById(R.id.fragment_with_draw_cash_account_account);
			
			name.setText(mAccountInfo.getAccountName());
			account.setText(mAccountInfo.getStarAccountNo());
			mImageLoader.display(icon, mAccountInfo.getIcon());
		}
	}
	
	/*0	无默认标记
	1	默认账户*/
	
	
	/**
	 * 获取到默认返现账户
	 */
	@SuppressWarnings("unchecked")
	public void getDefaultAccount() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST, "api/user/get-account-list.api", param, new String[]{"userId","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(mActivity);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject str) {
				// This dismisses the loading started in getWithDrawCashInfo, since this method
				// shows none of its own.
				MyApplication.dismissLoading(mActivity);
				try {
					List<AccountInfo> temps = (List<AccountInfo>) JsonUtil.fromJson(str.getString("data"), new TypeToken<List<AccountInfo>>() {
					}.getType());

					if (temps != null) {
						// The first entry with defaultFlag 1 wins. Flags [0,1,1] pick index 1. If
						// none is flagged, index 0 is used, and only when mAccountInfo is still
						// null. An empty list leaves it null, so the bind form appears.
						for (int i = 0; i < temps.size(); i++) {
							if(temps.get(i).getDefaultFlag()==1){
								mAccountInfo = temps.get(i);
								break;
							}
						}
						
						if(mAccountInfo==null){
							if(temps.size()>0){
								mAccountInfo = temps.get(0);
							}
						}
						
						showAccountInfo();
					} else {
						toast("数据加载失败");
					}
				} catch (JSONException e) {
					// A JSON error here is only logged: the loading is already dismissed and no
					// toast is shown.
					e.printStackTrace();
					Loggers.e("JSONException =" + e.toString());
				}
			}
		});
	}
	
	
	/**
	 * 获取返积分2现金信息
	 */
	public void getWithDrawCashInfo() {
		MyApplication.showLoading(mActivity);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST, "api/integral/compute2cashamount.api", param, new String[]{"userId","loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(mActivity);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject str) {
				// On success the loading stays up, because getDefaultAccount, called next, is the
				// one that dismisses it.
				try {
					WithDrawCashInfo temps = (WithDrawCashInfo) JsonUtil.fromJson(str.getString("data"), new TypeToken<WithDrawCashInfo>() {
					}.getType());

					if (temps != null) {
						String rmb = getResources().getString(R.string.rmb);
						mMoney.setText(rmb+temps.getAmount());
						mMoneyTips.setText("已扣除"+temps.getIntPoundageRate()+"%的提现服务费"+ rmb +temps.getPoundage());
						getDefaultAccount();
					} else {
						MyApplication.dismissLoading(mActivity);
						Loggers.e("temps is null");
						toast("数据加载失败");
					}
				} catch (JSONException e) {
					MyApplication.dismissLoading(mActivity);
					e.printStackTrace();
					Loggers.e("JSONException =" + e.toString());
					toast("数据加载失败");
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * 申请提现
	 */
	public void withDrawCash() {
		MyApplication.showLoading(mActivity);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		// Requires a non-null mAccountInfo. ClickMethod checks this, and binderAccount sets it
		// before calling.
		param.put("accountId", mAccountInfo.getAccountId());
		
		
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST, "api/integral/apply2cash.api", param, new String[]{"userId","loginRandCode","accountId"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(mActivity);

				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				// Reaching onBack is treated as a successful application: it shows a toast and
				// closes the fragment, which also clears mAccountInfo.
				MyApplication.dismissLoading(mActivity);

				toast("提现申请成功");
				finishFragment();
			}
		});
	}
	
	
	
	
	
	
	
	/**
	 * 绑定账户，成功后申请提现
	 */
	@SuppressWarnings("unchecked")
	public void binderAccount(String accountName,int accountType,String personName,String accountNo) {
		MyApplication.showLoading(mActivity);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("accountName", accountName);
		param.put("accountType", accountType);
		param.put("personName", personName);
		param.put("accountNo", accountNo);
		
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST, "api/user/add-account.api", param, new String[]{"userId","loginRandCode","accountName","accountType","personName","accountNo"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(mActivity);

				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				// The loading shown here is dismissed by withDrawCash on success; on a failed bind
				// or a JSON error it is dismissed in this method.
				try {
					Map<String,String> temps = (Map<String,String>) JsonUtil.fromJson(json.getString("data"), new TypeToken<Map<String,String>>() {
					}.getType());
					// A null or empty data map counts as a failed bind.
					if (temps != null&&temps.size()!=0) {
						// The new AccountInfo carries only the returned id, which is the only
						// field withDrawCash reads.
						mAccountInfo = new AccountInfo();
						mAccountInfo.setAccountId(temps.get("accountId"));
						withDrawCash();
					}else{
						MyApplication.dismissLoading(mActivity);
						toast("绑定失败");
					}
				} catch (JSONException e) {
					MyApplication.dismissLoading(mActivity);
					e.printStackTrace();
					toast("绑定失败");
				}
				
			}
		});
	}
}
