/*
 * Callback pair that KaDialogFragment calls after its own base handling of each dialog event.
 */
package com.cyrarex.kakalib.views;

/**
 * Told when a KaDialogFragment goes away: onCancel when the user cancels it (back key or a touch
 * outside), onDismiss whenever it closes, cancelled or not.
 */
public interface IKaDialogCallback {
	void onDismiss();

	void onCancel();
}
