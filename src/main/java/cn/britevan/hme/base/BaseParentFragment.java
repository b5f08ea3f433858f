/*
 * Keeps an ordered list of child fragments that mirrors what has been added to this fragment's
 * child FragmentManager, with the newest entry at the end. startFragment and startShowFragment add
 * a fragment to both the manager and the list. removeAndFinishFragment and removeFragment take it
 * out of both. The show and hide methods walk the same list, mostly from the end backward, to
 * reveal the top fragment or the one beneath a given fragment. Every add uses the container id
 * from setFragmentContentId, which stays 0 until set.
 */
package cn.britevan.hme.base;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import cn.britevan.hme.utils.Loggers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParentFragment extends BaseFragment {

	/**
	 * Created on first use by getBaseFragments and kept in insertion order, so the last element is
	 * the most recently started fragment.
	 */
	private List<BaseChildFragment> mBaseFragments;

	private int mFragmentContentId = 0;

	public List<BaseChildFragment> getBaseFragments() {
		if (mBaseFragments == null) {
			mBaseFragments = new ArrayList<BaseChildFragment>();
		}
		return mBaseFragments;
	}

	public void addBaseFragment(BaseChildFragment bf) {
		getBaseFragments().add(bf);
	}

	public void removeBaseFragment(BaseChildFragment bf) {
		// Scans from the end and stops at the first equals match, so only the newest duplicate is
		// removed.
		for (int i = getBaseFragments().size() - 1; i >= 0; i--) {
			if (getBaseFragments().get(i).equals(bf)) {
				getBaseFragments().remove(i);
				break;
			}
		}
	}

	public void setFragmentContentId(int id) {
		mFragmentContentId = id;
	}

	public int getFragmentContentId() {
		return mFragmentContentId;
	}

	public void removeAndFinishFragment(BaseChildFragment bf) {
		// commit only schedules the removal, so the list entry is gone before the manager has
		// actually removed the fragment.
		getChildFragmentManager().beginTransaction().remove(bf).commit();
		removeBaseFragment(bf);
	}

	public void startShowFragment(BaseChildFragment bf, Intent intent) {
		// The intent is attached before the transaction is committed.
		bf.setIntent(intent);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The tag is the class simple name, the same key that removeFragment and showFragment
		// match on, so two instances of one class share a tag.
		ft.add(getFragmentContentId(), bf, bf.getClass().getSimpleName());
		addBaseFragment(bf);
		// Unlike startFragment, this commit is allowed after the host's state has been saved.
		ft.commitAllowingStateLoss();
	}

	public void startFragment(BaseChildFragment bf) {
		// Unlike startShowFragment, the list entry is added before the transaction is built, and
		// no intent is set.
		addBaseFragment(bf);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(getFragmentContentId(), bf, bf.getClass().getSimpleName());
		ft.commit();
		bf.setIsShowAnimation(true);
		// Runs the pending add immediately, so the fragment is attached when this method returns.
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void removeFragment(String classSimpleName) {
		// Acts only while getBaseFragmentActivity is non-null. It removes the newest entry whose
		// class simple name matches, from both the manager and the list.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (getBaseFragmentActivity() != null) {
			List<BaseChildFragment> temp = getBaseFragments();
			for (int i = temp.size() - 1; i >= 0; i--) {
				if (temp.get(i).getClass().getSimpleName()
						.equals(classSimpleName)) {
					ft.remove(temp.get(i)).commitAllowingStateLoss();
					temp.remove(i);
					break;
				}
			}

		}
	}

	/**
	 * Takes the newest non-null fragment as the top one, then shows the next non-null fragment
	 * below it in the list.
	 */
	@Override
	public void showButtomFragment() {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			boolean find = false;
			// Example: for the list [A, null, B, C], C at index 3 sets find, and B at index 2 is
			// shown before the loop stops. With fewer than two non-null entries, nothing is shown.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				if (find) {
					if (fragment != null) {
						Loggers.e("show fragment "
								+ fragment.getClass().getSimpleName());
						getChildFragmentManager().beginTransaction()
								.show(fragment).commitAllowingStateLoss();
						break;
					}
				} else {
					if (fragment != null) {
						Loggers.e("find "
								+ fragment.getClass().getSimpleName());
						find = true;
					}
				}
			}
		}
	}

	@Override
	public void showFirstFragment() {
		List<BaseChildFragment> fragments = getBaseFragments();
		// Shows the newest entry, the last one in the list. An empty list does nothing.
		if (fragments != null && fragments.size() != 0) {
			getChildFragmentManager().beginTransaction()
					.show(fragments.get(fragments.size() - 1))
					.commitAllowingStateLoss();
		}
	}

	public void showFragment(BaseChildFragment bf) {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			// Matches by class simple name rather than identity, so the newest fragment of bf's
			// class is shown even if it is a different instance.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				if (fragment != null
						&& fragment.getClass().getSimpleName()
								.equals(bf.getClass().getSimpleName())) {
					getChildFragmentManager().beginTransaction().show(fragment)
							.commitAllowingStateLoss();
					break;
				}
			}
		}
	}

	@Override
	public void showAllFragments() {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			// Each fragment gets its own transaction, committed with commit rather than
			// commitAllowingStateLoss.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				if (fragment != null) {
					Loggers.e("show fragment "
							+ fragment.getClass().getSimpleName());
					getChildFragmentManager().beginTransaction().show(fragment)
							.commit();
				}
			}
		}
	}

	/**
	 * 隐藏除了指定fragment外的其他全部Beanfragment
	 * 
	 * @param className
	 */
	public void hideAllFragmentsNotClassName(String className) {
		// Compares getName, the fully qualified class name, whereas removeFragment and
		// showFragment use the simple name. All hides go into one transaction that is committed
		// once.
		List<BaseChildFragment> temp = getBaseFragments();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (temp != null) {
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i) != null
						&& !temp.get(i).getClass().getName().equals(className)) {
					ft.hide(temp.get(i));
				}
			}
			ft.commit();
		} else {
			Loggers.e("Fragment列表为空");
		}
	}

	/**
	 * 在指定的fragment之前的那个fragment
	 * 
	 * @param className
	 */
	public void showButtomFragment(String className) {
		List<BaseChildFragment> temp = getBaseFragments();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// index ends at the last non-null entry before the first entry whose fully qualified name
		// equals className. Example: for [A, B, C] with C's name, index is 1, so B is shown. With
		// A's name, index stays -1 and nothing is committed. If nothing matches, the last non-null
		// entry is shown.
		int index = -1;
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i) != null) {
				if (temp.get(i).getClass().getName().equals(className)) {
					break;
				} else {
					index = i;
				}
			}
		}
		if (index != -1) {
			ft.show(temp.get(index));
			ft.commit();
		}
	}
}
