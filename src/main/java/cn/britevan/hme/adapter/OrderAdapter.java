/*
 * Binds a list of OrderDO records to rows of the item_order layout. It fills each row's text
 * fields and wires its location, share, dial and next-action controls. getView reuses recycled
 * rows through a ViewHolder kept as the view tag, then picks the next-action label and click
 * handler from consumeState, orderState, bookedNumber and orderType. Click handlers look the order
 * up in mList again when tapped, by captured position. Navigation goes through PanelManage,
 * sharing goes through the owning MainActivity's orderFragment, and the call-waiter action sends a
 * signed JSON request through Request with a CallServiceBuild.
 */
package cn.britevan.hme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.MainActivity;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.CallServiceBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;;
	/**
	 * Backing list. It may be null, in which case getCount reports zero rows and no row is ever
	 * bound.
	 */
	private List<OrderDO> mList = null;
	/**
	 * Passed to every CallServiceBuild created in call().
	 */
	private Handler mHandler = null;
	/**
	 * Must be a MainActivity, because share clicks cast it to reach orderFragment. Dial clicks
	 * also start their intent from it.
	 */
	private Activity activity = null;
	
	public OrderAdapter(LayoutInflater inflater, List<OrderDO> orderList,Handler handler,Activity act) {
		this.mInflater = inflater;
		this.mList = orderList;
		this.mHandler = handler;
		this.activity = act;
	}
	
	/**
	 * Replaces only the reference and does not notify the view, so rows redraw only after
	 * notifyDataSetChanged. Listeners already bound will index the new list with their old
	 * positions.
	 */
	public void setData(List<OrderDO> orderList) {
		this.mList = orderList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across setData calls.
		return position;
	}
	
		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row is inflated against parent without attaching it. The findViewById lookups
			// below then run once per inflated row rather than on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_orde_icon);
				holder.item_orde_no = (TextView)convertView.findViewById(R.id.item_orde_no);
				holder.shopname = (TextView)convertView.findViewById(R.id.item_orde_shopname);
				holder.time = (TextView) convertView.findViewById(R.id.item_order_time);
				holder.peoplenum = (TextView) convertView.findViewById(R.id.item_order_peoplenum);
				holder.price = (TextView)convertView.findViewById(R.id.item_order_price);
				holder.info = (TextView)convertView.findViewById(R.id.item_order_info);
				holder.state = (TextView) convertView.findViewById(R.id.item_order_state);
				
				holder.item_order_nextbehave = (TextView) convertView.findViewById(R.id.item_order_nextbehave);
				holder.item_order_nextbehaveicon = (ImageView)convertView.findViewById(R.id.item_order_nextbehave_icon);
				
				//loc here
				holder.locLy = (FrameLayout)convertView.findViewById(R.id.order_detail_loc_ly);
				holder.loc = (ImageView)convertView.findViewById(R.id.order_detail_loc);
				//loc here
				//dial
				holder.dial = (ImageView)convertView.findViewById(R.id.order_detail_dial_icon);
				holder.dialLy = (FrameLayout)convertView.findViewById(R.id.order_detail_dial);
				//dial
				//shares
				holder.share = (ImageView)convertView.findViewById(R.id.order_detail_share);
				holder.shareLy = (FrameLayout)convertView.findViewById(R.id.order_detail_share_ly);
				//shares
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			holder.item_orde_no.setText("订单编号: "+mList.get(position).orderNo);
			holder.shopname.setText(mList.get(position).shopName);
			holder.time.setText(mList.get(position).createTime);
			// Example: peopleNumber 4 and bookedNumber 3 give "4人座  3个菜".
			holder.peoplenum.setText(mList.get(position).peopleNumber+"人座  "+mList.get(position).bookedNumber+"个菜");
			holder.price.setText(mList.get(position).prepayAmount+"元");
			
			// Handlers keep this index and read mList when tapped, not when bound.
			final int p = position;
			holder.loc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The location is read as "longitude,latitude". For example, "116.4,39.9"
					// pushes longitude 116.4 and latitude 39.9 to panel 29. A null or empty value,
					// or one without exactly two comma-separated parts, does nothing.
					if(mList.get(p).location != null && !mList.get(p).location.equals("")){
						String[] loc = mList.get(p).location.split(",");
						
						if(loc.length == 2){
							Bundle b = new Bundle();
							b.putDouble("latitude", Double.parseDouble(loc[1]));
							b.putDouble("longitude", Double.parseDouble(loc[0]));
							b.putString("shopName", mList.get(p).shopName);
							PanelManage.getInstance().PushView(29,b);
						}
					}
				}
			});
			
			// Repeats the icon's handler so a tap anywhere on the surrounding frame behaves the
			// same.
			holder.locLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mList.get(p).location != null && !mList.get(p).location.equals("")){
						String[] loc = mList.get(p).location.split(",");
						
						if(loc.length == 2){
							Bundle b = new Bundle();
							b.putDouble("latitude", Double.parseDouble(loc[1]));
							b.putDouble("longitude", Double.parseDouble(loc[0]));
							b.putString("shopName", mList.get(p).shopName);
							PanelManage.getInstance().PushView(29,b);
						}
					}
				}
			});
			
			// Sharing is keyed only by the order number and handled by the activity's
			// orderFragment.
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)activity).orderFragment.getShares(mList.get(p).orderNo);
				}
			});
			holder.shareLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)activity).orderFragment.getShares(mList.get(p).orderNo);
				}
			});
			holder.dial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly, which Android allows only with the
					// CALL_PHONE permission. A null or empty shopPhone makes the tap a no-op.
					if(mList.get(p).shopPhone != null && !mList.get(p).shopPhone.equals("")  ){
						Intent intent = new Intent(Intent.ACTION_CALL,  
								Uri.parse("tel:" + mList.get(p).shopPhone));  
						activity.startActivity(intent);
					}
				}
			});
			holder.dialLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mList.get(p).shopPhone != null && !mList.get(p).shopPhone.equals("")  ){
						Intent intent = new Intent(Intent.ACTION_CALL,  
								Uri.parse("tel:" + mList.get(p).shopPhone));  
						activity.startActivity(intent);
					}
				}
			});
			
			// Only states 0, 1, 5 and 6 get a label here, and no other value changes the text.
			if(mList.get(position).orderState == 0){
				holder.state.setText("已取消(过期)");
			}else if(mList.get(position).orderState == 1){
				holder.state.setText("已取消(人工)");
			}else if(mList.get(position).orderState == 5){
				holder.state.setText("未付款");
			}else if(mList.get(position).orderState == 6){
				holder.state.setText("已付款");
			}
			
			// Clears any handler left over from a recycled row. Branches that set none, such as
			// the expired ones, then leave the action unclickable.
			holder.item_order_nextbehave.setOnClickListener(null);
			// Decision table: consumeState 0 branches on orderState, consumeState 1 always offers
			// call-waiter, and any other value offers reordering from the shop.
			if(mList.get(position).consumeState == 0){
				if(mList.get(position).orderState == 0){
					holder.item_order_nextbehave.setText("已过期");
					holder.item_order_nextbehaveicon.setVisibility(View.INVISIBLE);
				}else if(mList.get(position).orderState == 1){
					holder.item_order_nextbehave.setText("已过期");
					holder.item_order_nextbehaveicon.setVisibility(View.INVISIBLE);
				}else if(mList.get(position).orderState == 5){
					
					
					// With dishes already booked, orderType 4 offers call-waiter and other types
					// offer scan-to-open-table. With none booked, scan-to-order-dishes is offered.
					if(mList.get(position).bookedNumber > 0){
						final int pos = position;
						if(mList.get(position).orderType==4){
							holder.item_order_nextbehave.setText("呼叫服务员");
							holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									call(mList.get(pos).shopId,mList.get(pos).tableId);
								}
							});
							holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
						}else{
							holder.item_order_nextbehave.setText("扫码开台");
							holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Sets the shared global flag before pushing panel 13. The
									// bundle marks the scan with scan_order and carries the order
									// number, shop id and shop name.
									Constants.OrderCreated=true;
									Bundle bd = new Bundle();
									bd.putInt("scan_order", 1);
									bd.putString("order_no",mList.get(pos).orderNo);
									bd.putLong("shopId",mList.get(pos).shopId);
									bd.putString("shop_name",mList.get(pos).shopName);
									PanelManage.getInstance().PushView(13,bd);
								}
							});
							holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.scan_code_detail);
						}
					}else{
						final int pos = position;
						holder.item_order_nextbehave.setText("扫码点菜");
						holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Constants.OrderCreated=true;
								Bundle bd = new Bundle();
								// The scan_dish variant sends no shopId, unlike scan_order.
								bd.putInt("scan_dish", 1);
								bd.putString("order_no",mList.get(pos).orderNo);
								bd.putString("shop_name",mList.get(pos).shopName);
								PanelManage.getInstance().PushView(13,bd);
							}
						});
						holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.scan_code_detail);
					}
				}else if(mList.get(position).orderState == 6){
					final int pos = position;
					if(mList.get(position).orderType==4){
						holder.item_order_nextbehave.setText("呼叫服务员");
						holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								call(mList.get(pos).shopId,mList.get(pos).tableId);
							}
						});
						holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
					}else{
						holder.item_order_nextbehave.setText("扫码开台");
						holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Constants.OrderCreated=true;
								Bundle bd = new Bundle();
								bd.putInt("scan_order", 1);
								bd.putString("order_no",mList.get(pos).orderNo);
								bd.putLong("shopId",mList.get(pos).shopId);
								bd.putString("shop_name",mList.get(pos).shopName);
								PanelManage.getInstance().PushView(13,bd);
							}
						});
						holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.scan_code_detail);
					}
				}
			}else if(mList.get(position).consumeState == 1){
				final int pos = position;
				holder.item_order_nextbehave.setText("呼叫服务员");
				holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						call(mList.get(pos).shopId,mList.get(pos).tableId);
					}
				});
				holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
			}else{
				final int pos = position;
				// Opens panel 3 with the lowercase key "shopid", while the panel 13 bundles use
				// "shopId".
				holder.item_order_nextbehave.setText("还吃这家");
				holder.item_order_nextbehave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bd = new Bundle();
						bd.putLong("shopid", mList.get(pos).shopId);
						PanelManage.getInstance().PushView(3,bd);
					}
				});
				holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
			}
			// Always issues a load for the current row's URL, so a recycled ImageView is
			// retargeted to the new logo.
			ImageLoader.getInstance().displayImage(mList.get(position).shopLogoUrl, holder.imageView, Constants.options_detail);
			return convertView;
		}
		
		/**
		 * Sends a call-waiter request for one shop and table. The body carries the same client
		 * number, version, shop id, business code and timestamp that feed the MAC, which lets the
		 * receiver rebuild the MAC from the fields sent.
		 */
		private void call(long shopid,long tableid){
			// This timestamp is read once and used both in the MAC string and in the body, so the
			// two always agree.
			long ctime = System.currentTimeMillis();
			// request signature: MD5 over client number, version, shop, business code, timestamp and the shared secret
			StringBuffer cmac = new StringBuffer();
			// Fields are concatenated with no separators. For example, version "2.1", shop 12 and
			// time 1000 give "10032.11231000" followed by the secret, so any change in field order
			// changes the hash.
			cmac.append("1003").append(Constants.versionName).append(shopid).append(3).append(ctime).append("YOUR_MAC_SECRET");
			String cmacmd5 = Tools.MD5(cmac.toString());

			CallServiceBuild cbuild = new CallServiceBuild(mHandler);
			Map<String, Object> cparam = new HashMap<String, Object>();
			JSONObject cobj = new JSONObject();
			try {
				cobj.put("clientNo", "1003");
				cobj.put("timestamp", ctime);
				cobj.put("mac", cmacmd5);
				cobj.put("version", Constants.versionName);
				// clientNo "1003" and busCode 3 must match the literals appended to the MAC string
				// above.
				cobj.put("busCode", 3);
				cobj.put("shopsId", shopid);
				cobj.put("tableId", tableid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole JSON object travels as one string under the jsonStr parameter.
			cparam.put("jsonStr", cobj.toString());
			
			Request.getInstance().reuqstData(cparam, 0, null, cbuild);
		}
	
	/**
	 * Holds each row's child views, looked up once at inflation and stored as the row's tag.
	 * Recycled rows therefore skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView item_orde_no;
		TextView shopname;
		TextView time;
		TextView peoplenum;
		TextView price;
		TextView info;
		TextView state;
		
		//loc here
		FrameLayout locLy = null;
		ImageView loc = null;
		//dial
		FrameLayout dialLy = null;
		ImageView dial = null;
		//shares
		FrameLayout shareLy = null;
		ImageView share = null;
		//共用
		TextView item_order_nextbehave;
		ImageView item_order_nextbehaveicon;
	}
}
