/*
 * Shows a shop location passed in the intent extras as a text marker on a map, zoomed to 18 and
 * tilted. Tapping the marker launches driving directions in the external map app, from the device
 * position stored in Constants to the shop. When Constants holds no latitude yet, a LocationClient
 * polls once a second and MyLocationListenner writes its first fix into Constants, which the
 * marker click later reads. If the map app is not installed, a lazily built dialog offers to open
 * the map website instead.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.RootActivity;
import cn.britevan.hme.components.MyAlertDialog;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.ShowMessage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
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
public class MapActivity extends RootActivity implements Handler.Callback {
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private Handler handler = null;

	private LayoutInflater mInflater = null;
	private BaiduMap mBaiduMap = null;

	private LocationClient mLocClient = null;

	/**
	 * Ensures only the first fix is copied into Constants; later callbacks are ignored even though
	 * the client keeps polling until onDestroy.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 纬度
	 */
	private double latitude = 0;
	/**
	 * 经度
	 */
	private double longitude = 0;

	private String shopName = "";

	/**
	 * Built on the first click that finds the map app missing, then reused for later clicks.
	 */
	private MyAlertDialog dialog = null;
	private BDLocation mLocation = null;
	
	/**
	 * Dismisses the dialog and opens the map website through a VIEW intent.
	 */
	private View.OnClickListener oklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent();
			   intent.setAction("android.intent.action.VIEW");
			   Uri content_url = Uri.parse("http://maps.baidu.com");
			   intent.setData(content_url);
			   MapActivity.this.startActivity(intent);
		}
	};

	/**
	 * Only dismisses the dialog, leaving the map screen as it is.
	 */
	private View.OnClickListener cancellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 29;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		mInflater = LayoutInflater.from(this);
		handler = new Handler(this);
		// With no extras the coordinates stay 0, so the map centres on (0,0) and newMark shows the
		// "cannot locate" toast.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			latitude = bd.getDouble("latitude");
			longitude = bd.getDouble("longitude");
			shopName = bd.getString("shopName");
		}
		mBaiduMap = mMapView.getMap();
		// Zoom is applied first; the tilt below is then built from the map status current at that
		// point.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
						// 地图状态改变开始时调用
					}

					@Override
					public void onMapStatusChange(MapStatus status) {
						// 地图状态改变时调用
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// 地图状态改变结束时调用
					}
				});
		// Copies the current status and sets an overlook of -45 to tilt the view.
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
				.overlook(-45).build();
		MapStatusUpdate overlook = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(overlook);

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Location is only requested when no earlier screen has stored a position; otherwise
		// mLocClient stays null.
		if (Constants.latitude == 0) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for a fix every 1000 ms in bd09ll coordinates.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		// 设置地图中心点
		LatLng ll = new LatLng(latitude, longitude);
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(mapUpdate);
		newMark(shopName);
	}

	/**
	 * Adds one draggable marker showing txt at the shop coordinates and sets the click handler
	 * that starts navigation.
	 */
	private void newMark(final String txt) {
		if (latitude != 0) {
			mBaiduMap.removeMarkerClickListener(null);
			LatLng lll = new LatLng(latitude, longitude);
			View view = mInflater.inflate(R.layout.popup, null);
			TextView text = (TextView) view.findViewById(R.id.mark_text);
			text.setText(txt);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooA = new MarkerOptions().position(lll).icon(
					BitmapDescriptorFactory.fromView(view)).zIndex(9).draggable(
					true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooA);
			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The click depends on Constants being filled, either earlier or by the
					// listener's first fix.
					if (Constants.latitude == 0) {
						ShowMessage.TostMsg("还未定位到您的位置");
					}else{
					try {
						// The URI puts the origin from Constants and the destination from the
						// extras into a direction request in driving mode; the fragment after #
						// names the scheme and package that getIntent parses into the intent.
						Intent intent = Intent
								.getIntent("intent://map/direction?" + "origin=latlng:"
										+ Constants.latitude + ","
										+ Constants.longitude + "|name:我的位置"
										// 起点，//两种表述方法，一种是：纬度，经度；一是：详细地址
										+ "&destination=latlng:" + latitude + ","
										+ longitude + "|name:" + shopName // 终点也是如此
										+ "&mode=driving" + "&src=hme|hme"
								+

								"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						// The package is checked first so startActivity is only called when the
						// app that handles the intent exists.
						if (isInstallByread("com.baidu.BaiduMap")) {
							startActivity(intent); // 启动调用
						} else {
							if (dialog == null) {
								dialog = new MyAlertDialog(MapActivity.this,
										R.style.dialog,
										"您尚未安装百度地图app或app版本过低，点击确认安装?", oklistener,
										cancellistener);

							}
							dialog.show();
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					}
					// Returning true marks the click as consumed.
					return true;
				}
			});
		} else {
			ShowMessage.TostMsg("无法定位到您需要的位置");
		}
	}

	/**
	 * Records only the first fix; a null location, or a map view already cleared by onDestroy, is
	 * ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				Constants.latitude = location.getLatitude();
				Constants.longitude = location.getLongitude();
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which is mapped to
	 * false.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// mLocClient is null when a stored position made onCreate skip location requests.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Clearing the field makes any late location callback return early through the null check
		// in the listener.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are handled here; returning false leaves them to Handler's own
		// handleMessage.
		return false;
	}
}
