/*
 * Keeps a process-wide stack of bound panels and drives navigation between the app's activities by
 * panel id. Panels join the list through bindPanel and leave through PopView, PushViewFromStack,
 * RemovePanel or the clear in ReplaceView. Every navigation method treats the last element as the
 * current screen. Methods that open a screen resolve the id to a class name in panelInfolist,
 * build an explicit Intent from the top activity and apply an enter/exit animation reflectively. A
 * back request on the last screen falls into RequestExit, which needs two calls within two seconds
 * before the process is killed.
 */
package cn.britevan.hme.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class PanelManage {

    public static final String Bundle_Key = "finishdata";

    /**
     * Sole instance, created lazily by getInstance.
     */
    private static PanelManage panelmgr = null;

    /**
     * True during the two-second window after a first exit request; the timer task resets it.
     */
    private boolean isExiting = false;
    private Timer exitTimer = null;
    private TimerTask task = null;
    /**
     * Stack of bound panels in bind order; the last element is the screen that navigation starts
     * from and pops.
     */
    private ArrayList<Panel> panelcontext = null;

    /**
     * Id-to-class table searched linearly by GetClassName; the first entry with a matching id
     * wins.
     */
    private PanelInfo[] panelInfolist = {
            new PanelInfo(PanelInfo.ID_Main, "cn.britevan.hme.activity.MainActivity"),
            new PanelInfo(PanelInfo.ID_Login, "cn.britevan.hme.activity.LoginActivity"),
            new PanelInfo(PanelInfo.ID_Shop_Detail, "cn.britevan.hme.activity.ShopDetailActivity"),
            new PanelInfo(PanelInfo.ID_Register, "cn.britevan.hme.activity.RegisterActivity"),
            new PanelInfo(PanelInfo.ID_FindPwd, "cn.britevan.hme.activity.FindPwdActivity"),
            new PanelInfo(PanelInfo.ID_Search, "cn.britevan.hme.activity.SearchActivity"),
            new PanelInfo(PanelInfo.ID_Dishes, "cn.britevan.hme.activity.DishesActivity"),
            new PanelInfo(PanelInfo.ID_Share, "cn.britevan.hme.activity.ShareActivity"),
            new PanelInfo(PanelInfo.ID_Pay, "cn.britevan.hme.activity.PayActivity"),
            new PanelInfo(PanelInfo.ID_Dishes_Selected, "cn.britevan.hme.activity.DishesSelectedActivity"),
            new PanelInfo(PanelInfo.ID_Order_Detail, "cn.britevan.hme.activity.OrderDetailActivity"),
            new PanelInfo(PanelInfo.ID_Order_Detail_Dish, "cn.britevan.hme.activity.OrderDetailDishActivity"),
            new PanelInfo(PanelInfo.ID_Scan, "cn.britevan.hme.activity.QRScanActivity"),
            new PanelInfo(PanelInfo.ID_Reserve, "cn.britevan.hme.activity.ReserveActivity"),
            new PanelInfo(PanelInfo.ID_Info, "cn.britevan.hme.activity.MyInfoActivity"),
            new PanelInfo(PanelInfo.ID_Setting, "cn.britevan.hme.activity.SettingActivity"),
            new PanelInfo(PanelInfo.ID_Msg_Centre, "cn.britevan.hme.activity.MessageCentreActivity"),
            new PanelInfo(PanelInfo.ID_Revenue_Detail, "cn.britevan.hme.activity.RevenueDetailActivity"),
            new PanelInfo(PanelInfo.ID_CropImg, "cn.britevan.hme.activity.CropImageActivity"),
            new PanelInfo(PanelInfo.ID_Web, "cn.britevan.hme.activity.WebActivity"),
            new PanelInfo(PanelInfo.ID_ScanResult, "cn.britevan.hme.activity.ScanResultActivity"),
            new PanelInfo(PanelInfo.ID_Guide, "cn.britevan.hme.activity.ChangePwdGuideActivity"),
            new PanelInfo(PanelInfo.ID_Change_By_Pwd, "cn.britevan.hme.activity.ChangePwdByPwdActivity"),
            new PanelInfo(PanelInfo.ID_Change_By_code, "cn.britevan.hme.activity.ChangePwdByCodeActivity"),
            new PanelInfo(PanelInfo.ID_Radar_Result, "cn.britevan.hme.activity.RadarResultActivity"),
            new PanelInfo(PanelInfo.ID_Change_Info, "cn.britevan.hme.activity.ChangeInfoActivity"),
            new PanelInfo(PanelInfo.ID_Change_Region, "cn.britevan.hme.activity.ChangeRegionActivity"),
            new PanelInfo(PanelInfo.ID_Scan_Success, "cn.britevan.hme.activity.QRSuccessActivity"),
            new PanelInfo(PanelInfo.ID_Map, "cn.britevan.hme.activity.MapActivity"),
            new PanelInfo(PanelInfo.ID_Webview, "cn.britevan.hme.activity.WebviewActivity"),
            new PanelInfo(PanelInfo.ID_Search_Guide, "cn.britevan.hme.activity.SearchGuideActivity"),

    };

    protected PanelManage() {
        panelcontext = new ArrayList<Panel>();
    }

    /**
     * Returns "" for an unknown id, and the methods that start an activity treat that as a signal
     * to do nothing.
     */
    private String GetClassName(int panelid) {
        String panelname = "";
        for (PanelInfo item : panelInfolist) {
            if (item.panelid == panelid) {
                panelname = item.panelname;
                break;
            }
        }
        return panelname;
    }

    /**
     * Scans from the bottom of the stack, so when ids repeat the oldest matching panel is
     * returned; returns null when none match.
     */
    public Panel getPanel(int panelid){
        Panel context=null;
        Iterator<Panel> iter = panelcontext.iterator();
        while (iter.hasNext()) {
            context=iter.next();
            if(context.getPanelID() == panelid)
                return context;
        }
        return  null;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PanelManage getInstance() {
        if (panelmgr == null) {
            panelmgr = new PanelManage();
        }
        return panelmgr;
    }

    /**
     * Returns the top panel's activity, or null with a log line when nothing is bound.
     */
    public Activity getLastWyActivity() {
        Activity ret = null;
        if (panelcontext.size() >= 1)
            ret = panelcontext.get(panelcontext.size() - 1).getActivity();
        else {
            MyLog.Loge(getClass().getName(), "panelcontext size");
        }
        return ret;
    }

      /* Activity 管理函数
      */


    public void ReplaceView(int panelid, Bundle bundle) {
        // Swaps the current screen for a new one: the list is emptied, the target is started and
        // the current activity is finished. At least one panel must be bound, since get(size - 1)
        // throws on an empty list. Only curActivity is finished; other activities in the list are
        // just dropped from tracking.
        String classname = GetClassName(panelid);
        if (classname.length() > 0) {
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            Intent intent = new Intent();
            try {
                // A failed class lookup is only printed, and execution goes on to start the
                // intent.
                intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null)
                intent.putExtras(bundle);

            // Cleared before startActivity, so whatever binds next starts a fresh stack.
            panelcontext.clear();
            curActivity.startActivity(intent);
            overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
            curActivity.finish();
        }
    }

    public void PushView(int panelid, Bundle bundle) {
        // Starts the target above the current activity without finishing it. The list is unchanged
        // here, so the new screen appears in it only once bindPanel is called for it. A non-empty
        // list is required.
        String classname = GetClassName(panelid);
        MyLog.Loge("PushView", classname);
        if (classname.length() > 0) {
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            MyLog.Loge("curActivity", curActivity.getClass().getName());
            Intent intent = new Intent();
            try {
                intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null)
                intent.putExtras(bundle);
            curActivity.startActivity(intent);
            overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public int getActivitySize() {
        return panelcontext.size();
    }

    public void PushViewRadar(int panelid, Bundle bundle) {
        // Same as PushView, but with the fade animations instead of the left-push pair.
        String classname = GetClassName(panelid);
        MyLog.Loge("PushView", classname);
        if (classname.length() > 0) {
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            MyLog.Loge("curActivity", curActivity.getClass().getName());
            Intent intent = new Intent();
            try {
                intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null)
                intent.putExtras(bundle);
            curActivity.startActivity(intent);
            overridePendingTransition(curActivity, R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void PushViewForResult(int panelid, Bundle bundle) {
        // Like PushView, but uses startActivityForResult with request code 0. A result set later
        // by PopView or PushViewFromStack on the new screen is then delivered back to this
        // activity.
        String classname = GetClassName(panelid);
        if (classname.length() > 0) {
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            Intent intent = new Intent();
            try {
                intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null)
                intent.putExtras(bundle);
            curActivity.startActivityForResult(intent, 0);
            overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    /**
     * Returns to an existing screen by finishing everything above it, or opens the screen fresh
     * when its id is not bound. The bundle, if any, becomes the result of the screen just above
     * the target.
     */
    public void PushViewFromStack(int panelid, Bundle bundle) {
        Panel panel = null;
        int i = 0;
        for (i = 0; i < panelcontext.size(); i++) {
            panel = panelcontext.get(i);
            // Resetting panel to null on each miss is what lets the check below tell "not found"
            // apart from the last element examined.
            if (panel.getPanelID() == panelid)
                break;
            else
                panel = null;
        }
        if (panel == null) {
            PushView(panelid, bundle);
        } else {
            MyLog.Loge(getClass().getName(), "i=" + i + "size=" + panelcontext.size());
            // The upper bound skips the case where the target is already on top, which then does
            // nothing. Example with size 5 and i = 1: the loop finishes indexes 4 and 3, leaving
            // index 2 on top. Index 2 is finished below, so index 1 becomes the top.
            if (i >= 0 && i < (panelcontext.size() - 1)) {
                // Walks downward so that removals never shift the indexes still to be visited.
                for (int j = panelcontext.size() - 1; j > i + 1; j--) {
                    panelcontext.get(j).getActivity().finish();
                    panelcontext.remove(j);
                }
                Activity activity = getLastWyActivity();
                if (bundle != null) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Result code 0 is the value of Activity.RESULT_CANCELED, unlike the RESULT_OK
                    // that PopView sets.
                    activity.setResult(0, intent);
                }
                activity.finish();
                overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
                // remove(Object) matches by equals, so this entry leaves the list only if the
                // bound Panel equals its Activity.
                panelcontext.remove(activity);
            }
        }
    }

    /**
     * Double-press exit. The first call shows a toast prompt and opens a two-second window; a
     * second call inside that window finishes the top activity and kills the process. The Timer is
     * created once and reused for every window.
     */
    public void RequestExit() {
        if (exitTimer == null)
            exitTimer = new Timer();
        if (!isExiting) {
            isExiting = true;
            ShowMessage.TostMsg("再按一次退出");
            task = new TimerTask() {
                public void run() {
                    isExiting = false;
                }
            };
            try {
                // The timer thread clears isExiting after 2000 ms, which closes the window for a
                // second call.
                exitTimer.schedule(task, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MyLog.Loge(getClass().getName(), "finish exit");
            getLastWyActivity().finish();
            //结束MobclickAgent
            MobclickAgent.onKillProcess(MyApplication.context);
            // Kills the app's own process, ending every activity at once regardless of what the
            // list holds.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Finishes the top screen and hands the bundle back as a RESULT_OK result. With fewer than two
     * panels it becomes an exit request instead.
     */
    public void PopView(Bundle bundle) {

        MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)" + panelcontext.size());
        // With one or no panels left there is nothing to return to, so the back request turns into
        // RequestExit.
        if (panelcontext.size() >= 2) {
            MyLog.Logd("hme", "PopView finish");
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            if (bundle != null) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // Set before finish so that a caller that used PushViewForResult receives the
                // bundle.
                curActivity.setResult(Activity.RESULT_OK, intent);
            }
            curActivity.finish();
            // Same equals-based removal as in PushViewFromStack.
            panelcontext.remove(curActivity);
            overridePendingTransition(curActivity, R.anim.push_right_in, R.anim.push_right_out);
        } else {
            RequestExit();

        }
        MyLog.Logd("hme", "PopView finish end");
    }


    /**
     * Mirror of PopView, using the fade animations that pair with PushViewRadar.
     */
    public void PopViewRadar(Bundle bundle) {

        MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)" + panelcontext.size());
        if (panelcontext.size() >= 2) {
            MyLog.Logd("hme", "PopView finish");
            Activity curActivity = panelcontext.get(panelcontext.size() - 1).getActivity();
            if (bundle != null) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                curActivity.setResult(Activity.RESULT_OK, intent);
            }
            curActivity.finish();
            panelcontext.remove(curActivity);
            overridePendingTransition(curActivity, R.anim.fade_in, R.anim.fade_out);
        } else {
            RequestExit();

        }
        MyLog.Logd("hme", "PopView finish end");
    }


    /**
     * Calls Activity.overridePendingTransition through reflection. getMethod also finds the
     * inherited public method. Any failure is caught and printed instead of thrown, so navigation
     * never fails at the animation step.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void overridePendingTransition(Activity activity, int inanimid, int outanimid) {
        try {
            Class activityClass = activity.getClass();
            Method method = activityClass.getMethod("overridePendingTransition", int.class, int.class);
            method.invoke(activity, inanimid, outanimid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the panel on top unless an equal one is already bound, so rebinding keeps the panel's
     * original position.
     */
    public void bindPanel(Panel panel) {
        if (!panelcontext.contains(panel))
            panelcontext.add(panel);
    }

    /**
     * Null or unbound panels are ignored; the entry is removed before its activity is finished.
     */
    public void RemovePanel(Panel panel) {
        if (panel != null && panelcontext.contains(panel)) {
            panelcontext.remove(panel);
            panel.getActivity().finish();
        }
    }


}
