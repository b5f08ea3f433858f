/*
 * A frame that shows one of two children at a time: child 0, an AddRemoveView count stepper, or
 * child 1, an AddMenuView button. showType 0 shows the button and 1 shows the stepper. Tapping the
 * button switches to the stepper and reports AddNewDish. A count change with isleft true switches
 * back to the button, and every count change is reported as AddDishChange with the stored
 * position. A switch is either instant through refreshShowState or a 200 ms cross-fade and scale.
 * setSelectedAble turns the button into a clickable "加入菜单" label or a non-clickable "卖完了哦" label
 * with a different color.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AddDishView1 extends FrameLayout {
    private AddRemoveView mAddRemoveView;
    private AddMenuView mAddMenu;
    /**
     * Opaque to this view; it is only passed back to AddDishChangeListener. It defaults to 0 until
     * setPosition is called.
     */
    private int mPosition = 0;
    private AddDishChangeListener mAddDishChangeListener;
    public AddDishView1(Context context) {
        super(context);
    }

    public AddDishView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDishView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs after inflation and again on every measure, re-reading the children and reapplying the
     * listener and the selectable state. If a child is missing or is of another type at its index,
     * the matching field stays null, and refreshShowState and setSelectedAble then do nothing.
     */
    private void init() {
        if (getChildCount() >= 1)

        {
            View v = getChildAt(0);
            if (v instanceof AddRemoveView) {
                mAddRemoveView = (AddRemoveView) v;
                mAddRemoveView.setCountChangeListener(mChangeListener);
            }
        }
        if (getChildCount() >= 2) {
            if (getChildAt(1) instanceof AddMenuView) {
                mAddMenu = (AddMenuView) getChildAt(1);
                setSelectedAble(isSelectedAble);
            }
        }
        refreshShowState();
    }

    /**
     * The shown view has its alpha and scale forced back to 1, which undoes any half-finished
     * animation and snaps straight to the final state for showType.
     */
    private void refreshShowState() {
        if (mAddRemoveView != null && mAddMenu != null) {
            if (showType == 0) {
                mAddRemoveView.setVisibility(INVISIBLE);
                mAddMenu.setVisibility(VISIBLE);
                ViewHelper.setAlpha(mAddMenu, 1);
                ViewHelper.setScaleX(mAddMenu, 1);
                ViewHelper.setScaleY(mAddMenu, 1);
                mAddRemoveView.setShowCountTextView(1);
            } else {
                mAddRemoveView.setVisibility(VISIBLE);
                mAddMenu.setVisibility(INVISIBLE);
                ViewHelper.setAlpha(mAddRemoveView, 1);
                ViewHelper.setScaleX(mAddRemoveView, 1);
                ViewHelper.setScaleY(mAddRemoveView, 1);
            }
        }
    }

    /**
     * Kept so that init can reapply the last selectable state whenever the children are re-read.
     */
    private boolean isSelectedAble = true;

    /**
     * The flag is stored only when the button exists, so a call made before the children are found
     * leaves the value that init later applies unchanged.
     */
    public void setSelectedAble(boolean able) {
        if (mAddMenu != null) {
            if (able) {
                isSelectedAble = true;
                mAddMenu.setOnClickListener(mClickListener);
                // AddMenuView overrides setBackgroundColor to recolor its rounded shape.
                mAddMenu.setBackgroundColor(getResources().getColor(R.color.commmon_text));
                mAddMenu.setTextShow("加入菜单");
            } else {
                isSelectedAble = false;
                mAddMenu.setOnClickListener(null);
                mAddMenu.setBackgroundColor(getResources().getColor(R.color.black_a));
                mAddMenu.setTextShow("卖完了哦");
            }
        }
    }

    public AddRemoveView getAddRemoveView() {
        return mAddRemoveView;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Because showType is set before each animation starts, a measure pass during the 200 ms
     * animation makes refreshShowState jump to the end state.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        init();
        refreshShowState();
    }

    /**
     * Always returns true. Switching back to the button happens before the change is forwarded, so
     * the listener sees the button already animating in.
     */
    private AddRemoveView.CountChangeListener mChangeListener = new AddRemoveView.CountChangeListener() {
        @Override
        public boolean CountChange(int position, boolean isleft, int count) {
            if (isleft) {
                showType = 0;
                showAddMenuView(true);
            }
            if (mAddDishChangeListener != null) {
                mAddDishChangeListener.AddDishChange(mPosition, isleft, count);
            }
            return true;
        }
    };
    /**
     * showType is set to 1 first, so any refresh during or after the animation keeps the stepper
     * shown.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showType = 1;
            showAddRemoveView(true);
            if (mAddDishChangeListener != null) {
                mAddDishChangeListener.AddNewDish(mPosition);
            }

        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private int showType = 0;

    /**
     * With anim true, showType is not changed here; callers such as mClickListener set it. Both
     * children must already be found, because the listeners use them directly. Example: the value
     * runs 1→0 over 200 ms; at 0.5 both views have half alpha and half scale, and at 0 the button
     * is fully faded and shrunk while the stepper is full size.
     */
    public void showAddRemoveView(boolean anim) {
        Loggers.e("showAddRemoveView anim=" + anim);
        if (!anim) {
            showType = 1;
            refreshShowState();
        } else {
            if (showARAnimation == null) {
                showARAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
                showARAnimation.setDuration(200);
                showARAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mAddRemoveView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The button is hidden only once it has faded out, so both views stay
                        // visible while they cross-fade.
                        mAddMenu.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                });
                showARAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float va = (Float) animation.getAnimatedValue();
                        ViewHelper.setAlpha(mAddMenu, va);
                        ViewHelper.setAlpha(mAddRemoveView, 1 - va);
                        ViewHelper.setScaleX(mAddMenu, va);
                        ViewHelper.setScaleY(mAddMenu, va);
                        ViewHelper.setScaleX(mAddRemoveView, 1 - va);
                        ViewHelper.setScaleY(mAddRemoveView, 1 - va);
                    }
                });
            }
            showARAnimation.start();
        }
    }

    /**
     * The mirror of showAddRemoveView. The value runs 0→1, so the button grows and fades in while
     * the stepper shrinks and fades out, and the stepper is hidden at the end.
     */
    public void showAddMenuView(boolean anim) {
        if (!anim) {
            showType = 0;
            refreshShowState();
        } else {
            if (showAMAnimation == null) {
                showAMAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
                showAMAnimation.setDuration(200);
                showAMAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mAddMenu.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mAddRemoveView.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                });
                showAMAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float va = (Float) animation.getAnimatedValue();
                        ViewHelper.setAlpha(mAddMenu, va);
                        ViewHelper.setAlpha(mAddRemoveView, 1 - va);
                        ViewHelper.setScaleX(mAddMenu, va);
                        ViewHelper.setScaleY(mAddMenu, va);
                        ViewHelper.setScaleX(mAddRemoveView, 1 - va);
                        ViewHelper.setScaleY(mAddRemoveView, 1 - va);
                    }
                });
            }
            showAMAnimation.start();
        }
    }

    /**
     * Each animator is created on the first animated call and reused afterwards, so its listeners
     * are attached only once.
     */
    ValueAnimator showARAnimation = null;
    ValueAnimator showAMAnimation = null;


    public void setAddDishChangeListener(AddDishChangeListener listener) {
        mAddDishChangeListener = listener;
    }

    public interface AddDishChangeListener {
        public void AddDishChange(int position, boolean isLeft, int count);

        public void AddNewDish(int position);
    }
}
