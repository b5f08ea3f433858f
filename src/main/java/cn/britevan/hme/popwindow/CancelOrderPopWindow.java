/*
 * Centered confirm popup for cancelling an order; the caller's yes and no listeners run only when
 * the popup closes. A button click records which button was pressed (1 for no, 2 for yes) and the
 * clicked view, then calls dismiss. closeView calls the matching listener after super.closeView
 * and then clears the record. Each button stays inert until its setter is called, because the
 * setter attaches its click handler.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class CancelOrderPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;

	public CancelOrderPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.popwindow_cancel_order, null);
		setContentView(mView);
	}
    private int isClick=0;
    private View clickView = null;
	public void setCancelClickListener(View.OnClickListener listener) {
		mCancelClickListener = listener;

		mView.findViewById(R.id.popwindow_del_order_no).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=1;
					clickView=v;
					dismiss();
				}
			});
	}

	public void setOkClickListener(View.OnClickListener listener) {
		mOkClickListener = listener;

		mView.findViewById(R.id.popwindow_del_order_yes).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=2;
					clickView=v;
					dismiss();
				}
			});
	}
    @Override
	public void closeView(){
		super.closeView();
		  if (isClick==1){
			 if (mCancelClickListener!=null) mCancelClickListener.onClick(clickView);
		  }else if (isClick==2){
			  if (mOkClickListener!=null) mOkClickListener.onClick(clickView);
		  }
		// Reset so that a later close without a click does not fire the listener again.
		isClick=0;
		 clickView =null;
	}

}
