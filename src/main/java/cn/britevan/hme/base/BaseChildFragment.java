/*
 * Base for animated child screens that sit under a BaseParentFragment in MainActivity, or are
 * managed directly by DishsActivity. It logs each lifecycle step and plays a show animator on the
 * first resume after setIsShowAnimation(true). It plays a back animator when the screen exits, and
 * at the end the screen is removed from its host. Starting another screen links the two: the new
 * one keeps this one as mLastFragment for results, and this one keeps it as mNextFragment. Flags
 * set before a start or finish decide what happens when the animations end: removing this screen,
 * hiding the others, or starting a queued screen. Under MainActivity, touch input is locked while
 * an animation runs.
 */
package cn.britevan.hme.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.lidroid.xutils.util.LogUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/**
 * 动画Fragment基类
 */

public abstract class BaseChildFragment extends BaseFragment {
    /**
     * Root view searched by setTitle, setTextString and setImageResource; the two text setters do
     * nothing while it is null.
     */
    public View mView;
    /**
     * Self reference set in onStart. The animation listeners and the finish-after listener hand it
     * to the host for removal, so those paths rely on onStart having run.
     */
    public BaseChildFragment mThisFragment;

    /**
     * Set on the new screen by startChildFragment; setResult delivers results to it.
     */
    private BaseChildFragment mLastFragment;// 上一个界面
    /**
     * The screen started last from this one, or the one queued by startChildFragmentAfterBacked to
     * start once the back animation ends.
     */
    private BaseChildFragment mNextFragment = null;// 下一个Fragment
    private xUtilsImageLoader mXUtilsImageLoader;

    /**
     * Read once in onResume and then cleared, so a later resume does not replay the show
     * animation.
     */
    private boolean mIsShow = false;// 是否要展示动画
    /**
     * Under MainActivity, when true, show-end hides the parent's other screens and back-start
     * shows the bottom screen through the parent.
     */
    private boolean mIsHideBackF = true;//执行完显示动画后，隐藏底部的Fragment，默认true
    /**
     * Must be set before startChildFragment, because only then is the removal listener attached to
     * the new screen.
     */
    private boolean mIsFinishAfter = false; // 执行完起新的Fragment后finish
    /**
     * Checked and reset when the back animation ends under MainActivity.
     */
    private boolean mIsRemovedAddNew = false;//执行完remove,再addFragment

    /**
     * Both animators are built on first use unless a subclass passes its own through
     * setShowValueAnimator or setBackValueAnimator.
     */
    private ValueAnimator showAnimator = null; // 展示Fragment动画
    private ValueAnimator backAnimator = null; // 退出Fragment动画

    /**
     * -1 means no request code was given; setResult passes the value on unchanged.
     */
    private int mRequestCode = -1; // 启动Fragment时传入的请求码
    private Intent mIntent = null; // 启动Fragment时的Intent

    /**
     * Called once the show animation of the screen that holds it has ended.
     */
    public interface ShowAnimationEndListener {
        void showAnimationEnd();
    }

    /**
     * Only one listener is kept; startChildFragment installs it on the new screen so the starter
     * can be removed once the new screen has appeared.
     */
    private ShowAnimationEndListener mShowAnimationEndListener;


    /**
     * The lifecycle overrides only log through getFragmentName; attach and detach log at error
     * level, the rest at info level.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.e(getFragmentName() + " onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(getFragmentName() + " onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(getFragmentName() + " onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i(getFragmentName() + " onViewCreated()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i(getFragmentName() + " onActivityCreated()");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(getFragmentName() + " onStart()");
        // Assigned here rather than at construction, so mThisFragment stays null until the first
        // start.
        mThisFragment = this;
    }

    /**
     * Empty here; the back animation end calls this on the new top screen of the parent.
     */
    @Override
    public void onFragmentResume() {//切换到当前Fragment回调

    }

    @Override
    public void onFragmentPause() {//同级Fragment切换时回调

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(getFragmentName() + " onResume()");
        // The default animator runs from 0 to 1. setShowValueAnimator gives it zero duration, so
        // it only drives the listeners and hooks unless a duration is set later.
        if (mIsShow) {
            if (showAnimator == null) {
                setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f));
            }
            showAnimator.start();
        }
        // Cleared even when no animation ran.
        mIsShow = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(getFragmentName() + " onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(getFragmentName() + " onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(getFragmentName() + " onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(getFragmentName() + " onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.e(getFragmentName() + " onDetach()");
    }

    /**
     * Toast提示
     */
    public void toast(String msg) {
        // With no activity (screen detached) or no message, nothing is shown.
        if (getActivity() != null && msg != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }


    public BaseFragmentActivity getBaseFragmentActivity() {
        // Only logs the null case; it still returns the cast result, which is null then.
        if (getActivity() == null) {
            Loggers.e("getActivity = null");
        }
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * The back key goes to finishFragment and is reported as handled; any other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishFragment();// 退出Fragment
            return true;
        }
        return false;
    }

    public void setTitle(int id, String title) {
        if (mView != null) {
            TextView tv = (TextView) mView.findViewById(id);
            tv.setText(title);
        }
    }

    public void setTextString(int id, String str) {
        if (mView != null) {
            TextView tv = (TextView) mView.findViewById(id);
            tv.setText(str);
        }
    }

    /**
     * Unlike the text setters, this does not check mView, only the view it finds.
     */
    public void setImageResource(int id, int resource) {
        ImageView iv = (ImageView) mView.findViewById(id);
        if (iv != null) iv.setImageResource(resource);
    }

    /**
     * Must be called before the screen resumes, since onResume reads and clears the flag.
     */
    public void setIsShowAnimation(boolean b) {
        mIsShow = b;
    }

    public void setIsHideBackFragment(boolean b) {
        mIsHideBackF = b;
    }

    /**
     * Call before startChildFragment; the flag is never reset here.
     */
    public void finishAfterStartFragemnt() {
        mIsFinishAfter = true;
    }

    public void setRequestCode(int code) {
        mRequestCode = code;
    }

    /**
     * Gives null when the parent is absent or is not a BaseParentFragment.
     */
    private BaseParentFragment getBaseParentFragment() {
        //父Fragment，不是BaseParentFragment时为null
        return (BaseParentFragment) (getParentFragment() instanceof BaseParentFragment ? getParentFragment() : null);
    }

    /**
     * 启动子Fragment
     *
     * @param bf BaseChildFragment
     */
    public void startChildFragment(BaseChildFragment bf) {
        // MainActivity starts the screen through the parent fragment, and DishsActivity starts it
        // itself. Under any other activity nothing is started, but the links below are still
        // recorded.
        if (getActivity() instanceof MainActivity) {
            getBaseParentFragment().startFragment(bf);
        } else if (getActivity() instanceof DishsActivity) {
            ((DishsActivity) getActivity()).startFragment(bf);
        }
        // Stored after the start call so the finish-after listener can be attached to the same
        // screen.
        mNextFragment = bf;//保存
        // With the flag set, this screen is removed from its host once the new screen's show
        // animation ends, not straight away.
        if (mIsFinishAfter) {
            mNextFragment.setShowAnimationEndListener(
                    new ShowAnimationEndListener() {
                        @Override
                        public void showAnimationEnd() {
                            if (getActivity() instanceof DishsActivity) {
                                ((DishsActivity) getActivity()).removeAndFinishFragment(mThisFragment);
                            } else {
                                getBaseParentFragment().removeAndFinishFragment(mThisFragment);
                            }
                        }
                    });
        }
        // Back link that setResult on the new screen uses.
        bf.mLastFragment = this;//保存
    }

    public void startChildFragment(BaseChildFragment bf, Intent data) {
        // Set before starting, so the new screen can read it through getIntent.
        bf.setIntent(data);
        startChildFragment(bf);
    }

    /**
     * 启动Fragment(回调方法)
     *
     * @param bf          BaseChildFragment
     * @param requestCode 请求码
     */
    public void startChildFragmentForResult(BaseChildFragment bf, Intent data, int requestCode) {
        // Intent and code are set on bf before the start. For example, A calls
        // startChildFragmentForResult(B, data, 5); when B later calls setResult(out, 1), A
        // receives onFragmentResult(out, 5, 1).
        bf.setIntent(data);
        bf.setRequestCode(requestCode);
        startChildFragment(bf);
    }

    /**
     * 设置返回数据
     *
     * @param data
     */
    @Override
    public void setResult(Intent data, int backCode) {
        // A screen with no starter drops the result silently.
        if (mLastFragment != null) {
            mLastFragment.onFragmentResult(data, mRequestCode, backCode);
        }
    }

    /**
     * 接收返回数据
     *
     * @param data        Intent
     * @param requestCode 请求码
     * @param backCode    回掉码
     */
    @Override
    public void onFragmentResult(Intent data, int requestCode, int backCode) {

    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    /**
     * Never returns null: the first call with no Intent set creates an empty one and keeps it for
     * later calls.
     */
    public Intent getIntent() {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        return mIntent;
    }

    /**
     * 是否已经拥有某个fragment
     *
     * @param classSimpleName fragment对应的class的simpleName
     * @return true或false
     */
    public boolean haveChildFragment(String classSimpleName) {
        // Matches on simple class name only and logs each comparison, so any parent screen whose
        // class has that simple name counts.
        List<BaseChildFragment> temp = getBaseParentFragment().getBaseFragments();
        for (int i = 0; i < temp.size(); i++) {
            Loggers.e("haveFragment " + classSimpleName + "," + temp.get(i).getClass().getSimpleName());
            if (temp.get(i).getClass().getSimpleName().equals(classSimpleName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 执行退出动画，退出动画执行结束后自动删除并启动新的Fragment
     *
     * @param bf 新的Fragment
     */
    public void startChildFragmentAfterBacked(BaseChildFragment bf) {
        // Both fields are set before finishFragment, so the back-end listener finds the queued
        // screen and the flag.
        mNextFragment = bf;
        mIsRemovedAddNew = true;
        finishFragment();
    }


    /**
     * 移除fragment
     *
     * @param bf Fragment的类对象
     */
    public void removeChildFragment(BaseChildFragment bf) {
        // Only the simple class name goes to the parent, not the instance bf itself.
        removeChildFragment(bf.getClass().getSimpleName());
    }

    /**
     * 移除fragment
     *
     * @param classSimpleName Fragment的类名
     */
    public void removeChildFragment(String classSimpleName) {
        getBaseParentFragment().removeFragment(classSimpleName);
    }

    /**
     * 打印当前所有Fragments
     */
    public void showBaseChildFragments() {
        List<BaseChildFragment> fragments = getBaseParentFragment().getBaseFragments();
        for (int i = 0; i < fragments.size(); i++) {
            BaseChildFragment fragment = fragments.get(i);
            Loggers.e("have fragment " + fragment.getClass().getSimpleName());
        }
    }

    /**
     * 显示当前父Fragment最底层的界面（父Fragment的栈底）
     */
    public void showButtomChildFragment() {
        // Same host dispatch as startChildFragment; under any other activity it does nothing.
        if (getActivity() instanceof MainActivity) {
            getBaseParentFragment().showButtomFragment();
        } else if (getActivity() instanceof DishsActivity) {
            ((DishsActivity) getActivity()).showButtomFragment();
        }
    }

    /**
     * 显示父Fragment的第一个Fragment
     */
    public void showFirstChildFragment() {
        getBaseParentFragment().showFirstFragment();
    }

    /**
     * 显示当前父Fragment的栈中指定的Fragment
     *
     * @param bf Fragment的类对象
     */
    public void showChildFragment(BaseChildFragment bf) {
        getBaseParentFragment().showFragment(bf);
    }

    /**
     * 显示当前父Fragment的栈中所有Fragment
     */
    public void showAllChildFragments() {
        getBaseParentFragment().showAllFragments();
    }

    /**
     * 退出Fragment
     */
    public void finishChildFragment() {
        // The bottom screen is shown first, so it is visible underneath while this one animates
        // out.
        showButtomChildFragment();//最底层Fragment要显示
        if (backAnimator == null) {
            // Default runs from 1 to 0, the reverse of the show animator.
            setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0f));
        }

        backAnimator.start();
    }

    /**
     * 获取XUtils图片缓存加载
     */
    @Override
    public xUtilsImageLoader getXUtilsImageLoader() {
        // Created on first use with the activity of that moment, then reused.
        if (mXUtilsImageLoader == null) {
            mXUtilsImageLoader = new xUtilsImageLoader(getActivity());
        }
        return mXUtilsImageLoader;
    }

    /**
     * 显示图片
     *
     * @param view ImageView
     * @param url  图片URL
     */
    @Override
    public void displayImage(final ImageView view, String url) {
        getXUtilsImageLoader().display(view, url);
    }

    /**
     * 显示图片（圆角）
     *
     * @param view ImageView
     * @param url  图片URL
     */
    @Override
    public void displayRoundCenter(final ImageView view, String url, int corner) {
        getXUtilsImageLoader().displayRoundCenter(view, url, corner);
    }


    //展示动画
    public ValueAnimator setShowValueAnimator(ValueAnimator animator) {
        // Each call sets the duration to 0, so setShowsetDuration has to come after it. The
        // listeners below are added to whatever animator is passed.
        showAnimator = animator;
        showAnimator.setDuration(0);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Touch is locked only when the host is MainActivity.
                if (getActivity() instanceof MainActivity) {
                    ((BaseFragmentActivity) getActivity()).setLockTouch(true);
                }
                ShowAnimationStart(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Order at the end: the end listener (which may remove the starter), then the
                // subclass hook, then unlock. Last, when mIsHideBackF is true, every parent screen
                // whose class name differs from this screen's full class name is hidden.
                if (mShowAnimationEndListener != null) {
                    mShowAnimationEndListener.showAnimationEnd();
                }
                ShowAnimationEnd(animator);
                if (getActivity() instanceof MainActivity) {
                    ((BaseFragmentActivity) getActivity()).setLockTouch(false);
                    if (mIsHideBackF)
                        getBaseParentFragment().hideAllFragmentsNotClassName(mThisFragment.getClass().getName());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        //addUpdateListener是在Animation的主循环中调用的，
        //因此只要Animator启动了，无论是否执行动画，就有调用
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ShowAnimationUpdate(animation);
            }
        });
        return showAnimator;
    }

    /**
     * Mirrors setShowValueAnimator: the duration is reset to 0, and the listeners drive the Back
     * hooks.
     */
    public ValueAnimator setBackValueAnimator(ValueAnimator animator) {
        backAnimator = animator;
        backAnimator.setDuration(0);
        backAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Here the subclass hook runs before the touch lock, the reverse of the show
                // order. Any host that is not MainActivity is cast to DishsActivity.
                BackAnimationStart(animator);
                if (getActivity() instanceof MainActivity) {
                    ((BaseFragmentActivity) getActivity()).setLockTouch(true);
                    if (mIsHideBackF)
                        getBaseParentFragment().showButtomFragment(mThisFragment.getClass().getName());
                } else {
                    ((DishsActivity) getActivity()).showButtomFragment();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Under MainActivity: unlock, remove this screen, start the queued screen (with
                // touch locked again) if one is queued, then clear the flag.
                BackAnimationEnd(animator);
                if (getActivity() instanceof MainActivity) {
                    BaseFragmentActivity ba = (BaseFragmentActivity) getActivity();
                    ba.setLockTouch(false);
                    getBaseParentFragment().removeAndFinishFragment(mThisFragment);
                    if (mNextFragment != null && mIsRemovedAddNew) {
                        ba.setLockTouch(true);
                        getBaseParentFragment().startFragment(mNextFragment);
                    }
                    mIsRemovedAddNew = false;
                    // The last screen in the parent's list is treated as the new top. For example,
                    // if [A, B] remain after removal, B.onFragmentResume() is called; an empty
                    // list skips this.
                    if (getBaseParentFragment().getBaseFragments().size() != 0) {
                        getBaseParentFragment().getBaseFragments().get(getBaseParentFragment().getBaseFragments().size()
                                - 1).onFragmentResume();
                    }
                } else {
                    ((DishsActivity) getActivity()).removeAndFinishFragment(mThisFragment);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BackAnimationUpdate(animation);
            }
        });
        return backAnimator;
    }

    /**
     * Does nothing until a show animator exists, and any later setShowValueAnimator call sets the
     * duration back to 0.
     */
    public void setShowsetDuration(int duration) {
        if (showAnimator != null) {
            showAnimator.setDuration(duration);
        }
    }

    /**
     * Same rule for the back animator, which first exists when finishChildFragment runs or
     * setBackValueAnimator is called.
     */
    public void setBackDuration(int duration) {
        if (backAnimator != null) {
            backAnimator.setDuration(duration);
        }
    }

    /**
     * 动画，模板方法。子类可以重写它达到各种不同的动画效果。
     */
    public void ShowAnimationStart(Animator animator) {

    }

    /**
     * Runs after the end listener and before touch is unlocked.
     */
    public void ShowAnimationEnd(Animator animator) {

    }

    /**
     * With the default animator, the value goes from 0 to 1.
     */
    public void ShowAnimationUpdate(ValueAnimator animation) {

    }

    /**
     * 动画，模板方法。子类可以重写它达到各种不同的动画效果。
     */
    public void BackAnimationStart(Animator animator) {

    }

    /**
     * With the default animator, the value goes from 1 to 0.
     */
    public void BackAnimationUpdate(ValueAnimator animation) {

    }

    /**
     * Runs first at the back end, before this screen is removed from its host.
     */
    public void BackAnimationEnd(Animator animator) {
    }

    /**
     * Replaces any earlier listener.
     */
    public void setShowAnimationEndListener(ShowAnimationEndListener listener) {
        mShowAnimationEndListener = listener;
    }

    // [注]: 以下方法必须被子类重新
    public abstract String getFragmentName();

}
