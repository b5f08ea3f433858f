/*
 * Shows the signed-in user's earnings screen: a rebate percentage computed locally from the stored
 * level, then level progress and weekly and total income fetched from two POST requests.
 * onCreateView inflates the layout, injects the annotated views, then runs initView, initData and
 * initListener in that order, so each of them can rely on mView and the injected fields. The show
 * and back animators both drive the root view's alpha over 400 ms. The two requests start only
 * when the show animation ends. Their callbacks write directly into the injected text views and
 * swallow parse errors, which leaves the previous text in place.
 */
package cn.britevan.hme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.UserLevelInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.UserLevelLayout;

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
 * 
 *@描述: 我的收益
 */
public class MyIncomeFragment extends BaseFragment {
	/**
	 * One shared instance handed out by newIntence; because it is static it outlives any single
	 * view, so field values carry over when the screen is shown again.
	 */
	public static MyIncomeFragment mFragment;
	private BaseFragmentActivity mActivity;
	@ViewInject(R.id.my_income_userlevellayout)
	private UserLevelLayout mUserLevelLayout;
	@ViewInject(R.id.my_income_text_now_level)
	private TextView mNowLevel;
	@ViewInject(R.id.my_income_text_next_value)
	private TextView mNextValue;
	@ViewInject(R.id.my_income_text_prsent)
	private TextView mIncomePrsent;
	@ViewInject(R.id.my_income_week_income)
	private TextView mWeekIncome;
	@ViewInject(R.id.my_income_sum_income)
	private TextView mSumIncome; 
	/**
	 * Creates the instance on the first call only; every later call returns that same object
	 * rather than a fresh fragment.
	 */
	public static MyIncomeFragment newIntence() {
		if (mFragment == null) {
			mFragment = new MyIncomeFragment();
		}
		return mFragment;
	}

	/**
	 * 在此写用户界面，与逻辑无关
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_my_income, null);
		// Injection must come before initView and initData, which read mView children and the
		// @ViewInject fields; without it those fields stay null.
		ViewUtils.inject(this, mView);
		initView();
		initData();
		initListener();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 在此写与界面有关的东西
	 */
	private void initView() {
		// BaseFragment plays these animators; the update callbacks below turn their 0 to 1 and 1
		// to 0 values into the view's alpha.
		this.setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1.0f))
				.setDuration(400L);
		this.setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0.0f))
				.setDuration(400L);
		// The cast requires the host to be a BaseFragmentActivity, otherwise it throws
		// ClassCastException; mActivity is later used for navigation and requests.
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "我的收益");
		setImageResource(R.id.com_title_back, R.drawable.list_64_icon);
 
		// Both right-side title buttons are hidden on this screen.
		mView.findViewById(R.id.com_title_right1).setVisibility(View.GONE);
		mView.findViewById(R.id.com_title_right2).setVisibility(View.GONE);
	}
     
	private void initData(){
		String t=".消费返利提高到基准消费返利的";
		int l = MyApplication.getUserInfo().getLevelId();
		// Each level above 1 adds 25 percentage points to a base of 100: level 1 gives 100, level
		// 3 gives (3-1)*25+100 = 150, and a level of 0 would give 75.
		int p = (l-1) * 25 + 100;
		mIncomePrsent.setText(t+p+"%");
	}
	
	private void initListener() {
	}
     
	/**
	 * The back button returns to the user center, and both income rows open the same details
	 * fragment.
	 */
	@OnClick({R.id.com_title_back,R.id.my_income_lin_week_income,R.id.my_income_lin_sum_income})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			startFragment(mActivity,UserCenterFragment.newIntence());
			break;
		case R.id.my_income_lin_week_income:
		case R.id.my_income_lin_sum_income:
       	    startFragment(mActivity,MyIncomeDetailsFragment.newIntence());
			break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// The animators are built with ofFloat, so the animated value is a boxed Float and this
		// cast holds.
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// The data loads run after each show animation finishes, so the figures refresh whenever
		// the screen is shown this way.
		removeScanHomeToNowFragment();
		getUserLevelInfo();
		getUserStatisticsInfo();
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);

	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * 获取用户等级信息
	 */
	private void getUserLevelInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(this.mActivity,
				HttpRequest.HttpMethod.POST,
				"api/user/get-user-next-level.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
					}
					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							// A missing "data" key or a parse failure is caught by the empty
							// handler below, leaving the level views unchanged.
							UserLevelInfo temp = (UserLevelInfo) JsonUtil.fromJson(
									json.getString("data"), new TypeToken<UserLevelInfo>() {
									}.getType());
							if(temp!=null){
								mNowLevel.setText("当前会员等级：VIP"+temp.currLevel);
								// The remaining amount is next minus current, e.g. nxtGrowValue
								// 300 and currGrowValue 120 gives 180.
								mNextValue.setText("还需"+(temp.nxtGrowValue-temp.currGrowValue)+"成长值升级");
								mUserLevelLayout
								.showLevel(temp.currLevel,
										temp.currGrowValue,
										temp.nxtGrowValue);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	
	/**
	 * 获取收益统计
	 */
	private void getUserStatisticsInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(this.mActivity,
				HttpRequest.HttpMethod.POST,
				"api/integral/get-income-statistics.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
					}
					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							JSONObject data = new JSONObject(json
									.getString("data"));  
							String weekIncome = data.getString("weekIncome");
							String sumIncome = data.getString("totalIncome");  
							// org.json returns a JSON null as the text "null" from getString, so
							// that text is replaced with the placeholder before display.
							if (weekIncome == null||"null".equals(weekIncome)) {
								weekIncome = "无收益";
							}
							if (sumIncome == null||"null".equals(sumIncome)) {
								sumIncome = "无收益";
							}
							// The outer-class reference is written out in full because this code
							// runs inside the anonymous callback.
							MyIncomeFragment.this.mWeekIncome.setText("本周收益："+weekIncome);
							MyIncomeFragment.this.mSumIncome.setText("累计收益："+sumIncome);
						} catch (Exception e) {
						}
					}
				});
	}

}
