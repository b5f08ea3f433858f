/*
 * Shows a pop-up whose content slides down from the top over a dimmed backdrop, and animates it
 * out again before it is really hidden. setContentView wraps the caller's view in the top-pop
 * layout and keeps the backdrop and content for the animators, so it must run before showTopPop or
 * either animation. showTopPop shows the window plainly or below the view given to
 * setShowAtDownView, then starts a 200 ms slide-in. Every dismiss call, including a tap on the
 * backdrop, runs the reverse animation. Only the end of that animation calls closeView, which does
 * the underlying dismiss, so subclasses can override closeView to act once the window is gone.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BasePopWindow;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 上背景PopWindow,背景是黑色半透明
 */
public class ShadowTopPopWindow extends BasePopWindow {
	private View mRelBg;
	private View mShowView;
	/**
	 * Weak reference, so the window does not keep the activity alive; every get() here assumes the
	 * activity still exists.
	 */
	private WeakReference<Activity> mContext;
	private View mShowAtView;
	private View mShowAtDownView;
	private int mShowHeight;

	public ShadowTopPopWindow(Activity context) {
		super(context);
		mContext = new WeakReference<Activity>(context);
	}

	@Override
	public void setContentView(View contentView) {
		View view = View.inflate(mContext.get(), R.layout.layout_top_pop_window,
				null);
		RelativeLayout llWindow = (RelativeLayout) view
				.findViewById(R.id.top_pop_window_content);
		llWindow.addView(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 点击半透明背景时关闭
		mRelBg = view.findViewById(R.id.top_pop_window_bg);
		mRelBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mShowView = contentView;
		super.setContentView(view);
	}

	/**
	 * The two anchors exclude each other: setting one clears the other, so showTopPop follows
	 * whichever setter ran last.
	 */
	public void setShowAtView(View view) {
		mShowAtView = view;
		mShowAtDownView = null;
	}

	public void setShowAtDownView(View view) {
		mShowAtDownView = view;
		mShowAtView = null;
	}

	public void showTopPop() {
		if (null == mShowAtView) {
			mShowAtView = mContext.get().getWindow().getDecorView();
		}
		if (null == mShowAtDownView) {
			show();
		} else {
			showViewAtDown(mShowAtDownView);
		}
		showAnimation();
	}

	@Override
	public void dismiss() {
		dismissAnimation();
	}

	public void closeView() {
		super.dismiss();
	}

	public Activity getActivity() {
		return mContext == null ? null : mContext.get();
	}

	/**
	 * 设置界面透明度
	 * 
	 * @param bgAlpha 背景透明度
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Alpha on these layout parameters applies to the activity's whole window, not only the
		// backdrop: 1f is opaque and lower values fade everything.
		WindowManager.LayoutParams lp = mContext.get().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		mContext.get().getWindow().setAttributes(lp);
	}

	public void showAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();
				// Height is read again on every frame. With height 300 and va 0.5 the offset is
				// -(300 - 150) = -150, so the content starts fully above its place (-300) and ends
				// at 0, while the backdrop fades in by the same fraction.
				mShowHeight = mShowView.getMeasuredHeight();
				ViewHelper.setAlpha(mRelBg, va);
				ViewHelper.setTranslationY(mShowView, -(mShowHeight - mShowHeight * va));
			}
		});
		animation.start();
	}

	public void dismissAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(1f, 0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Only a finished animation closes the window; a cancelled one leaves it open.
				closeView();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();
				mShowHeight = mShowView.getMeasuredHeight();
				ViewHelper.setAlpha(mRelBg, va);
				// Same formula with va falling from 1 to 0: the content slides back up out of view
				// and the backdrop fades out.
				ViewHelper.setTranslationY(mShowView, -(mShowHeight - mShowHeight * va));
			}
		});
		animation.start();
	}

}
