/*
 * Booking screen for a meal at a shop. It pre-fills the contact name and phone from the logged-in
 * user and reads the entry type and shop id from the intent, plus the persons count and chosen
 * dishes when reached from dish selection. The dining time comes back from ChooseDateTimeFragment
 * through onFragmentResult. After checkPass, shop-detail and home-map entries pass an
 * AppointmentInfo on to dish ordering, while the dish-selection entry posts the order to
 * create-order.api. The returned order code either opens SuccessFragment or, for dish selection,
 * is posted to order-pay.api, whose URL opens in WebActivity. The room switch and people counter
 * listeners update mNeedRoom and mCount, which the requests read.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.AddRemoveView;
import cn.britevan.hme.view.OnOffView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述：预约就餐
 * 
 * 
 */
public class AppointmentFragment extends BaseFragment {

	public static AppointmentFragment mFragment;// 全局切片
	private BaseFragmentActivity mActivity;// 绑定activity

	@ViewInject(R.id.appointment_dining_time_text)
	private TextView mDiningTime;// 用餐时间
	@ViewInject(R.id.appointment_contact_person_edit)
	private EditText mContactPerson;// 联系人
	@ViewInject(R.id.appointment_contact_phones_edit)
	private EditText mContactPhone;// 联系电话
	@ViewInject(R.id.appointment_tips_edit)
	private EditText mTips;// 温馨提示
	@ViewInject(R.id.appointment_go_order_dishs)
	private TextView mGoOrderDishs;// 去点菜或确定预约
	@ViewInject(R.id.appointment_nodiancai)
	private TextView mOnlyAppNoOrder;// 只确认预约

	@ViewInject(R.id.on_off_view)
	private OnOffView mOffView;// 是否需要房间
	@ViewInject(R.id.add_remove_view)
	private AddRemoveView mAddRemoveView;// 用餐人数
	@ViewInject(R.id.appointment_dining_number)
	private View mPeopleLin;// 点菜人数
	@ViewInject(R.id.appointment_dining_number_line)
	private View mPeopleLine;

	/**
	 * Stays -1 until read from the "shopId" extra; it is sent to the date chooser and in both
	 * forwarding and order requests.
	 */
	private long mShopId = -1;
	/**
	 * Defaults to 1; replaced by the "persons" extra in the dish-selection entry and by every
	 * counter change.
	 */
	private int mCount = 1;
	/**
	 * 1 when the room switch is on and 0 when off; sent as isNeedRoom.
	 */
	private int mNeedRoom = 0;

	public static final int InType_ShopDetail = 0;// 从店铺详情进
	public static final int InType_SelectedDishs = 1;// 从点菜界面去
	public static final int InType_HomeMap = 3;// 从首页地图去

	/**
	 * Read from the "inType" extra, with 0 when absent; it picks the widgets shown in initData,
	 * the step taken on submit and the screen opened after the order is created.
	 */
	private int mInType = 0;

	/**
	 * Keyed by group position, each value giving one dish map to the order detail; set only in the
	 * dish-selection entry.
	 */
	private HashMap<Integer, DishesSelectedDO> mSelectedData = null;
	private ArrayList<Map<String, Object>> mSelecetedMustDishs = null;// 选择的必点项

	public static AppointmentFragment newIntence() {
		return new AppointmentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_appointment, null);
		// Injection has to run before initView and initData, which touch the injected widgets.
		ViewUtils.inject(this, mView);// xutil 注解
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
	 * 初始化控件
	 * 
	 */
	private void initView() {
		ValueAnimator anim = setShowValueAnimator(ValueAnimator.ofFloat(0, 1));
		anim.setDuration(400L);
		// Both animators run for 400 ms; the duration is set on the animator that each setter
		// returns.
		anim = setBackValueAnimator(ValueAnimator.ofFloat(1, 0));
		anim.setDuration(400L);
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "预约就餐");
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {

		mSelecetedMustDishs = null;

		String name = MyApplication.getUserInfo().getNickname();
		// An empty nickname leaves the field blank; otherwise the cursor is put after the text.
		if (!StringUtils.isEmputy(name)) {
			mContactPerson.setText(name);
			mContactPerson.setSelection(name.length());
		} else {
			mContactPerson.setText("");
		}
		String phone = MyApplication.getUserInfo().getPhone();
		if (!StringUtils.isEmputy(phone)) {
			mContactPhone.setText(phone);
			mContactPhone.setSelection(phone.length());
		} else {
			mContactPhone.setText("");
		}

		Loggers.e("name=" + name + ",phone=" + phone);

		// Entry 0 and the home-map entry only read the shop id and show the people counter. The
		// dish-selection entry takes the count and dishes from the previous screen, hides the
		// counter and relabels the main button. Any other value keeps the defaults, and the dish
		// extras must be a HashMap and an ArrayList for the casts to hold.
		if (getIntent() != null) {
			mInType = getIntent().getIntExtra("inType", 0);
			switch (mInType) {
			case 0:
			case InType_HomeMap:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mOnlyAppNoOrder.setVisibility(View.GONE);
				mPeopleLin.setVisibility(View.VISIBLE);
				mPeopleLine.setVisibility(View.VISIBLE);
				break;
			case InType_SelectedDishs:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mCount = getIntent().getIntExtra("persons", 1);
				mSelectedData = (HashMap<Integer, DishesSelectedDO>) getIntent().getSerializableExtra("selectedDishs");
				mSelecetedMustDishs = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("selectedMustDishList");
				mOnlyAppNoOrder.setVisibility(View.GONE);
				mGoOrderDishs.setText("提交订单");
				mAddRemoveView.setShowCountTextView(mCount);
				mPeopleLin.setVisibility(View.GONE);
				mPeopleLine.setVisibility(View.GONE);
				Loggers.e("InType_SelectedDishs shopId=" + mShopId);
				break;
			}
		}

	}

	/**
	 * 初始化监听器
	 * 
	 */
	private void initListener() {
		// The switch starts off, which matches mNeedRoom's default of 0.
		mOffView.setOFF();// 初始化成off状态
		mOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {

			@Override
			public void onChange(boolean isOn) {
				if (isOn) {
					mNeedRoom = 1;
				} else {
					mNeedRoom = 0;
				}
			}
		});
		mAddRemoveView.setCountChangeListener(new AddRemoveView.CountChangeListener() {

			@Override
			public boolean CountChange(int state, boolean canChange, int currentCount) {
				mCount = currentCount;
				// Returning true accepts every count change.
				return true;
			}
		});
	}

	/**
	 * 点击事件方法
	 * 
	 * @param v
	 */
	@OnClick({ R.id.com_title_back, R.id.appointment_dining_time, R.id.appointment_nodiancai, R.id.appointment_go_order_dishs })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:// 返回按钮
			finishFragment();
			break;
		case R.id.appointment_dining_time:// 用餐时间
			Intent intent = new Intent();
			intent.putExtra("shopId", mShopId);
			// Request code 0 is the one onFragmentResult matches to take the chosen time.
			startFragmentForResult(getActivity(), ChooseDateTimeFragment.newIntence(), intent, 0);// 选择用餐时间
			break;
		case R.id.appointment_go_order_dishs:// 去点菜
			if (checkPass()) {
				// The main button either forwards to dish ordering or, when dishes are already
				// chosen, submits the order directly.
				switch (mInType) {
				case InType_ShopDetail:
				case InType_HomeMap:
					Intent intents = new Intent();
					intents.putExtra("shopId", mShopId);
					intents.putExtra("appointmentInfo", getAppointmentInfo());
					intents.putExtra("inType", 0);
					MyApplication.skipOrderDishsFragment(this, intents);// 去点菜
					break;
				case InType_SelectedDishs:
					setAppointment();
					break;
				}
			}
			break;
		case R.id.appointment_nodiancai:// 确定预约
			if (checkPass()) {
				setAppointment();
			}
			break;
		}
	}

	/**
	 * Checks time, name and phone in that order, stops at the first empty one and shows the toast
	 * for that field only.
	 */
	private boolean checkPass() {
		boolean flag = false;
		String date = mDiningTime.getText().toString().trim();
		if (StringUtils.isEmputy(date)) {
			toast("亲，没有预定时间，臣妾做不到啊");
		} else {
			String pr = mContactPerson.getText().toString().trim();
			if (StringUtils.isEmputy(pr)) {
				toast("亲，没有您的尊名，臣妾做不到啊");
			} else {
				String ph = mContactPhone.getText().toString().trim();
				if (StringUtils.isEmputy(ph)) {
					toast("亲，没有您的电话，臣妾做不到啊");
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	private AppointmentInfo getAppointmentInfo() {
		// Empty text fields are left unset on the info object rather than stored as empty strings.
		AppointmentInfo appointmentInfo = new AppointmentInfo();
		appointmentInfo.isNeedRoom = mNeedRoom;
		appointmentInfo.peopleNumber = mCount;
		appointmentInfo.shopId = mShopId;
		String dateTime = mDiningTime.getText().toString().trim();
		if (!StringUtils.isEmputy(dateTime)) {
			appointmentInfo.bookedTime = dateTime;
		}
		String contactPerson = mContactPerson.getText().toString().trim();
		if (!StringUtils.isEmputy(contactPerson)) {
			appointmentInfo.contact = contactPerson;
		}
		String contactPhone = mContactPhone.getText().toString().trim();
		if (!StringUtils.isEmputy(contactPhone)) {
			appointmentInfo.contactPhone = contactPhone;
		}
		String tips = mTips.getText().toString().trim();
		if (!StringUtils.isEmputy(tips)) {
			appointmentInfo.comment = tips;
		}
		return appointmentInfo;
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		// Offset is width * (1 - va): with a 1080 px screen, va 0 gives 1080 (off to the right),
		// 0.25 gives 810 and 1 gives 0.
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onFragmentResult(Intent data, int requestcode, int resultCode) {
		super.onFragmentResult(data, requestcode, resultCode);
		// Only a result with request code 0, result code 1 and a non-empty dateTime replaces the
		// shown time; anything else keeps the previous one.
		if (requestcode == 0 && resultCode == 1) {
			if (data != null) {
				String dataTime = data.getStringExtra("dateTime");
				if (!StringUtils.isEmputy(dataTime)) {
					mDiningTime.setText(dataTime);
				}
			}
		}
	}

	/**
	 * Builds one map per selected group in key-set order, then appends the required dishes;
	 * mSelectedData must be non-null, which the caller checks before calling.
	 */
	private List<Map<String, Object>> getSelectedDishList() {
		List<Map<String, Object>> temps = new ArrayList<Map<String, Object>>();
		for (int gropuPosition : mSelectedData.keySet()) {
			temps.add(mSelectedData.get(gropuPosition).getSelectedDish());
		}
		if (mSelecetedMustDishs != null) {
			temps.addAll(mSelecetedMustDishs);
		}
		return temps;
	}

	/**
	 * Sends the booking with optional fields left out when empty and the detail list added only
	 * when dishes were chosen.
	 */
	private void setAppointment() {
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("isNeedRoom", mNeedRoom);
		param.put("peopleNumber", mCount);
		String dateTime = mDiningTime.getText().toString().trim();
		if (!StringUtils.isEmputy(dateTime)) {
			// The chosen time text goes out with ":00" appended.
			param.put("bookedTime", dateTime + ":00");
		}
		String contactPerson = mContactPerson.getText().toString().trim();
		if (!StringUtils.isEmputy(contactPerson)) {
			param.put("contact", contactPerson);
		}
		String contactPhone = mContactPhone.getText().toString().trim();
		if (!StringUtils.isEmputy(contactPhone)) {
			param.put("contactPhone", contactPhone);
		}
		String tips = mTips.getText().toString().trim();
		if (!StringUtils.isEmputy(tips)) {
			param.put("comment", tips);
		}

		if (mSelectedData != null && mSelectedData.size() > 0) {
			param.put("detail", getSelectedDishList());
		}

		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/order/cy/create-order.api", param, new String[] { "userId", "loginRandCode", "shopId" }, new HttpCallback() {
			@Override
			public void onError(String msg) {
				// Each callback dismisses the loading shown at the start before doing anything
				// else.
				MyApplication.dismissLoading(getActivity());
				toast(msg);
			}

			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(getActivity());
				try {
					// The data field is parsed as a JSON string holding the order code; if parsing
					// throws, the stack trace is printed and no screen opens.
					String orderCode = (String) JsonUtil.fromJson(json.getString("data"), new TypeToken<String>() {
					}.getType());
					if (orderCode != null) {
						Intent intent = null;
						// Shop-detail entry opens SuccessFragment with inType 3, and home-map
						// entry with inType 4. Dish-selection entry goes on to payment with the
						// same order code.
						switch (mInType) {
						case InType_ShopDetail:
							intent = new Intent();
							intent.putExtra("inType", 3);
							intent.putExtra("orderCode", orderCode);
							startFragment(getActivity(), SuccessFragment.newIntence(), intent);
							break;
						case InType_SelectedDishs:// 点菜后提交订单并去支付
							startToPay(orderCode);
							break;
						case InType_HomeMap:
							intent = new Intent();
							intent.putExtra("inType", 4);
							intent.putExtra("orderCode", orderCode);
							startFragment(getActivity(), SuccessFragment.newIntence(), intent);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Posts the order number to the payment API and shows loading again until it answers.
	 */
	private void startToPay(String orderNo) {
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param, new String[] { "userId", "orderNo", "loginRandCode" }, new HttpCallback() {
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(getActivity());
				toast(msg);
			}

			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(getActivity());
				Loggers.e("scanToOrder onBack=" + json.toString());
				try {
					String url = json.getString("data");
					// A non-empty data string is taken as a page URL and opened in WebActivity
					// with inType 0. An exception while reading it is ignored, so nothing opens.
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
}
