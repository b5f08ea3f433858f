package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.britevan.hme.R;

/**
 * Progress of the member level: a track from the current level (left label) to the next (right
 * label), filled as far as the growth value has come towards the next level's value.
 */
public class UserLevelLayout extends FrameLayout {

	private int mCurrLevel = 0;
	private float mProgress = 0f;
	private Paint mTrackPaint;
	private Paint mFillPaint;
	private Paint mTextPaint;
	private final RectF mRect = new RectF();

	public UserLevelLayout(Context context) {
		super(context);
		init();
	}

	public UserLevelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserLevelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackPaint.setColor(0xffe0e0e0);
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(getResources().getColor(R.color.commmon_title_bg));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mFillPaint.getColor());
		mTextPaint.setTextSize(12 * density);
	}

	/** E.g. level 1 with 1420 of 4500 fills about a third of the way to VIP2. */
	public void showLevel(int currLevel, int currGrowValue, int nxtGrowValue) {
		mCurrLevel = currLevel;
		mProgress = nxtGrowValue <= 0 ? 1f : Math.max(0f, Math.min(1f, currGrowValue / (float) nxtGrowValue));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String left = "VIP" + mCurrLevel;
		String right = "VIP" + (mCurrLevel + 1);
		float gap = mTextPaint.getTextSize() / 2;
		float start = mTextPaint.measureText(left) + gap;
		float end = getWidth() - mTextPaint.measureText(right) - gap;
		float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(left, 0, textY, mTextPaint);
		canvas.drawText(right, end + gap, textY, mTextPaint);
		float half = mTextPaint.getTextSize() / 4;
		mRect.set(start, getHeight() / 2f - half, end, getHeight() / 2f + half);
		canvas.drawRoundRect(mRect, half, half, mTrackPaint);
		mRect.right = start + (end - start) * mProgress;
		canvas.drawRoundRect(mRect, half, half, mFillPaint);
	}
}
