/*
 * Lists the dishes of one order inside a ShopAppointmentsPagerAdapter page. It reads the list it
 * was built with, which the pager fills and clears in place before calling notifyDataSetChanged.
 * Rows are recycled through a ViewHolder stored as the view tag. perPageCount and PageIndex are
 * public paging state that only getPageIndex resets.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.OrderDishDO;
import cn.britevan.hme.utils.StringUtils;

import java.util.List;

public class ShopAppointmentsPagerListAdapter extends MyBaseAdapter {
	
	private List<OrderDishDO> mData = null;
	public int perPageCount = 20;
	/**
	 * Starts at 1; changed only by callers or by getPageIndex(true).
	 */
	public int PageIndex = 1;
	private LayoutInflater mInflater;
	
	
	public ShopAppointmentsPagerListAdapter(Context context, List<OrderDishDO> list) {
		this.setContext(context);
		mData = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 当前的页码，
	 * @param isRefresh true 需要刷新，
	 */
	public int getPageIndex(boolean isRefresh) {
		if (isRefresh) {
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
		// Returns null instead of a row when there is no context or the position is outside the
		// current list, e.g. position 3 of a 3-item list.
		if (getContext() == null || mData == null || mData.size()==0 || mData.size()<=position) {
			return null;
		}
		ViewHolder viewHolder = null;
		// A new row is inflated with the parent for layout params but not attached; later rows
		// reuse the holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_appointments_dishs_pageritem, parent,false);
			viewHolder.dishName = (TextView)convertView.findViewById(R.id.shop_appointments_dishs_pageritem_dish_name);
			viewHolder.price = (TextView)convertView.findViewById(R.id.shop_appointments_dishs_pageritem_money);
			viewHolder.unit = (TextView)convertView.findViewById(R.id.shop_appointments_dishs_pageritem_unit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderDishDO orderDishDO = mData.get(position);
		// Name and price are only written when present and positive, otherwise the recycled
		// row's fields are cleared.
		if(!StringUtils.isEmputy(orderDishDO.dishName)){
			viewHolder.dishName.setText(orderDishDO.dishName);
		} else {
			viewHolder.dishName.setText("");
		}
		if(orderDishDO.price > 0){
			viewHolder.price.setText(orderDishDO.price+"");
		} else {
			viewHolder.price.setText("");
		}
		// Quantity is always written, so 0 shows as "0" rather than blank.
		viewHolder.unit.setText(orderDishDO.quantity+"");
		return convertView;
	}
	
	
	class ViewHolder {
		TextView dishName;
		TextView price;
		TextView unit;
	}
}
