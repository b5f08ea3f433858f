/*
 * A menu panel that parks itself scrolled left by its width plus a 20-pixel shadow strip and
 * slides in or out over 500 ms with a Scroller, fading a background view in step. show parks it
 * and scrolls to offset 0, back scrolls it out again, and computeScroll advances each frame,
 * updates the background alpha and calls the finish listener once the scroll ends. Touches are
 * swallowed while a scroll is in motion.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.britevan.hme.R;

public class MainMenuLayout extends LinearLayout {
	private static final String TAG=MainMenuLayout.class.getSimpleName();
	public static final int Left=0x00;
	public static final int Rihgt=0x01;
	private Scroller mScroller;
	private View mBgView;
	private Drawable mShadowDrawable;
	private ScrollFinishListener mFinishListener;
	
	private int viewWidth=0;
	private boolean isInit=true;
	private int scrollTo=0;
	private int startX=0;
	private int mMoveWidth=0;
	
	public MainMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}
	public MainMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		mScroller=new Scroller(context);
		mShadowDrawable=this.getResources().getDrawable(R.drawable.shadowright);
	}
	public void setBgView(View v) {
		this.mBgView = v;
		// The background starts transparent and becomes opaque only when an entering scroll
		// completes.
		mBgView.setAlpha(0f);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// computeScrollOffset returns true while a scroll is active, so touches during the slide
		// are consumed and never reach the children.
		if(mScroller.computeScrollOffset())
			return true;
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(changed){
			// Width is refreshed only on changed layouts and sets the travel distance for both
			// directions.
			viewWidth=getWidth();
		}
		super.onLayout(changed, l, t, r, b);
		// Parks the panel off screen on the first layout, once its width is known.
		if(isInit){
			parepreShow();
			isInit=false;
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mShadowDrawable!=null&&getChildCount()>0){
			int left=this.getRight();
			// The shadow is a 20-pixel strip beside the right edge, matching the extra 20 added to
			// the travel distance.
			int right=left+20;
			int top=this.getTop();
			int bottom=this.getBottom();
			mShadowDrawable.setBounds(left, top, right, bottom);
			mShadowDrawable.draw(canvas);
		}
	}
	public void back() {
		scrollLeft();
	}
	public void show(){
		parepreShow();
		scrollRight();
	}
	private void parepreShow(){
		// With width 600 the offset becomes 620, shifting the content past its own width and the
		// shadow.
		scrollTo(viewWidth+20, 0);
		if(mBgView!=null)
			mBgView.setAlpha(0f);
	}
	private void scrollLeft() {scrollTo=0;mMoveWidth=viewWidth+20;startX=getScrollX();
		// Adds width plus 20 to the current offset, so from 0 it travels to 620 and slides out to
		// the left.
		mScroller.startScroll(getScrollX(), 0, viewWidth + 20, 0, 500);
		postInvalidate();
	}
	private void scrollRight() {scrollTo=1;mMoveWidth=viewWidth+20;startX=getScrollX();
		// The negative delta takes the offset from 620 back to 0.
		mScroller.startScroll(getScrollX(), 0, -viewWidth-20, 0, 500);
		postInvalidate();
	}
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			// The Scroller returns true one last time on the step that reaches the end, with
			// isFinished then true, so each scroll fires its listener once.
			if(mScroller.isFinished()){
				if(scrollTo==0){
					if(mBgView!=null)
						mBgView.setAlpha(0);
					if(mFinishListener!=null)
						mFinishListener.exitFinish();
				}else if(scrollTo==1){
					if(mBgView!=null)
						mBgView.setAlpha(1);
					if(mFinishListener!=null)
						mFinishListener.enterFinish();
				}
			}else{
				if(scrollTo==0){
					//退出
					if(mBgView!=null){
						// Exit fades linearly with distance moved; with mMoveWidth 620, startX 0
						// and currX 155, alpha is (620-155)/620 = 0.75.
						float al=(mMoveWidth-Math.abs(Math.abs(mScroller.getCurrX())-Math.abs(startX)))*1.0f/mMoveWidth;
						mBgView.setAlpha(al);
					}
				}else if(scrollTo==1){
					if(mBgView!=null){
						// Enter brightens with distance moved; with startX 620 and currX 465,
						// alpha is 155/620 = 0.25.
						float al=Math.abs(Math.abs(mScroller.getCurrX())-Math.abs(startX))*1.0f/mMoveWidth;
						mBgView.setAlpha(al);
					}
				}
			}
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame so computeScroll keeps running until the Scroller finishes.
			postInvalidate();
		}
	}
	public void setScrollFinishListener(ScrollFinishListener listener) {
		this.mFinishListener=listener;
	}
	public interface ScrollFinishListener {
		void exitFinish();
		void enterFinish();
	}
}
