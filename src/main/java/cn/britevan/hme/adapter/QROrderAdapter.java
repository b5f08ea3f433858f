/*
 * Binds a list of orders to list rows and turns each row's buttons into actions for its order:
 * opening the shop location, sharing, dialing the shop, or the main next-step action. getView
 * fills a recycled row through a ViewHolder. It then picks the main action from the order's
 * consumeState and orderState, and for some orders its orderType and bookedNumber. Several actions
 * call back into the hosting activity, which must be a ScanResultActivity. The call-waiter action
 * goes through call(), which signs and sends a request whose reply reaches the Handler given to
 * the constructor.
 */
package cn.britevan.hme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.activity.ScanResultActivity;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.CallServiceBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QROrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<OrderDO> mList = null;
	/**
	 * Table id passed to checkTable from the order-food action, instead of the order's own
	 * tableId.
	 */
	private long tableid = 0L;
	private Activity activity = null;
	/**
	 * Handed to CallServiceBuild in call(), so call-service replies are delivered to this handler.
	 */
	private Handler mHandler = null;

	public QROrderAdapter(LayoutInflater inflater, List<OrderDO> list,
			long tableid, Activity activity, Handler mHandler) {
		mInflater = inflater;
		mList = list;
		this.tableid = tableid;
		this.activity = activity;
		this.mHandler = mHandler;
	}

	/**
	 * Replaces the list reference only and does not notify observers. Callers need
	 * notifyDataSetChanged() to refresh the rows, and listeners already set will read the new list
	 * at their stored index.
	 */
	public void setData(List<OrderDO> ml) {
		this.mList = ml;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated and their views looked up once, then recycled through the tag. So
		// every listener and text set below must be reassigned for each position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order, parent, false);
			holder = new ViewHolder();
			holder.item_orde_no = (TextView) convertView
					.findViewById(R.id.item_orde_no);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.item_orde_shopname);
			holder.time = (TextView) convertView.findViewById(R.id.item_order_time);
			holder.peoplenum = (TextView) convertView
					.findViewById(R.id.item_order_peoplenum);
			holder.price = (TextView) convertView.findViewById(R.id.item_order_price);
			holder.info = (TextView) convertView.findViewById(R.id.item_order_info);
			holder.state = (TextView) convertView.findViewById(R.id.item_order_state);
			holder.item_order_nextbehave = (TextView) convertView
					.findViewById(R.id.item_order_nextbehave);
			holder.item_order_nextbehaveicon = (ImageView) convertView
					.findViewById(R.id.item_order_nextbehave_icon);
			holder.locLy = (FrameLayout)convertView.findViewById(R.id.order_detail_loc_ly);
			holder.loc = (ImageView)convertView.findViewById(R.id.order_detail_loc);
			holder.dial = (ImageView)convertView.findViewById(R.id.order_detail_dial_icon);
			holder.dialLy = (FrameLayout) convertView.findViewById(R.id.order_detail_dial);
			holder.share = (ImageView)convertView.findViewById(R.id.order_detail_share);
			holder.shareLy = (FrameLayout) convertView.findViewById(R.id.order_detail_share_ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_orde_no.setText("订单编号: " + mList.get(position).orderNo);
		holder.shopname.setText(mList.get(position).shopName);
		holder.time.setText(mList.get(position).createTime);
		holder.peoplenum.setText(mList.get(position).peopleNumber + "人座  "
				+ mList.get(position).bookedNumber + "个菜");
		holder.price.setText(mList.get(position).prepayAmount + "元");
		// Click handlers read mList at click time, not bind time, so they act on whatever order is
		// at index p when tapped.
		final int p = position;
		holder.loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location string must be non-empty and split into exactly two comma parts.
				// For example "121.4,31.2" gives longitude 121.4 and latitude 31.2, since the
				// first part is the longitude. Any other shape does nothing.
				if(mList.get(p).location  != null && !mList.get(p).location.equals("")){
					String[]loc = mList.get(p).location.split(",");
					if(loc.length == 2){
						Bundle mbundle = new Bundle();
						mbundle.putDouble("latitude", Double.parseDouble(loc[1]));
						mbundle.putDouble("longitude", Double.parseDouble(loc[0]));
						mbundle.putString("shopName", mList.get(p).shopName);
						PanelManage.getInstance().PushView(29, mbundle);
					}
				}
			}
		});
		// The frame around the icon repeats the icon's handler, so tapping either area opens the
		// same location view.
		holder.locLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mList.get(p).location  != null && !mList.get(p).location.equals("")){
					String[]loc = mList.get(p).location.split(",");
					if(loc.length == 2){
						Bundle mbundle = new Bundle();
						mbundle.putDouble("latitude", Double.parseDouble(loc[1]));
						mbundle.putDouble("longitude", Double.parseDouble(loc[0]));
						mbundle.putString("shopName", mList.get(p).shopName);
						PanelManage.getInstance().PushView(29, mbundle);
					}
				}
			}
		});
		// Requires the host activity to be a ScanResultActivity; any other activity throws
		// ClassCastException here.
		holder.share.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				((ScanResultActivity)activity).getShares(mList.get(p).orderNo);
			}
		});
		holder.shareLy.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				((ScanResultActivity)activity).getShares(mList.get(p).orderNo);
			}
		});
		holder.dial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mList.get(p).shopPhone  != null && !mList.get(p).shopPhone.equals("")){
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission. An empty or null phone does nothing.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
							+ mList.get(p).shopPhone));
					activity.startActivity(intent);
				}
			}
		});
		holder.dialLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mList.get(p).shopPhone  != null && !mList.get(p).shopPhone.equals("")){
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
							+ mList.get(p).shopPhone));
					activity.startActivity(intent);
				}
			}
		});
		// Order states other than 0, 1, 5 and 6 leave the state text untouched, so a recycled row
		// keeps its previous text.
		if (mList.get(position).orderState == 0) {
			holder.state.setText("已取消(过期)");
		} else if (mList.get(position).orderState == 1) {
			holder.state.setText("已取消(人工)");
		}
		else if (mList.get(position).orderState == 5) {
			holder.state.setText("未付款");
		}
		else if (mList.get(position).orderState == 6) {
			holder.state.setText("已付款");
		}
		
		
		// Cleared first because the two expired branches below set no listener. Without this, a
		// recycled row could keep a previous order's action.
		holder.item_order_nextbehave.setOnClickListener(null);
		// consumeState 0 branches again on orderState. consumeState 1 always offers the waiter
		// call, and any other value offers reopening the shop.
		if (mList.get(position).consumeState == 0) {
			if (mList.get(position).orderState == 0) {
				holder.item_order_nextbehave.setText("已过期");
				holder.item_order_nextbehaveicon.setVisibility(View.INVISIBLE);
			}
			else if (mList.get(position).orderState == 1) {
				holder.item_order_nextbehave.setText("已过期");
				holder.item_order_nextbehaveicon.setVisibility(View.INVISIBLE);
			}
			else if (mList.get(position).orderState == 5) {
				// With dishes already booked, orderType 4 gets the waiter call and other types get
				// the direct table-opening action. With none booked, the user is sent to order
				// food.
				if (mList.get(position).bookedNumber > 0) {
					final int pos = position;
					if ((mList.get(pos).orderType == 4)) {
						holder.item_order_nextbehave.setText("呼叫服务员");
						holder.item_order_nextbehave
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								call(mList.get(pos).shopId,
										mList.get(pos).tableId);
							}
						});
						holder.item_order_nextbehaveicon
								.setBackgroundResource(R.drawable.alpha0);
					}
					else {
						holder.item_order_nextbehave.setText("直接开台");
						holder.item_order_nextbehave
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The flag is set before kaitai runs here. In the order-food
								// branch it is set after checkTable.
								Constants.OrderCreated = true;
								((ScanResultActivity) activity).kaitai(
										mList.get(pos).orderNo,
										mList.get(pos).shopName);
							}
						});
						holder.item_order_nextbehaveicon
								.setBackgroundResource(R.drawable.alpha0);
					}
				} else {
					final int pos = position;
					holder.item_order_nextbehave.setText("我要点菜");
					holder.item_order_nextbehave
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((ScanResultActivity) activity)
											.checkTable(mList.get(pos).shopId,
													tableid,  pos);
									Constants.OrderCreated = true;
								}
							});
					holder.item_order_nextbehaveicon
							.setBackgroundResource(R.drawable.order_food);
				}
			}
			else if (mList.get(position).orderState == 6) {
				// Paid orders skip the bookedNumber check and choose only by orderType, with the
				// same two actions as the booked case above.
				final int pos = position;
				if ((mList.get(pos).orderType == 4)) {
					holder.item_order_nextbehave.setText("呼叫服务员");
					holder.item_order_nextbehave
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							call(mList.get(pos).shopId,
									mList.get(pos).tableId);
						}
					});
					holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
				}
				else {
					holder.item_order_nextbehave.setText("直接开台");
					holder.item_order_nextbehave
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Constants.OrderCreated = true;
							((ScanResultActivity) activity).kaitai(
									mList.get(pos).orderNo,
									mList.get(pos).shopName);
						}
					});
					holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
				}
			}
		} else if (mList.get(position).consumeState == 1) {
			final int pos = position;
			holder.item_order_nextbehave.setText("呼叫服务员");
			holder.item_order_nextbehave
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							call(mList.get(pos).shopId,
									mList.get(pos).tableId);
						}
					});
			holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
		} else {
			final int pos = position;
			holder.item_order_nextbehave.setText("还吃这家");
			holder.item_order_nextbehave
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reopens the shop view keyed by shopid in the bundle.
							Bundle bd = new Bundle();
							bd.putLong("shopid", mList.get(pos).shopId);
							PanelManage.getInstance().PushView(3, bd);
						}
					});
			holder.item_order_nextbehaveicon.setBackgroundResource(R.drawable.alpha0);
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_orde_no;
		TextView shopname;
		TextView time;
		TextView peoplenum;
		TextView price;
		TextView info;
		TextView state;
		TextView item_order_nextbehave;
		ImageView item_order_nextbehaveicon;
		FrameLayout locLy = null;
		ImageView loc = null;
		FrameLayout dialLy = null;
		ImageView dial = null;
		FrameLayout shareLy = null;
		ImageView share = null;
	}

	/**
	 * Builds a signed JSON request and sends it through Request with CallServiceBuild. The
	 * response goes to mHandler, not back to the caller.
	 */
	private void call(long shopid, long tabid) {
		long ctime = System.currentTimeMillis();
		StringBuffer cmac = new StringBuffer();
		// The digest input is clientNo, version, shop id, busCode 3, timestamp and then the
		// secret, concatenated with no separators. For example, shopid 12 and ctime 1000 give
		// "1003" + version + "12" + "3" + "1000" + secret. tableId is not part of it.
		cmac.append("1003").append(Constants.versionName).append(shopid)
				.append(3).append(ctime)
				.append("YOUR_MAC_SECRET");
		// The same ctime is used in both the digest and the timestamp field, so they always match.
		String cmacmd5 = Tools.MD5(cmac.toString());
		CallServiceBuild cbuild = new CallServiceBuild(mHandler);
		Map<String, Object> cparam = new HashMap<String, Object>();
		JSONObject cobj = new JSONObject();
		try {
			cobj.put("clientNo", "1003");
			cobj.put("timestamp", ctime);
			cobj.put("mac", cmacmd5);
			cobj.put("version", Constants.versionName);
			cobj.put("busCode", 3);
			cobj.put("shopsId", shopid);
			cobj.put("tableId", tabid);
		} catch (JSONException e1) {
			// A JSONException is only logged, and the request is still sent with whatever fields
			// were added before the failure.
			e1.printStackTrace();
		}
		// The whole JSON object travels as one string parameter named jsonStr.
		cparam.put("jsonStr", cobj.toString());
		Request.getInstance().reuqstData(cparam, 0, null, cbuild);
	};
}
