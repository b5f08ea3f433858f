/*
 * Arranges children in rows from left to right, starting a new row when a child's right edge would
 * pass the width from the spec. onMeasure computes each child's rect into mRects, and onLayout
 * applies them by index, so layout relies on the rects from the latest measure. Only the left and
 * top margins are added, and the measured size is the rows' extent unless a dimension is EXACTLY.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoEnterLayout extends FrameLayout {
	public AutoEnterLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public AutoEnterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public AutoEnterLayout(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Holds one rect per child, in child order, rebuilt on every measure.
	 */
	List<Rect> mRects;

	private void init() {
		mRects = new ArrayList<Rect>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure measures the children and sets a provisional width. The wrap test below
		// reads the children's sizes and the width from the spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mRects.clear();

		int childCount = this.getChildCount();
		int myHeight = 0;
		int myWidth = 0;
		int size = MeasureSpec.getSize(widthMeasureSpec);
		int size1 = MeasureSpec.getSize(heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int cl = 0;
		int ct = 0;

		// children are placed left to right and wrap to a new row when they exceed the width
		for (int i = 0; i < childCount; i++) {
			View v = this.getChildAt(i);
			int vw = v.getMeasuredWidth();
			int vh = v.getMeasuredHeight();
			int l = 0;
			int t = 0;
			int r = 0;
			int b = 0;
			// This cast is FrameLayout.LayoutParams, which is where leftMargin and topMargin come
			// from.
			LayoutParams lp = (LayoutParams) v.getLayoutParams();
			if (lp != null) {
				l = cl + lp.leftMargin;
				t = ct + lp.topMargin;
				r = l + vw;
				b = t + vh;
			} else {
				l = cl + 0;
				t = ct + 0;
				r = l + vw;
				b = t + vh;
			}

			// In UNSPECIFIED mode nothing wraps. Example: width 100, two 20-tall children 60 and
			// 50 wide: the second ends at 110, so it restarts at x 0, y 20, and the height becomes
			// 40.
			if (modeWidth != MeasureSpec.UNSPECIFIED && !(r <= size)) {
				cl = 0;
				// The new row starts below the lowest bottom so far, not just below the previous
				// child.
				ct = myHeight;

				if (lp != null) {
					l = cl + lp.leftMargin;
					t = ct + lp.topMargin;
					r = l + vw;
					b = t + vh;
				} else {
					l = cl + 0;
					t = ct + 0;
					r = l + vw;
					b = t + vh;
				}

				Rect rect = new Rect();
				rect.left = l;
				rect.top = t;
				rect.right = r;
				rect.bottom = b;
				mRects.add(rect);
				cl = r;
				myHeight = myHeight > b ? myHeight : b;
				myWidth = myWidth > r ? myWidth : r;
			} else {
				Rect rect = new Rect();
				rect.left = l;
				rect.top = t;
				rect.right = r;
				rect.bottom = b;
				mRects.add(rect);
				cl = r;
				myHeight = myHeight > b ? myHeight : b;
				myWidth = myWidth > r ? myWidth : r;
			}
		}

		// In EXACTLY mode the spec size wins, even if the rows need more or less space.
		myWidth = modeWidth == MeasureSpec.EXACTLY ? size : myWidth;
		myHeight = modeHeight == MeasureSpec.EXACTLY ? size1 : myHeight;
		
		this.setMeasuredDimension(myWidth , myHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).layout(mRects.get(i).left,
					mRects.get(i).top,
					mRects.get(i).right, mRects.get(i).bottom);
		}
	}
}
