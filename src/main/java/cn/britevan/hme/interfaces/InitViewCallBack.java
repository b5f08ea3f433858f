/*
 * Supplies a View and an Android Context to view-setup code.
 */
package cn.britevan.hme.interfaces;

import android.content.Context;
import android.view.View;

public interface InitViewCallBack {
	
	public View getView();
	
	public Context getContext();

}
