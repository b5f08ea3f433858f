/*
 * Base for centered full-screen pop-ups. setContentView wraps the caller's view in a shared layout
 * whose shaded background dismisses on tap. showCenterPop shows the window centered on an anchor,
 * or as a drop-down below one, then fades the whole content in. dismiss is replaced by a 150 ms
 * fade-out that ends in closeView, which does the real dismissal, so subclass overrides of
 * closeView run after the window is gone.
 */
package cn.britevan.hme.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.britevan.hme.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

public class ShadowCenterPopWindow extends PopupWindow {
	private WeakReference<Activity> mContext;
	private View mRelBg;
	private View mShowView;
	/**
	 * Only one anchor is in use at a time, because each setter clears the other.
	 */
	private View mShowAtView;
	private View mShowAtDownView;

	public ShadowCenterPopWindow(Activity context) {
		super(context);
		mContext = new WeakReference<Activity>(context);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		setInputMethodMode(ShadowCenterPopWindow.INPUT_METHOD_NOT_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Must run before setPopWindowBackgroundColor and the animations, which use the views stored
	 * here.
	 */
	public void setContentView(View contentView) {
		View view = View.inflate(mContext.get(),
				R.layout.layout_pop_center_window, null);
		RelativeLayout content = (RelativeLayout) view
				.findViewById(R.id.center_pop_window_content);
		content.addView(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mRelBg = view.findViewById(R.id.center_pop_window_bg);
		mRelBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
		mShowView = contentView;

		super.setContentView(view);
	}

	public void setPopWindowBackgroundColor(int color) {
		mRelBg.setBackgroundColor(color);
	}

	public void setShowAtView(View v) {
		this.mShowAtView = v;
		mShowAtDownView = null;
	}

	public void setShowAtDownView(View v) {
		mShowAtDownView = v;
		mShowAtView = null;
	}

	@SuppressLint("NewApi")
	public void showCenterPop() {
		// Without an anchor, the decor view is used and kept, so later calls reuse it until
		// setShowAtDownView clears it.
		if (mShowAtView == null) {
			mShowAtView = mContext.get().getWindow().getDecorView();
		}
		if (mShowAtDownView == null) {
			showAtLocation(mShowAtView, Gravity.CENTER, 0, 0);
		} else {
			// This overload with a gravity argument was added in API level 19, which the NewApi
			// suppression covers.
			showAsDropDown(mShowAtDownView, 0, 0, Gravity.TOP | Gravity.CENTER);
		}
		showTweenAnimation();
	}

	@Override
	public void dismiss() {
		// The window closes only when the fade-out ends.
		dismissTweenAnimation();
	}

	public void closeView() {
		super.dismiss();
	}

	public Activity getActivity() {
		return mContext == null ? null : mContext.get();
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.get().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		mContext.get().getWindow().setAttributes(lp);
	}

	private int mShowHeight;

	public void showTweenAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Tween alpha multiplies the view's own alpha, so the fade-in is only visible if the view
		// alpha is 1.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1.0F);
		alphaAnimation.setDuration(150);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Restores full view alpha, which the previous fade-out left at 0. It is posted so
				// it runs after the current callback rather than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						getContentView().setAlpha(1);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		getContentView().startAnimation(animationSet);
	}

	public void dismissTweenAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0F);
		alphaAnimation.setDuration(150);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the content invisible once the tween ends and its alpha stops applying,
				// until closeView removes the window. The next show restores the alpha.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						getContentView().setAlpha(0);
						closeView();
					}
				});
			}
		});
		getContentView().startAnimation(animationSet);
	}

	public void showAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(0.0f, 1.0f);
		animation.setDuration(150);
		animation.setInterpolator(new LinearInterpolator());
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();
				// Background and content fade by the same value, for example 0.5 halfway through
				// the 150 ms linear run.
				mShowHeight = mShowView.getMeasuredHeight();
				ViewHelper.setAlpha(mRelBg, va);
				ViewHelper.setAlpha(mShowView, va);
			}
		});
		animation.start();
	}

	public void dismissAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(1.0f, 0.0f);
		animation.setDuration(150);
		animation.setInterpolator(new LinearInterpolator());
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Closes only on a normal end, so a cancelled fade leaves the window open.
				closeView();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();
				mShowHeight = mShowView.getMeasuredHeight();
				ViewHelper.setAlpha(mRelBg, va);
				ViewHelper.setAlpha(mShowView, va);
			}
		});
		animation.start();
	}
}
