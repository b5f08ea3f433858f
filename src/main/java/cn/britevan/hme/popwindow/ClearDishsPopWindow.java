/*
 * Centered confirm popup for clearing dishes. Button clicks record the choice in isClick and
 * dismiss, and closeView calls the matching stored listener after super.closeView(), then resets
 * the state.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ClearDishsPopWindow extends ShadowCenterPopWindow {

	private View mView;
	private View.OnClickListener mCancelClickListener;
	private View.OnClickListener mOkClickListener;
	private int isClick = 0;//0,关闭；1，确认；2，取消
	private View clickView = null;
	public ClearDishsPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_clear_dishs, null);
		setContentView(mView);
	}
	
	/**
	 * 设置确定监听
	 */
	public void setOkClickListener(View.OnClickListener clickListener) {
		mOkClickListener = clickListener;
		mView.findViewById(R.id.popwindow_clear_dishs_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = 1;
				clickView = v;
				dismiss();
			}
		});
		// Cancel first gets a handler that only dismisses with isClick left at 0, so no cancel
		// listener runs. Calling setCancelClickListener afterwards replaces it with one that
		// records 2.
		mView.findViewById(R.id.popwindow_clear_dishs_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setCancelClickListener(View.OnClickListener clickListener) {
		mCancelClickListener = clickListener;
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
		if(isClick == 1){
			if(mOkClickListener != null)
				mOkClickListener.onClick(clickView);
		}else if(isClick == 2){
			if(mCancelClickListener != null)
				mCancelClickListener.onClick(clickView);
		}
		// Reset after each close, so a later close without a button click runs no listener.
		isClick = 0;
		clickView = null;
	}
}
