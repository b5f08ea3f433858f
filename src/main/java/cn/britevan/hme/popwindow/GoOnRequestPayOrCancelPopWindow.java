/*
 * Shows a modal dialog that cannot be dismissed by back or outside touch, offering to continue or
 * cancel a pending order payment. Continuing starts OrderPayService with the stored payment info;
 * showCenterPop stores that info before showing.
 */
package cn.britevan.hme.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.britevan.hme.R;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.service.OrderPayService;

public class GoOnRequestPayOrCancelPopWindow extends Dialog {

	private View mView;
	private CheckOrderPayInfo mCheckOrderPayInfo;
	
	public GoOnRequestPayOrCancelPopWindow(Context context) {
		super(context,R.style.InputDialog);
		mView = View.inflate(context, R.layout.popwindow_go_pay_or_cancel, null);
		setContentView(mView);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mView.findViewById(R.id.popwindow_go_pay_or_cancel_go_on).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service receives order set to "new" and the CheckOrderPayInfo from the last
				// showCenterPop. That value is null if the dialog was shown through plain show().
				Intent intent2 = new Intent();
				intent2.putExtra("order", "new");
				intent2.setClass(getContext(), OrderPayService.class);
				intent2.putExtra("checkOrderPayInfo", mCheckOrderPayInfo);
				getContext().startService(intent2);
				dismiss();
			}
		});
		mView.findViewById(R.id.popwindow_go_pay_or_cancel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button closes the dialog without starting the service, because back
				// and outside touches are disabled.
				cancel();
			}
		});
	}
	
	public void showCenterPop(CheckOrderPayInfo checkOrderPayInfo){
		this.mCheckOrderPayInfo = checkOrderPayInfo;
		show();
	}
}
