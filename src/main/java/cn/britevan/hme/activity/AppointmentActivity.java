/*
 * Collects a restaurant booking: dining time, contact name and phone, party size, private-room
 * choice and a note. The intent's inType decides what the main button does. From shop detail or
 * the home map, it opens DishsActivity carrying an AppointmentInfo so the user can pick dishes.
 * From the selected-dishes screen, it creates the order with the passed dishes and then requests a
 * payment URL to open in WebActivity. The dining time comes back from ChooseDateTimeActivity
 * through onActivityResult.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.AddRemoveView;
import cn.britevan.hme.view.OnOffView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约就餐界面
 * 
 */
public class AppointmentActivity extends OldBaseActivity {
	// 店铺界面过来
	public static final int InType_ShopDetail = 0;
	// 已点菜品界面过来
	public static final int InType_SelectedDishs = 1;
	/**
	 * Home-map entry; set up like the shop-detail entry, but after booking it sends inType 4 to
	 * SuccessActivity instead of 3.
	 */
	public static final int InType_HomeMap = 3;
	// 上一个界面的type
	private int mInType = InType_ShopDetail;
	// 店铺id
	private long mShopId = -1;
	// 就餐人数
	private int mCount = 1;
	// 是否需要包间
	private int mNeedRoom = 0;
	// 以点菜品数据
	private HashMap<Integer, DishesSelectedDO> mSelectedData;
	// 必点菜品，已经点了的
	private ArrayList<Map<String, Object>> mSelecetedMustDishs = null;

	// 用餐时间
	@ViewInject(R.id.appointment_dining_time_text)
	private TextView mDiningTime;
	// 开关
	@ViewInject(R.id.on_off_view)
	private OnOffView mOffView;
	// 增减
	@ViewInject(R.id.add_remove_view)
	private AddRemoveView mAddRemoveView;
	// 只预约不点餐
	@ViewInject(R.id.appointment_nodiancai)
	private TextView mOnlyAppNoOrder;
	// 前往点菜预定
	@ViewInject(R.id.appointment_go_order_dishs)
	private TextView mGoOrderDishs;
	// 预约人
	@ViewInject(R.id.appointment_contact_person_edit)
	private EditText mContactPerson;
	// 预约电话
	@ViewInject(R.id.appointment_contact_phones_edit)
	private EditText mContactPhone;
	// 提示内容
	@ViewInject(R.id.appointment_tips_edit)
	private EditText mTips;
	// 人数
	@ViewInject(R.id.appointment_dining_number)
	private View mPeopleLin;
	/**
	 * Divider that is shown and hidden together with the party-size row.
	 */
	@ViewInject(R.id.appointment_dining_number_line)
	private View mPeopleLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_appointment);
		initView();
		initData();
		initListener();
	}

	/**
	 * Sets only the title; the other views are bound by field injection, which the base class
	 * presumably performs before initData reads them.
	 */
	private void initView() {
		setTextString(R.id.com_title_title, "预约就餐");
	}

	private void initData() {
		// Clears any must-dish list left over, so it is set only by the selected-dishes entry
		// below.
		mSelecetedMustDishs = null;
		String name = MyApplication.getUserInfo().getNickname();
		// Prefills contact name and phone from the logged-in user. Any NullPointerException here
		// is swallowed and leaves the fields unfilled.
		try {
			if (!StringUtils.isEmputy(name)) {
				mContactPerson.setText(name);
				mContactPerson.setSelection(name.length());// 把光标 移动到文字后面
			} else {
				mContactPerson.setText("");
			}

			String phone = MyApplication.getUserInfo().getPhone();
			if (!StringUtils.isEmputy(phone)) {
				mContactPhone.setText(phone);
				mContactPhone.setSelection(phone.length());// 把光标 移动到文字后面
			} else {
				mContactPhone.setText("");
			}
			Loggers.e("name=" + name + ",phone=" + phone);
		} catch (NullPointerException e) {
		}
		// ShopDetail and HomeMap read only the shop id. SelectedDishs also takes the party size
		// and the chosen dishes, and hides the party-size row, so mCount keeps the passed value.
		if (getIntent() != null) {
			mInType = getIntent().getIntExtra("inType", InType_ShopDetail);
			switch (mInType) {
			case InType_ShopDetail:
			case InType_HomeMap:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mOnlyAppNoOrder.setVisibility(View.GONE);

				mPeopleLin.setVisibility(View.VISIBLE);
				mPeopleLine.setVisibility(View.VISIBLE);
				break;
			case InType_SelectedDishs:
				mShopId = getIntent().getLongExtra("shopId", -1);
				mCount = getIntent().getIntExtra("persons", 1);
				// getSerializableExtra yields null when the extra is absent, so both fields can be
				// null; setAppointment checks mSelectedData before using it.
				mSelectedData = (HashMap<Integer, DishesSelectedDO>) getIntent()
						.getSerializableExtra("selectedDishs");
				mSelecetedMustDishs = (ArrayList<Map<String, Object>>) getIntent()
						.getSerializableExtra("selectedMustDishList");
				mOnlyAppNoOrder.setVisibility(View.GONE);
				mGoOrderDishs.setText("提交订单");
				// Shows the passed party size in the counter even though its row is hidden.
				mAddRemoveView.setShowCountTextView(mCount);
				mPeopleLin.setVisibility(View.GONE);
				mPeopleLine.setVisibility(View.GONE);
				Loggers.e("InType_SelectedDishs shopId=" + mShopId);
				break;
			default:
				break;
			}

		}
	}

	private void initListener() {
		// The switch starts off, matching the initial mNeedRoom of 0.
		mOffView.setOFF();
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
		mAddRemoveView
				.setCountChangeListener(new AddRemoveView.CountChangeListener() {
					@Override
					public boolean CountChange(int p, boolean isleft, int count) {
						mCount = count;
						return true;
					}
				});
	}

	@OnClick({ R.id.appointment_dining_time, R.id.com_title_back,
			R.id.appointment_go_order_dishs, R.id.appointment_nodiancai })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.appointment_dining_time:
			// 获取用餐时间
			Intent intent = new Intent();
			intent.putExtra("shopId", mShopId);
			intent.setClass(AppointmentActivity.this,
					ChooseDateTimeActivity.class);
			// Request code 0 is the one onActivityResult checks for the chosen time.
			startActivityForResult(intent, 0);
			break;
		case R.id.appointment_go_order_dishs:
			// Time, name and phone must all be filled before either path continues.
			if (!checkPass()) {
				return;
			}
			switch (mInType) {
			case InType_ShopDetail:
			case InType_HomeMap:
				Intent intents = new Intent();
				intents.putExtra("shopId", mShopId);
				intents.putExtra("appointmentInfo", getAppointmentInfo());
				// inType 0 is passed on to DishsActivity along with the booking details.
				intents.putExtra("inType", 0);
				intents.setClass(AppointmentActivity.this, DishsActivity.class);
				startActivity(intents);
				break;
			case InType_SelectedDishs:
				setAppointment();
				break;
			}
			break;
		case R.id.appointment_nodiancai:
			// 预约不点餐
			if (!checkPass()) {
				return;
			}
			// Books without dishes unless mSelectedData holds entries; after success, the next
			// screen still depends on mInType.
			setAppointment();
			break;
		}
	}

	/**
	 * 
	 * @Description:验证用餐时间、预约人和电话均已填写
	 * @return boolean
	 */
	private boolean checkPass() {
		// Checks time, then name, then phone; the first empty one shows its toast and stops the
		// check.
		String date = mDiningTime.getText().toString().trim();
		if (StringUtils.isEmputy(date)) {
			toast("亲，没有预定时间，臣妾做不到啊");
			return false;
		}
		String pr = mContactPerson.getText().toString().trim();
		if (StringUtils.isEmputy(pr)) {
			toast("亲，没有您的尊名，臣妾做不到啊");
			return false;
		}
		String ph = mContactPhone.getText().toString().trim();
		if (StringUtils.isEmputy(ph)) {
			toast("亲，没有您的电话，臣妾做不到啊");
			return false;
		}
		return true;
	}

	/**
	 * Copies the current form into an AppointmentInfo; blank text fields are left unset rather
	 * than stored as empty strings.
	 */
	private AppointmentInfo getAppointmentInfo() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only result code 1 with a non-empty "dateTime"; a cancelled or empty pick keeps
		// the previous time.
		if (requestCode == 0 && resultCode == 1 && data != null) {
			String dataTime = data.getStringExtra("dateTime");
			if (!StringUtils.isEmputy(dataTime)) {
				mDiningTime.setText(dataTime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the dish references received from the intent.
		mSelecetedMustDishs = null;
		mSelectedData = null;
		super.onDestroy();
	}

	/**
	 * 
	 * @Description: 获取以点菜品
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getSelectedDishList() {
		// Needs a non-null mSelectedData; setAppointment calls it only when that map has entries.
		// Each selected entry contributes its getSelectedDish() map, and must dishes are appended
		// afterwards.
		List<Map<String, Object>> temps = new ArrayList<Map<String, Object>>();
		Iterator<Integer> iterator = mSelectedData.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			temps.add(mSelectedData.get(key).getSelectedDish());
		}
		// Skips a must dish only when its "dishId" value is found as a key of mSelectedData.
		if (mSelecetedMustDishs != null) {
			for (Map<String, Object> must : mSelecetedMustDishs) {
				// a must dish also picked from the menu is already listed above, as the cart sends it
				if (mSelectedData.get(must.get("dishId")) == null) {
					temps.add(must);
				}
			}
		}
		return temps;
	}

	/**
	 * 
	 * @Description: 设置预约
	 * @return void
	 */
	private void setAppointment() {
		// Builds the create-order request from the form fields and skips blank ones. The
		// response's "data" is parsed as the order code, and the next step depends on mInType.
		// Parse errors are printed and leave the user on this screen.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("isNeedRoom", mNeedRoom);
		param.put("peopleNumber", mCount);
		String dateTime = mDiningTime.getText().toString().trim();
		if (!StringUtils.isEmputy(dateTime)) {
			// The chosen time has no seconds, so ":00" is appended; for example, a value ending in
			// 18:30 is sent as 18:30:00.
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
		// Dishes are sent under "detail" only when some were picked; other bookings create the
		// order without them.
		if (mSelectedData != null && mSelectedData.size() > 0) {
			param.put("detail", getSelectedDishList());
		}

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/order/cy/create-order.api", param, new String[] { "userId",
						"loginRandCode", "shopId" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(AppointmentActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(AppointmentActivity.this);
						try {
							// A null order code leads to no next screen.
							String orderCode = (String) JsonUtil.fromJson(
									json.getString("data"),
									new TypeToken<String>() {
									}.getType());
							if (orderCode != null) {
								Intent intent = new Intent();
								// Any mInType not listed here creates the order but starts no next
								// screen.
								switch (mInType) {
								case InType_ShopDetail:
									// 与店铺界面过来
									intent.putExtra("inType", 3);
									intent.putExtra("orderCode", orderCode);
									intent.setClass(AppointmentActivity.this,
											SuccessActivity.class);
									startActivity(intent);
									break;
								case InType_SelectedDishs:
									// 与已点界面过来
									startToPay(orderCode);
									break;
								case InType_HomeMap:
									intent.putExtra("inType", 4);
									intent.putExtra("orderCode", orderCode);
									intent.setClass(AppointmentActivity.this,
											SuccessActivity.class);
									startActivity(intent);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 开始付款
	private void startToPay(String orderNo) {
		// Asks the server to pay for the given order; the response's "data" is the payment page
		// URL, opened in WebActivity with inType 0.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/cy/order-pay.api", param, new String[] { "userId",
						"orderNo", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(AppointmentActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(AppointmentActivity.this);
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							// An empty or missing URL opens nothing, and any exception is silently
							// ignored.
							String url = json.getString("data");
							if (url != null && !url.equals("")) {
								Intent intent = new Intent();
								intent.setClass(AppointmentActivity.this,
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
}
