/*
 * Shows a centered confirm prompt for giving up a payment. A yes or no tap records the choice and
 * dismisses; closeView then runs the matching caller listener once and resets the record.
 */
package cn.britevan.hme.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class GiveUpPayPopWindow extends ShadowCenterPopWindow {

	private View mView;
	private View.OnClickListener mGiveUpClickListener;
	private View.OnClickListener mCancelClickListener;
	private int isClick = 0;
	private View clickView = null;
	
	@SuppressLint("InflateParams")
	public GiveUpPayPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_give_up_pay, null);
		setContentView(mView);
	}
	
	/**
	 * Also sets "no" to a plain dismiss. Calling setCancelClickListener afterward replaces that
	 * handler, so the cancel callback only fires with that order.
	 */
	public void setGiveUpClickListener(View.OnClickListener onClickListener){
		this.mGiveUpClickListener = onClickListener;
		mView.findViewById(R.id.popwindow_give_up_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = 1;
				clickView = v;
				dismiss();
			}
		});
		mView.findViewById(R.id.popwindow_give_up_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setCancelClickListener(View.OnClickListener onClickListener){
		this.mCancelClickListener = onClickListener;
		mView.findViewById(R.id.popwindow_give_up_no).setOnClickListener(new View.OnClickListener() {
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
			if (mGiveUpClickListener != null) {
				mGiveUpClickListener.onClick(clickView);
			}
		} else if (isClick == 2) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(clickView);
			}
		}
		isClick = 0;
		clickView = null;
	}
}
