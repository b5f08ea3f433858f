/*
 * Debug helpers that log memory figures through Loggers, plus a static list of weak references
 * used to log which registered Activities are still alive. putActivity appends to the lazily
 * created list, and printActivitys walks it. Sizes are logged in whole megabytes using integer
 * division.
 */
package cn.britevan.hme.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MemoryStateUtil {
	/**
	 * 获取应用程序可用的内存大小(MB)
	 * @param context
	 * @return
	 */
	public static int getMemoryClass(Context context) {
		// getMemoryClass is the per-app heap limit in MB.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getMemoryClass();
	}
	
	/**
	 * 打印进程的本机堆的大小 
	 */
	public static void printMemory1() {
		// 本机堆字节大小
		final long nativeHeapSize = Debug.getNativeHeapSize();
		// 分配给应用程序的本机内存部分
		final long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
		// 对于应用程序的本机堆的空闲内存数据 
		final long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
		// Bytes are divided by 1024 twice with truncation, so 5,000,000 bytes logs as 4MB.
		Loggers.e("debug getNativeHeapSize="+nativeHeapSize/1024/1024+"MB");
		Loggers.e("debug getNativeHeapAllocatedSize="+nativeHeapAllocatedSize/1024/1024+"MB");
		Loggers.e("debug getNativeHeapFreeSize="+nativeHeapFreeSize/1024/1024+"MB");
	}
	
	/**
	 * 打印当前应用程序进程的内存使用情况
	 */
	public static void printMemory2() {
		// 创建了MemoryInfo实例当前应用程序进程堆栈和个人内存使用情况 
		final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		// 用memoryinfo对象做为参数调用这个方法将包含与本机堆，dalvik堆相关的当前统计数据,其他内存类型
		Debug.getMemoryInfo(memInfo);
		// The PSS fields are in KB, so a single division by 1024 gives MB.
		Loggers.e("debug getTotalPss="+memInfo.getTotalPss()/1024+"MB");
		Loggers.e("debug dalvikPss="+memInfo.dalvikPss/1024+"MB");
		Loggers.e("debug nativePss="+memInfo.nativePss/1024+"MB");
		Loggers.e("debug otherPss="+memInfo.otherPss/1024+"MB");
		
	}
	
	public static void printInfo(){
	}
	
	/**
	 * Weak references let registered Activities be garbage-collected. Cleared entries stay in the
	 * list, because nothing here removes them.
	 */
	private static ArrayList<WeakReference<Activity>> mActivitys;
	
	private static ArrayList<WeakReference<Activity>> getActivitys(){
		if(mActivitys==null){
			mActivitys = new ArrayList<WeakReference<Activity>>();
		}
		return mActivitys;
	}
	
	/**
	 * Each call appends, so registering the same Activity twice yields two entries.
	 */
	public static void putActivity(Activity activity){
		final WeakReference<Activity> w = new WeakReference<Activity>(activity);
		getActivitys().add(w);
	}
	
	private static void printActivitys(){
		for(int i=0;i<getActivitys().size();i++){
			// Live entries log the simple class name and the object's toString; collected entries
			// log "activity=null".
			if(getActivitys().get(i).get()!=null){
				Loggers.e("activity="+getActivitys().get(i).get().getClass().getSimpleName()+",code="+getActivitys().get(i).get());
			} else {
				Loggers.e("activity="+getActivitys().get(i).get());
			}
		}
	}
}
