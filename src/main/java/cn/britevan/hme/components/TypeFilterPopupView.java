/*
 * Wraps a dropdown PopupWindow that lists shop types by name and marks one chosen row with a check
 * image. The constructor builds the view, the adapter and the window at once. togglePopupView then
 * shows the window under an anchor view, or dismisses it if it is already showing. Item clicks are
 * forwarded unchanged to the caller's listener, and a click does not move the check mark; only
 * setSelected does.
 */
package cn.britevan.hme.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.utils.Tools;

import java.util.List;

/**
 * popup分类过滤
 */
public class TypeFilterPopupView {

    private View popupView = null;
    private android.widget.PopupWindow mPopupWindow = null;
    private Activity thisActivity;
    /**
     * Shared with the adapter: getCount and getView read this field, and refresh replaces it
     * through setData.
     */
    private List<ShopTypeDO> mList = null;
    private MyArrayAdapter adapter = null;
    /**
     * Row that shows the check image; the initial -1 matches no row, so nothing is checked.
     */
    private int selectPos = -1;
    private AdapterView.OnItemClickListener itemClickListener;

    public TypeFilterPopupView(Activity thisActivity, List<ShopTypeDO> list, AdapterView.OnItemClickListener itemClickListener) {
        this.thisActivity = thisActivity;
        this.itemClickListener = itemClickListener;
        this.mList = list;
        initPopupView();
    }

    /**
     * Swaps the list that is shown and redraws it; a null list leaves the popup empty because
     * getCount returns 0 for null.
     */
    public void refresh(List<ShopTypeDO> list) {
        if (adapter != null) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    public android.widget.PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Any value outside the list range, such as -1, clears the check mark.
     */
    public void setSelected(int pos) {
        this.selectPos = pos;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards clicks only when a listener was given. getItem returns null, so the listener has to
     * map the position to its own data.
     */
    private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    private void initPopupView() {
        popupView = LayoutInflater.from(thisActivity).inflate(R.layout.filter, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview_filter);

        adapter = new MyArrayAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(popupItemCLickListener);
        // The content starts hidden and is made visible only when togglePopupView shows the
        // window.
        popupView.setVisibility(View.INVISIBLE);
        // Full width with a fixed height of 250 converted by Tools.dip2px, and focusable so that
        // the popup takes input first.
        mPopupWindow = new android.widget.PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(MyApplication.context, 250), true);
        mPopupWindow.setFocusable(true);
        // A background drawable goes with outside-touchable so that a touch outside the popup
        // dismisses it; on older Android versions PopupWindow ignores outside touches without a
        // background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    public void togglePopupView(View parentView) {
        togglePopupView(parentView, 0, 0);
    }

    /**
     * Uses the window's own showing state, so a popup closed by an outside touch opens again on
     * the next call. The offsets are applied relative to the anchor's bottom-left corner.
     */
    public void togglePopupView(View parentView, int xOff, int yOff) {
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                popupView.setVisibility(View.VISIBLE);
                mPopupWindow.showAsDropDown(parentView, xOff, yOff);
            } else {
                popupView.setVisibility(View.INVISIBLE);
                mPopupWindow.dismiss();
            }
        }

    }

    class MyArrayAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(thisActivity);

        public MyArrayAdapter() {
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setData(List<ShopTypeDO> list) {
            mList = list;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ViewHolder holder = null;

            if (item == null) {
                // Inflated against the parent without attaching, so the row keeps its layout
                // params. The holder caches both child views on the row's tag for reuse.
                item = inflater.inflate(R.layout.item_filter, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) item.findViewById(R.id.filter_name);
                holder.img = (ImageView) item.findViewById(R.id.filter_check);
                item.setTag(holder);
            } else {
                holder = (ViewHolder) item.getTag();
            }
            holder.textView.setText(mList.get(position).name);
            // Visibility is set in both branches because a recycled row may still carry the check
            // from an earlier position.
            if (position == selectPos) {
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }
            return item;
        }

        class ViewHolder {
            TextView textView;
            ImageView img;
        }
    }
}
