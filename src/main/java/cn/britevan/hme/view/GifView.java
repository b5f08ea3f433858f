package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, centred and scaled to fit; while paused it keeps showing its
 * current frame. When the GIF cannot be read as a movie its first frame is shown still.
 */
public class GifView extends View {

	private Movie mMovie;
	private Bitmap mFrame;
	private boolean mPaused = false;
	private long mStart = 0;
	private int mTime = 0;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	public void setMovieResource(int rawId) {
		InputStream in = getResources().openRawResource(rawId);
		try {
			mMovie = Movie.decodeStream(in);
		} catch (RuntimeException e) {
			mMovie = null;
		}
		if (mMovie == null || mMovie.width() <= 0) {
			mMovie = null;
			mFrame = BitmapFactory.decodeStream(getResources().openRawResource(rawId));
		}
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (mPaused != paused) {
			mPaused = paused;
			// Resuming continues from the frame shown when paused.
			mStart = SystemClock.uptimeMillis() - mTime;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mMovie != null ? mMovie.width() : mFrame != null ? mFrame.getWidth() : 0;
		int h = mMovie != null ? mMovie.height() : mFrame != null ? mFrame.getHeight() : 0;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = mMovie != null ? mMovie.width() : mFrame != null ? mFrame.getWidth() : 0;
		int h = mMovie != null ? mMovie.height() : mFrame != null ? mFrame.getHeight() : 0;
		if (w == 0 || h == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
		int save = canvas.save();
		canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		canvas.scale(scale, scale);
		if (mMovie != null) {
			if (!mPaused) {
				int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
				mTime = (int) ((SystemClock.uptimeMillis() - mStart) % duration);
			}
			mMovie.setTime(mTime);
			mMovie.draw(canvas, 0, 0);
			if (!mPaused) {
				postInvalidateOnAnimation();
			}
		} else {
			canvas.drawBitmap(mFrame, 0, 0, null);
		}
		canvas.restoreToCount(save);
	}
}
