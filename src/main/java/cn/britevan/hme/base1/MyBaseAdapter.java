/*
 * Adapter base that holds its Context through a SoftReference; getContext returns null before
 * setContext or after the reference is cleared.
 */
package cn.britevan.hme.base1;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.SoftReference;

public abstract class MyBaseAdapter extends BaseAdapter {
	private SoftReference<Context> mContext = null;
	
	public void setContext(Context context){
		this.mContext = new SoftReference<Context>(context);
	}
	
	public Context getContext(){
		return mContext == null?null:mContext.get();
	}
	
	public void onDestroy(){
		
	}
	
}
