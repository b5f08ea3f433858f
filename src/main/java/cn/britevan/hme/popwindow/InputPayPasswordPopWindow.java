/*
 * Shows a centered password prompt on the shadowed pop-up base and reports which button closed it.
 * A click on OK or Cancel records the button and its view, then starts the base class's fade-out.
 * The matching caller listener runs only when that fade ends and closeView is called, so the
 * window is already gone when it runs.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.britevan.hme.R;
import cn.britevan.hme.view.PasswordInputView;

public class InputPayPasswordPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private PasswordInputView mPasswordInputView;

	public InputPayPasswordPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_input_pay_password,
				null);
		setContentView(mView);
		mPasswordInputView = (PasswordInputView) mView
				.findViewById(R.id.input_pay_password_input_password);
		// Replaces the base class's no-keyboard mode so the soft keyboard can open for the
		// password field.
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Cancel only closes the window until a caller sets its own listener.
		setCancelClickListener(null);
	}

	public String getPassword() {
		return mPasswordInputView.getText().toString().trim();
	}

	@Override
	public void showCenterPop() {
		// Clears the previous entry so a reopened prompt starts empty.
		mPasswordInputView.setText("");
		super.showCenterPop();
	}

	private OnClickListener mOkClickListener;

	public void setOkClickListener(OnClickListener listener) {
		this.mOkClickListener = listener;
		// Until this is called, this class sets no handler on the OK button. The caller's listener
		// is held here and called later from closeView.
		mView.findViewById(R.id.input_pay_password_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = 1;
						clickView = v;
						dismiss();
					}
				});
	}

	private OnClickListener mCancelClickListener;

	public void setCancelClickListener(OnClickListener listener) {
		this.mCancelClickListener = listener;
		mView.findViewById(R.id.input_pay_password_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = 2;
						clickView = v;
						dismiss();
					}
				});
	}

	/**
	 * 1 means OK and 2 means Cancel. 0 covers any other close, such as a tap on the shaded
	 * background, and that calls no listener.
	 */
	private int isClick = 0;
	private View clickView = null;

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
		// Reset so the next close starts with no pending button.
		isClick = 0;
		clickView = null;

	}

}
