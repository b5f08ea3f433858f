/*
 * Shows a list of points movements, one row per PointsWaterInfo with its amount, memo and time. A
 * flowtype of 1 shows the amount with a plus sign in the common text colour, and any other
 * flowtype shows a minus sign in green_points. PageIndex holds a page counter that getPageIndex
 * resets to 1 on refresh.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.PointsWaterInfo;
import cn.britevan.hme.utils.DateTimeUtil;

import java.util.List;

public class PointsListAdapter extends MyBaseAdapter {

    private List<PointsWaterInfo> mData = null;
    public  int perPageCount = 20;
    public int PageIndex = 1;
    private LayoutInflater mInflater;

    public PointsListAdapter(Context context, List<PointsWaterInfo> list) {
        setContext(context);
        mData = list;
        mInflater = LayoutInflater.from(context);


    }

    /**
     * Returns the page to request, resetting it to 1 on refresh; nothing in this class advances
     * PageIndex.
     */
    public int getPageIndex(boolean isRefresh) {
        if (isRefresh)
            PageIndex = 1;
        return PageIndex;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mData == null ? null : mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        // Returns no view when there is no context, no data, or the index is past the end of the
        // list.
        if (getContext() == null || mData == null || mData.size() == 0
                || mData.size() <= index)
            return null;
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_points,
                    arg2, false);
            holder.number = (TextView) view
                    .findViewById(R.id.listitem_points_number);
            holder.why = (TextView) view
                .findViewById(R.id.listitem_points_why);
            holder.datetime = (TextView) view
                .findViewById(R.id.listitem_points_datetime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Example: flowtype 1 with amount 50 shows "+50", while flowtype 2 with amount 50 shows
        // "-50". The colour is set on both branches because rows are recycled.
        if (mData.get(index).flowtype == 1){
        	 holder.number.setTextColor(getContext().getResources().getColor(R.color.commmon_text));
             holder.number.setText("+" + mData.get(index).amount);
             holder.why.setText(mData.get(index).memo);
        } else
        {
        	holder.number.setTextColor(getContext().getResources().getColor(R.color.green_points));
            holder.number.setText("-" + mData.get(index).amount);
            holder.why.setText(mData.get(index).memo);
        }
        // The raw createtime is formatted by DateTimeUtil.getDataTime before display.
        holder.datetime.setText(DateTimeUtil.getDataTime(mData.get(index).createtime));
        return view;
    }

   

    class ViewHolder {
        TextView number;
        TextView why;
        TextView datetime;
    }

  
}
