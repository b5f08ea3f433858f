/*
 * Dialog pinned to the bottom of the screen at full width, with a helper that opens the soft
 * keyboard for a given view after a short delay.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.britevan.hme.R;

public class ShadowInputDialog extends Dialog {
	/**
	 * getWindow is usable here because field initializers run after the Dialog constructor has
	 * created the window.
	 */
	private Window window = getWindow();
	private View mView;

	public ShadowInputDialog(Activity context) {
		super(context, R.style.InputDialog);
		this.window.setGravity(Gravity.BOTTOM);
		window.getAttributes().width = LayoutParams.MATCH_PARENT;
	}

	@Override
	public void setContentView(View view) {
		this.mView = view;
		super.setContentView(view);
	}

	@Override
	public void show() {
		super.show();
	}

	public void showInputView(final View view) {
		// Does nothing until a content view has been set.
		if (getContext() == null || mView == null)
			return;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Runs 150 ms later on the view's queue and asks for the keyboard with no
					// extra flags.
					imm.showSoftInput(view, 0);
				}
			}
		}, 150);
	}
}
