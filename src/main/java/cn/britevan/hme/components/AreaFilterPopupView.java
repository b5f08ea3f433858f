/*
 * Builds a drop-down PopupWindow holding two lists of regions, a main list and a sub list, each
 * row showing a name and a check mark on the selected position. Row clicks on either list are
 * passed straight to the two listeners given by the caller, which decides what to select and what
 * sub data to supply; the view itself only stores selected positions and lists. The caller drives
 * updates through refresh, setSubData and the two select methods, and opens or closes the window
 * with togglePopupView.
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
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.utils.Tools;

import java.util.List;

/**
 * 筛选弹出框视图
 */
public class AreaFilterPopupView {
	private View popupView = null;
    private PopupWindow mPopupWindow = null;
    private List<RegionDO> mList = null;
    /**
     * Sub list as last passed to setSubData; the sub adapter keeps its own reference, updated at
     * the same time.
     */
    private List<RegionDO> subList=null;
    private MyArrayAdapter adapter = null;
    private MySubArrayAdapter subAdapter = null;
    /**
     * Index of the row showing the check mark; -1 matches no row, so nothing is checked until
     * setSelected is called.
     */
    private int selectPos = -1;
    private int selectSubPos = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemClickListener itemSubClickListener;

    private Activity thisActivity;
    
    /**
     * Forwards main-list clicks unchanged, so position indexes the list last given to the
     * constructor or refresh; a null listener makes clicks do nothing.
     */
    private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(itemClickListener!=null){
        		itemClickListener.onItemClick(parent, view, position, id);
        	}
        }
    };
    
    private AdapterView.OnItemClickListener popupSubItemCLickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(itemSubClickListener!=null){
        		itemSubClickListener.onItemClick(parent, view, position, id);
        	}
        }
    };

    public AreaFilterPopupView(Activity act,List<RegionDO> list,
    		AdapterView.OnItemClickListener itemlistener, AdapterView.OnItemClickListener itemlistener2){
    	thisActivity=act;
    	itemClickListener=itemlistener;
    	itemSubClickListener=itemlistener2;
    	mList=list;
    	initPopupView();
    }
    
    /**
     * 选项改变刷新
     */
    public void refresh(List<RegionDO> list){
    	if(adapter!=null){
    		// setData replaces the shared mList field, so the constructor's list is no longer used
    		// after this.
    		adapter.setData(list);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public PopupWindow getPopupWindow(){
    	return mPopupWindow;
    }
    
    public void setSelected(int pos){
    	selectPos=pos;
    	if(adapter!=null){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public void setSubSelected(int pos){
    	selectSubPos=pos;
    	if(subAdapter!=null){
    		subAdapter.notifyDataSetChanged();
    	}
    }
    
    public List<RegionDO> getSubList(){
    	return subList;
    }
    
    public void setSubData(List<RegionDO> list){
    	subList=list;
    	if(subAdapter!=null){
    		subAdapter.setData(list);
        	subAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * 初始化弹出视图
     */
    private void initPopupView() {
    	popupView = LayoutInflater.from(thisActivity).inflate(R.layout.region_filter, null);
        ListView listView = (ListView) popupView
                .findViewById(R.id.listview_filter);
        ListView subListView = (ListView) popupView
                .findViewById(R.id.listview_filter_sub);
        adapter = new MyArrayAdapter();
        // The sub adapter starts with no data and shows zero rows until setSubData supplies a
        // list.
        subAdapter = new MySubArrayAdapter(null);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(popupSubItemCLickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(popupItemCLickListener);
        // The content starts hidden and togglePopupView switches its visibility in step with
        // showing and dismissing the window.
        popupView.setVisibility(View.INVISIBLE);
        // Full width and a fixed height of 250 dp converted to pixels; the last argument makes the
        // window focusable.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        		Tools.dip2px(MyApplication.context, 250.0F), true);
        mPopupWindow.setFocusable(true);
        // A PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }
    
    public void togglePopupView(View parentView){
    	togglePopupView(parentView, 0, 0);
    }
    
    public void togglePopupView(View parentView,int xOff, int yOff) {
        if (mPopupWindow != null) {
            // Each call flips the state: shown below parentView, shifted by xOff and yOff pixels,
            // or dismissed.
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
            // A null list counts as empty, so the list shows no rows rather than failing.
            return mList == null ? 0 : mList.size();
        }

        public void setData(List<RegionDO> list) {
            mList = list;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; a click handler must map the position back to its own list.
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
            // Rows are inflated once and reused; the holder stored as the tag avoids repeated view
            // lookups.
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
            
            // Each reused row must reset visibility too, or a recycled row would keep a stale
            // check mark.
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
    
    class MySubArrayAdapter extends BaseAdapter {
    	/**
    	 * Own copy of the sub list reference, separate from the outer field of the same name.
    	 */
    	private List<RegionDO> subList=null;
        private LayoutInflater inflater = LayoutInflater.from(thisActivity);

        public MySubArrayAdapter(List<RegionDO> list) {
        	subList=list;
        }

        @Override
        public int getCount() {
            return subList == null ? 0 : subList.size();
        }

        public void setData(List<RegionDO> list) {
        	subList = list;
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
        	ViewHolder holder = null;
        	View v = convertView;
            if (v == null) {
            	v = inflater.inflate(R.layout.item_filter, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.filter_name);
                holder.img = (ImageView) v.findViewById(R.id.filter_check);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The first sub row is labelled with a prefix meaning all, followed by its name, so an
            // entry named X reads 全部X; other rows show the name alone.
            if(position == 0) {
                holder.textView.setText("全部" + subList.get(position).name);
            } else {
                holder.textView.setText(subList.get(position).name);
            }
            
            // The check mark uses selectSubPos, set by setSubSelected.
            if(position==selectSubPos){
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
