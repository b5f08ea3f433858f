/*
 * Base for the app's activities: onCreate logs memory figures, pushes the activity onto the
 * BaseActivityManager list and registers it with the leak watcher, while onDestroy removes it and
 * logs how available memory changed. setContentView asks for a translucent status bar on API 19
 * and above and inflates the layout. An OutOfMemoryError or other exception from inflation is
 * reported to analytics, shown as a toast and ends the activity. After that it runs xUtils view
 * injection. The remaining methods are small helpers for views, toasts and one loading dialog that
 * is created lazily.
 */
package cn.britevan.hme.base1;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.popwindow.LoadingDialog;
import cn.britevan.hme.utils.LeakCanaryUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MemoryStateUtil;
import cn.britevan.hme.utils.UmengUtil;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;
	/**
	 * Set true by BaseActivityManager.pushActivity and false by popActivity.
	 */
	public boolean isAvild = false;
	/**
	 * Holds availMem from onCreate; onDestroy subtracts the current availMem from it, so the
	 * logged release figure is the create-time value minus the destroy-time value.
	 */
	private long memory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		memory = getMemoryInfo().availMem;
		Loggers.e("activity="+this.getClass().getSimpleName());
		Loggers.e("当前可用内存="+(memory/1024/1024/8)+"M");
		Loggers.e("内存限制="+MemoryStateUtil.getMemoryClass(this));
		MemoryStateUtil.putActivity(this);
		MemoryStateUtil.printInfo();
		
		
		BaseActivityManager.getIntance().pushActivity(this);
		
		LeakCanaryUtil.watch(this);
	}
	

	@SuppressLint("NewApi")
	private ActivityManager.MemoryInfo getMemoryInfo(){
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();//应用程序可用的内存
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);// 获取系统剩余内存
		// totalMem only exists from API 16, hence the guard around the log that reads it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			Loggers.e("内存限制="+memoryClass+","+"总内存="+(outInfo.totalMem/1024/1024/8)+"M,是否低内存="+outInfo.lowMemory);
		}
		return outInfo;
	} 
	
	@Override
	protected void onDestroy() {
		// Removing first means the manager no longer hands out this activity as current while it
		// is being torn down.
		BaseActivityManager.getIntance().removeActivity(this);
		super.onDestroy();
		long cm = getMemoryInfo().availMem;
		memory-=cm;
		Loggers.e("当前可用内存="+(cm/1024/1024/8)+"M,释放内存="+(memory/1024/1024/8)+"M");
		MemoryStateUtil.printInfo();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		try {
			super.setContentView(layoutResID);
		}catch (OutOfMemoryError o) {
			o.printStackTrace();
			Map<String,String> value = new HashMap<String, String>();
			value.put("activity", this.getClass().getSimpleName());
			UmengUtil.onEventValue(this,"baseActivity_O",value, 1);
			MobclickAgent.reportError(BaseActivity.this, o);
			toast("手机内存不足，请清理内存");
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			Map<String,String> value = new HashMap<String, String>();
			value.put("activity", this.getClass().getSimpleName());
			UmengUtil.onEventValue(this,"baseActivity_E",value, 1);
			MobclickAgent.reportError(BaseActivity.this, e);
			toast("内容加载失败，请检查内存状态");
			this.finish();
		}
		// Runs after either catch as well, because finish() only schedules the close and does not
		// return.
		ViewUtils.inject(this);
	}

	public void setTextString(int id, String str) {
		// A missing id leaves the call as a no-op; a view of another type throws
		// ClassCastException.
		TextView tv = (TextView) findViewById(id);
		if (tv != null) {
			tv.setText(str);
		}
	}
	
	public void setImageResource(int id, int resource) {
		ImageView iv = (ImageView) findViewById(id);
		if (iv != null) {
			iv.setImageResource(resource);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void toast(String str){
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void showLoading(){
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(this);
		}
		// The isShowing check keeps repeated calls from showing the same dialog again.
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	public void dismissLoading(){
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	
}
