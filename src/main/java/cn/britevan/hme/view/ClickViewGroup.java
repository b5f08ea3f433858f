/*
 * Tracks press timing for a FrameLayout from touch events that it or its children consume, and
 * counts presses the layout handles itself. On DOWN, dispatchTouchEvent records a start time and
 * phase and sets isDraw so that dispatchDraw keeps scheduling frames; on UP it records a new start
 * time. For each DOWN it handles on a view with an id, onTouchEvent sends a statistics event keyed
 * by the id's resource entry name and tagged with the context's class name. It returns
 * FrameLayout's result unchanged.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

public class ClickViewGroup extends FrameLayout {
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint mShowPaint;

    private Paint mPaint;

    /**
     * Press duration in ms; it is also written to the log on each handled DOWN.
     */
    private int mDurtion = 200;//按下过渡时间 ms
    private int mBackDurtion = 0;//动画反悔效果播放了多久
    private long mStartTime;//启动时间控制动画

    /**
     * -1 before the first press, 0 after a handled DOWN and 1 after a handled UP.
     */
    private int mAction = -1;//0 按下，1 抬起
    private int mAlpha = 0;
    private int mBackAlpha = 0;

    public ClickViewGroup(Context context) {
        super(context);
        init(context);
    }

    public ClickViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickViewGroup(Context context, AttributeSet attrs, int defStyle) {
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
        mPaint.setColor(getResources().getColor(R.color.black));
        // Black paint starting at alpha 0 with SRC_IN, which keeps the paint only where the
        // destination already has pixels.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setAlpha(0);
    }

    boolean isDraw = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // While isDraw is set, each draw pass posts another invalidation, giving a redraw every
        // frame.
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
        // super returns true when this group or any child consumed the event, so the phase also
        // changes on touches that children handle.
        boolean result = super.dispatchTouchEvent(event);
        if (result) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Loggers.e("ACTION_DOWN "+mDurtion);
                    mStartTime = System.currentTimeMillis();
                    mAction = 0;
                    isDraw = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Loggers.e("ACTION_MOVE");
                    break;
                // ACTION_CANCEL is not among the cases, so a cancelled gesture leaves mAction at
                // 0.
                case MotionEvent.ACTION_UP:
                    Loggers.e("ACTION_UP "+mBackDurtion);
                    mStartTime = System.currentTimeMillis();
                    mAction = 1;
                    invalidate();
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //统计计数
        boolean flag = super.onTouchEvent(event);
        // Counts only a DOWN that this group itself handled. The id's entry name is the event key,
        // and a view with no id is not counted.
        if (flag && event.getAction() == MotionEvent.ACTION_DOWN && getId() != NO_ID) {
            String key = getResources().getResourceEntryName(getId());
            Map<String, String> values = new HashMap<>();
            values.put("activity", getContext().getClass().getSimpleName());
            UmengUtil.onEventValue(getContext(), key, values, 1);
            Loggers.e("已统计计数事件=" + key);
        }

        return flag;
    }

}
