/*
 * Shows the user's restaurant orders on three swipeable pages: unconsumed (page 0), dining now
 * (page 1) and consumed (page 2). Each page has its own list, adapter and paged POST request.
 * onCreate builds the views, reads the entry type from the intent to pick the start page and the
 * first list to load, wires listeners, registers two broadcast receivers and binds two services.
 * Each adapter's isGetData flag makes a page fetch only once on swipe, while static flags set
 * before launching other screens make onResume reload a list on return. The dining list feeds the
 * waiter-call service's called-orders map and the wait-open service, which calls back through an
 * AIDL stub to reload that list.
 */
package cn.britevan.hme.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyOrderConsumedListAdapter;
import cn.britevan.hme.adapter.MyOrderEatingListAdapter;
import cn.britevan.hme.adapter.MyOrderNoConsumeListAdapter;
import cn.britevan.hme.aidl.ForActivity;
import cn.britevan.hme.aidl.IWaitOpenService;
import cn.britevan.hme.aidl.forService;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CheckOrderPayInfo;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.model.OrderEatingInfo;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.OrderPayService;
import cn.britevan.hme.service.WaitOpenService;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MapUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的订单：
 */
public class MyOrderActivity extends OldBaseActivity {

    /** 默认入口--首页 */
    public static final int InType_Home = 0;
    /** 提交预约成功 */
    public static final int InType_Appoint_Success = 1;
    /** 扫码点餐成功 */
    public static final int InType_ScanToOrder_Success = 4;
    /** 预约完成支付成功 */
    public static final int InType_Appoint_Pay_Success = 5;
    /** 首页扫码入座成功 */
    public static final int InType_Home_ScanMyself = 6;

    /**
     * Entry type 7. initData opens the page given by the showIndex extra, and initFinish then
     * loads the consumed list, as it does for the home entry.
     */
    public static final int InType_White_Eat = 7;

    /** 筛选 已消费 */
    public static final int Filter_State_Consumed = 3;
    /** 筛选 未消费 */
    public static final int Filter_State_No_Consume = 4;

    @ViewInject(R.id.my_order_scroll_bar)
    private HorizontalScrollBar mBar;
    @ViewInject(R.id.my_order_ptcv)
    private PagerTitleCropView mTitleCropView;
    @ViewInject(R.id.my_order_viewpager)
    private TitleCropViewPager mViewPager;
    @ViewInject(R.id.my_order_vp_listview1)
    private MyListView1 mNoConsumeListView;
    @ViewInject(R.id.my_order_vp_listview2)
    private MyListView1 mEatingListView;
    @ViewInject(R.id.my_order_vp_listview3)
    private MyListView1 mConsumedListView;
    /**
     * Title-bar icon that opens DeleteOrderActivity. The unconsumed-list callback shows it
     * whenever haveDeleteOrder finds a deletable order; a swipe toward page 1 or 2 hides it.
     */
    @ViewInject(R.id.com_title_right1)
    private ImageView mDelImg;
    
    /**
     * Each adapter carries its list's PageIndex, the isGetData loaded flag and a row-menu listener
     * that this activity supplies in initListener.
     */
    private MyOrderNoConsumeListAdapter mNoConsumeListAdapter;
    private MyOrderConsumedListAdapter mConsumedListAdapter;
    private MyOrderEatingListAdapter mEatingListAdapter;
    /**
     * Backing list for page 1. Rows are replaced on refresh and appended on load-more by
     * getEatingOrderInfo.
     */
    private List<OrderEatingInfo> mEatingDishList;
    private List<OrderDO> mConsumedData;
    /**
     * Public and static, so it outlives any one instance. initView assigns a fresh list every time
     * the activity is created and hands that same list to the unconsumed adapter.
     */
    public static List<OrderDO> mNoConsumeData;
    /**
     * Share popup for consumed orders. initView sets share type 2, and the consumed menu switches
     * it to type 1 when it shares by shop id.
     */
    private SharePopWindow mSharePopWindow;
    /** 页面入口 标识 */
    private int mInType = InType_Home;
    /** 页面最初显示的页面索引 */
    private int mShowIndex = 0;
    /** 要查询的显示类型 */
    private int mQueryType = Filter_State_No_Consume;

    /**
     * Raised just after launching a screen that may change orders: scanning and paying raise the
     * first flag, ordering dishes raises the second. onResume reloads the matching list from page
     * one and lowers the flag. Because the flags are static, any instance sees them.
     */
    public static boolean isRefreshNotEatList = false;
    public static boolean isRefreshEatingList = false;
    
    /**
     * Runs last in onCreate, after the adapters exist, because the receivers and service callbacks
     * touch the dining adapter. Service connections complete asynchronously, so mCallService and
     * mIWaitOpenService stay null for a while after this returns.
     */
    public void addListener() {
        Loggers.e("onAttach " + this.getClass().getSimpleName());
        
        IntentFilter intent2 = new IntentFilter();
        // Its sender fills a list extra with CheckOrderPayInfo items; getListReceiver reads them.
        intent2.addAction("cn.britevan.hme.broadcast.pay.get.requestlist");
        MyApplication.registerAppReceiver(this, getListReceiver, intent2);
        
        IntentFilter intent3 = new IntentFilter();
        intent3.addAction("cn.britevan.hme.broadcast.update.eatinglist");
        MyApplication.registerAppReceiver(this, updateEatingReceiver, intent3);
        
        // The waiter-call service is both started and bound, so it keeps running after onDestroy
        // unbinds it, until something stops it.
        Intent intent_call = new Intent(MyOrderActivity.this,CallWaiterService.class);
    	this.startService(intent_call);
    	this.bindService(intent_call, conn, BIND_AUTO_CREATE);
    	
    	// Bound only, with BIND_AUTO_CREATE, so this service exists only while some client holds a
    	// binding. connIWait registers mMine once the connection is up.
    	Intent intents = new Intent(MyOrderActivity.this,WaitOpenService.class);
    	this.bindService(intents, connIWait, BIND_AUTO_CREATE);
    }
    
    /**
     * Tears down in roughly the reverse of setup. Adapter cleanup and listener removal come first,
     * then the list views are detached and nulled, then the receivers and both bindings are
     * released. Nulling the list views is what lets late onBack callbacks detect a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConsumedListAdapter.onDestroy();
        mNoConsumeListAdapter.onDestroy();
        mConsumedListAdapter.setOnConsumedMenuClickListener(null);
        mNoConsumeListAdapter.setOnNoConsumeMenuClickListener(null);
        mEatingListAdapter.setOnMenuClickListener(null);
        mViewPager.addOnChangeItemListener(null);
        mViewPager.setOnChangeStartItemListener(null);
        mNoConsumeListView.setOnRefreshLoadListener(null);
        mEatingListView.setOnRefreshLoadListener(null);
        mConsumedListView.setOnRefreshLoadListener(null);
        mNoConsumeListView.setOnItemClickListener(null);
        mConsumedListView.setAdapter(null);
        mConsumedListView = null;
        mNoConsumeListView.setAdapter(null);
        mNoConsumeListView = null;
        mEatingListView.setAdapter(null);
        mEatingListView = null;
        mDelImg = null;
        this.unregisterReceiver(getListReceiver);
        this.unregisterReceiver(updateEatingReceiver);
        getListReceiver = null;
        updateEatingReceiver = null;
        // The service is null when it never connected. Before unbinding, it is told to drop its
        // pending orders and stop. A RemoteException means the service side is gone, so it is only
        // logged.
        if (mIWaitOpenService != null) {
            try {
                mIWaitOpenService.clear();
                mIWaitOpenService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(connIWait);
        mMine = null;
        connIWait = null;
        MyApplication.removeLoading(this);
        unbindService(conn);
        mIWaitOpenService = null;
        mCallService = null;
        conn = null;
    }

    /**
     * Reloads a list from page one when another screen flagged it stale. isGetData is set so that
     * a later swipe to that page does not fetch again. Each flag is lowered after use, so
     * returning without changes triggers no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        Loggers.e("onResume " + this.getClass().getSimpleName());
        
        if (isRefreshNotEatList) {
            getNoConsumeOrderList(true);
            // Only the unconsumed list is redrawn at once, before its request returns.
            mNoConsumeListAdapter.isGetData = true;
            mNoConsumeListAdapter.notifyDataSetChanged();
            isRefreshNotEatList = false;
        }
        if (isRefreshEatingList) {
            getEatingOrderInfo(true);
            mEatingListAdapter.isGetData = true;
            isRefreshEatingList = false;
        }
        if (isRefreshNotEatList) {
            getNoConsumeOrderList(true);
            mNoConsumeListAdapter.isGetData = true;
            isRefreshNotEatList = false;
        }
    }

    @Override
    public void onPause() {
        Loggers.e("onPause " + this.getClass().getSimpleName());
        super.onPause();
    }

    /**
     * setMode runs before super.onCreate, so the base class already has the mode during its own
     * onCreate. Any exception from the four setup steps closes the screen and is reported to
     * analytics, so a half-built screen does not stay open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMode(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_order);
        try {
            // The order matters: initData reads adapter flags and starts fetches that use what
            // initView builds, and addListener's callbacks use the adapters.
            initView();
            initData();
            initListener();
            addListener();
        } catch (Exception e) {
            finish();
            MobclickAgent.reportError(this, e);
        }
    }

    /**
     * Links the pager to its scroll bar and title strip, then creates the three backing lists and
     * builds each adapter over its list.
     */
    private void initView() {
        setTextString(R.id.com_title3_left2, "我的订单");
        setImageResource(R.id.com_title_back, R.drawable.list_64_icon);
        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);
        mNoConsumeData = new ArrayList<OrderDO>();
        mConsumedData = new ArrayList<OrderDO>();
        mEatingDishList = new ArrayList<OrderEatingInfo>();
        mNoConsumeListAdapter = new MyOrderNoConsumeListAdapter(this, mNoConsumeData);
        mEatingListAdapter = new MyOrderEatingListAdapter(this, mEatingDishList);
        mConsumedListAdapter = new MyOrderConsumedListAdapter(this, mConsumedData);
        mNoConsumeListView.setAdapter(mNoConsumeListAdapter);
        mConsumedListView.setAdapter(mConsumedListAdapter);
        mEatingListView.setAdapter(mEatingListAdapter);
        // Hidden until an unconsumed-list load finds a deletable order.
        mDelImg.setVisibility(View.GONE);
        mSharePopWindow = new SharePopWindow(this);
        mSharePopWindow.setShareType(2);
    }

    /**
     * Picks the start page and any immediate fetch from the inType extra, defaulting to home when
     * it is absent. Home and unknown types open page 2, and initFinish loads that list.
     * Appointment success does nothing here, so it relies on initFinish's default branch, which
     * loads the consumed list.
     */
    private void initData() {
        if (getIntent() != null) {
            mInType = getIntent().getIntExtra("inType", InType_Home);
            switch (mInType) {
                case InType_Home:
                    mViewPager.setCurrentPage(2);
                    break;
                case InType_Appoint_Success:

                    break;
                case InType_Appoint_Pay_Success:
                    // isGetData keeps the page-change callback from fetching page 0 again.
                    if (!mNoConsumeListAdapter.isGetData) {
                        getNoConsumeOrderList(true);
                        mNoConsumeListAdapter.isGetData = true;
                    }
                    break;
                case InType_ScanToOrder_Success:
                    // showIndex defaults to 0, the unconsumed page, when the extra is missing.
                    mShowIndex = getIntent().getIntExtra("showIndex", 0);
                    mViewPager.setCurrentPage(mShowIndex);
                    break;
                case InType_Home_ScanMyself:
                    mShowIndex = getIntent().getIntExtra("showIndex", 0);
                    mViewPager.setCurrentPage(mShowIndex);
                    // Loads the dining list at once and lowers isRefreshEatingList, so the
                    // onResume that follows creation does not request it a second time.
                    getEatingOrderInfo(true);
                    mEatingListAdapter.isGetData = true;
                    isRefreshEatingList = false;
                    break;
                case InType_White_Eat:
                    mShowIndex = getIntent().getIntExtra("showIndex", 0);
                    mViewPager.setCurrentPage(mShowIndex);
                    break;
                default:
                    mViewPager.setCurrentPage(2);

                    break;
            }
        }
    }

    /**
     * Wires the pager callbacks, pull-to-refresh and load-more on each list, and the row-menu
     * callbacks of the three adapters. A menu callback gets a type code from its adapter and a
     * position that indexes the backing list directly.
     */
    private void initListener() {
        // Fires as a swipe toward currentPage starts. Only page 0 can show the delete icon, and
        // only when a deletable order is present.
        mViewPager.setOnChangeStartItemListener(new TitleCropViewPager.OnChangeStartItemListener() {

            @Override
            public void onChange(int currentPage) {
                switch (currentPage) {
                    case 0:

                        if (haveDeleteOrder()) {
                            mDelImg.setVisibility(View.VISIBLE);
                        } else {
                            mDelImg.setVisibility(View.GONE);
                        }

                        break;

                    case 1:
                        mDelImg.setVisibility(View.GONE);
                        break;

                    case 2:
                        mDelImg.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        });
        // Fires once a page settles and loads that page's list the first time it is shown. The
        // consumed page also skips the fetch when rows are already present, for example from
        // initFinish.
        mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {

            @Override
            public void onChangeFinished(int currentPage) {
                switch (currentPage) {
                    case 0:
                        if (!mNoConsumeListAdapter.isGetData) {
                            getNoConsumeOrderList(true);
                            mNoConsumeListAdapter.isGetData = true;
                        }

                        break;
                    case 1:
                        if (!mEatingListAdapter.isGetData) {
                            getEatingOrderInfo(true);
                            mEatingListAdapter.isGetData = true;
                        }
                        break;
                    case 2:
                        if (!mConsumedListAdapter.isGetData) {
                            if (mConsumedData.size() == 0) {
                                getConsumedOrderList(true);
                            }
                            mConsumedListAdapter.isGetData = true;
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        // Refresh passes true, so the adapter's getPageIndex restarts at the first page. Load-more
        // passes false to continue from the adapter's current PageIndex.
        mNoConsumeListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                getNoConsumeOrderList(true);
            }

            @Override
            public void onLoadMore() {
                getNoConsumeOrderList(false);
            }
        });
        mEatingListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                getEatingOrderInfo(true);
            }

            @Override
            public void onLoadMore() {
                getEatingOrderInfo(false);
            }
        });
        mConsumedListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                getConsumedOrderList(true);
            }

            @Override
            public void onLoadMore() {
                getConsumedOrderList(false);
            }
        });
        // Row menu types: 0 navigate to the shop, 1 phone the shop, 2 scan a table code to take a
        // seat, 3 pay for the order.
        mNoConsumeListAdapter.setOnNoConsumeMenuClickListener(new MyOrderNoConsumeListAdapter.OnNoConsumeMenuClickListener() {
            @Override
            public void onMenuClick(int type, int position) {
                switch (type) {
                    case 0:

                        try {
                            MapUtil.getLatLngString(MyApplication.getUserInfo().getBaiduLocation());
                            String shopl = MapUtil.getLatLngString(mNoConsumeData.get(position).location);
                            // When showShopLocation returns true, a web location URL for the shop
                            // is built and opened in WebviewActivity. An empty URL ends the case
                            // with a toast; the break leaves the switch.
                            if (MapUtil.showShopLocation(getApplicationContext(), mNoConsumeData.get(position).shopName, "", shopl)) {
                                String url = MapUtil.getGaoDeWebLocation(shopl, mNoConsumeData.get(position).shopName);
                                if ("".equals(url)) {
                                    toast("获取地理信息失败");
                                    break;
                                }
                                Intent in = new Intent();
                                in.setClass(MyOrderActivity.this, WebviewActivity.class);
                                in.putExtra("url", url);
                                in.putExtra("isRightFling", false);
                                startActivity(in);
                            }
                        } catch (Exception e) {
                            // Any exception in the navigation steps becomes a toast plus an error
                            // report instead of a crash.
                            toast("导航失败");
                            UmengUtil.reportError(MyOrderActivity.this, e);
                        }
                        break;

                    case 1:
                        // A null or empty phone number gives a toast instead of opening the
                        // dialer.
                        if (mNoConsumeData.get(position).shopPhone != null
                                && !"".equals(mNoConsumeData.get(position).shopPhone)) {
                            CommonUtils.callPhoneUi(MyOrderActivity.this, mNoConsumeData.get(position).shopPhone);
                        } else {
                            toast("商家没留下联系电话");
                        }
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(MyOrderActivity.this, ZXQRScanActivity.class);
                        // With bookedNumber 0, the scanner gets inType 3 and the party size as
                        // bookedPeople; otherwise it gets inType 1. Example: bookedNumber 0 and
                        // peopleNumber 4 send bookedPeople 4 with inType 3.
                        if (mNoConsumeData.get(position).bookedNumber == 0) {
                            intent.putExtra("bookedPeople", mNoConsumeData.get(position).peopleNumber);
                            intent.putExtra("inType", 3);
                        } else {
                            intent.putExtra("inType", 1);
                        }
                        intent.putExtra("orderNo", mNoConsumeData.get(position).orderNo);
                        intent.putExtra("shopId", mNoConsumeData.get(position).shopId);
                        startActivity(intent);
                        // Raised after launch, so returning here reloads the unconsumed list in
                        // onResume.
                        isRefreshNotEatList = true;
                        break;
                    case 3:

                        startToPay(mNoConsumeData.get(position).orderNo);
                        break;

                    default:
                        break;
                }
            }
        });

        // Row menu types: 0 add dishes, 1 call a waiter, 2 start the payment check service. Types
        // 0 and 1 need a non-empty openTime, which is set once the shop has confirmed the order.
        mEatingListAdapter.setOnMenuClickListener(new MyOrderEatingListAdapter.OnMenuClickListener() {
            @Override
            public void OnMnuClick(int type, int position) {
                switch (type) {
                    case 0:
                        if (StringUtils.isEmputy(mEatingDishList.get(position).orderInfo.openTime)) {
                            toast("商家还未确认订单");
                        } else {
                            // Raised before opening DishsActivity, so the dining list reloads on
                            // return.
                            isRefreshEatingList = true;
                            Intent intent = new Intent();
                            intent.putExtra("inType", 4);
                            intent.putExtra("shopId", mEatingDishList.get(position).orderInfo.shopId);
                            intent.putExtra("tableId", mEatingDishList.get(position).orderInfo.tableId);
                            intent.putExtra("orderNo", mEatingDishList.get(position).orderInfo.orderNo);
                            intent.setClass(MyOrderActivity.this, DishsActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if (StringUtils.isEmputy(mEatingDishList.get(position).orderInfo.openTime)) {
                            toast("商家还未确认订单");
                        } else {
                            long shopId = mEatingDishList.get(position).orderInfo.shopId;
                            long tableId = mEatingDishList.get(position).orderInfo.tableId;
                            String orderNo = mEatingDishList.get(position).orderInfo.orderNo;
                            // Call type 3 is the waiter call. The order goes into the service's
                            // called map right after the request is sent, without waiting for its
                            // reply, and the adapter later reads that map through getCalledMap.
                            callService(3, shopId, tableId, orderNo);
                            if(mCallService!=null){
                            	try {
									mCallService.addCalled(orderNo);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
                            }
                        }
                        break;
                    case 2:
                        // Starts OrderPayService with the order marker "new" and a
                        // CheckOrderPayInfo that carries the order number, shop id and table id of
                        // the tapped row.
                        Intent intent2 = new Intent();
                        intent2.putExtra("order", "new");
                        intent2.setClass(MyOrderActivity.this, OrderPayService.class);
                        CheckOrderPayInfo info2 = new CheckOrderPayInfo();
                        info2.orderNo = mEatingDishList.get(position).orderInfo.orderNo;
                        info2.shopId = mEatingDishList.get(position).orderInfo.shopId;
                        info2.tableId = mEatingDishList.get(position).orderInfo.tableId;
                        intent2.putExtra("checkOrderPayInfo", info2);
                        startService(intent2);
                        break;

                    default:
                        break;
                }
            }
        });
        // Row menu types: 0 share, 1 only shows a toast, 2 shop details, 3 queue screen, 4
        // white-eat screen.
        mConsumedListAdapter.setOnConsumedMenuClickListener(new MyOrderConsumedListAdapter.OnConsumedMenuClickListener() {
            @Override
            public void OnMnuClick(int type, int position) {
                switch (type) {
                    case 0:
                        // Shares by order number. When the order number is null or empty, the
                        // popup switches to type 1 and shares the shop id as text instead.
                        String ord = mConsumedData.get(position).orderNo;
                        if (ord == null || "".equals(ord)) {
                            mSharePopWindow.setShareType(1);
                            ord = mConsumedData.get(position).shopId + "";
                        }
                        mSharePopWindow.showBottomPopString(ord);
                        break;
                    case 1:
                        toast("该功能尚未开通，攻城狮正在拼命中");
                        break;
                    case 2:
                        Intent inte = new Intent();
                        inte.putExtra("shopId", mConsumedData.get(position).shopId);
                        inte.setClass(MyOrderActivity.this, ShopDetailsActivity.class);
                        startActivity(inte);
                        break;
                    case 3:
                        Intent intent_qe = new Intent();
                        intent_qe.setClass(MyOrderActivity.this, QueueAccelerActivity.class);
                        startActivity(intent_qe);
                        break;
                    case 4:
                        Intent iw = new Intent();
                        iw.setClass(MyOrderActivity.this, WhiteEatActivity.class);
                        startActivity(iw);

                    default:
                        break;
                }
            }
        });
        // position counts the list's header views, so it is shifted by getHeaderViewsCount before
        // indexing. Taps that map outside 0 to size-1 are ignored. Example: with one header,
        // tapping position 3 opens the order at index 2.
        mNoConsumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                int i = position - mNoConsumeListView.getHeaderViewsCount();
                if (i >= 0 && mNoConsumeData.size() != 0 && i < mNoConsumeData.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("inType", 0);
                    intent.putExtra("orderNo", mNoConsumeData.get(i).orderNo);
                    intent.setClass(MyOrderActivity.this, OrderDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick({R.id.com_title_back, R.id.com_title_right1})
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                Intent intents = new Intent();
                intents.setClass(MyOrderActivity.this, MainMenuActivity.class);
                startActivity(intents);
                break;
            case R.id.com_title_right1:
                Intent intents2 = new Intent();
                intents2.setClass(MyOrderActivity.this, DeleteOrderActivity.class);
                startActivity(intents2);
                break;
            default:
                break;
        }
    }

    /**
     * Override of the base activity's hook. It asks BaseActivityManager to pop the activities
     * between MainActivity and this one, then loads the list that fits the entry type unless that
     * list is already loaded.
     */
    @Override
    public void initFinish() {
        super.initFinish();
        
        BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(), this);
        switch (mInType) {
            case InType_Home:
            // Home and white-eat load the consumed list. Scan-to-order loads the dining list.
            // Every other type, including both appointment entries, falls to the default branch
            // and loads the consumed list too.
            case InType_White_Eat:
                if (!mConsumedListAdapter.isGetData) {
                    getConsumedOrderList(true);
                    mConsumedListAdapter.isGetData = true;
                }
                break;
            case InType_ScanToOrder_Success:
                if (!mEatingListAdapter.isGetData) {
                    getEatingOrderInfo(true);
                    mEatingListAdapter.isGetData = true;
                }
                break;

            default:
                if (!mConsumedListAdapter.isGetData) {
                    getConsumedOrderList(true);
                    mConsumedListAdapter.isGetData = true;
                }
                break;
        }
    }

    /**
     * Returns true as soon as any unconsumed order has orderState 1 or 5. Example: states [2, 5]
     * give true at index 1; an empty list gives false.
     */
    private boolean haveDeleteOrder() {
        if (mNoConsumeData.size() != 0) {
            for (int i = 0; i < mNoConsumeData.size(); i++) {
                if (mNoConsumeData.get(i).orderState == 1 || mNoConsumeData.get(i).orderState == 5) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * 获取未消费订单信息
     * 
     * @param isRefresh
     *            true 重新从第一页加载
     */
    private void getNoConsumeOrderList(final boolean isRefresh) {
        // The body carries the user id, the login code, orderQueryState 4
        // (Filter_State_No_Consume) and query type 0. pageNum is added only when the adapter
        // exists.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderQueryState", Filter_State_No_Consume);
        param.put("orderQueryType", 0);
        if (mNoConsumeListAdapter != null) {
            param.put("pageNum", mNoConsumeListAdapter.getPageIndex(isRefresh));
        }
        // Unlike the other requests in this class, this one passes a leading 1 to the xUtils
        // helper. The string array names the parameters handed to the helper along with the map.
        MyApplication.getHtmlUitls().xUtils(1, this, HttpRequest.HttpMethod.POST, "api/order/cy/get-order-list.api", param,
                        new String[] {"userId", "loginRandCode", "orderQueryState"}, new HttpCallback() {

                            @Override
                            public void onError(String msg) {
                                Loggers.e("onError=" + msg);
                                toast(msg);
                                mNoConsumeListView.onRefreshComplete();
                            }

                            @Override
                            public void onBack(JSONObject json) {
                                // The list view is null after onDestroy, so a reply that arrives
                                // after the screen is gone is dropped.
                                if (mNoConsumeListView == null) {
                                    return;
                                }
                                mNoConsumeListView.onRefreshComplete();
                                Loggers.e("getOrderList onBack=" + json.toString());
                                try {
                                    // data is read as a string and parsed again. It holds
                                    // dataList, the rows of this page, and totalCount, the
                                    // server's total for the query.
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    List<OrderDO> temps = (List<OrderDO>) JsonUtil.fromJson(data.getString("dataList"),
                                                    new TypeToken<List<OrderDO>>() {
                                                    }.getType());
                                    // A refresh replaces the rows and a load-more appends them.
                                    // PageIndex advances once per parsed page, so the next
                                    // load-more asks for the following page.
                                    if (temps != null) {
                                        if (isRefresh) {
                                            mNoConsumeData.clear();
                                        }
                                        mNoConsumeListAdapter.PageIndex++;
                                        mNoConsumeData.addAll(temps);
                                        mNoConsumeListAdapter.notifyDataSetChanged();

                                        // Rechecked after each load, whatever page is showing.
                                        if (haveDeleteOrder()) {
                                            mDelImg.setVisibility(View.VISIBLE);
                                        } else {
                                            mDelImg.setVisibility(View.GONE);
                                        }

                                        // When the rows held equal totalCount, everything is
                                        // loaded: an empty result shows the no-data view and hides
                                        // the list, otherwise the footer switches to no-more.
                                        // Example: totalCount 23 with 23 rows shows no-more, while
                                        // 20 rows leave load-more available.
                                        if (data.getInt("totalCount") == mNoConsumeData.size()) {
                                            if (mNoConsumeData.size() == 0) {
                                                findViewById(R.id.my_order_nodata1).setVisibility(View.VISIBLE);
                                                mNoConsumeListView.setAllGone();
                                            } else {
                                                findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
                                                mNoConsumeListView.setFooterNoMore();
                                            }
                                        } else {
                                            findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
                                        }

                                    } else {
                                        // A null page keeps the current rows and shows the no-data
                                        // view only when the list is still empty.
                                        if (mNoConsumeData.size() == 0) {
                                            findViewById(R.id.my_order_nodata1).setVisibility(View.VISIBLE);
                                            mNoConsumeListView.setAllGone();
                                        } else {
                                            findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
                                            mNoConsumeListView.setFooterNoMore();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Parse failures are only printed, and the list stays as it
                                    // was.
                                    e.printStackTrace();

                                }
                            }
                        });
    }

    /**
     * 获取用戶用餐中订单信息
     */
    private void getEatingOrderInfo(final boolean isRefresh) {
        // Differs from the order-list requests: a different endpoint, and it sends pageIndex with
        // pageSize (the adapter's perPageCount) instead of pageNum.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        if (mEatingListAdapter != null) {
            param.put("pageIndex", mEatingListAdapter.getPageIndex(isRefresh));
            param.put("pageSize", mEatingListAdapter.perPageCount);
        }
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/cy/get-in-shop-orders.api", param,
                        new String[] {"userId", "pageIndex", "pageSize", "loginRandCode"}, new HttpCallback() {

                            @Override
                            public void onError(String msg) {
                                Loggers.e("onError=" + msg);
                                mEatingListView.onRefreshComplete();
                                // An error whose message equals the no-data text counts as an
                                // empty result: the rows are cleared and the empty view is shown.
                                // Any other error is toasted and leaves the rows.
                                if ("无数据".equals(msg)) {
                                    mEatingDishList.clear();
                                    mEatingListAdapter.notifyDataSetChanged();
                                    findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                                    mEatingListView.setAllGone();
                                } else {
                                    findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                                    toast(msg);
                                }
                            }

                            @Override
                            public void onBack(JSONObject json) {
                                if (mEatingListView == null) {
                                    return;
                                }
                                mEatingListView.onRefreshComplete();
                                Loggers.e("getEatingOrderInfo onBack=" + json.toString());
                                try {
                                    // Same paging and no-more handling as the unconsumed list,
                                    // applied to the second no-data view.
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    List<OrderEatingInfo> temps = (List<OrderEatingInfo>) JsonUtil.fromJson(
                                                    data.getString("dataList"), new TypeToken<List<OrderEatingInfo>>() {
                                                    }.getType());
                                    if (temps != null) {
                                        if (isRefresh) {
                                            mEatingDishList.clear();
                                        }
                                        mEatingListAdapter.PageIndex++;
                                        mEatingDishList.addAll(temps);
                                        mEatingListAdapter.notifyDataSetChanged();

                                        if (data.getInt("totalCount") == mEatingDishList.size()) {
                                            if (mEatingDishList.size() == 0) {
                                                findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                                                mEatingListView.setAllGone();
                                            } else {
                                                findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                                                mEatingListView.setFooterNoMore();
                                            }
                                        } else {
                                            findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                                        }
                                        
                                        // The pay check broadcast goes out after every parsed
                                        // page, even an empty one.
                                        Intent intent = new Intent();
                                        intent.setAction("cn.britevan.hme.broadcast.pay.check.requestlist");
                                        MyOrderActivity.this.sendBroadcast(intent);
                                        
                                        // Hands the rows to the wait-open service so it tracks
                                        // those that still lack a confirmTime.
                                        if (mEatingDishList.size() != 0) {
                                            checkWaitOpen(mEatingDishList);
                                        }
                                        
                                        // Copies the waiter service's called-orders map into the
                                        // adapter, and only once conn has connected. A
                                        // RemoteException from getCalledMap lands in the empty
                                        // catch below, after the rows are already shown.
                                        if (mCallService != null) {
                                        	Map map = mCallService.getCalledMap();
                                        	Loggers.e("getCalledMap size " + map.size());
                                        	mEatingListAdapter.setCalledMap(map);
                                        	mEatingListAdapter.notifyDataSetChanged();
										}
                                    } else {
                                        if (mEatingDishList.size() == 0) {
                                            findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                                            mEatingListView.setAllGone();
                                        } else {
                                            findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                                            mEatingListView.setFooterNoMore();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
    }

    /**
     * 获取已消费订单信息
     * 
     * @param isRefresh
     *            true 重新从第一页加载
     */
    private void getConsumedOrderList(final boolean isRefresh) {
        // Same flow as getNoConsumeOrderList, but with orderQueryState 3 (Filter_State_Consumed),
        // the default helper overload and the third no-data view.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderQueryState", Filter_State_Consumed);
        param.put("orderQueryType", 0);
        if (mConsumedListAdapter != null) {
            // pageNum comes from the consumed adapter, so the consumed list keeps its paging apart
            // from the unconsumed list, even though both use the same endpoint.
            param.put("pageNum", mConsumedListAdapter.getPageIndex(isRefresh));

        }
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/cy/get-order-list.api", param,
                        new String[] {"userId", "loginRandCode", "orderQueryState"}, new HttpCallback() {

                            @Override
                            public void onError(String msg) {
                                Loggers.e("onError=" + msg);
                                toast(msg);
                                mConsumedListView.onRefreshComplete();
                            }

                            @Override
                            public void onBack(JSONObject json) {
                                if (mConsumedListView == null) {
                                    return;
                                }
                                mConsumedListView.onRefreshComplete();
                                Loggers.e("getOrderList onBack=" + json.toString());
                                try {
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    List<OrderDO> temps = (List<OrderDO>) JsonUtil.fromJson(data.getString("dataList"),
                                                    new TypeToken<List<OrderDO>>() {
                                                    }.getType());
                                    if (temps != null) {
                                        if (isRefresh) {
                                            mConsumedData.clear();
                                        }
                                        mConsumedListAdapter.PageIndex++;
                                        mConsumedData.addAll(temps);
                                        mConsumedListAdapter.notifyDataSetChanged();

                                        if (data.getInt("totalCount") == mConsumedData.size()) {
                                            if (mConsumedData.size() == 0) {
                                                findViewById(R.id.my_order_nodata3).setVisibility(View.VISIBLE);
                                                mConsumedListView.setAllGone();
                                            } else {
                                                findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
                                                mConsumedListView.setFooterNoMore();
                                            }
                                        } else {
                                            findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
                                        }

                                    } else {
                                        if (mConsumedData.size() == 0) {
                                            findViewById(R.id.my_order_nodata3).setVisibility(View.VISIBLE);
                                            mConsumedListView.setAllGone();
                                        } else {
                                            findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
                                            mConsumedListView.setFooterNoMore();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * 呼叫服务
     * 
     * @param callType
     *            ===4==已吃完请结账===3==叫服务员
     */
    private void callService(final int callType, final long shopId, final long tableId, final String orderNo) {

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("busCode", callType);
        // The server key here is shopsId, not shopId.
        param.put("shopsId", shopId);
        param.put("tableId", tableId);
        param.put("orderNo", orderNo);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/msg/call.api", param,
                        new String[] {"shopsId", "busCode"}, new HttpCallback() {
                            @Override
                            public void onError(String msg) {
                                toast(msg);
                            }

                            @Override
                            public void onBack(JSONObject json) {

                                try {
                                    // The call counts as a success when message parses to a
                                    // non-null string. callType 4 toasts the checkout wording, and
                                    // any other type toasts the plain waiter wording. Parse errors
                                    // are swallowed silently.
                                    String temps = (String) JsonUtil.fromJson(json.getString("message"),
                                                    new TypeToken<String>() {
                                                    }.getType());
                                    if (temps != null) {
                                        if (callType == 4) {
                                            toast("已呼叫服务员结账");
                                        } else {
                                            toast("已呼叫服务员");
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
    }

    /**
     * Shows a loading indicator, posts the order number to the pay endpoint and opens the returned
     * URL in WebActivity with inType 2. Both callbacks dismiss the indicator.
     */
    private void startToPay(final String orderNo) {
        MyApplication.showLoading(this);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderNo", orderNo);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param,
                        new String[] {"userId", "orderNo", "loginRandCode"}, new HttpCallback() {
                            @Override
                            public void onError(String msg) {
                                toast(msg);
                                MyApplication.dismissLoading(MyOrderActivity.this);
                            }

                            @Override
                            public void onBack(JSONObject json) {

                                MyApplication.dismissLoading(MyOrderActivity.this);
                                Loggers.e("scanToOrder onBack=" + json.toString());
                                try {
                                    String url = json.getString("data");
                                    // isRefreshNotEatList is raised only when a URL was opened. A
                                    // null or empty data field leaves the user on this screen with
                                    // no message.
                                    if (url != null && !url.equals("")) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyOrderActivity.this, WebActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("inType", 2);
                                        startActivity(intent);
                                        isRefreshNotEatList = true;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
    }
    
    /**
     * Passes the CheckOrderPayInfo items from the list extra to the dining adapter's requester
     * list. getSerializableExtra can throw while deserializing, so a RuntimeException simply ends
     * the handling.
     */
    private BroadcastReceiver getListReceiver = new BroadcastReceiver() {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals("cn.britevan.hme.broadcast.pay.get.requestlist")) {
    			Object obj;
    			try {
    				obj = intent.getSerializableExtra("list");
    			} catch (RuntimeException e) {
    				return;
    			}
    			// A missing or non-list extra returns early. Items of other types are skipped, so
    			// a mixed list passes only its CheckOrderPayInfo entries.
    			if (!(obj instanceof List)) {
    				return;
    			}
    			
    			ArrayList<CheckOrderPayInfo> list = new ArrayList<CheckOrderPayInfo>();
    			for (Object item : (List<?>) obj) {
    				if (item instanceof CheckOrderPayInfo) {
    					list.add((CheckOrderPayInfo) item);
    				}
    			}
    			Loggers.e("list size " + list.size());
    			mEatingListAdapter.setRequesterList(list);
    			mEatingListAdapter.notifyDataSetChanged();
    		}
    	}
    };
	/**
	 * On the update broadcast, reloads the called-orders map from the waiter service and redraws
	 * the dining list. Nothing happens until that service has connected.
	 */
	private BroadcastReceiver updateEatingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.britevan.hme.broadcast.update.eatinglist")) {
				if (mCallService != null) {
					try {
						mEatingListAdapter.setCalledMap(mCallService.getCalledMap());
						mEatingListAdapter.notifyDataSetChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
    };
    
    /*****************呼叫服务员****************/
    private forService mCallService = null;
    
    /**
     * mCallService is set once binding completes, which happens after bindService returns, and is
     * cleared if the service disconnects. Every caller checks it for null first.
     */
    private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCallService = forService.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mCallService = null;
		}
	};
	
	/**********************待开台确认***********************/
	private IWaitOpenService mIWaitOpenService = null;
	/**
	 * On connect, registers mMine as the callback the wait-open service uses to ask for a
	 * dining-list reload. A failed registration is only logged, and then no reload requests
	 * arrive.
	 */
	private ServiceConnection connIWait = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIWaitOpenService = IWaitOpenService.Stub.asInterface(service);
			Loggers.e("mIWaitOpenService 获取服务对象成功");
			try {
				mIWaitOpenService.registerTestCall(mMine);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Loggers.e("mIWaitOpenService 无法获取到服务对象");
			mIWaitOpenService = null;
		}
	};
	
	/**
	 * Rebuilds the wait-open service's set of orders: clear it, add each order whose confirmTime
	 * is empty, then start. Example: of three rows, if only the second lacks a confirmTime, one
	 * order is added. When the service is not bound yet, the rows are only logged and skipped, and
	 * the next dining-list load tries again.
	 */
	private void checkWaitOpen(List<OrderEatingInfo> list){
		if(mIWaitOpenService==null){
			Loggers.e("mIWaitOpenService==null");
		}else{
			try {
				mIWaitOpenService.clear();
				OrderEatingInfo info;
				for (int i = 0; i < list.size(); i++) {
					info=list.get(i);
					if(StringUtils.isEmputy(info.orderInfo.confirmTime)){
						Loggers.e("添加请求");
						mIWaitOpenService.addWaitOpen(info.orderInfo.orderNo);
					}
				}
				Loggers.e("mIWaitOpenService.start()");
				mIWaitOpenService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Callback stub handed to the wait-open service. A reload request refetches the dining list
	 * from page one and marks it loaded, so a later swipe to page 1 does not fetch it again.
	 */
	private ForActivity.Stub mMine = new ForActivity.Stub(){

		@Override
		public void requestEatingList() throws RemoteException {
			Loggers.e("已收到，正在刷新");
			getEatingOrderInfo(true);
			mEatingListAdapter.isGetData = true;
		}
	};
}
