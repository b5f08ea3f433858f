/*
 * Ties each older screen's lifecycle to PanelManage: bindPanel on create, RemovePanel on a
 * finishing destroy, and PopView for back. Subclasses only implement onPanelKeyDown. getActivity
 * lets PanelManage reach the panel as an Activity.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.britevan.hme.panel.Panel;
import cn.britevan.hme.panel.PanelManage;

/**
 * Base of the older screens that PanelManage navigates. A screen binds itself as a panel when it is
 * created and leaves the stack when it finishes. A key goes to the screen's onPanelKeyDown first;
 * an unconsumed back key pops the screen.
 */
public abstract class RootActivity extends Activity implements Panel {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PanelManage.getInstance().bindPanel(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a finishing screen is removed: RemovePanel finishes it, which must not happen to a
		// screen destroyed for a configuration change.
		if (isFinishing())
			PanelManage.getInstance().RemovePanel(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The subclass sees the key first, so a screen can keep the back key for itself by
		// returning true.
		if (onPanelKeyDown(keyCode, event))
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed and popping is left to PanelManage, so super never sees back and
			// the activity does not finish on its own.
			PanelManage.getInstance().PopView(null);
			return true;
		}
		// Every other key keeps Activity's default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The screen's own key handling; returns true when it consumed the key.
	 */
	protected abstract boolean onPanelKeyDown(int keyCode, KeyEvent event);

	@Override
	public Activity getActivity() {
		return this;
	}
}
