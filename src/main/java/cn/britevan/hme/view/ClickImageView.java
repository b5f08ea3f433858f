/*
 * Adds a timed white press highlight and press counting to an ImageView. A handled DOWN records
 * the start time and, if the view has an id, sends a statistics event keyed by its resource entry
 * name. The first MOVE, UP or CANCEL after that DOWN switches to the release phase. On each frame,
 * draw computes the overlay alpha from the elapsed time, ramping up while pressed and fading back
 * over as long as the ramp ran, and dispatchDraw keeps requesting frames until the fade reaches
 * zero.
 */
package cn.britevan.hme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

public class ClickImageView extends ImageView {
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint mShowPaint;

    private Paint mPaint;

    /**
     * Length of the press ramp; the overlay reaches full strength after this many milliseconds.
     */
    private int mDurtion = 200;//按下过渡时间 ms
    /**
     * During the press this is set to how long the ramp has run, capped at mDurtion, and it
     * becomes the length of the release fade.
     */
    private int mBackDurtion = 0;//动画反悔效果播放了多久
    private long mStartTime;//启动时间控制动画

    /**
     * -1 before the first press, when draw leaves the alpha at 0.
     */
    private int mAction = -1;//0 按下，1 抬起
    /**
     * Overlay alpha on the 0-255 paint scale, kept between 0 and 100.
     */
    private int mAlpha = 0;
    /**
     * Alpha reached when the press ended; the fade starts from it.
     */
    private int mBackAlpha = 0;

    public ClickImageView(Context context) {
        super(context);
        init(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mShowPaint = new Paint();
        mShowPaint.setAntiAlias(true);
        mShowPaint.setFilterBitmap(true);
        mShowPaint.setDither(true);
        mShowPaint.setStyle(Paint.Style.FILL);
        mShowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.white));
        // SRC_ATOP paints the white only where the view already has pixels, so transparent areas
        // of the image stay untouched.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mPaint.setAlpha(0);

        // A software layer is needed so the SRC_ATOP overlay blends against this view's own pixels.
        setDrawingCacheEnabled(true);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public Bitmap getBitmap() {
        // Throws ClassCastException unless the current drawable is a BitmapDrawable.
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /**
     * While true, dispatchDraw schedules another frame. A handled DOWN sets it, and the end of the
     * release fade clears it.
     */
    boolean isDraw = false;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (isDraw) {
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @SuppressLint("NewApi")
    @Override
    public void draw(Canvas canvas) {
        // Example: released after 120ms, the ramp gives 100 * 120 / 200 = 60 and mBackDurtion 120.
        // Sixty ms into the fade the alpha is 60 - 30 = 30, and after 120ms it is 0 and redrawing
        // stops.
        switch (mAction) {
            case 0:
                long spTime = System.currentTimeMillis() - mStartTime;
                if (spTime <= mDurtion) {
                    mAlpha = (int) (100 * (spTime * 1f / mDurtion));
                    mBackDurtion = (int) spTime;
                } else {
                    mAlpha = 100;
                    mBackDurtion = mDurtion;
                }
                mBackAlpha = mAlpha;
                break;
            case 1:
                long upTime = System.currentTimeMillis() - mStartTime;
                if (upTime <= mBackDurtion) {
                    mAlpha = mBackAlpha - (int) (mBackAlpha * (upTime * 1f / mBackDurtion));
                } else {
                    mAlpha = 0;
                    isDraw = false;
                }
                break;
            default:
                break;
        }

        super.draw(canvas);

        // The paint alpha follows mAlpha, so the white overlay on the image's own pixels is 0
        // when idle and 100 when fully pressed.
        mPaint.setAlpha(mAlpha);
        // Drawn after super.draw, so the highlight covers the image rather than sitting beneath
        // it.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    private boolean isMove = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Animation and counting happen only when ImageView reports the event as handled, for
        // example when the view is clickable.
        boolean result = super.onTouchEvent(event);
        if (result) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartTime = System.currentTimeMillis();
                    mAction = 0;
                    isDraw = true;
                    isMove = false;
                    invalidate();
                    if (getId() != NO_ID) {
                        String key = getResources().getResourceEntryName(getId());
                        Map<String, String> values = new HashMap<>();
                        values.put("activity", getContext().getClass().getSimpleName());
                        UmengUtil.onEventValue(getContext(), key, values, 1);
                        Loggers.e("已统计计数事件=" + key);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // isMove limits the release start to the first MOVE, UP or CANCEL after a
                    // DOWN, so later events do not restart the fade. Even a small move ends the
                    // press phase.
                    if (!isMove) {
                        isMove = true;
                        mStartTime = System.currentTimeMillis();
                        mAction = 1;
                        invalidate();

                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!isMove) {
                        isMove = true;
                        mStartTime = System.currentTimeMillis();
                        mAction = 1;
                        invalidate();
                    }
                    break;
            }
        }
        return result;
    }

}
