/*
 * Draws a tab strip with a sliding highlight: the first child is drawn in full, and the second
 * child is drawn over it only inside a slot one title wide that moves sideways. On the first draw
 * with two children, both are snapshotted into bitmaps, and those bitmaps are reused from then on
 * instead of drawing the live children. onMeasure sizes the slot and numbers the clickable items
 * of the second child. Clicks on those items report their number to the TitleItemClickListener.
 * moveTo sets the slot offset and redraws, and setTitleSize only takes effect at the next measure.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

public class PagerTitleCropView extends FrameLayout{
	
	private Paint mShowPaint;
	private Paint mViewPaint;
	private Bitmap mTopViewBitmap;
	private Bitmap mBottomViewBitmap;
	/**
	 * Horizontal offset in pixels added to both slot edges at draw time.
	 */
	private float mDistanceX = 0.0f;
	/**
	 * Slot at zero offset: starts at the left edge, is one title wide and has the full height.
	 */
	private RectF mRect;
	/**
	 * Keys are clickable items of the second child; values count only the clickable ones, so
	 * non-clickable items take no number.
	 */
	private HashMap<View, Integer> mClickHashMap;
	private TitleItemClickListener mTitleItemClickListener;
	private int mTitleSize = 3;
	private Bitmap mDrawBitmap;
	private Canvas mDrawCanvas;
	public PagerTitleCropView(Context context) {
		super(context);
		init();
	}

	public PagerTitleCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerTitleCropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		mShowPaint = new Paint();
		mShowPaint.setAntiAlias(true);
		mShowPaint.setFilterBitmap(true);
		mShowPaint.setDither(true);
		mShowPaint.setStyle(Paint.Style.FILL);
		mShowPaint.setColor(getResources().getColor(android.R.color.black));
		mShowPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_OUT));
		mViewPaint = new Paint();
		mViewPaint.setAntiAlias(true);
		mViewPaint.setFilterBitmap(true);
		mViewPaint.setDither(true);
		mViewPaint.setStyle(Paint.Style.FILL);
		mRect = new RectF();
		mClickHashMap = new HashMap<View,Integer>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() >= 2) {
			mRect.left = 0;
			mRect.top = 0;
			// Integer division; with width 900 and 3 titles the slot spans 0 to 300.
			mRect.right = getMeasuredWidth() / this.mTitleSize;
			mRect.bottom = getMeasuredHeight();
			if(getChildAt(1) instanceof ViewGroup){
				ViewGroup parent = (ViewGroup) getChildAt(1);
				int p=0;
				// With items A (clickable), B (not) and C (clickable), A gets 0 and C gets 1; a
				// later measure puts the same keys again, so the numbers stay the same while the
				// items do.
				for(int i=0;i<parent.getChildCount();i++){
					View child = parent.getChildAt(i);
					if(child.isClickable()){
						titleClickListener listener = new titleClickListener();
						child.setOnClickListener(listener);
						mClickHashMap.put(child,p);
						p++;
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// do nothing
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draws the bottom child, then the top child clipped to the moving title slot
		if (getChildCount() >= 2) {
			// Each snapshot is taken only while its field is null, so later changes to the
			// children are not drawn.
			if (mTopViewBitmap == null) {
				mTopViewBitmap = getBitmapForView(getChildAt(1));
			}
			if (mBottomViewBitmap == null) {
				mBottomViewBitmap = getBitmapForView(getChildAt(0));
			}
			// A failed snapshot skips drawing this pass, and the null field makes the next pass
			// try again.
			if (mTopViewBitmap == null || mBottomViewBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBottomViewBitmap, 0, 0, mViewPaint);
			// Saving and restoring keeps the clip from affecting anything drawn on this canvas
			// afterwards.
			canvas.save();
			// With offset 300 and slot 0 to 300, the top child shows only between 300 and 600.
			canvas.clipRect(mRect.left + mDistanceX, mRect.top, mRect.right + mDistanceX,
					mRect.bottom,Region.Op.INTERSECT);
			canvas.drawBitmap(mTopViewBitmap, 0, 0, mViewPaint);
			canvas.restore();
		}
	}

	
	/**
	 * Returns null only when the fallback allocation runs out of memory; the fallback bitmap has
	 * this container's size and no alpha channel.
	 */
	public Bitmap getBitmapForView(View view) {
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap != null) {
			// Keep a private copy, since the view may recycle its own cache bitmap.
			bitmap = bitmap.copy(bitmap.getConfig(), false);
		}
		if (bitmap == null) {
			try {
				bitmap = Bitmap.createBitmap(getMeasuredWidth(),
						getMeasuredHeight(), Bitmap.Config.RGB_565);
				Canvas bitmapHolder = new Canvas(bitmap);
				view.draw(bitmapHolder);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	public void moveTo(float x){
		// Replaces the offset rather than adding to it.
		this.mDistanceX = x;
		this.invalidate();
	}
	
	public void setTitleSize(int size){
		this.mTitleSize = size;
	}
	
	public  interface TitleItemClickListener{
		public void onTitleClick(int index);
	}
	
	public class titleClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(mTitleItemClickListener!=null){
				// The listener is attached only in onMeasure, right where the view's map entry is
				// put.
				int index = mClickHashMap.get(v);
				mTitleItemClickListener.onTitleClick(index);
			}
		}
		
	}
	
	 public void setTitleItemClickListener(TitleItemClickListener l){
		 mTitleItemClickListener = l;
	 }
}
