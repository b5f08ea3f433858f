/*
 * Builds a spacer: a RelativeLayout holding one full-width view of the given pixel height, filled
 * with the common background colour.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import cn.britevan.hme.R;

public class ViewUtil {
	
	public static View getNoneView(Context context,int heigth){
		RelativeLayout relLayout = new RelativeLayout(context);
		View nullView = new View(context);
		nullView.setBackgroundResource(R.color.commmon_background);
		relLayout.addView(nullView,LayoutParams.MATCH_PARENT,heigth);
		return relLayout;
	}

}
