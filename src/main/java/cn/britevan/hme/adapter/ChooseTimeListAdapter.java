/*
 * Backs a list of time strings, each shown as a TextView built in code, and keeps a page counter
 * for paged loading.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.utils.Loggers;

import java.util.List;

public class ChooseTimeListAdapter extends MyBaseAdapter {

	private List<String> mData = null;

	/**
	 * Public paging state: a page size of 20 and a page counter starting at 1; inside this class
	 * only getPageIndex changes the counter.
	 */
	public int perPageCount = 20;
	public int PageIndex = 1;
	private LayoutInflater mInflater;

	public ChooseTimeListAdapter(Context context, List<String> optList) {
		setContext(context);
		mData = optList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Passing true, as on a refresh, resets the counter to page 1 before returning it; false
	 * returns the current page unchanged.
	 */
	public int getPageIndex(boolean flag) {
		// 刷新
		if (flag) {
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
		// Returns null when there is no context or the position is past the data. A reused
		// convertView has its text set again for the current position.
		View v = null;
		if (getContext() != null && mData != null && mData.size() != 0 && mData.size() > position) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				TextView tView = new TextView(getContext());
				// Background and text colour are set only when the view is created; a reused view
				// gets just its text replaced.
				tView.setBackgroundResource(R.drawable.button_out_r_in_r);
				tView.setPadding(20, 10, 20, 10);
				Loggers.e("position=" + position+",time="+mData.get(position));
				tView.setText(mData.get(position));
				tView.setTextColor(getContext().getResources().getColor(R.color.black_3));
				convertView = tView;
				v = tView;
				holder.name = tView;
				convertView.setTag(holder);
			} else {
				v = convertView;
				ViewHolder tag = (ViewHolder) v.getTag();
				tag.name.setText(mData.get(position));
			}
		}
		return v;
	}

	class ViewHolder {
		TextView name;
	}
}
