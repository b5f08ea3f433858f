/*
 * Wraps a single child in a pill shape: the view takes the size of its first child and centres it.
 * Behind the child it draws a rounded filled background, a rounded outline, or both, with a corner
 * radius of half the height. The setters switch either layer on, and initAttrs() reads the same
 * settings from XML attributes.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.R;

public class RoundBgView extends ViewGroup{
	private int defaultWidth = 0;
	private int defaultHeight = 0;
	private Paint mShowPaint;
	private Paint mTPaint;
	private RectF mRectF;
	private boolean isShowBg = true;
	private boolean isShowStroke = false;
	public RoundBgView(Context context) {
		super(context);
		init();
	}
	
	public RoundBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Reads by position from the RoundBgView styleable array: 0 is the fill colour, 1 the outline
	 * colour, 2 the outline flag (default 0, off) and 3 the fill flag (default 1, on). Only the
	 * value 1 turns a flag on. The paints must already exist, so init() has to run first.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundBgView);
        int bg = attributes.getColor(0, this.getResources().getColor(R.color.commmon_title_bg));
        mShowPaint.setColor(bg);
        int fg = attributes.getColor(1, R.color.commmon_title_bg);
        mTPaint.setColor(fg);
        
        int showb = attributes.getInt(3, 1);
        if(showb == 1)
        	isShowBg = true;
        else
        	isShowBg = false;
        
        int showf = attributes.getInt(2, 0);
        if(showf == 1)
        	isShowStroke = true;
        else
        	isShowStroke = false;
        attributes.recycle();
    }
	private void init(){
		mRectF = new RectF();
		mShowPaint = new Paint();
		mShowPaint.setAntiAlias(true);
		mShowPaint.setFilterBitmap(true);
		mShowPaint.setDither(true);
		mShowPaint.setStyle(Paint.Style.FILL);
		mShowPaint.setColor(this.getResources().getColor(R.color.transparent_half));
		
		mTPaint = new Paint();
		mTPaint.setAntiAlias(true);
		mTPaint.setFilterBitmap(true);
		mTPaint.setDither(true);
		mTPaint.setStyle(Paint.Style.STROKE);
		mTPaint.setColor(this.getResources().getColor(R.color.transparent_half));
	}
	
	/**
	 * Both setters switch their layer on, and the change shows at the next draw.
	 */
	public void setBGColor(int color){
		mShowPaint.setColor(color);
		isShowBg = true;
	}

	public void setStrokeColor(int color){
		mTPaint.setColor(color);
		isShowStroke = true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size ignores the parent's spec and copies the first child's measured size. With no
		// children the previous size is kept, which starts at 0 by 0.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		if(this.getChildCount() >= 1){
			View v = this.getChildAt(0);
			
			defaultWidth = v.getMeasuredWidth();
			defaultHeight = v.getMeasuredHeight();
		}
		setMeasuredDimension(defaultWidth, defaultHeight);
		
		// The rectangle starts one pixel in, matching the one-pixel offset given to the child in
		// onLayout.
		mRectF.left = 1;
		mRectF.top = 1;
		mRectF.right = defaultWidth;
		mRectF.bottom = defaultHeight;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		//默认只有一个view
		if(this.getChildCount() >= 1){
			View v = this.getChildAt(0);
			// Centres the child and adds one pixel, so a child as large as this view lands at (1,
			// 1). Children after the first are not placed.
			left = (int) (this.getMeasuredWidth()/2.0f - v.getMeasuredWidth()/2.0f + 1);
			top = (int) (this.getMeasuredHeight()/2.0f - v.getMeasuredHeight()/2.0f + 1);
			v.layout(left, top, left+v.getMeasuredWidth(), top+v.getMeasuredHeight());
		}
	}
	/**
	 * Both layers are drawn before super.dispatchDraw so they sit behind the child. The radius is
	 * height / 2 by integer division, e.g. 20 for a 41 px height.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		//先绘制背景
		if(isShowBg)
			canvas.drawRoundRect(mRectF, defaultHeight/2, defaultHeight/2, mShowPaint);
		//再绘制边框
		if(isShowStroke)
			canvas.drawRoundRect(mRectF, defaultHeight/2, defaultHeight/2, mTPaint);
		//最后绘制children
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
