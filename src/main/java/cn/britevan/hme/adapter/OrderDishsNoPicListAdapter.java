/*
 * Binds selectable dishes (DishesSelectedDO) into rows with a name, a price per unit and an
 * AddRemoveView for picking a quantity, and keeps the caller's map of chosen dishes, keyed by
 * dishId, in step with those controls. Listeners attached to each inflated row write quantity
 * changes into mSelectedData or remove entries, and then updateShowCount sums all quantities and
 * hands the total to the OrderDishCountChangeListener. The map is the same object the caller
 * passed in, through the constructor or setSelectedData, so the caller sees every put and remove,
 * and it must be non-null before rows are bound or touched.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.interfaces.OrderDishCountChangeListener;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.AddMenuView;
import cn.britevan.hme.view.AddRemoveView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderDishsNoPicListAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private List<DishesSelectedDO> mData = null;
	private xUtilsImageLoader mImageLoader;
	private HashMap<View, Integer> mClickHashMap;

	/**
	 * Maps each position to the ViewHolder most recently bound there; filled in getView and read
	 * by getAddRemoveView.
	 */
	private HashMap<Integer, ViewHolder> mMenuHashMap;

	private Map<Integer, DishesSelectedDO> mSelectedData = null;

	public void setSelectedData(Map<Integer, DishesSelectedDO> select) {
		this.mSelectedData = select;
	}

	public OrderDishsNoPicListAdapter(Context context,
			List<DishesSelectedDO> data, Map<Integer, DishesSelectedDO> select) {
		this.setContext(context);
		this.mData = data;
		mInflater = LayoutInflater.from(context);
		this.mSelectedData = select;
		mClickHashMap = new HashMap<View, Integer>();
		mMenuHashMap = new HashMap<Integer, ViewHolder>();
		mImageLoader = new xUtilsImageLoader(context,
				R.drawable.default_list_icon, R.drawable.default_list_icon);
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
					R.layout.listitem_order_dishs_no_pic, parent, false);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.listitem_order_dishs_no_pic_name);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.listitem_order_dishs_no_pic_price);

			viewHolder.addRemoveView = (AddRemoveView) convertView
					.findViewById(R.id.add_remove_view);
			viewHolder.addMenuView= (AddMenuView) convertView.findViewById(R.id.listitem_order_nopic_add_menu);
			viewHolder.addMenuView.setBackgroundColor(getContext().getResources().getColor(R.color.black_a));
			viewHolder.addMenuView.setTextShow("卖完了哦");
			
			
			// Made once per inflated row, so it reads the dish through the position p it is
			// handed. With no selected entry it only re-reports the total; otherwise the entry
			// takes currentCount, and isLeft zeroes and removes it before the total is reported.
			AddRemoveView.CountChangeListener changeListener = new AddRemoveView.CountChangeListener() {

				@Override
				public boolean CountChange(int p, boolean isLeft,
						int currentCount) {
					if (mSelectedData.get(mData.get(p).dishId) == null) {
						updateShowCount();
					} else {
						mSelectedData.get(mData.get(p).dishId).quantity = currentCount;
						if (isLeft) {
							mSelectedData.get(mData.get(p).dishId).quantity = 0;
							mSelectedData.remove(mData.get(p).dishId);
						}
						updateShowCount();
					}

					return false;
				}
			};
			// Starts a selection for the dish at this position: a copy made by copyThat, with
			// quantity 1, is put under its dishId and replaces any entry already there.
			AddRemoveView.AddNewListener addNewListener = new AddRemoveView.AddNewListener() {

				@Override
				public void addNew(int position) {
					DishesSelectedDO dishesSelectedDO = mData.get(position)
							.copyThat();
					dishesSelectedDO.quantity = 1;
					mSelectedData.put(dishesSelectedDO.dishId, dishesSelectedDO);
					updateShowCount();
				}
			};
			viewHolder.addRemoveView.setAddNewListener(addNewListener);
			viewHolder.addRemoveView.setCountChangeListener(changeListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, recycled rows included, so the listeners above act on this row's
		// current position.
		viewHolder.addRemoveView.setPosition(position);

		mMenuHashMap.put(position, viewHolder);

		String mark = getContext().getResources().getString(R.string.rmb);
		String pirce = MoneyUtils.getNoZeroNumber(mData.get(position).getPrice());
		viewHolder.money.setText(mark+pirce+"/"+mData.get(position).unit);
        
		// A dishNum of 0 shows the AddMenuView with its fixed label in place of the quantity
		// control; both branches set both visibilities because a recycled row keeps the ones from
		// its last binding.
		if (mData.get(position).dishNum == 0) {
			viewHolder.addMenuView.setVisibility(View.VISIBLE);
			viewHolder.addRemoveView.setVisibility(View.GONE);
           
		}else{
			viewHolder.addMenuView.setVisibility(View.GONE);
			viewHolder.addRemoveView.setVisibility(View.VISIBLE);
           
		}
		
		if (!StringUtils.isEmputy(mData.get(position).dishName)) {
			viewHolder.name.setText(mData.get(position).dishName);
		}
		// Selected dishes show the control with their stored quantity, and the others have it
		// dismissed.
		if (mSelectedData.get(mData.get(position).dishId) != null) {
			viewHolder.addRemoveView.show(false);
			viewHolder.addRemoveView
					.setCountTextView(mSelectedData.get(mData.get(position).dishId).quantity);
		} else {
			viewHolder.addRemoveView.dismiss(false);
		}

		return convertView;
	}

	class ViewHolder {
		AddRemoveView addRemoveView;
		TextView name;
		TextView money;
		AddMenuView addMenuView;

	}

	/**
	 * Returns the AddRemoveView last bound at position p; p must already have been bound by
	 * getView, since a missing entry makes the lookup return null.
	 */
	public AddRemoveView getAddRemoveView(int p) {
		return mMenuHashMap.get(p).addRemoveView;
	}

	/**
	 * Sums quantity over all selected entries, e.g. quantities 2 and 3 give 5; an empty map gives
	 * 0.
	 */
	private int getDishCount() {
		int count = 0;
		DishesSelectedDO d;
		Iterator<Integer> iterator = mSelectedData.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			d = mSelectedData.get(key);
			count += d.quantity;
		}
		return count;
	}

	/**
	 * Pushes the current total to the listener, if one is set; the row listeners call it after
	 * every selection change.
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
