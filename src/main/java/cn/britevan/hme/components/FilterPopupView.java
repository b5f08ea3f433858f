/*
 * Builds a drop-down PopupWindow with one list of filter options, each row showing a name and a
 * check mark on the selected position. Row clicks are forwarded unchanged to the listener given by
 * the caller; the caller marks a choice with setSelected, swaps data with refresh and opens or
 * closes the window with togglePopupView.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.model.FilterDO;
import cn.britevan.hme.utils.Tools;

import java.util.List;

/**
 * 筛选弹出框视图
 */
public class FilterPopupView {
	private View popupView = null;
    private PopupWindow mPopupWindow = null;
    private List<FilterDO> mList = null;
    private MyArrayAdapter adapter = null;
    /**
     * -1 matches no row, so no check mark appears until setSelected is called.
     */
    private int selectPos = -1;
    
    private AdapterView.OnItemClickListener itemClickListener;

    private Activity thisActivity;
    
    /**
     * Forwards clicks unchanged; a null listener turns clicks into no-ops.
     */
    private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(itemClickListener!=null){
        		itemClickListener.onItemClick(parent, view, position, id);
        	}
        }
    };

    public FilterPopupView(Activity act,List<FilterDO> list,
    		AdapterView.OnItemClickListener itemlistener){
    	thisActivity=act;
    	itemClickListener=itemlistener;
    	mList=list;
    	initPopupView();
    }
    
    public void setSelected(int pos){
    	selectPos=pos;
    	if(adapter!=null){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * 选项改变刷新
     */
    public void refresh(List<FilterDO> list){
    	if(adapter!=null){
    		// setData replaces the shared mList, which getCount and getView read from then on.
    		adapter.setData(list);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public PopupWindow getPopupWindow(){
    	return mPopupWindow;
    }
    
    /**
     * 初始化弹出视图
     */
    private void initPopupView() {
    	popupView = LayoutInflater.from(thisActivity).inflate(R.layout.filter, null);
        ListView listView = (ListView) popupView
                .findViewById(R.id.listview_filter);
        adapter = new MyArrayAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(popupItemCLickListener);
        // Starts hidden; togglePopupView makes it visible only while the window is displayed.
        popupView.setVisibility(View.INVISIBLE);
        // Full width, 250 dp high converted to pixels, and focusable through the last argument.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        		Tools.dip2px(MyApplication.context, 250.0F), true);
        mPopupWindow.setFocusable(true);
        // A background drawable is needed for the outside-touchable setting to dismiss the window
        // on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }
    
    public void togglePopupView(View parentView){
    	togglePopupView(parentView, 0, 0);
    }
    
    public void togglePopupView(View parentView,int xOff, int yOff) {
        if (mPopupWindow != null) {
            // Toggles: when hidden it drops down below parentView offset by xOff and yOff pixels,
            // otherwise it is dismissed.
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
            // A null list shows as empty.
            return mList == null ? 0 : mList.size();
        }

        public void setData(List<FilterDO> list) {
            mList = list;
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; handlers work with the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
        	View v = convertView;
            // New rows get a holder stored as the tag; recycled rows read it back.
            if (v == null) {
            	v = inflater.inflate(R.layout.item_filter, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.filter_name);
                holder.img = (ImageView) v.findViewById(R.id.filter_check);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.textView.setText(mList.get(position).name);
            
            // Both branches set visibility so recycled rows do not keep an old check mark.
            if(position==selectPos){
            	holder.img.setVisibility(View.VISIBLE);
            }else{
            	holder.img.setVisibility(View.GONE);
            }
            return v;
        }

        class ViewHolder {
            TextView textView;
            ImageView img;
        }
    }
}
