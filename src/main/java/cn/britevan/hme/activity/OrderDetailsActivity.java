/*
 * Shows one restaurant order, found by the order number passed in the intent, as a header, a dish
 * list and, for consumed orders, a footer. onCreate builds the views and reads the entry mode.
 * initFinish then posts the detail request, and in consumed mode also a payment-serial request.
 * The callbacks copy the parsed models into the views and the shared dish list. The pay, scan and
 * cancel buttons start follow-up flows from the loaded order, and onResume reloads the details
 * after any pause so the screen shows the current state.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.OrderDetailsListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderDetailDO;
import cn.britevan.hme.model.OrderDishDO;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.popwindow.CancelOrderPopWindow;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailsActivity extends OldBaseActivity {
	/**
	 * Values of the "inType" intent extra: InType_Cousmed adds the consumed area and the footer
	 * and always hides the bottom action bar, while InType_NotCousme lets the order state decide
	 * which buttons show.
	 */
	public static final int InType_NotCousme = 0;
	public static final int InType_Cousmed = 1;
	/**
	 * Backing list shared with mDetailsListAdapter; it is cleared and refilled in place, so the
	 * adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	private List<OrderDishDO> mDishsData;
	/**
	 * Last successfully parsed order; it stays null until the first detail response, and the scan
	 * button does nothing until then.
	 */
	private OrderDetailDO mOrderDetailDO;
	private CancelOrderPopWindow mCancelOrderPopWindow;

	private TextView mOrderNoText;
	private TextView mCreateTime;
	private TextView mOrderType;
	private TextView mAppTime;
	private TextView mNeedRoom;
	private TextView mContact;
	private TextView mPrepareMoney;
	private TextView mShopIsCopy;
	private TextView mShopCopyTime;

	private ImageView mLogo;
	private TextView mShopName;

	private TextView mConsumedTitle;
	private TextView mFooterDishSum;
	private TextView mFooterZheKou;
	private TextView mFooterMianLing;
	private TextView mFooterPayMode;
	private TextView mFooterPayMoney;
	private TextView mEatStartTime;
	private TextView mEatEndTime;
	private OrderDetailsListAdapter mDetailsListAdapter;
	private LinearLayout mConsumedLin;
	private String mOrderNo;
	private int mIntype = InType_NotCousme;// 进入方式

	/**
	 * Bound by xUtils view injection rather than findViewById, and initView dereferences it, so
	 * the binding must be in place before initView runs.
	 */
	@ViewInject(R.id.order_details_dish_listview)
	private ListView mListView;
	private View mHeaderView;
	private View mFooterView;
	/**
	 * Set by onPause and cleared in initData, so the first onResume after creation skips a second
	 * fetch on top of the one initFinish makes.
	 */
	private boolean paused = false;// 是否有暂停过

	/**
	 * Order matters: initData uses mConsumedLin and mListView, which initView sets up, and
	 * initListener needs the popup that initView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_details);
		initView();
		initData();
		initListener();
	}

	public void onResume() {
		super.onResume();
		// Reloads only after an earlier pause, for example on return from the pay page or the
		// scanner, so a changed order state rebuilds the bottom buttons.
		if (this.paused) {
			getOrderDetails(mOrderNo);
		}
	}

	public void onPause() {
		super.onPause();
		this.paused = true;
	}

	/**
	 * The header is inflated without a parent and later added to the list, so it scrolls together
	 * with the dishes.
	 */
	private void initHeaderView() {
		mHeaderView = View.inflate(this, R.layout.order_details_header, null);
		mLogo = (ImageView) mHeaderView.findViewById(R.id.order_details_logo);
		mShopName = (TextView) mHeaderView.findViewById(R.id.order_details_shop_name);
		mOrderNoText = (TextView) mHeaderView.findViewById(R.id.order_details_order_no);
		mCreateTime = (TextView) mHeaderView.findViewById(R.id.order_details_cretae_time);
		mOrderType = (TextView) mHeaderView.findViewById(R.id.order_details_order_type);
		mAppTime = (TextView) mHeaderView.findViewById(R.id.order_details_app_time);//就餐时间
		mNeedRoom = (TextView) mHeaderView.findViewById(R.id.order_details_need_room);
		mContact = (TextView) mHeaderView.findViewById(R.id.order_details_contact);
		mPrepareMoney = (TextView) mHeaderView.findViewById(R.id.order_details_prepare_money);
		mShopIsCopy = (TextView) mHeaderView.findViewById(R.id.order_details_is_copy);
		mShopCopyTime = (TextView) mHeaderView.findViewById(R.id.order_details_copy_time);

		mConsumedLin = (LinearLayout) mHeaderView.findViewById(R.id.order_details_consumed_lin);
		mConsumedTitle = (TextView) mHeaderView.findViewById(R.id.order_details_eat_area);
		mEatStartTime = (TextView) mHeaderView.findViewById(R.id.order_details_eat_start_time);
		mEatEndTime = (TextView) mHeaderView.findViewById(R.id.order_details_eat_end_time);
	}

	/**
	 * Inflated only in consumed mode; in the other mode the footer fields stay null, and
	 * referCousmedView is reached only through getPaySerial, which runs only in consumed mode.
	 */
	private void initFooterView() {
		mFooterView = View.inflate(this, R.layout.order_details_footer, null);
		mFooterDishSum = (TextView) mFooterView.findViewById(R.id.order_details_footer_dish_sum);
		mFooterZheKou = (TextView) mFooterView.findViewById(R.id.order_details_footer_zhekou);
		mFooterMianLing = (TextView) mFooterView.findViewById(R.id.order_details_footer_mianlin);
		mFooterPayMode = (TextView) mFooterView.findViewById(R.id.order_details_footer_pay_mode);
		mFooterPayMoney = (TextView) mFooterView.findViewById(R.id.order_details_footer_pay_money);
	}

	private void initView() {
		setTextString(R.id.com_title_title, "订单详情");
		initHeaderView();
		// The header is added before setAdapter, since older Android releases require list headers
		// to be added before an adapter is set.
		mListView.addHeaderView(mHeaderView);
		mDishsData = new ArrayList<OrderDishDO>();
		mDetailsListAdapter = new OrderDetailsListAdapter(this, mDishsData);
		mListView.setAdapter(mDetailsListAdapter);
		findViewById(R.id.com_title_right1).setVisibility(View.GONE);
		findViewById(R.id.com_title_right2).setVisibility(View.GONE);

		mCancelOrderPopWindow = new CancelOrderPopWindow(this);
	}

	private void initData() {
		// The order number may be null if the extra is missing; only the pay button checks for
		// that before use.
		mOrderNo = getIntent().getStringExtra("orderNo");
		// Falls back to InType_NotCousme when the caller passes no mode.
		mIntype = getIntent().getIntExtra("inType", InType_NotCousme);

		// The consumed section and footer are chosen once here; a later reload does not change the
		// mode.
		if (mIntype == InType_Cousmed) {
			mConsumedLin.setVisibility(View.VISIBLE);
			initFooterView();
			mListView.addFooterView(mFooterView);
			mConsumedLin.setVisibility(View.VISIBLE);
		} else {
			mConsumedLin.setVisibility(View.GONE);
		}
		this.paused = false;
	}

	private void initListener() {
		// Cancelling happens only when the user confirms in the popup, never straight from the
		// button.
		this.mCancelOrderPopWindow.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrder(mOrderNo);
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.order_details_pay, R.id.order_details_scan,
			R.id.order_details_cancel })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.order_details_pay:
			// Pay is ignored while the order number is null or empty.
			if (mOrderNo != null && !"".equals(mOrderNo)) {
				startToPay(mOrderNo);
			}
			break;
		case R.id.order_details_cancel:
			this.mCancelOrderPopWindow.showCenterPop();
			break;

		case R.id.order_details_scan:// 去扫描
			// Scanning needs the loaded order, because the scanner extras come from its orderInfo.
			if (mOrderDetailDO != null && mOrderDetailDO.orderInfo != null) {
				Intent intent = new Intent();
				intent.setClass(this, ZXQRScanActivity.class);
				// A bookedNumber of 0 sends inType 3 plus the party size as "bookedPeople"; for
				// example, peopleNumber 4 gives bookedPeople 4. Any other value sends inType 1
				// with no party size.
				if (mOrderDetailDO.orderInfo.bookedNumber == 0) {// ///带到店点菜的进入
					intent.putExtra("bookedPeople", mOrderDetailDO.orderInfo.peopleNumber);
					intent.putExtra("inType", 3);
				} else {
					intent.putExtra("inType", 1);
				}
				intent.putExtra("orderNo", this.mOrderNo);
				intent.putExtra("shopId", mOrderDetailDO.orderInfo.shopId);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// Details are always requested; the payment serial is fetched only in consumed mode, where
		// the footer views exist.
		getOrderDetails(mOrderNo);
		if (mIntype == InType_Cousmed) {
			getPaySerial(mOrderNo);
		}
	}

	/**
	 * Builds a type-and-state line; for example orderType 1 with orderState 5 gives "订单类型：预定点菜
	 * 订单状态：未付款". Codes outside the switches add nothing, so an unknown type leaves only the state
	 * part.
	 */
	private void refreshView(OrderDetailDO orderDetailDO) {
		if (orderDetailDO != null) {
			displayImage(this.mLogo, orderDetailDO.orderInfo.shopLogoUrl);
			setStringToTextView("", orderDetailDO.orderInfo.shopName, this.mShopName);
			setStringToTextView("订单编号：", orderDetailDO.orderInfo.orderNo, this.mOrderNoText);
			setStringToTextView("下单时间：", orderDetailDO.orderInfo.createTime, this.mCreateTime);
			String orderType = "";
			switch (orderDetailDO.orderInfo.orderType) {
			case 1:
				orderType = "订单类型：预定点菜";
				break;
			case 2:
				orderType = "订单类型：预定未点菜";
				break;
			case 3:
				orderType = "订单类型：线上点菜";
				break;
			case 4:
				orderType = "订单类型：扫码(到店)点菜";
				break;
			}
			switch (orderDetailDO.orderInfo.orderState) {
			case 0:
				orderType += "    订单状态：已过期";
				break;
			case 1:
				orderType += "    订单状态：已取消";
				break;
			case 5:
				orderType += "    订单状态：未付款";
				break;
			case 6:
				orderType += "    订单状态：已付款";
				break;
			}
			// In not-consumed mode the bar is hidden first, then shown for state 6 (scan and
			// cancel with the divider) or state 5 (pay only); every other state leaves it hidden.
			if (this.mIntype == InType_NotCousme) {
				findViewById(R.id.order_details_bottom_lin).setVisibility(View.GONE);
				if (orderDetailDO.orderInfo.orderState == 6) {// 已付款
					findViewById(R.id.order_details_bottom_lin).setVisibility(View.VISIBLE);
					findViewById(R.id.order_details_bottom_line).setVisibility(View.VISIBLE);
					findViewById(R.id.order_details_pay).setVisibility(View.GONE);
					findViewById(R.id.order_details_scan).setVisibility(View.VISIBLE);
					findViewById(R.id.order_details_cancel).setVisibility(View.VISIBLE);
				} else if (orderDetailDO.orderInfo.orderState == 5) {
					findViewById(R.id.order_details_bottom_lin).setVisibility(View.VISIBLE);
					findViewById(R.id.order_details_pay).setVisibility(View.VISIBLE);
					findViewById(R.id.order_details_bottom_line).setVisibility(View.GONE);
					findViewById(R.id.order_details_scan).setVisibility(View.GONE);
					findViewById(R.id.order_details_cancel).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.order_details_bottom_lin).setVisibility(View.GONE);
			}
			this.mOrderType.setText(orderType);

			// When bookedTime is empty but peopleNumber is positive, the text starts with two
			// spaces, e.g. "  就餐人数：4人"; unlike the contact line, it is not trimmed.
			String appTime = "";
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.bookedTime)) {
				appTime = "预定时间：" + orderDetailDO.orderInfo.bookedTime;
			}
			if (orderDetailDO.orderInfo.peopleNumber > 0) {
				appTime += "  就餐人数：" + orderDetailDO.orderInfo.peopleNumber + "人";
			}
			this.mAppTime.setText(appTime);

			String isNeedRoom = "";
			// Only 0 means no room; any other value shows that a room is needed.
			if (orderDetailDO.orderInfo.isNeedRoom == 0) {
				isNeedRoom = "是否需要包房：不需要";
			} else {
				isNeedRoom = "是否需要包房：需要";
			}
			this.mNeedRoom.setText(isNeedRoom);
			String contact = "";
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.contact)) {
				contact = "联系人：" + orderDetailDO.orderInfo.contact;
			}
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.contactPhone)) {
				contact += "  联系电话：" + orderDetailDO.orderInfo.contactPhone;
			}
			// The trim removes the leading spaces left when only the phone is present.
			this.mContact.setText(contact.trim());

			String appMoney = "";
			// A positive amount such as 50 shows "预付款：" plus the R.string.rmb text plus "50"; zero
			// or a negative amount shows the unpaid text instead.
			if (orderDetailDO.orderInfo.prepayAmount > 0) {
				appMoney = "预付款：" + getResources().getString(R.string.rmb) + orderDetailDO.orderInfo.prepayAmount;
			} else {
				appMoney = "未付款";
			}
			this.mPrepareMoney.setText(appMoney);

			String copyState = "";
			// The confirm-time view is filled only when a confirm time exists; otherwise it is
			// hidden.
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.confirmTime)) {
				copyState = "确认状态：商家已确认预定";
				mShopCopyTime.setText("确认时间：" + orderDetailDO.orderInfo.confirmTime);
			} else {
				copyState = "确认状态：商家未确认预定";
				mShopCopyTime.setVisibility(View.GONE);
			}
			this.mShopIsCopy.setText(copyState);
		}
	}

	/**
	 * Each footer and area field is written only when its source string is non-empty, so missing
	 * values keep the layout's default text. totalMoney fills both the dish sum and the pay
	 * amount.
	 */
	private void referCousmedView(OrderPayInfo info) {
		String rmb = getResources().getString(R.string.rmb);
		if (!StringUtils.isEmputy(info.shopAreaName)) {
			this.mConsumedTitle.setText("餐区:   " + info.shopAreaName);
		}
		if (!StringUtils.isEmputy(info.openTime)) {
			// openTime is passed through DateTimeUtil.getDataTime before display rather than shown
			// raw.
			this.mEatStartTime.setText("开始时间：" + DateTimeUtil.getDataTime(info.openTime));
		}
		if (!StringUtils.isEmputy(info.totalMoney)) {
			this.mFooterDishSum.setText("菜品合计：" + rmb + info.totalMoney);
		}
		if (!StringUtils.isEmputy(info.ratePerson)) {
			this.mFooterZheKou.setText("折扣率：    " + info.ratePerson + "%");
		}
		if (!StringUtils.isEmputy(info.nonZero)) {
			this.mFooterMianLing.setText("免零：        " + rmb + info.nonZero);
		}
		if (!StringUtils.isEmputy(info.totalMoney)) {
			this.mFooterPayMoney.setText("结账付款：" + rmb + info.totalMoney);
		}
	}

	/**
	 * A null or empty value leaves the TextView untouched, keeping its old text; otherwise it
	 * shows the prefix joined to the value. A null view is ignored.
	 */
	private void setStringToTextView(String b, String value, TextView tv) {
		if (value == null || "".equals(value)) {

		} else {
			if (tv != null) {
				tv.setText(b + value);
			}
		}
	}

	/**
	 * Shows the loading indicator, and both callbacks dismiss it. The request sends userId,
	 * loginRandCode and orderNo, and the same three keys are passed in the String array.
	 */
	private void getOrderDetails(String orderNo) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/cy/get-order-detail.api", param,
				new String[] { "userId", "loginRandCode", "orderNo" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						Loggers.e("getOrderDetails onError=" + msg);
						toast(msg);
						MyApplication.dismissLoading(OrderDetailsActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(OrderDetailsActivity.this);
						Loggers.e("getOrderDetails onBack=" + json.toString());
						try {
							// The "data" field holds a JSON object that Gson maps to
							// OrderDetailDO; a missing field or a parse failure is only logged,
							// and the screen keeps its previous content.
							JSONObject data = new JSONObject(json.getString("data"));
							OrderDetailDO temps = (OrderDetailDO) JsonUtil.fromJson(data.toString(),
									new TypeToken<OrderDetailDO>() {
									}.getType());
							if (temps != null) {
								mOrderDetailDO = temps;
								// The header is refreshed before the dish list is copied, so an
								// exception while copying detail still leaves the header updated.
								refreshView(temps);
								mDishsData.clear();
								mDishsData.addAll(temps.detail);
								mDetailsListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							Loggers.e(e.toString());
						}
					}
				});
	}

	/**
	 * Posts the order for payment; a non-empty "data" string is treated as a URL and opened in
	 * WebActivity with inType 2. An empty result or a parse error does nothing, and the error is
	 * swallowed.
	 */
	private void startToPay(String orderNo) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param,
				new String[] { "userId", "orderNo", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(OrderDetailsActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(OrderDetailsActivity.this);
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							String url = json.getString("data");
							if (url != null && !url.equals("")) {
								Intent intent = new Intent();
								intent.setClass(OrderDetailsActivity.this, WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("inType", 2);
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Reads the consumed order's area, start time and money figures and passes them to
	 * referCousmedView.
	 */
	private void getPaySerial(String orderNo) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/detail/serial-details.api", param,
				new String[] { "userId", "orderNo", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(OrderDetailsActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(OrderDetailsActivity.this);
						try {
							// JSONObject.getString throws when "data" is missing; the catch prints
							// the trace, and the footer keeps its defaults.
							if (json.getString("data") != null) {
								OrderPayInfo temps = (OrderPayInfo) JsonUtil.fromJson(json.getString("data"),
										new TypeToken<OrderPayInfo>() {
										}.getType());
								if (temps != null) {
									referCousmedView(temps);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends only userId and orderNo. onBack does not read the response body: it shows a success
	 * toast, sets the static MyOrderFragment.isRefreshNotEatList flag and leaves through Back().
	 */
	private void cancelOrder(String orderNo) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/cy/cancel.api", param,
				new String[] { "userId", "orderNo" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(OrderDetailsActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(OrderDetailsActivity.this);
						toast("取消成功");
						MyOrderFragment.isRefreshNotEatList = true;
						Back();
					}
				});
	}
}
