/*
 * Shows a selectable list of orders, keeping only those whose orderState is 1 or 5, copied at
 * construction into the adapter's own list. getView reuses rows through a ViewHolder tag and fills
 * each row from one OrderDO, including a summary line built from the dish count and payment
 * status. While binding, it records which holder shows each orderNo; select uses that record to
 * toggle an order in the selection map and repaint its check image without a full refresh.
 * getSelected hands that same map to the caller. The page counters are public fields that callers
 * read and reset through getPageIndex.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.text.SpannableString;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrderNoConsumeDelListAdapter extends MyBaseAdapter{
	
	private List<OrderDO> mData = null;
	private LayoutInflater mInflater;
	private  xUtilsImageLoader mImageLoader;
	private OnNoConsumeMenuClickListener mOnMenuClickListener;
	/**
	 * Selected orders keyed by orderNo, so two orders with the same orderNo count as a single
	 * selection.
	 */
	private HashMap<String,OrderDO> mSelectedMap;
	/**
	 * Maps orderNo to the holder that last displayed it, so select can repaint one row directly;
	 * select therefore needs getView to have bound that order at least once.
	 */
	private HashMap<String,ViewHolder> mHolderMap;
	/**
	 * Maps each row button to the list position it was last bound to; recycled rows overwrite
	 * their entries on every bind.
	 */
	private HashMap<View,Integer> mClickHashMap;
	public int perPageCount = 20;
	public int PageIndex = 1;
	public boolean isGetData = false;
	public static final int ClickType_Navigation = 0;
	public static final int ClickType_Call = 1;
	public static final int ClickType_Scan = 2;
	public static final int ClickType_Pay = 3;
	
	
	public MyOrderNoConsumeDelListAdapter(Context context,List<OrderDO> list){
		super();
		setContext(context);
		// A new list is filled instead of keeping the caller's list, so the caller's list is never
		// filtered in place and later changes to it are not seen here.
		mData = new ArrayList<OrderDO>();
		// list must be non-null, because initData calls size on it.
		initData(list);
		mInflater = LayoutInflater.from(context); 
		mImageLoader = new xUtilsImageLoader(context, R.drawable.default_list_icon, R.drawable.default_list_icon);
		mClickHashMap = new HashMap<View,Integer>();
		mSelectedMap  = new HashMap<String,OrderDO>();
		mHolderMap    = new HashMap<String,ViewHolder>();
	}
	/**
	 * @Description: 获取分页的页码
	 * @param isInit
	 * @return int 
	 */
	public int getPageIndex(boolean isInit){
		// Passing true restarts paging at page 1, for example on a refresh; false returns
		// PageIndex unchanged, and nothing in this class advances it.
		if(isInit){
			PageIndex = 1;
		}
		return PageIndex;
	}
	/**
	 * @Description: 筛选页面的数据，只保留状态为1或5的订单
	 * @param list
	 * @return void 
	 */
	private void initData(List<OrderDO> list){
		// Input order is kept: states [1, 3, 5] yield two rows, the first and the third.
		for(int i = 0; i< list.size(); i++){
			if(list.get(i).orderState == 1 || list.get(i).orderState == 5){
				mData.add(list.get(i));
			}
		}
	}
	
	
	public List<OrderDO> getData() {
		return mData;
	}
	/**
	 * @Description: 选择或取消订单
	 * @param selected
	 * @return void 
	 */
	public void select(OrderDO selected){
		
		// Toggle: an order already in the map is removed and shown unchecked; otherwise it is
		// added and shown checked.
		if(mSelectedMap.get(selected.orderNo) !=null){
			mSelectedMap.remove(selected.orderNo);
			mHolderMap.get(selected.orderNo).selected.setImageResource(R.drawable.myorder_unselected);
		}else{
			mSelectedMap.put(selected.orderNo,selected);
			mHolderMap.get(selected.orderNo).selected.setImageResource(R.drawable.myorder_selected);
		}
		 
	}
	/**
	 * @Description: 当前选中的订单
	 * @return HashMap<String,OrderDO> 
	 */
	public HashMap<String,OrderDO> getSelected(){
		return mSelectedMap;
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
		// Returns null for a position past the end of the list, so a stale index does not throw.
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
			holder.selected = (ImageView)convertView.findViewById(R.id.listitem_order_selected);
			// The check image is made visible here, since the shared row layout is also used by
			// the other order adapter, which does not show it.
			holder.selected.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind refreshes the position stored for the recycled button views.
		mClickHashMap.put(holder.goHere, position);
		mClickHashMap.put(holder.callShop, position);
		mClickHashMap.put(holder.scan, position);
		mClickHashMap.put(holder.pay, position);
		
		OrderDO orderDO = mData.get(position);
		// Recorded on every bind so select finds the holder currently showing this order.
		mHolderMap.put(orderDO.orderNo, holder);
		
		holder.orderNumber.setText("订单编号：" + orderDO.orderNo);
		holder.shopName.setText(orderDO.shopName);
		
		holder.appointmentTime.setText("下单时间：" + orderDO.createTime);
		
		
		holder.eatTime.setText("预定就餐时间：" + orderDO.bookedTime);
		
		holder.eatNumber.setText("就餐人数：" + orderDO.peopleNumber);
		
		// Summary example: bookedNumber 3 in state 5 gives "已点3菜品" followed by "，未付款"; with
		// bookedNumber 0 only "未付款" remains.
		String othersStr = "";
		SpannableString otherSpan = new SpannableString(othersStr);
		if(orderDO.bookedNumber > 0) {
			othersStr = "已点" + orderDO.bookedNumber + "菜品";
			otherSpan = new SpannableString(othersStr);
		}
		
		if(orderDO.orderState == 1) {//可以取消
			holder.cancel.setVisibility(View.VISIBLE);
		} else {
			holder.cancel.setVisibility(View.GONE);
		}
		
		// For state 6, both button bars are hidden whatever the dish count, and a prepaid amount
		// above 0 is appended.
		if(orderDO.orderState == 6) {
			if(orderDO.bookedNumber > 0) {//已点菜品数量是否为0
				holder.menuLin.setVisibility(View.GONE);
				holder.payLin.setVisibility(View.GONE);
			} else {
				holder.menuLin.setVisibility(View.GONE);
				holder.payLin.setVisibility(View.GONE);
			}
			if(orderDO.prepayAmount > 0) {
				// The separator is added only when some text already precedes it.
				if(!"".equals(othersStr)) othersStr +="，";
				
				String rmb = getContext().getResources().getString(R.string.rmb);		
				othersStr += "已预付" + rmb + orderDO.prepayAmount;
				otherSpan = new SpannableString(othersStr);
			}
		} else {
			// Every state other than 6 hides both bars and ends the summary with the unpaid
			// marker.
			holder.menuLin.setVisibility(View.GONE);
			holder.payLin.setVisibility(View.GONE);
			
			if(!"".equals(othersStr)) othersStr +="，";
			othersStr += "未付款";
			otherSpan = new SpannableString(othersStr);
		}
		
		holder.other.setText(otherSpan);
		
		// The check image is reset from mSelectedMap on every bind, so a recycled row does not
		// keep the previous order's selection.
		if(mSelectedMap.get(orderDO.orderNo) !=null){
			holder.selected.setImageResource(R.drawable.myorder_selected);
		}else{
			holder.selected.setImageResource(R.drawable.myorder_unselected);
		}
		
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
		ImageView selected;
	}
	
	public void setOnNoConsumeMenuClickListener(OnNoConsumeMenuClickListener listener){
		mOnMenuClickListener = listener;
	}
	/**
	 * 菜单点击事件
	 */
	public interface OnNoConsumeMenuClickListener{
		/**
		 * clickType is one of the ClickType_ constants, and position is the value stored for the
		 * clicked view in mClickHashMap.
		 */
		void onMenuClick(int clickType,int position);
	}
	
	private OnClickListener navigationClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mOnMenuClickListener != null){
				// The position is whatever getView last recorded for this view.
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
