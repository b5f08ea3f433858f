/*
 * Shows the signed-in user's orders on three swipeable pages: orders not yet consumed (page 0),
 * orders in progress at a shop (page 1) and consumed orders (page 2). Each page has its own list
 * view, adapter and backing list. A fetch method posts to the server, appends the returned page to
 * the list, bumps the adapter's PageIndex and toggles the page's empty view. Each adapter's
 * isGetData flag makes a page load only once, when it is first shown, unless a refresh is forced.
 * The static isRefresh* flags are raised before opening screens that can change orders, so that
 * onResume refetches. Two bound services and two broadcast receivers feed waiter-call markers,
 * payment-request lists and wait-for-open refresh requests into the in-progress page.
 */
package cn.britevan.hme.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.DeleteOrderActivity;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.OrderDetailsActivity;
import cn.britevan.hme.activity.QueueAccelerActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.adapter.MyOrderConsumedListAdapter;
import cn.britevan.hme.adapter.MyOrderEatingListAdapter;
import cn.britevan.hme.adapter.MyOrderNoConsumeListAdapter;
import cn.britevan.hme.aidl.ForActivity;
import cn.britevan.hme.aidl.IWaitOpenService;
import cn.britevan.hme.aidl.forService;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment{
	/**
	 * Delete-order icon in the title bar. It is visible only while page 0 is current and
	 * haveDeleteOrder finds a deletable order.
	 */
	@ViewInject(R.id.com_title_right1) private ImageView mDelImg;
	
	/**
	 * The pager is linked to this title strip and to the scroll bar below in initView, so both
	 * follow page changes.
	 */
	@ViewInject(R.id.my_order_ptcv) private PagerTitleCropView mTitleCropView;
	@ViewInject(R.id.my_order_scroll_bar) private HorizontalScrollBar mBar;
	@ViewInject(R.id.my_order_viewpager) private TitleCropViewPager mViewPager;
	
	/**
	 * The digit in each view id matches its page: 1 is page 0 (not consumed), 2 is page 1 (in
	 * progress), 3 is page 2 (consumed).
	 */
	@ViewInject(R.id.my_order_vp_listview1) private MyListView1 mNoConsumeListView;
	@ViewInject(R.id.my_order_vp_listview2) private MyListView1 mEatingListView;
	@ViewInject(R.id.my_order_vp_listview3) private MyListView1 mConsumedListView;

	private MyOrderNoConsumeListAdapter mNoConsumeListAdapter;
	private MyOrderEatingListAdapter mEatingListAdapter;
	private MyOrderConsumedListAdapter mConsumedListAdapter;
	private SharePopWindow mSharePopWindow;
	
	/**
	 * Static, so the list outlives this fragment and is shared by every instance. The no-consume
	 * adapter holds this same reference, so it must only be changed in place. Click handlers index
	 * into it with adapter positions.
	 */
	public static List<OrderDO> mNoConsumeData = new ArrayList<OrderDO>();
	
	/**
	 * Raised before launching a screen that can change in-progress orders. onResume refetches page
	 * 1 from the start and clears it.
	 */
	public static boolean isRefreshEatingList = false;
	/**
	 * Raised after scanning or paying for an unconsumed order. onResume refetches page 0 and
	 * clears it.
	 */
	public static boolean isRefreshNotEatList = false;
	
	/**
	 * Created once in initView and handed to its adapter. Fetch callbacks clear and fill it in
	 * place so the adapter keeps seeing it.
	 */
	private List<OrderEatingInfo> mEatingDishList;
	private List<OrderDO> mConsumedData;
	
	/**
	 * Values of the "inType" extra read in initData. Any value without a case there, such as 2 or
	 * 3, takes the default branch and opens page 2.
	 */
	public static final int InType_Home = 0;
	public static final int InType_Appoint_Success = 1;
	public static final int InType_ScanToOrder_Success = 4;
	public static final int InType_Appoint_Pay_Success = 5;
	public static final int InType_Home_ScanMyself = 6;
	public static final int InType_White_Eat = 7;
	
	/**
	 * Kept after initData drops the intent, so a later initFinish from onHiddenChanged still acts
	 * on the entry type of the last launch.
	 */
	private int mInType = InType_Home;
	
	/**
	 * Page index taken from the "showIndex" extra, defaulting to 0.
	 */
	private int mShowIndex = 0;
	
	/**
	 * Sent as orderQueryState: 3 selects consumed orders and 4 selects unconsumed ones in the
	 * order-list request.
	 */
	public static final int Filter_State_Consumed = 3;
	public static final int Filter_State_No_Consume = 4;
	
	private int mQueryType = Filter_State_No_Consume;

	/**
	 * Plain factory. No arguments are set; the entry type comes from the host's intent instead.
	 */
	public static MyOrderFragment newIntence(){
		return new MyOrderFragment();
	}
	
	/**
	 * Receives the payment-request list and hands it to the in-progress adapter, which redraws at
	 * once.
	 */
	private BroadcastReceiver getListReceiver = new BroadcastReceiver() {
		
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the only action registered for this receiver in addListener.
            if (intent.getAction().equals("cn.britevan.hme.broadcast.pay.get.requestlist")) {
                @SuppressWarnings("unchecked")
				ArrayList<CheckOrderPayInfo> list = (ArrayList<CheckOrderPayInfo>) intent.getSerializableExtra("list");
                Loggers.e("list size " + list.size());
                mEatingListAdapter.setRequesterList(list);
            	mEatingListAdapter.notifyDataSetChanged();
            }
        }
	};
	
	/**
	 * Copies the waiter-call map from CallWaiterService into the in-progress adapter. It is
	 * skipped while the service is unbound, because binding finishes asynchronously.
	 */
	private BroadcastReceiver updateEatingReceiver = new BroadcastReceiver() {
		
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.britevan.hme.broadcast.update.eatinglist") && mCallService != null) {
            	
            	try {
            		
					// getCalledMap is a binder call and can throw RemoteException, which is only
					// logged.
					mEatingListAdapter.setCalledMap(mCallService.getCalledMap());
					mEatingListAdapter.notifyDataSetChanged();
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
	};
	
	/**
	 * Null until CallWaiterService connects and again after it disconnects, so every use checks
	 * for null first.
	 */
	private forService mCallService = null;
	/**
	 * Connection for CallWaiterService. It only stores or clears the proxy.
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
	
	private IWaitOpenService mIWaitOpenService = null;
	/**
	 * On connect it also registers mMine with WaitOpenService, so the service can later ask this
	 * fragment to reload the in-progress list.
	 */
	private ServiceConnection connIWait = new ServiceConnection() {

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
	 * Callback handed to WaitOpenService. requestEatingList reloads page 1 from its first page and
	 * marks that page as fetched so the pager will not fetch it again.
	 */
	private ForActivity.Stub mMine = new ForActivity.Stub() {
		
		@Override
		public void requestEatingList() throws RemoteException {
			Loggers.e("已收到，正在刷新");
			getEatingOrderInfo(true);
			mEatingListAdapter.isGetData = true;
		}
	};
	
	/**
	 * Must run once per view, after the adapters exist. Every receiver and binding made here is
	 * undone in onDestroyView. CallWaiterService is both started and bound, so it keeps running
	 * after unbind. WaitOpenService is only bound, so its lifetime follows its bindings.
	 */
	public void addListener(){
        Loggers.e("onAttach " + this.getClass().getSimpleName());
        IntentFilter listFilter = new IntentFilter();
        listFilter.addAction("cn.britevan.hme.broadcast.pay.get.requestlist");
        registerAppReceiver(getListReceiver, listFilter);
        
        IntentFilter eatingFilter = new IntentFilter();
        eatingFilter.addAction("cn.britevan.hme.broadcast.update.eatinglist");
        registerAppReceiver(updateEatingReceiver, eatingFilter);
        
        Intent intentCall = new Intent(getActivity(), CallWaiterService.class);
        getActivity().startService(intentCall);
        getActivity().bindService(intentCall, conn, Context.BIND_AUTO_CREATE);
        
        Intent intent = new Intent(getActivity(), WaitOpenService.class);
        getActivity().bindService(intent, connIWait, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * From TIRAMISU on, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits these
	 * receivers to broadcasts sent by this app.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Only the consumed and not-consumed adapters have an onDestroy call here; the in-progress
		// adapter only loses its listener.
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
		
		getActivity().unregisterReceiver(getListReceiver);
		getActivity().unregisterReceiver(updateEatingReceiver);
		
		getListReceiver = null;
		updateEatingReceiver = null;
		
		// The queued wait-for-open orders are cleared and the service told to stop before the
		// binding goes away.
		if(mIWaitOpenService != null){
			try {
				mIWaitOpenService.clear();
				mIWaitOpenService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		getActivity().unbindService(connIWait);
		
		mMine = null;
		connIWait = null;
		
		getActivity().unbindService(conn);
		
		mIWaitOpenService = null;
		mCallService = null;
		conn = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Loggers.e("onResume " + this.getClass().getSimpleName());
		if(isRefreshNotEatList == true){
			getNoConsumeOrderList(true);
			// isGetData is set so that turning to the page afterwards does not fetch it a second
			// time.
			mNoConsumeListAdapter.isGetData = true;
			mNoConsumeListAdapter.notifyDataSetChanged();
			isRefreshNotEatList = false;
		}
		if(isRefreshEatingList == true){
			getEatingOrderInfo(true);
			mEatingListAdapter.isGetData = true;
			isRefreshEatingList = false;
		}
		if(isRefreshNotEatList == true){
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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Loggers.e("MyOrderFragment onHiddenChanged " + hidden);
		initData();
		initFinish();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_my_order, null);
		ViewUtils.inject(this, mView);
		try {
			initView();
			initData();
			initListener();
			addListener();
		} catch (Exception e) {
			MobclickAgent.reportError(getActivity(), e);
		}
		initFinish();
		return mView;
	}
	
	/**
	 * The host activity must be an OldBaseActivity, or this cast throws ClassCastException.
	 */
	private OldBaseActivity getOldBaseActivity(){
		return (OldBaseActivity)this.getActivity();
	}
	
	/**
	 * Creates the consumed and in-progress lists here. The no-consume adapter instead gets the
	 * static list, so rows kept from an earlier instance show at once.
	 */
	private void initView() {
		setTextString(R.id.com_title3_left2, "我的订单");
		mView.findViewById(R.id.com_title_back).setVisibility(View.GONE);
		
		mViewPager.setHorizontalScrollBar(mBar);
		mViewPager.setPagerTitleCropView(mTitleCropView);
		
		mConsumedData = new ArrayList<OrderDO>();
		
		mEatingDishList = new ArrayList<OrderEatingInfo>();
		
		mNoConsumeListAdapter = new MyOrderNoConsumeListAdapter(getActivity(), mNoConsumeData);
		mEatingListAdapter = new MyOrderEatingListAdapter(getActivity(), mEatingDishList);
		mConsumedListAdapter = new MyOrderConsumedListAdapter(getActivity(), mConsumedData);
		
		mNoConsumeListView.setAdapter(mNoConsumeListAdapter);
		mConsumedListView.setAdapter(mConsumedListAdapter);
		mEatingListView.setAdapter(mEatingListAdapter);
		
		mDelImg.setVisibility(View.GONE);
		
		mSharePopWindow = new SharePopWindow(getOldBaseActivity());
		// Share type 2 is the default. The consumed-order share menu switches it to 1 when an
		// order has no order number.
		mSharePopWindow.setShareType(2);
	}
	
	private void initData() {
		// Reads the launch intent once and then passes null to setIntent, so a later call finds no
		// intent and leaves page and entry type as they are. For example, inType 4 with showIndex
		// 1 opens page 1, and initFinish then loads the in-progress list.
		if(getIntent() != null){
			mInType = getIntent().getIntExtra("inType", InType_Home);
			switch (mInType) {
			case InType_Home:
				mViewPager.setCurrentPage(2);
				break;
			case InType_Appoint_Success:
				break;
			case InType_ScanToOrder_Success:
				mShowIndex = getIntent().getIntExtra("showIndex", 0);
				mViewPager.setCurrentPage(mShowIndex);
				break;
			case InType_Appoint_Pay_Success:
				// Loads page 0 only if it has not been fetched yet, then marks it fetched.
				if(!mNoConsumeListAdapter.isGetData){
					getNoConsumeOrderList(true);
					mNoConsumeListAdapter.isGetData = true;
				}
				break;
			case InType_Home_ScanMyself:
				mShowIndex = getIntent().getIntExtra("showIndex", 0);
				mViewPager.setCurrentPage(mShowIndex);
				// Loads the in-progress list straight away. The flag is cleared so the next
				// onResume does not load it again.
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
		setIntent(null);
	}

	private void initListener() {

		// Fired when a page change starts. Only page 0 may show the delete icon, and only while an
		// unconsumed order is in a deletable state.
		mViewPager.setOnChangeStartItemListener(new TitleCropViewPager.OnChangeStartItemListener() {
			
			@Override
			public void onChange(int currentPage) {
				switch (currentPage) {
				case 0:
					if(haveDeleteOrder()){
						mDelImg.setVisibility(View.VISIBLE);
					}else{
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
		// Fired when a page change ends. It loads that page the first time it is shown. Page 2
		// fetches only while its list is empty, but is marked fetched either way.
		mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
			
			@Override
			public void onChangeFinished(int currentPage) {
				switch (currentPage) {
				case 0:
					if(!mNoConsumeListAdapter.isGetData){
						getNoConsumeOrderList(true);
						mNoConsumeListAdapter.isGetData = true;
					}
					break;
				case 1:
					if(!mEatingListAdapter.isGetData){
						getEatingOrderInfo(true);
						mEatingListAdapter.isGetData = true;
					}
					break;
				case 2:
					if(!mConsumedListAdapter.isGetData){
						if(mConsumedData.size() == 0){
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
		// Pull-down passes true to start again from the first page. Load-more passes false to
		// append the next page. The other two lists follow the same pattern.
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
		// Menu types on an unconsumed order: 0 shows the shop's location, 1 dials the shop, 2
		// opens the QR scanner, 3 starts payment. position indexes mNoConsumeData directly.
		mNoConsumeListAdapter.setOnNoConsumeMenuClickListener(new MyOrderNoConsumeListAdapter.OnNoConsumeMenuClickListener() {
			
			@Override
			public void onMenuClick(int type, int position) {
				switch (type) {
				case 0:
					try {
						MapUtil.getLatLngString(MyApplication.getUserInfo().getBaiduLocation());
						String endStr = MapUtil.getLatLngString(mNoConsumeData.get(position).location);
						// A web map page is built only when showShopLocation returns true. An
						// empty URL shows a failure toast. Any exception here shows a toast and is
						// reported rather than thrown.
						boolean isHave = MapUtil.showShopLocation(getActivity(), mNoConsumeData.get(position).shopName, "", endStr);
						if(isHave){
							String url = MapUtil.getGaoDeWebLocation(endStr,mNoConsumeData.get(position).shopName);
							if("".equals(url)){
								toast("获取地理信息失败");
							}else{
								Intent in = new Intent();
								in.setClass(getActivity(), WebviewActivity.class);
								in.putExtra("url", url);
								in.putExtra("isRightFling", false);
								startActivity(in);
							}
						}
					} catch (Exception e) {
						toast("导航失败");
						UmengUtil.reportError(getActivity(), e);
					}
					break;
				case 1:
					// A null or empty phone number is refused with a toast instead of opening the
					// dialer.
					if(mNoConsumeData.get(position).shopPhone == null || "".equals(mNoConsumeData.get(position).shopPhone)){
						toast("商家没留下联系电话");
					}else{
						CommonUtils.callPhoneUi(getActivity(), mNoConsumeData.get(position).shopPhone);
					}
					break;
				case 2:
					Intent intent = new Intent();
					intent.setClass(getActivity(), ZXQRScanActivity.class);
					// With bookedNumber 0 the scanner gets the booked head count and inType 3,
					// otherwise inType 1. In both cases the refresh flag makes page 0 reload on
					// return.
					if(mNoConsumeData.get(position).bookedNumber == 0){
						intent.putExtra("bookedPeople", mNoConsumeData.get(position).peopleNumber);
						intent.putExtra("inType", 3);
					}else{
						intent.putExtra("inType", 1);
					}
					intent.putExtra("orderNo", mNoConsumeData.get(position).orderNo);
					intent.putExtra("shopId", mNoConsumeData.get(position).shopId);
					startActivity(intent);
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
		// Menu types on an in-progress order: 0 adds dishes, 1 calls a waiter, 2 starts
		// OrderPayService. Types 0 and 1 require a non-empty openTime, and show a toast otherwise.
		mEatingListAdapter.setOnMenuClickListener(new MyOrderEatingListAdapter.OnMenuClickListener() {
			
			@Override
			public void OnMnuClick(int type, int position) {
				switch (type) {
				case 0:
					if(StringUtils.isEmputy(mEatingDishList.get(position).orderInfo.openTime)){
						toast("商家还未确认订单");
						return;
					}
					// Raised before leaving so that new dishes show when the user returns.
					isRefreshEatingList = true;
					Intent intent = new Intent();
					intent.putExtra("inType", 4);
					intent.putExtra("shopId", mEatingDishList.get(position).orderInfo.shopId);
					intent.putExtra("tableId",mEatingDishList.get(position).orderInfo.tableId);
					intent.putExtra("orderNo", mEatingDishList.get(position).orderInfo.orderNo);
				    intent.setClass(getActivity(), DishsActivity.class);
				    startActivity(intent);
					break;
				case 1:
					if(StringUtils.isEmputy(mEatingDishList.get(position).orderInfo.openTime)){
						toast("商家还未确认订单");
						return;
					}
					long mShopId = mEatingDishList.get(position).orderInfo.shopId;
					long mTableId = mEatingDishList.get(position).orderInfo.tableId;
					String mOrderNo = mEatingDishList.get(position).orderInfo.orderNo;
					
					// Sends the waiter call with busCode 3. The order is marked as called in
					// CallWaiterService at once, without waiting for the server reply.
					callService(3, mShopId, mTableId, mOrderNo);
					
					if (mCallService != null){
						try {
							mCallService.addCalled(mOrderNo);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					break;
				case 2:
					Intent payIntent = new Intent();
	                payIntent.putExtra("order", "new");
	                payIntent.setClass(getActivity(), OrderPayService.class);
	                // Payment goes through OrderPayService, which receives order number, shop and
	                // table in one CheckOrderPayInfo, plus the "order" extra "new".
	                CheckOrderPayInfo info = new CheckOrderPayInfo();
	                info.orderNo = mEatingDishList.get(position).orderInfo.orderNo;
	                info.shopId = mEatingDishList.get(position).orderInfo.shopId;
	                info.tableId = mEatingDishList.get(position).orderInfo.tableId;
	                payIntent.putExtra("checkOrderPayInfo", info);
	                getActivity().startService(payIntent);
					break;
				default:
					break;
				}
			}
		});
		// Menu types on a consumed order: 0 shares, 1 only shows a toast, 2 opens the shop, 3
		// opens the queue screen, 4 switches the main tab.
		mConsumedListAdapter.setOnConsumedMenuClickListener(new MyOrderConsumedListAdapter.OnConsumedMenuClickListener() {
			
			@Override
			public void OnMnuClick(int type, int position) {
				switch (type) {
				case 0://分享
					String ord = mConsumedData.get(position).orderNo;
					// An order with no order number is shared by its shop id instead, after
					// switching the popup to share type 1.
					if(ord == null || "".equals(ord)){
						mSharePopWindow.setShareType(1);
						ord = mConsumedData.get(position).shopId + "";
					}
					mSharePopWindow.showBottomPopString(ord);
					break;
				case 1:
					toast("该功能尚未开通，攻城狮正在拼命中");
					break;
				case 2://进店
					Intent intent = new Intent();
					intent.putExtra("shopId", mConsumedData.get(position).shopId);
					intent.setClass(getActivity(), ShopDetailsActivity.class);
					startActivity(intent);
					break;
				case 3:
					Intent queueIntent = new Intent();
					queueIntent.setClass(getActivity(), QueueAccelerActivity.class);
					startActivity(queueIntent);
					break;
				// Requires the host to be MainActivity. It shows tab fragment 2 and refreshes tab
				// 1.
				case 4:
					((MainActivity)getActivity()).showTabFragment(2, null);
					((MainActivity)getActivity()).refreshTab(1);
					break;
				default:
					break;
				}
			}
		});
		mNoConsumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position counts header rows, so they are subtracted first. With one
				// header, position 3 opens mNoConsumeData index 2. Header clicks and out-of-range
				// positions are ignored.
				int i = position -  mNoConsumeListView.getHeaderViewsCount();
				if(i < 0 || mNoConsumeData.size() == 0){
					return;
				}
				if(i >= mNoConsumeData.size()){
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("inType", 0);
				intent.putExtra("orderNo", mNoConsumeData.get(i).orderNo);
				intent.setClass(getActivity(), OrderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Bound through xUtils. Only the delete icon has a case; the back button is hidden in initView
	 * and its id takes the empty default.
	 */
	@OnClick({R.id.com_title_right1, R.id.com_title_back})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_right1://删除订单
			Intent intent = new Intent();
			intent.setClass(getActivity(), DeleteOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the list the entry type starts on. Scan-to-order loads page 1. Every other type loads
	 * the consumed list, page 2, which is also the page the home entry opens. Each load is guarded
	 * by its isGetData flag.
	 */
	public void initFinish(){
		switch (mInType) {
		case InType_ScanToOrder_Success:
			if(!mEatingListAdapter.isGetData){
				getEatingOrderInfo(true);
				mEatingListAdapter.isGetData = true;
			}
			break;
		case InType_White_Eat:
			if(!mConsumedListAdapter.isGetData){
				getConsumedOrderList(true);
				mConsumedListAdapter.isGetData = true;
			}
			break;
		default:
			if(!mConsumedListAdapter.isGetData){
	        	getConsumedOrderList(true);
	        	mConsumedListAdapter.isGetData = true;
			}
			break;
		}
	}

	/**
	 * True when any unconsumed order has orderState 1 or 5. An empty list gives false.
	 */
	private boolean haveDeleteOrder() {
		if(mNoConsumeData.size() != 0){
			for(int i = 0; i < mNoConsumeData.size(); i++){
				if(mNoConsumeData.get(i).orderState == 1 || mNoConsumeData.get(i).orderState == 5){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/***
	 * 查询未结帐订单
	 * @param isRefresh true：刷新，false：加载更多
	 */
	private void getNoConsumeOrderList(boolean isRefresh){
		// Shares the order-list endpoint with getConsumedOrderList, differing in orderQueryState
		// (4 here). Uses the session id and login code from the global user info.
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderQueryState",Filter_State_No_Consume);
        param.put("orderQueryType", 0);
        // The page number comes from the adapter's getPageIndex for this mode. Each successful
        // reply increments PageIndex, so the next load-more asks for the following page.
        if(mNoConsumeListAdapter != null){
        	param.put("pageNum", mNoConsumeListAdapter.getPageIndex(isRefresh));
        }
        MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/order/cy/get-order-list.api", param, new String[] { "userId", "loginRandCode", "orderQueryState" }, new HttpCallback() {

            @Override
            public void onError(String msg) {
                Loggers.e("onError=" + msg);
                toast(msg);
                mNoConsumeListView.onRefreshComplete();
            }

            @Override
            public void onBack(JSONObject json) {
            	// The view may already be gone if the reply lands after onDestroyView.
            	if(mNoConsumeListView != null){
            		mNoConsumeListView.onRefreshComplete();
            	}
                Loggers.e("getOrderList onBack=" + json.toString());
                try {
					// "data" is read as a string and parsed again. Its "dataList" array is turned
					// into OrderDO objects with a Gson TypeToken.
					JSONObject data = new JSONObject(json.getString("data"));
                	List<OrderDO> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<OrderDO>>() {}.getType());
                	if(temps != null){
                		// A refresh replaces the list, while load-more appends to it.
                		if(isRefresh){
                    		mNoConsumeData.clear();
                    	}
                		mNoConsumeListAdapter.PageIndex++;
                		mNoConsumeData.addAll(temps);
                		mNoConsumeListAdapter.notifyDataSetChanged();
                		// The delete icon is updated after each page, since new rows can add or
                		// remove deletable orders.
                		if(haveDeleteOrder()){
            				mDelImg.setVisibility(View.VISIBLE);
            			}else{
            				mDelImg.setVisibility(View.GONE);
            			}
                		// The list is complete when the server's totalCount equals the rows held.
                		// With totalCount 12 and pages of 10 and then 2 rows, the second reply
                		// reaches 12 and shows the no-more footer. At 0 the empty view replaces
                		// the list.
                		if(data.getInt("totalCount") == mNoConsumeData.size()){
        					if(mNoConsumeData.size() == 0){
        						mView.findViewById(R.id.my_order_nodata1).setVisibility(View.VISIBLE);
        						mNoConsumeListView.setAllGone();
        					}else{
        						mView.findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
        						mNoConsumeListView.setFooterNoMore();
        					}
        				}else{
        					mView.findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
        				}
                	}else{
                		// When dataList parses to null, the empty view or the no-more footer is
                		// chosen from the rows already held.
                		if(mNoConsumeData.size() == 0){
                        	mView.findViewById(R.id.my_order_nodata1).setVisibility(View.VISIBLE);
                        	mNoConsumeListView.setAllGone();
                		}else{
                			mView.findViewById(R.id.my_order_nodata1).setVisibility(View.GONE);
                			mNoConsumeListView.setFooterNoMore();
                		}
                	}
                	
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}
	
	private void getEatingOrderInfo(boolean isRefresh){
		// Uses pageIndex and pageSize, taking pageSize from the adapter's perPageCount, instead of
		// the pageNum the order-list requests send.
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        if(mEatingListAdapter != null){
        	param.put("pageIndex", mEatingListAdapter.getPageIndex(isRefresh));
        	param.put("pageSize", mEatingListAdapter.perPageCount);
        }
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/order/cy/get-in-shop-orders.api", param, new String[] { "userId", "pageIndex", "pageSize", "loginRandCode" }, new HttpCallback() {

            @Override
            public void onError(String msg) {
                Loggers.e("onError=" + msg);
                mEatingListView.onRefreshComplete();
                // An error whose message equals the server's no-data text empties the list and
                // shows the empty view. Any other error message is shown as a toast.
                if("无数据".equals(msg)){
                	mEatingDishList.clear();
                	mEatingListAdapter.notifyDataSetChanged();
                	mView.findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                	mEatingListView.setAllGone();
                }else{
                	mView.findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                	toast(msg);
                }
            }

            @Override
            public void onBack(JSONObject json) {
            	if(mEatingListView != null){
            		mEatingListView.onRefreshComplete();
            	}
                Loggers.e("getEatingOrderInfo onBack=" + json.toString());
                try {
        			JSONObject data = new JSONObject(json.getString("data"));
        			List<OrderEatingInfo> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<OrderEatingInfo>>() {}.getType());
                	if(temps != null){
                		if(isRefresh){
                    		mEatingDishList.clear();
                    	}
                		// Same page bookkeeping as the order lists: refresh clears, each reply
                		// bumps PageIndex and appends.
                		mEatingListAdapter.PageIndex++;
                		mEatingDishList.addAll(temps);
                		mEatingListAdapter.notifyDataSetChanged();
                		
                		if(data.getInt("totalCount") == mEatingDishList.size()){
                			if(mEatingDishList.size() == 0){
                				mView.findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                				mEatingListView.setAllGone();
                			}else{
                				mView.findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                				mEatingListView.setFooterNoMore();
                			}
                		}else{
                			mView.findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                		}
                		
                		//通知检查支付请求列表
                		Intent intent = new Intent();
                		intent.setAction("cn.britevan.hme.broadcast.pay.check.requestlist");
                		getActivity().sendBroadcast(intent);
                		
                		//检查是否需要等待开台
                		if(mEatingDishList.size() != 0)
                			checkWaitOpen(mEatingDishList);
                		
                		if(mCallService != null){
                			// The waiter-call markers are reapplied after every load, so newly
                			// loaded rows show whether a waiter was already called.
                			Map map = mCallService.getCalledMap();
                			Loggers.e("getCalledMap size " + map.size());
                			mEatingListAdapter.setCalledMap(map);
                			mEatingListAdapter.notifyDataSetChanged();
                		}
                		
                	}else{
                		if(mEatingDishList.size() == 0){
                			mView.findViewById(R.id.my_order_nodata2).setVisibility(View.VISIBLE);
                			mEatingListView.setAllGone();
                		}else{
                			mView.findViewById(R.id.my_order_nodata2).setVisibility(View.GONE);
                			mEatingListView.setFooterNoMore();
                		}
                	}
				} catch (Exception e) {
				}
            }
        });
	}
	
	private void getConsumedOrderList(boolean isRefresh){
		// Same as the unconsumed query but with state 3 and an extra "loc_cache" of "1". It passes
		// the OldBaseActivity cast as the context.
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("orderQueryState",Filter_State_Consumed);
        param.put("orderQueryType", 0);
        param.put("loc_cache", "1");
        if(mConsumedListAdapter != null){
        	param.put("pageNum", mConsumedListAdapter.getPageIndex(isRefresh));
        }
        MyApplication.getHtmlUitls().xUtils(this.getOldBaseActivity(), HttpRequest.HttpMethod.POST, "api/order/cy/get-order-list.api", param, new String[] { "userId", "loginRandCode", "orderQueryState" }, new HttpCallback() {

            @Override
            public void onError(String msg) {
                Loggers.e("onError=" + msg);
                toast(msg);
                mConsumedListView.onRefreshComplete();
            }

            @Override
            public void onBack(JSONObject json) {
            	if(mConsumedListView != null){
            		mConsumedListView.onRefreshComplete();
            	}
                Loggers.e("getOrderList onBack=" + json.toString());
                try {
					JSONObject data = new JSONObject(json.getString("data"));
                	List<OrderDO> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<OrderDO>>() {}.getType());
                	if(temps != null){
                		if(isRefresh){
                    		mConsumedData.clear();
                    	}
                		mConsumedListAdapter.PageIndex++;
                		mConsumedData.addAll(temps);
                		mConsumedListAdapter.notifyDataSetChanged();
                		
                		// End and empty checks match the unconsumed list, using the page 2 empty
                		// view.
                		if(data.getInt("totalCount") == mConsumedData.size()){
        					if(mConsumedData.size() == 0){
        						mView.findViewById(R.id.my_order_nodata3).setVisibility(View.VISIBLE);
        						mConsumedListView.setAllGone();
        					}else{
        						mView.findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
        						mConsumedListView.setFooterNoMore();
        					}
        				}else{
        					mView.findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
        				}
                	}else{
                		if(mConsumedData.size() == 0){
                        	mView.findViewById(R.id.my_order_nodata3).setVisibility(View.VISIBLE);
                        	mConsumedListView.setAllGone();
                		}else{
                			mView.findViewById(R.id.my_order_nodata3).setVisibility(View.GONE);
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
	 * Posts a waiter call for one table and order. A non-null "message" in the reply shows a
	 * confirmation toast, with its own text when callType is 4. The only caller here passes 3.
	 * Errors show the server message.
	 */
	private void callService(final int callType, long shopId, long tableId, String orderNo) {
	    Map<String, Object> param = new HashMap<String, Object>();
	    param.put("busCode", callType);
	    param.put("shopsId", shopId);
	    param.put("tableId", tableId);
	    param.put("orderNo", orderNo);
	    MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/msg/call.api", param, new String[] { "shopsId", "busCode" }, new HttpCallback() {

            @Override
            public void onError(String msg) {
            	toast(msg);
            }

            @Override
            public void onBack(JSONObject json) {
                try {
                	// "message" is parsed as a JSON string through Gson. Any parse failure is
                	// swallowed, so no toast appears.
                	String temps = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>() {}.getType());
                	if(temps != null){
                		if(callType == 4){
                    		toast("已呼叫服务员结账");
                    	}else{
                    		toast("已呼叫服务员");
                    	}
                	}
                	
				} catch (Exception e) {
				}
            }
        });
	}
	
	/**
	 * 结账支付
	 * @param orderNo
	 */
	private void startToPay(String orderNo){
		// The loading dialog shown here is dismissed in both callbacks.
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);
		MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param, new String[] { "userId", "orderNo", "loginRandCode" }, new HttpCallback() {

            @Override
            public void onError(String msg) {
           	    toast(msg);
           	    MyApplication.dismissLoading(getActivity());
            }

            @Override
            public void onBack(JSONObject json) {
            	MyApplication.dismissLoading(getActivity());
                Loggers.e("scanToOrder onBack=" + json.toString());
                try {
                	// "data" holds the payment page URL. An empty one ends silently. Otherwise
                	// WebActivity opens with inType 2, and the refresh flag makes page 0 reload on
                	// return.
                	String url = json.getString("data");
                	if(url == null || url.equals("")){
                		return;
                	}
                	Intent intent = new Intent();
    				intent.setClass(getActivity(), WebActivity.class);
    				intent.putExtra("url", url);
    				intent.putExtra("inType", 2);
    				getActivity().startActivity(intent);
    				isRefreshNotEatList = true;
				} catch (Exception e) {
				}
            }
		});
	}

	
	/**
	 * Rebuilds the wait-for-open queue. It clears it, queues every order whose confirmTime is
	 * empty, then starts the service. If the binding has not connected yet, nothing is queued and
	 * only a log line is written.
	 */
	private void checkWaitOpen(List<OrderEatingInfo> list) {
		if (mIWaitOpenService == null){
			Loggers.e("mIWaitOpenService==null");
		}else {
			try {
				mIWaitOpenService.clear();
				
				for (int i = 0; i < list.size(); i++) {
					if(StringUtils.isEmputy(list.get(i).orderInfo.confirmTime)){
						Loggers.e("添加请求");
						mIWaitOpenService.addWaitOpen(list.get(i).orderInfo.orderNo);
					}
				}
				Loggers.e("mIWaitOpenService.start()");
				mIWaitOpenService.start();
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}
}
