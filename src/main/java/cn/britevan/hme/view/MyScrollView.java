package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to its listener.
 */
public class MyScrollView extends ScrollView {

	private OnScrollChangeListener mOnScrollChangeListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollChangeListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		mOnScrollChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
