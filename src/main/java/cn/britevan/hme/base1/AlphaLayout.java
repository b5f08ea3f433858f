/*
 * Fades an attached activity's content in on its first layout and out again on back, using a
 * Scroller only as a 500 ms progress timer. attachToActivity moves the window decor's first child
 * into this layout and puts this layout into the decor. onLayout starts the show run, back starts
 * the dismiss run, and computeScroll turns the scroller's x position into an alpha on every frame.
 * When a run ends, computeScroll calls the SwipeBackActivity: initFinish once after showing, or
 * backFinish then finish after dismissing. Touches are swallowed while a run is active.
 */
package cn.britevan.hme.base1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class AlphaLayout extends FrameLayout{
	@SuppressWarnings("unused")
	private static final String TAG = AlphaLayout.class.getSimpleName();
	/**
	 * Starts true, so the first layout always starts a show run; attachToActivity must come before
	 * that layout because computeScroll then uses mContentView and mActivity.
	 */
	private boolean isInit = true;
	private Scroller mScroller;
	private int viewWidth;
	private float mAlpha = 0f;
	private View mContentView;
	private SwipeBackActivity mActivity;
	private boolean isFinish;
	public static final int ShowState = 0;
	public static final int DismissState = 1;
	private int StateNow = ShowState;
	private boolean isInitFinish = false;
	
	public AlphaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        setClipChildren(false);
    }
	
	/**
     * Construct the AlphaLayout
     * @param context
     * @param attrs
     */
	public AlphaLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	@SuppressLint("NewApi")
	public void attachToActivity(SwipeBackActivity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decorChild.setBackgroundResource(background);
		// The child must leave the decor before addView, because a view with a parent cannot be
		// added elsewhere.
		decor.removeView(decorChild);
		addView(decorChild);
		// After addView the child's parent is this layout, so mContentView ends up being this
		// AlphaLayout itself.
		setContentView(decorChild);
		decor.addView(this);
		isInit = true;
	}
	
	private void setContentView(View decorChild) {
		mContentView = (View) decorChild.getParent();
	}
	
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touches while the fade animation is running
        boolean b=!mScroller.isFinished();
        if(b){
            return true;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }
	
	public boolean isRuning(){
		return mScroller.computeScrollOffset();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			viewWidth = getWidth();
		}
		if (isInit) {
			parepreShow();
			show();
			isInit = false;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void back(){
		// Ignoring back during a run keeps a second tap from restarting the dismiss timer.
		if(!isRuning()){
			dismiss();
		}
	} 
	
	private void parepreShow() {
		setAlpha(0f);
	}
	
	private void show() {
		StateNow = ShowState;
		// Runs x from 0 to viewWidth over 500 ms; x is used only as progress toward the target
		// alpha.
		mScroller.startScroll(0,0,viewWidth,0,500);
		this.postInvalidate();
	}
	
	private void dismiss() {
		StateNow = DismissState;
		this.isFinish=true;
		mScroller.startScroll(0,0,viewWidth,0,500);
		this.postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			if(StateNow == DismissState){
				// Fades out: with viewWidth 1080 and currX 270, alpha is (1080-270)/1080 = 0.75.
				mAlpha = (viewWidth - mScroller.getCurrX())*1f/viewWidth;
				if(mScroller.isFinished()){
					if(isFinish){
						mActivity.backFinish();
						mActivity.finish();
					}
				}
			}else if(StateNow == ShowState){
				// Fades in: with viewWidth 1080 and currX 270, alpha is 270/1080 = 0.25.
				mAlpha = mScroller.getCurrX()*1f/viewWidth;
				if(mScroller.isFinished()){
					if(!isInitFinish){
						isInitFinish =true;
						mActivity.initFinish();
					}
				}
			}
			mContentView.setAlpha(mAlpha);
			// Re-invalidating keeps computeScroll firing each frame until computeScrollOffset
			// returns false.
			this.postInvalidate();
		}
	}
}
