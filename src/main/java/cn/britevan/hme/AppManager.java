/*
 * Adapts BaseActivityManager's stack for callers that work with OldBaseActivity. Each lookup asks
 * the shared manager and narrows the result with an instanceof check, so a live screen of another
 * base class reads as null. The manager holds all the state; this class keeps nothing but its own
 * lazily created instance.
 */
package cn.britevan.hme;

import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;

import java.util.ArrayList;

/**
 * The screens' view of the activity stack kept by BaseActivityManager (every base1.BaseActivity
 * joins it in onCreate and leaves it in onDestroy): lookups give OldBaseActivity, the base of the
 * app's screens.
 */
public class AppManager {

	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** The oldest live screen of that class (full name), or null. */
	public OldBaseActivity getBaseActivity(String className) {
		BaseActivity activity = BaseActivityManager.getIntance().getBaseActivity(className);
		return activity instanceof OldBaseActivity ? (OldBaseActivity) activity : null;
	}

	/** The screen on top, or null. */
	public OldBaseActivity getCurrentActivity() {
		BaseActivity activity = BaseActivityManager.getIntance().currentActivity();
		return activity instanceof OldBaseActivity ? (OldBaseActivity) activity : null;
	}

	/** Finishes every screen except those of the given class. */
	public void finishActivityNot(Class<?> cls) {
		BaseActivityManager manager = BaseActivityManager.getIntance();
		// Walks a copy, since popActivity changes the manager's stack while the loop runs.
		for (BaseActivity activity : new ArrayList<BaseActivity>(manager.getActivityStack())) {
			// An exact class match, so a subclass of cls is finished along with the rest.
			if (!activity.getClass().equals(cls)) {
				manager.popActivity(activity);
			}
		}
	}
}
