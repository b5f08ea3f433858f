/*
 * Adds a timed press tint and press counting to a TextView, with the tint drawn under the text.
 * Styled attributes give the tint colour, an optional drawable used in its place, and the peak
 * alpha. A handled DOWN starts a ramp that onDraw turns into an alpha each frame. The first MOVE,
 * UP or CANCEL starts a fade back over as long as the ramp ran, and dispatchDraw keeps requesting
 * frames until the fade ends. A handled DOWN on a view with an id also sends a statistics event
 * keyed by its resource entry name.
 */
package cn.britevan.hme.view;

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
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

public class ClickTextView extends TextView {
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint mShowPaint, mClearPaint;

    private Paint mPaint;
    private Drawable mDrawable;

    /**
     * Ramp length in ms; the tint reaches mClickColorAlpha after this many milliseconds.
     */
    private int mDurtion = 100;//按下过渡时间 ms
    private int mBackDurtion = 0;//动画反悔效果播放了多久
    private long mStartTime;//启动时间控制动画

    private int mAction = -1;//0 按下，1 抬起
    private int mAlpha = 0;
    private int mBackAlpha = 0;
    /**
     * Both stay 0 with the one-argument constructor, which skips initAttr, so the tint is
     * transparent and its alpha never rises above 0.
     */
    private int mClickColor = 0, mClickColorAlpha = 0;

    public ClickTextView(Context context) {
        super(context);
        init(context);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        init(context);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs);
        init(context);
    }

    private void init(Context context) {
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
        // setColor also sets the paint's alpha from the colour, so the setAlpha below and the one
        // in onDraw replace the colour's own alpha with the animated value.
        mPaint.setColor(mClickColor);
        mPaint.setAlpha(0);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Reads by position within the click_text_view styleable: 0 is the tint colour (default
        // the black resource), 1 an optional drawable, and 2 the peak alpha on the 0-255 scale
        // (default 50).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.click_text_view);
        int textColor = getResources().getColor(R.color.black);
        mClickColor = ta.getColor(0, textColor);
        mClickColorAlpha = ta.getInteger(2, 50);
        mDrawable = ta.getDrawable(1);
        ta.recycle();
    }

    boolean isDraw = false;
    private boolean isMove = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with the default peak of 50: released after 40ms, the ramp gives 50 * 40 / 100 =
        // 20 and mBackDurtion 40. After 20ms of fade the alpha is 20 - 10 = 10, and at 40ms it is
        // 0 and redrawing stops.
        switch (mAction) {
            case 0:
                long spTime = System.currentTimeMillis() - mStartTime;
                if (spTime <= mDurtion) {
                    mAlpha = (int) (mClickColorAlpha * (spTime * 1f / mDurtion));
                    mBackDurtion = (int) spTime;
                } else {
                    mAlpha = mClickColorAlpha;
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

        // With no drawable the tint is a solid rectangle in the click colour. Otherwise the
        // drawable is stretched over the whole view and faded instead.
        if (mDrawable == null) {
            mPaint.setAlpha(mAlpha);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        } else {
            mDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mDrawable.setAlpha(mAlpha);
            mDrawable.draw(canvas);
        }
        // Called last so the text is drawn over the tint. View.draw paints the background earlier,
        // so the tint sits between background and text.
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
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Animation and counting happen only when TextView reports the event as handled.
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
                    // isMove lets only the first MOVE, UP or CANCEL after a DOWN start the fade,
                    // so later events do not restart it.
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
