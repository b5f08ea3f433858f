/*
 * On/off switch layout animating its first three children: child 0 is the off background, child 1
 * the on background and child 2 the moving knob. onMeasure captures them and the knob's travel,
 * and each onLayout places the knob for mShowState and rebuilds both animators. A tap (ACTION_UP)
 * flips mShowState at once and runs a 200 ms animator that cross-fades the backgrounds and slides
 * the knob. At the animator's end, the listener gets the new state.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.britevan.hme.utils.Loggers;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class OnOffView extends RelativeLayout {

	public OnOffView(Context context) {
		super(context);
	}

	public OnOffView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnOffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inset of the knob from each side; onMeasure sets it to 0.
	 */
	private int mDistanceX;
	/**
	 * Knob travel: layout width minus twice the inset minus knob width, so 100 px and a 40 px knob
	 * give 60 px.
	 */
	private int mMoveDistanceX;
	private View mBg0, mBg1, mOffOn;

	private boolean mShowState = false;
	private boolean mInitShowState = false;
	private boolean isAnimaing = false;
	private boolean isLoadFinish = false;

	private OnOffChangeListener mChangeListener;

	private ValueAnimator mOffToOnAnimation;
	private ValueAnimator mOnToOffAnimation;

	/**
	 * The children are read by index only after the layout is measured; fewer than three children
	 * leave the knob unset.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() >= 1) {
			mBg0 = getChildAt(0);
		}
		if (getChildCount() >= 2) {
			mBg1 = getChildAt(1);
		}
		if (getChildCount() >= 3) {
			mOffOn = getChildAt(2);
			mDistanceX = 0;
			mMoveDistanceX = getMeasuredWidth() - mDistanceX * 2 - mOffOn.getMeasuredWidth();
		}
	}

	/**
	 * Animators are rebuilt on each layout, and isLoadFinish lets setON and setOFF position the
	 * knob directly from then on.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Loggers.e("onLayout mShowState " + mShowState);
		refreshView();
		initAnimation();
		isLoadFinish = true;
	}

	private void refreshView() {
		if (mShowState) {
			// On: knob at the far right with the on background fully shown.
			mOffOn.layout(mDistanceX + mMoveDistanceX, mOffOn.getTop(), getMeasuredWidth() - mDistanceX, mOffOn.getBottom());
			ViewHelper.setAlpha(mBg1, 1);
			ViewHelper.setAlpha(mBg0, 0);
		} else {
			mOffOn.layout(mDistanceX, mOffOn.getTop(), mOffOn.getMeasuredWidth(), mOffOn.getBottom());
			ViewHelper.setAlpha(mBg0, 1);
			ViewHelper.setAlpha(mBg1, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Down and move are consumed so that the up event reaches this view; nothing follows the
	 * finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mShowState) {
				mOnToOffAnimation.start();
				Loggers.e("mOnToOffAnimation.start()");
			} else {
				mOffToOnAnimation.start();
				Loggers.e("mOffToOnAnimation.start()");
			}
			// The state flips at once, before the animation ends, so the end callbacks report the
			// new value.
			mShowState = !mShowState;
			return true;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			return true;
		}
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("unused")
	public void setOFF() {
		this.mShowState = false;
		this.mInitShowState = false;
		invalidate();
		// Before the first layout only the state is stored, and onLayout applies it through
		// refreshView.
		if (isLoadFinish) {
			refreshView();
		}
	}

	@SuppressWarnings("unused")
	public void setON() {
		this.mShowState = true;
		this.mInitShowState = true;
		invalidate();
		if (isLoadFinish) {
			refreshView();
		}
	}

	private void initAnimation() {
		// Both animators produce a fraction that is the on background's alpha and the knob's share
		// of its travel.
		mOffToOnAnimation = ValueAnimator.ofFloat(0, 1);
		mOnToOffAnimation = ValueAnimator.ofFloat(1, 0);
		mOffToOnAnimation.setDuration(200);

		mOffToOnAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimaing = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimaing = false;
				ViewHelper.setAlpha(mBg0, 0);
				ViewHelper.setAlpha(mBg1, 1);
				if (mChangeListener != null) {
					// mShowState was already flipped on the tap, so this reports the state just
					// reached.
					mChangeListener.onChange(mShowState);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		mOffToOnAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();

				ViewHelper.setAlpha(mBg1, va);
				ViewHelper.setAlpha(mBg0, 1 - va);
				// Example: travel 60 px at 0.5 gives move 30, so a 40 px knob spans 30 to 70.
				int move = (int) (mMoveDistanceX * va);
				mOffOn.layout(mDistanceX + move, mOffOn.getTop(), mDistanceX + move + mOffOn.getMeasuredWidth(), mOffOn.getBottom());
			}
		});

		mOnToOffAnimation.setDuration(200);
		mOnToOffAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimaing = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimaing = false;
				// Final alphas are set explicitly so the off background ends fully shown whatever
				// the last update was.
				ViewHelper.setAlpha(mBg1, 0);
				ViewHelper.setAlpha(mBg0, 1);
				if (mChangeListener != null) {
					mChangeListener.onChange(mShowState);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		mOnToOffAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();

				ViewHelper.setAlpha(mBg1, va);
				ViewHelper.setAlpha(mBg0, 1 - va);

				// Values fall from 1 to 0 here, so the knob slides from the right edge back to the
				// inset.
				int move = (int) (mMoveDistanceX * va);
				mOffOn.layout(mDistanceX + move, mOffOn.getTop(), mDistanceX + move + mOffOn.getMeasuredWidth(), mOffOn.getBottom());
			}
		});
	}

	/**
	 * One listener at a time; a new one replaces the old and null removes it.
	 */
	public void setOnOffChangeListener(OnOffChangeListener listener) {
		mChangeListener = listener;
	}

	public interface OnOffChangeListener {
		public void onChange(boolean isOn);
	}
}
