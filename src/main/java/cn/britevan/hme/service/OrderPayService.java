/*
 * An unbound service tracks orders handed to it, polls the server for each order's pay serial,
 * calls a waiter when the serial is not in yet, and tells the app whether the order can be paid. A
 * start with order "new" puts a CheckOrderPayInfo into mRequestList and fires getPaySerial. A
 * one-second timer drives mHandler, which re-queries idle entries between 10 seconds and 5 minutes
 * old and drops idle entries past 5 minutes with a go-on-or-cancel broadcast. An entry's
 * getHttpCallback or callHttpCallback field marks a request in flight; the callbacks clear it.
 * Each list change is broadcast as "pay.get.requestlist".
 */
package cn.britevan.hme.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.NotificationUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OrderPayService extends Service {

    public OrderPayService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        // checkorderpay noti
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.britevan.hme.broadcast.pay.noti.goorcancel");
        // The three receivers registered here live as long as the service and are unregistered in
        // onDestroy.
        MyApplication.registerAppReceiver(this, receiver, intentFilter);

        // canpay noti
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("cn.britevan.hme.broadcast.pay.noti.canpay");
        MyApplication.registerAppReceiver(this, canPayReceiver, intentFilters);

        // request list query
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("cn.britevan.hme.broadcast.pay.check.requestlist");
        MyApplication.registerAppReceiver(this, getListReceiver, intentFilter2);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the receivers are removed, so no tick runs on a
        // half-torn-down service.
        closeTimeTask();
        releaseWakeLock();
        unregisterReceiver(receiver);
        unregisterReceiver(canPayReceiver);
        unregisterReceiver(getListReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent with order == "new" and a non-null checkOrderPayInfo starts tracking. Any
        // other start, or the system's restart with no intent, only runs the default handling.
        String order = intent == null ? null : intent.getStringExtra("order");
        if (order != null && order.equals("new")) {
            CheckOrderPayInfo temps = (CheckOrderPayInfo) intent.getSerializableExtra("checkOrderPayInfo");
            if (temps != null) {
                Loggers.e("onStartCommand orderNo=" + temps.orderNo);
                Loggers.e("onStartCommand shopid=" + temps.shopId);
                Loggers.e("onStartCommand tableid=" + temps.tableId);
                // Each accepted new order restarts the shared timer. The timer keeps ticking while
                // the list is empty; the loops then do nothing.
                startTimeTask();
                // Only this first query may call a waiter when the serial is missing. The
                // handler's retries set the flag to false before re-querying.
                temps.isCallService = true;
                addNewRequest(temps);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理订单
     */
    private ArrayList<CheckOrderPayInfo> mRequestList;

    /**
     * The list is created lazily, so every reader goes through this getter rather than the field.
     */
    private ArrayList<CheckOrderPayInfo> getRequestList() {
        if (mRequestList == null) mRequestList = new ArrayList<CheckOrderPayInfo>();
        return mRequestList;
    }

    /**
     * An entry is rejected if it has an empty orderNo or a non-positive shopId or tableId. An
     * order that is already listed is not added or broadcast again, but getPaySerial still runs,
     * which is how the timer's retries re-query.
     */
    private void addNewRequest(CheckOrderPayInfo temps) {
        if (temps == null) {
            Loggers.e("info == null");
            return;
        }
        if ("".equals(temps.orderNo)) {
            Loggers.e("info.orderNo=kong");
            return;
        }
        if (temps.shopId <= 0) {
            Loggers.e("info.shopId <= 0");
            return;
        }
        if (temps.tableId <= 0) {
            Loggers.e("info.tableId <= 0");
            return;
        }
        ArrayList<CheckOrderPayInfo> temp = getRequestList();
        boolean isExist = false;
        // The loop does not stop at the first match; any entry with the same orderNo marks the
        // order as existing.
        for (int i = temp.size() - 1; i >= 0; i--) {
            if (temps.orderNo.equals(temp.get(i).orderNo))
                isExist = true;
        }
        if (!isExist) {
            getRequestList().add(temps);
            // requesterTime is stamped only when the entry is first added, so the five-minute
            // limit counts from the first query, not from the latest retry.
            temps.requesterTime = System.currentTimeMillis();
            Intent intent2 = new Intent();
            intent2.setAction("cn.britevan.hme.broadcast.pay.get.requestlist");
            intent2.setPackage(getPackageName());
            intent2.putExtra("list", getRequestList());
            sendBroadcast(intent2);
        }
        getPaySerial(temps);
    }

    /////////time task: re-request the serial after 10 seconds, give up after 5 minutes/////////////
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Each tick makes two backward passes over the list. The first re-queries idle entries whose
     * last request is between 10 s and 5 min old. The second removes idle entries first added more
     * than 5 min ago and sends the go-on-or-cancel notice for each.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<CheckOrderPayInfo> temp = getRequestList();
            // Walking from the last index down, the extra check i < size keeps the index inside
            // the list.
            for (int i = temp.size() - 1; i < temp.size() && i >= 0; i--) {
                CheckOrderPayInfo mInfo = getRequestList().get(i);
                long tempTime = (System.currentTimeMillis() - mInfo.lastRequesterTime);
                Loggers.e("now time " + DateTimeUtil.getDataTime(tempTime + ""));
                // For example, with the last request sent at T, a tick at T+10500 gives 10500,
                // which is over 10000, so the order is re-queried. getPaySerial then resets
                // lastRequesterTime, so the next retry comes about 10 s after that request.
                if (tempTime > 1000 * 10 && tempTime < 1000 * 60 * 5) {
                    // Entries with a request still in flight are skipped, so one order never has
                    // two queries outstanding.
                    if (mInfo.getHttpCallback == null && mInfo.callHttpCallback == null) {
                        Loggers.e("addNewRequest check time " + DateTimeUtil.getDataTime(tempTime + ""));
                        mInfo.isCallService = false;
                        addNewRequest(mInfo);
                    }
                }
            }
            for (int i = temp.size() - 1; i < temp.size() && i >= 0; i--) {
                CheckOrderPayInfo mInfo = getRequestList().get(i);
                long tempTime = (System.currentTimeMillis() - mInfo.requesterTime);
                // The limit is 300000 ms counted from requesterTime. An entry with a request in
                // flight stays until a later tick finds it idle.
                if (tempTime > 1000 * 60 * 5) {
                    if (mInfo.callHttpCallback == null && mInfo.getHttpCallback == null) {
                        // Removing at index i while walking backward leaves the indices still to
                        // be visited unchanged.
                        temp.remove(i);
                        Loggers.e("弹出对话框,询问是否继续请求，并带上info");
                        OrderPayService.this.sendIsGoOnNotification(mInfo);
                        Intent intent2 = new Intent();
                        intent2.setAction("cn.britevan.hme.broadcast.pay.get.requestlist");
                        intent2.setPackage(OrderPayService.this.getPackageName());
                        intent2.putExtra("list", OrderPayService.this.getRequestList());
                        sendBroadcast(intent2);
                    }
                }
            }
        }
    };

    /**
     * Same pattern as elsewhere: cancel any old timer, then tick every second after a one-second
     * delay, each tick posting an empty message to mHandler.
     */
    private void startTimeTask() {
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

    /**
     * Callbacks are matched by identity against both callback fields. It returns null once the
     * entry has left the list, and the callbacks use that null to ignore late replies.
     */
    private CheckOrderPayInfo getCheckOrderPayInfo(HttpCallback temp) {
        ArrayList<CheckOrderPayInfo> tempList = getRequestList();
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getHttpCallback == temp ||
                    tempList.get(i).callHttpCallback == temp) {
                return tempList.get(i);
            }
        }
        return null;
    }

    /**
     * This shows the timeout notification whenever an info extra is present; the contents of info
     * are not read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.britevan.hme.broadcast.pay.noti.goorcancel")) {
                CheckOrderPayInfo info = (CheckOrderPayInfo) intent.getSerializableExtra("info");
                if (info != null) {
                    NotificationUtils.showMyNotification(getApplicationContext(), R.drawable.ic_launcher,
                            "结账超时", "服务员好像很忙也...", "服务员好像很忙也");
                }
            }
        }
    };
    /**
     * This shows the success notification whenever an info extra is present; the order's fields
     * are not used in the text.
     */
    private final BroadcastReceiver canPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.britevan.hme.broadcast.pay.noti.canpay")) {
                OrderPayInfo info = (OrderPayInfo) intent.getSerializableExtra("info");
                if (info != null) {
                    NotificationUtils.showMyNotification(getApplicationContext(), R.drawable.ic_launcher,
                            "结账成功", "服务员已打印结账单", "服务员已打印结账单");
                }
            }
        }
    };
    /**
     * This answers a list query by broadcasting the current list under the same action used for
     * list changes.
     */
    private final BroadcastReceiver getListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.britevan.hme.broadcast.pay.check.requestlist")) {
                Intent intent2 = new Intent();
                intent2.setAction("cn.britevan.hme.broadcast.pay.get.requestlist");
                intent2.setPackage(OrderPayService.this.getPackageName());
                intent2.putExtra("list", getRequestList());
                sendBroadcast(intent2);
            }
        }
    };


    ///////////////////////////////////////////

    /**
     * 检查当前程序是否在前台
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task; package equality decides foreground. The system lists only
        // the app's own tasks, so with none the app is not in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) return false;
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName());
    }

    /**
     * In the foreground, "pay.canpay" is sent for the app's screens. Otherwise "pay.noti.canpay"
     * is sent, which canPayReceiver in this service turns into a system notification.
     */
    private void sendShouldPayNotification(OrderPayInfo temps) {
        if (isRunningForeground(getApplicationContext())) {
            Intent intent2 = new Intent();
            intent2.setAction("cn.britevan.hme.broadcast.pay.canpay");
            intent2.setPackage(getPackageName());
            intent2.putExtra("info", temps);
            sendBroadcast(intent2);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("cn.britevan.hme.broadcast.pay.noti.canpay");
        intent2.setPackage(getPackageName());
        intent2.putExtra("info", temps);
        sendBroadcast(intent2);
    }

    /**
     * This follows the same foreground split as sendShouldPayNotification. The background action
     * reaches this service's own receiver, which posts the timeout notification.
     */
    private void sendIsGoOnNotification(CheckOrderPayInfo info) {
        if (isRunningForeground(getApplicationContext())) {
            Intent intent2 = new Intent();
            intent2.setAction("cn.britevan.hme.broadcast.pay.goorcancel");
            intent2.setPackage(getPackageName());
            intent2.putExtra("info", info);
            sendBroadcast(intent2);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("cn.britevan.hme.broadcast.pay.noti.goorcancel");
        intent2.setPackage(getPackageName());
        intent2.putExtra("info", info);
        sendBroadcast(intent2);
    }


    ///////////////////////////////////////////////
    private PowerManager.WakeLock wakeLock = null;

    //获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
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
    //////////////////////////////////////////////////////

    private void removeRequest(CheckOrderPayInfo temp) {
        ArrayList<CheckOrderPayInfo> tempRequests = getRequestList();
        for (int i = 0; i < tempRequests.size(); i++) {
            if (getRequestList().get(i).orderNo.equals(temp.orderNo)) {
                getRequestList().remove(i);
                break;
            }
        }
    }

    /**
     * Only the matching field of the first entry that holds this callback is cleared, which marks
     * that entry idle so the timer may query it again.
     */
    private void removeHttpCallBack(HttpCallback temp) {
        List<CheckOrderPayInfo> tempRequests = getRequestList();
        for (int i = 0; i < tempRequests.size(); i++) {
            if (tempRequests.get(i).getHttpCallback == temp) {
                tempRequests.get(i).getHttpCallback = null;
                break;
            }
            if (tempRequests.get(i).callHttpCallback == temp) {
                tempRequests.get(i).callHttpCallback = null;
                break;
            }
        }
    }

    /**
     * The POST sends userId, loginRandCode and orderNo. The new callback is stored in
     * info.getHttpCallback within the same call expression, so the entry counts as in flight from
     * the moment the request is issued.
     */
    private void getPaySerial(final CheckOrderPayInfo info) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderNo", info.orderNo);
        //如果请求失败,重新读取在发送请求列表中读取时间
        info.lastRequesterTime = System.currentTimeMillis();
        Loggers.e("getPaySerial info.lastRequesterTime " + info.lastRequesterTime);
        MyApplication.getHtmlUitls().xUtils(
                this,
                HttpRequest.HttpMethod.POST,
                "api/order/detail/serial-details.api",
                param,
                new String[]{
                        "userId",
                        "orderNo",
                        "loginRandCode"
                },
                info.getHttpCallback = new HttpCallback() {
                    @Override
                    public void onError(String error) {
                        Loggers.e("onError=" + error);
                        if (getCheckOrderPayInfo(this) != null) {
                            // A waiter is called only when the error text is the server's message
                            // that the serial has not been submitted yet, and only if
                            // isCallService is still true.
                            if ("消费流水还未提交上来".equals(error)) {
                                CheckOrderPayInfo info = getCheckOrderPayInfo(this);
                                if (info.isCallService == true) {
                                    callPayService(getCheckOrderPayInfo(this));
                                }
                            }
                            // Clearing the in-flight mark after any error lets a later tick retry
                            // this order.
                            removeHttpCallBack(this);
                        }
                    }

                    @Override
                    public void onBack(JSONObject response) {
                        Loggers.e("service onBack=" + response.toString());
                        // A null here means the entry was already removed, so a late reply is
                        // ignored.
                        if (getCheckOrderPayInfo(this) != null) {
                            try {
                                String temp = response.getString("data");
                                if (temp == null) {
                                    CheckOrderPayInfo info = getCheckOrderPayInfo(this);
                                    if (info.isCallService == true) {
                                        callPayService(getCheckOrderPayInfo(this));
                                    }
                                    return;
                                }
                                OrderPayInfo info = (OrderPayInfo) JsonUtil.fromJson(response.getString("data"),
                                        new TypeToken<OrderPayInfo>() {
                                        }.getType());
                                if (info == null) {
                                    return;
                                }
                                CheckOrderPayInfo infos = getCheckOrderPayInfo(this);
                                // The entry is removed before the broadcast, so listeners get the
                                // list without this order.
                                removeRequest(infos);
                                // The parsed pay info takes its orderNo from the tracked entry.
                                info.orderNo = infos.orderNo;

                                Intent intent2 = new Intent();
                                intent2.setAction("cn.britevan.hme.broadcast.pay.get.requestlist");
                                intent2.setPackage(OrderPayService.this.getPackageName());
                                intent2.putExtra("list", getRequestList());
                                sendBroadcast(intent2);

                                // A payState of 1 is treated as already paid and only shows a
                                // toast. Any other value sends the can-pay notice.
                                if (info.payState != 1) {
                                    //请求通知
                                    sendShouldPayNotification(info);
                                } else {
                                    //已支付
                                    Toast.makeText(getApplicationContext(), "该订单已支付过了",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block also runs on the early returns above, so the
                                // in-flight mark is cleared on every path through the try block.
                                removeHttpCallBack(this);
                            }
                        }
                    }
                }
        );
    }

    /**
     * This asks the server to call a waiter with busCode 4 plus the shop, table and order. It
     * stamps lastRequesterTime, so the timer waits another 10 seconds before re-querying the
     * serial.
     */
    private void callPayService(final CheckOrderPayInfo info) {
        if (info == null) {
            Loggers.e("呼叫服务员结账 info==null");
            return;
        }
        Loggers.e("呼叫服务员结账");
        Map<String, Object> param = new HashMap<>();
        param.put("busCode", 4);
        param.put("shopsId", info.shopId);
        param.put("tableId", info.tableId);
        param.put("orderNo", info.orderNo);
        info.lastRequesterTime = System.currentTimeMillis();
        // The callback is stored in callHttpCallback, which keeps the order in flight until this
        // call returns.
        MyApplication.getHtmlUitls().xUtils(
                this,
                HttpRequest.HttpMethod.POST,
                "api/msg/call.api",
                param,
                new String[]{
                        "shopsId",
                        "busCode",
                },
                info.callHttpCallback = new HttpCallback() {
                    @Override
                    public void onError(String error) {
                        Loggers.e("呼叫服务员结账 onError=" + error);
                        removeHttpCallBack(this);
                    }

                    @Override
                    public void onBack(JSONObject response) {
                        Loggers.e("呼叫服务员结账 onBack=" + response.toString());
                        // The in-flight mark is cleared before the response is read, so a parse
                        // failure below cannot leave the entry stuck.
                        removeHttpCallBack(this);
                        try {
                            String error = (String) JsonUtil.fromJson(
                                    response.getString("message"),
                                    new TypeToken<String>() {
                                    }.getType());
                        } catch (Exception e) {

                        }
                    }
                }
        );
    }

}
