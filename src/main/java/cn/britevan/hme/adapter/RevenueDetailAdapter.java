/*
 * Lays out revenue detail rows in alternating form. Even positions show the time, name and tag
 * views, and odd positions show time_right, name_left and tag_left. No ShopDO field is read, so
 * only the row count depends on the data.
 */
package cn.britevan.hme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.ShopDO;

import java.util.List;

public class RevenueDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ShopDO> mList = null;

    public RevenueDetailAdapter(LayoutInflater inflater, List<ShopDO> shopList) {
        mInflater = inflater;
        mList = shopList;
    }

    /**
     * Swaps the list without notifying observers, so the list view changes only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<ShopDO> shopList) {
        mList = shopList;
    }

    @Override
    public int getCount() {
        // With no list set, the adapter still reports 10 rows of the layout's default content; an
        // empty list reports 0.
        return mList == null ? 10 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_revenue_detail, parent,
                    false);
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.item_revenue_detail_time);
            holder.time_right = (TextView) view.findViewById(R.id.item_revenue_detail_time_right);
            holder.tag = (TextView) view.findViewById(R.id.item_revenue_detail_tag);
            holder.tag_left = (TextView) view.findViewById(R.id.item_revenue_detail_tag_left);
            holder.name = (TextView) view.findViewById(R.id.item_revenue_detail_name);
            holder.name_left = (TextView) view.findViewById(R.id.item_revenue_detail_name_left);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All six views are set on every bind because a recycled row may come from the other
        // parity. Positions 0 and 2 use the first set, and positions 1 and 3 use the second.
        if (position % 2 == 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.time_right.setVisibility(View.GONE);
            holder.name_left.setVisibility(View.GONE);
            holder.tag_left.setVisibility(View.GONE);
        } else {
            holder.time_right.setVisibility(View.VISIBLE);
            holder.name_left.setVisibility(View.VISIBLE);
            holder.tag_left.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.tag.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        TextView time;
        TextView time_right;
        TextView tag;
        TextView tag_left;
        TextView name;
        TextView name_left;
    }
}
