/*
 * Binds a list of OrderDishDO entries into rows of the listitem_order_details layout, showing each
 * dish's name, unit price, count and line total. getView inflates a row only once, caches its four
 * text views in a ViewHolder kept as the view's tag, and refills them from mData on every call,
 * while the other overrides report the list size, the item and the position as its id.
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

public class OrderDetailsListAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderDishDO> mData = null;

	public OrderDetailsListAdapter(Context context, List<OrderDishDO> data) {
		this.setContext(context);
		this.mData = data;
		mInflater = LayoutInflater.from(context);
	}

	// 分页
	public int perPageCount = 20;
	public int PageIndex = 1;

	/**
	 * Returns the current page number, resetting it to 1 first when bRefresh is true; nothing here
	 * advances PageIndex.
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
		// past the end of mData.
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listitem_order_details, parent, false);
			viewHolder.dishName = (TextView) convertView.findViewById(R.id.listitem_order_details_dish_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.listitem_order_details_price);
			viewHolder.count = (TextView) convertView.findViewById(R.id.listitem_order_details_count);
			viewHolder.sum = (TextView) convertView.findViewById(R.id.listitem_order_details_sum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderDishDO orderDishDO = mData.get(position);

		if(!StringUtils.isEmputy(orderDishDO.dishName)){
			viewHolder.dishName.setText(orderDishDO.dishName);
		}
		
		// Price text is the mark plus the price only when the price is above zero, then "/unit" if
		// a unit is set; e.g. price 12.5 with unit "kg" gives mark+"12.5/kg", and price 0 with
		// that unit gives just "/kg".
		String show= "";
		String mark = getContext().getResources().getString(R.string.rmb);
		if(orderDishDO.price>0.0f){
			show=mark+orderDishDO.price;
		}
		if(!StringUtils.isEmputy(orderDishDO.unit)){
			show = show + "/" + orderDishDO.unit;
		}
		viewHolder.price.setText(show);
		viewHolder.count.setText(orderDishDO.realyNum+"");
		// Line total is price times realyNum as a float, e.g. 12.5 × 2 shows mark+"25.0".
		float s = orderDishDO.price*orderDishDO.realyNum;
		viewHolder.sum.setText(mark+s);
		
		return convertView;
	}

	class ViewHolder {
		TextView dishName;
		TextView price;
		TextView count;
		TextView sum;
	}

}
