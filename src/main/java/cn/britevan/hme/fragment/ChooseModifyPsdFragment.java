/*
 * Lets the user pick how to change either the login password or the pay password. initData reads
 * the entry type from the launching intent and uses it to set the title and tip text. Two buttons
 * then open ModifyPsdFragment with that same entry type plus a modifyType of 1 or 0, and a third
 * button calls customer service. Entering and leaving the screen is a horizontal slide driven by
 * two 400 ms animators.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.utils.CommonUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ChooseModifyPsdFragment extends BaseFragment{
	/**
	 * Cached instance returned by newIntence. Once it is created, every later call gets the same
	 * fragment object, so fields such as mIntype carry over until initData sets them again.
	 */
	public static ChooseModifyPsdFragment mFragment;
	private BaseFragmentActivity mActivity;

	public static ChooseModifyPsdFragment newIntence() {
		if (mFragment == null) {
			mFragment = new ChooseModifyPsdFragment();
		}
		return mFragment;
	}

	/** 入口,登录密码 */
	public static final int InType_LoginPsd = 0;
	/** 入口,支付密码 */
	public static final int InType_PayPsd = 1;
	/**
	 * The initial value is the login-password entry. initData overwrites it with -1 when the
	 * intent has no inType extra, and that -1 is then forwarded to ModifyPsdFragment on click.
	 */
	private int mIntype = InType_LoginPsd;
	
	@ViewInject(R.id.choose_modify_psd_tips)
	private TextView mTipsTextView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_choose_modify_psd, null);
		// Injection must happen before initData, because initData writes into mTipsTextView.
		ViewUtils.inject(this, mView);
		initView();
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView(){
		// The show animator runs from 0 to 1 and the back animator from 1 to 0. The update
		// callbacks below turn that value into a horizontal offset.
		setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1f)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0f)).setDuration(400L);
		
		// Kept for the click and animation handlers. The cast throws ClassCastException if the
		// host activity is not a BaseFragmentActivity.
		mActivity = (BaseFragmentActivity) getActivity();
	}
	
	private void initData(){
		if(getIntent() != null){
			mIntype = getIntent().getIntExtra("inType", -1);
			// Any other value, including the -1 default, leaves the title and the tip text as the
			// layout defines them.
			switch(mIntype){
				case InType_LoginPsd:
					setTitle(R.id.com_title_title, "登录密码");
					mTipsTextView.setText("您可以通过以下方式修改登录密码");
				break;
				case InType_PayPsd:
					setTitle(R.id.com_title_title, "支付密码");
					mTipsTextView.setText("您可以通过以下方式修改支付密码");
				break;
			}
		}
	}
	
	@OnClick({
			R.id.com_title_back,
			R.id.choose_modify_psd_remeber_psd,
			R.id.choose_modify_psd_forget_psd,
			R.id.choose_modify_psd_contact_service})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.choose_modify_psd_remeber_psd:{
			Intent intent = new Intent();
			intent.putExtra("inType", mIntype);
			// The remeber_psd button sends modifyType 1 and the forget_psd button below sends 0.
			// Both forward the current entry type.
			intent.putExtra("modifyType", 1);
			startFragment(mActivity, ModifyPsdFragment.newIntence(), intent);
		}
			break;
		case R.id.choose_modify_psd_forget_psd:{
			Intent intent = new Intent();
			intent.putExtra("inType", mIntype);
			intent.putExtra("modifyType", 0);
			startFragment(mActivity, ModifyPsdFragment.newIntence(), intent);
		}
			break;
		case R.id.choose_modify_psd_contact_service:
			CommonUtils.callContactService(mActivity);
			break;
		}
	}
	
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
    	float va = (Float) animation.getAnimatedValue();
    	// The offset is width*(1-va). On a 1080 px wide screen, va 0 puts the view at 1080 (fully
    	// off to the right), va 0.5 puts it at 540, and va 1 puts it at 0, where it rests.
    	ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity)*va);
	}
	
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
	}
	
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
    	float va = (Float) animation.getAnimatedValue();
    	// Same formula, but va falls from 1 to 0, so the view slides back out past the right edge.
    	ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity)*va);
	}
	
	public void finishFragment(){
	    super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		// Returns the runtime simple class name, so a subclass would report its own name.
		return this.getClass().getSimpleName();
	}
}
