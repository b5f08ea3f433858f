/*
 * Shows a promotion screen that has only a title and a back button, and slides it horizontally
 * over the screen width. initView runs from onActivityCreated, after onCreateView has inflated and
 * injected the view. The show and back animators drive translationX over 400 ms. When the show
 * animation ends, the fragment calls removeFragment with the home map fragment's name and its own
 * name.
 */
package cn.britevan.hme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.utils.CommonUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 
 *@描述: 我的推广
 */
public class MySpreadFragment extends BaseFragment {
	/**
	 * A shared static instance returned by newIntence; the same object is reused for every visit.
	 */
	public static MySpreadFragment mFragment;
	private BaseFragmentActivity mActivity;
	
	
	public static MySpreadFragment newIntence() {
		if (mFragment == null) {
			mFragment = new MySpreadFragment();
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
		mView = View.inflate(getActivity(), R.layout.fragment_my_spread, null);
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView runs here rather than in onCreateView, after the activity exists, which sets
		// mActivity for the animation updates and the back button.
		initView();
	}

	/**
	 * 在此写与界面有关的东西
	 */
	private void initView() {
		this.setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1.0f))
				.setDuration(400L);
		this.setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0.0f))
				.setDuration(400L);
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "我的推广");
		setImageResource(R.id.com_title_back, R.drawable.list_64_icon);

	}
     
	/**
	 * The only handled click is back, which returns to the user center.
	 */
	@OnClick(R.id.com_title_back)
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			startFragment(mActivity,UserCenterFragment.newIntence());
			break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		// Offset is width*(1-va): for a 1080-pixel screen, va 0 gives 1080 (off the right edge),
		// 0.5 gives 540, and 1 gives 0 (fully in place).
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity)
						* va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		removeFragment(HomeMapFragment.class.getSimpleName(),
				this.getClass().getSimpleName());
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		// The back animator runs from 1 to 0, so the same formula slides the view out to the
		// right.
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity)
						* va);

	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}

}
