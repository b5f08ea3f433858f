/*
 * A text view that draws its text centred twice, once with a selected-colour paint and once with
 * an unselected-colour paint of the same font. The two paints' alphas always sum to 255, so the
 * title fades from one colour to the other. setSelectedAlpha drives the fade, and setSelected
 * jumps to one end or the other. onDraw replaces the text view's own text drawing.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.britevan.hme.R;

public class PagerTitleView extends TextView {

	private Paint mUnSelectedPaint;
	private Paint mSelectedPaint;
	private int mUnSelectedAlpha = 255;
	private int mSelectedAlpha = 0;
	private int viewWidth;
	private int viewHeight;
	private float textwidth;
	private String text;
	private Paint.FontMetrics fm;

	public PagerTitleView(Context context) {
		super(context);
		init(context);
	}

	public PagerTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagerTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The unselected paint is the view's own text paint, so setTextColor changes it too; the
		// selected paint is a copy made before either colour is set.
		mUnSelectedPaint = getPaint();
		// The metrics come from the paint as it is at construction and are reused for every draw.
		fm = mUnSelectedPaint.getFontMetrics();
		mSelectedPaint = new Paint(mUnSelectedPaint);
		setUnSelectedColor(getResources().getColor(R.color.white));
		setSelectedColor(getResources().getColor(R.color.commmon_title_bg));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = getText().toString().trim();
		textwidth = mUnSelectedPaint.measureText(text);
		// This is the baseline that centres the text vertically; with height 40, ascent -14 and
		// descent 4 it is 20 - 4 + 9 = 25.
		float textY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent)
				/ 2;
		mSelectedPaint.setAlpha(mSelectedAlpha);
		mUnSelectedPaint.setAlpha(mUnSelectedAlpha);
		// The selected colour is drawn first and the unselected colour on top, each weighted by
		// its alpha.
		canvas.drawText(text, viewWidth / 2 - textwidth / 2, textY,
				mSelectedPaint);
		canvas.drawText(text, viewWidth / 2 - textwidth / 2, textY,
				mUnSelectedPaint);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		mUnSelectedPaint.setColor(color);
	}

	public void setUnSelectedColor(int color) {
		this.mUnSelectedPaint.setColor(color);
	}

	public void setSelectedColor(int color) {
		mSelectedPaint.setColor(color);
	}

	public void setSelectedAlpha(int alpha) {
		mSelectedAlpha = alpha;
		// An alpha of 255 makes the unselected paint fully transparent, and 0 does the opposite.
		mUnSelectedAlpha = 255 - alpha;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			setSelectedAlpha(255);
		} else {
			setSelectedAlpha(0);
		}
		invalidate();
	}
}
