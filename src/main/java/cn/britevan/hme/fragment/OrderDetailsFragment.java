/*
 * Shows the details of one order, with the order number and a mode flag read from the host intent.
 * A ListView carries a header of order fields and, only in consumed mode, a footer of payment
 * totals, with the dish rows in between. When the slide-in animation ends, the fragment posts to
 * the order-detail endpoint, and in consumed mode also to the serial-details endpoint; their
 * callbacks fill the header, footer and dish list. In unconsumed mode a bottom bar offers pay,
 * which opens the returned URL in WebActivity, or scan, which launches the scanner. Each resume
 * after a pause fetches the details again.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.adapter.OrderDetailsListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderDetailDO;
import cn.britevan.hme.model.OrderDishDO;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailsFragment extends BaseFragment{

	/**
	 * Host activity, set in initView; used as the context for inflating the header and footer and
	 * for every HTTP call.
	 */
	private BaseFragmentActivity mActivity;
	
	/**
	 * Bound by ViewUtils.inject in onCreateView, which must run before initView adds the header
	 * and adapter.
	 */
	@ViewInject(R.id.order_details_dish_listview)
	private ListView mListView;
	
	/**
	 * The header is always created; the footer and its TextViews are created only in consumed mode
	 * and stay null otherwise.
	 */
	private View mHeaderView,mFooterView;
	
	/**
	 * Wraps mDishsData; the response handler clears and refills that same list and then calls
	 * notifyDataSetChanged, so the adapter never needs replacing.
	 */
	private OrderDetailsListAdapter mDetailsListAdapter;
	
	/**
	 * Single shared instance returned by newIntence; it stays set once created.
	 */
	public static OrderDetailsFragment mFragment;

	//header Views
	private ImageView mLogo;
	/**
	 * Looked up by initHeaderView from the header layout and filled by refreshView.
	 */
	private TextView mShopName,mOrderNoText,mCreateTime,mOrderType,mAppTime,
	mNeedRoom,mContact,mPrepareMoney,mShopIsCopy,mShopCopyTime;
	//footer views
	private TextView mFooterDishSum,mFooterZheKou,mFooterMianLing,mFooterPayMode,mFooterPayMoney;
	//消费信息
	private LinearLayout mConsumedLin;
	/**
	 * Consumed-only header views, written by referCousmedView when the serial-details response
	 * arrives.
	 */
	private TextView mConsumedTitle,mEatStartTime,mEatEndTime;
	
	//是否返回后刷新
	private boolean paused = false;
	//菜品数据
	private List<OrderDishDO> mDishsData;
	
	//配置
	public static final int InType_NotCousme = 0;//未消费
	/**
	 * Compared against mIntype: only 1 shows the consumed section, adds the footer and triggers
	 * the serial-details request.
	 */
	public static final int InType_Cousmed = 1;//已消费
	
	
	/**
	 * Read from the "inType" extra with 0 as default; in refreshView, any value other than 0 hides
	 * the bottom bar.
	 */
	private int mIntype = 0;
	/**
	 * Last successfully parsed detail response; while it is null, the scan button does nothing.
	 */
	private OrderDetailDO mOrderDetailDO;
	/**
	 * Read from the "orderNo" extra; pay is skipped when it is null or empty.
	 */
	private String mOrderNo;
	
	/**
	 * First call creates the instance; every later call returns that same one.
	 */
	public static OrderDetailsFragment newIntence() {
		if (mFragment == null) {
			mFragment = new OrderDetailsFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_order_details,
		null);
		// Also wires ClickMethod to its three ids through the @OnClick annotation.
		ViewUtils.inject(this, mView);
		initView();
		// Must follow initView, because initData uses mConsumedLin, which initHeaderView looks up.
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// paused becomes true only after an onPause, and initData resets it, so the first resume
		// does not fetch; the initial load waits for ShowAnimationEnd. Only the order details are
		// refetched here, not the consumed info.
		if (paused) {
			getOrderDetails(mOrderNo);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
	private void initHeaderView(){
		// Inflates with mActivity, so initView must assign mActivity before calling this.
		mHeaderView = View.inflate(mActivity, R.layout.order_details_header, null);
		mLogo = (ImageView) mHeaderView.findViewById(R.id.order_details_logo);
		mShopName = (TextView) mHeaderView.findViewById(R.id.order_details_shop_name);
		mOrderNoText = (TextView) mHeaderView.findViewById(R.id.order_details_order_no);
		mCreateTime = (TextView) mHeaderView.findViewById(R.id.order_details_cretae_time);
		mOrderType = (TextView) mHeaderView.findViewById(R.id.order_details_order_type);
		mAppTime = (TextView) mHeaderView.findViewById(R.id.order_details_app_time);
		mNeedRoom = (TextView) mHeaderView.findViewById(R.id.order_details_need_room);
		mContact = (TextView) mHeaderView.findViewById(R.id.order_details_contact);
		mPrepareMoney = (TextView) mHeaderView.findViewById(R.id.order_details_prepare_money);
		mShopIsCopy = (TextView) mHeaderView.findViewById(R.id.order_details_is_copy);
		mShopCopyTime = (TextView) mHeaderView.findViewById(R.id.order_details_copy_time);
		//消费信息
		mConsumedLin = (LinearLayout) mHeaderView.findViewById(R.id.order_details_consumed_lin);
		mConsumedTitle = (TextView) mHeaderView.findViewById(R.id.order_details_eat_area);
		mEatStartTime = (TextView) mHeaderView.findViewById(R.id.order_details_eat_start_time);
		mEatEndTime = (TextView) mHeaderView.findViewById(R.id.order_details_eat_end_time);
	}
	
	private void initFooterView(){
		// Called only from initData in consumed mode.
		mFooterView = View.inflate(mActivity, R.layout.order_details_footer, null);
		mFooterDishSum = (TextView) mFooterView.findViewById(R.id.order_details_footer_dish_sum);
		mFooterZheKou = (TextView) mFooterView.findViewById(R.id.order_details_footer_zhekou);
		mFooterMianLing = (TextView) mFooterView.findViewById(R.id.order_details_footer_mianlin);
		mFooterPayMode = (TextView) mFooterView.findViewById(R.id.order_details_footer_pay_mode);
		mFooterPayMoney = (TextView) mFooterView.findViewById(R.id.order_details_footer_pay_money);
	}
	
	private void initView() {
		// Show runs 0→1 and back runs 1→0, each over 400 ms; the update callbacks turn the
		// animated value into a horizontal offset.
		setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1.0f)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0.0f)).setDuration(400);
		// Assigned before initHeaderView, which needs it as the inflation context.
		mActivity = (BaseFragmentActivity) getActivity();
		
		setTitle(R.id.com_title_title, "订单详情");
		
		initHeaderView();
		// Header is added before setAdapter, the order the ListView needs on older Android
		// versions.
		mListView.addHeaderView(mHeaderView);
		
		mDishsData = new ArrayList<OrderDishDO>();
		mDetailsListAdapter = new OrderDetailsListAdapter(mActivity, mDishsData);
		mListView.setAdapter(mDetailsListAdapter);
		

		// Both right-hand title buttons are hidden on this screen.
		mView.findViewById(R.id.com_title_right1).setVisibility(View.GONE);
		mView.findViewById(R.id.com_title_right2).setVisibility(View.GONE);
	}

	private void initData() {
		mOrderNo = getIntent().getStringExtra("orderNo");
		mIntype = getIntent().getIntExtra("inType", 0);
		// Consumed mode shows the consumed section and appends the footer; every other mode hides
		// the section.
		if (mIntype ==InType_Cousmed) {
			mConsumedLin.setVisibility(View.VISIBLE);
			initFooterView();
			mListView.addFooterView(mFooterView);
			mConsumedLin.setVisibility(View.VISIBLE);
		}else {
			mConsumedLin.setVisibility(View.GONE);
		}
		
		// Cleared so that the onResume right after creation does not start a second fetch.
		paused = false;
	}

	@OnClick({ R.id.com_title_back, R.id.order_details_pay,R.id.order_details_scan })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.order_details_pay:
			// Payment is requested only for a non-empty order number.
			if (mOrderNo!=null && !"".equals(mOrderNo)) {
				startToPay(mOrderNo);//去付款
			}
			break;
		case R.id.order_details_scan:
			if (mOrderDetailDO!=null && mOrderDetailDO.orderInfo!=null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZXQRScanActivity.class);
				
				// No booked people: the scanner gets inType 3 plus peopleNumber as "bookedPeople";
				// otherwise it gets inType 1. Both cases pass the order number and shopId.
				if (mOrderDetailDO.orderInfo.bookedNumber == 0) {
					//未预定
					intent.putExtra("bookedPeople", mOrderDetailDO.orderInfo.peopleNumber);
					intent.putExtra("inType", 3);
				}else {
					intent.putExtra("inType", 1);
				}
				intent.putExtra("orderNo", mOrderNo);
				intent.putExtra("shopId", mOrderDetailDO.orderInfo.shopId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// Offset = W − W·va, so with W = 1080 and va = 0.5 the view sits at 540; as va rises from
		// 0 to 1, the view slides in from the right edge to 0.
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity)
						- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		//获取订单信息
		getOrderDetails(mOrderNo);
		//消费订单获取消费信息
		if (mIntype == 1) {
			// Runs only in consumed mode, so the footer views that referCousmedView writes exist
			// when its response arrives.
			getPaySerial(mOrderNo);
		}
		
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		// The same formula with va falling from 1 to 0 moves the view from 0 out to W, sliding it
		// off to the right.
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity)
						- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
	
	/**
	 * 刷新界面展示
	 * @param orderDetailDO
	 */
	private void refreshView(OrderDetailDO orderDetailDO){
		// Only the DO itself is null-checked; orderInfo is dereferenced directly.
		if (orderDetailDO!=null) {
			displayImage(mLogo, orderDetailDO.orderInfo.shopLogoUrl);//logo
			setStringToTextView("", orderDetailDO.orderInfo.shopName, mShopName);
			setStringToTextView("订单编号：", orderDetailDO.orderInfo.orderNo, mOrderNoText);
			//下单时间
			setStringToTextView("下单时间：", orderDetailDO.orderInfo.createTime, mCreateTime);
			//订单类型
			String orderType = "";
			// Types 1–4 set a labelled string; any other type leaves it empty, though the state
			// label below is still appended.
			switch (orderDetailDO.orderInfo.orderType) {
			case 1://预定点菜
				orderType = "订单类型："+"预定点菜";
				break;
			case 2://预定未点菜
				orderType = "订单类型："+"预定未点菜";
				break;
			case 3://线上点菜
				orderType = "订单类型："+"线上点菜";
				break;
			case 4://扫码(到店)点菜
				orderType = "订单类型："+"扫码(到店)点菜";
				break;
			default:
				break;
			}
			//订单状态
			switch (orderDetailDO.orderInfo.orderState) {
			case 0://订单已过期
				orderType += "    订单状态："+"已过期";
				break;
			case 1://订单已取消
				orderType += "    订单状态："+"已取消";
				break;
			case 5://未付款
				orderType += "    订单状态："+"未付款";
				break;
			case 6://已付款
				orderType += "    订单状态："+"已付款";
				break;

			// States 0, 1, 5 and 6 append a label after four spaces; any other state appends
			// nothing. For example, type 3 with state 5 yields the online-order label followed by
			// the unpaid label.
			default:
				break;
			}
			
			//未消费时隐藏底部栏  且设置支付等按钮状态
			if (mIntype == 0) {
				
				// In mode 0 the bar starts hidden and appears only for state 6 (scan shown, pay
				// hidden) or state 5 (pay shown, scan hidden).
				mView.findViewById(R.id.order_details_bottom_lin).setVisibility(View.GONE);
				if (orderDetailDO.orderInfo.orderState == 6) {//已支付
					mView.findViewById(R.id.order_details_bottom_lin).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.order_details_pay).setVisibility(View.GONE);
					mView.findViewById(R.id.order_details_scan).setVisibility(View.VISIBLE);
				}else if (orderDetailDO.orderInfo.orderState == 5) {//未支付
					mView.findViewById(R.id.order_details_bottom_lin).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.order_details_pay).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.order_details_scan).setVisibility(View.GONE);
				}
			}else {
				mView.findViewById(R.id.order_details_bottom_lin).setVisibility(View.GONE);
			}
			
			mOrderType.setText(orderType);
			
			String appTime = "";
			//预定时间
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.bookedTime)) {
				// With no booked time, the people count below starts the text with its two leading
				// spaces, since this string is not trimmed.
				appTime = "预定时间："+orderDetailDO.orderInfo.bookedTime;
			}
			//就餐人数
			if (orderDetailDO.orderInfo.peopleNumber>0) {
				appTime += "  就餐人数："+orderDetailDO.orderInfo.peopleNumber+"人";
			}
			
			mAppTime.setText(appTime);
			//是否需要包房
			String isNeedRoom = "";
			// 0 means no room is needed; any other value shows that a room is needed.
			if (orderDetailDO.orderInfo.isNeedRoom == 0) {
				isNeedRoom = "是否需要包房：不需要";
			}else {
				isNeedRoom = "是否需要包房：需要";
			}
			mNeedRoom.setText(isNeedRoom);
			//联系人
			String contact = "";
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.contact)) {
				contact = "联系人："+orderDetailDO.orderInfo.contact;
			}
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.contactPhone)) {
				contact += "  联系电话："+orderDetailDO.orderInfo.contactPhone;
			}
			// trim drops the leading spaces when only a phone number is present.
			mContact.setText(contact.trim());
			//预付款
			String appMoney = "";
			// A prepayAmount above zero is shown with the currency string; zero or less shows the
			// unpaid label.
			if (orderDetailDO.orderInfo.prepayAmount>0) {
				appMoney = "预付款："+getResources().getString(R.string.rmb)+orderDetailDO.orderInfo.prepayAmount;
			}else {
				appMoney = "未付款";
			}
			mPrepareMoney.setText(appMoney);
			//确认状态
			String copyState = "";
			// A non-empty confirmTime shows the confirmed label and the time; otherwise the
			// confirm-time view is hidden.
			if (!StringUtils.isEmputy(orderDetailDO.orderInfo.confirmTime)) {
				//<--已确认-->
				copyState = "确认状态：商家已确认预定";
				mShopCopyTime.setText("确认时间："+orderDetailDO.orderInfo.confirmTime);
			}else {
				copyState = "确认状态：商家未确认预定";
				mShopCopyTime.setVisibility(View.GONE);
			}
			mShopIsCopy.setText(copyState);
		}
	}
	/**
	 * 已消费订单消费信息展示
	 * @param info
	 */
	private void referCousmedView(OrderPayInfo info){
		// Each field is written only when its value is non-empty, so absent values leave the
		// layout's existing text; totalMoney feeds both the dish total and the amount paid.
		String rmb = getResources().getString(R.string.rmb);
		//餐区
		if (!StringUtils.isEmputy(info.shopAreaName)) {
			mConsumedTitle.setText("餐区:   " + info.shopAreaName);
		}
		//开始时间 开台时间
		if (!StringUtils.isEmputy(info.openTime)) {
			mEatStartTime.setText("开始时间：" + DateTimeUtil.getDataTime(info.openTime));
		}
		//菜品合计
		if (!StringUtils.isEmputy(info.totalMoney)) {
			mFooterDishSum.setText("菜品合计：" + rmb + info.totalMoney);
		}
		//折扣率ratePerson
		if (!StringUtils.isEmputy(info.ratePerson)) {
			mFooterZheKou.setText("折扣率：" + "    " + info.ratePerson + "%");
		}
		//免零money
		if (!StringUtils.isEmputy(info.nonZero)) {
			mFooterMianLing.setText("免零：" + "        " + rmb + info.nonZero);
		}
		//结账付款totalMoney
		if (!StringUtils.isEmputy(info.totalMoney)) {
			mFooterPayMoney.setText("结账付款：" + rmb + info.totalMoney);
		}
	}
	
	/**
	 * 设置内容判空
	 * @param prefixStr
	 * @param str
	 * @param textView
	 */
	private void setStringToTextView(String prefixStr,String str,TextView textView){
		// Skips a null or empty value and a null view, leaving any earlier text; the prefix
		// appears only together with a value.
		if (str!=null && !"".equals(str)) {
			if (textView!=null) {
				textView.setText(prefixStr+str);
			}
		}
	}
	
	/**
	 * 获取订单详细信息
	 */
	private void getOrderDetails(String orderNo) {
		// The loading indicator shown here is dismissed in both callbacks.
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		// User id and login code come from the application's stored user info; all three endpoints
		// in this class send the same three fields.
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/order/cy/get-order-detail.api", param, new String[] {
						"userId", "loginRandCode", "orderNo" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						Loggers.e("getOrderDetails onError=" + msg);
						toast(msg);
						MyApplication.dismissLoading(getActivity());
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(getActivity());
						Loggers.e("getOrderDetails onBack=" + json.toString());
						
						try {
							// The "data" field is parsed into an object and then turned back into
							// a string for Gson; any exception is logged, and the view keeps its
							// earlier state.
							JSONObject data = new JSONObject(json.getString("data"));
							OrderDetailDO temps = (OrderDetailDO) JsonUtil.fromJson(data.toString(), new TypeToken<OrderDetailDO>(){}.getType());
							if (temps!=null) {
								// Stored before refreshView so that the scan button can use
								// orderInfo afterwards.
								mOrderDetailDO = temps;
								refreshView(temps);
								mDishsData.clear();
								// The list is cleared after refreshView has run; a failure from
								// this point on leaves the header updated while the list is
								// emptied.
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
	 * 去支付
	 */
	private void startToPay(String orderNo) {
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/cy/order-pay.api", param, new String[] {
						"userId", "orderNo", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(getActivity());
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(getActivity());
						Loggers.e("scanToOrder onBack=" + json.toString());
						
						try {
							// "data" holds the payment page URL, which opens in WebActivity with
							// inType 2; an empty value opens nothing.
							String url = json.getString("data");
							if (url != null && !url.equals("")) {
								Intent intent = new Intent();
								intent.setClass(mActivity, WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("inType", 2);
								mActivity.startActivity(intent);
							}
						} catch (Exception e) {
							// A missing or invalid "data" field is ignored without a message.
							return;
						}
						
					}

				});

	}
	/**
	 * 获取消费信息
	 */
	private void getPaySerial(String orderNo) {
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);

		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/order/detail/serial-details.api", param, new String[] {
						"userId", "orderNo", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(getActivity());
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(getActivity());
						try {
							// getString throws when "data" is absent; the exception lands in the
							// catch below and no view is updated.
							if (json.getString("data")!=null) {
								OrderPayInfo temps = (OrderPayInfo) JsonUtil.fromJson(json.getString("data"), new TypeToken<OrderPayInfo>(){}.getType());
								if (temps!=null) {
									referCousmedView(temps);//刷新界面
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}
}
