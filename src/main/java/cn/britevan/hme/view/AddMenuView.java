/*
 * A container that draws a filled pill shape behind its first child, expected to be a TextView,
 * and centers that child horizontally within it. The width is the child's width plus half its
 * height, and the height is the child's height. The corner radius is half the height, which makes
 * the two ends semicircular. setBackgroundColor changes only the pill's paint color. setTextShow
 * and setTextColor reach the child only when it is a TextView.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

public class AddMenuView extends ViewGroup {
    private RectF mRectF;
    private int defaultWidth = 0;
    private int defaultHeight = 0;
    private int newWidth = 0;
    private Paint mShowPaint;

    public AddMenuView(Context context) {
        super(context);
        init();
    }

    public AddMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRectF = new RectF();
        mShowPaint = new Paint();
        mShowPaint.setAntiAlias(true);/* 设置画笔的锯齿效果 */
        mShowPaint.setFilterBitmap(true);
        mShowPaint.setDither(true);
        mShowPaint.setStyle(Paint.Style.FILL);
        mShowPaint.setColor(getResources().getColor(R.color.commmon_text));
    }

    @Override
    public void setBackgroundColor(int color) {
        mShowPaint.setColor(color);
        invalidate();
    }

    public void setTextShow(String s) {
        if (getChildCount() > 0 && getChildAt(0) instanceof TextView) {
            TextView tv = (TextView) getChildAt(0);
            tv.setText(s);
        }
    }

    public void setTextColor(int color) {
        if (getChildCount() > 0 && getChildAt(0) instanceof TextView) {
            TextView tv = (TextView) getChildAt(0);
            tv.setTextColor(color);
        }
    }

    /**
     * The view's own size comes only from its first child, not from the parent's measure specs.
     * Example: a 120×40 child gives a 140×40 view, with the pill rectangle spanning 0–139 by 0–39.
     * With no child, the previous sizes, initially 0, are reused.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() >= 1) {
            defaultWidth = getChildAt(0).getMeasuredWidth();
            defaultHeight = getChildAt(0).getMeasuredHeight();
        }
        newWidth = defaultWidth + defaultHeight / 2;
        setMeasuredDimension(newWidth, defaultHeight);
        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = newWidth - 1;
        mRectF.bottom = defaultHeight - 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Half of the extra width goes on each side. For a 120×40 child: (140 − 120) / 2 + 0.5 =
        // 10.5, which truncates to 10, so the child spans x 10 to 130.
        int range = (int) ((newWidth - defaultWidth) / 2f + 0.5f);
        if (getChildCount() >= 1) {
            View v = getChildAt(0);
            v.layout(range, 0, range + v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn in dispatchDraw before the children so the pill sits behind the text. A ViewGroup
        // skips onDraw by default unless it has a background, so drawing here still happens. The
        // radius uses integer division, so a height of 41 gives a radius of 20.
        canvas.drawRoundRect(mRectF, defaultHeight / 2, defaultHeight / 2, mShowPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
