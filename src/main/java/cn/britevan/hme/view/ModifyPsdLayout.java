/*
 * A linear layout that paints an outline along its bottom edge: a horizontal line with short
 * upright ticks at the padded left and right ends, in the title colour. init prepares the paint
 * and converts the 5 dp tick height to pixels once, and dispatchDraw uses both on every draw.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.CommonUtils;

public class ModifyPsdLayout extends LinearLayout {

	private Paint mPaint;

	private int mLineHeight = 0;

	public ModifyPsdLayout(Context context) {
		super(context);
		init();
	}

	public ModifyPsdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ModifyPsdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.commmon_title_bg));
		mPaint.setStrokeWidth(1);
		mLineHeight = CommonUtils.dip2px(getContext(), 5);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawLine(getPaddingLeft(), getMeasuredHeight() - mLineHeight,
				getPaddingLeft(), getMeasuredHeight(), mPaint);
		// The right tick and bottom line sit one pixel in because x = width and y = height fall
		// just outside the view's last pixel column and row.
		canvas.drawLine(getMeasuredWidth() - getPaddingRight() - 1,
				getMeasuredHeight() - mLineHeight, getMeasuredWidth()
						- getPaddingRight() - 1, getMeasuredHeight(), mPaint);
		canvas.drawLine(getPaddingLeft(), getMeasuredHeight() - 1,
				getMeasuredWidth() - getPaddingRight() - 1,
				getMeasuredHeight() - 1, mPaint);
		// Calling super last draws the children over the lines.
		super.dispatchDraw(canvas);
	}
}
