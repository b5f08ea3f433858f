/*
 * A bound service records when each order called a waiter and, once two minutes have passed, drops
 * that order and broadcasts an eating-list update. Clients call addCalled through the forService
 * binder, which stamps the time, restarts the one-second timer and broadcasts at once;
 * getCalledMap hands back the service's map. Each timer tick posts to mHandler, which scans the
 * map, expires old entries, and asks the service to stop when the map is empty. A partial wake
 * lock is held from onCreate until onDestroy.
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

import cn.britevan.hme.aidl.forService;
import cn.britevan.hme.utils.Loggers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：控制呼叫服务员
 */
public class CallWaiterService extends Service {
    /**
     * Times are stored as decimal strings of currentTimeMillis and are read back with
     * Long.parseLong.
     */
    private HashMap<String, String> mOrderNoMap;//key:orderNo value:已经请求时间
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * The Handler is created with no Looper argument, so it uses the looper of the thread that
     * builds the service and runs each timer tick there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mOrderNoMap.size() != 0) {
                Iterator iterator = mOrderNoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String trueKey = (String) iterator.next();
                    long startTime = Long.parseLong(mOrderNoMap.get(trueKey));
                    long intervalTime = (System.currentTimeMillis() - startTime);
                    // The limit is 120000 ms. For example, an order stamped at T is removed on the
                    // first tick at or after T+120000, such as T+120500.
                    if (intervalTime >= 1000 * 60 * 2) {
                        // Removing through the iterator lets the scan over keySet continue without
                        // a ConcurrentModificationException.
                        iterator.remove();
                        Intent intent = new Intent();
                        intent.setAction("cn.britevan.hme.broadcast.update.eatinglist");
                        intent.setPackage(CallWaiterService.this.getPackageName());
                        sendBroadcast(intent);
                    }
                }
            } else {
                // The timer is cancelled only in onDestroy. For a bound service, stopSelf takes
                // effect only once no client is bound.
                CallWaiterService.this.stopSelf();
            }

        }
    };
    private final forService.Stub mBinder = new forService.Stub() {
        @Override
        public Map getCalledMap() throws RemoteException {
            // This returns the service's own map rather than a snapshot built here.
            return mOrderNoMap;
        }

        @Override
        public void addCalled(String orderNo) throws RemoteException {
            // Adding an orderNo that is already present overwrites its time, so its two-minute
            // window starts again.
            mOrderNoMap.put(orderNo, System.currentTimeMillis() + "");
            // Every add restarts the timer, so the next tick comes one second after the most
            // recent call.
            startTimeTask();
            Intent intent = new Intent();
            intent.setAction("cn.britevan.hme.broadcast.update.eatinglist");
            intent.setPackage(CallWaiterService.this.getPackageName());
            sendBroadcast(intent);
        }
    };
    private PowerManager.WakeLock wakeLock = null;

    public CallWaiterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Loggers.e("CallWaiterService onBind");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Loggers.e("CallWaiterService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        mOrderNoMap = new HashMap<String, String>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        closeTimeTask();
    }

    /**
     * time task .decide time is enough.if enough do something
     */
    private void startTimeTask() {
        // Closing the old timer first keeps only one timer ticking, however many orders are added.
        closeTimeTask();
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

    ////////////////////////////////////////////////////////////////////////////////////
    //获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    //释放设备电源锁
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }


}
