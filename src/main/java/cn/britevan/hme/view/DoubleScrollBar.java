/*
 * Animates a tab bar as pages are swiped. The first child must be a LinearLayout of
 * RelativeLayouts, each holding two background views, and onMeasure gathers the first and second
 * of each into two lists indexed by tab position. setScrollBarX(now, next, ...) cross-fades and
 * scales those backgrounds with the swipe progress, and treats index 3 specially by fading and
 * shrinking the whole bar. onLayout centres every child vertically and then places mScrollBar at
 * mLeft, which refreshScrollBar skips while mScrollBar is null.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class DoubleScrollBar extends FrameLayout{
	private View mScrollBar;
	private int mTitleSize=4;
	private ArrayList<View> mBg0ViewList,mBg1ViewList;
	private int mRange=0;
	private int mLeft=0;
	private Context mContext;

	public DoubleScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public DoubleScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DoubleScrollBar(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context){
		mContext=context;
		mBg0ViewList=new ArrayList<View>();
		mBg1ViewList=new ArrayList<View>();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no children there is nothing to index, and the lists keep whatever they held
		// before.
		if(getChildCount()<1){
			return ;
		}
		// Cleared on every pass so repeated measures do not append duplicates; index i in both
		// lists matches the i-th RelativeLayout.
		mBg0ViewList.clear();
		mBg1ViewList.clear();
		//初始化背景
		LinearLayout lin=(LinearLayout) getChildAt(0);
		// The casts rely on the layout XML; any other child type throws ClassCastException.
		for (int i = 0; i < lin.getChildCount(); i++) {
			RelativeLayout rel=(RelativeLayout) lin.getChildAt(i);
			mBg0ViewList.add(rel.getChildAt(0));
			mBg1ViewList.add(rel.getChildAt(1));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top,	int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height =this.getMeasuredHeight();
		for(int i = 0 ; i < this.getChildCount(); i++){
			View view= this.getChildAt(i);
			// Keeps each child's horizontal bounds and centres it vertically; with height 100 and
			// a child 40 high it gets top 30 and bottom 70.
			view.layout(view.getLeft(), height/2 - view.getHeight()/2, view.getRight(), height/2 - view.getHeight()/2 + view.getHeight());
		}
		refreshScrollBar();
	}
	/**
	 * 滚动ScrollBar 到某个位置，将会是横向移动。
	 * @param prsent 滚动到的距离百分数
	 */
	public void setScrollBarX(float prsent) {
		// prsent is a fraction of this view's width plus mRange; with width 800, prsent 0.25 and
		// mRange 0, mLeft becomes 200.
		this.mLeft=(int) (getMeasuredWidth()*(prsent))+mRange;
		refreshScrollBar();
	}
	public void setScrollBarX(int now,int next, float bgprsent, float prsent)
	{
		// Swipes to or from index 3 fade the whole bar instead of swapping tab backgrounds, and
		// leave the lists untouched.
		if(next==3||now==3){
			if(next==3){
				// Toward index 3 the bar fades and shrinks over the first half; bgprsent 0.25
				// gives 0.5, and past 0.5 it is left as last set.
				if(bgprsent<=0.5f){
					ViewHelper.setAlpha(this, 1-bgprsent/0.5f);
					ViewHelper.setScaleX(this, 1-bgprsent/0.5f);
					ViewHelper.setScaleY(this, 1-bgprsent/0.5f);
				}
			}else if(now==3){
				// Leaving index 3 the bar grows back over the second half; bgprsent 0.75 becomes
				// 0.25 and gives 0.5.
				if(bgprsent>0.5f){
					bgprsent=bgprsent-0.5f;
					ViewHelper.setAlpha(this, bgprsent/0.5f);
					ViewHelper.setScaleX(this, bgprsent/0.5f);
					ViewHelper.setScaleY(this, bgprsent/0.5f);
				}
			}
		}else{
			// Any other pair first restores the whole bar, which a swipe involving index 3 may
			// have left faded.
			ViewHelper.setAlpha(this, 1f);
			ViewHelper.setScaleX(this, 1f);
			ViewHelper.setScaleY(this, 1f);
			// First half: the next tab's first background is hidden and its second shrinks away,
			// while the current tab swaps its first for its second; bgprsent 0.25 gives factors
			// 0.5 each way.
			if(bgprsent<=0.5f){
				ViewHelper.setAlpha(mBg0ViewList.get(next), 0f);
				ViewHelper.setAlpha(mBg1ViewList.get(next), 1-bgprsent/0.5f);
				ViewHelper.setScaleX(mBg1ViewList.get(next), 1-bgprsent/0.5f);
				ViewHelper.setScaleY(mBg1ViewList.get(next), 1-bgprsent/0.5f);
				
				ViewHelper.setAlpha(mBg1ViewList.get(now), bgprsent/0.5f);
				ViewHelper.setScaleX(mBg1ViewList.get(now), bgprsent/0.5f);
				ViewHelper.setScaleY(mBg1ViewList.get(now), bgprsent/0.5f);
				
				ViewHelper.setAlpha(mBg0ViewList.get(now), 1-bgprsent/0.5f);
				ViewHelper.setScaleX(mBg0ViewList.get(now), 1-bgprsent/0.5f);
				ViewHelper.setScaleY(mBg0ViewList.get(now), 1-bgprsent/0.5f);
			}else{
				// Second half: the next tab's first background grows from 0 to 1 and the current
				// tab's second is pinned at full size. now and next must be valid indices in both
				// lists.
				bgprsent=bgprsent-0.5f;
				ViewHelper.setAlpha(mBg0ViewList.get(next), bgprsent/0.5f);
				ViewHelper.setScaleX(mBg0ViewList.get(next), bgprsent/0.5f);
				ViewHelper.setScaleY(mBg0ViewList.get(next), bgprsent/0.5f);

				ViewHelper.setAlpha(mBg1ViewList.get(now), 1);
				ViewHelper.setScaleX(mBg1ViewList.get(now), 1);
				ViewHelper.setScaleY(mBg1ViewList.get(now), 1);
			}
		}
	}
	/**
	 * 设置ScrollBar的板块数量 不設置的話 默認爲4
	 * @param size 板块
	 */
	public void setTitleSize(int size) {
		this.mTitleSize = size;
	}

	private void refreshScrollBar() {
		if(mScrollBar!=null)
			mScrollBar.layout(mLeft, mScrollBar.getTop(), mLeft+mScrollBar.getMeasuredWidth(), mScrollBar.getBottom());
	}

}
