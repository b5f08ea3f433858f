/*
 * Centered confirmation popup for adding dishes. It reuses the scan-shop-or-in-shop layout and
 * replaces that layout's title text in the constructor. It also carries a HoldInfo, which the
 * caller sets before showing and reads back in a listener. A click on the confirm or cancel button
 * stores 1 or 2 and the view, then dismisses; closeView invokes the stored listener after
 * super.closeView and resets the state.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.HoldInfo;

public class ChooseIsAddDishPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mGoScanClickListener;
	private View.OnClickListener mCancelClickListener;
	/**
	 * Not read anywhere in this class; it is only stored and returned for callers.
	 */
	private HoldInfo mHoldInfo;

	public ChooseIsAddDishPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.pop_window_choose_scan_shop_or_in_shop, null);
		setContentView(mView);
		
		// Assigns the field declared at the end of the class; the title is set once here and no
		// method changes it.
		title = (TextView)mView.findViewById(R.id.pop_window_scan_shop_or_in_shop_title);
		title.setText("确定要加菜吗？");
	}

	public void setHoldInfo(HoldInfo holdInfo) {
		mHoldInfo = holdInfo;
	}

	public HoldInfo getHoldInfo() {
		return mHoldInfo;
	}

	private int isClick = 0;
	private View clickView = null;

	/**
	 * Wires the layout's go-scan button to act as the add-dish confirm button.
	 */
	public void setAddDishClickListener(View.OnClickListener listener) {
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
		isClick = 0;
		clickView = null;
	}
	private TextView title;

}
