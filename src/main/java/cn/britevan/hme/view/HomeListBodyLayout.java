/*
 * Stacks a header (child 0), a second child and a MyListView1 list (child 2), and scrolls itself
 * vertically to collapse the header as the user drags. mY holds the header offset as a value from
 * 0 (header shown) to minus the header height (header hidden), and dispatchTouchEvent decides on
 * each move whether to scroll this layout or hand the event to the children, recording the choice
 * in moveState for the following ACTION_UP. goTop animates the header fully away and then reports
 * the requested type to the onFilterShowListener.
 */
package cn.britevan.hme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class HomeListBodyLayout extends LinearLayout{
	/**
	 * Kept at or below zero; the layout is always scrolled to -mY.
	 */
	private int mY=0;
	private int mTouchSlop=0;
	/**
	 * Holds the last raw y, but inside ACTION_MOVE it briefly holds the delta since the last
	 * event.
	 */
	private float mLastY;
	private View mView1;
	private MyListView1 myListView1;
	/**
	 * -1 idle, 1 clamped at the top, 2 and 3 handed to children, 4 scrolled by this layout;
	 * ACTION_UP reads it.
	 */
	private int moveState=-1;
	/**
	 * Raw y at ACTION_DOWN, used to compare the whole drag with the touch slop.
	 */
	private float mLastYs=0;
	private int mShowType=0;
	private onFilterShowListener mFilterShowListener;
	public HomeListBodyLayout(Context context) {
		super(context);
		init(context);
	}
	public HomeListBodyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	@SuppressLint("NewApi")
	public HomeListBodyLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context){
		mTouchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mView1=(View) getChildAt(0);
		// Children are found by position on every measure; child 2 must be a MyListView1 or the
		// cast fails.
		myListView1=(MyListView1) getChildAt(2);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);

			int bs = top + v.getMeasuredHeight();
			if (i == 2) {
				// The list's bottom becomes this layout's height plus the header height, so once
				// the header is scrolled away the list reaches the bottom edge; with header 200
				// and layout 1000 its bottom is 1200.
				bs = getMeasuredHeight()+getChildAt(0).getMeasuredHeight();
			}
			v.layout(getPaddingLeft(), top, getMeasuredWidth()
					- getPaddingRight(), bs);

			top += v.getMeasuredHeight();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isHandled=false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isHandled=true;
			mLastY=ev.getRawY();//记录上次y坐标
			mLastYs=ev.getRawY();
			moveState=-1;
			// Children always get ACTION_DOWN so they can begin their own gesture.
			isHandled=super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			isHandled=true;
			// Positive when the finger moves down.
			mLastY=ev.getRawY()-mLastY;//记录y移动的距离
			float y1=ev.getRawY()-mLastYs;//获得当前触摸距离开始的距离
			if(mY==0&&Math.abs(y1)<mTouchSlop){
				//如果header完全显示，而且移动距离小于允许的最小距离的话，就让childe处理事件
				moveState=2;
				isHandled=super.dispatchTouchEvent(ev);
			}else if(mY==0&&mY+mLastY>0){
				//如果mY=0 并且继续向下拉，就让child处理事件
				moveState=2;
				isHandled=super.dispatchTouchEvent(ev);
			}else{
				//移动当前的宿主视图
				mY=(int) (mY+mLastY);
				mLastY=ev.getRawY();//记录本次y坐标
				if(mY > 0){
					//不允许越过顶部，头部完全显示
					moveState=1;
					mY=0;
					scrollTo(0,-mY);
				}else if(Math.abs(mY)>mView1.getMeasuredHeight()){
					//如果超出需要隐藏头部的距离，那么就隐藏头部（让child自己处理事件）
					moveState=2;
					mY=-mView1.getMeasuredHeight();
					scrollTo(0,-mY);
					isHandled=super.dispatchTouchEvent(ev);
				}else if(!myListView1.getIsArrvaedTop()){
					//如果MyListView1没有到达顶部，直接滚动到对应的移动位置（让child自己处理事件）
					moveState=3;
					mY=-mView1.getMeasuredHeight();
					scrollTo(0,-mY);
					isHandled=super.dispatchTouchEvent(ev);
				}else{
					//如果MyListView1到达顶部，并且mY<=0，无条件滚动
					moveState=4;
					scrollTo(0,-mY);
				}
			}
			mLastY=ev.getRawY();//记录本次y坐标
			break;
		case MotionEvent.ACTION_UP:
			isHandled=true;
			// Children miss ACTION_UP only when the last move was consumed by this layout (states
			// 1 and 4).
			if(moveState!=1&&moveState!=4){
				isHandled=super.dispatchTouchEvent(ev);
			}
			moveState=-1;
			break;
		default:
			isHandled=super.dispatchTouchEvent(ev);
			break;
		}
		return isHandled;
	}
	private ValueAnimator dismissAnimator;
	public void goTop(int showType){
		// While an animation runs, further calls are ignored, including their showType.
		if(dismissAnimator==null || !dismissAnimator.isRunning()){
			// Animates the scroll from the current header offset to the full header height; mY -50
			// with a 200 header runs from 50 to 200.
			dismissAnimator = ValueAnimator.ofInt(-mY,mView1.getMeasuredHeight());
			dismissAnimator.setDuration(150);
			dismissAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator arg0) {
					if(mFilterShowListener!=null)
						mFilterShowListener.onShow(mShowType);
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animator ) {
					int va =(Integer) animator.getAnimatedValue();
					scrollTo(0, va);
					// mY follows the animation so later drags continue from the animated position.
					mY=-va;
				}
			});
			// Stored before start so onAnimationEnd reports the type of the call that started this
			// run.
			mShowType=showType;
			dismissAnimator.start();
		}
	}
	
	public void setOnFilterShowListener(onFilterShowListener listener){
		mFilterShowListener=listener;
	}
	public interface onFilterShowListener{
		public void onShow(int mType);
	}
}
