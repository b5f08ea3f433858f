/*
 * Centered popup for choosing between going to an order and scanning another code, with both
 * listeners deferred to closeView. Each setter attaches its button's handler, which records 1 or 2
 * and the view, then dismisses. closeView calls super.closeView, runs the recorded listener, and
 * then resets.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ChooseOrderOrScanPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mGoOrderClickListener;
	private View.OnClickListener mOtherScanClickListener;

	public ChooseOrderOrScanPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.pop_window_choose_order_or_scan, null);
		setContentView(mView);
	}

	/**
	 * 0 means nothing is pending, so closing without a click invokes no listener.
	 */
	private int isClick = 0;
	private View clickView = null;

	public void setGoOrderClickListener(View.OnClickListener listener) {
		mGoOrderClickListener = listener;

		mView.findViewById(R.id.pop_window_order_or_scan_go_order).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick = 1;
					clickView = v;
					dismiss();
				}
			});
	}
	
	/**
	 * Until this is called, the scan button has no click handler.
	 */
	public void setOtherScanClickListener(View.OnClickListener listener) {
		mOtherScanClickListener = listener;

		mView.findViewById(R.id.pop_window_order_or_scan_go_scan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick = 2;
					clickView = v;
					dismiss();
				}
			});
	}

	@Override
	public void closeView() {
		super.closeView();
		if (isClick == 1) {
			if (mGoOrderClickListener != null) mGoOrderClickListener.onClick(clickView);
		} else if (isClick == 2) {
			if (mOtherScanClickListener != null) mOtherScanClickListener.onClick(clickView);
		}
		isClick = 0;
		clickView = null;
	}
}
