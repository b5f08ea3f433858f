/*
 * Full-screen pop-up that slides its content up from the bottom over a fading shaded background.
 * setContentView wraps the caller's view in a shared layout and keeps handles to the background
 * and the content. showBottomPop places the window, measures the content once and plays the
 * slide-in. dismiss is replaced by a slide-out whose end calls closeView, which does the real
 * dismissal.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.britevan.hme.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

public class ShadowButtomPopWindow extends PopupWindow {
	/**
	 * Weak, so getActivity returns null once the activity is collected. The methods below that use
	 * it need the activity still alive.
	 */
	private WeakReference<Activity> mContext;
	private View mRelBg;
	private View mShowView;

	public ShadowButtomPopWindow(Activity context) {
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
		setInputMethodMode(ShadowButtomPopWindow.INPUT_METHOD_NOT_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public Activity getActivity() {
		return mContext == null ? null : mContext.get();
	}

	@Override
	public void setContentView(View contentView) {
		View view = View.inflate(getActivity(),
				R.layout.layout_pop_window, null);
		RelativeLayout content = (RelativeLayout) view
				.findViewById(R.id.pop_window_content);
		// The content takes full width and its own height, and that height is the distance the
		// slide travels.
		content.addView(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mRelBg = view.findViewById(R.id.pop_window_bg);
		// A tap on this view starts the slide-out. The isShowing guard makes taps on a closed
		// window do nothing.
		view.findViewById(R.id.pop_window_bgclick).setOnClickListener(
				new View.OnClickListener() {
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

	/**
	 * Content height in pixels, measured on the first show and reused afterwards. 0 means it has
	 * not been measured yet.
	 */
	private int mShowHeight;

	public void showBottomPop() {
		View v = getActivity().getWindow().getDecorView();
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// On the first show the content has not been laid out, so measuring waits for a posted
		// runnable.
		if (mShowHeight == 0) {
			mShowView.post(new Runnable() {
				@Override
				public void run() {
					mShowHeight = mShowView.getMeasuredHeight();
					showAnimation();
				}
			});
		} else {
			showAnimation();
		}
	}

	@Override
	public void dismiss() {
		// Does not close the window itself; it closes only when the slide-out ends.
		dismissAnimation();
	}

	public void closeView() {
		super.dismiss();
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Sets the alpha of the host activity's window, not the pop-up's.
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	public void showAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(0.0f, 1.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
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
				ViewHelper.setAlpha(mRelBg, va);
				// The offset is height × (1 − value). With 400 px content, 0.25 places it 300 px
				// below rest and 1 places it at 0, while the background alpha follows the value.
				ViewHelper.setTranslationY(mShowView, mShowHeight
						- (mShowHeight * va));
			}
		});
		animation.start();
	}

	public void dismissAnimation() {
		ValueAnimator animation = ValueAnimator.ofFloat(1.0f, 0.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Closes only on a normal end, so a cancelled slide-out leaves the window open.
				closeView();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float va = (Float) animation.getAnimatedValue();
				ViewHelper.setAlpha(mRelBg, va);
				ViewHelper.setTranslationY(mShowView, mShowHeight
						- (mShowHeight * va));
			}
		});
		animation.start();
	}
}
