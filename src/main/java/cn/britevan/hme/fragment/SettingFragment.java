/*
 * Shows the settings screen: app version, cache size, two display switches stored in preferences,
 * update check, customer service, about page and logout. onCreateView injects views, then runs
 * initView, initData and initListener in that order, because the later two use the switches that
 * initView looks up. The switches use different encodings: a stored homeShowMode of "1" turns the
 * map switch off, while a dishSelecetShowMode of "1" turns the dish switch on, and the listeners
 * write back the same encodings. Logging out clears the stored user, refreshes shared user and
 * eating data, and closes the screen.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.AboutActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.utils.AppUpdateUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.view.OnOffView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * @ClassName: SettingFragment
 * @Description: 设置页
 */
public class SettingFragment extends BaseFragment {

	private BaseFragmentActivity mActivity;
	@ViewInject(R.id.setting_text_clear_cache)
	private TextView mCacheTextView;
	@ViewInject(R.id.setting_text_version_name)
	private TextView mVersionTextView;
	/** 退出登录的按钮 */
	@ViewInject(R.id.fragment_setting_exit_login)
	private TextView mExitLogin;
	/** 首页以地图显示的开关 */
	private OnOffView mMapOffView;
	/** 点菜页默认显示的开关 */
	private OnOffView mDishOffView;

	public static SettingFragment mFragment;

	public SettingFragment() {
		super();
	}

	/**
	 * Lazily creates one shared instance held in a static field; every caller gets the same
	 * fragment until it is destroyed.
	 */
	public static SettingFragment newIntence() {
		if (mFragment == null) {
			mFragment = new SettingFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_setting, null);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static field only while it still points to this instance, so a newer instance
		// kept there is not dropped.
		if (mFragment == this) {
			mFragment = null;
		}
	}

	private void initView() {
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1f, 0f)).setDuration(400L);
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "设置");
		// Shows "v" plus the first element of the array getCurrentVersion returns.
		mVersionTextView.setText("v" + CommonUtils.getCurrentVersion(mActivity)[0]);
		mCacheTextView.setText(FileUtil.getCacheSize());
		// Both switch rows contain a view with the id on_off_view, so each is looked up inside its
		// own row.
		mMapOffView = (OnOffView) mView.findViewById(R.id.setting_default_map_onoff).findViewById(R.id.on_off_view);
		mDishOffView = (OnOffView) mView.findViewById(R.id.setting_default_dish_onoff).findViewById(R.id.on_off_view);
	}

	private void initData() {
		String showMode = StoragePreference.ShareInstance().get("homeShowMode");
		// A missing or non-"1" value leaves the map switch on.
		if (showMode != null && "1".equals(showMode)) {
			mMapOffView.setOFF();
		} else {
			mMapOffView.setON();
		}
		showMode = StoragePreference.ShareInstance().get("dishSelecetShowMode");
		// Any value other than "1" leaves the dish switch off.
		if (showMode != null && "1".equals(showMode)) {
			mDishOffView.setON();
		} else {
			mDishOffView.setOFF();
		}

		// The logout button shows only when a user is logged in.
		if (MyApplication.isLogin()) {
			mExitLogin.setVisibility(View.VISIBLE);
		} else {
			mExitLogin.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		mMapOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			@Override
			public void onChange(boolean isOn) {
				if (isOn) {
					StoragePreference.ShareInstance().put("homeShowMode", "0");
				} else {
					StoragePreference.ShareInstance().put("homeShowMode", "1");
				}
			}
		});
		mDishOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			@Override
			public void onChange(boolean isOn) {
				if (isOn) {
					StoragePreference.ShareInstance().put("dishSelecetShowMode", "1");
				} else {
					StoragePreference.ShareInstance().put("dishSelecetShowMode", "0");
				}
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.setting_lin_clear_cache, R.id.setting_lin_check_update,
			R.id.setting_lin_call_service, R.id.setting_lin_about_hme, R.id.fragment_setting_exit_login

	})
	public void ClickMethod(View v) {
		switch (v.getId()) {
			case R.id.com_title_back:
				finishFragment();
				break;
			case R.id.setting_lin_clear_cache:
				// The cache label view is passed along with the activity.
				FileUtil.clearCache(mActivity, mCacheTextView);
				break;
			case R.id.setting_lin_check_update:
				MyApplication.showLoading(getActivity());
				// The loading dialog is dismissed in the callback; a toast appears only when no
				// update is found.
				AppUpdateUtils.checkUpdate(getActivity(), new AppUpdateUtils.checkUpdateListener() {
					@Override
					public void checkResult(boolean have) {
						MyApplication.dismissLoading(getActivity());
						if (!have) {
							toast("已是最新版本");
						}
					}
				});
				break;
			case R.id.setting_lin_call_service:
				CommonUtils.callContactService(mActivity);
				break;
			case R.id.setting_lin_about_hme:
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.fragment_setting_exit_login:
				// Clears the in-memory user, deletes the stored one, then refreshes user and
				// eating info before closing.
				MyApplication.clearUserInfo();
				MyApplication.deleteUserInfo();
				toast("已退出登录");
				MyApplication.updateUserInfos();
				MyApplication.updateEatingInfos();
				finishFragment();
				break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// Slides in from the right using W - W*va, as the animators run 0 to 1.
		float va = (Float) animation.getAnimatedValue();
		// 需要对其进行屏幕尺寸适配
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// Once the slide-in ends, removeScanHomeToNowFragment is called.
		removeScanHomeToNowFragment();
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		// The back animator runs 1 to 0, moving the view from 0 out to the screen width.
		float va = (Float) animation.getAnimatedValue();
		// 需要对其进行屏幕尺寸适配
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	/**
	 * fragment名称
	 */
	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

}
