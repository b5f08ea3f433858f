/*
 * Shows a pager of seven-day rows, one page per entry of the date list. Page views come from a
 * pool that reuses any view with no parent, and each pooled view keeps one ViewHolder. Three maps
 * link the parts: pooled view to holder, page position to holder, and page or cell view to page
 * position. A cell click finds its page and slot through these maps, moves the single selection in
 * mClickIndex when the day's isAvisable flag is set, and reports to the listener.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyPagerAdapter;
import cn.britevan.hme.model.DateInfo;
import cn.britevan.hme.utils.Loggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseDatePagerAdapter extends MyPagerAdapter {
	/**
	 * 存储imageview
	 */
    private ArrayList<View> mShowImages;
    
    /**
     * One inner list per page; initDate reads entries 0 to 6 of it, so each inner list needs at
     * least seven days.
     */
    private ArrayList<ArrayList<DateInfo>> mDates;
	
    /**
	 * 图片点击监听
	 */
	private onItemClickListener mListener;
	
	/**
	 * Page position and cell slot (0 to 6) of the selected day; both stay -1 until a day with
	 * isAvisable set is clicked.
	 */
	private int[] mClickIndex = {-1,-1};
	
	/**
     * 用于保存对象
     * 
     */
    private HashMap<View, Integer> mClickHashMap;
    /**
     * 用于保存对象
     * 
     */
    private HashMap<Integer, ViewHolder> mDataMap;
    /**
     * 用于保存对象
     * 
     */
    private HashMap<View, ViewHolder> mDataViewMap;
    
    public class ViewHolder {
    	View view;
    	int[] weeksids = new int[]{
    		R.id.pageritem_choose_date_rel1_text,
    		R.id.pageritem_choose_date_rel2_text,
    		R.id.pageritem_choose_date_rel3_text,
    		R.id.pageritem_choose_date_rel4_text,
    		R.id.pageritem_choose_date_rel5_text,
    		R.id.pageritem_choose_date_rel6_text,
    		R.id.pageritem_choose_date_rel7_text};
    	int[] weekbgsids = new int[]{
    		R.id.pageritem_choose_date_rel1_bg,
    		R.id.pageritem_choose_date_rel2_bg,
    		R.id.pageritem_choose_date_rel3_bg,
    		R.id.pageritem_choose_date_rel4_bg,
    		R.id.pageritem_choose_date_rel5_bg,
    		R.id.pageritem_choose_date_rel6_bg,
    		R.id.pageritem_choose_date_rel7_bg};
    	int[] weekrelsids = new int[]{
    		R.id.pageritem_choose_date_rel1,
    		R.id.pageritem_choose_date_rel2,
    		R.id.pageritem_choose_date_rel3,
    		R.id.pageritem_choose_date_rel4,
    		R.id.pageritem_choose_date_rel5,
    		R.id.pageritem_choose_date_rel6,
    		R.id.pageritem_choose_date_rel7};
    	TextView[] weeks = new TextView[7];
    	TextView[] weekbgs = new TextView[7];
    	View[] weekrels = new View[7];
    	/**
    	 * Runs on every instantiateItem, not only when the holder is created, so a recycled view's
    	 * cells are mapped in mClickHashMap to the page it now shows.
    	 */
    	public void initView(View v,int position){
    		for(int i=0;i<7;i++){
    			weeks[i] = (TextView) v.findViewById(weeksids[i]);
    			weekbgs[i] = (TextView) v.findViewById(weekbgsids[i]);
    			weekrels[i] = (View) v.findViewById(weekrelsids[i]);
    			weekrels[i].setOnClickListener(clickListener);    			
    			mClickHashMap.put(weekrels[i], position);
    		}
    	}
    	public void initNoSelected(){
    		for(int i=0;i<7;i++){
    			weekbgs[i].setBackgroundResource(R.drawable.button_out_w_in_w);
    			weekbgs[i].setTextColor(getContext().getResources().getColor(R.color.white));
    			weeks[i].setTextColor(getContext().getResources().getColor(R.color.black_3));
    		}
    	}
    	public void setSelected(int i){
			weekbgs[i].setBackgroundResource(R.drawable.button_out_r_in_r);
			weekbgs[i].setTextColor(getContext().getResources().getColor(R.color.commmon_title_bg));
			weeks[i].setTextColor(getContext().getResources().getColor(R.color.white));
    	}
    	public void initDate(List<DateInfo> list){
    		for(int i=0;i<7;i++){
    			weeks[i].setText(list.get(i).getDay()+"");    			
    			if(list.get(i).isAvisable){
    				weeks[i].setTextColor(getContext().getResources().getColor(R.color.black_3));
    			}else{
    				weeks[i].setTextColor(getContext().getResources().getColor(R.color.black_a));
    			}
    		}
    	}
    	/**
    	 * Matches the clicked view by identity against the seven cell views; -1 means the view is
    	 * not one of this holder's cells, and onClick then does nothing.
    	 */
    	public int getClickIndex(View v){
    		for(int i=0;i<7;i++){
    			if(weekrels[i] == v){
    				return i;
    			}
    		}
    		return -1;
    	}
    }
    
	public ChooseDatePagerAdapter(Context context,ArrayList<ArrayList<DateInfo>> data) {
		setContext(context);
		mDates = data;
		mShowImages = new ArrayList<View>();
		mClickHashMap = new HashMap<View, Integer>();
		mDataMap = new HashMap<Integer, ViewHolder>();
		mDataViewMap = new HashMap<View, ViewHolder>();
	}

	@Override
	public int getCount() {
		return mDates.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(object instanceof View){
			View iv = (View) object;
			container.removeView(iv);
		}
	}

	/**
	 * Takes a free pooled view, reuses or creates its holder, binds it to this position in
	 * mDataMap and mClickHashMap, resets every cell to unselected, re-marks the stored selection
	 * if it is on this page, then writes the day numbers.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Loggers.e("instantiateItem");
		View view = getCacheImageView(position);
		if(mDataViewMap.get(view) == null){
			ViewHolder vHolder = new ViewHolder();
			vHolder.view = view;
			mDataViewMap.put(view, vHolder);
		}
		ViewHolder vHolder = mDataViewMap.get(view);
		vHolder.initView(view, position);
		mDataMap.put(position, vHolder);
		mClickHashMap.put(view, position);
		vHolder.initNoSelected();
		if(mClickIndex[0] == position){
			vHolder.setSelected(mClickIndex[1]);
		}
		vHolder.initDate(mDates.get(position));
		
		// ViewGroup.addView throws if the child already has a parent, so any parent is removed
		// first.
		ViewParent vp = view.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public int getDataSize() {
		return mShowData.size();
	}

	/**
	 * Returns the first pooled view with no parent, such as one destroyItem removed; if none is
	 * free, a new page is inflated with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT) and
	 * added to the pool.
	 */
	public View getCacheImageView(int position) {
		View iv = null;
		boolean find = false;
		for (int i = 0; i < mShowImages.size(); i++) {
			if (mShowImages.get(i).getParent() == null) {
				iv = mShowImages.get(i);
				find = true;
				break;
			}
		}
		if (find == false) {
			iv = View.inflate(getContext(), R.layout.pageritem_choose_data, null);
			iv.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
			mShowImages.add(iv);
		}
		return iv;
	}
	
	/**
	 * Nothing happens unless a listener is set; the page comes from mClickHashMap and the slot
	 * from that page's holder.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				int realPosition = mClickHashMap.get(v);
				ViewHolder vHolder = mDataMap.get(realPosition);
				int index = vHolder.getClickIndex(v);
				if(index >= 0){
					boolean check = mDates.get(realPosition).get(index).isAvisable;
					if(check){
						// The old highlight is cleared before mClickIndex is overwritten, because
						// clearLastClick finds the old page through mClickIndex[0].
						clearLastClick();
						mClickIndex[0] = realPosition;
						mClickIndex[1] = index;
						vHolder.setSelected(index);
					}
					// Also fires for days without isAvisable, with check false; mClickIndex is
					// then unchanged, so i and j are the previous selection, or -1 and -1 if none.
					if(mListener != null){
						mListener.onItemClick(v, mClickIndex[0], mClickIndex[1],check);
					}
				}
			}
		}
	};
	private ArrayList<String> mShowData;

	/**
	 * Redraws the previously selected page as unselected; with no prior selection mDataMap has no
	 * entry for -1 and nothing is done.
	 */
	private void clearLastClick(){
		ViewHolder vHolder = mDataMap.get(mClickIndex[0]);
		if(vHolder != null){
			vHolder.initNoSelected();
			vHolder.initDate(mDates.get(mClickHashMap.get(vHolder.view)));
		}
	}
	
	/**
	 * 点击监听事件
	 */
	public void setOnItemClickListener(onItemClickListener listener) {
		this.mListener = listener;
	}
	
	public interface onItemClickListener {
		public void onItemClick(View v, int i,int j,boolean check);
	}
	

}
