/*
 * The slide is this view's horizontal scroll: 0 is at rest, negative values move the content to
 * the right, and -viewWidth is fully off screen. A Scroller computes the positions, and the
 * mScroll runnable applies one per animation frame until the slide ends. At the end it either
 * finishes the activity or reports that the enter slide is done. onInterceptTouchEvent and
 * onTouchEvent decide when a rightward move becomes a drag, then follow the finger and pick close
 * or return on release. attachToActivity must run before the first layout, because that layout
 * starts the enter slide.
 */
package cn.britevan.hme.base1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Root of every SwipeBackActivity in mode 1 (inflated from R.layout.activity_base): it takes the
 * activity's whole content, slides it in from the right when the screen opens and then calls
 * initFinish(); a drag or fling to the right, or back(), slides it out and finishes the activity
 * after backFinish(). The same attach and state handling as AlphaLayout, with a slide instead of
 * a fade. The animation runs from posted frames, so it does not wait for a draw.
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * Milliseconds for every slide: enter, exit and return.
	 */
	private static final int DURATION = 300;
	/**
	 * Fling threshold in dp per second, converted to pixels in the constructor.
	 */
	private static final int MIN_FLING_DP = 400;

	private SwipeBackActivity mActivity;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int viewWidth;
	/**
	 * Set by attachToActivity and cleared by the first layout that has a width, so the enter slide
	 * starts only once.
	 */
	private boolean isInit = false;
	private boolean isInitFinish = false;
	/**
	 * Set by scrollOut; once it is true, the end of whatever slide is running finishes the
	 * activity.
	 */
	private boolean isFinish = false;
	private boolean isRightFling = true;
	private boolean isDragging = false;
	private float mDownX, mDownY, mLastX;

	private final Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset moves the Scroller to the current time and returns false once
			// the slide has ended.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				// Reposted on each frame while the slide runs; startScroll removes any pending
				// post first, so only one chain runs at a time.
				postOnAnimation(this);
			} else if (isFinish) {
				// backFinish is called before finish.
				mActivity.backFinish();
				mActivity.finish();
			} else if (!isInitFinish) {
				// Once per layout: the first time the content has come to rest.
				isInitFinish = true;
				mActivity.initFinish();
			}
		}
	};

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts dp to px: at density 3 the threshold is 1200 px per second.
		mMinFlingVelocity = (int) (MIN_FLING_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the decor's first child (all of the activity's views) into this layout and puts this
	 * layout in the decor; the window background goes with the content so that the screen below
	 * shows through where the content has slid away.
	 */
	public void attachToActivity(SwipeBackActivity activity) {
		mActivity = activity;
		// The theme's window background resource; it is 0 when the theme has none, and then the
		// moved content is left with no background.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Index 0 of the decor is the view that holds everything the activity shows.
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decorChild.setBackgroundResource(background);
		// Removed first, because a view that still has a parent cannot be added to another.
		decor.removeView(decorChild);
		addView(decorChild);
		// This layout becomes the decor's child and the moved content becomes its child, so
		// scrolling this view moves the whole screen.
		decor.addView(this);
		isInit = true;
	}

	/** False keeps a drag to the right from closing the screen; back() still does. */
	public void setIsRightFling(boolean isRightFling) {
		this.isRightFling = isRightFling;
	}

	/** Slides the content out to the right, then finishes the activity. */
	public void back() {
		// Ignored while any slide is running, so a second back cannot restart the exit or cut the
		// enter slide short.
		if (mScroller.isFinished()) {
			scrollOut();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// The width is only read when the bounds change, and every slide distance uses it.
			viewWidth = getWidth();
		}
		// The enter slide needs the width, so it starts on the first layout.
		if (isInit && viewWidth > 0) {
			isInit = false;
			// Starts fully off screen on the right and scrolls by +width back to 0: with width
			// 1080, scrollX goes from -1080 to 0.
			scrollTo(-viewWidth, 0);
			startScroll(viewWidth);
		}
	}

	private void startScroll(int dx) {
		removeCallbacks(mScroll);
		// Starts from the current scrollX, so a slide begun after a drag continues from where the
		// finger left the content.
		mScroller.startScroll(getScrollX(), 0, dx, 0, DURATION);
		postOnAnimation(mScroll);
	}

	private void scrollOut() {
		isFinish = true;
		// The distance to -viewWidth from wherever the content is: at scrollX -300 and width 1080,
		// it moves by -780.
		startScroll(-viewWidth - getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No touches while the content slides in or out.
		if (!mScroller.isFinished()) {
			// Consumed without reaching the children, so nothing on a moving screen can be tapped.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isRightFling) {
			// When disabled, the children get every touch and this view never starts a drag.
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		}
		// Once dragging, returning true takes the rest of the gesture from the child, which
		// receives ACTION_CANCEL.
		return isDragging;
	}

	/**
	 * A rightward drag belongs to the screen unless a view under the finger can still scroll to
	 * the left itself (a pager past its first page, for example).
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// A drag needs more than touch slop to the right and more horizontal than vertical
		// movement: with slop 16, dx 20 and dy 5 start it, but dx 20 and dy 30 do not.
		if (!isDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)
				&& !canChildScrollLeft(this, (int) mDownX, (int) mDownY)) {
			isDragging = true;
			// mLastX is reset to the point where the drag begins, so the content does not jump by
			// the slop.
			mLastX = ev.getX();
		}
	}

	private boolean canChildScrollLeft(ViewGroup group, int x, int y) {
		// Checks the top-most child first, the order in which touches reach the children.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			// Converts the touch point into the child's coordinates, allowing for the parent's
			// scroll.
			int cx = x + group.getScrollX() - child.getLeft();
			int cy = y + group.getScrollY() - child.getTop();
			if (child.getVisibility() != VISIBLE || cx < 0 || cy < 0 || cx >= child.getWidth()
					|| cy >= child.getHeight()) {
				continue;
			}
			// -1 asks whether the view can still scroll towards its left edge, which a rightward
			// finger would do.
			if (child.canScrollHorizontally(-1)) {
				return true;
			}
			// Descends into nested groups with the converted point.
			if (child instanceof ViewGroup && canChildScrollLeft((ViewGroup) child, cx, cy)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isRightFling) {
			return super.onTouchEvent(ev);
		}
		if (mVelocityTracker == null) {
			// Created on the first event of a gesture and recycled at its end.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch; the drag may still start from here.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (isDragging) {
				// A finger moving right lowers scrollX: with scrollX 0, mLastX 100 and X 130, x is
				// -30.
				int x = (int) (getScrollX() + mLastX - ev.getX());
				// Clamped at 0, so the content never moves left of its resting place.
				scrollTo(Math.min(0, x), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the same unit as mMinFlingVelocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A touch that never became a drag ends here with nothing to animate.
			if (!isDragging) {
				break;
			}
			isDragging = false;
			// Past half the width, or flung to the right, closes; otherwise it slides back.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (-getScrollX() > viewWidth / 2 || velocity > mMinFlingVelocity)) {
				scrollOut();
			} else {
				// Slides back by the distance to 0.
				startScroll(-getScrollX());
			}
			break;
		}
		// Consumes the whole gesture, so once the down event lands here the later moves keep
		// coming here.
		return true;
	}
}
