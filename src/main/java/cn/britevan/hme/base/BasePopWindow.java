/*
 * Shows a view in its own window, added directly to an Activity's WindowManager at full width and
 * content height, anchored at the screen's top left. The constructor builds a focusable
 * FrameLayout root and the layout parameters. setContentView puts the caller's view into that
 * root, and show or showViewAtDown attach the root to the window manager. A click that reaches the
 * root, or a back key press, calls dismiss, which detaches it.
 */
package cn.britevan.hme.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

public class BasePopWindow {
	private WindowManager mWindowManager;
	/**
	 * The root view handed to the window manager. Its top padding pushes the content below an
	 * anchor view.
	 */
	private FrameLayout mBaseView;
	private LayoutParams wmParams;
	private Activity mContext;
	private View mContentView;

	public BasePopWindow(Activity context) {
		this.mContext = context;
		initBaseView(context);
		parpre();
	}

	public void setContentView(View contentView) {
		this.mContentView = contentView;
		// Adds rather than replaces, so calling this twice leaves both views in the root.
		mBaseView.addView(contentView);
	}

	private void initBaseView(Activity context) {
		mBaseView = new FrameLayout(context);
		// Focus in touch mode lets the root receive the back key events handled below.
		mBaseView.setFocusable(true);
		mBaseView.setFocusableInTouchMode(true);
		mBaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mBaseView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent ke) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& ke.getAction() == KeyEvent.ACTION_DOWN) {
					// 点击返回键时
					dismiss();
				}
				// Returns true for every key and action, so no key event passes on while the root
				// has focus.
				return true;
			}
		});

	}

	private void parpre() {
		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(mContext.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// 设置window type
		wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// 设置图片格式，效果为背景透明
		wmParams.format = 1;

		// FLAG_NOT_FOCUSABLE is not set, so the window can take focus, which the back key listener
		// relies on.
		wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wmParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN;
	}

	public void showViewAtDown(View v) {
		if (v != null) {
			int[] loc = new int[2];
			v.getLocationOnScreen(loc);
			// Example: an anchor whose top is at y=200 with measured height 48 gives top padding
			// 248. The content starts just below the anchor, while the root still begins at y=0
			// and catches taps above the content.
			mBaseView.setPadding(0, loc[1] + v.getMeasuredHeight(), 0, 0);
			show();
		}
	}

	public void show() {
		// Removing first lets show be called again while attached, for example with new padding,
		// without adding the same view twice.
		if (mBaseView.getParent() != null) {
			mWindowManager.removeView(mBaseView);
		}
		if (mContext != null && mContext instanceof Activity) {
			mWindowManager.addView(mBaseView, wmParams);
		}
	}

	public void dismiss() {
		if (mBaseView.getParent() != null) {
			mWindowManager.removeView(mBaseView);
		}
	}
}
