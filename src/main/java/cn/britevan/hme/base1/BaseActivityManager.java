/*
 * Keeps one process-wide list of live BaseActivity instances in push order, with the last element
 * treated as the top. BaseActivity pushes itself in onCreate and removes itself in onDestroy. The
 * pop methods finish activities and take them off the list. Lookups match the full class name from
 * getName, except popBetween, which matches the simple name. The singleton and the list are both
 * created lazily on first use.
 */
package cn.britevan.hme.base1;

import cn.britevan.hme.utils.Loggers;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityManager {

    private static BaseActivityManager instance;
    /**
     * Static, so it outlives any single manager reference; getActivityStack creates it on first
     * access.
     */
    private static List<BaseActivity> activityStack;

    private BaseActivityManager() {
    }

    public static BaseActivityManager getIntance(){
        if(instance == null){
            instance = new BaseActivityManager();
    	}
        return instance;
    }
    
    public void popActivity(BaseActivity activity) {
		if (activity != null) {
			Loggers.e("popActivity "+activity.getClass().getSimpleName());
			activity.isAvild=false;
			activity.finish();
			removeActivity(activity);
		}
	}
    
    public void removeActivity(BaseActivity activity) {
		if (activity != null) {
			getActivityStack().remove(activity);
		}
	}
    
    public BaseActivity currentActivity() {
		if (getActivityStack().size() == 0) {
			return null;
		}
		return activityStack.get(activityStack.size() - 1);
	}
    
    public BaseActivity getButtomActivity() {
		// Returns null whenever the list holds two or fewer entries: with [A,B,C] it returns B at
		// index 1, and with [A,B] it returns null.
		if (getActivityStack().size()-2 <= 0) {
			return null;
		}
		return activityStack.get(activityStack.size() -2);
	}
    
    public boolean isButtomActivity(String activityName) {
		// haveActivity only checks the first entry with that name, so a duplicate lower in the
		// list decides the result.
		if(getButtomActivity()!=null && getButtomActivity().getClass().getName().equals(activityName) && haveActivity(activityName)){
			return true;
		}
		return false;
	}
    
    public List<BaseActivity> getActivityStack() {
    	if(activityStack==null){
    		activityStack = new ArrayList<BaseActivity>();
    	}
		return activityStack;
	}

	public void pushActivity(BaseActivity activity) {
		activity.isAvild=true;
		getActivityStack().add(activity);
	}
	
	public void popAllActivity() {
		// Terminates because each popActivity removes the current top; [A,B] pops B, then A, then
		// sees null.
		while (true) {
			BaseActivity activity = currentActivity();
			if (activity == null) {
				break;
			}
			popActivity(activity);
		}
	}
	
	public boolean haveActivity(String activityName){
		for(int i=0;i<getActivityStack().size();i++){
			if(activityName.equals(getActivityStack().get(i).getClass().getName())){
				// Only the first match decides; a later, non-finishing instance with the same name
				// is never looked at.
				return !getActivityStack().get(i).isFinishing();
			}
		}
		return false;
	}
	
	/**
	 * Finishes every activity below the given one in the stack.
	 */
	public void popBottomTo(BaseActivity BaseActivity){
		for(int i=0;i<getActivityStack().size();i++){
			// If the given activity is not in the list, every entry gets popped; with [A,B,C] and
			// B, A is popped and [B,C] remains.
			if(BaseActivity.equals(getActivityStack().get(i))){
				return ;
			}else{
				popActivity(getActivityStack().get(i));
				// popActivity removed this entry, so stay on the same index
				i--;
			}
		}
	}
	
	/**
	 * Walking down from the top, finishes the activities below baseActivity
	 * until one whose simple name equals start is reached.
	 */
	public void popBetween(String start,BaseActivity baseActivity){
		boolean begin = false;
		for(int i=getActivityStack().size()-1;i>=0;i--){
			String activityName = getActivityStack().get(i).getClass().getSimpleName();
			// Entries above baseActivity are skipped; after it is passed, entries are popped until
			// one named start is met. [Home,X,Y,Cur] with "Home" and Cur pops Y and then X.
			if(baseActivity.equals(getActivityStack().get(i))){
				begin =true;
			}else if(start.equals(activityName)){
				break;
			}else if(begin){
				// Removing index i does not shift lower indexes, so counting down stays correct.
				popActivity(getActivityStack().get(i));
			}
		}
		System.gc();
	}
	
	public List<Integer> getActivityIndex(String activityName){
		List<Integer> indexs = new ArrayList<Integer>();
		for(int i=0;i<getActivityStack().size();i++){
			if(activityName.equals(getActivityStack().get(i).getClass().getName())){
				indexs.add(i);
			}
		}
		return indexs;
	}
	
	public BaseActivity getBaseActivity(String activityName){
		for(int i=0;i<getActivityStack().size();i++){
			if(activityName.equals(getActivityStack().get(i).getClass().getName())){
				return getActivityStack().get(i);
			}
		}
		return null;
	}
	
}
