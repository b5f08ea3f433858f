/*
 * Wraps a FrameLayout so that press drawing and the final touch result are delegated to a
 * ClickViewGroupControl bound to this view, while the layout itself counts a statistics event on
 * each handled press. The control draws in onDraw, and dispatchDraw keeps scheduling redraws while
 * the control reports isDraw, which drives its animation frame by frame. onTouchEvent first lets
 * FrameLayout handle the event, records the count, then hands both the event and that result to
 * the control, whose return value is what the framework sees.
 */
package cn.britevan.hme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.britevan.hme.control.ClickViewGroupControl;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

public class ClickFrameLayout extends FrameLayout {
    private ClickViewGroupControl mControl;

    public ClickFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ClickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClickFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attributes here. Attributes reach the control
        // before its init runs.
        mControl = new ClickViewGroupControl(this);
        mControl.initAttr(context, attrs);
        mControl.init(context);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before FrameLayout's own onDraw and before children are dispatched, so children
        // paint over whatever the control draws.
        mControl.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mControl.isDraw()) {
            postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //统计计数
        boolean flag = super.onTouchEvent(event);
        if (flag && event.getAction() == MotionEvent.ACTION_DOWN && getId() != NO_ID) {
            // The view's resource entry name is used as the statistics event key; a view with no
            // id (NO_ID) is not counted.
            String key = getResources().getResourceEntryName(getId());
            Map<String, String> values = new HashMap<>();
            values.put("activity", getContext().getClass().getSimpleName());
            UmengUtil.onEventValue(getContext(), key, values, 1);
            Loggers.e("已统计计数事件=" + key);
        }

        return mControl.onTouchEvent(event, flag);
    }
}
