/*
 * Adapts MyListView1 for the older screens. The constructor limits it to the top pull, and
 * setonRefreshListener wraps the screen's one-method listener in an OnRefreshLoadListener whose
 * load-more does nothing.
 */
package cn.britevan.hme.components;

import android.content.Context;
import android.util.AttributeSet;

import cn.britevan.hme.view.MyListView1;

/**
 * The older screens' pull-to-refresh list, on MyListView1. These screens add and drive their own
 * loading footer and do their own paging, so the list's footer is off and only a pull refreshes.
 */
public class MyListView extends MyListView1 {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(MODE_TOP);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setOnRefreshLoadListener(new OnRefreshLoadListener() {
			@Override
			public void onRefresh() {
				// Called for each pull that MyListView1 reports.
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Pull-to-refresh callback; declared here because the screens import it by this class's name.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Ends the refresh that a pull started; lastUpdated is not shown.
	 */
	public void onRefreshComplete(String lastUpdated) {
		// Delegates to MyListView1's own completion, which ends the refresh state.
		onRefreshComplete();
	}
}
