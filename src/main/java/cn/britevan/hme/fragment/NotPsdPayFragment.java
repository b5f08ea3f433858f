/*
 * Settings screen for the password-free small payment limit: it shows the limit held in the static
 * UserInfoFragment.mFreeAmount, lets the user pick one of five point tiers or switch the feature
 * off, and posts the choice to the server. Picking a tier stores it in mClickPoints and mClickId
 * and opens a password pop-up, whose OK button sends the request; switching off sends "0" at once.
 * On a successful reply the shared limit is updated, then the switch, tip text and tier highlight
 * are redrawn. The view slides in and out sideways on 400 ms animators.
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
import cn.britevan.hme.popwindow.InputPayPasswordPopWindow;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.OnOffView;
import cn.britevan.hme.view.RoundView;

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

public class NotPsdPayFragment extends BaseFragment {

	private BaseFragmentActivity mActivity;
	@ViewInject(R.id.on_off_lineview)
	private OnOffView mOnOffView;
	@ViewInject(R.id.not_psd_pay_tips)
	private TextView mTipsTextView;

	/**
	 * Layout id of the last picked tier; set to 0 when the limit becomes "0", so
	 * refreshNotPsdPayPoint then matches no tier.
	 */
	private int mClickId;

	private InputPayPasswordPopWindow mInputPayPasswordPopWindow;
	/**
	 * Amount waiting to be sent; the success handler reads this field rather than its points
	 * argument, so it must not change while a request is in flight.
	 */
	private String mClickPoints = "";

	/**
	 * Cached instance: after the first call newIntence returns the same fragment every time.
	 */
	public static NotPsdPayFragment mFragment;
	
	public static NotPsdPayFragment newIntence() {
		if (mFragment == null) {
			mFragment = new NotPsdPayFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Injection must come before initData and initListener, which use the injected switch and
		// tip view; initView must run before initData because refreshNotPsdPayPoint reads
		// mActivity.
		mView = View.inflate(getActivity(), R.layout.fragment_not_psd_pay, null);
		ViewUtils.inject(this, mView);
		initView();
		initData();
		initListener();
		
		return mView;
	}

	private void initView() {
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "小额免密支付");
		mInputPayPasswordPopWindow = new InputPayPasswordPopWindow(mActivity);
		
	}

	private void initData() {
		// mFreeAmount must be non-null here, since equals is called on it.
		if (UserInfoFragment.mFreeAmount.equals("0")) {
			mOnOffView.setOFF();
		} else {
			mOnOffView.setON();
		}
		refreshTips();
		// id stays 0 for any value outside the five tiers, such as "0" or "300", so no tier is
		// highlighted.
		int id = 0;
		if ("500".equals(UserInfoFragment.mFreeAmount)) {
			id = Linearlayouts[0];
		} else if ("1000".equals(UserInfoFragment.mFreeAmount)) {
			id = Linearlayouts[1];
		} else if ("2000".equals(UserInfoFragment.mFreeAmount)) {
			id = Linearlayouts[2];
		} else if ("5000".equals(UserInfoFragment.mFreeAmount)) {
			id = Linearlayouts[3];
		} else if ("10000".equals(UserInfoFragment.mFreeAmount)) {
			id = Linearlayouts[4];
		}
		
		refreshNotPsdPayPoint(id);
	}

	private void initListener() {
		mOnOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			
			@Override
			public void onChange(boolean on_off) {
				// Only turning the switch off sends a request; turning it on sends nothing until a
				// tier is picked and the password pop-up is confirmed.
				if (!on_off) {
					mClickPoints = "0";
					modifyFreePoints(mClickPoints);
				}
			}
		});
		// Sends whichever tier was picked last, since mClickPoints is read when OK is clicked.
		mInputPayPasswordPopWindow.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyFreePoints(mClickPoints);
			}
		});
	}

	private void refreshTips() {
		if (UserInfoFragment.mFreeAmount.equals("0")) {
			mTipsTextView.setText("您已关闭小额免密支付功能");
		} else {
			mTipsTextView.setText("使用积分支付时，不超过"+UserInfoFragment.mFreeAmount+"积分则不需要输入密码");
		}
	}

	
	/**
	 * A tier click only records the choice and shows the pop-up; the server is contacted later
	 * from its OK listener.
	 */
	@OnClick({R.id.com_title_back, R.id.not_psd_pay_lin_point500, R.id.not_psd_pay_lin_point1000,
		R.id.not_psd_pay_lin_point2000, R.id.not_psd_pay_lin_point5000, R.id.not_psd_pay_lin_point10000 })
	public void ClickMethod(View v) {
		
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.not_psd_pay_lin_point500:
			mClickId = v.getId();
			mClickPoints = "500";
			mInputPayPasswordPopWindow.showCenterPop();
			break;
			
		case R.id.not_psd_pay_lin_point1000:
			mClickId = v.getId();
			mClickPoints = "1000";
			mInputPayPasswordPopWindow.showCenterPop();
			break;

		case R.id.not_psd_pay_lin_point2000:
			mClickId = v.getId();
			mClickPoints = "2000";
			mInputPayPasswordPopWindow.showCenterPop();
			break;
			
		case R.id.not_psd_pay_lin_point5000:
			mClickId = v.getId();
			mClickPoints = "5000";
			mInputPayPasswordPopWindow.showCenterPop();
			break;
			
		case R.id.not_psd_pay_lin_point10000:
			mClickId = v.getId();
			mClickPoints = "10000";
			mInputPayPasswordPopWindow.showCenterPop();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The three arrays are parallel: index i in each refers to the same tier, so their order must
	 * match.
	 */
	int [] Linearlayouts = { R.id.not_psd_pay_lin_point500, R.id.not_psd_pay_lin_point1000,
			 R.id.not_psd_pay_lin_point2000, R.id.not_psd_pay_lin_point5000, R.id.not_psd_pay_lin_point10000 };
	int [] RoundViews = { R.id.not_psd_pay_rv_point500, R.id.not_psd_pay_rv_point1000,
			R.id.not_psd_pay_rv_point2000, R.id.not_psd_pay_rv_point5000, R.id.not_psd_pay_rv_point10000 };
	int [] TextViews = { R.id.not_psd_pay_tv_point500, R.id.not_psd_pay_tv_point1000,
			R.id.not_psd_pay_tv_point2000, R.id.not_psd_pay_tv_point5000, R.id.not_psd_pay_tv_point10000 };
	
	/**
	 * Walks all five tiers and marks the one whose layout id equals clickId; for example, passing
	 * the 1000-point layout id colours index 1 with the title colour and resets the other four to
	 * the background and black_a colours.
	 */
	private void refreshNotPsdPayPoint(int clickId) {
		for (int i = 0; i < Linearlayouts.length; i++) {
			RoundView rv = (RoundView) mView.findViewById(RoundViews[i]);
			TextView tv = (TextView) mView.findViewById(TextViews[i]);
			if (clickId == Linearlayouts[i]) {
				rv.setBackgroundResource(R.color.commmon_title_bg);
				tv.setTextColor(mActivity.getResources()
						.getColor(R.color.commmon_title_bg));
			} else {
				rv.setBackgroundResource(R.color.commmon_background);
				tv.setTextColor(mActivity.getResources()
						.getColor(R.color.black_a));
			}
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// Translation is width × (1 − va): at va 0 the view sits one full screen to the right, and
		// at va 1 it is in place.
		float va = (Float) animation.getAnimatedValue();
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
		// The back animator runs from 1 to 0, so the same formula slides the view out to the
		// right.
		float va = (Float) animation.getAnimatedValue();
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
	
	private void modifyFreePoints(final String points) {
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("freeAmount",points);
		// Posts the user id, login code and new freeAmount as strings; loading is dismissed on
		// both the error and the success path.
		MyApplication
				.getHtmlUitls()
				.xUtils(NotPsdPayFragment.this , HttpRequest.HttpMethod.POST,
						"api/integral/update-free-amount.api", param,
						new String[] { "userId", "loginRandCode" , "freeAmount"},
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
									// The message field is parsed as a string, and any non-null
									// result counts as success; a parse exception is caught and
									// skips every update below.
									String temps = (String) JsonUtil
											.fromJson(
													json.getString("message"),
													new TypeToken<String>() {}.getType());
									if (null != temps) {
										toast("修改成功");
										UserInfoFragment.mFreeAmount = mClickPoints;
										Loggers.e("mClickPoints "+mClickPoints);

										// A limit of "0" turns the switch off and clears mClickId,
										// so no tier stays highlighted after the feature is
										// disabled.
										if (mClickPoints.equals("0")) {
											mOnOffView.setOFF();
											mClickId = 0;
										} else {
											mOnOffView.setON();
										}
										refreshTips();
										refreshNotPsdPayPoint(mClickId);
									}
									
								} catch (Exception e) {										
								}
							}
				});

	}
}
