/*
 * Sets up the app process when it starts and holds process-wide state in static fields. onCreate
 * installs crash capture, the HTTP cache, the map SDK and analytics, then records the package
 * version and display metrics into Constants. It also seeds the five home-list sort options and
 * registers two in-app payment broadcast receivers. Static members keep shared state for the whole
 * process: cached user info, the dish-ordering selection, one loading dialog per activity, and
 * listener lists for user and eating updates. The lazy getters create these collections on first
 * use, so callers should use the getters rather than the public fields, which start null.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.fragment.DishsFragment;
import cn.britevan.hme.fragment.HomeListFragment;
import cn.britevan.hme.fragment.HomeMapFragment;
import cn.britevan.hme.http.HtmlUitls;
import cn.britevan.hme.interfaces.EatingInfoUpdateListener;
import cn.britevan.hme.interfaces.LoginResultListener;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.model.FilterDO;
import cn.britevan.hme.model.OrderDishsFragmentInfo;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.popwindow.CanPayPopWindow;
import cn.britevan.hme.popwindow.GoOnRequestPayOrCancelPopWindow;
import cn.britevan.hme.popwindow.LoadingDialog;
import cn.britevan.hme.service.TrafficService;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.LeakCanaryUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.NotificationUtils;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.utils.UserInfoUtils;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.http.callback.RequestCallBack;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so it is null for any code that runs before the application is
     * created.
     */
    public static Context context;
    private static String TAG = "MyApplication";
    /**
     * Cached copy of the saved user; null means the next getUserInfo call reloads it from storage.
     */
    private static UserInfo mUserInfo;
    private static OrderDishsFragmentInfo mOrderDishsFragmentInfo;
    private static HtmlUitls htmlUitls;
    public static List<UserInfoUpdateListener> mUserInfoUpdateListeners;
    public static List<EatingInfoUpdateListener> mEatingInfoUpdateListeners;
    /**
     * Keyed by the activity that shows the dialog; an entry stays until removeLoading drops it.
     */
    public static HashMap<Object, LoadingDialog> mLoadingHashMap;
    /**
     * Created lazily by getRequestHashMap; maps a request callback to the activity it belongs to.
     */
    public static HashMap<RequestCallBack<String>, OldBaseActivity> RequestHashMap;
    public static Activity activity;
    public static LoginResultListener mLoginResultListener;
    /**
     * Stays 0 until setAppShopId is called.
     */
    public static long mAppShopId = 0;
    /**
     * Replaced by a new popup on each matching broadcast, so only the latest shown popup is
     * referenced.
     */
    private GoOnRequestPayOrCancelPopWindow mGoOnRequestPayOrCancelPopWindow;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mCanPayBroadcastReceiver;
    private CanPayPopWindow mCanPayPopWindow;

    @Override
    public void onCreate() {
        //初始化崩溃抓日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext());
        FIR.init(this);
        //初始化缓存框架
        HttpCacheUtil.init(this);

        super.onCreate();
        LeakCanaryUtil.loadRefWatcher(this);
        // Set before init() and the SDK calls, so code that reads the static context during the
        // following steps finds it set.
        context = this;
        SDKInitializer.initialize(getApplicationContext());
        init();
        UmengUtil.init(getApplicationContext());

        PackageManager pm = getPackageManager();  //包管理器
        PackageInfo pinfo = null;
        try {
            // Flags 0 ask only for the basic package info of this app, which is enough for the
            // version name and code.
            pinfo = pm.getPackageInfo(getPackageName(), 0);   //获取包的基本信息
        } catch (PackageManager.NameNotFoundException e1) {   //未找到包
            e1.printStackTrace();
        }
        Constants.versionName = pinfo.versionName;   //获取包的版本名
        Constants.versionCode = pinfo.versionCode;   //获取包的版本号
        // Screen size and densities are read once here, from the display configuration at startup.
        Constants.screen_width = getResources().getDisplayMetrics().widthPixels;
        Constants.screen_height = getResources().getDisplayMetrics().heightPixels;
        Constants.density = getResources().getDisplayMetrics().density;
        Constants.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // The five sort options are stored in display order, and each tag is the key that
        // identifies the option. Only the SALES option sets desc to true; the others keep
        // FilterDO's default.
        Constants.filterList = new ArrayList<FilterDO>();
        FilterDO obj = new FilterDO();
        obj.name = "综合排序";
        obj.tag = "DEFAULT";
        Constants.filterList.add(obj);
        FilterDO obj1 = new FilterDO();
        obj1.name = "预订优先";
        obj1.tag = "BOOKING";
        Constants.filterList.add(obj1);
        FilterDO obj2 = new FilterDO();
        obj2.name = "优惠优先";
        obj2.tag = "PREFER";
        Constants.filterList.add(obj2);
        FilterDO obj3 = new FilterDO();
        obj3.name = "距离优先";
        obj3.tag = "DISTANCE";
        Constants.filterList.add(obj3);
        FilterDO obj4 = new FilterDO();
        obj4.name = "销量优先";
        obj4.tag = "SALES";
        obj4.desc = true;
        Constants.filterList.add(obj4);

        // The receivers are registered last, after all shared state above is ready for the popups
        // they show.
        initButtonReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated process environments, so on devices the
        // receivers and TrafficService last as long as the process does.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mCanPayBroadcastReceiver);
        Intent intent = new Intent(this, TrafficService.class);
        stopService(intent);
    }

    private void init() {
        // A single HtmlUitls is bound to the application and shared through getHtmlUitls;
        // setHtmlUitls can replace it.
        htmlUitls = new HtmlUitls(this);
    }

    public static HtmlUitls getHtmlUitls() {
        return htmlUitls;
    }

    public static void setHtmlUitls(HtmlUitls htmlUitls) {
        MyApplication.htmlUitls = htmlUitls;
    }

    public static HashMap<Object, LoadingDialog> getLoadingHashMap() {
        // Created on first access, so the public field can still be null before any getter has
        // run.
        if (mLoadingHashMap == null) {
            mLoadingHashMap = new HashMap<>();
        }
        return mLoadingHashMap;
    }

    public static long getAppShopId() {
        return mAppShopId;
    }

    public static void setAppShopId(long shopId) {
        mAppShopId = shopId;
    }

    /**
     * Keeps one dialog per activity: the first call creates and stores it, and later calls return
     * the same instance. For example, calling showLoading(a) twice shows the same dialog. Because
     * this method never returns null, the null checks in its callers effectively guard only the
     * activity.
     */
    public static LoadingDialog getLoadingDialog(Activity activity) {
        LoadingDialog dialog;
        if (getLoadingHashMap().get(activity) == null) {
            dialog = new LoadingDialog(activity);
            getLoadingHashMap().put(activity, dialog);
        } else {
            dialog = getLoadingHashMap().get(activity);
        }
        return dialog;
    }

    public static void showLoading(Activity activity) {
        if (activity != null && getLoadingDialog(activity) != null) {
            getLoadingDialog(activity).show();
        }
    }

    public static void dismissLoading(Activity activity) {
        if (activity != null && getLoadingDialog(activity) != null) {
            // The dismiss runs 100 ms later on the Looper of the calling thread, so this must be
            // called from a thread that has one. The dialog is looked up again when the runnable
            // fires, and if removeLoading ran in between, a new dialog is created and dismissed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MyApplication.getLoadingDialog(activity).dismiss();
                }
            }, 100);
        }
    }

    public static void removeLoading(Activity activity) {
        if (getLoadingHashMap().get(activity) != null) {
            LoadingDialog dialog = getLoadingHashMap().get(activity);
            // Only the map entry is dropped, so the activity is no longer referenced; the dialog
            // itself is not dismissed here.
            getLoadingHashMap().remove(activity);

        }
    }

    public static void showHomeFragment(BaseFragmentActivity bfa) {
        String showMode = StoragePreference.ShareInstance().get("homeShowMode");
        FragmentTransaction ft = bfa.getSupportFragmentManager().beginTransaction();
        // A homeShowMode of "1" selects the list fragment; any other value, including none,
        // selects the map fragment. Either one replaces what is in the activity's content
        // container.
        if ((showMode != null) && "1".equals(showMode)) {
            ft.replace(bfa.getFragmentContentId(), HomeListFragment.newIntence());
        } else {
            ft.replace(bfa.getFragmentContentId(), HomeMapFragment.newIntence());
        }
        ft.commit();
    }

    public static void showFragment(BaseFragment bf, Intent intent) {
        // The activity is found by its registration under MainActivity's class name. If it is
        // missing or is not a BaseFragmentActivity, nothing is shown.
        OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
        if (bFragmentActivity != null && bFragmentActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) bFragmentActivity).startShowFragment(bf, intent);
        }
    }

    public static void showOrderDishsFragment(Intent intent) {
        // The current selection is cleared and then the info object is discarded, so the
        // DishsFragment about to open gets a fresh OrderDishsFragmentInfo from the lazy getter.
        getOrderDishsFragmentInfo().clearSelectedDishMap();
        clearOrderDishsFragmentInfo();
        OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
        if (bFragmentActivity != null && bFragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity bfa = (BaseFragmentActivity) bFragmentActivity;
            String showMode = StoragePreference.ShareInstance().get("dishSelecetShowMode");
            if (showMode != null && "1".equals(showMode)) {
                bfa.startShowFragment(DishsFragment.newIntence(), intent);
            } else {
                bfa.startShowFragment(DishsFragment.newIntence(), intent);
            }
        }
    }

    public static void skipOrderDishsFragment(BaseFragment bf, Intent intent) {
        // Unlike showOrderDishsFragment, this empties the selection but keeps the same info
        // object.
        getOrderDishsFragmentInfo().clearSelectedDishMap();
        String showMode = StoragePreference.ShareInstance().get("dishSelecetShowMode");
        if (showMode != null && "1".equals(showMode)) {
            bf.startFragment(bf.getBaseFragmentActivity(), DishsFragment.newIntence(), intent);
        } else {
            bf.startFragment(bf.getBaseFragmentActivity(), DishsFragment.newIntence(), intent);
        }
    }

    public static UserInfo getUserInfo() {
        if (mUserInfo == null) {
            // Loaded from saved storage on first use. After deleteUserInfo the next call reloads
            // it; clearUserInfo also clears the stored copy, so the reload finds the cleared data.
            mUserInfo = UserInfoUtils.getSavedUserInfo();
        }
        return mUserInfo;
    }

    public static void deleteUserInfo() {
        if (mUserInfo != null) {
            mUserInfo.clearAllData();
            mUserInfo = null;
        }
    }

    public static void clearUserInfo() {
        deleteUserInfo();
        UserInfoUtils.clearPreferenceUserInfo();
    }

    public static boolean isLogin() {
        // Goes through getUserInfo, so the saved user is loaded first if it has not been cached
        // yet.
        return getUserInfo().isLogin();
    }

    public static void Login(OldBaseActivity context, LoginResultListener listener) {
        // Only a non-null listener replaces the stored one, so passing null keeps whatever
        // listener was set before.
        if (listener != null) {
            mLoginResultListener = listener;
        }
        context.startActivity(new Intent(context, LoginActivity.class));
        // Plays push_up as the enter animation for the login screen and no exit animation for the
        // current one.
        context.overridePendingTransition(R.anim.push_up, 0);
    }

    public static List<EatingInfoUpdateListener> getEatingInfoUpdateListeners() {
        if (mEatingInfoUpdateListeners == null) {
            mEatingInfoUpdateListeners = new ArrayList<>();
        }
        return mEatingInfoUpdateListeners;
    }

    public static void addEatingInfoUpdateListener(EatingInfoUpdateListener listener) {
        boolean find = false;
        List<EatingInfoUpdateListener> mList = getEatingInfoUpdateListeners();
        // Entries are compared by identity, and a listener already in the list is not added again.
        // Adding the same object twice leaves one entry.
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i) == listener) {
                find = true;
                break;
            }
        }
        if (!find) {
            mList.add(listener);
        }
    }

    public static void removeEatingInfoUpdateListener(EatingInfoUpdateListener listener) {
        List<EatingInfoUpdateListener> mList = getEatingInfoUpdateListeners();
        // Removes at most one identical entry, which is enough because the add method never stores
        // duplicates.
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i) == listener) {
                mList.remove(i);
                break;
            }
        }
    }

    public static void updateEatingInfos() {
        List<EatingInfoUpdateListener> mList = getEatingInfoUpdateListeners();
        // Listeners are notified in the order they were added. The size is re-read on each pass,
        // so a listener added during notification is also called.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).updateDatingInfo();
        }
    }

    public static List<UserInfoUpdateListener> getUserInfoUpdateListeners() {
        if (mUserInfoUpdateListeners == null) {
            mUserInfoUpdateListeners = new ArrayList<UserInfoUpdateListener>();
        }
        return mUserInfoUpdateListeners;
    }

    public static void addUserInfoUpdateListener(UserInfoUpdateListener listener) {
        // Unlike the eating listeners, duplicates are not filtered out here. A listener added
        // twice is called twice per update, and one remove call drops only its last entry.
        getUserInfoUpdateListeners().add(listener);
    }

    public static void removeUserInfoUpdateListener(UserInfoUpdateListener listener) {
        List<UserInfoUpdateListener> mList = getUserInfoUpdateListeners();
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i) == listener) {
                mList.remove(i);
                break;
            }
        }
    }

    public static void updateUserInfos() {
        List<UserInfoUpdateListener> mList = getUserInfoUpdateListeners();
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).updateUserInfo();
        }
    }

    public static HashMap<RequestCallBack<String>, OldBaseActivity> getRequestHashMap() {
        if (RequestHashMap == null) {
            RequestHashMap = new HashMap<>();
        }
        return RequestHashMap;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Also returns true while a connection is still being set up, not only once it is fully
        // connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 0: no network, 1: wifi, 2: mobile (other APN), 3: mobile via cmnet.
     */
    public int getNetworkType() {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            // A mobile network with empty extra info keeps the value 0. For example, an APN
            // reported as "CMNET" is lower-cased to "cmnet" and gives 3, while any other non-empty
            // APN gives 2.
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    public static OrderDishsFragmentInfo getOrderDishsFragmentInfo() {
        if (mOrderDishsFragmentInfo == null) {
            mOrderDishsFragmentInfo = new OrderDishsFragmentInfo();
        }
        // Logs at error level on every access, not only when a new instance is created.
        Loggers.e("new info " + mOrderDishsFragmentInfo);
        return mOrderDishsFragmentInfo;
    }

    public static void clearOrderDishsFragmentInfo() {
        if (mOrderDishsFragmentInfo != null) {
            Loggers.e("clear info " + mOrderDishsFragmentInfo);
            // The contents are cleared before the reference is dropped, so anyone still holding
            // the old object sees it emptied.
            mOrderDishsFragmentInfo.clear();
        }
        mOrderDishsFragmentInfo = null;
    }


    public void initButtonReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // The cast expects a CheckOrderPayInfo under "info"; a missing extra is ignored. A
                // popup is shown only when an activity is currently tracked by
                // BaseActivityManager, and the notification call runs either way.
                CheckOrderPayInfo info = (CheckOrderPayInfo) data.getSerializableExtra("info");
                if (info != null) {
                    NotificationUtils.showHideNotification(context);
                    BaseActivity baseActivity = BaseActivityManager.getIntance().currentActivity();
                    if (baseActivity != null) {
                        mGoOnRequestPayOrCancelPopWindow = new GoOnRequestPayOrCancelPopWindow(baseActivity);
                        mGoOnRequestPayOrCancelPopWindow.showCenterPop(info);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach the pay-or-cancel receiver.
        intentFilter.addAction("cn.britevan.hme.broadcast.pay.goorcancel");
        registerAppReceiver(this, mBroadcastReceiver, intentFilter);

        mCanPayBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Same flow as the other receiver, but it expects an OrderPayInfo and shows the
                // can-pay popup instead.
                OrderPayInfo info = (OrderPayInfo) data.getSerializableExtra("info");
                if (info != null) {
                    NotificationUtils.showHideNotification(context);
                    BaseActivity baseActivity = BaseActivityManager.getIntance().currentActivity();
                    if (baseActivity != null) {
                        mCanPayPopWindow = new CanPayPopWindow(baseActivity);
                        mCanPayPopWindow.showCenterPop(info);
                    }
                }
            }
        };
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("cn.britevan.hme.broadcast.pay.canpay");
        registerAppReceiver(this, mCanPayBroadcastReceiver, intentFilters);
    }

    /**
     * From Android 13 (TIRAMISU) a receiver must declare whether it is exported; the app's own
     * receivers are registered not exported, so only broadcasts from this app reach them.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // On versions before Android 13 the two-argument overload is used, because the export flag
        // is not required there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
