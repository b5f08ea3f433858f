/*
 * Tracks order numbers added through an AIDL binder, each stamped with the time it was added.
 * While any remain, it polls once a second and asks the registered callback to refresh its eating
 * list when an entry is at least ten seconds old. clear moves the current entries into a "last"
 * map, and start then drops from it any order added again; it shows a notification if orders
 * remain there, and it stops the timer and the service when there are no current entries. A
 * partial wake lock is held from onCreate to onDestroy.
 */
package cn.britevan.hme.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import cn.britevan.hme.aidl.ForActivity;
import cn.britevan.hme.aidl.IWaitOpenService;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.NotificationUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WaitOpenService extends Service {
    /**
     * Held weakly; registerTestCall replaces it and stop clears it, and the handler skips the
     * refresh when it is null or collected.
     */
    private WeakReference<ForActivity> mForActivity;

    /**
     * Maps an order number to the time it was added, in milliseconds, stored as a decimal string.
     */
    private HashMap<String, String> mOrderNoMap;
    /**
     * Snapshot of mOrderNoMap taken by clear and pruned by start.
     */
    private HashMap<String, String> mLastOrderNoMap;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Loggers.e("当前时间 " + DateTimeUtil.getDataTime(System.currentTimeMillis() + ""));
            if (mOrderNoMap.size() != 0) {
                Iterator<String> iterator = mOrderNoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String kString = iterator.next();
                    long last = Long.parseLong(mOrderNoMap.get(kString));
                    // Example: an order added at t=5000 qualifies once a tick sees now at or past
                    // 15000. Entries are not removed here, so every later tick asks again until
                    // clear runs.
                    if (System.currentTimeMillis() - last >= 10 * 1000) {
                        if (mForActivity != null && mForActivity.get() != null) {
                            try {
                                Loggers.e("请求刷新就餐中订单");
                                mForActivity.get().requestEatingList();
                                // The break limits each tick to one refresh request however many
                                // orders are stale; if the call throws RemoteException, the loop
                                // goes on to the next key.
                                break;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // An empty map ends polling and stops the service.
                closeTimeTask();
                WaitOpenService.this.stopSelf();
            }
        }

        ;
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, which shares this service's maps and timer.
        return mIWaitOpenService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Acquired here and released in onDestroy, so the CPU stays awake for the service's whole
        // life.
        acquireWakeLock();
        mOrderNoMap = new HashMap<>();
        mLastOrderNoMap = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        closeTimeTask();
        mOrderNoMap = null;
        mLastOrderNoMap = null;
        mIWaitOpenService = null;
        mHandler = null;
    }

    private IWaitOpenService.Stub mIWaitOpenService = new IWaitOpenService.Stub() {


        @Override
        public void registerTestCall(ForActivity cb) throws RemoteException {
            mForActivity = new WeakReference<>(cb);
        }

        @Override
        public Map getWaitOpenMap() throws RemoteException {
            return mOrderNoMap;
        }

        @Override
        public void addWaitOpen(String orderNo) throws RemoteException {
            // Adding an order again resets its timestamp, and every add restarts the timer, which
            // pushes the next tick a full second out.
            mOrderNoMap.put(orderNo, System.currentTimeMillis() + "");
            startTimeTask();
        }

        @Override
        public void clear() throws RemoteException {
            Loggers.e("waitopenservice clear");
            // Example: current {A,B} and last {} become last {A,B} and current {}.
            mLastOrderNoMap.clear();
            mLastOrderNoMap.putAll(mOrderNoMap);
            mOrderNoMap.clear();
            Loggers.e("waitopenservice clear last=" + mLastOrderNoMap.size() + ",now=" + mOrderNoMap.size());
        }

        @Override
        public void start() throws RemoteException {
            Loggers.e("start");
            // Continuing the example, if only A is added again before start, last shrinks to {B}
            // and the notification is shown because B did not come back.
            if (mOrderNoMap.size() != 0) {
                Iterator<String> iterator = mOrderNoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String kString = iterator.next();
                    mLastOrderNoMap.remove(kString);
                }
                Loggers.e("else mLastOrderNoMap " + mLastOrderNoMap.size());
                if (mLastOrderNoMap.size() != 0) {
                    Loggers.e("WaitOpenService 发送更新通知2");
                    NotificationUtils.showHideNotification(getApplicationContext());
                }
            } else {
                Loggers.e("if mLastOrderNoMap " + mLastOrderNoMap.size());
                if (mLastOrderNoMap.size() != 0) {
                    Loggers.e("WaitOpenService 发送更新通知1");
                    NotificationUtils.showHideNotification(getApplicationContext());
                }
                // With no current orders, start notifies about any leftovers and then ends the
                // service.
                closeTimeTask();
                WaitOpenService.this.stopSelf();
            }
        }

        @Override
        public void stop() throws RemoteException {
            // Clearing the callback also stops a tick that is already queued from requesting a
            // refresh.
            mForActivity = null;
            closeTimeTask();
            WaitOpenService.this.stopSelf();
        }
    };

    /**
     * Same pattern as the overlay timer: cancel any old schedule, then tick every 1000 ms after a
     * 1000 ms delay.
     */
    private void startTimeTask() {
        // 定时器关闭
        closeTimeTask();
        // 初始化发送event
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendMessage(new Message());
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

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

    private PowerManager.WakeLock wakeLock = null;

    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so the Timer keeps
            // firing; the string is only the lock's tag.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }

    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // The null check plus nulling means release runs at most once per acquire.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }

    }
}
