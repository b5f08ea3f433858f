/*
 * Shows a scan bar image that sweeps down the view over and over, starting on its own after
 * layout; endScanAnimation stops it.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.taobao.util.TaoLog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibBarCodeScanView extends FrameLayout{
	 private static final String TAG = "KakaLibBarCodeScanView";

	private Animation scanAnimationBegin;
	
	private ImageView mScanBar;

	public KakaLibBarCodeScanView(Context context, AttributeSet attr) {
		super(context, attr);
		
		TaoLog.Logi(TAG, "KakaLibBarCodeScanView init");
		
		LayoutInflater flater = LayoutInflater.from(context);
		View view = flater.inflate(KakaLibResourceUtil.getLayoutIdByName(context, "kakalib_barscanview",
				context.getResources().getIdentifier("kakalib_barscanview", "layout", context.getPackageName())), this);
		// Falls back to looking up the named resources in the application package when not in
		// jar mode.
		mScanBar = (ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "bar_scan_net",
				context.getResources().getIdentifier("bar_scan_net", "id", context.getPackageName())));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		TaoLog.Logi(TAG,"onLayout");
		super.onLayout(changed, l, t, r, b);
		// onLayout runs on every layout pass, but startScanAnimation builds and starts the
		// animation only the first time.
		startScanAnimation();
	}
	
    public void startScanAnimation() {
    	TaoLog.Logi(TAG,"startScanAnimation");
    	if(scanAnimationBegin == null){
        	// Moves from one view height above to one view height below the bar's own position,
        	// using the height measured at the first layout; later size changes do not alter the
        	// distance.
        	scanAnimationBegin = new TranslateAnimation(0, 0, -getMeasuredHeight(), getMeasuredHeight());
        	scanAnimationBegin.setDuration(1500);
        	scanAnimationBegin.setFillAfter(true);
        	// Repeats without end, restarting from the top each cycle with ease-in and ease-out.
        	scanAnimationBegin.setRepeatCount(Animation.INFINITE);
        	scanAnimationBegin.setInterpolator(new AccelerateDecelerateInterpolator());
        	mScanBar.startAnimation(scanAnimationBegin);
    	}
    }
    
    public void endScanAnimation() {
    	TaoLog.Logi(TAG,"endScanAnimation");
    	if (mScanBar != null) {
    		// scanAnimationBegin stays set, so a later startScanAnimation call does not start the
    		// bar again.
    		mScanBar.clearAnimation();
    	}
    }

}
