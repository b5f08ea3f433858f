/*
 * Shows the bill for one order passed in as the "payInfo" extra: dish lines fill a ListView, a
 * header shows order, shop, table, head count and open time, and a footer shows the fee rows, the
 * amount due, a tip and the "look all" and pay buttons. Setup runs onCreate, then initData,
 * initView, showOrderPayInfo and initListener, in that order, because each step reads views or the
 * adapter built by the one before. Paying posts the order number to the order-pay API and then
 * either opens the returned link in WebActivity or treats the order as paid. Every finish sets
 * MyOrderFragment.isRefreshEatingList.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.SelfHelpBillListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelfHelpBillActivity extends OldBaseActivity {

	/**
	 * Entry type compared with mInType in back(); both branches there currently do the same thing.
	 */
	public static final int OrderSuccess = 0;
	
	@ViewInject(R.id.self_help_bill_listview)
	private ListView mListView;
	
	private View mHeaderView;
	private View mFooterView;
	
	/**
	 * Stays -1 when the intent carries no "inType" extra, which sends back() to its default
	 * branch.
	 */
	private int mInType = -1;
	private OrderPayInfo mCheckOrderPayInfo;
	private SelfHelpBillListAdapter mAdapter;
	
	private String mOrderCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_help_bill);
		initData();
	}
	
	/**
	 * 初始化view，在有数据的时候才调用这个方法
	 */
	private void initView() {
		mHeaderView = View.inflate(this, R.layout.self_help_bill_header, null);
		mFooterView = View.inflate(this, R.layout.self_help_bill_footer, null);
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		// Needs mCheckOrderPayInfo set first; the adapter is built over its detail list and also
		// supplies the dish total shown in the footer.
		mAdapter = new SelfHelpBillListAdapter(this, mCheckOrderPayInfo.detail);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		setTextString(R.id.com_title_title, "自助结账");
		
		if(getIntent()!=null){
			mInType = getIntent().getIntExtra("inType", -1);
			mCheckOrderPayInfo = (OrderPayInfo) getIntent().getSerializableExtra("payInfo");
			// Without pay info, no header, footer, adapter or listeners are created, so the list
			// stays empty and only the title bar works.
			if(mCheckOrderPayInfo!=null){
				Loggers.e("mCheckOrderPayInfo!=null");
				initView();
				showOrderPayInfo();
			}
		}
	}
	
	private void initListener(){
		// The "look all" button shows only when there are more dishes than the adapter shows by
		// default, e.g. a default of 5 with 8 dishes leaves it visible.
		if(mAdapter.defualtShowSize >= mCheckOrderPayInfo.detail.size()){
			mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.GONE);
		}else {
			mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.VISIBLE);
		}
		mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Expands the list once and hides the button, so it cannot be pressed again.
				mAdapter.showAll();
				mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.GONE);
			}
		});
		mFooterView.findViewById(R.id.self_help_bill_pay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startToPay(mCheckOrderPayInfo.orderNo);
			}
		});
	}
	
	private void showOrderPayInfo(){
		TextView orderNoTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_order_number);
		TextView shopNameTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_shop_name);
		TextView otherTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_others);
		TextView startTimeTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_start_time);
		
		TextView dishMoneyTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_dish_moeny);
		TextView zheKouTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_zhe_kou);
		TextView baoFangTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_bao_fang);
		TextView fuWuTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_fuwu);
		TextView mianLinTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_mian_lin);
		TextView yuFuTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_yu_fu);
		TextView sumMoenyTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_sum_money);
		TextView tipsTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_tips);
		
		orderNoTView.setText("订单编号："+mCheckOrderPayInfo.orderNo);
		shopNameTView.setText(mCheckOrderPayInfo.shopName);
		String tw = "台位：" + mCheckOrderPayInfo.shopAreaName;
		tw += "   人数：" + mCheckOrderPayInfo.peopleNumber;
		otherTView.setText(tw);
		String dateTime = DateTimeUtil.getDataTime(mCheckOrderPayInfo.openTime);
		startTimeTView.setText(dateTime);
		
		String rmb = getResources().getString(R.string.rmb);
		// The dish amount comes from the adapter's sum over the detail list, not from a field of
		// the pay info.
		dishMoneyTView.setText(rmb + mAdapter.getDishTotalMoney());
		
		// An empty rate counts as 0 and hides the row; any other text must parse as a float or
		// parseFloat throws.
		float zk = StringUtils.isEmputy(mCheckOrderPayInfo.ratePerson)
				? 0 : Float.parseFloat(mCheckOrderPayInfo.ratePerson);
		//折扣
		if(StringUtils.isEmputy(mCheckOrderPayInfo.ratePerson)
				|| zk == 0 ){
			zheKouTView.setVisibility(View.GONE);
		}else {
			String zks = "";
			// A rate of exactly 1 is shown as "no discount" instead of being formatted by
			// MoneyUtils.
			if(zk == 1){
				zks = "没有折扣";
			}else {
				zks = MoneyUtils.getZheKouString(mCheckOrderPayInfo.ratePerson);
			}
			zheKouTView.setText("折扣        "+zks);
		}
		
		//包房费
		if(StringUtils.isEmputy(mCheckOrderPayInfo.roomFee)
				|| Float.parseFloat(mCheckOrderPayInfo.roomFee) == 0){
			baoFangTView.setVisibility(View.GONE);
		}else {
			// Only the room fee goes through getNoZeroNumber; the other fee rows print the raw
			// string.
			baoFangTView.setText("包房费      "+rmb+MoneyUtils.getNoZeroNumber(mCheckOrderPayInfo.roomFee));
		}
		
		//服务费
		if(StringUtils.isEmputy(mCheckOrderPayInfo.serviceFee) 
				|| Float.parseFloat(mCheckOrderPayInfo.serviceFee) == 0){
			fuWuTView.setVisibility(View.GONE);
		}else {
			fuWuTView.setText("服务费      "+rmb+mCheckOrderPayInfo.serviceFee);
		}
		//免零
		if(StringUtils.isEmputy(mCheckOrderPayInfo.nonZero)
				|| Float.parseFloat(mCheckOrderPayInfo.nonZero) == 0){
			mianLinTView.setVisibility(View.GONE);
		}else {
			mianLinTView.setText("免零        "+rmb+mCheckOrderPayInfo.nonZero);
		}
		//预付款
		if(StringUtils.isEmputy(mCheckOrderPayInfo.orderPayMoney)
				|| Float.parseFloat(mCheckOrderPayInfo.orderPayMoney) == 0){
			yuFuTView.setVisibility(View.GONE);
		}else {
			yuFuTView.setText("预付款    "+rmb+mCheckOrderPayInfo.orderPayMoney);
		}
		
		// rs is both the amount shown as the sum and the value that picks the tip: zero shows the
		// prepaid tip, below zero the refund-as-points tip, above zero no tip.
		String rs = MoneyUtils.sub(mCheckOrderPayInfo.orderPayMoney, mCheckOrderPayInfo.totalMoney);
		if(Double.parseDouble(rs) == 0){
			tipsTView.setText("您已预付，点击确认结账按钮即可结账");
		}else if (Double.parseDouble(rs) < 0) {
			tipsTView.setText("您的预付款金额大于实际消费金额，\n多余金额将以积分形式退还到您的账户中");
		}else {
			tipsTView.setVisibility(View.GONE);
		}
		
		sumMoenyTView.setText(rmb+rs);
		
		// Listeners are attached only after the footer is filled and the adapter exists, because
		// initListener reads both.
		initListener();
	}
	
	@OnClick({R.id.com_title_back})
	public   void ClickMethod(View v) {
		switch (v.getId()) {
		 case R.id.com_title_back://返回按钮

			back();
			break;
		 default:
		 }
	}

	@Override
	public void initFinish()
	{
		super.initFinish();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Set after every finish, whatever the exit path, so the order list reloads the
		// in-progress orders next time it is shown.
		MyOrderFragment.isRefreshEatingList = true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	

	/**
	 * 根据入口返回
	 */
	private void back() {
		// Both cases pop the activities stacked between ShopDetailsActivity and this one, then go
		// back.
		switch (mInType) {
		case OrderSuccess:
			BaseActivityManager.getIntance().popBetween(
					ShopDetailsActivity.class.getSimpleName(), this);
			Back();
			break;
		default:
			BaseActivityManager.getIntance().popBetween(
					ShopDetailsActivity.class.getSimpleName(), this);
			Back();
			break;
		}
	}
	
	/**
	 * 发起支付请求，返回支付链接时打开网页支付，否则视为支付成功
	 */
	private void startToPay(String orderNo) {

		// The loading dialog is dismissed in both callbacks below, on error and on success.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this,
				HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param, new String[] {
						"userId", "orderNo", "loginRandCode" },
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(SelfHelpBillActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						MyApplication.dismissLoading(SelfHelpBillActivity.this);
						
						try {
							// A missing "data" key throws and the empty catch swallows it, leaving
							// this screen as it is with the loading dialog already dismissed.
							String url = json.getString("data");
							if(url!=null&&!url.equals("")){
								Intent intent = new Intent();
								intent.setClass(SelfHelpBillActivity.this, WebActivity.class);
								intent.putExtra("url", url);
								// Tells WebActivity it was opened from this payment flow, using
								// the value 1.
								intent.putExtra("inType", 1);
								startActivity(intent);
							}else{
								// An empty link means no online payment step is needed, so the
								// order counts as paid and the list is flagged for refresh.
								toast("支付成功");
								MyOrderFragment.isRefreshEatingList = true;
								Back();
							}
						} catch (Exception e) {
						}
					}
				});
	}
}
