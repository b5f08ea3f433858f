/*
 * Centered popup offering two account types, with deferred dispatch. Clicking a button stores 1 or
 * 2 and the view, then dismisses. closeView runs the stored choice's listener after
 * super.closeView. A button does nothing until its setter is called, since the setter attaches its
 * handler.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ChooseAccountTypePopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mZFBClickListener;
	private View.OnClickListener mBankClickListener;

	public ChooseAccountTypePopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.popwindow_account_type, null);
		setContentView(mView);
	}
    /**
     * 0 means no pending choice; in closeView, 1 selects the ZFB listener and 2 the bank listener.
     */
    private int isClick=0;
    private View clickView = null;

	public void setZFBClickListener(View.OnClickListener listener) {
		mZFBClickListener = listener;

		mView
			.findViewById(R.id.popwindow_account_type_zfb)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=1;
					clickView=v;
					dismiss();
				}
			});
	}

	public void setBankClickListener(View.OnClickListener listener) {
		mBankClickListener = listener;

		mView
				.findViewById(R.id.popwindow_account_type_bank)
				.setOnClickListener(new View.OnClickListener() {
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
			  if (mZFBClickListener!=null) mZFBClickListener.onClick(clickView);
		  }else  if (isClick==2) {
			  if (mBankClickListener!=null) mBankClickListener.onClick(clickView);
		  }
		// Cleared after dispatch so the same choice cannot fire twice.
		isClick=0;
		 clickView =null;
	}
}
