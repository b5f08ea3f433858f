/*
 * Binds a list of dine-in orders to list rows: each row shows order header text, up to five dish
 * lines, and a footer of menu actions. Which footer actions are enabled depends on four things:
 * whether the table is open, whether the order is paid, whether a service call is pending and
 * whether a pay request is in progress. getView fills a per-row ViewHolder and records the row
 * position of each footer view in a view-to-position map. The shared click listeners look that
 * position up and report a click type and position to the registered OnMenuClickListener. Callers
 * supply pending requests and calls through setRequesterList and setCalledMap, and expanded rows
 * are remembered by order number.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.model.OrderEatingDishInfo;
import cn.britevan.hme.model.OrderEatingInfo;
import cn.britevan.hme.model.OrderInfo;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.RequesterPayLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyOrderEatingListAdapter extends MyBaseAdapter {
	/**
	 * The caller's list is kept by reference, so the adapter displays whatever that list holds at
	 * the time getView runs.
	 */
	private List<OrderEatingInfo> mData = null;
	public int perPageCount = 20;
	/**
	 * Only getPageIndex writes this within the class, resetting it to 1 on refresh.
	 */
	public int PageIndex = 1;
	public boolean isGetData = false;
	/**
	 * Pending pay requests keyed by order number; it stays null until setRequesterList is called,
	 * and getView treats null as having no requests.
	 */
	private HashMap<String, CheckOrderPayInfo> mRequestMap;
	/**
	 * Maps a list position to the holder most recently bound there, which lets
	 * lookAllClickListener reach that row's dish layout.
	 */
	private HashMap<Integer, ViewHolder> mHolderHashMap;
	/**
	 * These codes are passed as the first argument of OnMnuClick so one listener can tell the
	 * footer actions apart.
	 */
	public static final int ClickType_AddDish = 0;
	public static final int ClickType_CallService = 1;
	public static final int ClickType_HaveMoeny = 2;
	public static final int ClickType_LookAll = 3;
	private OnMenuClickListener mOnMenuClickListener;
	/**
	 * Order numbers with a service call under way; getView checks only whether a key is present,
	 * not its value.
	 */
	private HashMap<String, String> mCalledMap;
	private LayoutInflater mInflater;

	/**
	 * With isRefresh true, resets paging to the first page before returning it; otherwise returns
	 * the current page unchanged.
	 */
	public int getPageIndex(boolean isRefresh) {
		if (isRefresh) {
			PageIndex = 1;
			defaultShowAll();
		}

		return PageIndex;
	}

	/**
	 * Order numbers whose rows were expanded with look all; only key presence is checked, so an
	 * expanded order stays fully shown when its row is rebound or recycled.
	 */
	private HashMap<String, Integer> mLookMap;

	public void defaultShowAll() {
		Iterator<Integer> iterator = mHolderHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			ViewHolder holder = mHolderHashMap.get(key);
		}

	}

	/**
	 * Builds a new map on every call, so orders missing from the new list lose their pending
	 * state; with a duplicate orderNo, the later entry wins.
	 */
	public void setRequesterList(ArrayList<CheckOrderPayInfo> requeterLlist) {
		mRequestMap = new HashMap<String, CheckOrderPayInfo>();
		for (int i = 0; i < requeterLlist.size(); i++) {
			mRequestMap.put(requeterLlist.get(i).orderNo, requeterLlist.get(i));
		}
	}

	/**
	 * Replaces the whole set of called orders rather than merging into it; keys are expected to be
	 * order-number strings.
	 */
	public void setCalledMap(Map map) {
		mCalledMap.clear();
		mCalledMap.putAll(map);
	}

	public MyOrderEatingListAdapter(Context context, List<OrderEatingInfo> list) {
		setContext(context);
		mData = list;
		mInflater = LayoutInflater.from(context);
		mCacheViews = new ArrayList<View>();
		mClickHashMap = new HashMap<View, Integer>();
		mCalledMap = new HashMap<String, String>();
		mLookMap = new HashMap<String, Integer>();
		// mRequestMap is deliberately not created here; the null check in getView covers the time
		// before setRequesterList runs.
		mHolderHashMap = new HashMap<Integer, MyOrderEatingListAdapter.ViewHolder>();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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

	/**
	 * One holder per inflated row, stored as its tag. notPayedLin holds addDish, callService and
	 * haveMoney, payedLin holds addDishPayed, callPayed and the loading indicator, and waitOpen
	 * covers a table that is not yet open.
	 */
	class ViewHolder {
		TextView lookAll;// 查看全部
		TextView orderNO;// 订单编号
		TextView shopName;
		TextView other;// 其他信息
		TextView startTime;// 就餐时间
		LinearLayout linDishs;// 菜内容
		View addDish;
		View callService;
		View haveMoney;
		ImageView addDishImg;
		ImageView callServiceImg;
		ImageView haveMoneyImg;
		TextView addDishTv;
		TextView callServiceTv;
		TextView haveMoneyTv;

		LinearLayout notPayedLin;
		ImageView addDishPayed;
		ImageView callPayed;

		LinearLayout payedLin;
		RequesterPayLoading payLoading;

		View waitOpen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Stays null, and is returned as null, when there is no context, the list is empty or the
		// position is past its end.
		View view = null;
		if (getContext() != null && mData != null && mData.size() != 0
				&& mData.size() > position) {

			ViewHolder mHolder = null;

			if (convertView == null) {
				mHolder = new ViewHolder();
				// Inflates with the parent for layout parameters but does not attach, leaving
				// attachment to the list.
				convertView = mInflater.inflate(R.layout.listitem_my_order_eating,parent,false);
				// 订单编号
				mHolder.orderNO = (TextView) convertView
						.findViewById(R.id.my_order_eating_header_order_number);
				// 店名
				mHolder.shopName = (TextView) convertView
						.findViewById(R.id.my_order_eating_header_shop_name);
				// 其他信息
				mHolder.other = (TextView) convertView
						.findViewById(R.id.my_order_eating_header_others);
				// 就餐时间
				mHolder.startTime = (TextView) convertView
						.findViewById(R.id.my_order_eating_header_start_time);
				// 菜内容
				mHolder.linDishs = (LinearLayout) convertView
						.findViewById(R.id.listitem_my_order_eating_dish_lins);

				// 查看全部
				mHolder.lookAll = (TextView) convertView
						.findViewById(R.id.my_order_eating_footer_look_all);
				// 加菜
				mHolder.addDish = convertView
						.findViewById(R.id.my_order_eating_footer_add_dishs);
				// 呼叫服务
				mHolder.callService = convertView
						.findViewById(R.id.my_order_eating_footer_call_service);
				mHolder.haveMoney = convertView
						.findViewById(R.id.my_order_eating_footer_have_money);

				mHolder.addDishImg = (ImageView) convertView
						.findViewById(R.id.my_order_eating_footer_add_dishs_img);
				mHolder.callServiceImg = (ImageView) convertView
						.findViewById(R.id.my_order_eating_footer_call_service_img);
				mHolder.haveMoneyImg = (ImageView) convertView
						.findViewById(R.id.my_order_eating_footer_have_money_img);
				
				mHolder.addDishTv = (TextView) convertView
						.findViewById(R.id.my_order_eating_footer_add_dishs_text);
				mHolder.callServiceTv = (TextView) convertView
						.findViewById(R.id.my_order_eating_footer_call_service_text);
				mHolder.haveMoneyTv = (TextView) convertView
						.findViewById(R.id.my_order_eating_footer_have_money_text);
				
				
				

				mHolder.notPayedLin = (LinearLayout) convertView
						.findViewById(R.id.my_order_eating_footer_lin_menu1);
				mHolder.addDishPayed = (ImageView) convertView
						.findViewById(R.id.my_order_eating_footer_add_dishs1);
				mHolder.callPayed = (ImageView) convertView
						.findViewById(R.id.my_order_eating_footer_call_service1);

				mHolder.payedLin = (LinearLayout) convertView
						.findViewById(R.id.my_order_eating_footer_lin_menu2);
				mHolder.payLoading = (RequesterPayLoading) convertView
						.findViewById(R.id.my_order_eating_footer_pay_loading);

				mHolder.waitOpen = convertView.findViewById(R.id.my_order_eating_footer_lin_menu3);

				// 查看全部
				mHolder.lookAll.setOnClickListener(lookAllClickListener);
				// 追加菜品
				mHolder.addDishPayed.setOnClickListener(mAddDishClickListener);
				// 呼叫服务
				mHolder.callPayed
						.setOnClickListener(mCallServiceClickListener);

				// The listeners on lookAll, addDishPayed and callPayed are set once here; the
				// other footer buttons get or lose their listeners on every bind.
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}


			OrderInfo orderInfo = mData.get(position).orderInfo;
			
		
			mHolderHashMap.put(position, mHolder);
			//没有开台的需要禁用所有的菜系------------ 
			
			
			mClickHashMap.put(mHolder.addDish, position);
			// Every footer view is re-keyed to the current position on each bind; because put
			// replaces the old value, a recycled view reports the row it now shows.
			mClickHashMap.put(mHolder.callService, position);
			mClickHashMap.put(mHolder.haveMoney, position);
			mClickHashMap.put(mHolder.lookAll, position);
			mClickHashMap.put(mHolder.addDishPayed, position);
			mClickHashMap.put(mHolder.callPayed, position);

			//判断是否有开台---------
			if (StringUtils.isEmputy(mData.get(position).orderInfo.openTime)) {
				//没有开台
				mHolder.waitOpen.setVisibility(View.VISIBLE);
				// Table not open: the waiting footer and loading indicator are shown, both menu
				// groups are hidden, and add-dish and pay are disabled.
				mHolder.payLoading.show();
				mHolder.notPayedLin.setVisibility(View.GONE);
				mHolder.payedLin.setVisibility(View.GONE);
				setMenuClickable(mHolder, false);
				
			}else {
				//已经开台
				mHolder.waitOpen.setVisibility(View.GONE);
				//判断是否已经支付-----
				if (mData.get(position).orderInfo.serialPayState != 1) {
					//没有支付
					setMenuClickable(mHolder,true);
					
					// The call button is enabled only when this order number is absent from
					// mCalledMap.
					if (mCalledMap.get(mData.get(position).orderInfo.orderNo)==null) {
						setCallClickable(mHolder,true);	
					}else {
						setCallClickable(mHolder,false);
					}
					//判断是否有未完成的申请 ---------
					if (mRequestMap == null || mRequestMap.get(mData.get(position).orderInfo.orderNo) == null) {
						//不存在申请
						mHolder.notPayedLin.setVisibility(View.VISIBLE);
						// No pending pay request, so the normal menu is shown; otherwise the
						// paying group with its loading indicator replaces it.
						mHolder.payedLin.setVisibility(View.GONE);
						mHolder.payLoading.hide();
					}else {
						//申请中
						mHolder.notPayedLin.setVisibility(View.GONE);
						mHolder.payedLin.setVisibility(View.VISIBLE);
						mHolder.payLoading.show();
					}
				} else {
					//已经支付
					setMenuClickable(mHolder,false);
					// Paid orders keep the normal menu group visible, but with add-dish, pay and
					// call all disabled.
					mHolder.notPayedLin.setVisibility(View.VISIBLE);
					mHolder.payedLin.setVisibility(View.GONE);
					mHolder.payLoading.hide();
					setCallClickable(mHolder,false);
					// setCallClickable(false) just wrote the calling label, so this line must
					// follow it to restore the plain call label for paid orders.
					mHolder.callServiceTv.setText("呼叫服务");
					
				}
			}
			
			

			if (!StringUtils.isEmputy(orderInfo.orderNo)) {
				mHolder.orderNO.setText("订单编号：" + orderInfo.orderNo);
			}
			if (!StringUtils.isEmputy(orderInfo.shopName)) {
				mHolder.shopName.setText(orderInfo.shopName);
			}
			// For example, area A3 with 4 people gives the area label plus A3, then two spaces and
			// the people label plus 4; with 0 people only the area part remains.
			String temp = "";
			if (!StringUtils.isEmputy(orderInfo.shopAreaName)) {
				temp = "台位：" + orderInfo.shopAreaName;
			}
			if (orderInfo.peopleNumber > 0) {
				temp += "  人数：" + orderInfo.peopleNumber;
			}

			mHolder.other.setText(temp);
			if (!StringUtils.isEmputy(orderInfo.openTime)) {
				mHolder.startTime.setText("就餐时间："
						+ DateTimeUtil.getDataTime(orderInfo.openTime));
			} else {
				// Cleared so a recycled row does not keep another order's start time.
				mHolder.startTime.setText("");
			}

			// For example, with 8 dishes and the order not in mLookMap, 5 are shown and lookAll
			// appears; once expanded, all 8 are shown and lookAll is hidden.
			int showSize = mData.get(position).detail.size();
			String orderNO = mData.get(position).orderInfo.orderNo;
			if (showSize > 5 && mLookMap.get(orderNO) == null) {
				showSize = 5;
				mHolder.lookAll.setVisibility(View.VISIBLE);
			} else {
				mHolder.lookAll.setVisibility(View.GONE);
			}
			refreshDishs(mHolder.linDishs,
					mData.get(position).detail, showSize);

			view = convertView;
		}
		return view;
	}

	private HashMap<View, Integer> mClickHashMap;

	/**
	 * Switches both call buttons (callService in the normal group and callPayed in the paying
	 * group) between the active look, with a listener, and the disabled calling look, with none.
	 */
	private void setCallClickable(ViewHolder mHolder,boolean isclick) {
		if (isclick) {
			mHolder.callService
					.setOnClickListener(mCallServiceClickListener);
			int colorId = getContext().getResources().getColor(
					R.color.commmon_text);
			mHolder.callServiceTv.setTextColor(colorId);
			mHolder.callServiceImg
					.setImageResource(R.drawable.eating_call_service_icon);
			
			mHolder.callPayed
			.setOnClickListener(mCallServiceClickListener);
			mHolder.callPayed
					.setImageResource(R.drawable.eating_call_service_icon);
			mHolder.callServiceTv.setText("呼叫服务");
		}else {
			
			mHolder.callService
			.setOnClickListener(null);
			int colorId = getContext().getResources().getColor(R.color.black_a);
			mHolder.callServiceImg
					.setImageResource(R.drawable.eating_call_service_payed);
			mHolder.callServiceTv.setTextColor(colorId);
			
			mHolder.callPayed
			.setOnClickListener(null);
			mHolder.callPayed
					.setImageResource(R.drawable.eating_call_service_payed);
			mHolder.callServiceTv.setText("正在呼叫");
			
		}
		
	}

	/**
	 * Affects only the add-dish and pay buttons of the normal group; the call buttons are handled
	 * separately by setCallClickable.
	 */
	private void setMenuClickable(ViewHolder mHolder,boolean isClickAble) {
		if (isClickAble) {
			mHolder.addDish.setOnClickListener(mAddDishClickListener);
			mHolder.haveMoney.setOnClickListener(mHaveMoneyClickListener);
			mHolder.addDishImg
			.setImageResource(R.drawable.eating_add_dish_icon);
			mHolder.haveMoneyImg
			.setImageResource(R.drawable.eating_self_pay_icon);
			
			int colorId = getContext().getResources().getColor(R.color.commmon_text);
			mHolder.addDishTv.setTextColor(colorId);
			mHolder.haveMoneyTv.setTextColor(colorId);
			
		}else {
			mHolder.addDish.setOnClickListener(null);
			mHolder.haveMoney.setOnClickListener(null);
			mHolder.addDishImg
			.setImageResource(R.drawable.eating_add_payed);
			mHolder.haveMoneyImg
			.setImageResource(R.drawable.eating_pay_payed);
			
			int colorId = getContext().getResources().getColor(R.color.black_a);
			mHolder.addDishTv.setTextColor(colorId);
			mHolder.haveMoneyTv.setTextColor(colorId);
		}
		
	}

	/**
	 * 刷新菜品
	 * 
	 * @param lins
	 *            父布局
	 * @param temps
	 *            数据
	 * @param showSize
	 *            显示数据长度
	 */
	private void refreshDishs(final LinearLayout lins,
			final List<OrderEatingDishInfo> temps, int showSize) {
		// With no dishes, the layout is emptied and none are shown.
		if (temps == null || temps.size() == 0) {
			lins.removeAllViews();
			return;
		}

		// Expects showSize to be no larger than temps.size().
		for (int i = 0; i < showSize; i++) {
			OrderEatingDishInfo oEDInfo = temps.get(i);

			View view;
			// Existing children are rebound in place, and a pooled view is added only when the
			// layout has fewer children than i+1.
			if (lins.getChildCount() - 1 >= i) {
				view = lins.getChildAt(i);
			} else {
				view = getCacheView();
				lins.addView(view);
			}

			TextView tvName = (TextView) view
					.findViewById(R.id.listitem_my_order_eating_dishs_dish_name);
			TextView tvPrice = (TextView) view
					.findViewById(R.id.listitem_my_order_eating_dishs_money);
			TextView tvCount = (TextView) view
					.findViewById(R.id.listitem_my_order_eating_dishs_count);
			TextView tvState = (TextView) view
					.findViewById(R.id.listitem_my_order_eating_dishs_state);

			if (!StringUtils.isEmputy(oEDInfo.dishName)) {
				tvName.setText(oEDInfo.dishName);
			}

			String temp = getContext().getResources().getString(R.string.rmb)
					+ MoneyUtils.getNoZeroNumber(oEDInfo.price);
			if (!StringUtils.isEmputy(oEDInfo.unit)) {
				temp += "/" + oEDInfo.unit;
			}

			tvPrice.setText(temp);

			// A non-positive quantity is shown as 0.
			if (oEDInfo.realyNum > 0) {
				temp = MoneyUtils.getNoZeroNumber(oEDInfo.realyNum);
			} else {
				temp = "0";
			}
			tvCount.setText(temp);
			temp = "";
			// The color is reset every time because dish views are reused; only the reserved state
			// overrides it.
			tvState.setTextColor(getContext().getResources().getColor(
					R.color.black_7));
			// States 0, 1 and 2 each get a label; any other value leaves the state text empty.
			if (oEDInfo.detailState == 0) {
				temp = "预定";
				tvState.setTextColor(getContext().getResources().getColor(
						R.color.commmon_text));
			} else if (oEDInfo.detailState == 1) {
				temp = "已制作";

			} else if (oEDInfo.detailState == 2) {
				temp = "已退菜";
			}

			tvState.setText(temp);

		}

		// For example, with 7 children and showSize 5, children 0 to 4 were rebound and
		// removeViews(5, 2) drops the rest; the removed views lose their parent and can be handed
		// out again by getCacheView.
		if (lins.getChildCount() > showSize) {
			lins.removeViews(showSize, lins.getChildCount() - showSize);
		}
	}

	private List<View> mCacheViews;

	/**
	 * Returns the first pooled view that has no parent, or inflates a new one and adds it to the
	 * pool, so the pool grows to the most dish lines attached at once.
	 */
	private View getCacheView() {
		boolean find = false;
		View v = null;
		for (int i = 0; i < mCacheViews.size(); i++) {
			if (mCacheViews.get(i).getParent() == null) {
				find = true;
				v = mCacheViews.get(i);
				break;
			}
		}

		if (!find) {
			v = View.inflate(getContext(),
					R.layout.listitem_my_order_eating_dishs, null);
			mCacheViews.add(v);
		}

		return v;
	}

	/**
	 * The position comes from mClickHashMap for the clicked view; without a registered listener
	 * the click does nothing.
	 */
	private OnClickListener mAddDishClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnMenuClickListener != null) {
				mOnMenuClickListener.OnMnuClick(ClickType_AddDish,
						mClickHashMap.get(v));
			}
		}
	};

	private OnClickListener mCallServiceClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mOnMenuClickListener != null) {
				mOnMenuClickListener.OnMnuClick(ClickType_CallService,
						mClickHashMap.get(v));
			}
		}
	};

	private OnClickListener mHaveMoneyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnMenuClickListener != null) {
				mOnMenuClickListener.OnMnuClick(ClickType_HaveMoeny,
						mClickHashMap.get(v));
			}
		}
	};

	/**
	 * Expands the row directly through its holder, then records the order number so later binds
	 * keep it expanded; it runs only when a menu listener is set, although it never calls that
	 * listener.
	 */
	private OnClickListener lookAllClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnMenuClickListener != null) {
				final ViewHolder mHolder = mHolderHashMap.get(mClickHashMap
						.get(v));
				refreshDishs(mHolder.linDishs,
						mData.get(mClickHashMap.get(v)).detail,
						mData.get(mClickHashMap.get(v)).detail.size());
				mHolder.lookAll.setVisibility(View.GONE);
				mLookMap.put(
						mData.get(mClickHashMap.get(v)).orderInfo.orderNo, 1);
			}
		}
	};

	/**
	 * Replaces any previous listener; passing null makes the footer clicks do nothing.
	 */
	public void setOnMenuClickListener(OnMenuClickListener l) {
		mOnMenuClickListener = l;
	}

	/**
	 * The position reported is an index into the adapter's data list.
	 */
	public interface OnMenuClickListener {
		/**
		 * 
		 * @param clickType
		 *            点击类型
		 * @param position
		 *            数据列表中的位置
		 */
		void OnMnuClick(int clickType, int position);
	}

}
