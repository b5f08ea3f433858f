/*
 * Shows the dishes picked on the previous screen and sends them to the server as an order, either
 * as a reservation for a shop or, when a table id was passed in, as an order for that table.
 * onCreate copies the shared selection lists and the extras into fields and binds the adapter. The
 * save button leads to createOrde, and results come back through handleMessage on the same
 * Handler. That step either opens an order panel or, when isToPay was set, calls goToPay, whose
 * result opens a payment page.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.adapter.DishesSelectedAdapter;
import cn.britevan.hme.components.MyAlertDialog;
import cn.britevan.hme.components.MySelectDialog;
import cn.britevan.hme.model.DishesDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.CreateOrderBuild;
import cn.britevan.hme.request.builder.OrderPayBuild;
import cn.britevan.hme.request.builder.QROrderDishBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已选菜品页面
 */
@ContentView(R.layout.dishes_selected)
public class DishesSelectedActivity extends RootActivity implements Handler.Callback{
	/**
	 * Wraps this activity as its own callback; the request builders and the adapter receive it, so
	 * every server reply lands in handleMessage on the UI thread.
	 */
	private Handler handler = null;
	private LayoutInflater mInflater = null;
	
	private MyAlertDialog dialog = null;
	private MySelectDialog selectdialog = null;
	
	@ViewInject(R.id.listview_dishes)
	private ListView listview_dishes;
	@ViewInject(R.id.dishes_top_name)
	private TextView dishes_top_name;
	@ViewInject(R.id.dishes_select_price)
	private TextView dishes_select_price;
	@ViewInject(R.id.dishes_select_count)
	private TextView dishes_select_count;
	@ViewInject(R.id.dishes_select_jifen)
	private TextView dishes_select_jifen;
	
	/**
	 * Stays -1 only when no extras arrive; otherwise it is overwritten in onCreate.
	 */
	private long shopid = -1;
	private String shopname = "";
	private double totalPrice = 0;
	
	/**
	 * Set just before createOrde; handleMessage reads it after the order reply to decide between
	 * paying now and opening an order panel.
	 */
	private boolean isToPay = false; //是否立即支付
	private String bookedTime = "";
	private int peopleNumber = 0;
	private String contact = "";
	private String contactPhone = "";
	private String comment = "";
	
	/**
	 * Zero selects the reservation branch in clickMethod and createOrde; any other value selects
	 * the table order branch.
	 */
	private long tableid = 0;
	private int jifen = 0;
	private String order_no = "";
	
	/**
	 * Filled in onCreate with a new list holding the shared selection, so later changes to those
	 * shared lists do not change this screen's list. Index i here lines up with index i of the
	 * adapter's selected quantities.
	 */
	List<DishesDO> dishes = null;
	List<Integer> dishesNum = null;
	private DishesSelectedAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(DishesSelectedActivity.this);
		
		// Bundle.getLong returns 0 for a missing key, so a bundle without "shopid" still passes
		// the check below.
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			if(bd.getLong("shopid") >= 0){
				dishes = new ArrayList<DishesDO>();
				dishesNum = new ArrayList<Integer>();
				dishes.addAll(Constants.selectedDishList);
				dishesNum.addAll(Constants.selectedDishCounts);
				
				shopid = bd.getLong("shopid");
				
				tableid = bd.getLong("tableid");
				order_no = bd.getString("order_no");
				MyLog.Loge("---orderno---", "-"+order_no);
				
				shopname = bd.getString("shopname");
				dishes_top_name.setText(shopname);
				
				bookedTime = bd.getString("bookedTime");
				contact = bd.getString("contact");
				contactPhone = bd.getString("contactPhone");
				comment = bd.getString("comment");
				peopleNumber = bd.getInt("peopleNumber");
				totalPrice = bd.getDouble("totalprice");
				// The adapter gets the handler and the starting total and dish count, and supplies
				// the quantities read back in createOrde.
				adapter = new DishesSelectedAdapter(DishesSelectedActivity.this, mInflater, dishes, dishesNum, handler, 
						bd.getDouble("totalprice"), bd.getInt("dishcount"));
				listview_dishes.setAdapter(adapter);
				// The points value shown here is kept in the jifen field and passed on after a
				// reservation order succeeds.
				setTotalPriceAndOthers(totalPrice, bd.getInt("dishcount"), adapter.getJifens());
				
			}
		}
	}
	
	@OnClick(value = {R.id.dishes_back_icon, R.id.dishes_back, R.id.save_dishes})
	public void clickMethod(View view){
		// Both back views pop this panel. For a reservation, save asks whether to pay now, and
		// either answer creates the order. For a table order, the order is sent without asking and
		// without paying.
		switch (view.getId()) {
		case R.id.dishes_back_icon:
		case R.id.dishes_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.save_dishes:
			if(tableid == 0){
				if(selectdialog == null)
				selectdialog = new MySelectDialog(DishesSelectedActivity.this, R.style.dialog,
						"菜单已保存", "您还可以快人一步, 立即支付!", selectoklistener, selectcancellistener);
				selectdialog.show();
			}else{
				isToPay = false;
				createOrde();
			}
			break;

		default:
			break;
		}
	}
	private View.OnClickListener oklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	private View.OnClickListener cancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	/**
	 * Confirming the dialog creates the order and then pays as soon as the order number comes
	 * back.
	 */
	private View.OnClickListener selectoklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectdialog.dismiss();
			isToPay = true;
			createOrde();
		}
	};
	/**
	 * Declining still creates the order; only the follow-up payment is skipped.
	 */
	private View.OnClickListener selectcancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectdialog.dismiss();
			isToPay = false;
			createOrde();
		}
	};
	/**
	 * Updates the three footer labels and remembers the points so they can go into the bundle for
	 * the next panel.
	 */
	public void setTotalPriceAndOthers(double price, int count, int jifen){
		dishes_select_price.setText("￥"+Tools.getDoubleStr(price));
		dishes_select_count.setText("共"+count+"个菜");
		dishes_select_jifen.setText(jifen+"积分");
		this.jifen = jifen;
	}
	
	/**
	 * Signs the request with an MD5 of client number, version, user id, order number, login code,
	 * timestamp and key, joined in that order. The server side must check the same order, so the
	 * sequence of appends cannot change. The JSON goes as the "jsonStr" entry of a parameter map
	 * with request mode 0.
	 */
	private void goToPay(String order_no){
		OrderPayBuild build = new OrderPayBuild(handler);
		long time = System.currentTimeMillis();
		
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(Constants.userId)
		.append(order_no).append(Constants.loginRandCode).append(time).append("YOUR_MAC_KEY");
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
	 * Builds the order JSON and signature for one of two endpoints, chosen by tableid. The
	 * builder's reply comes back as message 54/55 or 118/119.
	 */
	private void createOrde(){
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		
		// A reservation signs shop id after the login code. Optional fields are added only when
		// non-empty or positive, so the server never sees blank values.
		if(tableid == 0){
			mac.append("1003").append(Constants.versionName).append(Constants.userId)
			.append(Constants.loginRandCode).append(shopid).append(time).append("YOUR_MAC_KEY");
			
			String macmd5 = Tools.MD5(mac.toString());
			CreateOrderBuild build = new CreateOrderBuild(handler);
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("clientNo", "1003");
				obj.put("timestamp", time);
				obj.put("mac", macmd5);
				obj.put("version", Constants.versionName);
				obj.put("userId", Constants.userId);
				obj.put("loginRandCode", Constants.loginRandCode);
				obj.put("shopId", shopid);
				obj.put("isNeedRoom", 1);
				
				if(bookedTime != null && !bookedTime.equals("")){
					obj.put("bookedTime", bookedTime);
				}
				if(peopleNumber > 0){
					obj.put("peopleNumber", peopleNumber);
				}
				if(contact != null && !contact.equals("")){
					try {
						// Contact and comment are URL-encoded as UTF-8 because this body is sent
						// as raw form text. Non-ASCII characters would otherwise break the
						// "jsonStr=" pair.
						obj.put("contact", URLEncoder.encode(contact, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if(contactPhone != null && !contactPhone.equals("")){
					obj.put("contactPhone", contactPhone);
				}
				if(comment != null && !comment.equals("")){
					try {
						obj.put("comment", URLEncoder.encode(comment, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Only dishes with a non-null quantity above zero are listed. For example,
				// quantities [2, 0, null] produce one detail entry with quantity 2.
				if(adapter != null && dishes != null && dishes.size() > 0){
					int size = dishes.size();
					JSONArray ja = new JSONArray();
					for (int i = 0; i < size; i++) {
						if(adapter.getSelectedDish().get(i) != null && adapter.getSelectedDish().get(i) > 0){
							JSONObject jo = new JSONObject();
							jo.put("dishId", dishes.get(i).dishId);
							jo.put("quantity", adapter.getSelectedDish().get(i));
							ja.put(jo);
						}
					}
					obj.put("detail", ja);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Unlike the other two requests, this one is passed as a prebuilt "jsonStr=…" string
			// with mode 1 instead of a parameter map.
			StringBuffer sbb = new StringBuffer();
			sbb.append("jsonStr="+obj.toString());
			
			Request.getInstance().reuqstData(null, 1, sbb.toString(), build);
		}else{
			// Table orders add tableid between shopid and the timestamp, so this signature differs
			// from the reservation one even for the same shop.
			mac.append("1003").append(Constants.versionName).append(Constants.userId)
			.append(Constants.loginRandCode).append(shopid).append(tableid).append(time).append("YOUR_MAC_KEY");
			String macmd5 = Tools.MD5(mac.toString());
			
			QROrderDishBuild build = new QROrderDishBuild(handler);
			
			Map<String, Object> param = new HashMap<String, Object>();
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("clientNo", "1003");
				obj.put("timestamp", time);
				obj.put("mac", macmd5);
				obj.put("version", Constants.versionName);
				obj.put("userId", Constants.userId);
				obj.put("loginRandCode", Constants.loginRandCode);
				obj.put("shopId", shopid);
				obj.put("tableId", tableid);
				// An existing order number is sent only when one was passed in; without it the
				// request carries no orderNo.
				if(order_no != null && !order_no.equals("")){
					obj.put("orderNo", order_no);
				}
				if(adapter != null && dishes != null && dishes.size() > 0){
					int size = dishes.size();
					JSONArray ja = new JSONArray();
					for (int i = 0; i < size; i++) {
						if(adapter.getSelectedDish().get(i) != null && adapter.getSelectedDish().get(i) > 0){
							JSONObject jo = new JSONObject();
							jo.put("dishId", dishes.get(i).dishId);
							jo.put("quantity", adapter.getSelectedDish().get(i));
							ja.put(jo);
						}
					}
					obj.put("detail", ja);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			param.put("jsonStr", obj.toString());
			Request.getInstance().reuqstData(param, 0, null, build);
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 10;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each case pair shares one branch. Success requires arg1 equal to 10001 and a non-null
		// obj, and obj is then used as a String: the order number for order replies, or the url
		// for the payment reply.
		switch (msg.what) {
		case 54: //创建订单结果
		case 55:
			if(msg.arg1 == 10001 && msg.obj != null){
				// Sets a shared flag that stays true after this panel is gone.
				Constants.OrderCreated = true;
				if(isToPay){
					goToPay((String)msg.obj);
				}else{
					Bundle bd = new Bundle();
					bd.putString("shopname", shopname);
					bd.putLong("shopid", shopid);
					bd.putString("order_no", (String)msg.obj);
					bd.putInt("jifen", jifen);
					bd.putInt("from", 1);
					PanelManage.getInstance().PushView(8, bd);
				}
			}else{
				ShowMessage.TostMsg("点菜失败");
			}
			break;
		case 80: //支付结果
		case 81:
			if(msg.arg1 == 10001 && msg.obj != null){
				// After a successful payment, removes this panel (10, the same as getPanelID)
				// along with panels 7 and 14, then pushes panel 20 with the returned url. A failed
				// payment reply shows nothing.
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(10));
                PanelManage.getInstance().RemovePanel(
                        PanelManage.getInstance().getPanel(7));
                PanelManage.getInstance().RemovePanel(
                        PanelManage.getInstance().getPanel(14));
                
                Bundle bd = new Bundle();
                bd.putString("url", (String)msg.obj);
                PanelManage.getInstance().PushView(20, bd);
			}
			break;
		case 118: //扫码创建订单结果
		case 119:
			// Same as the reservation case, except the next panel is 28, and its bundle carries
			// only the shop name and the order number.
			if(msg.arg1 == 10001 && msg.obj != null){
				Constants.OrderCreated = true;
				if(isToPay){
					goToPay((String)msg.obj);
				}else{
					Bundle bd = new Bundle();
					bd.putString("shopname", shopname);
					bd.putString("order_no", (String)msg.obj);
					PanelManage.getInstance().PushView(28, bd);
				}
			}else{
				ShowMessage.TostMsg("点菜失败");
			}
			break;
			
		default:
			break;
		}
		// Always returns false, whichever message was handled.
		return false;
	};
}
