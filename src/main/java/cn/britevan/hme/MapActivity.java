/*
 * Shows one destination, passed in as latitude, longitude and shopName extras, as a labelled
 * marker on a zoomed and tilted map view, and offers driving directions when the marker is tapped.
 * The user's own position comes from static Constants.latitude/longitude. If those are still 0 at
 * creation, a LocationClient is started and its listener fills them from the first fix only.
 * Tapping the marker builds a direction intent for the map app if its data directory exists;
 * otherwise it shows a dialog whose OK button opens the maps web page. Lifecycle calls are
 * forwarded to the MapView, and onDestroy stops the location client.
 */
package cn.britevan.hme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.components.MyAlertDialog;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.ShowMessage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.net.URISyntaxException;

@ContentView(R.layout.map)
public class MapActivity extends RootActivity implements Callback{

	private Handler handler = null;
	private LayoutInflater mInflater = null;
	
	@ViewInject(R.id.bmapView)
	private MapView mMapView = null;
	
	
	private BaiduMap mBaiduMap = null;
    // 定位相关
    private LocationClient mLocClient = null;
    /**
     * Cleared on the first fix, so later fixes from the repeating scan never overwrite Constants.
     */
    boolean isFirstLoc = true; // 是否首次定位
    public MyLocationListenner myListener = new MyLocationListenner();
	
    /**
     * 0 means no destination was passed; newMark then shows a toast and places no marker.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String shopName = "";
    
    private MyAlertDialog dialog = null;
    private BDLocation mLocation = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from @ContentView and fills @ViewInject fields, so mMapView is
		// null until this has run.
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(this);
		handler = new Handler(this);
		
		// Without extras the fields keep 0, 0 and "", and the map centres on 0,0 without a marker.
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			latitude = bd.getDouble("latitude");
			longitude = bd.getDouble("longitude");
			shopName = bd.getString("shopName");
		}
		
		mBaiduMap = mMapView.getMap();
		
		//缩放到指定比例
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.animateMapStatus(zoomUpdate);
		
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * @param status 地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status){
				
			}
			/**
			 * 地图状态变化中
			 * @param status 当前地图状态
			 */
			public void onMapStatusChange(MapStatus status){
				
			}
			/**
			 * 地图状态改变结束
			 * @param status 地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status){
				
			}
		});
		
		// Builds on the current status so the zoom set above is kept and only the overlook angle
		// changes to -45.
		MapStatus mapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus()).overlook(-45).build();
 		MapStatusUpdate overlook = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		mBaiduMap.animateMapStatus(overlook);
		
		mMapView.showScaleControl(false);
		//不显示缩放按钮
		mMapView.showZoomControls(false);
		//开启定位
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
        if(Constants.latitude == 0){
        	mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 1000 ms; the listener uses only the first one.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
        }
        
        // Centres the camera on the destination, not on the user.
        LatLng ll = new LatLng(latitude, longitude);	
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newLatLng(ll);
 		mBaiduMap.animateMapStatus(mapUpdate);
 		
 		newMark(shopName);
	}
	
	
	/**
     * 地图打点
     */
    private void newMark(String txt) {
        // Only latitude is tested, so a destination with latitude set and longitude 0 is still
        // plotted.
        if (this.latitude == 0) {
        	ShowMessage.TostMsg("无法定位到您需要的位置");
            return;
        }
        mBaiduMap.removeMarkerClickListener(null);
        LatLng mapLatLng = new LatLng(latitude, longitude);
        
        // The popup layout is rendered into a bitmap icon by fromView, so the label is a static
        // image of shopName at this moment.
        View view = mInflater.inflate(R.layout.popup, null);
        TextView mText = (TextView)view.findViewById(R.id.mark_text);
        mText.setText(txt);
        
        OverlayOptions option = new MarkerOptions()
								.position(mapLatLng).icon(BitmapDescriptorFactory.fromView(view))
								.zIndex(9)
								.draggable(true);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				if(Constants.latitude == 0){
					ShowMessage.TostMsg("还未定位到您的位置");
				}
				else{
					Intent intent;
					try {
						// Origin is the user's Constants position and destination is this
						// activity's fields. For example, Constants (31.2, 121.4) and destination
						// (31.3, 121.5) give origin=latlng:31.2,121.4 and
						// destination=latlng:31.3,121.5 with driving mode.
						intent = Intent
								.getIntent("intent://map/direction?" + "origin=latlng:"
										+ Constants.latitude + "," + Constants.longitude + "|name:我的位置&" // 起点
										+ "destination=latlng:"
										+ latitude + ","+ longitude
										+ "|name:" + shopName + "&mode=driving&" // 终点
										+ "src=hme|hme#Intent;" + "scheme=bdapp;package=com.baidu.BaiduMap;end");
						if(isInstallByread("com.baidu.BaiduMap")){
							startActivity(intent); // 启动调用
						}
						else{
							// Created once and reused on later taps.
							if(dialog == null)
								dialog = new MyAlertDialog(MapActivity.this, R.style.dialog, "您尚未安装百度地图app或app版本过低，点击确认安装?", oklistener, cancellistener);
							dialog.show();
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					
					
				}
				// Returns true so the tap is treated as handled.
				return true;
			}
		});
    }
    
	private View.OnClickListener oklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			dialog.dismiss();
			
			Intent intent = new Intent();       
		    intent.setAction("android.intent.action.VIEW");    
		    Uri content_url = Uri.parse("http://maps.baidu.com");   
		    intent.setData(content_url);  
		    startActivity(intent);
		}
	};
	
	private View.OnClickListener cancellistener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
    
    /**
     * Decides "installed" only by whether /data/data/<packageName> exists as seen by this process.
     */
    private boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
	}
    

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}



	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// After this, MainActivity's check of Constants.latitude sees a known position and
			// skips starting a client.
			if (isFirstLoc) {
				isFirstLoc = false;
				
				Constants.latitude = location.getLatitude();
				Constants.longitude = location.getLongitude();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		// mMapView is nulled after its own onDestroy; a location callback arriving afterwards then
		// returns early in onReceiveLocation.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public int getPanelID() {
		return 29;
	}

	
}
