/*
 * Confirmation dialog for paying an order: "yes" opens the self-help bill screen for the order
 * given to showCenterPop, and "no" cancels the dialog. The order sits in a field between
 * showCenterPop and the click, so callers should use showCenterPop rather than plain show. When
 * the dialog's context is MainActivity, all other activities are finished and the bill fragment is
 * shown inside MainActivity. Any other context starts SelfHelpBillActivity instead.
 */
package cn.britevan.hme.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.SelfHelpBillActivity;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.SelfHelpBillFragment;
import cn.britevan.hme.model.OrderPayInfo;

public class CanPayPopWindow extends Dialog {

	private View mView;
	/**
	 * Set by showCenterPop and read in the yes handler; it keeps the previous order until
	 * showCenterPop replaces it.
	 */
	private OrderPayInfo mCheckOrderPayInfo;

	public CanPayPopWindow(Context context) {
		super(context, R.style.InputDialog);

		mView = View.inflate(context, R.layout.popwindow_can_pay, null);
		setContentView(mView);

		mView.findViewById(R.id.popwindow_can_pay_yes).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getContext() instanceof MainActivity) {
						AppManager.getAppManager().finishActivityNot(
							MainActivity.class);
                        OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(
							MainActivity.class.getName());
						// If MainActivity is not registered, or is not a BaseFragmentActivity,
						// nothing opens and the dialog only dismisses.
						if (bFragmentActivity != null && bFragmentActivity instanceof BaseFragmentActivity) {
							BaseFragmentActivity bfa = (BaseFragmentActivity)bFragmentActivity;
							Intent intent = new Intent();
							intent.putExtra("payInfo",
								mCheckOrderPayInfo);
							bfa.startShowFragment(
								SelfHelpBillFragment.newIntence(),
								intent);
						}
					} else {
						Intent intent = new Intent();
	
						intent.putExtra("payInfo", mCheckOrderPayInfo);
						intent.setClass(getContext(),
							SelfHelpBillActivity.class);
						getContext().startActivity(intent);
					}

					// Runs on both branches, so the dialog closes whether or not a screen was
					// opened.
					dismiss();
				}
			});

		mView.findViewById(R.id.popwindow_can_pay_no).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
	}

	public void showCenterPop(OrderPayInfo info) {
		mCheckOrderPayInfo = info;

		show();
	}
}
