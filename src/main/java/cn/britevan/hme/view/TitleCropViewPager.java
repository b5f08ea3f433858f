package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the tabbed screens (login, my orders, collections, …): its pages are its child views,
 * one per title. While it scrolls it moves the title slot of the PagerTitleCropView and the bar
 * of the HorizontalScrollBar along, and a tap on a title turns to that page.
 */
public class TitleCropViewPager extends MyViewPager {

	private HorizontalScrollBar mScrollBar;
	private PagerTitleCropView mTitleCropView;

	public TitleCropViewPager(Context context) {
		super(context);
	}

	public TitleCropViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleCropViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHorizontalScrollBar(HorizontalScrollBar scrollBar) {
		mScrollBar = scrollBar;
		if (scrollBar != null) {
			scrollBar.setTitleSize(getChildCount());
		}
		updateTitles();
	}

	public void setPagerTitleCropView(PagerTitleCropView titleCropView) {
		mTitleCropView = titleCropView;
		if (titleCropView != null) {
			if (getChildCount() > 0) {
				titleCropView.setTitleSize(getChildCount());
			}
			titleCropView.setTitleItemClickListener(new PagerTitleCropView.TitleItemClickListener() {
				@Override
				public void onTitleClick(int index) {
					setCurrentPage(index, true);
				}
			});
		}
		updateTitles();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateTitles();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateTitles();
	}

	/** The scrolled fraction of all pages is the fraction of the title row to move the slot by. */
	private void updateTitles() {
		if (getWidth() == 0 || getChildCount() == 0) {
			return;
		}
		float fraction = getScrollX() / (float) (getWidth() * getChildCount());
		if (mScrollBar != null) {
			mScrollBar.setScrollBarX(fraction);
		}
		if (mTitleCropView != null) {
			mTitleCropView.moveTo(fraction * mTitleCropView.getWidth());
		}
	}
}
