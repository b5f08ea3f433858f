package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Head image cropping: a square frame in the middle of the view over the picture, which the user
 * drags and pinches; the picture always covers the frame. getCropedBitmap returns the part of
 * the picture inside the frame.
 */
public class CropPictureView extends View {

	private Bitmap mBitmap;
	private float mScale = 1f;
	private float mMinScale = 1f;
	private float mLeft, mTop;
	private float mLastX, mLastY;
	private final RectF mFrame = new RectF();
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ScaleGestureDetector mScaleDetector;

	public CropPictureView(Context context) {
		super(context);
		init(context);
	}

	public CropPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mShadePaint.setColor(0x99000000);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(0xffffffff);
		mFramePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(mMinScale, mScale * detector.getScaleFactor());
				float factor = scale / mScale;
				mLeft = detector.getFocusX() - (detector.getFocusX() - mLeft) * factor;
				mTop = detector.getFocusY() - (detector.getFocusY() - mTop) * factor;
				mScale = scale;
				keepFrameCovered();
				invalidate();
				return true;
			}
		});
	}

	/** Shows the picture centred, just large enough to cover the frame. */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fit();
		invalidate();
	}

	/** The part of the picture inside the frame; null before a picture is set. */
	public Bitmap getCropedBitmap() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		int x = Math.max(0, (int) ((mFrame.left - mLeft) / mScale));
		int y = Math.max(0, (int) ((mFrame.top - mTop) / mScale));
		int size = (int) (mFrame.width() / mScale);
		size = Math.max(1, Math.min(size, Math.min(mBitmap.getWidth() - x, mBitmap.getHeight() - y)));
		return Bitmap.createBitmap(mBitmap, x, y, size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h) * 0.8f;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		fit();
	}

	private void fit() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		mMinScale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mScale = mMinScale;
		mLeft = mFrame.centerX() - mBitmap.getWidth() * mScale / 2;
		mTop = mFrame.centerY() - mBitmap.getHeight() * mScale / 2;
	}

	private void keepFrameCovered() {
		mLeft = Math.min(mFrame.left, Math.max(mLeft, mFrame.right - mBitmap.getWidth() * mScale));
		mTop = Math.min(mFrame.top, Math.max(mTop, mFrame.bottom - mBitmap.getHeight() * mScale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mLeft += event.getX() - mLastX;
				mTop += event.getY() - mLastY;
				keepFrameCovered();
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		int save = canvas.save();
		canvas.translate(mLeft, mTop);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.restoreToCount(save);
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}
}
