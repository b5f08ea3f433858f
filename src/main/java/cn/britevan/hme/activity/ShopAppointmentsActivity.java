/*
 * Shows the user's valid reservations at one shop as swipeable pages, loads each order's detail
 * only when needed, and lets the user check an order in at a table. onCreate injects the views and
 * then initData reads the intent extras. Only when the shop id, the table id and a non-empty order
 * list are all present does it build the pager, attach the listeners and request the first order's
 * detail. Parsed details are cached in a map keyed by order number, which the adapter also
 * receives, and each cached result triggers refreshShowData.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ShopAppointmentsPagerAdapter;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.SuccessFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.model.OrderDetailDO;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.MyMultiViewPager1;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopAppointmentsActivity extends OldBaseActivity {
	@ViewInject(R.id.shop_appointments_viewpager)
	private MyMultiViewPager1 mViewPager;
	@ViewInject(R.id.shop_appointments_table_area_name)
	private TextView mTableAreaName;
	@ViewInject(R.id.shop_appointments_shop_order_count)
	private TextView mShopOrderCount;
	/**
	 * Both ids default to -1 when the extra is absent, and initData treats -1 as "skip all setup".
	 */
	private long mShopId, mTableId;
	private ArrayList<OrderDO> mOrderList;
	private ShopAppointmentsPagerAdapter mPagerAdapter;
	/**
	 * Created in initData before initView, so the adapter never receives null; getOrderDetails
	 * adds entries to it.
	 */
	private HashMap<String, OrderDetailDO> mOrderDetailsHashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_appointments);
		// Injection must run before initData, because initData writes to the injected TextViews.
		ViewUtils.inject(this);
		setRightFling(false);
		initData();
	}

	public void initView() {
		mViewPager.setOffscreenPageLimit(4);
		// 左边距和右边距
		mViewPager.setMagin(CommonUtils.dip2px(this, 20f));
		// 左右图之间的间距
		mViewPager.setViewMagin(CommonUtils.dip2px(this, 10f));

		mPagerAdapter = new ShopAppointmentsPagerAdapter(this, mOrderList,
				mOrderDetailsHashMap);
		mViewPager.setAdapter(mPagerAdapter);
	}

	public void initData() {
		mShopId = getIntent().getLongExtra("shopId", -1);
		mTableId = getIntent().getLongExtra("tableId", -1);
		mOrderList = (ArrayList<OrderDO>) getIntent().getSerializableExtra(
				"orderList");
		// If any check fails, the pager gets no adapter and no listeners, but the annotated title
		// buttons still respond.
		if (mShopId != -1 && mTableId != -1 && mOrderList != null && mOrderList.size() > 0) {
			mOrderDetailsHashMap = new HashMap<String, OrderDetailDO>();
			mShopOrderCount.setText("您在本店有"+mOrderList.size()+"个有效的预定订单");
			// initView must come before initListener, which calls
			// mPagerAdapter.setOnItemClickListener and would hit a null adapter otherwise.
			initView();
			initListener();
			// Only the first order is fetched up front; the others are fetched when their page is
			// selected.
			getOrderDetails(mOrderList.get(0).orderNo);
			mTableAreaName.setText(mOrderList.get(0).shopName);
		}
	}

	public void initListener() {
		mViewPager.setOnPageChangeListener(new MyMultiViewPager1.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// In-flight requests are not tracked, so selecting a page again before its reply
				// arrives sends a duplicate request. The refresh below runs either way and redraws
				// from whatever is cached.
				if (mOrderDetailsHashMap
						.get(mOrderList.get(position).orderNo) == null) {
					getOrderDetails(mOrderList.get(position).orderNo);
				}
				mPagerAdapter.refreshShowData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPagerAdapter.setOnItemClickListener(new ShopAppointmentsPagerAdapter.onItemClickListener() {

			@Override
			public void onItemClick(View v, int type, int position) {
				// Only type 2 (check in this order) does anything; other click types are ignored.
				switch (type) {
				case 2:
					scanToOrder(mOrderList.get(position).orderNo);
					break;

				default:
					break;
				}
			}
		});

	}

	@OnClick({ R.id.com_title5_left1, R.id.com_title5_right2})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title5_left1:
			Back();
			break;
		case R.id.com_title5_right2://扫码下单
			// Passes the shop and table ids with inType 3. RunMode 2 opens DishsActivity;
			// otherwise the application shows the dish fragment. Either way this screen then
			// closes.
			Intent intent = new Intent();
			intent.putExtra("shopId", mShopId);
			intent.putExtra("tableId", mTableId);
			intent.putExtra("inType", 3);
			if (MainActivity.RunMode == 2){
				intent.setClass(this, DishsActivity.class);
				startActivity(intent);
			}else{
				MyApplication.showOrderDishsFragment(intent);
			}				
			Back();
			break;

		default:
			break;
		}
	}

	private void getOrderDetails(String orderNo) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/order/cy/get-order-detail.api", param,
				new String[] { "userId", "loginRandCode", "orderNo" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						Loggers.e("getOrderDetails onError=" + msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("getOrderDetails onBack=" + json.toString());
						try {

							// The "data" field is read as a string, re-parsed, and then converted
							// to OrderDetailDO through a Gson type token.
							JSONObject data = new JSONObject(json
									.getString("data"));
							OrderDetailDO temps = JsonUtil.fromJson(
									data.toString(),
									new TypeToken<OrderDetailDO>() {
									}.getType());
							if (temps != null) {
								// The entry is keyed by the orderNo inside the response, not the
								// one requested. onPageSelected finds it only if the two match. A
								// missing field or a null orderInfo throws and is only logged.
								mOrderDetailsHashMap.put(temps.orderInfo.orderNo, temps);
								Loggers.e("mOrderDetailsHashMap size "
										+ mOrderDetailsHashMap.size());
								mPagerAdapter.refreshShowData();
							}
						} catch (Exception e) {
							Loggers.e(e.toString());
						}
					}
				});
	}

	/** 扫码下单(预定) */
	private void scanToOrder(String orderNo) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Here userId is sent as a string, whereas getOrderDetails puts the raw value.
		param.put("userId", new StringBuilder().append(
				MyApplication.getUserInfo().getUserId()).toString());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);

		MyApplication.getHtmlUitls()
				.xUtils(this, HttpRequest.HttpMethod.POST,
						"api/order/cy/set-order-in-shop.api", param,
						new String[] { "userId", "loginRandCode", "orderNo", "shopId", "tableId" },
						new HttpCallback() {
							@Override
							public void onError(String msg) {
								Loggers.e("getOrderDetailDishs onError=" + msg);
							}

							@Override
							public void onBack(JSONObject json) {
								Loggers.e("getOrderDetailDishs onBack="
										+ json.toString());
								try {
									// A false "succeed" produces no visible result; only the log
									// line shows it.
									if (json.getBoolean("succeed")) {
										// In RunMode 2, SuccessActivity opens on top and this
										// screen is not closed.
										if (MainActivity.RunMode == 2) {
											Intent intent = new Intent();
											intent.putExtra("inType", 5);
											intent.setClass(
													ShopAppointmentsActivity.this,
													SuccessActivity.class);
											ShopAppointmentsActivity.this.startActivity(intent);
										} else {
											// Otherwise the success fragment is shown through
											// MainActivity. If that activity is not registered, or
											// is not a BaseFragmentActivity, nothing is shown and
											// this screen stays open.
											OldBaseActivity bFragmentActivity = AppManager
													.getAppManager()
													.getBaseActivity(
															MainActivity.class
																	.getName());
											if (bFragmentActivity != null
													&& bFragmentActivity instanceof BaseFragmentActivity) {
												BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
												Intent intent = new Intent();
												intent.putExtra("inType", 5);
												bActivity.startShowFragment(
														SuccessFragment
																.newIntence(),
														intent);									
												Back();
											}
										}
									}

								} catch (Exception e) {
									Loggers.e(e.toString());
								}
							}
						});
	}
}
