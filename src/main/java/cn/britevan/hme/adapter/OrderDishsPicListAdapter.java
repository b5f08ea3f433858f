/*
 * Binds selectable dishes into picture rows showing an image, a name, a price per unit, optional
 * points text and an AddDishView1, and keeps the caller's selection map, keyed by dishId, in step
 * with those controls. One AddDishChangeListener per inflated row either adds a copied dish with
 * quantity 1 or updates or removes its entry, and then updateShowCount sums the quantities and
 * reports the total to the OrderDishCountChangeListener. mSelectedData must be set, through the
 * constructor or setSelectedData, before rows are bound. Selection changes and bindings are logged
 * through Loggers.e.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.interfaces.OrderDishCountChangeListener;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.AddDishView1;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderDishsPicListAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private List<DishesSelectedDO> mData = null;
	private xUtilsImageLoader mImageLoader;
	private HashMap<View, Integer> mClickHashMap;

	private HashMap<Integer, ViewHolder> mMenuHashMap;

	private Map<Integer, DishesSelectedDO> mSelectedData = null;

	public void setSelectedData(Map<Integer, DishesSelectedDO> select) {
		this.mSelectedData = select;
	}

	public OrderDishsPicListAdapter(Context context,
			List<DishesSelectedDO> data, Map<Integer, DishesSelectedDO> select) {
		this.setContext(context);
		this.mData = data;
		mInflater = LayoutInflater.from(context);
		this.mSelectedData = select;
		mClickHashMap = new HashMap<View, Integer>();
		mMenuHashMap = new HashMap<Integer, ViewHolder>();
		// The loader's placeholders use defualt_shop_detail, while rows without an image URL are
		// given default_list_icon directly in getView.
		mImageLoader = new xUtilsImageLoader(context,
				R.drawable.defualt_shop_detail,
				R.drawable.defualt_shop_detail);
	}

	// 分页
	public int perPageCount = 20;
	public int PageIndex = 1;

	/**
	 * Returns the page number, resetting it to 1 when bRefresh is true; nothing here increments
	 * it.
	 */
	public int getPageIndex(boolean bRefresh) {
		if (bRefresh) {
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
		// Gives back null instead of a row when there is no context or data, or when position is
		// outside mData.
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listitem_order_dishs_dishshow, parent, false);
			
				viewHolder.name = (TextView) convertView.findViewById(R.id.listitem_order_dishs_show_name);
			viewHolder.money = (TextView) convertView.findViewById(R.id.listitem_order_dishs_show_money);
			viewHolder.points = (TextView) convertView.findViewById(R.id.listitem_order_dishs_show_points);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.listitem_order_dishs_show_icon);
			viewHolder.addDishView1 = (AddDishView1) convertView.findViewById(R.id.listitem_dishs_add_dish_view1);
			// Created only when a row is inflated, so it reads the dish through the position p
			// handed to it rather than a captured index; setPosition below keeps that index
			// current when rows are recycled.
			AddDishView1.AddDishChangeListener adChangeListener = new AddDishView1.AddDishChangeListener() {

				// Puts a copy of the dish with quantity 1 under its dishId, replacing any existing
				// entry, then reports the new total.
				@Override
				public void AddNewDish(int p) {
					DishesSelectedDO dishesSelectedDO = mData.get(p)
							.copyThat();
					dishesSelectedDO.quantity = 1;
					mSelectedData.put(dishesSelectedDO.dishId, dishesSelectedDO);
					Loggers.e("mSelectedData.put " + dishesSelectedDO.dishId);
					updateShowCount();
				}

				@Override
				public void AddDishChange(int p, boolean isLeft,
						int currentCount) {
					// Without an entry only the total is re-reported; otherwise the entry takes
					// currentCount, and isLeft zeroes and removes it before reporting.
					if (mSelectedData.get(mData.get(p).dishId) == null) {
						updateShowCount();
					} else {
						mSelectedData.get(mData.get(p).dishId).quantity = currentCount;
						if (isLeft) {
							mSelectedData.get(mData.get(p).dishId).quantity = 0;
							mSelectedData.remove(mData.get(p).dishId);
							Loggers.e("mSelectedData.remove "
									+ mData.get(p).dishId);
						}
						updateShowCount();
					}

				}
			};
			viewHolder.addDishView1.setAddDishChangeListener(adChangeListener);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Records this holder for getAddDishView1 and refreshes the position the row's listener
		// will use.
		mMenuHashMap.put(position, viewHolder);
		viewHolder.addDishView1.setPosition(position);

		String mark = getContext().getResources().getString(R.string.rmb);
		String pirce = MoneyUtils.getNoZeroNumber(mData.get(position).getPrice());
		viewHolder.money.setText(mark+pirce+"/"+mData.get(position).unit);
		// A dishNum of 0 makes the dish not selectable on its AddDishView1.
		if (mData.get(position).dishNum == 0) {
			viewHolder.addDishView1.setSelectedAble(false);
		} else {
			viewHolder.addDishView1.setSelectedAble(true);
		}
        
		// Points text appears only for an amount above zero and is formatted by
		// MoneyUtils.getNoZeroNumber; GONE is set otherwise so a recycled row doesn't keep the
		// last dish's points.
		if(mData.get(position).amount>0.0f){
			pirce = MoneyUtils.getNoZeroNumber(mData.get(position).amount);
			viewHolder.points.setText("送"+pirce+"积分");
			viewHolder.points.setVisibility(View.VISIBLE);
		}else{
			viewHolder.points.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmputy(mData.get(position).dishName)) {
			viewHolder.name.setText(mData.get(position).dishName);
		}
		// Selected dishes show the add/remove control with their stored quantity, written only
		// when getAddRemoveView returns a view; unselected dishes show the add menu instead.
		if (mSelectedData.get(mData.get(position).dishId) != null) {
			viewHolder.addDishView1.showAddRemoveView(false);
			if (viewHolder.addDishView1.getAddRemoveView() != null) {
				int count = mSelectedData.get(mData.get(position).dishId).quantity;
				viewHolder.addDishView1.getAddRemoveView().setCountTextView(
						count);
				Loggers.e("mSelectedData not null " + position + ",count="
						+ count);
			}
		} else {
			viewHolder.addDishView1.showAddMenuView(false);
			Loggers.e("mSelectedData is null " + position);
		}
		
		
		// A non-empty image URL is loaded through the rounded loader call; an empty one falls back
		// to default_list_icon.
		if(!StringUtils.isEmputy(mData.get(position).imgUrls)){
			mImageLoader.displayRoundBiLiCenter(viewHolder.icon, mData.get(position).imgUrls, 4.0f, 3.0f, 0);
		}else{
			viewHolder.icon.setImageResource(R.drawable.default_list_icon);
		}
		return convertView;
	}

	class ViewHolder {
		AddDishView1 addDishView1;
		TextView name;
		TextView money;
		TextView points;
		ImageView icon;
	}

	/**
	 * Adds up quantity over every selected entry, e.g. 1 and 4 give 5; an empty map returns 0
	 * without iterating.
	 */
	public int getDishCount() {
		int count = 0;
		DishesSelectedDO d;
		if (mSelectedData.size() != 0) {
			Iterator<Integer> iterator = mSelectedData.keySet().iterator();
			while (iterator.hasNext()) {
				int key = iterator.next();
				d = mSelectedData.get(key);
				count += d.quantity;
			}
			Loggers.e("getDishCount " + count);
			return count;
		} else {
			Loggers.e("getDishCount 0 " + count);
			return 0;
		}
	}

	/**
	 * Returns the AddDishView1 last bound at p; p must already have been bound, or the map lookup
	 * yields null.
	 */
	public AddDishView1 getAddDishView1(int p) {
		return mMenuHashMap.get(p).addDishView1;

	}

	/**
	 * Reports the current total to the listener when one is set; the row listener calls it after
	 * each change.
	 */
	public void updateShowCount() {

		if (mCountChangeListener != null)
			mCountChangeListener.OnChanged(getDishCount());

	}

	private OrderDishCountChangeListener mCountChangeListener;

	public void setOrderDishCountChangeListener(
			OrderDishCountChangeListener listener) {
		this.mCountChangeListener = listener;
	}

}
