/*
 * Keeps a stack of screen fragments inside one BaseFragmentActivity, whose shared list is the
 * stack order (index 0 at the bottom, the last entry on top). startFragment pushes a fragment and
 * flags it, so its onResume runs a show animator; when that animator ends, the fragments beneath
 * are hidden. finishFragment runs a back animator instead: it shows the fragment below, then
 * removes this one and can push a queued replacement. Touch input stays locked from each
 * animator's start to its end. Fragments are found by class simple name, so the list holds at most
 * one of each class when it is pushed through startFragment.
 */
package cn.britevan.hme.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.fragment.HomeListFragment;
import cn.britevan.hme.fragment.HomeMapFragment;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.lidroid.xutils.util.LogUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public abstract class BaseFragment extends Fragment {
	/**
	 * Called from the show animator's end, before the ShowAnimationEnd hook; startFragment uses it
	 * to remove the launching fragment once the new one is on screen.
	 */
	public interface ShowAnimationEndListener {
		public void showAnimationEnd();
	}

	/**
	 * Fragment pushed by startFragment, or queued by startFragmentAfterBacked to be added when the
	 * back animator ends.
	 */
	private BaseFragment mNextFragment = null;

	private boolean mIsShow = false;// 显示的时候是否需要动画
	private boolean mIsHideBackF = true;// 显示的时候是否需要隐藏下层fragment
	/**
	 * Set by finishAfterStartFragemnt; makes the next startFragment remove this fragment after the
	 * new one's show animator ends.
	 */
	private boolean mIsFinishAfter = false;
	/**
	 * True only between startFragmentAfterBacked and the end of the back animator, which then adds
	 * mNextFragment.
	 */
	private boolean mIsRemovedAddNew = false;
	/**
	 * Set in onStart; the animator listeners use it to find this fragment in the shared list.
	 */
	public BaseFragment mThisFragment;
	/**
	 * Not assigned in this class; setTitle, setTextString and setImageResource look up children in
	 * it.
	 */
	public View mView;
	private ValueAnimator showAnimator = null;
	private ValueAnimator backAnimator = null;

	private xUtilsImageLoader mXUtilsImageLoader;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i(getFragmentName() + " onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onShow() {

	}

	public void onHide() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtils.i(getFragmentName() + " onHiddenChanged() hidden=" + hidden);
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
		// Set here so it is in place before onResume can start the show animator.
		mThisFragment = this;
	}

	public void onFragmentResume() {
	}

	public void onFragmentPause() {
	}

	@Override
	public void onResume() {
		super.onResume();

		UmengUtil.onPageStart(getClass().getSimpleName());
		LogUtils.i(getFragmentName() + " onResume()");
		// The flag is set by startFragment (or the back animator) before the add runs, so the
		// first onResume after a push plays the animator, whose default runs 0 to 1 over 0 ms.
		if (mIsShow) {
			if (showAnimator == null) {
				setShowValueAnimator(ValueAnimator.ofFloat(0, 1));
			}
			showAnimator.start();
		}
		// Cleared so later resumes, such as a return from another activity, do not replay the show
		// sequence or hide fragments again.
		mIsShow = false;
	}

	public boolean getShowAnimation() {
		return mIsShow;
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPageEnd(getClass().getSimpleName());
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

	public void toast(String msg) {
		if (getActivity() != null) {
			if (msg != null)
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs when detached but still returns the cast result, which is null then; the host must be a
	 * BaseFragmentActivity for the cast to succeed.
	 */
	public BaseFragmentActivity getBaseFragmentActivity() {
		if (getActivity() == null) {
			Loggers.e("getActivity = null");
		}
		BaseFragmentActivity bfa = (BaseFragmentActivity) getActivity();
		return bfa;
	}

	public OldBaseActivity getBaseActivity() {
		if (getActivity() == null) {
			Loggers.e("getActivity = null");
		}
		OldBaseActivity bfa = (OldBaseActivity) getActivity();
		return bfa;
	}

	/**
	 * Back pops this fragment and reports the key as consumed; all other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishFragment();
			isConsume = true;
		}
		return isConsume;
	}

	public void setTitle(int resId, String name) {
		if (mView != null) {
			TextView tv = (TextView) mView.findViewById(resId);
			tv.setText(name);
		}
	}

	public void setTextString(int resId, String str) {
		if (mView != null) {
			TextView tv = (TextView) mView.findViewById(resId);
			if (tv != null) {
				tv.setText(str);
			}
		}
	}

	public void setImageResource(int resId, int imageId) {
		ImageView iv = (ImageView) mView.findViewById(resId);
		if (iv != null) {
			iv.setImageResource(imageId);
		}
	}

	public void setIsShowAnimation(boolean isShow) {
		mIsShow = isShow;
	}

	public void setIsHideBackFragment(boolean isHide) {
		mIsHideBackF = isHide;
	}

	public void finishAfterStartFragemnt() {
		mIsFinishAfter = true;
	}

	/**
	 * Stays −1 unless startFragmentForResult set it; setResult passes it back to the launching
	 * fragment.
	 */
	private int mRequestCode = -1;

	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	public void startFragment(FragmentActivity fa, BaseFragment bf) {
		// A fragment of the same simple class name already in the stack blocks the push entirely,
		// so the flags below are not touched.
		if (haveFragment(bf.getClass().getSimpleName())) {
			Loggers.e("已经加入过了，不要重复加入");
		} else {
			getBaseFragmentActivity().addBaseFragment(bf);
			FragmentTransaction ft = fa.getSupportFragmentManager()
					.beginTransaction();
			ft.add(getBaseFragmentActivity().getFragmentContentId(), bf, bf
					.getClass().getSimpleName());
			ft.commit();
			mNextFragment = bf;
			if (mIsFinishAfter) {
				// The listener goes on the new fragment's show animator; mThisFragment is this
				// launcher, so the launcher is removed after the new screen appears.
				mNextFragment
						.setShowAnimationEndListener(new ShowAnimationEndListener() {
							@Override
							public void showAnimationEnd() {
								removeFragment(mThisFragment);
							}
						});
			}
			// Links back so setResult on the new fragment reaches this one.
			bf.mLastFragment = this;
			// This must happen before the pending transactions run below, or bf's onResume would
			// see the flag still false and skip its show animator.
			bf.setIsShowAnimation(true);
			try {
				// Runs the add now, so bf goes through its lifecycle within this call instead of
				// on a later pass.
				fa.getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void startFragment(FragmentActivity fa, BaseFragment bf, Intent intent) {
		bf.setIntent(intent);
		startFragment(fa, bf);

	}

	public void startFragmentForResult(FragmentActivity fa, BaseFragment bf,
			Intent intent, int requestCode) {
		bf.setIntent(intent);
		bf.setRequestCode(requestCode);
		startFragment(fa, bf);
	}

	/**
	 * Does nothing if this fragment was not pushed by startFragment, because mLastFragment is then
	 * null.
	 */
	public void setResult(Intent intent, int backCode) {
		if (mLastFragment != null) {
			mLastFragment.onFragmentResult(intent, mRequestCode, backCode);
		}
	}

	public void onFragmentResult(Intent intent, int requestCode, int backCode) {

	}

	private BaseFragment mLastFragment;

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public Intent getIntent() {
		// Lazily creates an empty Intent, so callers always get one even when none was passed at
		// start.
		if (mIntent == null) {
			mIntent = new Intent();
		}
		return mIntent;
	}

	public boolean haveFragment(String fragmentName) {
		boolean isHaveFragment = false;
		List<BaseFragment> temp = getBaseFragmentActivity().getBaseFragments();
		for (int i = 0; i < temp.size(); i++) {
			Loggers.e("haveFragment " + fragmentName + ","
					+ temp.get(i).getClass().getSimpleName());
			// Compares simple names, so two instances of one class count as the same fragment.
			if (temp.get(i).getClass().getSimpleName().equals(fragmentName)) {
				isHaveFragment = true;
				break;
			}
		}
		return isHaveFragment;
	}

	/**
	 * Queues bf and pops this fragment; the back animator's end adds bf in the same transaction
	 * that removes this one.
	 */
	public void startFragmentAfterBacked(BaseFragment bf) {
		mNextFragment = bf;
		mIsRemovedAddNew = true;
		finishFragment();
	}

	public void removeFragment(BaseFragment bf) {
		if (bf != null) {
			removeFragment(bf.getClass().getSimpleName());
		}
	}

	public void removeFragment(String simpleName) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		if (getBaseFragmentActivity() != null) {
			List<BaseFragment> temp = getBaseFragmentActivity()
					.getBaseFragments();
			// Walks down from the top, so only the topmost entry with that name is removed; the
			// pending remove is run at once only when MainActivity is the top activity.
			for (int i = temp.size() - 1; i >= 0; i--) {
				if (temp.get(i).getClass().getSimpleName().equals(simpleName)) {
					ft.remove(temp.get(i)).commitAllowingStateLoss();
					// 主页
					if (CommonUtils.getTopActivity(getActivity()).getClassName()
							.equals(MainActivity.class.getName())) {
						getActivity().getSupportFragmentManager()
								.executePendingTransactions();
					}
					temp.remove(i);
					break;
				}
			}
		}
	}

	// 移除home之上到当前的所有fragment（含当前）
	public void removeScanHomeAndNowFragment() {
		List<BaseFragment> mFragments = getBaseFragmentActivity()
				.getBaseFragments();
		int start = 0;
		// The range starts at index 1 when there are more than two entries and entry 1 is
		// HomeListFragment or HomeMapFragment; otherwise it starts at 0. Example: [X, HomeList, A,
		// B, Cur] gives start 1.
		if (mFragments.size() > 2) {
			if (mFragments.get(1).getClass().getName()
					.equals(HomeListFragment.class.getName())) {
				start = 1;
			} else if (mFragments.get(1).getClass().getName()
					.equals(HomeMapFragment.class.getName())) {
				start = 1;
			}
		}
		removeFragment(mFragments.get(start).getClass().getSimpleName(),
				mFragments.get(mFragments.size() - 1).getClass()
						.getSimpleName());
		// The range removal keeps both ends, so the top (the current fragment) is removed here;
		// the list needs at least one entry, or get(start) throws. Example: [X, HomeList, A, B,
		// Cur] becomes [X, HomeList] and showFirstFragment shows HomeList.
		removeFragment(mFragments.get(mFragments.size() - 1));
		showFirstFragment();
	}
	//从home到现在
	public void removeScanHomeToNowFragment() {
		// Same start rule as removeScanHomeAndNowFragment, but the top entry is kept.
		List<BaseFragment> mFragments = getBaseFragmentActivity()
				.getBaseFragments();
		int start = 0;
		if (mFragments.size() > 2) {
			if (mFragments.get(1).getClass().getName()
					.equals(HomeListFragment.class.getName())) {
				start = 1;
			} else if (mFragments.get(1).getClass().getName()
					.equals(HomeMapFragment.class.getName())) {
				start = 1;
			}
		}
		removeFragment(mFragments.get(start).getClass().getSimpleName(),
				mFragments.get(mFragments.size() - 1).getClass()
						.getSimpleName());
	}

	public void removeFragment(String startSimpleName, String endSimpleName) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		int startIndex = -1;
		int endIndex = -1;
		List<BaseFragment> mFragments = getBaseFragmentActivity()
				.getBaseFragments();
		// Scans downward from the top and stops once both names have matched; each index keeps the
		// last match seen before the stop.
		for (int i = mFragments.size() - 1; i >= 0; i--) {
			BaseFragment fragment = mFragments.get(i);
			if (fragment != null) {
				Loggers.e("startSimpleName " + startSimpleName
						+ " endSimpleName=" + endSimpleName + " now="
						+ fragment.getClass().getSimpleName());
				if (endSimpleName.equals(fragment.getClass().getSimpleName())) {
					endIndex = i;
				}
				if (startSimpleName.equals(fragment.getClass().getSimpleName())) {
					startIndex = i;
				}
				if (startIndex != -1 && endIndex != -1) {
					break;
				}
			}
		}
		// Both ends are excluded. Example: [Main, Home, A, B, C] with start Home and end C removes
		// B and then A, which leaves [Main, Home, C].
		if (startIndex != -1 && endIndex != -1) {
			// 只移除start与end之间的fragment
			for (int i = endIndex - 1; i > startIndex; i--) {
				// Going downward keeps the lower indices valid while entries above them are
				// dropped from the list.
				BaseFragment baseFragment = mFragments.get(i);
				if (baseFragment != null) {
					ft.remove(baseFragment);
					getBaseFragmentActivity().removeBaseFragment(baseFragment);
					Loggers.e("remove fragment "
							+ baseFragment.getClass().getSimpleName());
				}
			}
			ft.commitAllowingStateLoss();
			// 主页
			if (CommonUtils.getTopActivity(getActivity()).getClassName()
					.equals(MainActivity.class.getName())) {
				getActivity().getSupportFragmentManager()
						.executePendingTransactions();
			}
			// Shows the entry just below this fragment, found by class name, in the shortened
			// list.
			showButtomFragment();
		}
	}

	public void showBaseFragments() {
		List<BaseFragment> fragments = getBaseFragmentActivity()
				.getBaseFragments();
		for (int i = 0; i < fragments.size(); i++) {
			BaseFragment fragment = fragments.get(i);
			Loggers.e("have fragment " + fragment.getClass().getSimpleName());
		}
	}

	/**
	 * Finds the topmost entry of this fragment's class, then shows the first non-null entry below
	 * it. Example: [Home, A, B] called on B shows A; if nothing lies below, nothing is shown.
	 */
	public void showButtomFragment() {
		List<BaseFragment> fragments = getBaseFragmentActivity()
				.getBaseFragments();
		if (fragments != null) {
			boolean find = false;
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseFragment fragment = fragments.get(i);
				if (find) {
					if (fragment != null) {
						Loggers.e("show fragment "
								+ fragment.getClass().getSimpleName());
						getActivity().getSupportFragmentManager()
								.beginTransaction().show(fragment)
								.commitAllowingStateLoss();
						break;
					}
				} else {
					if (fragment != null
							&& fragment.getClass().getSimpleName()
									.equals(getClass().getSimpleName())) {
						Loggers.e("find " + fragment.getClass().getSimpleName());
						find = true;
						continue;
					}
				}
			}
		}
	}

	/**
	 * Shows only the top entry; an empty list is skipped.
	 */
	public void showFirstFragment() {
		List<BaseFragment> fragments = getBaseFragmentActivity()
				.getBaseFragments();
		if (fragments != null) {
			if (fragments.size() != 0) {
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.show(fragments.get(fragments.size() - 1))
						.commitAllowingStateLoss();
			}
		}

	}

	public void showFragment(BaseFragment f) {
		List<BaseFragment> fragments = getBaseFragmentActivity()
				.getBaseFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseFragment fragment = fragments.get(i);
				if (fragment != null
						&& fragment.getClass().getSimpleName()
								.equals(f.getClass().getSimpleName())) {
					getActivity().getSupportFragmentManager()
							.beginTransaction().show(fragment)
							.commitAllowingStateLoss();
					break;
				}
			}
		}
	}

	public void showAllFragments() {
		List<BaseFragment> fragments = getBaseFragmentActivity()
				.getBaseFragments();
		if (fragments != null) {

			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseFragment fragment = fragments.get(i);
				if (fragment != null) {
					Loggers.e("show fragment "
							+ fragment.getClass().getSimpleName());
					getActivity().getSupportFragmentManager()
							.beginTransaction().show(fragment).commit();
				}
			}

		}
	}

	/**
	 * The fragment below is shown first; by default the back animator runs 1 to 0 over 0 ms, and
	 * its end does the removal.
	 */
	public void finishFragment() {
		showButtomFragment();
		if (backAnimator == null)
			setBackValueAnimator(ValueAnimator.ofFloat(1, 0));
		backAnimator.start();
	}

	public xUtilsImageLoader getXUtilsImageLoader() {
		if (mXUtilsImageLoader == null) {
			mXUtilsImageLoader = new xUtilsImageLoader(getActivity());
		}
		return mXUtilsImageLoader;
	}

	public void displayImage(ImageView view, String url) {
		getXUtilsImageLoader().display(view, url);
	}

	public void displayRoundCenter(ImageView view, String url, int placeHolder) {
		getXUtilsImageLoader().displayRoundCenter(view, url, placeHolder);
	}

	private Intent mIntent = null;

	/**
	 * Replaces any animator installed earlier and resets the duration to 0; setShowsetDuration can
	 * change it afterwards.
	 */
	public ValueAnimator setShowValueAnimator(final ValueAnimator animator) {
		this.showAnimator = animator;
		this.showAnimator.setDuration(0);
		this.showAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				((BaseFragmentActivity) getActivity()).setLockTouch(true);
				ShowAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The end listener runs before the unlock and the hiding, so a launcher removed
				// here is gone before the back fragments are hidden.
				if (null != mShowAnimationEndListener) {
					mShowAnimationEndListener.showAnimationEnd();
				}
				ShowAnimationEnd(animation);
				((BaseFragmentActivity) getActivity()).setLockTouch(false);
				// Hides every listed fragment whose class name differs from this one, so only this
				// screen stays visible.
				if (mIsHideBackF) {
					List<BaseFragment> temp = getBaseFragmentActivity()
							.getBaseFragments();
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					if (temp != null) {
						for (int i = 0; i < temp.size(); i++) {
							if (temp.get(i) != null
									&& !temp.get(i)
											.getClass()
											.getName()
											.equals(mThisFragment.getClass()
													.getName())) {
								ft.hide(temp.get(i));
							}
						}
						ft.commit();
					} else {
						Loggers.e("Fragment列表为空");
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				ShowAnimationUpdate(valueAnimator);
			}
		});
		return this.showAnimator;
	}

	/**
	 * Same pattern as the show animator: it sets duration 0 and locks touch from start to end.
	 */
	public ValueAnimator setBackValueAnimator(final ValueAnimator animator) {
		this.backAnimator = animator;
		this.backAnimator.setDuration(0);
		this.backAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				BackAnimationStart(animation);
				((BaseFragmentActivity) getActivity()).setLockTouch(true);
				if (mIsHideBackF) {
					List<BaseFragment> temp = getBaseFragmentActivity()
							.getBaseFragments();
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					// 找到当前fragment下面的那一个并显示
					int index = -1;
					// index ends at the last non-null entry before this fragment's class. Example:
					// [Home, A, B] on B gives 1, which shows A; if this fragment is at index 0,
					// index stays −1 and nothing is shown.
					for (int i = 0; i < temp.size(); i++) {
						String simpleName = mThisFragment.getClass().getName();
						if (temp.get(i) != null) {
							if (temp.get(i).getClass().getName()
									.equals(simpleName)) {
								break;
							}
							index = i;
						}
					}
					if (index != -1) {
						ft.show(temp.get(index));
						ft.commit();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				BackAnimationEnd(animation);
				BaseFragmentActivity ba = (BaseFragmentActivity) getActivity();
				ba.setLockTouch(false);
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				Loggers.e("remove fragment "
						+ mThisFragment.getClass().getSimpleName());
				ft.remove(mThisFragment);
				// Touch is locked again because the new fragment's show animator, started by its
				// onResume, unlocks it at its end.
				if (mNextFragment != null && mIsRemovedAddNew) {
					ba.setLockTouch(true);
					ft.add(ba.getFragmentContentId(), mNextFragment,
							mNextFragment.getClass().getSimpleName());
					mNextFragment.setIsShowAnimation(true);
					getBaseFragmentActivity().addBaseFragment(mNextFragment);
				}
				ft.commit();
				Loggers.e("remove basefragments "
						+ mThisFragment.getClass().getSimpleName());
				// mNextFragment was appended first, so after this removal it is the top. Example:
				// [Home, A, B], where B queues C, becomes [Home, A, C].
				getBaseFragmentActivity().removeBaseFragment(mThisFragment);
				mIsRemovedAddNew = false;
				// The new top gets onFragmentResume, since hide and show changes do not call the
				// platform onResume.
				if (getBaseFragmentActivity().getBaseFragments().size() != 0) {
					getBaseFragmentActivity().getBaseFragments()
							.get(getBaseFragmentActivity().getBaseFragments()
									.size() - 1).onFragmentResume();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		this.backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				BackAnimationUpdate(valueAnimator);
			}
		});
		return this.backAnimator;
	}

	/**
	 * Has an effect only after the show animator exists, which is normally when onResume first
	 * starts it.
	 */
	public void setShowsetDuration(int time) {
		if (showAnimator != null)
			showAnimator.setDuration(time);
	}

	public void setBackDuration(int time) {
		if (backAnimator != null)
			backAnimator.setDuration(time);
	}

	public void ShowAnimationStart(Animator animation) {

	}

	public void ShowAnimationEnd(Animator animation) {

	}

	public void ShowAnimationUpdate(ValueAnimator valueAnimator) {

	}

	public void BackAnimationStart(Animator animation) {

	}

	public void BackAnimationUpdate(ValueAnimator valueAnimator) {

	}

	public void BackAnimationEnd(Animator animation) {

	}

	public abstract String getFragmentName();

	private ShowAnimationEndListener mShowAnimationEndListener;

	public void setShowAnimationEndListener(ShowAnimationEndListener animationEndListener) {
		mShowAnimationEndListener = animationEndListener;
	}

}
