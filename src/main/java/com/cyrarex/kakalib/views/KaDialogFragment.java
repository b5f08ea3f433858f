/*
 * A DialogFragment whose root view is clickable. Any click on it runs an optional outside listener
 * and then dismisses the dialog. The dialog's cancel and dismiss events are passed on to an
 * optional IKaDialogCallback; a cancel reports both onCancel and then onDismiss.
 */
package com.cyrarex.kakalib.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the scanner's dialogs. A click on the dialog's root view goes to onClick, which passes it
 * to the listener set from outside and closes the dialog; subclasses override onClick to change
 * that. Cancel and dismiss are reported to the IKaDialogCallback.
 */
public class KaDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * May stay null; a click then only dismisses.
	 */
	private View.OnClickListener onClickListener;
	private IKaDialogCallback kaCallback;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setKaCallback(IKaDialogCallback kaCallback) {
		this.kaCallback = kaCallback;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the root view gets the listener, so a child that handles its own clicks never
		// reaches onClick.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
		// Dismisses even when no listener is set.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Calls the base handling first, then the callback; the dismiss that follows a cancel
		// arrives separately through onDismiss.
		super.onCancel(dialog);
		if (kaCallback != null) {
			kaCallback.onCancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (kaCallback != null) {
			kaCallback.onDismiss();
		}
	}
}
