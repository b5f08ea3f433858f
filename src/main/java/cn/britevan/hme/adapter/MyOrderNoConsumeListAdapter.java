/*
 * Shows the caller's order list directly and turns button taps in each row into callbacks that
 * carry a click type and a list position. getView reuses rows through a ViewHolder tag. When a row
 * is first inflated, its navigation, call, scan and pay buttons get four shared listeners. Every
 * bind records the row's position for those buttons in mClickHashMap, and a tap looks up that
 * position and forwards it to the registered OnNoConsumeMenuClickListener. Orders in state 1 or 6
 * show the menu bar and highlight any prepaid amount; all other states show the pay bar and
 * highlight the unpaid marker.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyOrderNoConsumeListAdapter extends MyBaseAdapter{

	private List<OrderDO> mData = null;
	private LayoutInflater mInflater;
	private  xUtilsImageLoader mImageLoader;
	private OnNoConsumeMenuClickListener mOnMenuClickListener;
	/**
	 * Maps each button view to the position it last displayed; the shared listeners rely on it to
	 * tell rows apart.
	 */
	private HashMap<View,Integer> mClickHashMap;
	public int perPageCount = 20;
	public int PageIndex = 1;
	public boolean isGetData = false;
	public static final int ClickType_Navigation = 0;
	public static final int ClickType_Call = 1;
	public static final int ClickType_Scan = 2;
	public static final int ClickType_Pay = 3;
	
	
	public MyOrderNoConsumeListAdapter(Context context,List<OrderDO> list){
		super();
		setContext(context);
		// The list is kept by reference, so changes the caller makes to it appear once the list
		// view redraws.
		mData = list;
		mInflater = LayoutInflater.from(context); 
		mImageLoader = new xUtilsImageLoader(context, R.drawable.default_list_icon, R.drawable.default_list_icon);
		mClickHashMap = new HashMap<View,Integer>();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing drops the map's references to row views when the adapter is torn down.
		mClickHashMap.clear();
	}
	public int getPageIndex(boolean isInit){
		if(isInit){
			PageIndex = 1;
		}
		return PageIndex;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getContext() == null) {
			return null;
		}
		// Returns null for an index past the end of the list, so a stale position does not throw.
		if(mData == null || mData.size() == 0 || mData.size()<= position) return null;
		final ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_order_list, parent, false);
			holder.orderNumber = (TextView)convertView.findViewById(R.id.listitem_order_list_order_number);
			holder.cancel = (TextView)convertView.findViewById(R.id.listitem_order_list_order_cancel);
			holder.shopLogo = (ImageView)convertView.findViewById(R.id.listitem_order_list_shop_logo);
			holder.shopName = (TextView)convertView.findViewById(R.id.listitem_order_list_shop_name);
			holder.appointmentTime = (TextView)convertView.findViewById(R.id.listitem_order_list_order_apptime);
			holder.eatTime = (TextView)convertView.findViewById(R.id.listitem_order_list_order_eattime);
			holder.eatNumber = (TextView)convertView.findViewById(R.id.listitem_order_list_eat_number);
			holder.other = (TextView)convertView.findViewById(R.id.listitem_order_list_other);
			holder.goHere = convertView.findViewById(R.id.listitem_order_list_go_here);
			holder.callShop = convertView.findViewById(R.id.listitem_order_list_call);
			holder.scan = convertView.findViewById(R.id.listitem_order_list_scan);
			holder.menuLin = convertView.findViewById(R.id.listitem_order_list_menu_show);
			holder.payLin = convertView.findViewById(R.id.listitem_order_list_pay_show);
			holder.pay = convertView.findViewById(R.id.listitem_order_list_pay);
			// Listeners are attached only once per inflated row; because the same four objects
			// serve every row, the position must come from mClickHashMap.
			holder.goHere.setOnClickListener(navigationClickListener);
			holder.callShop.setOnClickListener(callClickListener);
			holder.scan.setOnClickListener(scanClickListener);
			holder.pay.setOnClickListener(payClickListener);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind overwrites the positions for the recycled buttons, so a tap reports the order
		// the row now shows.
		mClickHashMap.put(holder.goHere, position);
		mClickHashMap.put(holder.callShop, position);
		mClickHashMap.put(holder.scan, position);
		mClickHashMap.put(holder.pay, position);
		
		OrderDO orderDO = mData.get(position);
		
		holder.orderNumber.setText("订单编号：" + orderDO.orderNo);
		holder.shopName.setText(orderDO.shopName);
		
		holder.appointmentTime.setText("下单时间：" + orderDO.createTime);
		
		
		holder.eatTime.setText("预定就餐时间：" + orderDO.bookedTime);
		
		holder.eatNumber.setText("就餐人数：" + orderDO.peopleNumber);
		
		String othersStr = "";
		SpannableString otherSpan = new SpannableString(othersStr);
		if(orderDO.bookedNumber > 0) {
			othersStr = "已点" + orderDO.bookedNumber + "菜品";
			otherSpan = new SpannableString(othersStr);
		}
		
		// The cancel label appears only for state 1.
		if(orderDO.orderState == 1) {//可以取消
			holder.cancel.setVisibility(View.VISIBLE);
		} else {
			holder.cancel.setVisibility(View.GONE);
		}

		// States 1 and 6 show the menu bar, and the pay bar is hidden.
		if(orderDO.orderState == 6 || orderDO.orderState == 1) {//菜单显示，支付菜单不显示
			holder.menuLin.setVisibility(View.VISIBLE);
			holder.payLin.setVisibility(View.GONE);
			if(orderDO.prepayAmount > 0) {
				if(!"".equals(othersStr)) othersStr +="，";
				// start marks where the appended text begins, so only that part is colored; after
				// "已点3菜品，" start is 6 and the span covers the prepaid text to the end.
				int start = othersStr.length();
				
				String rmb = getContext().getResources().getString(R.string.rmb);					
				othersStr += "已预付" + rmb + orderDO.prepayAmount;
				otherSpan = new SpannableString(othersStr);
				otherSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.commmon_text))
						, start, othersStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {//支付菜单显示
			holder.menuLin.setVisibility(View.GONE);
			holder.payLin.setVisibility(View.VISIBLE);
			
			if(!"".equals(othersStr)) othersStr +="，";
			// Same technique: with no dishes, start is 0 and the whole "未付款" text is colored.
			int start = othersStr.length();
			othersStr += "未付款";
			otherSpan = new SpannableString(othersStr);
			otherSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.commmon_text))
					, start, othersStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		holder.other.setText(otherSpan);
		
		// The logo loads only for a non-empty URL; otherwise the image view is left as it was.
		if( !StringUtils.isEmputy(orderDO.shopLogoUrl) ) {
			mImageLoader.displayRoundCenter(holder.shopLogo, orderDO.shopLogoUrl, 2);
		}
		
		return convertView;
	}


	class ViewHolder{
		TextView orderNumber;
		TextView cancel;
		ImageView shopLogo;
		TextView shopName;
		TextView appointmentTime;
		TextView eatTime;
		TextView eatNumber;
		TextView other;
		View goHere;
		View callShop;
		View scan;
		View menuLin;
		View payLin;//预付款
		View pay;
	}
	
	public void setOnNoConsumeMenuClickListener(OnNoConsumeMenuClickListener listener){
		mOnMenuClickListener = listener;
	}
	/**
	 * 菜单点击事件
	 */
	public interface OnNoConsumeMenuClickListener{
		/**
		 * clickType is one of the ClickType_ constants; position indexes the adapter's list.
		 */
		void onMenuClick(int clickType,int position);
	}
	
	private OnClickListener navigationClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mOnMenuClickListener != null){
				// The map already holds this view, because getView stores its position before the
				// row can be shown and tapped.
				mOnMenuClickListener.onMenuClick(ClickType_Navigation, mClickHashMap.get(v));
			}
		}
	};
	
	private OnClickListener callClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mOnMenuClickListener != null){
				mOnMenuClickListener.onMenuClick(ClickType_Call, mClickHashMap.get(v));
			}
		}
	};
	
	private OnClickListener scanClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mOnMenuClickListener != null){
				mOnMenuClickListener.onMenuClick(ClickType_Scan, mClickHashMap.get(v));
			}
		}
	};
	
	private OnClickListener payClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mOnMenuClickListener != null){
				mOnMenuClickListener.onMenuClick(ClickType_Pay, mClickHashMap.get(v));
			}
		}
	};

}
