/*
 * Shows a result screen after ordering, dish selection, a booking or a withdrawal, with the title,
 * message and two button labels chosen by an integer type read from the launching intent. onCreate
 * builds the share popup, then initData reads the type (and, for some types, the order code and
 * shop id) and initShowView fills in the texts. Button clicks, the back key and initFinish all
 * switch on that same stored type. It decides which activities to pop through BaseActivityManager,
 * which MainActivity tab to show, and whether to open the about page or the share popup.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.popwindow.SharePopWindow;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 成功页面
 */
public class SuccessActivity extends OldBaseActivity {

	// 未支付订单
	public static final int OrderSuccess = 0;
	// 扫码后点菜成功(未支付)
	public static final int ScanToOrderSuccess = 1;
	// 直接点菜成功(未支付)
	public static final int ScanToDishsSuccess = 2;
	// 线下预订成功(已支付)
	public static final int OnlyAppoint_InShop_OrderSuccess = 3;
	// 线上预订成功(已支付)
	public static final int OnlyAppoint_InMap_OrderSuccess = 4;
	// 我的预订成功(未支付)
	public static final int Home_ScanToOrderSuccess = 5;
	// 我的预订点菜成功(未支付)
	public static final int Home_ScanToDishsSuccess = 6;
	// 提现成功页面
	public static final int WithCashSuccess = 7;

	/**
	 * These four views are injected by xUtils from these ids. initShowView dereferences them
	 * without null checks.
	 */
	@ViewInject(R.id.fragment_success_title)
	private TextView mSuccessTitle;
	@ViewInject(R.id.fragment_success_content)
	private TextView mSuccessContent;
	@ViewInject(R.id.fragment_success_btn1)
	private TextView mSuccessBtn1;
	@ViewInject(R.id.fragment_success_btn2)
	private TextView mSuccessBtn2;

	// 跳转类型
	private int mInType = -1;
	// 订单编号
	private String mOrderCode;
	// 店铺id
	private long mShopId = -1L;
	/**
	 * Created once in initView and reused for every share click.
	 */
	private SharePopWindow mSharePopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_success);
		// initView must run before any click can reach mSharePopWindow, and initData fills the
		// texts only after the content view is set.
		initView();
		initData();
	}

	/**
	 * 初始化分享弹窗
	 */
	private void initView() {
		mSharePopWindow = new SharePopWindow(this);
	}

	private void initData() {
		if (getIntent() != null) {
			// A missing inType leaves -1, which matches no case here or in initShowView. The
			// layout's default texts stay, and neither button does anything.
			mInType = getIntent().getIntExtra("inType", -1);
			switch (mInType) {
			// 移动端下单页面
			case OrderSuccess:
				// Only OrderSuccess and the two booking types store extras; the dish and
				// withdrawal types keep the defaults of null and -1.
				mOrderCode = getIntent().getStringExtra("orderCode");
				break;
			// 线下和线上预订(立即点菜或稍候点菜)
			case OnlyAppoint_InMap_OrderSuccess:
			case OnlyAppoint_InShop_OrderSuccess:
				mOrderCode = getIntent().getStringExtra("orderCode");
				// Defaults to -1 when the extra is absent. The share button reads
				// MyApplication.getAppShopId rather than this field.
				mShopId = getIntent().getLongExtra("shopId", -1);
				break;
			}
			initShowView();
		}
	}

	/**
	 * @Method initShowView @Description 显示不同类型的数据
	 */
	private void initShowView() {
		// OrderSuccess (0) has no case here and falls to default, so its page keeps the layout's
		// texts.
		switch (mInType) {
		// 点菜模块
		case ScanToOrderSuccess:
		case ScanToDishsSuccess:
		case Home_ScanToOrderSuccess:
		case Home_ScanToDishsSuccess:
			mSuccessTitle.setText("点菜成功");
			mSuccessContent.setText("请等待服务员处理...");
			mSuccessBtn1.setText("查看订单");
			mSuccessBtn2.setText("了解点餐猫");
			break;
		// 预订模块
		case OnlyAppoint_InMap_OrderSuccess:
		case OnlyAppoint_InShop_OrderSuccess:
			mSuccessTitle.setText("预定成功");
			mSuccessContent.setText("请放心前往就餐");
			mSuccessBtn1.setText("查看订单");
			mSuccessBtn2.setText("通知朋友");
			break;
		// 提现状态
		case WithCashSuccess:
			mSuccessTitle.setText("提现申请成功");
			mSuccessContent.setText("我们将在2个工作日内处理");
			mSuccessBtn1.setText("返回首页");
			mSuccessBtn2.setText("了解点餐猫");
			break;
		default:
			break;
		}
	}

	@OnClick({ R.id.fragment_success_btn1, R.id.fragment_success_btn2 })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		// 点击查看订单
		case R.id.fragment_success_btn1:
			Intent data = new Intent();
			// Every order type except withdrawal returns to MainActivity, opens tab 3 and closes
			// this page; the order and appointment types pass inType 1, the dish types pass
			// inType 4 with showIndex 1.
			switch (mInType) {
			// 移动端下单
			case OrderSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 1));
				break;
			// 扫码点菜
			case ScanToOrderSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 4).putExtra(
						"showIndex", 1));
				break;
			// 进入点菜
			case ScanToDishsSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 4).putExtra(
						"showIndex", 1));
				break;
			// 线下预定
			case OnlyAppoint_InShop_OrderSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 1));
				break;
			// 线上预定
			case OnlyAppoint_InMap_OrderSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 1));
				break;
			// 我的预订点菜
			case Home_ScanToOrderSuccess:
			case Home_ScanToDishsSuccess:
				BaseActivityManager.getIntance().popBetween(
						MainActivity.class.getSimpleName(), this);
				MainActivity.showTab(3, data.putExtra("inType", 4).putExtra(
						"showIndex", 1));
				break;
			// 跳过将要显示的至首页
			case WithCashSuccess:
				backHome();
				break;
			}
			// Types 0 to 6 close this page here. Withdrawal (7) is already closed inside backHome,
			// and -1 or unknown types do nothing, so the numeric order of the type codes matters.
			if (mInType >= OrderSuccess && mInType < WithCashSuccess) Back();
			break;
		// 点击了解点餐猫或通知朋友
		case R.id.fragment_success_btn2:
			// OrderSuccess and unknown types have no case, so this button does nothing for them.
			switch (mInType) {
			case ScanToOrderSuccess:
			case ScanToDishsSuccess:
			case Home_ScanToOrderSuccess:
			case Home_ScanToDishsSuccess:
			case WithCashSuccess:
				Intent intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				break;
			// 分享
			case OnlyAppoint_InShop_OrderSuccess:
			case OnlyAppoint_InMap_OrderSuccess:
				// A shop id of 0 or below shows a failure toast instead of the popup.
				if (MyApplication.getAppShopId() > 0) {
					mSharePopWindow.showBottomPop(MyApplication.getAppShopId());
				} else {
					toast("分享失败");
				}
				break;
			}
			break;

		}
	}

	@Override
	public void initFinish() {
		// Runs the base hook first. Then, only for direct dish ordering (type 2), it calls
		// popBetween with the dish-selection activity's name.
		super.initFinish();
		// 移除选菜页面
		if (mInType == ScanToDishsSuccess) {
			BaseActivityManager.getIntance().popBetween(
					OrderDishsSelectedActivity.class.getSimpleName(), this);
		}
	}

	@Override
	/** 键盘按键事件 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first goes through backHome, which closes this page. The superclass still
		// receives the key, and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) backHome();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Method backHome @Description 处理不同页面返回键含义
	 */
	private void backHome() {
		// Offline bookings (type 3) call popBetween with ShopDetailsActivity's name. Every other
		// listed type uses MainActivity's name.
		switch (mInType) {
		// 移动端下单模块
		case OrderSuccess:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			break;
		// 扫码模块
		case ScanToOrderSuccess:
		case ScanToDishsSuccess:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			break;
		// 线下预订成功
		case OnlyAppoint_InShop_OrderSuccess:
			BaseActivityManager.getIntance().popBetween(
					ShopDetailsActivity.class.getSimpleName(), this);
			break;
		// 线上预订
		case OnlyAppoint_InMap_OrderSuccess:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			break;
		case Home_ScanToOrderSuccess:
		case Home_ScanToDishsSuccess:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			break;
		case WithCashSuccess:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			break;
		}
		// Back runs for every type, including -1 or unknown ones that skip the switch.
		Back();
	}
}
