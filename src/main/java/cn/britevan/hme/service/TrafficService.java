/*
 * Shows a draggable on-screen overlay with the bytes this app's UID has sent and received since
 * the service was created. onCreate adds the overlay window, starts a one-second timer, then
 * records the baseline counters. Each timer tick posts a message to the handler, which rewrites
 * the text view from the current counters minus that baseline. The touch listener moves the window
 * by rewriting the shared layout params, and onDestroy cancels the timer before removing the
 * window.
 */
package cn.britevan.hme.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficService extends Service {
    private static final String TAG = "FxService";// 日志标记
    /**
     * Baseline transmit count read in onCreate; the handler subtracts it from every later reading,
     * and startReTraffic plays the same role for received bytes.
     */
    private long startSeTraffic = 0;
    private long startReTraffic = 0;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    TextView mFloatView;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Built with no looper argument, so it runs on the thread that created the service; the timer
     * thread only posts to it, which keeps all TextView updates on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Bytes are counted since onCreate took the baseline. The value is divided by 1024,
            // so 102400 bytes show as 100KB.
            long rs = TrafficStats.getUidTxBytes(getUId());
            long s = rs - startSeTraffic;
            long rr = TrafficStats.getUidRxBytes(getUId());
            long rrr = rr - startReTraffic;
            mFloatView.setText("发送:" + s / 1024 + "KB\n" + "接收:" + rrr / 1024 + "KB");
        };
    };

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
        startTimeTask();
        // The baselines are read after the timer is scheduled, but its first tick is a second
        // away.
        startSeTraffic = TrafficStats.getUidTxBytes(getUId());
        startReTraffic = TrafficStats.getUidRxBytes(getUId());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        // The window manager comes from the application context, so the overlay is not tied to any
        // activity.
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 0;
        wmParams.y = 0;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.layout_traffic, null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        // Looked up after addView; both the handler and the touch listener write through this
        // view.
        mFloatView = (TextView) mFloatLayout.findViewById(R.id.traffic_text);

        // Measuring with UNSPECIFIED specs fills in the measured size that the touch listener
        // reads to centre the window under the finger.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 浮动窗口按钮
        mFloatView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2;
                // 刷新
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                // Returning true consumes the gesture, so the following MOVE events keep arriving
                // here.
                return true;
            }
        });

    }

    /**
     * Looks the UID up by package name on every call, and each tick makes two calls. If the lookup
     * throws NameNotFoundException, the stack trace is printed and -1 is returned.
     */
    public int getUId(){
        ApplicationInfo ai = null;
        PackageManager pm = getPackageManager();
        int uid = -1;
        try {
            ai = pm.getApplicationInfo("cn.britevan.hme", PackageManager.GET_ACTIVITIES);
            Log.d("!!","!!"+ai.uid);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Cancels any earlier schedule first, so repeated calls leave one timer running; it fires
     * after 1000 ms and then every 1000 ms.
     */
    private void startTimeTask() {
        // 定时器关闭
        closeTimeTask();
        // 初始化发送event
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and only posts a message, so no view is touched
                // off the handler's thread.
                mHandler.sendMessage(new android.os.Message());
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * The null checks let this run when nothing is scheduled, and the nulling lets startTimeTask
     * build fresh objects.
     */
    private void closeTimeTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // New ticks are stopped before the window is removed.
        closeTimeTask();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }

}
