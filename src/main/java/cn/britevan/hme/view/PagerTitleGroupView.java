/*
 * A row of PagerTitleView tabs; every child is cast to PagerTitleView without a check, so it must
 * be one. After inflation, the first child is marked selected and each child gets a click listener
 * that reports its position to onCurrentClickListener. setAlphaChange cross-fades the selected
 * colour between two titles as a swipe moves. setCurrentTitle snaps the selection to one index.
 */
package cn.britevan.hme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PagerTitleGroupView extends LinearLayout{

	private onCurrentClickListener mListener;
	public PagerTitleGroupView(Context context) {
		super(context);
		init();
	}

	public PagerTitleGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi") public PagerTitleGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initListener();
	}
	
	private void initListener(){
		for(int i=0;i<getChildCount();i++){
			// Only the first child is marked here; the others keep whatever selection they already
			// had.
			if(i==0){
				((PagerTitleView)getChildAt(i)).setSelected(true);
			}
			View view = getChildAt(i);
			view.setOnClickListener(new myclicklistener());
		}
	}
 	
	/**
	 * nextprsent runs from 0 to 1 toward the next title; at 0.25, now gets 191 and next gets 63
	 * after truncation.
	 */
	public void setAlphaChange(int now,int next,float nextprsent){
		PagerTitleView pnow = (PagerTitleView) getChildAt(now);
		PagerTitleView pnext = (PagerTitleView) getChildAt(next);
		int ss,ns;
		ss = (int) ((1-nextprsent)*255);
		ns = (int) (nextprsent*255);
		pnow.setSelectedAlpha(ss);
		pnext.setSelectedAlpha(ns);
	}
	
	public void setUnSelectedColor(int color){
		for(int i=0;i<getChildCount();i++){
			PagerTitleView p = (PagerTitleView) getChildAt(i);
			p.setUnSelectedColor(color);
		}
	}
	
	public void setSelectedColor(int color){
		for(int i=0;i<getChildCount();i++){
			PagerTitleView p = (PagerTitleView) getChildAt(i);
			p.setSelectedColor(color);
		}
	}
	
	/**
	 * An index outside the children deselects every title.
	 */
	public void setCurrentTitle(int index){
		for(int i=0;i<getChildCount();i++){
			PagerTitleView p = (PagerTitleView) getChildAt(i);
			if(index == i){
				p.setSelected(true);
			}else{
				p.setSelected(false);
			}
		}
	}
	public interface onCurrentClickListener{
		public void onCurrentClick(int index);
	}

	public void setOnCurrentClickListener(onCurrentClickListener onCurrentClickListener) {
		this.mListener = onCurrentClickListener;
	}
	
	class myclicklistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			PagerTitleView childAt;
			// The position is found by comparing each child with the clicked view by identity.
			for(int i=0; i < getChildCount();i++){
				childAt = (PagerTitleView) getChildAt(i);
				if(v == getChildAt(i)){
					if(mListener!=null){
						mListener.onCurrentClick(i);
					}
				}
			}
		}
	}
}
