/*
 * Shows the diner's current dish selection as a list, with a footer that totals money and item
 * count and lets the party size be changed. It then submits the selection in one of several flows
 * chosen by the "inType" extra of the hosting intent. onCreateView inflates and injects the views,
 * reads the intent into the shop, table, order and person fields, binds an adapter to the
 * selected-dish map from MyApplication's order info, and then registers listeners. When the
 * slide-in animation ends, the required-dish list is fetched, except for inType 4. Submission
 * posts to one of four endpoints and leads to a payment page, a success fragment, a login, or a
 * choice between appointment and table scan.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.adapter.OrderDishsSelectedAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.http.RequestManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.model.MustDishInfo;
import cn.britevan.hme.popwindow.ChooseAppOrScanPopWindow;
import cn.britevan.hme.popwindow.ClearDishsPopWindow;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.AddRemoveView;
import cn.britevan.hme.view.MustDishLayout;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDishsSelectedFragment extends BaseFragment {
	/**
	 * Shared instance returned by newIntence, created on the first call and reused afterwards, so
	 * fields outlive one display; initData therefore resets mOrderNo, loadMustDish and
	 * mPersonCount on each onCreateView.
	 */
	public static OrderDishsSelectedFragment mFragment;
	public static OrderDishsSelectedFragment newIntence() {
		if (mFragment == null)
			mFragment = new OrderDishsSelectedFragment();
		return mFragment;
	}
	public View mView;
	@ViewInject(R.id.order_dishs_selected_listview)
	private ListView mListView;
	private View mFooterView;
	private BaseFragmentActivity mActivity;
	private OrderDishsSelectedAdapter mDishsSelectedAdapter;
	/**
	 * Map from dish id to selection, obtained from MyApplication's order info in initData; cleared
	 * by the clear-dishes popup, read to build request details, and consulted when required dishes
	 * are merged in.
	 */
	private HashMap<Integer, DishesSelectedDO> mSelectedData = null;
	private TextView mSumMoney = null;
	private TextView mSumCount = null;
	/**
	 * Party size; starts at 1 and is overwritten from the appointment (inType 0) or the
	 * "bookedPeople" extra (inType 6), then updated by the footer's AddRemoveView and sent as
	 * peopleNumber.
	 */
	private int mPersonCount = 1;
	/**
	 * Entry mode from the "inType" extra, -1 when absent; picks both the fields read in initData
	 * and the submit path: 0 creates an appointment order, 1, 3 and 6 call scanToDishs, 2 asks for
	 * login or the app/scan popup, 4 calls addDishs.
	 */
	private int mIntype;
	private ChooseAppOrScanPopWindow mAppOrScanPopWindow;
	private AddRemoveView mAddRemoveView;
	private ClearDishsPopWindow mClearDishsPopWindow;
	private AppointmentInfo mAppointmentInfo;
	private String mOrderNo;
	private long mShopId;
	/**
	 * "isBooked" extra read for inType 2 and handed to the app-or-scan popup when it is shown.
	 */
	private int mIsBooked = 0;
	private long mTableId;
	/**
	 * Set true when the required-dish fetch returns a list or answers with the "无数据" message;
	 * while false, the OK button starts a fetch instead of submitting.
	 */
	private boolean loadMustDish = false;
	private MustDishLayout mMustDishLayout;
	/**
	 * Required-dish groups from the last successful fetch, with groups that have no dishes
	 * removed; set to null by any fetch error.
	 */
	private List<MustDishInfo> mMustDishList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_order_dishs_selected, null);
		ViewUtils.inject(this, mView);
		// Order matters: initData uses footer views found in initView, and initListener registers
		// on the adapter that initData creates.
		initView();
		initData();
		initListener();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// The show animation runs its value from 0 to 1 and the back animation from 1 to 0, each
		// over 400 ms; the update callbacks below turn that value into a horizontal offset.
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
		mActivity = (BaseFragmentActivity) getActivity();
		// Header and footer are added here, before initData calls setAdapter on the list.
		mListView.addHeaderView(View.inflate(mActivity, R.layout.none_down_line_view, null));
		mFooterView = View.inflate(mActivity, R.layout.order_dishs_selected_footer, null);
		mListView.addFooterView(mFooterView);
		mSumMoney = (TextView) mFooterView.findViewById(R.id.order_dishs_slected_footer_money);
		mSumCount = (TextView) mFooterView.findViewById(R.id.order_dishs_slected_footer_total);
		mAddRemoveView = (AddRemoveView) mFooterView.findViewById(R.id.add_remove_view);
		mMustDishLayout = (MustDishLayout) mFooterView.findViewById(R.id.order_dishs_selected_footer_must_content);
		mAppOrScanPopWindow = new ChooseAppOrScanPopWindow(mActivity);
		mClearDishsPopWindow = new ClearDishsPopWindow(mActivity);
	}
	private void initData() {
		mOrderNo = "";
		loadMustDish = false;
		mPersonCount = 1;
		// All fields and the adapter are set up only when the host supplies an intent.
		if (getIntent() != null) {
			mIntype = getIntent().getIntExtra("inType", -1);
			// The person-count row is shown by default and hidden only for inType 4, whose
			// add-dishes request sends no party size.
			mFooterView.findViewById(R.id.order_dishs_selected_footer_pm).setVisibility(View.VISIBLE);
			switch (mIntype) {
			case 0:
				mAppointmentInfo = (AppointmentInfo) getIntent().getSerializableExtra("appointmentInfo");
				// inType 0 takes party size and shop from the serialized AppointmentInfo, which
				// must be present in the intent.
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
				Loggers.e("InType_Shop_Details shopId="+mShopId);
				break;
			case 3:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);
				break;
			case 4:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);
				// inType 4 and 6 carry an order number that is sent with the submission.
				mOrderNo = getIntent().getStringExtra("orderNo");
				mFooterView.findViewById(R.id.order_dishs_selected_footer_pm).setVisibility(View.GONE);
				break;
			case 6:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mTableId = getIntent().getLongExtra("tableId", -1);
				mOrderNo = getIntent().getStringExtra("orderNo");
				mPersonCount = getIntent().getIntExtra("bookedPeople", 1);
				Loggers.e("mPersonCount "+mPersonCount);
				mAddRemoveView.setShowCountTextView(mPersonCount);
				break;
			default:
				break;
			}
			MyApplication.getOrderDishsFragmentInfo().initDishSelectedShow();
			// The adapter is created only when the order info returns a map.
			mSelectedData = MyApplication.getOrderDishsFragmentInfo().getSelectedDishMap();
			if (mSelectedData != null) {
				mDishsSelectedAdapter = new OrderDishsSelectedAdapter(
						mActivity, mSelectedData);
				mListView.setAdapter(mDishsSelectedAdapter);
			}
			// Totals are shown at once; at this point MustDishLayout holds no fetched groups, so
			// it adds only its current sums.
			refreshSumDishMoney();
		}
	}

	private void initListener() {
		mFooterView.findViewById(R.id.order_dishs_slected_footer_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For every mode except 4, the first press while required dishes are unloaded
				// starts the fetch and returns without submitting, so the user presses again after
				// it finishes. When groups exist, submission also waits until MustDishLayout
				// reports them fully chosen.
				if(mIntype  !=  4){
					if(loadMustDish == false){
						getMustDishList();
						return;
					}else
						if(mMustDishList != null && mMustDishList.size()>0){
							if(mMustDishLayout.isSelectedFull() == false){
								toast("亲，必选菜品还没点完哦");
								return;
							}
						}
				}
				switch (mIntype) {
				case 0:
					setAppointmentHaveDishs();
					break;
				case 1:
					scanToDishs();
					break;
				case 2:
					// inType 2 requires login; once logged in, the popup's appointment and scan
					// buttons are handled by the listeners registered below.
					if (!MyApplication.isLogin()) {
						MyApplication.Login(mActivity, null);
					} else {
						mAppOrScanPopWindow.showCenterPop(mIsBooked);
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
				default:
					break;
				}
			}
		});
		// Retry button, made visible only after a fetch fails with a message other than "无数据".
		mFooterView.findViewById(R.id.order_dishs_selected_footer_must_get_err).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMustDishList();
			}
		});

		mDishsSelectedAdapter.setDishsSelectedChangeListener(new OrderDishsSelectedAdapter.DishsSelectedChangeListener() {
			@Override
			public void DishsSelectedChange(double sum, int count) {
				// count is the number still selected; reaching 0 closes the screen, and totals are
				// recomputed from the order info rather than from sum.
				if (count == 0)
					finishFragment();
				refreshSumDishMoney();
			}
		});
		mAddRemoveView.setCountChangeListener(new AddRemoveView.CountChangeListener() {
			@Override
			public boolean CountChange(int poistion, boolean toLeft, int count) {
				// Returning true accepts the new count; the size is passed to MustDishLayout
				// before the totals are recomputed, because refreshSumDishMoney reads the
				// required-dish sums from that layout.
				mPersonCount = count;
				if(mMustDishLayout!=null)
					mMustDishLayout.setPerson(mPersonCount);
				refreshSumDishMoney();
				return true;
			}
		});
		mAppOrScanPopWindow.setAppointmentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over to AppointmentFragment with inType 1, the selection map, the
				// required-dish selections, party size and shop.
				Intent data = new Intent();
				data.putExtra("inType", 1);
				data.putExtra("selectedDishs", mSelectedData);
				data.putExtra("selectedMustDishList", mMustDishLayout.getDishesSelectedList());
				data.putExtra("persons", mPersonCount);
				data.putExtra("shopId", mShopId);
				startFragment(mActivity, AppointmentFragment.newIntence(), data);
			}
		});
		mAppOrScanPopWindow.setScanClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZXQRScanActivity.class);
				// The scan activity also receives the party size and the merged list from
				// getSelectedDishList, covering regular and required dishes.
				intent.putExtra("inType", 2); // 扫描餐桌上的二维码
				intent.putExtra("shopId", mShopId);
				intent.putExtra("bookedPeople", mPersonCount);
				intent.putExtra("dishs", getSelectedDishList());
				getActivity().startActivity(intent);
			}
		});
		mClearDishsPopWindow.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is cleared before finishFragment, so the picture and no-picture list
				// fragments are refreshed after the clear.
				mSelectedData.clear();
				finishFragment();
			}
		});
		mMustDishLayout.setMustDishCountChangeListener(new MustDishLayout.MustDishCountChangeListener() {
			@Override
			public void mustDishCountChange() {
				Loggers.e("mustDishCountChange");
				refreshSumDishMoney();
			}
		});
	}
	/**
	 * Money is the order-info sum plus MustDishLayout's money string, added by MoneyUtils and
	 * passed through getNoZeroNumber. The count adds as integers before the string join: sumc 3
	 * and cm 2 give "5菜品".
	 */
	private void refreshSumDishMoney() {
		double summ = MyApplication
				.getOrderDishsFragmentInfo()
				.getSelectedDishMapSumMoneyShow();
		int sumc = MyApplication
				.getOrderDishsFragmentInfo()
				.getSelectedDishMapCountShow();
		String sms = "0";
		int cm = 0;
		// Without the layout, the required part counts as "0" money and 0 items.
		if (mMustDishLayout != null){
			sms = mMustDishLayout.getMustDishMoneySum();
			cm = mMustDishLayout.getMustDishCountSum();
		}
		String rmb = getResources().getString(R.string.rmb);
		mSumMoney.setText(rmb + MoneyUtils.getNoZeroNumber(MoneyUtils.add(String.valueOf(summ), sms)));
		mSumCount.setText(sumc+cm + "菜品");
	}

	@OnClick({ R.id.com_title_back, R.id.com_title_right1 })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.com_title_right1:
			mClearDishsPopWindow.showCenterPop();
			break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		// Offset is width minus width times value: with width 1080, value 0 puts the view 1080 px
		// to the right, 0.25 gives 810, and 1 gives 0, in place. The back animation runs the same
		// formula from 1 to 0 to slide out.
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}
	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// After the slide-in completes, base fragments are shown and required dishes are fetched;
		// add-dishes mode 4 skips the required-dish gate entirely.
		showBaseFragments();
		if(mIntype != 4)
			getMustDishList();
	}
	public void finishFragment() {
		// Both dish list fragments are told to update their selection display before this fragment
		// finishes, so changes made here show there.
		OrderDishsPicFragment.UpdateDishsSelected();
		OrderDishsNoPicFragment.UpdateDishsSelected();
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	/**
	 * Builds the request detail: one map per mSelectedData entry via getSelectedDish, in HashMap
	 * key order. Then each required-dish selection is appended only when its "dishId" finds no
	 * entry in mSelectedData, so a dish picked both ways is listed once, as the regular entry.
	 */
	private ArrayList<Map<String, Object>> getSelectedDishList() {
		ArrayList<Map<String, Object>> temps = new ArrayList<Map<String, Object>>();
		Iterator<Integer> iterator = mSelectedData.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			Map<String, Object> dishInfoTemp = mSelectedData.get(key)
					.getSelectedDish();
			temps.add(dishInfoTemp);
		}
		if(mMustDishLayout != null){
			ArrayList<Map<String, Object>> temp = mMustDishLayout.getDishesSelectedList();
			for (int i = 0; i < temp.size(); i++) {
				if(mSelectedData.get(temp.get(i).get("dishId")) == null){
					temps.add(temp.get(i));
				}
			}
			return temps;
		}
		return temps;
	}

	/**
	 * Appointment path, inType 0: posts create-order with the appointment details; optional text
	 * fields are sent only when non-empty, and bookedTime gets ":00" appended as seconds, so
	 * "18:30" becomes "18:30:00".
	 */
	private void setAppointmentHaveDishs() {
		if (mAppointmentInfo != null) {
			MyApplication.showLoading(getActivity());
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", MyApplication.getUserInfo().getUserId());
			param.put("loginRandCode", MyApplication.getUserInfo()
					.getLoginRandCode());
			param.put("shopId", mAppointmentInfo.shopId);
			param.put("isNeedRoom", mAppointmentInfo.isNeedRoom);
			param.put("peopleNumber", mPersonCount);
			String dateTime = mAppointmentInfo.bookedTime;
			if (!StringUtils.isEmputy(dateTime))
				param.put("bookedTime", dateTime + ":00");
			String contactPerson = mAppointmentInfo.contact;
			if (!StringUtils.isEmputy(contactPerson))
				param.put("contact", contactPerson);
			String contactPhone = mAppointmentInfo.contactPhone;
			if (!StringUtils.isEmputy(contactPhone))
				param.put("contactPhone", contactPhone);
			String tips = mAppointmentInfo.comment;
			if (!StringUtils.isEmputy(tips))
				param.put("comment", tips);
			param.put("detail", getSelectedDishList());
			MyApplication
					.getHtmlUitls()
					.xUtils(mActivity, HttpRequest.HttpMethod.POST,
							"api/order/cy/create-order.api", param,
							new String[] { "userId", "loginRandCode", "shopId" },
							new HttpCallback() {
								@Override
								public void onError(String msg) {
									MyApplication.dismissLoading(getActivity());
									toast(msg);
								}

								@Override
								public void onBack(JSONObject json) {
									MyApplication
											.dismissLoading(getActivity());
									try {
										String orderCode = JsonUtil.fromJson(json.getString("data"), new TypeToken<String>() {
										}.getType());
										// The order code comes from "data"; when it is null or
										// empty, nothing further happens. Parse exceptions are
										// swallowed and leave the screen unchanged.
										if (orderCode == null || "".equals(orderCode)) return;
										startToPay(orderCode);
									} catch (Exception e) {
									}
								}
							});
		}
	}

	/**
	 * Sends shop, table, party size and merged detail to dish-in-shop, adding orderNo only when
	 * non-empty; a non-empty "data" opens SuccessFragment with inType 6.
	 */
	private void scanToDishs() { // 除预约菜品和添加菜品
		MyApplication.showLoading(getActivity());
		Loggers.e("intype "+mIntype);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		param.put("peopleNumber", mPersonCount);
		param.put("detail", getSelectedDishList());
		if (!StringUtils.isEmputy(mOrderNo))
			param.put("orderNo", mOrderNo);
		MyApplication
				.getHtmlUitls()
				.xUtils(mActivity, HttpRequest.HttpMethod.POST,
						"api/order/cy/dish-in-shop.api", param,
						new String[] { "userId", "loginRandCode", "shopId", "tableId" },
						new HttpCallback() {
							@Override
							public void onError(String msg) {
								MyApplication.dismissLoading(getActivity());
								toast(msg);
							}
							@Override
							public void onBack(JSONObject json) {
								Loggers.e("scanToOrder onBack=" + json.toString());
								MyApplication.dismissLoading(getActivity());
								try {
									String reuslt = json.getString("data");
									if (reuslt != null && !reuslt.equals("")) {
										Intent intent = new Intent();
										intent.putExtra("inType", 6);
										startFragment(mActivity, SuccessFragment.newIntence(), intent);
									}
								} catch (Exception e) {
								}
							}
						});
	}
	 /**
	  * Requests payment for the new order; a non-empty "data" is used as the URL opened in
	  * WebActivity with inType 0.
	  */
	 private void startToPay(String orderNo) {
         MyApplication.showLoading(getActivity());
         Map<String, Object> param = new HashMap<String, Object>();
         param.put("userId", MyApplication.getUserInfo().getUserId());
         param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
         param.put("orderNo", orderNo);
         MyApplication
                 .getHtmlUitls()
                 .xUtils(mActivity, HttpRequest.HttpMethod.POST,
                         "api/cy/order-pay.api", param,
                         new String[] { "userId", "orderNo","loginRandCode" },
                         new HttpCallback() {
                             @Override
                             public void onError(String msg) {
                                 MyApplication.dismissLoading(getActivity());
                                 toast(msg);
                             }
                             @Override
                             public void onBack(JSONObject json) {
                                 Loggers.e("scanToOrder onBack=" + json.toString());
                                 MyApplication.dismissLoading(getActivity());
                                 try {
                                	 String url = json.getString("data");
                                	 if (url != null && !url.equals("")) {
                                		 Intent intent = new Intent();
                                		 intent.setClass(mActivity, WebActivity.class);
                                		 intent.putExtra("url", url);
                                		 intent.putExtra("inType", 0);
                                		 mActivity.startActivity(intent);
                                	 }
                                 } catch (Exception e) {
                                 }
                             }
                         });
	 }
	 /**
	  * Add-dishes path, inType 4: posts to detail/modify with the order number, an empty account
	  * and the add list that the order info builds from order number and shop. The list of
	  * selected dishes, required dishes and party size are not sent.
	  */
	 private void addDishs(){
		 MyApplication.showLoading(getActivity());
		 Map<String, Object> param = new HashMap<String, Object>();
		 param.put("userId", MyApplication.getUserInfo().getUserId());
		 param.put("loginRandCode", MyApplication.getUserInfo()
					.getLoginRandCode());
		 param.put("shopId", mShopId);
		 param.put("tableId", mTableId);
		 param.put("orderNo", mOrderNo);
		 param.put("account", "");
		 param.put("infos", MyApplication.getOrderDishsFragmentInfo().getSelectedAddDishList(mOrderNo,mShopId));
		 MyApplication
			.getHtmlUitls()
			.xUtils(mActivity, HttpRequest.HttpMethod.POST,
					"api/order/detail/modify.api", param,
					new String[] { "userId", "loginRandCode", "account", "shopId", "tableId", "orderNo" },
					new HttpCallback() {
						@Override
						public void onError(String msg) {
							MyApplication.dismissLoading(getActivity());
							toast(msg);
						}

						@Override
						public void onBack(JSONObject json) {
							Loggers.e("addDishs onBack=" + json.toString());
							MyApplication.dismissLoading(getActivity());
							try {
								// Success is judged by a non-empty "message"; removeFragment is
								// then given the names of MyOrderFragment and this fragment before
								// the bottom fragment is shown and SuccessFragment opens with
								// inType 2.
								String reuslt = json.getString("message");
								if (reuslt != null && !reuslt.equals("")) {
									removeFragment(MyOrderFragment.class.getSimpleName(),mThisFragment.getClass().getSimpleName());
									showButtomFragment();
									Intent intent = new Intent();
									intent.putExtra("inType", 2);
									startFragment(mActivity, SuccessFragment.newIntence(), intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				});
	 }
	 
	 /**
	  * 获取必选菜菜单，没有数据时 mMustDishList 为 null
	  */
	public void getMustDishList(){
		MyApplication.showLoading(getActivity());
		// The loading indicator is dismissed in both callbacks.
		RequestManager.getMustDishList(this, this, mShopId, new HttpCallback() {
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(getActivity());
				mMustDishList = null;
				// "无数据" means the shop has no required dishes: the flag is set so OK can submit,
				// and the whole required section is hidden. Any other error leaves loadMustDish
				// false and shows the retry button.
				if("无数据".equals(msg)){
					loadMustDish = true;
					mFooterView.findViewById(R.id.order_dishs_selected_footer_must_content).setVisibility(View.GONE);
					mFooterView.findViewById(R.id.order_dishs_selected_footer_must_line).setVisibility(View.GONE);
					mFooterView.findViewById(R.id.order_dishs_selected_footer_must_get_err).setVisibility(View.GONE);
				}else
					if(mFooterView != null){
						mFooterView.findViewById(R.id.order_dishs_selected_footer_must_content).setVisibility(View.GONE);
						mFooterView.findViewById(R.id.order_dishs_selected_footer_must_line).setVisibility(View.VISIBLE);
						mFooterView.findViewById(R.id.order_dishs_selected_footer_must_get_err).setVisibility(View.VISIBLE);
					}
			}
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(getActivity());
				try {
					List<MustDishInfo> temp = JsonUtil.fromJson(json.getString("data"), new TypeToken<List<MustDishInfo>>(){}.getType());
					if(temp != null){
						// Walking backwards lets remove(i) drop a group without skipping the one
						// after it.
						for (int i = temp.size()-1; i >= 0; i--) // 剔除没有菜品的必选项
						{
							if(temp.get(i).dishDt == null || temp.get(i).dishDt.size()==0)
								temp.remove(i);
						}
						mMustDishList = temp;
						// Each dish in a group that is already in mSelectedData is replaced in
						// place by that same DishesSelectedDO, so the group and the list hold one
						// object. Its dishSelectedShow is then cleared, and the list is redrawn at
						// notifyDataSetChanged. The group size does not change, so j stays valid.
						for (int i = 0; i < mMustDishList.size(); i++) {
							for (int j = 0; j < mMustDishList.get(i).dishDt.size(); j++) {
								int id = mMustDishList.get(i).dishDt.get(j).dishId;
								if(mSelectedData.get(id) != null){ // 菜单已点过 相同的菜品
									DishesSelectedDO selectedDO = mSelectedData.get(id);
									mMustDishList.get(i).dishDt.remove(j);
									mMustDishList.get(i).dishDt.add(j, selectedDO);
									selectedDO.dishSelectedShow = false;
								}
							}
						}
						// The section, the person count, the loaded flag and the totals are
						// updated only when the footer exists; setPerson runs before show so the
						// layout starts with the current party size. A null list leaves
						// loadMustDish false.
						if(mFooterView != null){
							mFooterView.findViewById(R.id.order_dishs_selected_footer_must_content).setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.order_dishs_selected_footer_must_line).setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.order_dishs_selected_footer_must_get_err).setVisibility(View.GONE);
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
