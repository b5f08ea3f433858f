/*
 * Shows the list of dish types and highlights the row at mSelectedIndex. mShowType selects one of
 * two colour schemes, which swap whether black_e or white marks the selected row. The caller moves
 * the highlight with setSelectedIndex. PageIndex holds a page counter that getPageIndex resets to
 * 1 on refresh.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.List;

public class OrderDishsTypeListAdapter extends MyBaseAdapter {

    private List<DishTypesDO> mData = null;
    public  int perPageCount = 20;
    public int PageIndex = 1;
    private LayoutInflater mInflater;
    private int mSelectedIndex = 0;
    private int mShowType = 1;
    private xUtilsImageLoader mImageLoader;

    public OrderDishsTypeListAdapter(Context context, List<DishTypesDO> list,
                                     int showType) {
        setContext(context);
        mData = list;
        mShowType = showType;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new xUtilsImageLoader(context,
                R.drawable.default_list_icon,
                R.drawable.default_list_icon);

    }

    /**
     * Returns the page to request. A refresh resets it to 1, and nothing in this class advances
     * it.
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
            view = mInflater.inflate(R.layout.order_dishs_left_type_listitem,
                    arg2, false);
            holder.name = (TextView) view
                    .findViewById(R.id.listitem_order_dishs_left_type_name);
            holder.bg = view
                    .findViewById(R.id.listitem_order_dishs_left_type_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (!StringUtils.isEmputy(mData.get(index).dishType)) {
            holder.name.setText(mData.get(index).dishType);
        }
        // The background is set on both branches because a recycled row may still carry the other
        // state.
        if (mSelectedIndex == index) {
            holder.bg.setBackgroundResource(getSelectedColor());
        } else {
            holder.bg.setBackgroundResource(getUnSelectedColor());
        }

        return view;
    }

    private int getSelectedColor() {
        // With showType 1, the selected row is black_e and the others are white; any other value
        // reverses the two.
        return (mShowType == 1) ? R.color.black_e : R.color.white;
    }

    private int getUnSelectedColor() {
        return (mShowType == 1) ? R.color.white : R.color.black_e;
    }

    class ViewHolder {
        TextView name;
        View bg;
    }

    /**
     * Does not refresh the list itself; the new highlight appears on the next getView pass, such
     * as after notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }
}
