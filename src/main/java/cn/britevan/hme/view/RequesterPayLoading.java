/*
 * Draws a looping shimmer: a horizontal gradient as wide as the view, white at both ends and the
 * title colour in the middle, slides left to right while show() is active. After hide() it stops
 * where it is.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.CommonUtils;

public class RequesterPayLoading extends View{
	private Paint mPaint;
	/** 阴影 */
	private Drawable mShadow;
	
	private boolean isStart=false;
	private int time=5000;//滚动时间
	private float left=0;
	private int moveWidth;
	private float psMove=0;//每毫秒移动几个像素
	private long startTime;
	
	private int dp10;
	
	Paint p;
	LinearGradient lg;
	public RequesterPayLoading(Context context) {
		super(context);
		init();
	}

	public RequesterPayLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RequesterPayLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		init();

	}
	
	private void init() {
		p = new Paint();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);

		mShadow = this.getContext().getResources().getDrawable(R.drawable.shadow_check_pay_state);
		dp10 = CommonUtils.dip2px(getContext(), 20);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int[] rgb=new int[]{getResources().getColor(R.color.white),getResources().getColor(R.color.commmon_title_bg),getResources().getColor(R.color.white)};
		float[] menu= new float[]{0,0.5f,1};
		// Rebuilt on every measure so the gradient spans the current width, which also restarts
		// the sweep off-screen. psMove is three widths per 5000 ms, e.g. 0.18 px/ms at 300 px.
		lg = new LinearGradient(0,0,getMeasuredWidth(),0, rgb, menu, Shader.TileMode.CLAMP);
		p.setShader(lg);
		
		left= -getMeasuredWidth();
		moveWidth = getMeasuredWidth()*3;
		psMove = ((float)moveWidth)/time;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);	
		
		canvas.save();
		// The band is shifted by left minus width, so in each 5000 ms cycle it moves from one
		// width left of the view to two widths right of it. At 300 px wide it crosses the view in
		// the first 3333 ms and is out of sight for the rest.
		canvas.translate(left-getMeasuredWidth(),0);
		canvas.drawRect(0,0,getMeasuredWidth(),getMeasuredHeight(),p);
		canvas.restore();
		if(isStart){
			long nowTime=System.currentTimeMillis();
			// Position comes from the clock modulo the cycle, not from a frame count, so uneven
			// frame rates do not change the speed.
			left=((nowTime-startTime)%time)*psMove;
			invalidate();
		}
	}
	
	public void show(){
		startTime=System.currentTimeMillis();
		isStart=true;
		left= -getMeasuredWidth();
		invalidate();
	}
	
	public void hide(){
		isStart=false;
		startTime=System.currentTimeMillis();
		invalidate();
	}
}
