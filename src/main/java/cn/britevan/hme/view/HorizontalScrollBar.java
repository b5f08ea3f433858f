package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.britevan.hme.R;

/**
 * The bar under a row of titles, one title wide, that slides with its TitleCropViewPager. Its
 * first child, if it has one, is the bar; without children it paints the bar itself.
 * (DoubleScrollBar is the guide's variant with cross-fading tab backgrounds.)
 */
public class HorizontalScrollBar extends FrameLayout {

	private int mTitleSize = 4;
	private float mPercent = 0f;
	private Paint mPaint;

	public HorizontalScrollBar(Context context) {
		super(context);
		init();
	}

	public HorizontalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.commmon_title_bg));
	}

	/** Number of titles; the bar is this part of the width. */
	public void setTitleSize(int size) {
		if (size > 0) {
			mTitleSize = size;
			requestLayout();
		}
	}

	/**
	 * Moves the bar's left edge to this fraction of the width, e.g. 0.5 of 400 px puts it at
	 * 200 px.
	 */
	public void setScrollBarX(float percent) {
		mPercent = percent;
		if (getChildCount() > 0) {
			layoutBar();
		} else {
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			View bar = getChildAt(0);
			bar.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / mTitleSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bar.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 0) {
			layoutBar();
		}
	}

	private void layoutBar() {
		View bar = getChildAt(0);
		int left = (int) (getWidth() * mPercent);
		bar.layout(left, bar.getTop(), left + bar.getMeasuredWidth(), bar.getBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() == 0) {
			float left = getWidth() * mPercent;
			canvas.drawRect(left, 0, left + getWidth() / (float) mTitleSize, getHeight(), mPaint);
		}
	}
}
