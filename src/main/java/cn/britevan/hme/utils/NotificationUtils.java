/*
 * Posts status-bar notifications through NotificationManager and builds the PendingIntent that
 * opens MainActivity on tap. showMyNotification fills a custom RemoteViews layout and posts it
 * under notifyId. showHideNotification cancels and reposts a light-flashing notification under id
 * 123, and sendNotification posts a fixed checkout reminder under id 5. Posting with an id already
 * in use replaces the notification shown under that id.
 */
package cn.britevan.hme.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.britevan.hme.R;
import cn.britevan.hme.activity.MainActivity;

public class NotificationUtils {
	/**
	 * Shared id for showMyNotification, so each call replaces the previous notification instead of
	 * adding another.
	 */
	static int notifyId = 101;
	
	private static void sendNotification(Context context){
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("结账")
				.setContentText("已经过了5分钟，可服务员好像很忙也，要继续通知她吗？")
				.setContentIntent(getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL))
				.setTicker("服务员好像很忙也，要继续通知她吗？")
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setDefaults(Notification.DEFAULT_VIBRATE);
		// The fixed id 5 makes repeated reminders replace one another.
		mManager.notify(5, mBuilder.build());
	}
	
	public static void showMyNotification(Context context,int icon,String title,String content,String ticker) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);// 获取NotificationManager实例
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        /**
         * 加载xml布局文件
         */
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.notification_standard);
        view_custom.setImageViewResource(R.id.notification_standard_icon,icon);
        view_custom.setTextViewText(R.id.notification_standard_title,title);
        view_custom.setTextViewText(R.id.notification_standard_content,content);
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)  
        	    .setContent(view_custom)
                .setContentIntent(getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL))
                .setTicker(ticker)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
        	    .setDefaults(Notification.DEFAULT_ALL);
        // The posted notification is set directly on Notification fields with the filled
        // RemoteViews and the launcher icon; FLAG_AUTO_CANCEL removes it when tapped.
        Notification n2 = new Notification();
        n2.contentView = view_custom;
        n2.icon = R.drawable.ic_launcher;
        n2.defaults = Notification.DEFAULT_ALL;
        n2.flags = Notification.FLAG_AUTO_CANCEL;
        n2.tickerText = "aaaa";
        n2.contentIntent = getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL);
        mNotificationManager.notify(notifyId, n2);
    }
	
	
	/**
     * 获取默认的pendingIntent
     * 
     * @param context
     * @param flags
     * @return PendingIntent
     */
    public static PendingIntent getDefalutIntent(Context context, int flags) {
        // Mimics a launcher tap on MainActivity; NEW_TASK is needed because the PendingIntent
        // starts it from outside any Activity.
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setClass(context,MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with an equal Intent gives every call the same PendingIntent identity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, flags);
        return pendingIntent;
    }
	
	
	public static void showHideNotification(Context context){
		NotificationManager mManager = null ;
		if(0==0)
		{
			mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
		}
		//首先取消你要修改的id的通知栏显示内容，同一个id内容没取消的时候，新显示的内容是显示不出来的  需要先清空    
		mManager.cancel(123) ;
		//再直接new一个Notification  
		Notification notice = new Notification() ;  
		notice.icon = R.drawable.ic_launcher ;
		notice.ledARGB = Color.GREEN ;//设置的是灯光的颜色
		notice.ledOnMS = 1 ;//设置的是闪光的间隔时间
		notice.ledOffMS = 0 ;//设置的是暗的时间
		notice.defaults = Notification.DEFAULT_ALL ;
		// Only FLAG_SHOW_LIGHTS is set, so unlike showMyNotification this one is not removed on
		// tap.
		notice.flags = Notification.FLAG_SHOW_LIGHTS ;//设置的是这个notice的状态
		Intent intent = new Intent() ;  
		// The Intent has no target component; request code 0 is used here as well.
		PendingIntent des = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK) ;  
		notice.contentIntent = des ;  
		mManager.notify(123, notice);  
		
	}
}
