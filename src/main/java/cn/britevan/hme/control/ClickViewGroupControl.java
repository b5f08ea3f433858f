/*
 * Draws a press highlight over a host view that fades in on touch-down and fades out when the
 * finger moves, is cancelled or lifts. onTouchEvent records the start time and phase and asks for
 * a redraw. The host's draw pass then calls onDraw, which works out the alpha from the elapsed
 * time and paints either a rectangle in the click colour or the attribute drawable over the view's
 * measured size. onDraw does not ask for further frames itself, and isDraw stays true until the
 * fade-out ends. initAttr must run before init, because init gives mPaint the colour read into
 * mClickColor.
 */
package cn.britevan.hme.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;

/**
 * @描述：自定义点击事件背景颜色实现所用的控制器
 * 
 * 
 */
public class ClickViewGroupControl {

	private Paint mClearPaint;
	private Paint mShowPaint;

	private Paint mPaint;
	private Canvas mCanvas;
	private Bitmap mBitmap;

	private View mView;
	private long mStartTime;
	private int mDurtion = 100;// 动画执行时间
	private int mBackDurtion = 0;// 动画执行时间
	private int mAction = -1;// 动画类型
	private int mAlpha = 0;// 透明度
	private int mBackAlpha = 0;// 透明度
	private int mClickColor = 0x0000;// 点击时的颜色
	private int mClickColorAlpha = 0x0000;// 点击时的透明度

	private Drawable mDrawable;

	private boolean isDraw = false;// 是否在绘制
	private boolean isMove = false;// 是否移动了

	public boolean isDraw() {
		return isDraw;
	}

	/**
	 * Keeps the host view, whose measured size bounds the overlay and which receives every redraw
	 * request.
	 */
	public ClickViewGroupControl(View view) {
		mView = view;
		mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {

		mClearPaint = new Paint();
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mShowPaint = new Paint();
		mShowPaint.setAntiAlias(true);
		mShowPaint.setFilterBitmap(true);
		mShowPaint.setDither(true);
		mShowPaint.setStyle(Paint.Style.FILL);
		mShowPaint.setColor(Color.BLACK);
		mShowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mClickColor);
		mPaint.setAlpha(0);

	}

	/**
	 * 初始化属性
	 * 
	 * @param context
	 * @param attrs
	 */
	public void initAttr(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.click_text_view);

			mClickColor = typedArray.getColor(0, context.getResources().getColor(R.color.black));
			// Index 0 is the click colour (black by default), index 2 the peak alpha (50 by
			// default, on the 0–255 scale used by setAlpha) and index 1 an optional drawable.
			mClickColorAlpha = typedArray.getInteger(2, 50);
			mDrawable = typedArray.getDrawable(1);

			typedArray.recycle();
		}
	}

	/**
	 * 重绘
	 * 
	 * @param canvas
	 */
	public void onDraw(Canvas canvas) {
		switch (mAction) {
		case MotionEvent.ACTION_DOWN: {
			long elapsed = System.currentTimeMillis() - mStartTime;
			if (elapsed <= mDurtion) {
				// Linear fade-in: with a peak of 50, mDurtion 100 and 40 ms elapsed, alpha is 50 *
				// 0.4 = 20, and mBackDurtion becomes 40 so the fade-out lasts as long as the
				// fade-in ran.
				mAlpha = (int) (mClickColorAlpha * (elapsed * 1.0f / mDurtion));
				mBackDurtion = (int) elapsed;
			} else {
				mAlpha = mClickColorAlpha;
				mBackDurtion = mDurtion;
			}
			// Records the alpha reached so that the fade-out starts from it rather than from the
			// peak.
			mBackAlpha = mAlpha;
			break;
		}
		case MotionEvent.ACTION_UP: {
			long elapsed = System.currentTimeMillis() - mStartTime;
			if (elapsed <= mBackDurtion) {
				// Linear fade-out from the recorded alpha: with mBackAlpha 20, mBackDurtion 40 and
				// 10 ms elapsed, alpha is 20 - 5 = 15.
				mAlpha = mBackAlpha - (int) (mBackAlpha * (elapsed * 1.0f / mBackDurtion));
			} else {
				mAlpha = 0;
				// Only a finished fade-out clears isDraw.
				isDraw = false;
			}
			break;
		}

		}
		// A drawable from the attributes takes the place of the plain colour rectangle, and its
		// alpha is set again on each frame.
		if (mDrawable == null) {
			mPaint.setAlpha(mAlpha);
			canvas.drawRect(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight(), mPaint);
		} else if (mDrawable != null) {
			mDrawable.setBounds(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
			mDrawable.setAlpha(mAlpha);
			mDrawable.draw(canvas);

			Loggers.e("mDrawable!=null");
		}
		Loggers.e("onDraw alpha=" + mAlpha + ",vw=" + mView.getMeasuredWidth());

	}

	/**
	 * 处理触碰事件
	 * 
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event, boolean enable) {
		// The result is always the enable argument; the event type never changes it.
		boolean flag = enable;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (enable) {
				// A touch-down restarts the clock, so every press fades in from zero.
				mStartTime = System.currentTimeMillis();
				mAction = MotionEvent.ACTION_DOWN;
				isDraw = true;// 是否重绘
				mView.postInvalidate();
				isMove = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// isMove lets only the first of cancel, move or up start the fade-out; the others are
			// ignored until the next enabled touch-down clears it.
			if (!isMove) {
				isMove = true;
				mStartTime = System.currentTimeMillis();
				mAction = MotionEvent.ACTION_UP;
				mView.postInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isMove) {
				isMove = true;
				mStartTime = System.currentTimeMillis();
				mAction = MotionEvent.ACTION_UP;
				mView.postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMove) {
				isMove = true;
				mStartTime = System.currentTimeMillis();
				mAction = MotionEvent.ACTION_UP;
				mView.postInvalidate();
			}
			break;

		}
		return flag;
	}

}
