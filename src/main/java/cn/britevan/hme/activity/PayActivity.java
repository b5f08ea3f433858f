/*
 * Shows an order's payment screen from the launching intent's extras and, when the pay button is
 * pressed, sends a signed pay request for that order. onCreate fills the labels and keeps shopid,
 * shopname and order_no in fields; clickMethod then reads order_no to build the request. The
 * request builder is given this activity's handler, so replies reach handleMessage, where what 80
 * or 81 with arg1 10001 and a non-null string opens panel 20 with that string as "url". The back
 * button and the back key both remove panels 10, 7 and 14 before popping the current view.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.OrderPayBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.pay)
public class PayActivity extends RootActivity implements Handler.Callback {
	
	private Handler handler = null;
	private LayoutInflater mInflater = null;
	private long    shopid = -1;
	private String  shopname = "";
	private String  order_no = "";
	
	@ViewInject(R.id.pay_shop_name) private TextView pay_shop_name;
	@ViewInject(R.id.pay_top_name) private TextView pay_top_name;
	@ViewInject(R.id.pay_order_no) private TextView pay_order_no;
	@ViewInject(R.id.pay_price) private TextView pay_price;
	@ViewInject(R.id.pay_time) private TextView pay_time;
	@ViewInject(R.id.pay_comment) private TextView pay_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ViewUtils.inject fills the @ViewInject fields, so it must run before the extras block
		// below; calling setText before it would throw a NullPointerException.
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);
		Bundle bd = getIntent().getExtras();
		// getLong returns 0 for a missing key, so only a negative shopid skips filling the labels;
		// with no extras at all, shopid stays -1 and the labels keep their layout text.
		if (bd != null && bd.getLong("shopid") >= 0) {
			shopid = bd.getLong("shopid");
			shopname = bd.getString("shopname");
			order_no = bd.getString("order_no");
			pay_top_name.setText(shopname);
			pay_shop_name.setText(shopname);
			pay_order_no.setText("订单编号: "+order_no);
			pay_price.setText("￥"+bd.getString("price"));
			pay_comment.setText("备注信息: "+bd.getString("comment"));
			if (bd.getString("time") != null) {
				// Only the "%20" escape is turned back into a space, so "a%20b" is shown as "a b"
				// and other escapes stay as they are.
				String time = bd.getString("time").replace("%20", " ");
				pay_time.setText("就餐时间: "+time);
			} else {
				pay_time.setText("就餐时间: ");
			}
		}
		
	}
	
	@OnClick({ R.id.pay_back, R.id.go_pay, R.id.pay_back_icon })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.pay_back:
		case R.id.pay_back_icon:
			// onPanelKeyDown repeats this same removal order (10, 7, 14, then PopView), so a
			// change here must be made there too.
			PanelManage.getInstance().RemovePanel(
					PanelManage.getInstance().getPanel(10));
			PanelManage
					.getInstance()
					.RemovePanel(
							PanelManage.getInstance().getPanel(7));
			PanelManage
					.getInstance()
					.RemovePanel(
							PanelManage.getInstance().getPanel(14));
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.go_pay:
			OrderPayBuild theBuild = new OrderPayBuild(handler);
			long timestamp = System.currentTimeMillis();
			StringBuffer allsrt  = new StringBuffer();
			String md5Str = "";
			// The mac is the MD5 of these values joined in this exact order with no separators.
			// Reordering the appends changes the digest, and the same timestamp value is also put
			// into the JSON below.
			allsrt.append("1003")
			       .append(Constants.versionName)
			       .append(Constants.userId)
			       .append(order_no)
			       .append(Constants.loginRandCode)
			       .append(timestamp)
			       .append("YOUR_MAC_SECRET");
			md5Str = Tools.MD5(allsrt.toString());
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("clientNo","1003"); 
				jsonObj.put("timestamp",timestamp); 
				jsonObj.put("mac",md5Str);
				jsonObj.put("version",Constants.versionName); 
				jsonObj.put("loginRandCode",Constants.loginRandCode); 
				jsonObj.put("userId",Constants.userId);
				jsonObj.put("orderNo", order_no);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("jsonStr",jsonObj.toString()); 
			Request.getInstance().reuqstData(map, 0, null,theBuild);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PanelManage.getInstance().RemovePanel(
					PanelManage.getInstance().getPanel(10));
			PanelManage
					.getInstance()
					.RemovePanel(
							PanelManage.getInstance().getPanel(7));
			PanelManage
					.getInstance()
					.RemovePanel(
							PanelManage.getInstance().getPanel(14));
			PanelManage.getInstance().PopView(null);
			// Returning true marks the back key as consumed; every other key returns false.
			isFlag = true;
		}
		return isFlag;
	}
	
	@Override
	public int getPanelID() {
		// PanelManage identifies this screen by panel ID 9.
		return 9;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		   case 80:
		   case 81:
			   // obj is cast to String, so any other non-null type throws a ClassCastException
			   // here. Returning false still lets the Handler run its own handleMessage.
			   if(msg.arg1==10001&&msg.obj!=null){
				   Bundle bd = new Bundle();
				   bd.putString("url", (String)msg.obj);
				   PanelManage.getInstance().PushView(20, bd);
			   }
			   break ;
		}
		
		return false;
	}
}
