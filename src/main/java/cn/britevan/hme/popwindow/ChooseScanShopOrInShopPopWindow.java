/*
 * Centered popup asking whether to go scan or cancel. It shares its layout with
 * ChooseIsAddDishPopWindow but leaves the title unchanged. A button click stores 1 or 2 and the
 * clicked view, then dismisses. closeView runs the stored listener only after super.closeView,
 * then clears the record.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ChooseScanShopOrInShopPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mGoScanClickListener;
	private View.OnClickListener mCancelClickListener;

	public ChooseScanShopOrInShopPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.pop_window_choose_scan_shop_or_in_shop, null);
		setContentView(mView);
	}

	/**
	 * Pending choice: 0 none, 1 go scan, 2 cancel.
	 */
	private int isClick = 0;
	private View clickView = null;

	public void setGoScanClickListener(View.OnClickListener listener) {
		mGoScanClickListener = listener;

		mView.findViewById(R.id.pop_window_scan_shop_or_in_shop_go_scan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick = 1;
					clickView = v;
					dismiss();
				}
			});
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
		mCancelClickListener = listener;

		mView.findViewById(R.id.pop_window_scan_shop_or_in_shop_cancel).setOnClickListener(new View.OnClickListener() {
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
			if (mGoScanClickListener != null) mGoScanClickListener.onClick(clickView);
		} else if (isClick == 2) {
			if (mCancelClickListener != null) mCancelClickListener.onClick(clickView);
		}
		// Reset after dispatch so that a repeat close cannot call the listener again.
		isClick = 0;
		clickView = null;
	}
}
