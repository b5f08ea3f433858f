/*
 * Lists the user's bound accounts and returns the one picked to the fragment that started this
 * one, with result code 1 and the AccountInfo under the key "account". The list is refreshed when
 * the slide-in animation ends and again each time the fragment resumes. Tapping bind opens the
 * shared BinderAccountFragment instance. Each call to newIntence builds a new instance, so no
 * state carries over between uses.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.view.AccountListLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 选择账户
 */
public class ChooseAccountFragment extends BaseFragment {

	@ViewInject(R.id.accountlist_layout)
	private AccountListLayout accountListLayout1;
	private BaseFragmentActivity mActivity;
	//密码类型
	private int mIntype = 0;

	public static ChooseAccountFragment newIntence() {
		ChooseAccountFragment chooseAccountFragment = new ChooseAccountFragment();
		return chooseAccountFragment;
	}

	/**
	 * Fragment切换结束执行
	 */
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		accountListLayout1.refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_choose_account,
				null);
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
	 * 初始化视图
	 */
	private void initView() {
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1f, 0f)).setDuration(400);
		// The host activity must be a BaseFragmentActivity or this cast throws ClassCastException.
		mActivity = (BaseFragmentActivity) getActivity();
	}

	private void initData() {
		setTitle(R.id.com_title_title, "选择账户");
	}

	private void initListener() {
		accountListLayout1.setBindOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				// Opens the add-account form with an empty intent; it is not started for a result.
				startFragment(mActivity, BinderAccountFragment.newIntence(), intent2);
			}
		});
		accountListLayout1.setChooseAccountListener(new AccountListLayout.ChooseAccountListener() {
			
			@Override
			public void dataBack() {
			}
			
			@Override
			public void chooseAccount(AccountInfo account) {
				Intent intent=new Intent();
				intent.putExtra("account", account);
				// Result code 1 is set before finishing, so the caller receives the chosen account
				// when this fragment closes.
				setResult(intent, 1);
				finishFragment();
			}
		});
	}

    @OnClick({R.id.com_title_back,R.id.fragment_binder_account_ok,R.id.choose_modify_psd_forget_psd,R.id.choose_modify_psd_contact_service})
    public void ClickMethod(View v) {
      switch (v.getId()) {
      case R.id.com_title_back:
          finishFragment();
          break;
      case  R.id.choose_modify_psd_forget_psd:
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
		// The offset is screen width times (1 - value): one full width off to the right at 0 and
		// in place at 1.
		ViewHelper.setTranslationX(mView, CommonUtils
				.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	/**
	 * Fragment显示动画 结束时候执行的动画
	 */
	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// Loads the account list once the view has finished sliding into place.
		accountListLayout1.refreshData();
	}

	/**
	 * Fragment退回动画 更新属性
	 */
	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		// The value runs from 1 to 0 here, so the same formula slides the view back out to the
		// right.
		ViewHelper.setTranslationX(mView, CommonUtils
				.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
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

}
