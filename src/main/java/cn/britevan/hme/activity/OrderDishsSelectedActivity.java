/*
 * Shows the dishes picked so far along with the shop's required dish groups, keeps the footer's
 * price and count totals current, and on confirm submits according to the "inType" extra. There
 * are four submit paths: create an appointment order and then pay, place an in-shop order, add
 * dishes to an existing order, or offer an appointment-or-scan choice. The selected-dish map from
 * MyApplication's order info feeds the list adapter, the must-dish loader and the request
 * builders. onCreate runs initView, initData and initListener in that order. initFinish then
 * fetches the must dishes, and confirming is blocked until that fetch has finished.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.OrderDishsSelectedAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.fragment.OrderDishsNoPicFragment;
import cn.britevan.hme.fragment.OrderDishsPicFragment;
import cn.britevan.hme.http.RequestManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.model.MustDishInfo;
import cn.britevan.hme.popwindow.ChooseAppOrScanPopWindow;
import cn.britevan.hme.popwindow.ClearDishsPopWindow;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.AddRemoveView;
import cn.britevan.hme.view.MustDishLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDishsSelectedActivity extends OldBaseActivity {
	@ViewInject(R.id.order_dishs_selected_listview)
	private ListView mListView;
	public View mView;
	private OrderDishsSelectedAdapter mDishsSelectedAdapter;

	/**
	 * Keyed by dish id, as the lookups by dishId in getSelectedDishList and getMustDishList show;
	 * the adapter is only created when this is non-null.
	 */
	private HashMap<Integer, DishesSelectedDO> mSelectedData = null;
	private View mFooterView;
	private TextView mSumMoney = null;
	private TextView mSumCount = null;
	private MustDishLayout mMustDishLayout;
	private AddRemoveView mAddRemoveView;
	private ClearDishsPopWindow mClearDishsPopWindow;
	private ChooseAppOrScanPopWindow mAppOrScanPopWindow;
	/**
	 * Both ids default to -1 when the extra is missing; mTableId stays 0 for inType 0 and 2, since
	 * those cases never assign it.
	 */
	private long mShopId;
	private long mTableId;
	/**
	 * Sent to the in-shop order request only when StringUtils.isEmputy says it is not empty, which
	 * happens for inType 4 and 6.
	 */
	private String mOrderNo;
	/**
	 * Starts at 1, is overwritten by the appointment or the "bookedPeople" extra, and is then
	 * changed by the footer's AddRemoveView.
	 */
	private int mPersonCount = 1;
	/**
	 * Set from the "inType" extra with -1 as default; only 0, 1, 2, 3, 4 and 6 are handled, and
	 * any other value makes confirm do nothing after the must-dish check.
	 */
	private int mIntype;
	private int mIsBooked = 0;
	private AppointmentInfo mAppointmentInfo;
	/**
	 * Set true once the must-dish request succeeds with a list or reports "无数据"; the confirm
	 * button refuses to submit until then, except for inType 4.
	 */
	private boolean loadMustDish = false;
	/**
	 * Null after a failed or empty fetch; otherwise holds only the groups that still contain
	 * dishes.
	 */
	private List<MustDishInfo> mMustDishList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_dishs_selected);
		// initData needs the footer views created here, and initListener needs the adapter that
		// initData creates, so the three calls must stay in this order.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mListView.addHeaderView(View.inflate(this,
				R.layout.none_down_line_view, null));
		// The footer carries the totals, the person-count picker, the must-dish section and its
		// retry row, so every lookup below goes through mFooterView.
		mFooterView = View.inflate(this, R.layout.order_dishs_selected_footer,
				null);
		mListView.addFooterView(mFooterView);
		mSumMoney = (TextView) mFooterView
				.findViewById(R.id.order_dishs_slected_footer_money);
		mSumCount = (TextView) mFooterView
				.findViewById(R.id.order_dishs_slected_footer_total);
		mAddRemoveView = (AddRemoveView) mFooterView
				.findViewById(R.id.add_remove_view);
		mMustDishLayout = (MustDishLayout) mFooterView
				.findViewById(R.id.order_dishs_selected_footer_must_content);
		mAppOrScanPopWindow = new ChooseAppOrScanPopWindow(this);
		mClearDishsPopWindow = new ClearDishsPopWindow(this);
	}

	/**
	 * Resets the order number, load flag and person count before reading the extras, so state from
	 * an earlier run is not reused.
	 */
	private void initData() {
		mOrderNo = "";
		loadMustDish = false;
		mPersonCount = 1;
		if (getIntent() != null) {
			mIntype = getIntent().getIntExtra("inType", -1);
			// The person-count row is shown for every type except 4, which hides it because it
			// adds dishes to an existing order.
			mFooterView.findViewById(R.id.order_dishs_selected_footer_pm)
					.setVisibility(View.VISIBLE);
			switch (mIntype) {
			case 0:
				// inType 0 requires an AppointmentInfo extra; the person count and shop are both
				// taken from it.
				mAppointmentInfo = (AppointmentInfo) getIntent()
						.getSerializableExtra("appointmentInfo");
				mPersonCount = mAppointmentInfo.peopleNumber;
				mAddRemoveView.setShowCountTextView(mPersonCount);
				mShopId = mAppointmentInfo.shopId;
				break;
			case 1:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);

				break;
			case 2:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mIsBooked = getIntent().getIntExtra("isBooked", 0);
				Loggers.e("InType_Shop_Details shopId=" + mShopId);
				break;
			case 3:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);

				break;
			case 4:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);
				mOrderNo = getIntent().getStringExtra("orderNo");
				mFooterView.findViewById(R.id.order_dishs_selected_footer_pm)
						.setVisibility(View.GONE);
				break;
			case 6:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);
				mOrderNo = getIntent().getStringExtra("orderNo");
				// inType 6 takes the person count from "bookedPeople", defaulting to 1.
				mPersonCount = getIntent().getIntExtra("bookedPeople", 1);
				Loggers.e("mPersonCount " + mPersonCount);
				mAddRemoveView.setShowCountTextView(mPersonCount);
				break;
			}

			// Called before the map is read; getMustDishList later sets dishSelectedShow to false
			// on dishes that also belong to a must group.
			MyApplication.getOrderDishsFragmentInfo().initDishSelectedShow();
			mSelectedData = MyApplication.getOrderDishsFragmentInfo()
					.getSelectedDishMap();
			if (mSelectedData != null) {
				mDishsSelectedAdapter = new OrderDishsSelectedAdapter(this,
						mSelectedData);
				mListView.setAdapter(mDishsSelectedAdapter);
			}
			// Computes the totals straight away, before any must-dish data exists, so only the
			// picked dishes count at first.
			refreshSumDishMoney();
		}
	}

	private void initListener() {
		mFooterView.findViewById(R.id.order_dishs_slected_footer_ok)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For every type except 4, the first press while the must dishes are
						// unloaded only starts the fetch and returns, so the user has to press
						// again once it finishes.
						if (mIntype != 4) {
							if (!loadMustDish) {
								getMustDishList();
								return;
							} else {
								// An incomplete must-dish selection blocks submission only when at
								// least one group was loaded; the toast tells the user the
								// required dishes are not all chosen.
								if (mMustDishList != null
										&& mMustDishList.size() > 0
										&& !mMustDishLayout.isSelectedFull()) {
									toast("亲，必选菜品还没点完哦");
									return;
								}
							}
						}
						// Types 1, 3 and 6 share the in-shop order request, 0 creates an
						// appointment order, 4 adds dishes and 2 asks how to proceed.
						switch (mIntype) {
						case 0:
							setAppointmentHaveDishs();
							break;
						case 1:
							scanToDishs();
							break;
						case 2:
							// A user who is not logged in is sent to login instead of seeing the
							// appointment-or-scan popup.
							if (MyApplication.isLogin()) {
								mAppOrScanPopWindow.showCenterPop(mIsBooked);
							} else {
								MyApplication.Login(
										OrderDishsSelectedActivity.this, null);
							}

							break;
						case 3:
						
							scanToDishs();
							break;
						case 4:
							addDishs();
							break;
						case 6:
							scanToDishs();
							break;
						}
					}
				});

		mFooterView.findViewById(R.id.order_dishs_selected_footer_must_get_err)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getMustDishList();
					}
				});
		mDishsSelectedAdapter
				.setDishsSelectedChangeListener(new OrderDishsSelectedAdapter.DishsSelectedChangeListener() {

					@Override
					public void DishsSelectedChange(double sum, int count) {
						// Reaching zero dishes leaves the page, but the totals are still refreshed
						// afterwards.
						if (count == 0) {
							Back();
						}
						refreshSumDishMoney();

					}
				});
		mAddRemoveView.setCountChangeListener(new AddRemoveView.CountChangeListener() {

			@Override
			public boolean CountChange(int poistion, boolean toLeft, int count) {
				// Passes the new person count to the must-dish layout before recomputing the
				// totals; returning true accepts the change.
				mPersonCount = count;
				if (mMustDishLayout != null) {
					mMustDishLayout.setPerson(mPersonCount);
				}
				refreshSumDishMoney();
				return true;
			}
		});
		mAppOrScanPopWindow.setAppointmentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The appointment path passes the selected map and the must-dish list as separate
				// extras, while the scan path below sends the merged list from
				// getSelectedDishList.
				Intent data = new Intent();
				data.putExtra("inType", 1);
				data.putExtra("selectedDishs", mSelectedData);
				data.putExtra("selectedMustDishList",
						mMustDishLayout.getDishesSelectedList());
				data.putExtra("persons", mPersonCount);
				data.putExtra("shopId", mShopId);
				data.setClass(OrderDishsSelectedActivity.this,
						AppointmentActivity.class);
				startActivity(data);

			}
		});
		mAppOrScanPopWindow.setScanClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the scanner with inType 2, the shop, the person count and the merged dish
				// list.
				Intent intent = new Intent();
				intent.setClass(OrderDishsSelectedActivity.this,
						ZXQRScanActivity.class);
				intent.putExtra("inType", 2);
				intent.putExtra("shopId", mShopId);
				intent.putExtra("bookedPeople", mPersonCount);
				intent.putExtra("dishs", getSelectedDishList());
				startActivity(intent);

			}
		});
		mClearDishsPopWindow.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the selected map before leaving; backFinish then asks both dish
				// fragments to refresh their selection.
				mSelectedData.clear();
				Back();
			}
		});
		mMustDishLayout
				.setMustDishCountChangeListener(new MustDishLayout.MustDishCountChangeListener() {

					@Override
					public void mustDishCountChange() {
						Loggers.e("mustDishCountChange");
						refreshSumDishMoney();
					}
				});

	}

	/**
	 * The money total adds the picked-dish sum as a string to the must-dish sum using
	 * MoneyUtils.add, then formats it with getNoZeroNumber behind the currency sign. In the count
	 * line, sumc + cm is added as integers before the text is appended, so 3 picked and 2 must
	 * dishes show "5菜品". Without the layout, the must parts fall back to "0" and 0.
	 */
	private void refreshSumDishMoney() {
		double summ = MyApplication.getOrderDishsFragmentInfo()
				.getSelectedDishMapSumMoneyShow();
		int sumc = MyApplication.getOrderDishsFragmentInfo()
				.getSelectedDishMapCountShow();
		String sms = "0";
		int cm = 0;
		if (mMustDishLayout != null) {
			sms = mMustDishLayout.getMustDishMoneySum();
			cm = mMustDishLayout.getMustDishCountSum();
		}
		String rmb = getResources().getString(R.string.rmb);

		mSumMoney.setText(rmb
				+ MoneyUtils.getNoZeroNumber(MoneyUtils.add(String.valueOf(summ), sms)));
		mSumCount.setText(sumc + cm + "菜品");
	}

	/**
	 * Handles the title bar: back leaves the page and the right button opens the clear-all
	 * confirmation.
	 */
	@OnClick({ R.id.com_title_back, R.id.com_title_right1 })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.com_title_right1:
			mClearDishsPopWindow.showCenterPop();
			break;

		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// Adding to an existing order (inType 4) skips the must-dish step entirely.
		if (mIntype != 4)
			getMustDishList();

	}

	@Override
	public void backFinish() {
		super.backFinish();
		// Lets both dish fragments pick up changes made here, such as removed or cleared dishes.
		OrderDishsPicFragment.UpdateDishsSelected();
		OrderDishsNoPicFragment.UpdateDishsSelected();
	}

	@Override
	public void Back() {
		super.Back();
	}

	/**
	 * Builds the request's dish list from each picked dish, then adds the must-dish entries whose
	 * "dishId" is not a key in the selected map, so a dish in both is sent once. For example,
	 * picked {101, 102} plus must entries 102 and 205 gives 101, 102, 205, with the picked ones in
	 * HashMap iteration order.
	 */
	private ArrayList<Map<String, Object>> getSelectedDishList() {
		ArrayList<Map<String, Object>> temps = new ArrayList<Map<String, Object>>();
		Iterator<Integer> iterator = mSelectedData.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			temps.add(mSelectedData.get(key).getSelectedDish());
		}
		if (mMustDishLayout != null) {
			ArrayList<Map<String, Object>> temp = mMustDishLayout
					.getDishesSelectedList();
			for (int i = 0; i < temp.size(); i++) {
				if (mSelectedData.get(temp.get(i).get("dishId")) == null) {
					temps.add(temp.get(i));
				}
			}
			return temps;
		}
		return temps;
	}

	/*
	 * 生成与预约,完成动作后跳转到支付界面
	 */

	private void setAppointmentHaveDishs() {
		// Does nothing without appointment info. The optional contact, phone and comment fields
		// are sent only when non-empty.
		if (mAppointmentInfo != null) {
			MyApplication.showLoading(this);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", MyApplication.getUserInfo()
					.getUserId());
			param.put("loginRandCode", MyApplication
					.getUserInfo().getLoginRandCode());
			param.put("shopId", mAppointmentInfo.shopId);
			param.put("isNeedRoom", mAppointmentInfo.isNeedRoom);
			param.put("peopleNumber", mPersonCount);
			String dateTime = mAppointmentInfo.bookedTime;
			if (!StringUtils.isEmputy(dateTime)) {
				// The booked time is sent with seconds appended, so a value ending in "12:30"
				// becomes "12:30:00".
				param.put("bookedTime", dateTime + ":00");
			}
			String contactPerson = mAppointmentInfo.contact;
			if (!StringUtils.isEmputy(contactPerson)) {
				param.put("contact", contactPerson);
			}
			String contactPhone = mAppointmentInfo.contactPhone;
			if (!StringUtils.isEmputy(contactPhone)) {
				param.put("contactPhone", contactPhone);
			}
			String tips = mAppointmentInfo.comment;
			if (!StringUtils.isEmputy(tips)) {
				param.put("comment", tips);
			}
			param.put("detail", getSelectedDishList());
			MyApplication.getHtmlUitls().xUtils(OrderDishsSelectedActivity.this, HttpRequest.HttpMethod.POST,
					"api/order/cy/create-order.api", param, new String[] {
							"userId", "loginRandCode", "shopId" }, new HttpCallback() {

						@Override
						public void onError(String msg) {
							MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
							toast(msg);
						}

						@Override
						public void onBack(JSONObject json) {
							MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
							try {
								// The response's "data" is read as the order code, and only a
								// non-empty code leads to payment; any parse exception is caught
								// and ends the flow.
								String orderCode = (String) JsonUtil
										.fromJson(
												json.getString("data"),
												new TypeToken<String>() {
												}.getType());
								if (orderCode != null && !"".equals(orderCode)) {
									startToPay(orderCode);
								}

							} catch (Exception e) {

							}

						}

					});
		}

	}

	/**
	 * Shared by inType 1, 3 and 6. When the response's "data" is non-empty it opens
	 * SuccessActivity with inType 6; other outcomes only dismiss the loading dialog.
	 */
	private void scanToDishs() {
		MyApplication.showLoading(this);
		Loggers.e("intype " + mIntype);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo()
				.getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		param.put("peopleNumber", mPersonCount);
		param.put("detail", getSelectedDishList());
		if (!StringUtils.isEmputy(mOrderNo)) {
			param.put("orderNo", mOrderNo);
		}

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/order/cy/dish-in-shop.api", param, new String[] {
						"userId",
						"loginRandCode", "shopId", "tableId" },
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);

						try {
							String reuslt = json
									.getString("data");
							if (reuslt != null && !reuslt.equals("")) {
								Intent intent = new Intent();
								intent.putExtra("inType", 6);
								intent.setClass(OrderDishsSelectedActivity.this,
										SuccessActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {

						}

					}

				});
	}

	/**
	 * 开始支付
	 * 
	 * @param orderNo
	 */
	private void startToPay(String orderNo) {
		// Requests payment for the order code; a non-empty "data" value is used as the URL opened
		// in WebActivity with inType 0.
		MyApplication.showLoading(this);

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo()
				.getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/cy/order-pay.api", param, new String[] {
						"userId", "orderNo",
						"loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
						try {
							String url = json
									.getString("data");
							if (url != null && !url.equals("")) {
								Intent intent = new Intent();

								intent.setClass(OrderDishsSelectedActivity.this,
										WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("inType", 0);
								startActivity(intent);
							}
						} catch (Exception e) {

						}

					}

				});
	}

	/**
	 * 加菜
	 */
	private void addDishs() {
		// The dish list here comes from getSelectedAddDishList for this order and shop rather than
		// getSelectedDishList, so must-dish entries are not part of it. Success is judged by a
		// non-empty "message", after which popBetween is called with MainActivity's simple name
		// before SuccessActivity opens with inType 2.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo()
				.getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		param.put("orderNo", mOrderNo);
		param.put("account", "");
		param.put("infos", MyApplication.getOrderDishsFragmentInfo().getSelectedAddDishList(mOrderNo,mShopId));
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/order/detail/modify.api", param, new String[] {
						"userId",
						"loginRandCode",
						"account", "shopId", "tableId",
						"orderNo" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("addDishs onBack=" + json.toString());
						MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
						try {
							String reuslt = json.getString("message");
							if (reuslt != null && !reuslt.equals("")) {
								BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(),OrderDishsSelectedActivity.this);
								Intent intent = new Intent();
								intent.putExtra("inType", 2);
								intent.setClass(
										OrderDishsSelectedActivity.this,
										SuccessActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Called on entry, from the confirm button and from the retry row.
	 */
	public void getMustDishList() {
		MyApplication.showLoading(this);
		RequestManager.getMustDishList(this, this, mShopId, new HttpCallback() {

			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
				mMustDishList = null;
				// "无数据" means the shop has no required dishes: loading is marked done and the
				// whole must section is hidden. Any other error hides the content but shows the
				// retry row, and leaves loadMustDish unchanged so the next confirm fetches again.
				if ("无数据".equals(msg)) {
					loadMustDish = true;
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_content)
							.setVisibility(View.GONE);
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_line)
							.setVisibility(View.GONE);
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_get_err)
							.setVisibility(View.GONE);
				} else if (mFooterView != null) {
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_content)
							.setVisibility(View.GONE);
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_line)
							.setVisibility(View.VISIBLE);
					mFooterView.findViewById(
							R.id.order_dishs_selected_footer_must_get_err)
							.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(OrderDishsSelectedActivity.this);
				try {
					List<MustDishInfo> temp = (List<MustDishInfo>) JsonUtil.fromJson(
							json.getString("data"),
							new TypeToken<List<MustDishInfo>>() {
							}.getType());
					// A null parse result leaves loadMustDish false and the footer as it was.
					if (temp != null) {
						// drop groups that have no dishes
						for (int i = temp.size() - 1; i >= 0; i--) {
							if (temp.get(i).dishDt == null
									|| temp.get(i).dishDt.size() == 0) {
								temp.remove(i);
							}
						}

						mMustDishList = temp;
						
						// share already selected dishes with the must-dish groups
						for(int i=0;i<mMustDishList.size();i++){
							for(int j=0;j<mMustDishList.get(i).dishDt.size();j++){
								int id = mMustDishList.get(i).dishDt.get(j).dishId;
								if(mSelectedData.get(id) != null){
									DishesSelectedDO selectedDO = mSelectedData.get(id);
									mMustDishList.get(i).dishDt.remove(j);
									mMustDishList.get(i).dishDt.add(j,selectedDO);
									selectedDO.dishSelectedShow = false;
								}
							}
						}
						
						if (mFooterView != null) {
							mFooterView
									.findViewById(
											R.id.order_dishs_selected_footer_must_content)
									.setVisibility(View.VISIBLE);
							mFooterView
									.findViewById(
											R.id.order_dishs_selected_footer_must_line)
									.setVisibility(View.VISIBLE);
							mFooterView
									.findViewById(
											R.id.order_dishs_selected_footer_must_get_err)
									.setVisibility(View.GONE);
							// The person count is set before show, and the adapter is notified
							// because the dishSelectedShow flags were just changed.
							mMustDishLayout.setPerson(mPersonCount);
							mMustDishLayout.show(mMustDishList);
							mDishsSelectedAdapter.notifyDataSetChanged();
							loadMustDish = true;
							refreshSumDishMoney();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}
}
