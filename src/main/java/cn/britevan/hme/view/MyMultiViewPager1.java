package cn.britevan.hme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that shows the neighbouring pages at its sides: setMagin is the inset at left and
 * right through which they show, setViewMagin the gap between pages.
 */
public class MyMultiViewPager1 extends ViewPager {

	public MyMultiViewPager1(Context context) {
		super(context);
	}

	public MyMultiViewPager1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMagin(int margin) {
		setClipToPadding(false);
		setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
	}

	public void setViewMagin(int margin) {
		setPageMargin(margin);
	}
}
