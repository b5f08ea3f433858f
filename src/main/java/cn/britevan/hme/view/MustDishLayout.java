/*
 * Builds one row per required dish group and tracks whether a party of the given size has picked
 * enough dishes in each. show inflates a row per MustDishInfo, holding its tips text, a
 * MustDishScaleYLayout with the dishes and a divider. It keeps mData, mHolderList and the child
 * views in the same order, so one index addresses all three. Count changes in a row come back
 * through changeListener, which refreshes that row's tip, calls show or dismiss on it and notifies
 * the outer listener; animation progress comes back through animationUpdateListener to resize the
 * tip. setPerson reapplies the requirement to every row when the party size changes.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.MustDishInfo;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MustDishLayout extends LinearLayout{
	private List<ViewHolder> mHolderList;
	/**
	 * Party size passed to getPerNum; it stays 1 until setPerson is called.
	 */
	private int person = 1;	
	private List<MustDishInfo> mData;
	private boolean isFirst = true;
	private MustDishCountChangeListener mListener;
	
	public MustDishLayout(Context context) {
		super(context);
		init();
	}
	
	public MustDishLayout(Context context,AttributeSet att) {
		super(context,att);
		init();
	}
	
	public MustDishLayout(Context context,AttributeSet att,int defStyle) {
		super(context,att,defStyle);
		init();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Records each tip's measured height once, before any tip is collapsed to 0. It assumes
		// every child has a holder, which show keeps true.
		if(isFirst){
			for(int i = 0 ; i < getChildCount() ; i++){
				mHolderList.get(i).tipsH = mHolderList.get(i).tips.getMeasuredHeight();
			}
			isFirst = false;
		}
	}
	
	private void init(){
		mHolderList = new ArrayList<ViewHolder>();
		mData = new ArrayList<MustDishInfo>();
	}
	
	public void show(List<MustDishInfo> list){
		// A null list leaves the current rows in place; an empty list clears all rows.
		if(list != null){
			removeAllViews();
			mHolderList.clear();
			mData.clear();
			mData.addAll(list);
			for(int i = 0 ; i < mData.size() ; i ++ ){
				ViewHolder viewHolder = new ViewHolder();
				View v = View.inflate(getContext(), R.layout.listitem_order_dish_selected_must_p, null);
				viewHolder.tips = (TextView) v.findViewById(R.id.listitem_order_dish_selected_must_p_tips);
				viewHolder.content = (MustDishScaleYLayout) v.findViewById(R.id.listitem_order_dish_selected_must_p_mdsyl);
				viewHolder.line = v.findViewById(R.id.listitem_order_dish_selected_must_p_line);
				// The group id is the row index, which the listeners below receive back as
				// position to index mData and mHolderList.
				viewHolder.content.setGroupId(i);
				viewHolder.content.setDishCountChangeListener(changeListener);
				viewHolder.content.setAnimationUpdateListener(animationUpdateListener);
				if(i == mData.size() - 1){
					viewHolder.line.setVisibility(View.GONE);
				}
				int p = mData.get(i).getPerNum(person);
				viewHolder.content.setMinPeople(p);
				viewHolder.content.show(mData.get(i).dishDt);
				mHolderList.add(viewHolder);
				addView(v);
			}
		}
	}
	
	/**
	 * Adds each row's amount as strings through MoneyUtils, starting from "0", so with no rows the
	 * result is "0".
	 */
	public String getMustDishMoneySum(){
		String d = "0";
		for(int i = 0 ; i < mHolderList.size(); i ++){
			d = MoneyUtils.add(d, mHolderList.get(i).content.getSelectedMoneySum());
		}
		return d;
	}
	
	public int getMustDishCountSum(){
		int s = 0;
		for(int i = 0 ; i < mHolderList.size(); i ++){
			s += mHolderList.get(i).content.getSelectedSum();
		}
		return s;
	}
	
	/**
	 * 
	 * @param ps 总人数
	 * @param position 第几类
	 * @param count 已选个数
	 */
	public void updateTips(int ps , int position , int count){
		// Out-of-range positions are ignored, so a callback for a row from an older list does
		// nothing.
		if(mData.size() <= position || mData.size() == 0){
			return;
		}
		if(mHolderList.size() <= position || mHolderList.size() == 0){
			return;
		}
		MustDishInfo info = mData.get(position);
		// yu is how many more dishes are still needed; a group with a single dish is forced to -1,
		// so its tip is always hidden.
		int yu = info.getPerNum(ps) - count;
		if(info.dishDt.size() == 1){
			yu = -1;
		}
		if(yu > 0){
			String string = "\u6839\u636e\u5546\u5bb6\u8981\u6c42\uff0c\u60a8\u8fd8\u9700\u8981\u9009\u62e9";
			
			// The span colours only the number: with yu = 12, end is start + 2, covering the two
			// digits.
			int start = string.length();
			int end = new StringBuilder(string).append(yu).toString().length();
			SpannableString msp = SpannableUtils.getForegroundColorSpan(
					new StringBuilder(string).append(yu).append("\u4e2a\u83dc\u54c1").toString(),
					getResources().getColor(R.color.commmon_title_bg), 
					start, 
					end);
			
			mHolderList.get(position).tips.setText(msp);
			
			ViewGroup.LayoutParams lp = mHolderList.get(position).tips.getLayoutParams();
			// getTipsH returns the largest height seen, so a tip that was set to 0 can be restored
			// to full height.
			lp.height = mHolderList.get(position).getTipsH();
			mHolderList.get(position).tips.setLayoutParams(lp);
		}else{
			ViewGroup.LayoutParams lp = mHolderList.get(position).tips.getLayoutParams();
			lp.height = 0;
			mHolderList.get(position).tips.setLayoutParams(lp);
		}
	}
	
	public void setPerson(int ps){
		Loggers.e("p1 person="+ps);
		person = ps;
		for(int i = 0; i < mHolderList.size();i++){
			updateTips(person, i, mHolderList.get(i).content.getSelectedSum());
			// Single-dish groups have no tip, so only their minimum follows the party size; for
			// the others, the same comparison changeListener uses decides between dismiss and
			// show.
			if(mData.get(i).dishDt.size() == 1){
				mHolderList.get(i).content.setMinPeople(mData.get(i).getPerNum(person));
			}else{
				MustDishInfo info = mData.get(i);
				if(info.getPerNum(person) <= mHolderList.get(i).content.getSelectedSum()){
					mHolderList.get(i).content.dismiss();
				}else{
					mHolderList.get(i).content.show();
				}
			}
		}
	}
	
	/**
	 * True when every group has at least getPerNum(person) dishes selected; with no groups it is
	 * true.
	 */
	public boolean isSelectedFull(){
		Loggers.e("isSelectedFull size "+mData.size());
		for(int i = 0 ; i < mData.size() ; i++){
			if(mData.get(i).getPerNum(person) > mHolderList.get(i).content.getSelectedSum()){
				return false;
			}
		}
		return true;
	}
	
	public ArrayList<Map<String,Object>> getDishesSelectedList(){
		ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for(int i = 0; i < mHolderList.size();i++){
			list.addAll(mHolderList.get(i).content.getDishesSelectedList());
		}
		return list;
	}
	
	public void setMustDishCountChangeListener(MustDishCountChangeListener l){
		mListener = l;
	}
	
	public interface MustDishCountChangeListener{
		public void mustDishCountChange();
	}
	
	/**
	 * position is the group id set in show. The outer listener is told last, after the tip and row
	 * state are updated, so it can read the new sums.
	 */
	MustDishScaleYLayout.DishCountChangeListener changeListener = new MustDishScaleYLayout.DishCountChangeListener() {
		
		@Override
		public void dishCountChange(MustDishScaleYLayout m,int position, int count) {
			
			MustDishInfo info = mData.get(position);
			updateTips(person, position, count);
			if(info.getPerNum(person) <= count){
				m.dismiss();

			}else{
				m.show();
			}
			Loggers.e("dishCountChange");
			if(mListener != null){
				mListener.mustDishCountChange();
			}
		}
	};
	
	/**
	 * Each callback scales the tip by the animation value, so tipsH 40 and va 0.5 give 20 px.
	 * showUpdate acts only while the row is marked hidden and dissUpdate only while it is marked
	 * shown, and the end callbacks flip that mark.
	 */
	MustDishScaleYLayout.AnimationUpdateListener animationUpdateListener = new MustDishScaleYLayout.AnimationUpdateListener() {
		
		@Override
		public void showUpdate(int position , float va) {
			if(!mHolderList.get(position).isShow){
				ViewGroup.LayoutParams lp = mHolderList.get(position).tips.getLayoutParams();
				lp.height = (int) (mHolderList.get(position).getTipsH() * va);
				mHolderList.get(position).tips.setLayoutParams(lp);
			}
		}
		
		@Override
		public void dissUpdate(int position,float va) {
			if(mHolderList.get(position).isShow){
				ViewGroup.LayoutParams lp = mHolderList.get(position).tips.getLayoutParams();
				lp.height = (int) (mHolderList.get(position).getTipsH() * va);
				mHolderList.get(position).tips.setLayoutParams(lp);
			}
		}
		
		@Override
		public void showEnd(int position) {
			mHolderList.get(position).isShow = true;
		}
		
		@Override
		public void dissEnd(int position) {
			mHolderList.get(position).isShow = false;
		}
	};
	
	public class ViewHolder{
		TextView tips;
		MustDishScaleYLayout content;
		View line;
		int tipsH = 0;
		/**
		 * Starts true, matching a row that is shown when first built.
		 */
		boolean isShow = true;
		/**
		 * Keeps the largest measured height, because once the tip's height is set to 0 its
		 * measured height drops too.
		 */
		public int getTipsH(){
			if(tipsH < tips.getMeasuredHeight()){
				tipsH = tips.getMeasuredHeight();
			}
			return tipsH;
		}
	}
	
	
	
}
