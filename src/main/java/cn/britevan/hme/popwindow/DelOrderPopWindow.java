/*
 * Centered popup confirming an order deletion. The no and yes buttons store 1 or 2 in isClick and
 * dismiss. closeView then calls the cancel or ok listener after super.closeView() and clears the
 * state for the next showing.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class DelOrderPopWindow extends ShadowCenterPopWindow {

	private View mView;
	private View.OnClickListener mCancelClickListener;
	private View.OnClickListener mOkClickListener;
	
	private int isClick = 0;//0,关闭；1，取消；2，确定
	private View clickView = null;
	
	public DelOrderPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_del_order, null);
		setContentView(mView);
	}
	
	/**
	 * Until this setter runs, the no button has no click handler.
	 */
	public void setCancelClickListener(View.OnClickListener clickListener) {
		mCancelClickListener = clickListener;
		mView.findViewById(R.id.popwindow_del_order_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = 1;
				clickView = v;
				dismiss();
			}
		});
	}
	
	public void setOkClickListener(View.OnClickListener clickListener) {
		mOkClickListener = clickListener;
		mView.findViewById(R.id.popwindow_del_order_yes).setOnClickListener(new View.OnClickListener() {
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
			if(mCancelClickListener != null)
				mCancelClickListener.onClick(clickView);
		}else if(isClick == 2){
			if(mOkClickListener != null)
				mOkClickListener.onClick(clickView);
		}
		isClick = 0;
		clickView = null;
	}
}
