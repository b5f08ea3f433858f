/*
 * Drives the home recommend screen. When its view is created it sends signed requests for a banner
 * list and for recommended ads, starts location updates and starts an update check. Each request
 * builder reports back through the shared Handler into handleMessage. That method draws the banner
 * pager, fills seven ad slots, shows the food-robot button and shows call results. The banner
 * advances itself through a runnable posted every TIME ms, which touch, pause and resume stop and
 * restart. A four-page guide pager is built the first time the cheap button is tapped and torn
 * down by reset or by the button on its last page.
 */
package cn.britevan.hme.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.MainActivity;
import cn.britevan.hme.components.FixedSpeedScroller;
import cn.britevan.hme.model.AdvertiseDO;
import cn.britevan.hme.model.AdvertiseListDO;
import cn.britevan.hme.model.RoborDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.AdvertiseBuild;
import cn.britevan.hme.request.builder.BannerBuild;
import cn.britevan.hme.request.builder.CallServiceBuild;
import cn.britevan.hme.request.builder.RoborBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a simple fragment used to for recommend,including recommend page
 */
public class RecommendFragment extends Fragment implements Handler.Callback {
    /**
     * Delay in milliseconds between automatic banner page advances. initRunnable uses it both for
     * the first post and for every repost.
     */
    private static final int TIME = 5000;

    // 请求签名用的密钥
    private static final String MAC_KEY = "YOUR_MAC_KEY";

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager = null;

    @ViewInject(R.id.viewGroup)
    private LinearLayout viewGroup = null;

    @ViewInject(R.id.robor)
    private ImageView robor = null;

    @ViewInject(R.id.home_pay)
    private ImageView home_pay = null;

    /**
     * Its visibility also decides which top margin the radar effect uses, because a visible banner
     * pushes the radar button further down.
     */
    @ViewInject(R.id.recommed_top)
    private RelativeLayout pagerHeader = null;

    @ViewInject(R.id.search_ly)
    private RelativeLayout search_ly = null;

    @ViewInject(R.id.home_call_service)
    private ImageView home_call_service = null;

    /**
     * Visible only after a successful call result. While it shows, a tap on the robot button hides
     * the whole call menu instead of toggling it.
     */
    @ViewInject(R.id.home_call_rst)
    private Button home_call_rst = null;

    @ViewInject(R.id.radar_img)
    private ImageView radar_img = null;

    @ViewInject(R.id.radar_effect)
    private ImageView radar_effect = null;

    /**
     * Stays null until a successful robot response arrives. The pay and call buttons do nothing
     * while it is null.
     */
    private RoborDO roborObj = null;// 送餐机对象

    @ViewInject(R.id.recomm_pilot)
    public RelativeLayout recomm_pilot = null;

    /**
     * Guards drawPilot so the guide pages and dots are built once per showing. reset and the
     * last-page button clear it again.
     */
    public boolean isPilot = false;// 是否是新手引导

    @ViewInject(R.id.robor_bg)
    private ImageView robor_bg = null;

    @ViewInject(R.id.recommed_1)
    private ImageView recommed_1;

    @ViewInject(R.id.recommed_2)
    private ImageView recommed_2;

    @ViewInject(R.id.recommed_3)
    private ImageView recommed_3;

    @ViewInject(R.id.recommed_4)
    private ImageView recommed_4;

    @ViewInject(R.id.recommed_5)
    private ImageView recommed_5;

    @ViewInject(R.id.recommed_6)
    private ImageView recommed_6;

    @ViewInject(R.id.recommed_7)
    private ImageView recommed_7;

    @ViewInject(R.id.recommend_sc)
    private ScrollView recommend_sc;

    /**
     * One page per banner item, in item order. Each page's tag is its index, and MyAdapter's count
     * is this list's size.
     */
    private List<ImageView> mImageViews;
    /**
     * One indicator dot per banner item. The index of a dot matches the index of its page.
     */
    private ImageView[] tips;

    /**
     * Created on the UI thread with this fragment as its callback, so request results arrive in
     * handleMessage on the main thread. It also carries the banner runnable and the delayed radar
     * push, and it is set to null in onDestroy.
     */
    private Handler handler = null;

    private LayoutInflater mInflater = null;

    private InputMethodManager imm = null;

    // 定位相关
    private boolean firstLoc = true;// 是否首次定位
    /**
     * Started in onCreateView. onDestroyView unregisters the listener, stops the client and nulls
     * it.
     */
    private LocationClient mLocClient = null;
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Replaced on every initRunnable call, so callers must remove the current one first. If they
     * don't, the old posting still fires and reposts the new field value, and the banner advances
     * twice per period.
     */
    private Runnable viewpagerRunnable;

    /**
     * Records which call type (3 or 4) was sent last, so the call-result message can pick the
     * matching text. It starts at 3.
     */
    private int callstate = 3;

    /**
     * The interpolator and the scale animation are loaded once and reused for every radar tap.
     */
    private DecelerateInterpolator lir = null;
    private Animation anim = null;

    private MainActivity mainAct = null;

    /**
     * Pixel offsets for the radar effect's top edge: 200dp when the banner header is visible, 56dp
     * otherwise. They are computed at field init from the application context, so that context
     * must exist before this fragment is constructed.
     */
    private int topMarginWithBanner = Tools.dip2px(MyApplication.context, 200);
    private int topMargin = Tools.dip2px(MyApplication.context, 56);
    /**
     * A single 27dp-square params object, reused and re-positioned on every radar tap.
     */
    private RelativeLayout.LayoutParams raderLp = null;

    // ======新手引导=======

    @ViewInject(R.id.recomm_choose_point)
    private LinearLayout pilotViewGroup = null;// 显示一共有多少个点的布局

    /**
     * The guide pager. Its adapter reads pilotImageViews, so teardown detaches the adapter before
     * nulling that list.
     */
    @ViewInject(R.id.recomm_pageview)
    private ViewPager pilotViewPager = null;// ImageView容器

    private ImageView[] pilotTips;// 存放ImageView数组

    private List<View> pilotImageViews;// 存放imageview的list

    /**
     * Four guide page drawables. drawPilot's fixed size of 4 must match this length, and index 3
     * gets the action button.
     */
    private int[] imgs = {cn.britevan.hme.R.drawable.guide_page1,
            cn.britevan.hme.R.drawable.guide_page2, cn.britevan.hme.R.drawable.guide_page3,
            cn.britevan.hme.R.drawable.guide_page4};

    /**
     * Set true when a drag goes into settling and false when a new drag starts. The idle handler
     * uses it to tell a page change from a drag at an end that didn't move.
     */
    private boolean isScrolled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; the container decides the layout.
        View view = inflater.inflate(R.layout.fragment_recommend, null);

        // Fills every @ViewInject field and binds @OnClick from this view. It must run before any
        // of those fields is touched.
        ViewUtils.inject(this, view);

        mInflater = inflater;

        handler = new Handler(this);

        // Assumes the host activity is MainActivity. The cast fails for any other host.
        mainAct = (MainActivity) getActivity();

        lir = new DecelerateInterpolator();
        // Loaded once here and reused by the radar case in clickMethod.
        anim = AnimationUtils.loadAnimation(getActivity(), cn.britevan.hme.R.anim.scale_in);

        raderLp = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 27), Tools
                .dip2px(MyApplication.context, 27));

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 获取首页banner
        long time = System.currentTimeMillis();
        // mac is MD5("1003" + versionName + time + MAC_KEY). The same time goes into the timestamp
        // field so the receiver can recompute it.
        StringBuffer mac = new StringBuffer();
        mac.append("1003").append(Constants.versionName).append(time)
                .append(MAC_KEY);
        String macmd5 = Tools.MD5(mac.toString());

        BannerBuild build = new BannerBuild(handler);
        Map<String, Object> param = new HashMap<String, Object>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientNo", "1003");
            obj.put("timestamp", time);
            obj.put("mac", macmd5);
            obj.put("version", Constants.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonStr", obj.toString());
        // The banner result comes back as message 18 or 19.
        Request.getInstance().reuqstData(param, 0, null, build);

        // 推荐内部广告
        AdvertiseBuild abuild = new AdvertiseBuild(handler);
        // Reuses the banner's param map, so the ad request carries the same timestamp and mac. Its
        // result comes back as 136 or 137.
        Request.getInstance().reuqstData(param, 0, null, abuild);

        // 定位
        mLocClient = new LocationClient(getActivity());
        // The listener is registered before start so the first fix is not missed. The 1000 ms scan
        // span keeps fixes coming every second, though the listener keeps only the first.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        /**
         * 版本检测
         */
        UmengUpdateAgent.setUpdateOnlyWifi(false);// 不限于wifi下检查升级
        // Runs once per view creation. The line above allows the check on any network, not just
        // Wi-Fi.
        UmengUpdateAgent.update(getActivity());

        return view;
    }

    /**
     * Sends a signed robot lookup for the logged-in user. Its signature also covers userId and
     * loginRandCode, in that order, before the time and key. onResume calls it only when
     * loginRandCode is non-empty, and the result arrives as 146 or 147.
     */
    private void robor() {
        long time = System.currentTimeMillis();
        StringBuffer mac = new StringBuffer();
        mac.append("1003").append(Constants.versionName).append(Constants.userId)
                .append(Constants.loginRandCode).append(time).append(MAC_KEY);
        String macmd5 = Tools.MD5(mac.toString());

        RoborBuild build = new RoborBuild(handler);
        Map<String, Object> param = new HashMap<String, Object>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientNo", "1003");
            obj.put("timestamp", time);
            obj.put("mac", macmd5);
            obj.put("version", Constants.versionName);
            obj.put("loginRandCode", Constants.loginRandCode);
            obj.put("userId", Constants.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonStr", obj.toString());
        Request.getInstance().reuqstData(param, 0, null, build);

    }

    /**
     * 发起呼叫
     *
     * @param type
     */
    private void callService(int type, long shopid, long tableid) {
        // The signature covers shopid then type, but not tableid. For example, type 3 and shop 12
        // hash "1003" + version + "12" + "3" + time + key.
        long ctime = System.currentTimeMillis();
        StringBuffer cmac = new StringBuffer();
        cmac.append("1003").append(Constants.versionName).append(shopid).append(type).append(ctime)
                .append(MAC_KEY);
        String cmacmd5 = Tools.MD5(cmac.toString());

        CallServiceBuild cbuild = new CallServiceBuild(handler);
        Map<String, Object> cparam = new HashMap<String, Object>();
        JSONObject cobj = new JSONObject();
        try {
            cobj.put("clientNo", "1003");
            cobj.put("timestamp", ctime);
            cobj.put("mac", cmacmd5);
            cobj.put("version", Constants.versionName);
            cobj.put("busCode", type);
            cobj.put("shopsId", shopid);
            cobj.put("tableId", tableid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cparam.put("jsonStr", cobj.toString());
        // The result arrives as 128 or 129 and is shown using callstate.
        Request.getInstance().reuqstData(cparam, 0, null, cbuild);
    }

    /**
     * These literal ids must equal the R.id constants tested in the switch below. A click from any
     * other id falls to the default branch and does nothing.
     */
    @OnClick({2131099880, 2131099881, 2131100708, 2131100089, 2131100088, 2131100090, 2131100092, 2131099910,
            2131099911, 2131100091, 2131100080, 2131100081, 2131100082, 2131100083, 2131100084, 2131100086, 2131100085,
            2131100087, 2131100078})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.gosearch:
            case R.id.gosearch_icon:
                PanelManage.getInstance().PushView(31, null);
                break;

            case R.id.scan:
            case R.id.scan_icon:
                // Chooses panel 2 when no login code is held, otherwise panel 13.
                if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                    PanelManage.getInstance().PushView(2, null);
                } else {
                    PanelManage.getInstance().PushView(13, null);
                }

                break;
            case R.id.recommed_radar:
                // 雷达

                raderLp.leftMargin = (int) radar_img.getX();
                if (pagerHeader.getVisibility() == View.VISIBLE) {
                    raderLp.topMargin = topMarginWithBanner - recommend_sc.getScrollY();
                } else {
                    raderLp.topMargin = topMargin - recommend_sc.getScrollY();
                }
                radar_effect.setLayoutParams(raderLp);
                radar_effect.setVisibility(View.VISIBLE);

                // Clearing and cancelling first lets a second tap restart the animation from the
                // beginning.
                radar_effect.clearAnimation();
                anim.cancel();
                anim.setInterpolator(lir);
                radar_effect.startAnimation(anim);

                // Waits one second so the radar animation plays before panel 25 is pushed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PanelManage.getInstance().PushViewRadar(25, null);
                    }
                }, 1000);

                break;
            case R.id.recommed_cheap:
                // 点进来先看新手引导
                mainAct.hideTabbar();

                recomm_pilot.setVisibility(View.VISIBLE);
                if (!isPilot) {
                    isPilot = true;
                    drawPilot();
                }

                break;
            case R.id.robor:
                // Three cases. If a call result is showing, everything collapses. Otherwise the
                // menu toggles, using home_pay's visibility as the open or closed flag.
                if (home_call_rst.getVisibility() == View.VISIBLE) {
                    home_call_rst.setVisibility(View.GONE);

                    robor_bg.setVisibility(View.GONE);
                    home_pay.setVisibility(View.GONE);
                    home_call_service.setVisibility(View.GONE);
                    mainAct.hideTabbarBg();
                } else {
                    if (home_pay.getVisibility() == View.GONE) {
                        robor_bg.setVisibility(View.VISIBLE);
                        home_pay.setVisibility(View.VISIBLE);
                        home_call_service.setVisibility(View.VISIBLE);
                        mainAct.showTabbarBg();
                    } else {
                        robor_bg.setVisibility(View.GONE);
                        home_pay.setVisibility(View.GONE);
                        home_call_service.setVisibility(View.GONE);
                        mainAct.hideTabbarBg();
                    }
                }
                break;
            case R.id.home_pay:
                if (roborObj != null) {
                    // callstate is set before sending so the later result message shows the text
                    // for this call type.
                    callstate = 4;
                    callService(4, Long.parseLong(roborObj.shopId), Long.parseLong(roborObj.tableId));
                }
                break;
            case R.id.home_call_service:
                if (roborObj != null) {
                    callstate = 3;
                    callService(3, Long.parseLong(roborObj.shopId), Long.parseLong(roborObj.tableId));
                }
                break;
            case R.id.home_call_rst:
                home_call_rst.setVisibility(View.GONE);

                robor_bg.setVisibility(View.GONE);
                home_pay.setVisibility(View.GONE);
                home_call_service.setVisibility(View.GONE);
                mainAct.hideTabbarBg();
                break;
            default:
                break;
        }
    }

    /**
     * Banner items from the last successful 18/19 message. The touch listeners, the timer guards
     * and the banner click handler all read it.
     */
    private List<AdvertiseDO> itemlist = null;

    /**
     * Builds the dots, the banner pages, the adapter, the page listener and the scroller for the
     * current itemlist. When there is more than one item it then starts auto-advance. Nothing is
     * drawn for a null or empty list.
     */
    private void drawHeadView() {
        // 画出滚动条
        if (itemlist != null && itemlist.size() > 0) {
            pagerHeader.setVisibility(View.VISIBLE);
            // ACTION_UP restarts the timer so the next auto-advance comes a full TIME after
            // release. Returning false lets the pager still process the gesture.
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            MyLog.Loge("touch", "action up");
                            if (itemlist != null && itemlist.size() > 1 && handler != null) {
                                // 每5秒中切换一次
                                handler.removeCallbacks(viewpagerRunnable);
                                initRunnable();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // 点布局设置
            int size = itemlist.size();
            tips = new ImageView[size];
            for (int i = 0; i < size; i++) {
                // 绘制点
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Tools.dip2px(MyApplication.context, 10), Tools.dip2px(MyApplication.context, 10)
                );
                // Each dot is 10dp square with a 5dp gap on its left.
                params.leftMargin = Tools.dip2px(MyApplication.context, 5);
                imageView.setLayoutParams(params);
                tips[i] = imageView;

                if (i == 0) {
                    tips[i].setBackgroundResource(R.drawable.dot_selected);
                } else {
                    tips[i].setBackgroundResource(R.drawable.dot_none);
                }

                viewGroup.addView(imageView);
            }

            mImageViews = new ArrayList<ImageView>();

            for (int i = 0; i < size; i++) {
                final AdvertiseDO obj = itemlist.get(i);
                ImageView imageView = new ImageView(getActivity());
                // 给每一个View设置编号
                imageView.setTag(i);
                // 添加到ImageView列表
                mImageViews.add(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The placeholder shows until the image loader finishes the async load.
                imageView.setImageResource(R.drawable.banner_default);
                ImageLoader.getInstance().displayImage(obj.imagePath, imageView,
                        Constants.options_h);

                // Touch-down pauses auto-advance while the finger is on a banner. The pager's
                // ACTION_UP listener restarts it, and returning false keeps click handling
                // working.
                imageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                MyLog.Loge("touch", "action down");
                                if (itemlist != null && itemlist.size() > 1 && handler != null) {
                                    handler.removeCallbacks(viewpagerRunnable);
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The mac follows getUrlParams' rule: userId and loginRandCode are
                        // included only when logged in.
                        int tag = (Integer) v.getTag();
                        long time = System.currentTimeMillis();
                        StringBuffer mac = new StringBuffer();
                        mac.append("1003").append(Constants.versionName);
                        if (!(Constants.loginRandCode == null || Constants.loginRandCode
                                .equals(""))) {
                            mac.append(Constants.userId).append(Constants.loginRandCode);
                        }

                        mac.append(time).append(MAC_KEY);
                        String md5 = Tools.MD5(mac.toString());
                        Bundle bd = new Bundle();
                        String url = "";
                        try {
                            // Each known query key in the link has its value text replaced with a
                            // fresh value. For example, "?clientNo=0&timestamp=1" becomes
                            // "?clientNo=1003&timestamp=<now>".
                            url = itemlist.get(tag).linkPath;
                            URL urll = new URL(url);

                            String q = urll.getQuery();
                            if (q != null && !q.equals("")) {
                                String qs[] = q.split("&");
                                if (qs != null && qs.length > 0) {
                                    int leng = qs.length;
                                    for (int i = 0; i < leng; i++) {
                                        String ps[] = qs[i].split("=");
                                        // Skips pairs with no value, such as "flag" or "a=", where
                                        // split gives fewer than two parts.
                                        if (ps.length < 2) {
                                            continue;
                                        }
                                        // userId and loginRandCode are replaced only when logged
                                        // in. Otherwise the link's own values stay.
                                        if (!(Constants.loginRandCode == null || Constants.loginRandCode
                                                .equals(""))) {
                                            if (ps[0].equals("userId")) {
                                                url = url.replace(ps[1], ("" + Constants.userId));
                                            }
                                            if (ps[0].equals("loginRandCode")) {
                                                url = url
                                                        .replace(ps[1], Constants.loginRandCode);
                                            }
                                        }

                                        if (ps[0].equals("version")) {
                                            url = url.replace(ps[1], Constants.versionName);
                                        }
                                        if (ps[0].equals("clientNo")) {
                                            url = url.replace(ps[1], "1003");
                                        }
                                        if (ps[0].equals("timestamp")) {
                                            url = url.replace(ps[1], time + "");
                                        }
                                        if (ps[0].equals("mac")) {
                                            url = url.replace(ps[1], md5);
                                        }
                                        if (ps[0].equals("themeId")) {
                                            url = url.replace(ps[1], "1");
                                        }

                                    }
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // 日志中不输出带登录凭证的参数
                        int queryStart = url == null ? -1 : url.indexOf('?');
                        MyLog.Loge("url===", queryStart >= 0 ? url.substring(0, queryStart) : url);
                        bd.putString("url", url);
                        // Panel 30 receives the rewritten link under the key "url".
                        PanelManage.getInstance().PushView(30, bd);
                    }
                });
            }

            // The adapter reads mImageViews, so the list must be filled before this.
            viewPager.setAdapter(new MyAdapter());

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int status) {
                    switch (status) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            isScrolled = false;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            isScrolled = true;
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            // An idle state with no settling phase means the user dragged at an
                            // end without moving. That wraps around: from the last of 3 pages to
                            // 0, or from page 0 to page 2.
                            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
                                    && !isScrolled) {
                                viewPager.setCurrentItem(0);
                            } else {
                                if (viewPager.getCurrentItem() == 0 && !isScrolled) {
                                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                                }
                            }
                            break;
                    }

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The adapter count equals the list size, so the modulo leaves i unchanged and
                    // just keeps the dot index in range.
                    setImageBackground(i % mImageViews.size());
                }
            });

            // 设置滚动速度
            try {
                // Swaps ViewPager's private mScroller for a FixedSpeedScroller with a 300 ms
                // linear duration. If the field is not found, the exception is printed and the
                // default scroller stays.
                Field mScroller = null;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
                        new LinearInterpolator());
                scroller.setmDuration(300);
                mScroller.set(viewPager, scroller);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // Auto-advance runs only with at least two banners. The old runnable is removed first so
        // only one chain is posted.
        if (itemlist != null && itemlist.size() > 1 && handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
            // 每5秒中切换一次
            initRunnable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides any radar effect left over from a tap made before leaving the screen.
        radar_effect.setVisibility(View.INVISIBLE);

        // Restarts the auto-advance that onPause removed.
        if (itemlist != null && itemlist.size() > 1 && handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
            // 每5秒中切换一次
            initRunnable();
        }

        // The robot button stays hidden until a robot response succeeds, and it is never requested
        // without a login code.
        if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
            robor.setVisibility(View.GONE);
        } else {
            robor();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each pair of codes is handled the same way. arg1 10001 with a non-null obj counts as
        // success. The method returns false in every case.
        switch (msg.what) {
            case 1:
                // 网络异常
                if (10003 == msg.arg1) {
                    // Only arg1 10003 shows a toast; any other value is ignored.
                    ShowMessage.TostMsg("网络出错,请检查网络");
                }
                break;
            case 18:
            case 19:
                // banner
                if (msg.arg1 == 10001 && msg.obj != null) {
                    // Replaces itemlist and redraws the banner from it.
                    itemlist = (List<AdvertiseDO>) msg.obj;
                    drawHeadView();
                } else {
                    MyLog.Loge("---", "获取banner为空");
                }
                break;
            case 136:
            case 137:
                // 推荐广告
                if (msg.arg1 == 10001 && msg.obj != null) {
                    AdvertiseListDO obj = (AdvertiseListDO) msg.obj;
                    if (obj.data != null) {
                        // Only the first two groups are used. Group 0 fills slots 1 to 3 from its
                        // first three items, and group 1 fills slots 4 to 7 from its first four.
                        // For example, group 1, item 2 goes to slot 6.
                        int size = obj.data.size();
                        if (size > 2) {
                            size = 2;
                        }

                        for (int i = 0; i < size; i++) {
                            List<AdvertiseDO> list = obj.data.get(i);
                            if (list != null) {
                                int l = list.size();
                                for (int j = 0; j < l; j++) {
                                    if (i == 0 && j < 3) {
                                        showAdvertise((j + 1), list.get(j));
                                    } else if (i == 1 && j < 4) {
                                        showAdvertise((j + 4), list.get(j));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    MyLog.Loge("---", "获取推荐数据为空");
                }
                break;
            case 146:
            case 147:
                // 送餐机
                if (msg.arg1 == 10001 && msg.obj != null) {
                    // The robot is stored and shown. A failure hides the button, and an old
                    // roborObj is kept.
                    robor.setVisibility(View.VISIBLE);
                    roborObj = (RoborDO) msg.obj;
                } else {
                    robor.setVisibility(View.GONE);
                }
                break;
            case 128:
            case 129:
                // 呼叫结果
                if (msg.arg1 == 10001 && msg.obj != null) {
                    // On success, the pay and call buttons give way to the result button, whose
                    // text depends on the last callstate.
                    home_pay.setVisibility(View.GONE);
                    home_call_service.setVisibility(View.GONE);
                    home_call_rst.setVisibility(View.VISIBLE);
                    if (callstate == 3) {
                        home_call_rst.setText("我已呼叫服务员\n请稍等!");
                    } else if (callstate == 4) {
                        home_call_rst.setText("小二正在为您打单\n请稍等!");
                    }
                } else {
                    // On failure, the result button is hidden and a toast is shown. The menu
                    // buttons keep their visibility.
                    home_call_rst.setVisibility(View.GONE);
                    ShowMessage.TostMsg("呼叫失败");
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Splits linkPath on "&" and finds the first segment that contains "adInfoType". It takes the
     * text from there, strips "adInfoType=" and parses the rest. For example, "…?x=1&adInfoType=5"
     * gives 5. An empty link or no match gives 0.
     */
    private int getType(AdvertiseDO obj) {
        if (obj.linkPath == null || obj.linkPath.equals("")) {
            return 0;
        }
        String strs[] = obj.linkPath.split("&");
        if (strs != null && strs.length > 0) {
            int size = strs.length;
            for (int i = 0; i < size; i++) {
                if (strs[i].indexOf("adInfoType") >= 0) {
                    String s = strs[i].substring(strs[i].indexOf("adInfoType")).replace("adInfoType=", "");
                    return Integer.parseInt(s);
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same "&" scan as getType, but returns the text after typeStr in the first matching
     * segment. For example, "…&shopId=42" with "shopId=" gives "42". An empty link or no match
     * gives "".
     */
    private String getTypeId(AdvertiseDO obj, String typeStr) {
        String id = "";
        if (obj.linkPath == null || obj.linkPath.equals("")) {
            return id;
        }
        String strs[] = obj.linkPath.split("&");
        if (strs != null) {
            int size = strs.length;
            for (int i = 0; i < size; i++) {
                if (strs[i].indexOf(typeStr) >= 0) {
                    int l = strs[i].indexOf(typeStr);
                    id = strs[i].substring(l).replace(typeStr, "");
                    return id;
                }
            }
        }
        return id;
    }

    // 页面跳转
    private void jumpByType(AdvertiseDO obj) {
        // Type 2 opens panel 3 for the shop in the link, and type 5 opens the link itself. Any
        // other type does nothing.
        int type = getType(obj);// 广告类型
        MyLog.Loge("------", "-" + type);
        switch (type) {
            case 2:
                // 按shopId跳转
                String id = getTypeId(obj, "shopId=");
                // A link with no shopId falls back to shop id 0.
                if (id == null || id.equals("")) {
                    id = "0";
                }
                Bundle bd = new Bundle();
                bd.putLong("shopid", Long.parseLong(id));
                PanelManage.getInstance().PushView(3, bd);
                break;
            case 5:
                // 打开链接，替换其中的公共参数
                Bundle bundle = new Bundle();
                long time = System.currentTimeMillis();
                StringBuffer mac = new StringBuffer();
                mac.append("1003").append(Constants.versionName);
                if (!(Constants.loginRandCode == null || Constants.loginRandCode
                        .equals(""))) {
                    mac.append(Constants.userId).append(Constants.loginRandCode);
                }
                mac.append(time).append(MAC_KEY);
                String md5 = Tools.MD5(mac.toString());
                String url = "";
                try {
                    url = obj.linkPath;
                    URL urll = new URL(url);

                    String q = urll.getQuery();
                    if (q != null && !q.equals("")) {
                        String qs[] = q.split("&");
                        if (qs != null && qs.length > 0) {
                            int leng = qs.length;
                            for (int i = 0; i < leng; i++) {
                                String ps[] = qs[i].split("=");
                                if (ps.length < 2) {
                                    continue;
                                }
                                if (!(Constants.loginRandCode == null || Constants.loginRandCode
                                        .equals(""))) {
                                    if (ps[0].equals("userId")) {
                                        url = url.replace(ps[1], ("" + Constants.userId));
                                    }
                                    if (ps[0].equals("loginRandCode")) {
                                        url = url.replace(ps[1], Constants.loginRandCode);
                                    }
                                }

                                if (ps[0].equals("version")) {
                                    url = url.replace(ps[1], Constants.versionName);
                                }
                                if (ps[0].equals("clientNo")) {
                                    url = url.replace(ps[1], "1003");
                                }
                                if (ps[0].equals("timestamp")) {
                                    url = url.replace(ps[1], time + "");
                                }
                                if (ps[0].equals("mac")) {
                                    url = url.replace(ps[1], md5);
                                }
                                if (ps[0].equals("themeId")) {
                                    url = url.replace(ps[1], "1");
                                }

                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                bundle.putString("url", url);
                PanelManage.getInstance().PushView(30, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Maps slot numbers 1 to 7 onto recommed_1 to recommed_7. Each listener captures its own obj,
     * so a slot opens the ad it was last given. Slot 1 uses options_detail and the others use
     * options_h, and any other slot number is ignored.
     */
    private void showAdvertise(int pos, final AdvertiseDO obj) {
        switch (pos) {
            case 1:
                recommed_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_1,
                        Constants.options_detail);
                break;
            case 2:
                recommed_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_2,
                        Constants.options_h);
                break;
            case 3:
                recommed_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_3,
                        Constants.options_h);
                break;
            case 4:
                recommed_4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_4,
                        Constants.options_h);
                break;
            case 5:
                recommed_5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_5,
                        Constants.options_h);
                break;
            case 6:
                recommed_6.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_6,
                        Constants.options_h);
                break;
            case 7:
                recommed_7.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpByType(obj);
                    }
                });
                ImageLoader.getInstance().displayImage(obj.imagePath, recommed_7,
                        Constants.options_h);
                break;
            default:
                break;
        }
    }

    /**
     * Tears the guide down the same way its last-page button does: it clears the flag, hides the
     * overlay, removes the dots, detaches the adapter and shows the tab bar again.
     */
    public void reset() {
        isPilot = false;
        recomm_pilot.setVisibility(View.GONE);
        pilotViewGroup.removeAllViews();
        // The adapter is detached before pilotImageViews is nulled, because the adapter's count
        // reads that list.
        pilotViewPager.setAdapter(null);
        pilotImageViews = null;
        pilotTips = null;
        mainAct.showTabbar();
    }

    /**
     * Posts a runnable that moves one page forward and wraps to 0 after the last page, then
     * reposts itself every TIME ms. With 3 pages it goes 0, 1, 2, 0. Callers remove the previous
     * runnable first.
     */
    protected void initRunnable() {
        viewpagerRunnable = new Runnable() {

            @Override
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount();
                if (nowIndex + 1 >= count) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nowIndex + 1);
                }
                // Reposts whatever the field holds, so the chain continues with the runnable from
                // the latest initRunnable.
                handler.postDelayed(viewpagerRunnable, TIME);
            }
        };
        handler.postDelayed(viewpagerRunnable, TIME);
    }

    /**
     * Marks the dot at selectItems as selected and all others as empty. An index outside the array
     * leaves every dot empty.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.dot_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.dot_none);
            }
        }
    }

    /**
     * Does the same for the guide dots. pilotTips must not be null, so this is used only while the
     * guide is built.
     */
    private void setImageBackgroundPilot(int selectItems) {
        for (int i = 0; i < pilotTips.length; i++) {
            if (i == selectItems) {
                pilotTips[i].setBackgroundResource(R.drawable.dot_selected);
            } else {
                pilotTips[i].setBackgroundResource(R.drawable.dot_none);
            }
        }
    }

    /**
     * One banner page per entry in mImageViews, with no looping. Each page view is also its own
     * key object, so isViewFromObject compares by identity.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 移除对应位置的图片
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews.get(position));
            return mImageViews.get(position);
        }
    }

    @Override
    public void onPause() {
        // Hides the radar effect so it is not visible when the screen returns.
        radar_effect.setVisibility(View.INVISIBLE);
        super.onPause();
        // Stops auto-advance while the fragment is not visible. onResume restarts it.
        if (itemlist != null && itemlist.size() > 1 && handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters and stops location so no callbacks arrive after the view is gone. Nulling
        // the client makes a repeat call do nothing.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable and nulling the handler makes the handler != null guards elsewhere
        // skip the timer after destruction.
        if (handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
            handler = null;
        }
    }

    /**
     * 定位对象
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Copies only the first non-null fix into the shared Constants coordinates. firstLoc is
         * never set back to true, so later fixes are ignored for this fragment's lifetime.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (firstLoc) {
                    firstLoc = false;
                    Constants.latitude = location.getLatitude();
                    Constants.longitude = location.getLongitude();
                }
            }
        }

        /**
         * Receives POI results but does nothing with them.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    // ======新手引导==========
    private void drawPilot() {
        // Exactly four dots and pages, matching the four entries in imgs.
        int size = 4;
        pilotTips = new ImageView[size];
        for (int i = 0; i < size; i++) {
            // 绘制点
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Tools.dip2px(MyApplication.context, 10), Tools.dip2px(MyApplication.context, 10)
            );
            params.leftMargin = Tools.dip2px(MyApplication.context, 5);
            imageView.setLayoutParams(params);
            pilotTips[i] = imageView;

            if (i == 0) {
                pilotTips[i].setBackgroundResource(R.drawable.dot_selected);
            } else {
                pilotTips[i].setBackgroundResource(R.drawable.dot_none);
            }

            pilotViewGroup.addView(imageView);
        }

        // Full-size params for the last page's background image.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // The action button is 40dp tall with 30dp side margins, and sits 40dp above the bottom of
        // the page.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(MyApplication.context, 40));
        params.leftMargin = Tools.dip2px(MyApplication.context, 30);
        params.rightMargin = Tools.dip2px(MyApplication.context, 30);
        params.bottomMargin = Tools.dip2px(MyApplication.context, 40);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        pilotImageViews = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            // Only the last page is a layout holding both the image and the button. The other
            // pages are plain images.
            if (i == 3) {
                RelativeLayout layout = new RelativeLayout(getActivity());
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(imgs[i]);
                imageView.setLayoutParams(paramsImg);
                layout.addView(imageView);

                Button bt = new Button(getActivity());
                bt.setText("立即体验");
                bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                bt.setBackgroundResource(R.drawable.pilot_bt);
                bt.setTextColor(getResources().getColor(R.color.TextColorWhite));
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Does the same teardown as reset, so the next tap on the cheap button
                        // builds the guide again.
                        isPilot = false;
                        recomm_pilot.setVisibility(View.GONE);
                        pilotViewGroup.removeAllViews();
                        pilotViewPager.setAdapter(null);
                        pilotImageViews = null;
                        pilotTips = null;
                        mainAct.showTabbar();
                    }
                });

                bt.setLayoutParams(params);
                layout.addView(bt);
                pilotImageViews.add(layout);
            } else {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(imgs[i]);
                pilotImageViews.add(imageView);
            }
        }

        pilotViewPager.setAdapter(new PilotAdapter());

        pilotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The adapter count equals the list size, so the modulo only keeps the dot index
                // in range.
                setImageBackgroundPilot(arg0 % pilotImageViews.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Starts the guide on its first page, matching the first dot already marked selected.
        pilotViewPager.setCurrentItem(0);

        // 设置滚动速度
        try {
            // Gives the guide pager the same 300 ms linear scroller as the banner. If this fails,
            // the default scroller stays.
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pilotViewPager.getContext(),
                    new LinearInterpolator());
            scroller.setmDuration(300);
            mScroller.set(pilotViewPager, scroller);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a query string signed the same way as the link rewrites. The logged-in form adds
     * loginRandCode and userId. When logged out it reads
     * "clientNo=1003&mac=<md5>&timestamp=<time>&version=<v>&themeId=1".
     */
    private String getUrlParams() {
        String urlParams = "";
        long time = System.currentTimeMillis();
        StringBuffer mac = new StringBuffer();
        mac.append("1003").append(Constants.versionName);
        if (!(Constants.loginRandCode == null || Constants.loginRandCode
                .equals(""))) {
            mac.append(Constants.userId).append(Constants.loginRandCode);
        }
        mac.append(time).append(MAC_KEY);
        String md5 = Tools.MD5(mac.toString());
        if (!(Constants.loginRandCode == null || Constants.loginRandCode
                .equals(""))) {
            urlParams = "clientNo=1003&loginRandCode=" + Constants.loginRandCode + "&mac=" + md5 + "&timestamp=" + time + "&userId="
                    + Constants.userId + "&version=" + Constants.versionName + "&themeId=1";
        } else {
            urlParams = "clientNo=1003&mac=" + md5 + "&timestamp=" + time + "&version=" + Constants.versionName + "&themeId=1";
        }


        return urlParams;
    }

    /**
     * Serves the guide pages. Its count equals the list size, so the modulo leaves positions
     * unchanged. Pages are added at child index 0.
     */
    public class PilotAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pilotImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 移除对应位置的图片
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pilotImageViews.get(position % pilotImageViews.size()));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pilotImageViews.get(position % pilotImageViews.size()),
                    0);
            return pilotImageViews.get(position % pilotImageViews.size());
        }
    }
}
