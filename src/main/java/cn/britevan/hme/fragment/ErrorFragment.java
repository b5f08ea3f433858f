/*
 * Shows an order-failure screen. When the intent's inType is OrderError, it sets the title and
 * keeps the orderCode extra. The first button calls removeScanHomeToNowFragment and then closes
 * the screen; the second button calls customer service. The view fades in while rising 50 dp and
 * calls showBaseFragments once shown, and any key press restores the bottom fragment before
 * finishing.
 */
package cn.britevan.hme.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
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

public class ErrorFragment extends BaseFragment{
	/**
	 * Cached instance: after the first newIntence call, every later call returns this same object.
	 */
	public static ErrorFragment mFragment;
	private BaseFragmentActivity mActivity;

	public static ErrorFragment newIntence() {
		if (mFragment == null) {
			mFragment = new ErrorFragment();
		}
		return mFragment;
	}
	
	/** 入口,预定失败 */
	public static final int OrderError = 0;
	/**
	 * Stays -1 until initData reads inType. back() sends every value other than OrderError,
	 * including -1, through its default branch.
	 */
	private int mInType = -1;
	
	private String mOrderCode;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_error, null);
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view has been injected and the activity created, so mActivity and the
		// title view are both available.
		initView();
		initData();
	}
	
	private void initView(){
		setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1f)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0f)).setDuration(400L);
		
		mActivity = (BaseFragmentActivity) getActivity();
	}
	
	private void initData(){
		if(getIntent() != null){
			mInType = getIntent().getIntExtra("inType", -1);
			switch(mInType){
			    case OrderError:
			    {
			    	setTitle(R.id.com_title_title, "预定失败");
			    	mOrderCode = getIntent().getStringExtra("orderCode");
			    }
			    break;
			}
		}
	}
	
	@OnClick({
			R.id.fragment_error_btn1,
			R.id.fragment_error_btn2})
	public void ClickMethod(View v) {
		switch (v.getId()) {
			case R.id.fragment_error_btn1:
				removeScanHomeToNowFragment();
				finishFragment();
				break;
			case R.id.fragment_error_btn2:
				CommonUtils.callContactService(mActivity);
			break;
		}
	}
	
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		showBaseFragments();
	}
	
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
		// The offset is d*(1-va), where d is 50 dp in pixels. If d is 150 px, va 0 gives an offset
		// of 150 at alpha 0, va 0.5 gives 75 at half alpha, and va 1 gives 0 at full alpha.
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50.0f) - CommonUtils.dip2px(mActivity, 50.0f)*va);
	}
	
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
		// The back animator runs from 1 to 0, so the view fades out while sinking by the same 50
		// dp.
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50.0f) - CommonUtils.dip2px(mActivity, 50.0f)*va);
	}
	
	
	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs for every key code, not only the back key, and the event is still passed to
		// the base class afterwards.
		back();
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		switch(mInType){
			case OrderError:
				showButtomFragment();
				finishFragment();
			break;
			default:
			    // Hands the ShopDetailsFragment name and this fragment's name to removeFragment
			    // before showing the bottom fragment and closing.
			    removeFragment(ShopDetailsFragment.class.getSimpleName(), this.getClass().getSimpleName());
			    showButtomFragment();
			    finishFragment();
		}
	}
}
