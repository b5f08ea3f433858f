/*
 * Shows one pager page per order in mShowData, reusing page views kept in mShowViews.
 * instantiateItem gets a page from getCacheView, records its position in mClickHashMap and
 * attaches it; destroyItem only detaches it, which frees it for reuse. refreshView fills a page
 * from its OrderDO and, once mOrderDetailsHashMap holds that order number, copies the dish details
 * into the page's nested list adapter. The three button listeners look up the tapped view's
 * position and pass it, with a click-type constant, to the registered onItemClickListener.
 * refreshShowData rebinds attached pages after the caller changes the shared list or map.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyPagerAdapter;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.model.OrderDetailDO;
import cn.britevan.hme.model.OrderDishDO;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAppointmentsPagerAdapter extends MyPagerAdapter {
	
	/**
	 * Click-type codes passed as the second argument of onItemClick so one callback can tell the
	 * three buttons apart.
	 */
	public static final int ClickType_StartOrder = 0;
	public static final int ClickType_AddDishs = 1;
	public static final int ClickType_EatNow = 2;
	
	/**
	 * Held by reference, not copied, so the caller's later edits are seen on the next getCount or
	 * refresh.
	 */
	private ArrayList<OrderDO> mShowData;
	private HashMap<String, OrderDetailDO> mOrderDetailsHashMap;
	/**
	 * Pool of every page ever inflated; it only grows, and a holder whose view has no parent is
	 * free for reuse.
	 */
	private ArrayList<ViewHoler> mShowViews;
	/**
	 * Maps each button (and page root) to the order position it currently shows; entries are
	 * overwritten whenever a pooled view is rebound.
	 */
	private HashMap<View, Integer> mClickHashMap;
	private onItemClickListener mListener;
	/**
	 * Position-to-holder lookup; entries are replaced when a position is bound again but never
	 * removed.
	 */
	private HashMap<Integer,ViewHoler> mShowHashMap;
	
	public ShopAppointmentsPagerAdapter(Context context,ArrayList<OrderDO> mShowData2,HashMap<String,OrderDetailDO> orderDetailsHashMap){
		this.setContext(context);
		this.mShowData = mShowData2;
		this.mOrderDetailsHashMap = orderDetailsHashMap;
		mShowViews = new ArrayList<ShopAppointmentsPagerAdapter.ViewHoler>();
		mClickHashMap = new HashMap<View, Integer>();
		mShowHashMap = new HashMap<Integer, ShopAppointmentsPagerAdapter.ViewHoler>();
	}
	
	@Override
	public int getCount() {
		return mShowData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return arg0 == arg1;
	}

	/**
	 * 释放原来所在的位置
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching the view makes getParent() null, which is what getCacheView treats as free for
		// reuse.
		if(object instanceof View){
			View iv = (View) object;
			Loggers.e("container.removeView " + position);
			container.removeView(iv);
		}
	}
	
	@Override
	public float getPageWidth(int position) {
		return super.getPageWidth(position);
	}
	
	/** 创建每个页卡 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getCacheView(position);
		// Also maps the page root, although only the three buttons have click listeners.
		mClickHashMap.put(view, position);
		// A pooled view may still have a parent, and addView throws IllegalStateException for a
		// child that already has one, so it is detached first.
		ViewParent vp = view.getParent();
		if(vp != null){
			ViewGroup parent = (ViewGroup)vp;
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}
	
	/**
	 * 页卡的数量
	 */
	public int getDataSize() {
		return mShowData.size();
	}
	
	/**
	 * 获取理想的View
	 */
	public View getCacheView(int position){
		View v = null;
		ViewHoler viewHolers = null;
		boolean find = false;
		for (int i = 0; i < mShowViews.size(); i++) {
			if(mShowViews.get(i).mView.getParent() == null){
				v = mShowViews.get(i).mView;
				viewHolers = mShowViews.get(i);
				find = true;
				break;
			}
		}
		if(!find){
			viewHolers = new ViewHoler();
			v = View.inflate(getContext(), R.layout.pageritem_shop_appointments, null);
			viewHolers.mView = v;
			
			viewHolers.orderNo = (TextView)v.findViewById(R.id.pageritem_shop_appointments_orderno);
			viewHolers.createTime = (TextView)v.findViewById(R.id.pageritem_shop_appointments_create_time);
			viewHolers.appTime = (TextView)v.findViewById(R.id.pageritem_shop_appointments_app_time);
			viewHolers.orderState  = (TextView)v.findViewById(R.id.pageritem_shop_appointments_order_state);
			viewHolers.noStartOrder = (TextView)v.findViewById(R.id.pageritem_shop_appointments_start_order);
			viewHolers.loading = (TextView)v.findViewById(R.id.pageritem_shop_appointments_loading);
			viewHolers.addDishs = (TextView)v.findViewById(R.id.pageritem_shop_appointments_add_dishs);
			viewHolers.eatNow = (TextView)v.findViewById(R.id.pageritem_shop_appointments_eat_now);
			viewHolers.noDishsView = v.findViewById(R.id.pageritem_shop_appointments_lin_no_dishs);
			viewHolers.mDishsView = (ListView)v.findViewById(R.id.pageritem_shop_appointments_dishs_listview);
			
			// All pages share one listener instance per button; the position comes from
			// mClickHashMap at click time, not from the listener.
			viewHolers.noStartOrder.setOnClickListener(startOrderClickListener);
			viewHolers.addDishs.setOnClickListener(addDishsClickListener);
			viewHolers.eatNow.setOnClickListener(eatNowClickListener);
			
			// Each page owns its dish list, and the nested adapter reads this same list, so
			// refreshView mutates it in place rather than replacing it.
			viewHolers.mDishData = new ArrayList<OrderDishDO>();
			viewHolers.mListAdapter = new ShopAppointmentsPagerListAdapter(getContext(), viewHolers.mDishData);
			viewHolers.mDishsView.setAdapter(viewHolers.mListAdapter);
			mShowViews.add(viewHolers);
		}
		// A reused holder's buttons still map to its old position, so all three are remapped
		// before binding.
		viewHolers.position = position;
		mClickHashMap.put(viewHolers.noStartOrder, position);
		mClickHashMap.put(viewHolers.addDishs, position);
		mClickHashMap.put(viewHolers.eatNow, position);
		mShowHashMap.put(position, viewHolers);
		refreshView(viewHolers);
		return v;
	}
	
	private void refreshView(ViewHoler viewHolers){
		// Skips binding if the position is no longer within mShowData, for example after the list
		// has shrunk.
		if(viewHolers.position < 0 || viewHolers.position >= mShowData.size()){
			return;
		}
		OrderDO orderDO = mShowData.get(viewHolers.position);
		if(!StringUtils.isEmputy(orderDO.orderNo)){
			viewHolers.orderNo.setText("订单编号："+orderDO.orderNo);
		}
		if(!StringUtils.isEmputy(orderDO.createTime)){
			viewHolers.createTime.setText("下单时间："+orderDO.createTime);
		}
		// For example bookedTime "18:00" and bookedNumber 2 give the booked-time label plus the
		// people-count label with peopleNumber appended; with bookedNumber 0 only the time part is
		// shown.
		String apps = "";
		if(!StringUtils.isEmputy(orderDO.bookedTime)){
			apps = "预约就餐时间："+orderDO.bookedTime;
		}
		if(orderDO.bookedNumber > 0){
			apps += " 就餐人数："+orderDO.peopleNumber;
		}
		viewHolers.appTime.setText(apps);
		
		// The dish list is emptied first so a recycled view never shows the previous order's
		// dishes; bookedNumber 0 shows the no-dishes panel and hides the loading text.
		viewHolers.mDishData.clear();
		viewHolers.mListAdapter.notifyDataSetChanged();
		if(orderDO.bookedNumber == 0){
			String rmb = getContext().getResources().getString(R.string.rmb);
			String prepareMoney = "您没有预定菜品";
			viewHolers.loading.setVisibility(View.GONE);
			viewHolers.orderState.setText(prepareMoney);
			viewHolers.noDishsView.setVisibility(View.VISIBLE);
		}else{
			String rmb = getContext().getResources().getString(R.string.rmb);
			String prepareMoney = "您预定"+orderDO.bookedNumber+"菜品";
			// orderState 6 adds the prepaid amount, e.g. bookedNumber 3 and prepayAmount 50 give
			// the booked-3 text followed by the prepaid label, the rmb string and 50; any other
			// state appends the unpaid label.
			if(orderDO.orderState == 6){
				prepareMoney += "，已预付"+rmb+orderDO.prepayAmount;
			}else{
				prepareMoney += "，未付款";
			}
			viewHolers.orderState.setText(prepareMoney);
			
			viewHolers.noDishsView.setVisibility(View.GONE);
			// The loading text stays visible until the caller puts this order's details in the map
			// and calls refreshShowData.
			if(mOrderDetailsHashMap.get(orderDO.orderNo) == null){
				viewHolers.loading.setVisibility(View.VISIBLE);
			}else{
				viewHolers.loading.setVisibility(View.GONE);
				OrderDetailDO orderDetailDO = mOrderDetailsHashMap.get(orderDO.orderNo);
				viewHolers.mDishData.clear();
				viewHolers.mDishData.addAll(orderDetailDO.detail);
				viewHolers.mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Resets the number, creation-time and booking labels to empty and always shows the prepaid
	 * text; unlike refreshView it does not clear the dish list first.
	 */
	private void restartView(ViewHoler viewHolers){
		OrderDO orderDO = mShowData.get(viewHolers.position);
		viewHolers.orderNo.setText("订单编号：");
		viewHolers.createTime.setText("下单时间：");
		String apps = "";
		viewHolers.appTime.setText(apps);
		
		if(orderDO.bookedNumber == 0){
			String rmb = getContext().getResources().getString(R.string.rmb);
			String prepareMoney = "您没有预定菜品，已预付"+rmb+orderDO.prepayAmount;
			viewHolers.orderState.setText(prepareMoney);
			viewHolers.noDishsView.setVisibility(View.VISIBLE);
		}else{
			String rmb = getContext().getResources().getString(R.string.rmb);
			String prepareMoney = "您预定"+orderDO.bookedNumber+"菜品，已预付"+rmb+orderDO.prepayAmount;
			viewHolers.orderState.setText(prepareMoney);
			viewHolers.noDishsView.setVisibility(View.GONE);
			if(mOrderDetailsHashMap.get(orderDO.orderNo) == null){
				viewHolers.loading.setVisibility(View.VISIBLE);
			}else{
				viewHolers.loading.setVisibility(View.GONE);
				OrderDetailDO orderDetailDO = mOrderDetailsHashMap.get(orderDO.orderNo);
				viewHolers.mDishData.clear();
				viewHolers.mDishData.addAll(orderDetailDO.detail);
				viewHolers.mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private View.OnClickListener startOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null){
				// The position is unboxed from mClickHashMap, so the tapped view must have been
				// mapped by getCacheView.
				mListener.onItemClick(v, ClickType_StartOrder,mClickHashMap.get(v));
			}
		}
	};
	
	private View.OnClickListener addDishsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.onItemClick(v, ClickType_AddDishs,mClickHashMap.get(v));
			}
		}
	};
	
	private View.OnClickListener eatNowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.onItemClick(v, ClickType_EatNow,mClickHashMap.get(v));
			}
		}
	};
	
	/**
	 * Only one listener is kept; setting another replaces it, and null silences all three buttons.
	 */
	public void setOnItemClickListener(onItemClickListener listener){
		mListener = listener;
	}
	
	public static interface onItemClickListener{
		public void onItemClick(View v , int clickType , int position);
	}
	
	/**
	 * position starts at -1 so an unbound holder fails refreshView's range check.
	 */
	public class ViewHoler{
		public int position = -1;
		public View mView;
		public TextView orderNo;
		public TextView createTime;
		public TextView appTime;
		public TextView orderState;
		public TextView noStartOrder;
		public TextView loading;
		public TextView addDishs;
		public TextView eatNow;
		public View noDishsView;
		public ListView mDishsView;
		public List<OrderDishDO> mDishData;
		public ShopAppointmentsPagerListAdapter mListAdapter;
	}
	
	/**
	 * Only attached pages are rebound; detached pooled views are rebound later when getCacheView
	 * hands them out.
	 */
	public void refreshShowData(){
		for (int i = 0; i < mShowViews.size(); i++) {
			ViewHoler viewHolers = mShowViews.get(i);
			if(viewHolers.mView.getParent() != null){
				refreshView(viewHolers);
			}
		}
	}
	
	/**
	 * Rebinds only detached pooled views, leaving attached pages untouched.
	 */
	public void clearShowData(){
		for (int i = 0; i < mShowViews.size(); i++) {
			ViewHoler viewHolers = mShowViews.get(i);
			if(viewHolers.mView.getParent() == null){
				refreshView(viewHolers);
			}
		}
	}
}
