package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView that takes the height its bitmap needs at the view's width, so a loaded picture is
 * shown whole and undistorted.
 */
public class ControlImageView extends ImageView {

	public ControlImageView(Context context) {
		super(context);
	}

	public ControlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the bitmap; once laid out, the height becomes width times the bitmap's ratio. */
	public void setBitmap(final Bitmap bitmap) {
		setImageBitmap(bitmap);
		if (bitmap == null || bitmap.getWidth() == 0) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (lp != null && getWidth() > 0) {
					lp.height = getWidth() * bitmap.getHeight() / bitmap.getWidth();
					setLayoutParams(lp);
				}
			}
		});
	}
}
