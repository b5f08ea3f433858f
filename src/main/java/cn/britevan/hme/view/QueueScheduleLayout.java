/*
 * Draws a two-segment progress bar that reveals itself from the left: a rounded grey track, then a
 * segment for sum minus vip and one for vip, both as fractions of the track width. show() turns
 * the fractions into pixel widths and records a start time, and onMeasure() rebuilds the
 * rectangles from padding and those widths. dispatchDraw() widens a clip as time passes and keeps
 * redrawing until the bar is fully shown. An optional TextView gets the revealed percentage while
 * the bar grows, then the sum.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;

public class QueueScheduleLayout extends ViewGroup{
	
	private RectF mBgRectF;
	/** 剪裁区域 */
	private RectF mClipRectF;
	private RectF mFgRectF;
	private RectF mFgRectF2;
	
	/**
	 * Revealed width in pixels, recomputed on every frame from elapsed time.
	 */
	private int mStartMovedX = 0;
	private int mMovedX = 0;
	private int mMovedX2 = 0;
	
	/**
	 * Reveal duration in milliseconds, counted from mShowTime.
	 */
	private int mRunTime = 1000;
	private long mShowTime = 0;
	
	/** 剪切包 */
	private Paint mClipPaint;
	/** 背景色 */
	private Paint mBgPaint;
	/** 前景色 */
	private Paint mFgPaint;
	private Paint mFgPaint2;
	
	/**
	 * Bar thickness in raw pixels, not dp; half of it, 7 by integer division, is the corner
	 * radius.
	 */
	private int mLevelViewHeight;
	
	private TextView mShowTv;
	private float mSum;
	
	public QueueScheduleLayout(Context context) {
		super(context);
		init();
	}

	public QueueScheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QueueScheduleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setShowTextView(TextView tv){
		mShowTv = tv;
	}

	private void init(){
		mClipPaint = new Paint();
		mClipPaint.setAntiAlias(true);
		mClipPaint.setFilterBitmap(true);
		mClipPaint.setDither(true);
		mClipPaint.setStyle(Paint.Style.FILL);
		mClipPaint.setColor(this.getResources().getColor(R.color.black));
		mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		mBgPaint.setFilterBitmap(true);
		mBgPaint.setDither(true);
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setColor(this.getResources().getColor(R.color.black_e));
		
		mFgPaint = new Paint();
		mFgPaint.setAntiAlias(true);
		mFgPaint.setFilterBitmap(true);
		mFgPaint.setDither(true);
		mFgPaint.setStyle(Paint.Style.FILL);
		mFgPaint.setColor(this.getResources().getColor(R.color.order_back));
		
		mFgPaint2 = new Paint();
		mFgPaint2.setAntiAlias(true);
		mFgPaint2.setFilterBitmap(true);
		mFgPaint2.setDither(true);
		mFgPaint2.setStyle(Paint.Style.FILL);
		mFgPaint2.setColor(this.getResources().getColor(R.color.commmon_title_bg));
		
		mLevelViewHeight = 15;
		mBgRectF = new RectF();
		mFgRectF = new RectF();
		mFgRectF2 = new RectF();
		mClipRectF = new RectF();
	}

	/**
	 * vip and sum are fractions of the track: on a 300 px track, vip 0.2 and sum 0.5 give a 90 px
	 * first segment and a 60 px second one. The track width is 0 until onMeasure runs, so a zero
	 * first width is retried once on the next message-loop turn, and the retry resets the start
	 * time. new Handler() needs a Looper on the calling thread.
	 */
	public void show(final float vip,final float sum){
		Loggers.e("vip="+vip+",sum="+sum);
		mSum = sum;
		mStartMovedX = 0;
		mShowTime = System.currentTimeMillis();
		mMovedX = (int)((mBgRectF.right - mBgRectF.left) *(sum-vip));
		mMovedX2 = (int)((mBgRectF.right - mBgRectF.left) *vip);
		
		if(mMovedX==0){
			// 尚未测量时，延后到下一次消息循环再计算
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					mMovedX = (int)((mBgRectF.right - mBgRectF.left) *(sum-vip));
					mMovedX2 = (int)((mBgRectF.right - mBgRectF.left) *vip);
					mShowTime = System.currentTimeMillis();
					mFgRectF.right = mFgRectF.left + mMovedX;
					mFgRectF2.left = mFgRectF.left + mMovedX;
					mFgRectF2.right = mFgRectF.left + mMovedX + mMovedX2;
					postInvalidate();
				}
			});
		}else{
			mFgRectF.right = mFgRectF.left + mMovedX;
			mFgRectF2.left = mFgRectF.left + mMovedX;
			mFgRectF2.right = mFgRectF.left + mMovedX + mMovedX2;
			postInvalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wdith = View.MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores the spec and is padding plus the fixed thickness; width takes whatever
		// size the parent offers.
		int height = getPaddingTop()+mLevelViewHeight+getPaddingBottom();
		
		this.setMeasuredDimension(wdith, height);
		
		//背景
		mBgRectF.left = getPaddingLeft();
		mBgRectF.top = getPaddingTop();
		mBgRectF.right = wdith - getPaddingRight();
		mBgRectF.bottom = height - getPaddingBottom();
		//前景第一段
		mFgRectF.left = getPaddingLeft();
		mFgRectF.top = getPaddingTop();
		mFgRectF.right = getPaddingLeft() + mMovedX;
		mFgRectF.bottom = height - getPaddingBottom();
		//前景第二段
		mFgRectF2.left = getPaddingLeft() + mMovedX;
		mFgRectF2.top = getPaddingTop();
		mFgRectF2.right = getPaddingLeft() + mMovedX + mMovedX2;
		mFgRectF2.bottom = height - getPaddingBottom();
		//剪切区域
		mClipRectF.left = getPaddingLeft();
		mClipRectF.top = getPaddingTop();
		mClipRectF.right = getPaddingLeft();
		mClipRectF.bottom = height - getPaddingBottom();
	}
	@Override
	protected void onLayout(boolean isChange, int l, int t, int r, int b) {
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		//绘制背景
		canvas.drawRoundRect(mBgRectF, mLevelViewHeight/2, mLevelViewHeight/2, mBgPaint);
		//绘制前景
		//计算前景覆盖位置
		mStartMovedX = (int)((System.currentTimeMillis() - mShowTime)*(mFgRectF.left + mMovedX + mMovedX2)/mRunTime);
		if(mStartMovedX >= mFgRectF.left + mMovedX + mMovedX2)
			mStartMovedX = (int) (mFgRectF.left + mMovedX + mMovedX2);
		//裁减，左下，右上不绘制
		canvas.save();
		// Everything drawn until restore() is limited to the revealed strip, so both segments seem
		// to grow from the left.
		canvas.clipRect(mClipRectF.left, mClipRectF.top, mClipRectF.right + mStartMovedX, mClipRectF.bottom, Region.Op.INTERSECT);
		canvas.drawRoundRect(mFgRectF, mLevelViewHeight/2, mLevelViewHeight/2, mFgPaint);

		//绘制第二段
		if(mMovedX2 != 0) 
		{
			canvas.drawRoundRect(mFgRectF2, mLevelViewHeight / 2, mLevelViewHeight / 2, mFgPaint2);
			// Square blocks one bar-height wide cover the rounded ends where the two segments
			// meet, so the junction is a straight edge.
			canvas.drawRect(mFgRectF.right-mLevelViewHeight, mFgRectF.top, mFgRectF.right, mFgRectF.bottom, mFgPaint);//先绘制尖尖头
			canvas.drawRect(mFgRectF2.left, mFgRectF2.top, mFgRectF2.left+mLevelViewHeight, mFgRectF2.bottom, mFgPaint2);//再绘制尖尖头
		}
		
		canvas.restore();
		// Until the bar is fully revealed, each frame schedules the next and shows the revealed
		// share of the track, e.g. 75 / 300 gives 25. At the end the exact sum is shown instead of
		// the pixel-rounded value.
		if(mStartMovedX < mFgRectF.left + mMovedX + mMovedX2){
			postInvalidate();
			if(mShowTv != null){
				mShowTv.setText(getRebateProgress(mStartMovedX/(mBgRectF.right-mBgRectF.left))+"%");
			}
		}else{
			if(mShowTv != null)
				mShowTv.setText(getRebateProgress(mSum)+"%");
		}
			
	}
	private String getRebateProgress(float progress){
		// Truncates to two decimals of a percent: 0.125 becomes 1250, then 12.5.
		return MoneyUtils.getNoZeroNumber((int) (progress *10000)/100.0f);
	}
}
