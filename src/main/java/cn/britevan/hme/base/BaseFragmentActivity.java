/*
 * Hosts the fragment stack used by BaseFragment: it keeps the ordered list and adds fragments into
 * its content container. It swallows touches while an animator holds the lock. It also forwards
 * activity results to the top fragment.
 */
package cn.britevan.hme.base;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends OldBaseActivity {

	/**
	 * Created lazily by getBaseFragments; the last entry is the top of the stack.
	 */
	private List<BaseFragment> mBaseFragments;
	private boolean mIsLockTouch = false;

	public List<BaseFragment> getBaseFragments() {
		if (mBaseFragments == null) {
			mBaseFragments = new ArrayList<BaseFragment>();

		}
		return mBaseFragments;
	}

	public void addBaseFragment(BaseFragment bf) {
		getBaseFragments().add(bf);
	}

	/**
	 * Removes only the topmost entry equal to bf, and does nothing if bf is absent.
	 */
	public void removeBaseFragment(BaseFragment bf) {
		for (int i = getBaseFragments().size() - 1; i >= 0; i--) {
			if (getBaseFragments().get(i).equals(bf)) {
				getBaseFragments().remove(i);
				break;
			}
		}
	}

	/**
	 * Pushes bf without a show animator or a back link, so setResult from it does nothing.
	 */
	public void startShowFragment(BaseFragment bf, Intent intent) {
		bf.setIntent(intent);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(getFragmentContentId(), bf, bf.getClass().getSimpleName());
		addBaseFragment(bf);
		ft.commit();
	}

	public void hideFragment(BaseFragment bf) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.hide(bf);
		ft.commit();
	}

	public void showFragment(BaseFragment bf) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.show(bf);
		ft.commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true drops every touch event before the views can see it.
		if (mIsLockTouch) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setLockTouch(boolean isLock) {
		mIsLockTouch = isLock;
	}

	public boolean getLockTouch() {
		return mIsLockTouch;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// super routes results of fragment-started requests to their fragment; results of
		// activity-started requests are also forwarded to the top fragment, if any.
		super.onActivityResult(requestCode, resultCode, data);
		// Example: request code 5 gives 5 >> 16 = 0, so the result is forwarded; 0x10005 gives 1,
		// so it is not forwarded.
		if ((requestCode >> 16) == 0 && !getBaseFragments().isEmpty()) {
			getBaseFragments().get(mBaseFragments.size() - 1)
					.onActivityResult(requestCode, resultCode, data);
		}
	}

}
