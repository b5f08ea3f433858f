/*
 * Lays out its children as a centred grid. onMeasure counts rows from the child count and column
 * count and sizes the view to fit them. onLayout walks the children in order, filling each row
 * left to right and centring each child on an evenly spaced column point. Row height comes from
 * the first child's measured width, so cells are treated as square. Callers fetch or create image
 * cells by position through getImageView, then trim surplus cells with removeOverImageview, which
 * relies on the last index passed to getImageView; item clicks are reported by child position once
 * setItemClickListener has been called.
 */
package cn.britevan.hme.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.britevan.hme.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CenterShowGridView extends ViewGroup {
    private Context mContext;
    /**
     * Must be at least 1, because onMeasure divides by it when counting rows.
     */
    private int mCulomNums = 3;//列数
    private int mLines = 1;//行数
    private int mRange = 0;//范围

    private int mWidth, mHeight;//整个控件宽高
    /**
     * Whenever there are children, onMeasure overwrites mHoriSpacing with the first child's
     * measured width, and it then serves as the row's cell height. init replaces the vertical
     * default with 30dp.
     */
    private int mHoriSpacing = 10, mVertSpacing = 10;//行间距 列距
    private List<Rect> mRects;

    private childrenClick mClick;
    private boolean mNeedClick;
    private ItemClickListener mItemClickListener;
    /**
     * Last index passed to getImageView; removeOverImageview keeps children up to and including
     * it.
     */
    private int mIndexAdd;

    public CenterShowGridView(Context context) {
        super(context);
        init(context);
    }

    public CenterShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterShowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mClick = new childrenClick();
        mNeedClick = false;
        mRects = new ArrayList<>();
        mVertSpacing = CommonUtils.dip2px(mContext, 30);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //获得父视图广播的位置与长宽
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (getChildCount() > 0) {
            // On the next measure pass, any value set through setHoriSpacing is replaced here
            // whenever a child exists.
            mHoriSpacing = getChildAt(0).getMeasuredWidth();
        }

        // Ceiling division: 7 children in 3 columns gives (7 + 2) / 3 = 3 rows, and no children
        // gives 0 rows and a height of 0.
        mLines = (getChildCount() + (mCulomNums - 1)) / mCulomNums;
        // Each row takes one cell height plus one vertical gap, so 3 rows of 200px cells with 90px
        // gaps give 870px. The width is the parent's spec size, whatever the spec mode.
        mHeight = mLines * mHoriSpacing + mLines * mVertSpacing;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop = 0;
        int col = 0;
        int index = 0;
        mRects.clear();
        for (int i = 0; i < mLines; i++) {
            col = 0;
            while (col < mCulomNums && index < getChildCount()) {
                // Splits the width into (columns * 2) equal units and centres column c at unit 2c
                // + 1. With 3 columns and width 600, centres fall at 100, 300 and 500.
                int cx = (int) (mWidth / (mCulomNums * 2f) * (col * 2 + 1));
                View v = getChildAt(index++);

                int ls = cx - v.getMeasuredWidth() / 2;
                int rs = ls + v.getMeasuredWidth();
                // The bottom edge adds the child's bottom padding to its measured height.
                v.layout(ls, childTop, rs, childTop + v.getMeasuredHeight() + v.getPaddingBottom());
                col++;
            }
            // Steps down by the same cell height plus gap used in onMeasure, so the rows fill the
            // measured height.
            childTop += mVertSpacing + mHoriSpacing;
        }
    }

    /**
     * Returns the child at index, or appends one new centre-cropped ImageView when index is past
     * the end. Only one view is appended, so it lands at position index only when index equals the
     * current child count.
     */
    public ImageView getImageView(int index) {
        mIndexAdd = index;
        ImageView iv;
        if (index + 1 > getChildCount()) {
            iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            addClickListener(iv);
            addView(iv);
        } else {
            iv = (ImageView) getChildAt(index);
        }
        return iv;
    }

    public void setHoriSpacing(int px) {
        this.mHoriSpacing = px;
    }

    public void setVertSpacing(int px) {
        this.mVertSpacing = px;
    }

    public void setCulomNums(int size) {
        this.mCulomNums = size;
    }

    /**
     * Removes from the end downward so earlier positions stay valid: with 5 children and a last
     * index of 2, positions 4 and then 3 are removed.
     */
    public void removeOverImageview() {
        if (getChildCount() > mIndexAdd + 1) {
            for (int i = getChildCount() - 1; i > mIndexAdd; i--) {
                removeViewAt(i);
            }
        }
    }

    public void addClickListener(View v) {
        if (mNeedClick) {
            v.setOnClickListener(mClick);
        }
    }

    /**
     * Turns on wiring for later additions and attaches the shared listener to every existing
     * child.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
        mNeedClick = true;
        for (int i = 0; i < getChildCount(); i++) {
            addClickListener(getChildAt(i));
        }
    }

    /**
     * Finds the clicked view's position by a linear scan of the children. Nothing is reported if
     * no listener is set or the view is no longer a child.
     */
    public class childrenClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(CenterShowGridView.this, i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only this one-argument overload wires clicks, so children added through other addView
     * overloads get the listener only when setItemClickListener runs.
     */
    @Override
    public void addView(View child) {
        addClickListener(child);
        super.addView(child);
    }

    public interface ItemClickListener {
        void onItemClick(View parent, int index);
    }
}
