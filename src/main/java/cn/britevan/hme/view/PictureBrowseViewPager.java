/*
 * A ViewPager for a looping picture browser backed by PictureBrowsePagerAdapter, whose pages
 * repeat in runs of the picture count. setCurrentItem maps a picture index to a page near the
 * middle of the page range, and page selections are mapped back to picture indexes for the
 * caller's listener. A setCurrentItem call made before any adapter exists is stored and applied in
 * setAdapter. With one picture or none, drag moves are kept from reaching the pager.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.britevan.hme.adapter.PictureBrowsePagerAdapter;

public class PictureBrowseViewPager extends ViewPager {
	private OnPageChangeListener mPageChangeListener;
	/**
	 * needLoad and mindex hold an item requested before an adapter was set.
	 */
	private boolean needLoad = false;
	private int mindex = 0;
	private boolean isIntercept = false;

	public PictureBrowseViewPager(Context context) {
		super(context);
	}

	public PictureBrowseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// with a single picture, move events are swallowed so the pager does not scroll
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(getAdapter() != null && getAdapter() instanceof PictureBrowsePagerAdapter){
				PictureBrowsePagerAdapter p = (PictureBrowsePagerAdapter) getAdapter();
				if(p.getDataSize()<=1){
					// The flag lasts until the up event; down and up still reach the pager, so
					// taps keep working.
					isIntercept = true;
					return super.dispatchTouchEvent(ev);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isIntercept){
				isIntercept = false;
				return super.dispatchTouchEvent(ev);
			}
			break;
			// Returning true marks the move as handled without the pager ever seeing it, so it
			// cannot drag.
			case MotionEvent.ACTION_MOVE:
				if(isIntercept){
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (needLoad) {
			// Now that an adapter exists, the stored picture index is mapped to a page.
			this.setCurrentItem(mindex);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (this.getAdapter() != null) {
			if(getAdapter() instanceof PictureBrowsePagerAdapter){
				PictureBrowsePagerAdapter padapter = (PictureBrowsePagerAdapter) getAdapter();
				// With no pictures there is no page to show.
				if (padapter.getDataSize() == 0) return;
				// Starts at the middle of the large count, rounded down to a multiple of the
				// picture count, so position startPoint shows picture 0. With count 1000 and 3
				// pictures: 500 - 500 % 3 = 498.
				int halfcount = getAdapter().getCount() / 2;
				int startPoint = halfcount
						- (halfcount % padapter.getDataSize());
				// With 3 pictures and start 498, item 1 goes to page 499; any item at or past the
				// picture count goes to the last picture, page 500.
				super.setCurrentItem(item >= padapter.getDataSize() ? (startPoint
						+ padapter.getDataSize() - 1) : (startPoint + item));
			}
		} else {
			mindex = item;
			needLoad = true;
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mPageChangeListener = listener;
		// The caller's listener is kept and an internal one is registered instead, so only
		// onPageSelected reaches the caller.
		super.setOnPageChangeListener(new PictrueChangeListener());
	}

	public class PictrueChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (mPageChangeListener != null && getAdapter() instanceof PictureBrowsePagerAdapter) {
				PictureBrowsePagerAdapter padapter = (PictureBrowsePagerAdapter) getAdapter();
				// This works out to position modulo the picture count: with 3 pictures, page 500
				// gives 0, then 3, then index 2, and page 498 gives index 0.
				int pos = (position+1) % padapter.getDataSize(); 
						if(pos == 0){
							pos=padapter.getDataSize();
						}
				mPageChangeListener.onPageSelected(pos-1);
			}
		}
	}
}
