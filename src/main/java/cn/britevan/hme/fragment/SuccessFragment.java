/*
 * Shows the result screen after an order or booking, using the "inType" extra to pick one of seven
 * entry constants. initShowView sets the title, text and button labels for scan-order types (1, 2,
 * 5, 6) and booking types (3, 4). Button one opens MyOrderFragment with extras that depend on the
 * type. Button two opens AboutActivity or shares the shop stored app-wide. The back key goes
 * through backHome, which removes fragments from the stack according to the entry type and shows
 * the bottom fragment before finishing. A single static instance is reused through newIntence.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.AboutActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.CommonUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 下单成功界面
 */
public class SuccessFragment extends BaseFragment {

	/**
	 * Each constant is a possible "inType" value, and it decides the labels, where button one goes
	 * and what backHome removes.
	 */
	public static final int OrderSuccess = 0;//我的——订单——未消费订单中点餐成功
	public static final int ScanToOrderSuccess = 1;//主页——附近商家——扫码点菜猫后点餐成功
	public static final int ScanToDishsSuccess = 2;//首页——附近——商家——扫一扫——点餐成功
	public static final int OnlyAppoint_InShop_OrderSuccess = 3;//预约成功（不需要点菜）——商家页面
	public static final int OnlyAppoint_InMap_OrderSuccess = 4;//预约成功（不需要点菜）——地图界面
	public static final int Home_ScanToOrderSuccess = 5;//首页——扫码成功成功（扫商家-点餐）
	public static final int Home_ScanToDishsSuccess = 6;//首页——扫码成功成功（扫商家-点餐）
	
	private BaseFragmentActivity mActivity;
	
	/**
	 * 对象跳转
	 */
	public static SuccessFragment mFragment;
	private SharePopWindow mSharePopWindow;
	
	@ViewInject(R.id.fragment_success_title)
	private TextView mSuccessTitle;
	
	@ViewInject(R.id.fragment_success_content)
	private TextView mSuccessContent;
	
	@ViewInject(R.id.fragment_success_btn1)
	private TextView mSuccessBtn1;
	
	@ViewInject(R.id.fragment_success_btn2)
	private TextView mSuccessBtn2;
	
	/**
	 * -1=默认,0=我的——订单——未消费订单中点餐成功
	 */
	private int mInType = -1;
	private String mOrderCode;
	
	private long mShopId = -1;
	
	/**
	 * Creates the static instance on the first call and returns that same object afterwards.
	 */
	public static SuccessFragment newIntence() {
		
		if (mFragment == null) {
			mFragment = new SuccessFragment();
		}
		
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Injection binds the @ViewInject fields here, so they are ready when onActivityCreated
		// calls initShowView.
		mView = View.inflate(getActivity(), R.layout.fragment_success,null);
		ViewUtils.inject(this, mView);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView has bound the views; initData ends in initShowView, which writes
		// to them.
		initView();
		initData();
	}

	private void initView() {
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
		
		mActivity = (BaseFragmentActivity) getActivity();
		mSharePopWindow = new SharePopWindow(mActivity);
	}
	
	private void initData() {
		if (getIntent() != null) {
			// A missing extra gives -1, which matches no case: the texts stay as in the layout,
			// both buttons do nothing, and backHome takes its default branch.
			mInType = getIntent().getIntExtra("inType", -1);
			
			switch (mInType) {
			case OrderSuccess:
				mOrderCode = getIntent().getStringExtra("orderCode");
				break;
			case OnlyAppoint_InShop_OrderSuccess:
			case OnlyAppoint_InMap_OrderSuccess:
				mOrderCode = getIntent().getStringExtra("orderCode");
				mShopId = getIntent().getLongExtra("shopId", -1);
				break;
			}
			
			initShowView();
		}
	}
	
	/**
	 * 根据状态显示不同的界面UI
	 */
	private void initShowView() {
		
		// OrderSuccess (0) has no case here, so for it the layout's own texts remain.
		switch (mInType) {
		
		case ScanToOrderSuccess:
		case ScanToDishsSuccess:
		case Home_ScanToOrderSuccess:
		case Home_ScanToDishsSuccess:
			mSuccessTitle.setText("点菜成功");
			mSuccessContent.setText("请等待服务员处理...");
			mSuccessBtn1.setText("查看订单");
			mSuccessBtn2.setText("了解点餐猫");
			break;
		case OnlyAppoint_InShop_OrderSuccess:
		case OnlyAppoint_InMap_OrderSuccess:
			mSuccessTitle.setText("预定成功");
			mSuccessContent.setText("请放心前往就餐");
			mSuccessBtn1.setText("查看订单");
			mSuccessBtn2.setText("通知朋友");
			break;
		}
	}
	
	@OnClick({R.id.fragment_success_btn1,R.id.fragment_success_btn2})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		
		case R.id.fragment_success_btn1:
			Intent data = new Intent();
			switch (mInType) {
			case OrderSuccess:
				// Every branch first calls removeScanHomeToNowFragment and then opens the orders
				// screen; types 0, 3 and 4 send inType 1, and scan types send inType 4 with
				// showIndex 1.
				removeScanHomeToNowFragment();
				data.putExtra("inType", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			case ScanToOrderSuccess:
				removeScanHomeToNowFragment();
				data.putExtra("inType", 4);
				data.putExtra("showIndex", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			case ScanToDishsSuccess:
				removeScanHomeToNowFragment();
				data.putExtra("inType", 4);
				data.putExtra("showIndex", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			case OnlyAppoint_InShop_OrderSuccess:
				removeScanHomeToNowFragment();
				data.putExtra("inType", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			case OnlyAppoint_InMap_OrderSuccess:
				removeScanHomeToNowFragment();
				data.putExtra("inType", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			case Home_ScanToOrderSuccess:
			case Home_ScanToDishsSuccess:
				removeScanHomeToNowFragment();
				data.putExtra("inType", 4);
				data.putExtra("showIndex", 1);
				startFragment(mActivity, MyOrderFragment.newIntence(), data);
				break;
			}
			break;
		case R.id.fragment_success_btn2:
			switch (mInType) {
			case ScanToOrderSuccess:
			case ScanToDishsSuccess:
			case Home_ScanToOrderSuccess:
			case Home_ScanToDishsSuccess:
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
				break;
			case OnlyAppoint_InShop_OrderSuccess:
			case OnlyAppoint_InMap_OrderSuccess:
				// The id comes from the app-wide value stored by ShopDetailsFragment before
				// booking; a value of 0 or less shows a failure toast.
				if (MyApplication.getAppShopId() > 0)
					mSharePopWindow.showBottomPop(MyApplication.getAppShopId());
				else
					toast("分享失败");
				break;
			}
			break;
		}
	}
	
	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		
		// Only for ScanToDishsSuccess, and only after the show animation ends, the dish-selection
		// fragment is removed from the stack.
		if (mInType == ScanToDishsSuccess)
			removeFragment(OrderDishsSelectedFragment.class.getSimpleName());
	}
	
	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		
		float va = (Float) animation.getAnimatedValue();
		
		ViewHelper.setAlpha(mView, va);
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50)-CommonUtils.dip2px(mActivity, 50)*va);
	}
	
	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		
		float va = (Float) animation.getAnimatedValue();
		
		ViewHelper.setAlpha(mView, va);
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50)-CommonUtils.dip2px(mActivity, 50)*va);
	}
	
	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backHome runs for every key that reaches this method, before the superclass result is
		// returned.
		backHome();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回首页MAP
	 */
	private void backHome() {
		
		switch (mInType) {
		case OrderSuccess://我的——订单——未消费订单中点餐成功
			removeScanHomeToNowFragment();
			showButtomFragment();
			finishFragment();
			break;
		case ScanToOrderSuccess://主页——附近商家——扫码点菜猫后点餐成功
		case ScanToDishsSuccess://首页——附近——商家——点餐成功
		case Home_ScanToOrderSuccess://首页——扫码成功成功（扫商家-点餐）
		case Home_ScanToDishsSuccess://首页——扫码成功成功（扫商家-点餐）
			removeScanHomeToNowFragment();
			showButtomFragment();
			finishFragment();
			break;
		case OnlyAppoint_InShop_OrderSuccess://预约成功（不需要点菜）——商家页面
			// A booking made from the shop page removes the shop-details fragment and this
			// fragment by name, not the scan stack.
			removeFragment(ShopDetailsFragment.class.getSimpleName(),mThisFragment.getClass().getSimpleName());
			showButtomFragment();
			finishFragment();
			break;
		case OnlyAppoint_InMap_OrderSuccess://预约成功（不需要点菜）——地图界面
			removeScanHomeToNowFragment();
			showButtomFragment();
			finishFragment();
			break;
		default:
			// Unknown types, including -1, only show the bottom fragment and finish, without
			// removing any other fragment.
			showButtomFragment();
			finishFragment();
			break;
		}
	}
	
	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
}
