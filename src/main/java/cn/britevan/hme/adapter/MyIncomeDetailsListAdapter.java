/*
 * Binds MyIncomeDetailsInfo records into rows of the listitem_points layout. Each row shows a
 * "+"-prefixed amount in the title colour, the memo and a formatted creation time. Rows are reused
 * through a ViewHolder kept in each row's tag. The public PageIndex and perPageCount fields hold
 * paging state for the code that loads each page.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.MyIncomeDetailsInfo;
import cn.britevan.hme.utils.DateTimeUtil;

import java.util.List;

public class MyIncomeDetailsListAdapter extends MyBaseAdapter{

	//listview
	private List<MyIncomeDetailsInfo> mData=null;//数据
	private LayoutInflater mInflater;//填充器
	public int perPageCount=20;//每页数量
	/**
	 * These fields are public and are not read anywhere in this adapter.
	 */
	public int PageIndex=1;//第一页（不刷新）

	
	// 返回分页索引，刷新时重置为第一页
	public int getPageIndex(boolean isRefresh) {
		// A refresh resets paging to page 1. Otherwise the stored page is returned unchanged.
		if (isRefresh) {
			PageIndex = 1;
		}
		
		return PageIndex;
	}

	/**
	 * @param listData
	 */
	public MyIncomeDetailsListAdapter(Context context,List<MyIncomeDetailsInfo> listData) {
		setContext(context);
		mData=listData;
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No row is produced without a context, without data, or for a position at or past the
		// list size.
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		
		final ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_points,
					parent, false);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.listitem_points_number);
			viewHolder.why = (TextView) convertView
					.findViewById(R.id.listitem_points_why);
			viewHolder.datetime = (TextView) convertView
					.findViewById(R.id.listitem_points_datetime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The colour is set on every bind, whether the row is new or recycled.
		viewHolder.number.setTextColor(getContext().getResources().getColor(R.color.commmon_title_bg));//更换这个显示的颜色
		// The amount is joined to the "+" sign by plain string concatenation, with no number
		// formatting. A minus sign is never added.
		viewHolder.number.setText("+"+mData.get(position).amount);
		viewHolder.why.setText(mData.get(position).memo);
		// createtime is formatted through DateTimeUtil.getDataTime before it is shown.
		viewHolder.datetime.setText(DateTimeUtil.getDataTime(mData.get(position).createtime));
		
		return convertView;
	}

	/**
	 * listview的数据对应办法
	 */
	class ViewHolder {
		TextView number;
		TextView why;
		TextView datetime;
	}
}
