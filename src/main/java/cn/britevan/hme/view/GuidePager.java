package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the first-run guide: its pages are its child views. While it scrolls it drives the
 * cross-fade of the DoubleScrollBar from page now towards page now + 1.
 */
public class GuidePager extends MyViewPager {

	private DoubleScrollBar mDoubleScrollBar;

	public GuidePager(Context context) {
		super(context);
	}

	public GuidePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuidePager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDoubleScrollBar(DoubleScrollBar doubleScrollBar) {
		mDoubleScrollBar = doubleScrollBar;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mDoubleScrollBar == null || getWidth() == 0 || getChildCount() < 2) {
			return;
		}
		float position = l / (float) getWidth();
		int now = Math.min((int) position, getChildCount() - 2);
		mDoubleScrollBar.setScrollBarX(now, now + 1, position - now, position / (getChildCount() - 1));
	}
}
