/*
 * Loading dialog with a GIF animation, in its own style, that cannot be closed by touching
 * outside. The animation is unpaused only while the dialog is shown.
 */
package cn.britevan.hme.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.britevan.hme.R;
import cn.britevan.hme.view.GifView;

@SuppressWarnings("ResourceType")
public class LoadingDialog extends Dialog {

	private GifView mGifView;
	private View mView;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		mView = View.inflate(context, R.layout.layout_loading, null);
		setContentView(mView);
		mGifView = (GifView) mView.findViewById(R.id.loading_gifview);
		mGifView.setMovieResource(R.raw.loading_coffee);
		// Starts paused so the GIF does not play before show is called.
		mGifView.setPaused(true);
		setCanceledOnTouchOutside(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void show() {
		// Any exception from showing or dismissing is printed and swallowed, so callers carry on.
		try {
			mGifView.setPaused(false);
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			mGifView.setPaused(true);
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancel() {
		mGifView.setPaused(true);
		super.cancel();
	}

}
