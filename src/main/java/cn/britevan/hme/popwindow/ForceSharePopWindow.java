/*
 * Shows a centered prompt that reuses the clear-dishes layout, with its message and OK label
 * replaced by share wording. Button taps only record which button was pressed and dismiss;
 * closeView then calls the matching caller listener once and resets the record.
 */
package cn.britevan.hme.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.R;

public class ForceSharePopWindow extends ShadowCenterPopWindow {

	private View mView;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;
	private int isClick = 0;
	private View clickView = null;
	
	@SuppressLint("InflateParams")
	public ForceSharePopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_clear_dishs, null);
		((TextView)mView.findViewById(R.id.popwindow_clear_dishs_content)).setText("亲，需要分享一下才能提现哦，这个小小的要求不过分吧:)，帮助我们推广未来还有返利哦");
		((TextView)mView.findViewById(R.id.popwindow_clear_dishs_ok)).setText("分享");
		setContentView(mView);
	}
	
	/**
	 * Also sets the cancel button to a plain dismiss. So setCancelClickListener must be called
	 * after this one, or the cancel callback is replaced and never fires.
	 */
	public void setOkClickListener(View.OnClickListener onClickListener){
		this.mOkClickListener = onClickListener;
		mView.findViewById(R.id.popwindow_clear_dishs_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choice codes: 1 is OK, 2 is cancel, and 0 means none, so closing the window any
				// other way calls no listener.
				isClick = 1;
				clickView = v;
				dismiss();
			}
		});
		mView.findViewById(R.id.popwindow_clear_dishs_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setCancelClickListener(View.OnClickListener onClickListener){
		this.mCancelClickListener = onClickListener;
		mView.findViewById(R.id.popwindow_clear_dishs_cancel).setOnClickListener(new View.OnClickListener() {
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
			if (mOkClickListener != null) {
				mOkClickListener.onClick(clickView);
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
