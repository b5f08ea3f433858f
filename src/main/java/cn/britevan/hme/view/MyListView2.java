/*
 * List view subclass of PullToRefreshBase1 that returns null for all five loading, fail and
 * no-data views and does nothing on scroll or state callbacks. Its only own behaviour is giving
 * the inner list the transparent color resource as cache color hint.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.britevan.hme.R;

/**
 * 下拉刷新ListView
 */
public class MyListView2 extends PullToRefreshBase1 {

	public MyListView2(Context context) {
		super(context);
		init();
	}

	public MyListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each constructor calls this after the base constructor, so getListView is used only after
	 * the base class has been built.
	 */
	private void init(){
		getListView().setCacheColorHint(getContext().getResources().getColor(R.color.transparent));
	}

	@Override
	public View getTopLoadingView() {
		return null;
	}

	@Override
	public View getBottomLoadingView() {
		return null;
	}

	@Override
	public View getLoadingView() {
		return null;
	}

	@Override
	public View getLoadFailView() {
		return null;
	}

	@Override
	public View getNoDataView() {
		return null;
	}

	@Override
	public void loadingScroll(int scrollValue) {

	}

	@Override
	public void stateChanged(int state) {

	}
}
