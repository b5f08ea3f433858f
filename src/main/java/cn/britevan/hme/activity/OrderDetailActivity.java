/*
 * Shows one order's details, fetched by order number, and offers actions on it: paying, opening or
 * scanning a table, ordering dishes, calling staff, navigating to the shop and sharing. Every
 * server call builds a JSON body with client number, timestamp and an MD5 MAC over chosen fields
 * in a fixed order. It passes a builder bound to the shared Handler, and every reply returns to
 * handleMessage keyed by msg.what. onResume reloads the order each time the screen shows, and that
 * reply overwrites shopid and, if still zero, tableid, which later requests reuse. Button
 * visibility follows from the dish list, consumeState and orderState, applied in a fixed order so
 * later rules override earlier ones.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.components.MyAlertDialog;
import cn.britevan.hme.model.OrderDetailDO;
import cn.britevan.hme.model.ShareDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.CallServiceBuild;
import cn.britevan.hme.request.builder.OrderDetailBuild;
import cn.britevan.hme.request.builder.OrderPayBuild;
import cn.britevan.hme.request.builder.QRCreateOrderBuild;
import cn.britevan.hme.request.builder.ShareBuild;
import cn.britevan.hme.request.builder.TableCheckBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so every request builder created here reports back through the one
 * Handler built in onCreate.
 */
@ContentView(R.layout.order_detail)
public class OrderDetailActivity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.order_detail_address)
	private TextView order_detail_address;
	@ViewInject(R.id.order_detail_order_type)
	private TextView order_detail_order_type;
	@ViewInject(R.id.order_detail_state)
	private TextView order_detail_state;
	@ViewInject(R.id.order_detail_time)
	private TextView order_detail_time;
	@ViewInject(R.id.order_detail_shopname)
	private TextView order_detail_shopname;
	@ViewInject(R.id.order_detail_price)
	private TextView order_detail_price;

	/**
	 * The three-step progress strip; it is only ever recoloured forward by consumeState in the
	 * order reply.
	 */
	@ViewInject(R.id.order_detail_process1_icon)
	private ImageView order_detail_process1_icon;
	@ViewInject(R.id.order_detail_process1)
	private ImageView order_detail_process1;
	@ViewInject(R.id.order_detail_process1_txt)
	private TextView order_detail_process1_txt;
	@ViewInject(R.id.order_detail_process2)
	private ImageView order_detail_process2;
	@ViewInject(R.id.order_detail_process2_icon)
	private ImageView order_detail_process2_icon;
	@ViewInject(R.id.order_detail_process2_txt)
	private TextView order_detail_process2_txt;
	@ViewInject(R.id.order_detail_process3_icon)
	private ImageView order_detail_process3_icon;
	@ViewInject(R.id.order_detail_process3_txt)
	private TextView order_detail_process3_txt;

	@ViewInject(R.id.order_detail_consumer)
	private TextView order_detail_consumer;

	@ViewInject(R.id.order_detail_phone)
	private TextView order_detail_phone;

	@ViewInject(R.id.order_detail_comment)
	private TextView order_detail_comment;

	@ViewInject(R.id.order_detail_createtime)
	private TextView order_detail_createtime;

	@ViewInject(R.id.order_detail_order_no)
	private TextView order_detail_order_no;

	@ViewInject(R.id.order_detail_dishes)
	private LinearLayout order_detail_dishes;

	/**
	 * Action buttons whose visibility is recomputed on every order reply, so a state set here can
	 * be overridden on the next reload.
	 */
	@ViewInject(R.id.detail_dish_pay)
	private Button detail_dish_pay;
	@ViewInject(R.id.detail_dish_scan)
	private Button detail_dish_scan;
	@ViewInject(R.id.detail_dish_order)
	private Button detail_dish_order;

	@ViewInject(R.id.call_service)
	private Button call_service;
	@ViewInject(R.id.call_pay)
	private Button call_pay;
	@ViewInject(R.id.eat_again)
	private Button eat_again;

	/**
	 * Zero means no table. Both ids start from the intent; each order reply replaces shopid, and
	 * replaces tableid only while it is still zero.
	 */
	private long tableid = 0;
	private long shopid = 0;
	/**
	 * Every order, pay, share and open-table request keys on this value, so it must be set from
	 * the intent before onResume runs.
	 */
	private String order_no = "";

	/**
	 * Set when consumeState is 1 and never cleared, so it stays true across later reloads.
	 */
	private boolean isInShop = false;

	private Handler handler = null;
	private LayoutInflater mInflater = null;

	/**
	 * Latest order reply; null until the first one arrives, which is why every click branch checks
	 * it before use.
	 */
	private OrderDetailDO obj = null;

	/**
	 * Set when consumeState is 2 and never cleared; once true, the order reply hides every action
	 * except eat again.
	 */
	private boolean isFinished = false;

	/**
	 * Holds the last call type sent so the call reply can pick its toast; 3 is what the service
	 * button and the dialog send.
	 */
	private int callType = 3;

	/**
	 * Built lazily on first need and reused by all three occupied-table branches, so its message
	 * and listeners are fixed at first creation.
	 */
	private MyAlertDialog dialog = null;

	/**
	 * Only reads the intent and prepares helpers; loading waits for onResume, which runs after
	 * this.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the extras branch below, which writes to injected buttons, and before
		// any click, since it also binds the @OnClick handler.
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);

		Bundle bundle = getIntent().getExtras();
		// Shop and table are read only when an order number is present; getLong gives 0 for a
		// missing key, which the code treats as no table.
		if (bundle != null && bundle.getString("order_no") != null) {
			order_no = bundle.getString("order_no");
			shopid = bundle.getLong("shopid");
			tableid = bundle.getLong("tableid");
			//带台位进入时修改按钮文字
			if (tableid != 0) {
				detail_dish_scan.setText("直接开台");
				detail_dish_order.setText("我要点菜");
			}
		}

	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Requests the order by number; the reply is read as OrderDetailDO in the 70/71 case of
		// handleMessage.
		OrderDetailBuild build = new OrderDetailBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		// The digest covers client number, version, user, login code, order and time, then a fixed
		// suffix, in this order; any change to a signed field or its order changes the digest.
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(order_no).append(time)
				.append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());

		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("orderNo", order_no);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * Sends a staff call of the given type for the current shop and table; the service button and
	 * the dialog send 3, the pay button sends 4.
	 */
	public void call(int type) {
		// Stored before sending so the 128/129 reply, which carries no type, knows which toast to
		// show.
		callType = type;
		long ctime = System.currentTimeMillis();
		StringBuffer cmac = new StringBuffer();
		// The digest covers shop, type and time; tableId goes in the body alongside.
		cmac.append("1003").append(Constants.versionName).append(shopid)
				.append(type).append(ctime)
				.append("MAC_KEY_PLACEHOLDER");
		String cmacmd5 = Tools.MD5(cmac.toString());
		CallServiceBuild cbuild = new CallServiceBuild(handler);
		Map<String, Object> cparam = new HashMap<String, Object>();
		JSONObject cobj = new JSONObject();
		try {
			cobj.put("clientNo", "1003");
			cobj.put("timestamp", ctime);
			cobj.put("mac", cmacmd5);
			cobj.put("version", Constants.versionName);
			cobj.put("busCode", type);
			cobj.put("shopsId", shopid);
			cobj.put("tableId", tableid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		cparam.put("jsonStr", cobj.toString());
		Request.getInstance().reuqstData(cparam, 0, null, cbuild);
	}

	/**
	 * One timer is kept so a second press can cancel the running countdown before starting a new
	 * one.
	 */
	private CountDownTimer countDownTimer;
	@OnClick({ R.id.order_detail_go_loc, R.id.order_detail_back,
			R.id.dish_detail_phone, R.id.detail_dish_order,
			R.id.detail_dish_pay, R.id.detail_dish_scan,
			R.id.dish_detail_phone_icon, R.id.order_detail_back_icon, R.id.call_service, R.id.call_pay, R.id.eat_again ,
			R.id.order_detail_share,R.id.order_detail_share_icon})
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.order_detail_share_icon:
		case R.id.order_detail_share:
			// Guard against repeated taps: it stays set until one second after the share reply
			// arrives, so taps in that window are ignored.
			if(!isGettingShare){
				isGettingShare = true;
				getShares(order_no);
			}
			break;
		case R.id.order_detail_back:
		case R.id.order_detail_back_icon:
			PanelManage.getInstance().PopView(null);
			break;
			case R.id.dish_detail_phone:
			case R.id.dish_detail_phone_icon:
			// ACTION_CALL dials straight away; the branch is skipped when no order is loaded or
			// the shop phone is empty.
			if (obj != null && obj.orderInfo != null && obj.orderInfo.shopPhone != null && !obj.orderInfo.shopPhone.equals("")) {
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+obj.orderInfo.shopPhone));
					startActivity(intent);
			}
			
			break;
		case R.id.order_detail_go_loc:
			if (obj != null && obj.orderInfo != null && obj.orderInfo.location != null && !obj.orderInfo.location.equals("")) {
				// The location is read as longitude then latitude: "116.4,39.9" gives longitude
				// 116.4 and latitude 39.9; any other number of parts does nothing.
				String[] loc = obj.orderInfo.location.split(",");
				if (loc.length == 2) {
					Bundle b = new Bundle();
					b.putDouble("latitude", Double.parseDouble(loc[1]));
					b.putDouble("longitude", Double.parseDouble(loc[0]));
					b.putString("shopName", obj.orderInfo.shopName);
					PanelManage.getInstance().PushView(29, b);
				}
			}
			break;
		case R.id.detail_dish_order:
			// Ordering is blocked once the order has dishes; the reply also hides this button in
			// that case.
			if (obj != null && obj.detail != null && obj.detail.size() != 0 ) {
				return;
			}
			Bundle bd = new Bundle();
			// With a table the table is checked first and the 150/151 reply decides; without one,
			// panel 13 opens in dish-scan mode.
			if (tableid != 0) {
				checkTable();
			} else {
				bd.putInt("scan_dish", 1);
				bd.putString("order_no", order_no);
				if (obj != null && obj.orderInfo != null) {
					bd.putString("shop_name", obj.orderInfo.shopName);
				}
				PanelManage.getInstance().PushView(13, bd);
			}
			break;
		case R.id.detail_dish_pay:
			goToPay(order_no);
			break;
		case R.id.detail_dish_scan:
			// Without a table this opens panel 13 in order-scan mode; with one it asks the server
			// to open the table, answered in the 116/117 case.
			if (tableid == 0) {
				Bundle bd1 = new Bundle();
				bd1.putInt("scan_order", 1);
				bd1.putString("order_no", order_no);
				bd1.putLong("shopId", shopid);
				if (obj != null && obj.orderInfo != null) {
					bd1.putString("shop_name", obj.orderInfo.shopName);
				}
				PanelManage.getInstance().PushView(13, bd1);
			} else {
				long time = System.currentTimeMillis();
				StringBuffer mac = new StringBuffer();
				// The digest covers user, login code, order, shop, table and time in this order.
				mac.append("1003").append(Constants.versionName).append(Constants.userId).append(Constants.loginRandCode).append(order_no).append(shopid).append(tableid).append(time).append("MAC_KEY_PLACEHOLDER");
				String macmd5 = Tools.MD5(mac.toString());
				QRCreateOrderBuild build = new QRCreateOrderBuild(handler);
				Map<String, Object> param = new HashMap<String, Object>();
				// Inside this block obj is the JSON body and shadows the order field.
				JSONObject obj = new JSONObject();
				try {
					obj.put("clientNo", "1003");
					obj.put("timestamp", time);
					obj.put("mac", macmd5);
					obj.put("version", Constants.versionName);
					obj.put("userId", Constants.userId);
					obj.put("loginRandCode", Constants.loginRandCode);
					obj.put("orderNo", order_no);
					obj.put("shopId", shopid);
					obj.put("tableId", tableid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param.put("jsonStr", obj.toString());
				Request.getInstance().reuqstData(param, 0, null, build);
			}
			
			
			break;
		case R.id.call_service:
			// Cancels any earlier countdown so two timers never write to the button.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Runs 120000 ms in 1000 ms ticks; the label shows whole seconds left, so 119500 ms
			// shows "119", and onFinish restores the label and re-enables the button.
			countDownTimer = new CountDownTimer(120000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					call_service.setText(millisUntilFinished / 1000 + "");
				}

				@Override
				public void onFinish() {
					call_service.setEnabled(true);
					call_service.setText("呼叫服务员");
				}
			};
			countDownTimer.start();
			// The button is disabled as soon as the request goes out, whatever the reply.
			call_service.setEnabled(false);
			call(3);
			break;
		case R.id.call_pay:
			call(4);
			break;
		case R.id.eat_again:
			// Opens panel 3 for the same shop; only shown once the order is finished.
			Bundle bdd = new Bundle();
			bdd.putLong("shopid", shopid);
			PanelManage.getInstance().PushView(3, bdd);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests share content for this order with share type 2, which is also signed in the MAC;
	 * the 148/149 reply passes the list to showShare.
	 */
	private void getShares(String order_no){
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(order_no)
				.append(2).append(time)
				.append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		ShareBuild build = new ShareBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "1003");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
			obj.put("shareType", 2);
			obj.put("id", order_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * Requests payment for the order; the 80/81 reply carries a URL string that opens panel 20.
	 */
	private void goToPay(String order_no) {
		OrderPayBuild build = new OrderPayBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		// Unlike initData, the order number comes before the login code here; keep this order when
		// changing the digest.
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(order_no).append(Constants.loginRandCode)
				.append(time).append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());

		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("orderNo", order_no);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * Asks whether the current table can be used; the 150/151 reply either opens panel 7 or offers
	 * a staff call.
	 */
	private void checkTable() {

		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(shopid)
				.append(tableid).append(time)
				.append("MAC_KEY_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		TableCheckBuild build = new TableCheckBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "1003");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
			obj.put("shopId", shopid);
			obj.put("tableId", tableid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so no key is handled here.
		return false;
	}

	@Override
	public int getPanelID() {
		return 11;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 70:
		case 71:
			if (msg.arg1 == 10001 && msg.obj != null) {
				obj = (OrderDetailDO) msg.obj;
				if (obj.orderInfo != null) {
					// A table from the intent wins; the order's table is used only when none was
					// given.
					if (tableid == 0) {
						tableid = obj.orderInfo.tableId;
					}
					shopid = obj.orderInfo.shopId;
					order_detail_price.setText(obj.orderInfo.prepayAmount
							+ "元");
					order_detail_shopname.setText(obj.orderInfo.shopName);
					order_detail_address.setText(obj.orderInfo.address);
					order_detail_time.setText(obj.orderInfo.peopleNumber
							+ "人桌 " + obj.orderInfo.bookedTime);
					order_detail_createtime.setText("生成时间: "
							+ obj.orderInfo.createTime);
					order_detail_consumer.setText("联系人: "
							+ obj.orderInfo.contact);
					order_detail_phone
							.setText("电 话: " + obj.orderInfo.contactPhone);
					order_detail_comment.setText("备 注: "
							+ obj.orderInfo.comment);
					order_detail_order_no.setText("订单编号: "
							+ obj.orderInfo.orderNo);
					// With dishes, scanning still shows unless a table is known, and the dish rows
					// are rebuilt; removeAllViews keeps reloads from stacking duplicate rows.
					if (obj.detail != null && obj.detail.size() > 0) {
						if (tableid == 0) {
							detail_dish_scan.setText("扫码开台");
						}
						detail_dish_order.setVisibility(View.GONE);
						int size = obj.detail.size();
						order_detail_dishes.removeAllViews();
						
						for (int i = 0; i < size; i++) {
							View sub = mInflater.inflate(
									R.layout.item_order_detail, null);
							TextView name = (TextView) sub
									.findViewById(R.id.item_order_detail_name);
							
							TextView price = (TextView) sub
									.findViewById(R.id.item_order_detail_price);
							TextView count = (TextView) sub
									.findViewById(R.id.item_order_detail_count);
							name.setText(obj.detail.get(i).dishName);
							price.setText("" + obj.detail.get(i).price);
							count.setText("x" + obj.detail.get(i).quantity);
							ImageView img = (ImageView) sub.findViewById(R.id.item_order_detail_icon);
							// Images load asynchronously into each row using the shared display
							// options.
							ImageLoader.getInstance().displayImage(obj.detail.get(i).dishImgUrl, img, Constants.options_detail);
							order_detail_dishes.addView(sub);
						}

					} else {
						// With no dishes, only the order button is offered.
						detail_dish_scan.setVisibility(View.GONE);
						detail_dish_order.setVisibility(View.VISIBLE);
					}
					// State 1 lights steps one and two; state 2 lights all three and marks the
					// order finished. Other values leave the strip as it was.
					switch (obj.orderInfo.consumeState) {
					case 1:
						isInShop = true;
						order_detail_process1.setBackgroundColor(getResources().getColor(R.color.login_phone));
						order_detail_process2.setBackgroundColor(getResources().getColor(R.color.login_phone));
						order_detail_process1_txt.setTextColor(getResources().getColor(R.color.login_phone));
						order_detail_process1_icon.setBackgroundResource(R.drawable.scan_code_c);
						order_detail_process2_txt.setTextColor(getResources().getColor(R.color.login_phone));
						order_detail_process2_icon.setBackgroundResource(R.drawable.eating);
						break;
					case 2:
						isFinished = true;
						order_detail_process1.setBackgroundColor(getResources().getColor(R.color.login_phone));
						order_detail_process2.setBackgroundColor(getResources().getColor(R.color.login_phone));
						order_detail_process1_txt.setTextColor(getResources().getColor(R.color.login_phone));
						order_detail_process1_icon.setBackgroundResource(R.drawable.scan_code_c);
						order_detail_process2_txt.setTextColor(getResources().getColor(R.color.login_phone));
						order_detail_process2_icon.setBackgroundResource(R.drawable.eating);
						order_detail_process3_txt.setTextColor(getResources().getColor(R.color.login_phone));
						order_detail_process3_icon.setBackgroundResource(R.drawable.completion_c);
						break;
					default:
						break;
					}
					switch (obj.orderInfo.orderType) {
					case 1:
						order_detail_order_type.setText("订单类型: 预定点菜类型");
						break;
					case 2:
						order_detail_order_type.setText("订单类型: 预定未点菜类型");
						break;
					case 3:
						order_detail_order_type.setText("订单类型: 线上点菜类型");
						break;
					case 4:
						order_detail_order_type.setText("订单类型: 扫码(到店)点菜类型");
						break;
					default:
						break;
					}
					// State 5 is unpaid but hides pay when bookedNumber is 0; state 6 always hides
					// pay.
					switch (obj.orderInfo.orderState) {
					case 0:
						order_detail_state.setText("已取消(过期)");
						break;
					case 1:
						order_detail_state.setText("已取消(人工)");
						break;
					case 5:
						if (obj.orderInfo.bookedNumber == 0) {
							detail_dish_pay.setVisibility(View.GONE);
						}
						order_detail_state.setText("未付款");
						break;
					case 6:
						detail_dish_pay.setVisibility(View.GONE);
						order_detail_state.setText("已付款");
						break;
					default:
						break;
					}
					// These three blocks run in order and each can override the last. For example,
					// consumeState 1 with a table shows both call buttons and hides scan and pay;
					// a finished order then hides all of them and shows eat again.
					if (isInShop && tableid != 0) {
						call_service.setVisibility(View.VISIBLE);
						call_pay.setVisibility(View.VISIBLE);
					} else {
						call_service.setVisibility(View.GONE);
						call_pay.setVisibility(View.GONE);
					}
					if (isInShop) {
						detail_dish_scan.setVisibility(View.GONE);
						detail_dish_pay.setVisibility(View.GONE);
					}
					if (isFinished) {
						detail_dish_pay.setVisibility(View.GONE);
						call_service.setVisibility(View.GONE);
						call_pay.setVisibility(View.GONE);
						detail_dish_scan.setVisibility(View.GONE);
						eat_again.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 80:
		case 81:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// The reply object is a URL string, passed to panel 20 under "url".
				String url = (String) msg.obj;
				Bundle bd = new Bundle();
				bd.putString("url", url);
				PanelManage.getInstance().PushView(20, bd);
			}
			break;
		case 116:
		case 117:
			// Success hides the scan button and opens panel 28 with shop name and order; any other
			// reply offers to call staff instead.
			if(msg.arg1 == 10001 && msg.obj != null){
				detail_dish_scan.setVisibility(View.GONE);
				Bundle bd = new Bundle();
				if (obj != null && obj.orderInfo != null) {
					bd.putString("shopname", obj.orderInfo.shopName);
				}
				bd.putString("order_no", order_no);
				PanelManage.getInstance().PushView(28, bd);
			}else{
				if(dialog ==  null) dialog = new MyAlertDialog(this, R.style.dialog,"该台位被占用，是否呼叫服务员?", oklistener, cancellistener);
				dialog.show();
			}
				
			break;
		case 128:
		case 129:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// callType is the type from the latest call(), so the toast matches that request.
				if (callType == 3) {
					ShowMessage.TostMsg("呼叫信息已送达，请稍候");
				} else {
					ShowMessage.TostMsg("收银员正在为您打单，请稍候");

				}
			} else {
				ShowMessage.TostMsg("呼叫失败");
			}
			break;
		case 150:
		case 151:
			if (msg.arg1 == 10001 && msg.obj != null) {
				//已开台,不能再点餐
				if((Integer)msg.obj ==1){
					if(dialog ==  null) dialog = new MyAlertDialog(this, R.style.dialog,"该台位被占用，是否呼叫服务员?", oklistener, cancellistener);
					dialog.show();
				}
				else{
					// Opening panel 7 needs the loaded order for shop id, name and number; without
					// it a failure toast is shown.
					if (obj != null && obj.orderInfo != null) {
						Bundle bd = new Bundle();
						bd.putLong("shopid", obj.orderInfo.shopId);
						bd.putLong("tableid", tableid);
						bd.putString("shopname", obj.orderInfo.shopName);
						bd.putString("order_no",obj.orderInfo.orderNo);
						PanelManage.getInstance().PushView(7,bd);
					}else{
						ShowMessage.TostMsg("获取订单数据失败");
					}
				}
				 
			} else {
				// A failed check is handled the same as an occupied table.
				if(dialog ==  null) dialog = new MyAlertDialog(this, R.style.dialog,"该台位被占用，是否呼叫服务员?", oklistener, cancellistener);
				dialog.show();
			}
			break;
		case 148:
		case 149:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Local list shadowing the order field; showShare reads its first entry as the
				// default content.
				List<ShareDO> obj = (List<ShareDO>) msg.obj;
				showShare(obj);
			}else{
				ShowMessage.TostMsg("获取分享信息失败");
			}
			// Clears the share guard one second after any reply, success or not, so the button
			// works again.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isGettingShare = false;
				}
			},1000);
			break;
		default:
			break;
		}
		return false;
	}
	private boolean isGettingShare = false;
	/**
	 * Confirms the occupied-table dialog by sending a service call; unlike the service button,
	 * this starts no countdown.
	 */
	private View.OnClickListener oklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			call(3);
		}
	};
	private View.OnClickListener cancellistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Sets defaults from the first share entry, then swaps content per chosen platform in the
	 * callback.
	 */
	private void showShare(final List<ShareDO> list) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(list.get(0).title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(list.get(0).url);
		// text是分享文本
		oks.setText(list.get(0).content);
		// url是分享链接
		oks.setUrl(list.get(0).url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(list.get(0).url);
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Each platform name maps to one shareChannel value; for "Wechat" the first entry
				// with channel 1002 is used, and a platform with no match keeps the defaults.
				ShareDO shareObj = null;
				if ("QQ".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1005) {
							shareObj = obj;
							break;
						}
					} 
				} else if ("QZone".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1004) {
							shareObj = obj;
							break;
						}
					}
						
				} else if ("ShortMessage".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1001) {
							shareObj = obj;
							break;
						}
					} 
				} else if ("SinaWeibo".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1006) {
							shareObj = obj;
							break;
						}
					} 
				} else if ("Wechat".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1002) {
							shareObj = obj;
							break;
						}
					} 
				} else if ("WechatMoments".equals(platform.getName())) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1003) {
							shareObj = obj;
							break;
						}
					} 
				}
				// Fields are overwritten only when a matching entry exists; otherwise a toast
				// appears and the default content is shared.
				if (shareObj != null) {
					paramsToShare.setTitle(shareObj.title);
					paramsToShare.setText(shareObj.content);
					paramsToShare.setUrl(shareObj.url);
					paramsToShare.setTitleUrl(shareObj.url);
					paramsToShare.setSiteUrl(shareObj.url);
					// Only the first image is attached; entries without images share no image.
					if(shareObj.images != null && shareObj.images.size() > 0)
						paramsToShare.setImageUrl(shareObj.images.get(0));
				}else {
					ShowMessage.TostMsg("分享数据为空");
				}
			}
		});

		// 启动分享GUI
		oks.show(this);
	}
}
