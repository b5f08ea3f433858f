/*
 * Shows shops on a Baidu map around the user and lets the user open a shop's details, book an
 * appointment or start navigation from a pop-up panel. On creation the view is inflated and
 * injected, the map is centred on the saved location or a fixed fallback point, and a location fix
 * is requested. Each finished pan or zoom posts the visible radius and centre to the shop search
 * API. The response replaces the shop list, and the markers are rebuilt from it. A marker tap
 * first animates the map to that shop; the status-change callback then opens the detail panel,
 * with shared timestamps and a finish code linking the two listeners.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.AppointmentActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.SearchActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MapUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.MapShopDetailView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeMapFragment extends BaseFragment {
    /**
     * Values for mMapStatusFinishCode. Normel makes the next finished map change reload shops, and
     * ShowShop makes it open the detail panel instead.
     */
    public static final int Normel = 0;
    public static final int ShowShop = 1;
    public static HomeMapFragment mOneFragment;
    private static int SCAN_REQUEST = 1;
    private OldBaseActivity mActivity;
    private BaiduMap mBaiduMap;
    @ViewInject(R.id.homemap_linbody)
    private View mBodyView;
    /**
     * Shop id of the last tapped marker, compared on the next tap to decide whether the map must
     * be re-centred.
     */
    private long mLastClickId;
    /**
     * Time of the map change after which the detail panel was last shown. While it equals
     * mNowMapMove, the map has not moved since then.
     */
    private long mLastMapMove;
    private LocationClient mLocationClient;
    @ViewInject(R.id.main_bmapView)
    private MapView mMapView;
    /**
     * Set to the current time at the end of every map status change.
     */
    private long mNowMapMove;
    private ShopDO mNowShopDO;
    @ViewInject(R.id.homemap_shopdetails)
    private View mShopDetail;
    private MapShopDetailView mShopDetailView;
    private boolean mMapTouched = false;
    /**
     * Read and then reset to Normel in onMapStatusChangeFinish, so a ShowShop value only affects
     * the single animation started by a marker tap.
     */
    private int mMapStatusFinishCode = 0;
    /**
     * 所有的店铺<br>
     * <TShopId,Marker>
     */
    private Map<Long, Marker> mMarkerMap = null;
    /**
     * Only shops with a non-zero rebate rate from the latest accepted search response. The marker
     * click handler looks up ShopDO objects here by the id found in mMarkerMap.
     */
    private ArrayList<ShopDO> mShopList = null;
    /**
     * Holds the callback of the newest request. Responses whose callback is no longer this one are
     * ignored.
     */
    private HttpCallback mShopListCallback = null;
    /**
     * 用户的位置Marker
     */
    private Marker myMarker = null;
    private View mMarkerView = null;
    private TextView mMarkerTextView = null;

    public static HomeMapFragment newIntence() {
        HomeMapFragment fg = new HomeMapFragment();
        return fg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // The inflated view is kept in mView and reused if onCreateView runs again, but
            // injection and setup are repeated on each call.
            if (mView == null) {
                mView = View.inflate(getActivity(), R.layout.fragment_homemap,
                        null);
            }
            ViewUtils.inject(this, mView);

            initView();
            initData();
            initListener();

            // Location starts only after initListener has run, so the camera moves and map-change
            // callbacks caused by the fix are already handled.
            startLocation();
        } catch (OutOfMemoryError e) {
            getBaseActivity().toast("内存不足，请清理内存");
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            ft.replace(getBaseActivity().getFragmentContentId(),
                    HomeListFragment.newIntence());
            ft.commit();
        }
        return mView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(
                400);
        setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(
                400);
        ((ImageView) mView.findViewById(R.id.home_title_map))
                .setImageResource(R.drawable.home_title_list_icon);

        mActivity = (OldBaseActivity) getActivity();
        mBaiduMap = mMapView.getMap();
        // Hides every child of the MapView except the first one, which is left visible.
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            View v = mMapView.getChildAt(i);
            if (i != 0) {
                v.setVisibility(View.GONE);
            }
        }

        // 设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);

        mShopDetailView = new MapShopDetailView(mActivity, mShopDetail);

        // Fixed fallback centre, used only when the user info has no saved Baidu location.
        LatLng llA = new LatLng(29.565768, 106.588736);
        // 使用用户位置信息
        if (!StringUtils.isEmputy(MyApplication.getUserInfo()
                .getBaiduLocation())) {
            llA = MapUtil
                    .getLatLng(MyApplication.getUserInfo().getBaiduLocation());
            // Requests shops using the map status at this moment, which is before the map is
            // re-centred on llA below.
            updateShopList();
        }

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
        mBaiduMap.setMapStatus(u);
    }

    private void initData() {
        // Runs only on the first call. Later view recreations keep the existing markers and shop
        // list, so markers are reused instead of duplicated.
        if (mMarkerMap == null) {
            mMarkerMap = new HashMap<Long, Marker>();
            mShopList = new ArrayList<ShopDO>();
            myMarker = null;
        }
    }

    private void initListener() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                long shopid = -1;
                for (Iterator iterator = mMarkerMap.keySet().iterator(); iterator
                        .hasNext(); ) {
                    long key = (Long) iterator.next();
                    if (mMarkerMap.get(key).equals(marker)) {
                        shopid = key;
                        break;
                    }
                }
                if (shopid != -1) {
                    for (int i = 0; i < mShopList.size(); i++) {
                        if (shopid == mShopList.get(i).shopId) {
                            mNowShopDO = mShopList.get(i);
                            // Example: the first tap on shop 7 has mLastClickId 0, so the map
                            // animates and the finish callback shows the panel. A second tap on
                            // shop 7 with no pan in between has equal ids and equal timestamps, so
                            // the panel is shown directly.
                            if (mLastClickId != mNowShopDO.shopId
                                    || mLastMapMove != mNowMapMove) {
                                MapStatusUpdate u = MapStatusUpdateFactory
                                        .newLatLng(marker.getPosition());
                                mMapView.getMap().animateMapStatus(u);
                                mMapStatusFinishCode = ShowShop;

                            } else {
                                // Skipped while the panel is already visible or still animating,
                                // so repeated taps do not restart it.
                                if (!mShopDetailView.isShowing()
                                        && !mShopDetailView.isAnimationing()) {
                                    Loggers.e("onMarkerClick mShopDetailView.show");
                                    mShopDetailView.setData(mNowShopDO);
                                    // The panel is shown using half the map view's measured
                                    // height.
                                    mShopDetailView
                                            .show(mMapView.getMeasuredHeight() / 2);
                                }
                            }
                            mLastClickId = mNowShopDO.shopId;
                            break;
                        }
                    }

                }

                return true;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // The timestamp is stamped before the switch, so in the ShowShop case mLastMapMove
                // is set to exactly this finish time.
                mNowMapMove = System.currentTimeMillis();
                Loggers.e("onMapStatusChangeFinish " + mMapStatusFinishCode);
                switch (mMapStatusFinishCode) {
                    case Normel: {
                        // A user pan or zoom, or any animation not started by a marker tap,
                        // re-queries shops for the new viewport.
                        updateShopList();
                        break;
                    }

                    case ShowShop: {
                        mShopDetailView.setData(mNowShopDO);
                        mShopDetailView
                                .show(mMapView.getMeasuredHeight() / 2);
                        mLastMapMove = mNowMapMove;
                        break;
                    }
                }
                mMapStatusFinishCode = Normel;
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {

                Loggers.e("onMapStatusChangeStart " + mMapStatusFinishCode);

            }
        });

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing on the map closes an open detail panel.
                    case MotionEvent.ACTION_DOWN:
                        if (mShopDetailView.isShowing()) {
                            Loggers.e("onTouch mShopDetailView.disiss()");
                            mShopDetailView.disiss();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Loggers.e("onTouch ACTION_UP");
                        mMapTouched = false;
                        break;
                }
            }
        });
        mShopDetailView.setGoToHereListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation runs from the stored user location to the selected shop's location.
                // Both are passed through MapUtil.getLatLngString, along with fixed start and shop
                // names.
                ShopDO shopDO = mShopDetailView.getClickedShopDO();
                if (shopDO == null) {
                    toast("没有店铺位置信息，无法导航");
                } else {
                    String latLng = MapUtil.getLatLngString(shopDO.location);
                    String latLngme = MapUtil.getLatLngString(MyApplication
                            .getUserInfo().getBaiduLocation());
                    MapUtil.startBaiduNative(mActivity, "我的位置", latLngme,
                            shopDO.shopName, latLng);
                }
            }
        });

        mShopDetailView.setLookDetailListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logged-in users must pass the validity check before the details open. Guests
                // open the details directly, but only if a shop is selected.
                if (MyApplication.isLogin()) {
                    CheckUserValidityUtils.check(mActivity,
                            new CheckUserValidityListener() {
                                @Override
                                public void validity() {
                                    Intent intent = new Intent();
                                    intent.putExtra("shopId", mShopDetailView
                                            .getClickedShopDO().shopId);
                                    // RunMode 2 opens details as a separate activity. Any other
                                    // mode pushes ShopDetailsFragment with the same shopId extra.
                                    if (MainActivity.RunMode == 2) {
                                        intent.setClass(mActivity,
                                                ShopDetailsActivity.class);
                                        getActivity().startActivity(intent);
                                    } else {
                                        startFragment(mActivity,
                                                ShopDetailsFragment.newIntence(),
                                                intent);
                                    }
                                }

                                @Override
                                public void notValidity() {
                                    toast("您的账户已失效，请重新登录");
                                }
                            });
                } else if (mShopDetailView.getClickedShopDO() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", mShopDetailView.getClickedShopDO().shopId);
                    if (MainActivity.RunMode == 2) {
                        intent.setClass(mActivity, ShopDetailsActivity.class);
                        startActivity(intent);
                    } else {
                        startFragment(mActivity, ShopDetailsFragment.newIntence(),
                                intent);
                    }
                } else {
                    toast("无法获取店铺详情");
                }
            }
        });

        mShopDetailView.setAppointmentListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Booking needs a login. Guests are sent to the login flow, and an invalid account
                // sees a toast and is then sent to login.
                if (!MyApplication.isLogin()) {
                    MyApplication.Login(mActivity, null);
                }
                else{
                CheckUserValidityUtils.check(mActivity, new CheckUserValidityListener() {
                    @Override
                    public void validity() {
                        // The app-wide shop id is set before the appointment screen opens, with
                        // inType 3 as an extra.
                        MyApplication.setAppShopId(mShopDetailView.getClickedShopDO().shopId);
                        Intent intent = new Intent();
                        intent.putExtra("shopId", mShopDetailView
                                .getClickedShopDO().shopId);
                        intent.putExtra("inType", 3);
                        if (MainActivity.RunMode == 2) {
                            intent.setClass(mActivity,AppointmentActivity.class);
                            startActivity(intent);
                        } else {
                            startFragment(mActivity, AppointmentFragment.newIntence(), intent);
                        }
                    }

                    @Override
                    public void notValidity() {
                        toast("您的账户已失效，请重新登录");
                        MyApplication.Login(mActivity, null);
                    }
                });
                }
            }
        });
    }

    private void refreshEatingInfoView() {
        // Stays false unless the user is logged in and the eating info carries a non-empty shop
        // name. In every other case the scan tips are shown and the eating text is hidden.
        boolean chenged = false;
        TextView textView = (TextView) mView.findViewById(R.id.homemap_scantwocode_eating);
        if (MyApplication.getUserInfo().getUserEatingInfo() != null
                && MyApplication.isLogin()) {
            String spname = MyApplication.getUserInfo().getUserEatingInfo().shopName;
            if (!StringUtils.isEmputy(spname)) {
                textView.setText("您正在" + spname + "就餐中...");
                mView.findViewById(R.id.homemap_scantwocode_tips)
                        .setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                chenged = true;
            }
        }
        if (!chenged) {
            mView.findViewById(R.id.homemap_scantwocode_tips).setVisibility(
                    View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * xUtils binds these view ids to this method. Each id is then handled by the switch.
     */
    @OnClick(value = {R.id.home_title_map, R.id.home_title_search, R.id.homemap_location, R.id.homemap_zoom_min, R.id.homemap_zoom_max,R.id.home_title_scan})
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.home_title_search: {
                Intent intent = new Intent();
                intent.setClass(mActivity, SearchActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.home_title_map:
                ((MainActivity) getActivity()).showTabFragment(0, null);
                break;
            case R.id.home_title_scan:{
                // Scanning needs a login and a valid account. Scans started from here carry inType
                // 0.
                if (!MyApplication.isLogin()) {
                    MyApplication.Login(mActivity, null);
                } else {
                    CheckUserValidityUtils.check(mActivity, new CheckUserValidityListener() {

                        @Override
                        public void validity() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ZXQRScanActivity.class);
                            intent.putExtra("inType", 0);
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public void notValidity() {
                            toast("您的账户已失效，请重新登录");
                            MyApplication.Login(mActivity, null);
                        }
                    });
                }
                break;
            }
            case R.id.homemap_location: {
                // Re-runs the location client. The listener stops the client again after it
                // handles a location.
                startLocation();
                break;
            }

            case R.id.homemap_zoom_max: {
                MapStatusUpdate mapStatusUpdates = MapStatusUpdateFactory.zoomIn();
                mBaiduMap.animateMapStatus(mapStatusUpdates);
                break;
            }
            case R.id.homemap_zoom_min: {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomOut();
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                break;
            }

            default:
                break;
        }
    }



    @Override
    public void onPause() {
        // The MapView lifecycle is forwarded from the fragment's pause, resume and destroy
        // callbacks.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 定位SDK
        if (mLocationClient == null) {
            // The client is created and configured once and reused on later calls. It uses GPS,
            // bd09ll coordinates and a 1000 ms scan interval.
            mLocationClient = new LocationClient(getActivity());
            mLocationClient
                    .registerLocationListener(new MyLocationListenner());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
        Loggers.e("开始定位");
    }


    /**
     * 定位监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Loggers.e("定位失败  location == null");
                return;
            }
            try {
                LatLng lla = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(lla);
                if (u != null) {
                    mMapView.getMap().animateMapStatus(u);
                }

                // Stored as "longitude latitude", for example "106.5 29.5". updateMyLocation reads
                // this stored value back, so the save must come first.
                MyApplication.getUserInfo().setBaiduLocationToSPF(
                        new StringBuilder(String
                                .valueOf(location.getLongitude())).append(" ")
                                .append(location.getLatitude()).toString());
                updateMyLocation();
                mLocationClient.stop();
                Loggers.e("定位成功 ");
            } catch (NullPointerException e) {

            } catch (OutOfMemoryError e) {
                toast("内存不足");
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    private void updateShopList() {

        // The search radius is the larger of the distances from the map centre to the south-west
        // and north-east corners, converted to kilometres. Example: 1800 m and 2200 m give the
        // string "2.2".
        LatLngBounds lb = mBaiduMap.getMapStatus().bound;
        LatLng lne = lb.northeast;
        LatLng lse = lb.southwest;
        LatLng lce = mBaiduMap.getMapStatus().target;
        double ma = DistanceUtil.getDistance(lce, lse);
        double mb = DistanceUtil.getDistance(lce, lne);
        if (!(ma > mb)) {
            ma = mb;
        }
        String distance = new StringBuilder(String.valueOf(ma / 1000))
                .toString();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("distance", distance);
        param.put(
                "location",
                new StringBuilder(String.valueOf(lce.longitude)).append(" ")
                        .append(lce.latitude).toString());
        // Only the first page is requested, with up to 100 shops, for business type "1" and the
        // current user.
        param.put("pageNum", 1);
        param.put("numPerPage", 100);
        param.put("busTypeId", "1");
        param.put("userId", MyApplication.getUserInfo().getUserId());
        mShopListCallback = new HttpCallback() {

            @Override
            public void onError(String msg) {
                // A new request replaces mShopListCallback, so errors and results from older
                // requests are dropped and only the newest viewport's shops are applied.
                if (mShopListCallback == this) {
                    Loggers.e("onError=" + msg);
                }
            }

            @Override
            public void onBack(JSONObject json) {
                try {

                    if (mShopListCallback == this) {
                        Loggers.e("onBack");
                        // The response is expected to hold a "data" string whose "dataList"
                        // contains the shop array. Parse failures are caught and printed, and the
                        // current list and markers are left unchanged.
                        JSONObject data = new JSONObject(json.getString("data"));
                        List<ShopDO> temps = (List<ShopDO>) JsonUtil.fromJson(
                                data.getString("dataList"),
                                new TypeToken<List<ShopDO>>() {
                                }.getType());

                        // A null parse result keeps the old list. Otherwise the list is cleared
                        // and refilled before the markers are rebuilt from it.
                        if (temps != null) {
                            mShopList.clear();
                            for (int i = 0; i < temps.size(); i++) {
                                ShopDO sp = temps.get(i);
                                if (sp.getIntRebateRate() != 0) {
                                    mShopList.add(sp);
                                }
                            }
                            updateMarkersInBaiduMap();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(),
                HttpRequest.HttpMethod.POST, "api/shop/search-shop-list.api", param,
                new String[0], mShopListCallback);
    }

    private void updateMyLocation() {
        LatLng ll = MapUtil.getLatLng(MyApplication.getUserInfo()
                .getBaiduLocation());
        // The user's marker is added only once, at the stored location. After it exists this
        // method does nothing.
        if (myMarker == null) {
            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.drawable.bd_location_point);
            MarkerOptions ooAs = new MarkerOptions().position(ll).icon(bd)
                    .zIndex(9).draggable(true);
            myMarker = (Marker) (mBaiduMap.addOverlay(ooAs));
        }
    }

    /**
     * 更新所以Marker
     */
    private void updateMarkersInBaiduMap() {
        // Existing markers are kept by shop id. New markers are created only for shops whose
        // location splits into at least two parts, read as longitude then latitude. Markers whose
        // id is not in the new list are then removed from the map, their icons are recycled, and
        // they are dropped from mMarkerMap.
        updateMyLocation();

        try {
            Map<Long, Marker> temp = new HashMap<Long, Marker>();
            for (int i = 0; i < mShopList.size(); i++) {
                ShopDO sp = mShopList.get(i);
                Marker mk = mMarkerMap.get(sp.shopId);
                if (mk != null) {
                    temp.put(sp.shopId, mk);
                } else {
                    String[] sps = sp.location.split(" ");
                    if (sps.length >= 2) {
                        try {
                            LatLng ll = new LatLng(Double.parseDouble(sps[1]),
                                    Double.parseDouble(sps[0]));

                            // Each new marker's icon is rendered from a freshly inflated marker
                            // layout and anchored at its centre.
                            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(getMarkerView(sp.shopName));

                            MarkerOptions ooAs = new MarkerOptions().position(ll).icon(bd)
                                    .zIndex(9).draggable(true);
                            ooAs.anchor(0.5f, 0.5f);
                            Marker marker = (Marker) mBaiduMap.addOverlay(
                                    ooAs);
                            temp.put(sp.shopId, marker);

                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
            }
            // 清理掉没有得到更新的 OverView
            long key;
            Marker marker;
            for (Iterator iterator = mMarkerMap.keySet().iterator(); iterator
                    .hasNext(); ) {
                key = (Long) iterator.next();
                marker = mMarkerMap.get(key);
                if (null == temp.get(key)) {
                    marker.remove();
                    marker.getIcon().recycle();
                    iterator.remove();
                    mMarkerMap.remove(key);
                }
            }
            // Merges in the kept and new markers, so afterwards mMarkerMap holds exactly the
            // markers for the current list.
            mMarkerMap.putAll(temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getMarkerView(String shopName) {
        // Inflates a new view on every call. The last one is also kept in mMarkerView.
        mMarkerView = View.inflate(mActivity,
                R.layout.baidumap_marker_overly1, null);
        return mMarkerView;
    }

}
