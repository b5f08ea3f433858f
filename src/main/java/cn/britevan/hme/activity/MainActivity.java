/*
 * Main tabbed screen that hosts up to five fragments in one container. They are created lazily and
 * switched by show and hide, so each keeps its state. The bottom bar has four tabs: fragments 0
 * (list) and 1 (map) share tab 0, and fragments 2 to 4 use tabs 1 to 3, a mapping showTab applies
 * for other screens. onCreate also checks for an app update and starts location, which saves the
 * first fix and stops. Two back presses within 2 s end the process.
 */
package cn.britevan.hme.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base1.BaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.fragment.BackPublictyFragment;
import cn.britevan.hme.fragment.HomeListFragment;
import cn.britevan.hme.fragment.HomeMapFragment;
import cn.britevan.hme.fragment.MyFragment;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.utils.AppUpdateUtils;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StoragePreference;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MainActivity extends BaseFragmentActivity {

	// 返回键点击时间
	private long mBackPressedTime = 0;

	// Tab id
	private int[] tabIds = new int[] { R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4 };
	// Tab点击时图片
	private int[] tabCs = new int[] { R.drawable.main_tab_home_c, R.drawable.main_tab_whit_c, R.drawable.main_tab_order_c, R.drawable.main_tab_my_c };
	// Tab未点击时图片
	private int[] tabUs = new int[] { R.drawable.main_tab_home_u, R.drawable.main_tab_whit_u, R.drawable.main_tab_order_u, R.drawable.main_tab_my_u };

	// 主页Fragment
	public static final int Fragment_Home_List = 0;
	/**
	 * Indices into mFragments; the map fragment (1) has no tab of its own and shows under the home
	 * tab.
	 */
	public static final int Fragment_Home_Map = 1;
	public static final int Fragment_White_Eat = 2;
	public static final int Fragment_My_Order = 3;
	public static final int Fragment_Mine = 4;

	public static final int RunMode_Fragment = 1;
	public static final int RunMode_Activity = 2;
	public static int RunMode = RunMode_Activity;

	/**
	 * Five slots indexed by the Fragment_* constants, filled only when a tab is first shown.
	 */
	private BaseFragment[] mFragments;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
	 */
	public static MainActivity instance;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setMode(2);
		super.onCreate(savedInstanceState);
		// 保存当前activity实例, 便于其他地方调用
		instance = this;
		
		setContentView(R.layout.activity_main);
		// 设置Fragment显示的ID
		setFContentId(R.id.main_content);
		
		mFragments = new BaseFragment[5];
		// 第一次添加默认显示第一个Fragment
		mFragments[0] = new HomeListFragment();
		// The list fragment is always added first; when homeShowMode is "0", showTabFragment then
		// creates the map and hides the list.
		startShowFragment(mFragments[0], null);
		// Settings' "map by default" stores homeShowMode "0": the map then shows first
		if ("0".equals(StoragePreference.ShareInstance().get("homeShowMode"))) showTabFragment(Fragment_Home_Map, null);
		// 更新
		AppUpdateUtils.update(this);

		// The view may be absent from the layout, hence the null check before adding the listener.
		View v =findViewById(R.id.main_no_show);
		if (null!=v) {
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyApplication.showHomeFragment(MainActivity.this);
				};
			});
		}
		
		// 开启定位服务
		startLocation();
	}

	@OnClick({ R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4 })
	private void clickMethod(View v) {
		// Tab 1 shows fragment 0, tab 2 fragment 2 and tab 4 fragment 4; tab 3 needs a login and a
		// passed validity check, otherwise the login screen opens and the tab does not change.
		switch (v.getId()) {
		case R.id.main_tab1:
			showTabFragment(0, null);
			refreshTab(0);
			break;
		case R.id.main_tab2:
			showTabFragment(2, null);
			refreshTab(1);
			break;
		case R.id.main_tab3:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(this, null);
				return;
			}
			CheckUserValidityUtils.check(this, new CheckUserValidityListener() {
				public void validity() {
					showTabFragment(3, null);
					refreshTab(2);
				};
				public void notValidity() {
					toast("您的账户已失效，请重新登录");
					MyApplication.Login(MainActivity.this, null);
			};});
			break;
		case R.id.main_tab4:
			showTabFragment(4, null);
			refreshTab(3);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive this activity.
		instance = null;
	}
	
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// A press records its time and toasts; a second press within 2000 ms exits, e.g. at +1500
		// ms, while at +2500 ms it toasts again and resets the time.
		if (time - mBackPressedTime < 2000) {
			BaseActivityManager.getIntance().popAllActivity();
			System.exit(0);
		} else {
			toast("再按一次退出程序");
			mBackPressedTime = time;
		}
	}

	// ========================================================================
	// 内部Fragment切换
	// ========================================================================
	// 点击某个Tab时候的显示处理
	@SuppressLint("NewApi")
	public void showTabFragment(int Flag, Intent intent) {

		// 如果Fragment对象为空时,要先进行实例化并且进行显示
		if (Flag == 0 && mFragments[0] == null) {
			// Each Flag builds its fragment once; later calls reuse the stored fragment and only
			// the show and hide loop below runs.
			mFragments[0] = new HomeListFragment();
			startShowFragment(mFragments[0], intent);
		}
		if (Flag == 1 && mFragments[1] == null) {
			mFragments[1] = new HomeMapFragment();
			startShowFragment(mFragments[1], intent);
		}
		if (Flag == 2 && mFragments[2] == null) {
			mFragments[2] = new BackPublictyFragment();
			startShowFragment(mFragments[2], intent);
		}
		if (Flag == 3 && mFragments[3] == null) {
			mFragments[3] = new MyOrderFragment();
			startShowFragment(mFragments[3], intent);
		}
		if (Flag == 4 && mFragments[4] == null) {
			mFragments[4] = new MyFragment();
			startShowFragment(mFragments[4], intent);
		}

		// Shows the chosen fragment only if it is hidden, handing it the intent first, and hides
		// every other existing one; a Flag outside 0 to 4 hides them all.
		for (int i = 0; i < 5; i++) {
			if (mFragments[i] != null) {
				if (i == Flag) {
					if (mFragments[i].isHidden()) {
						mFragments[i].setIntent(intent);
						showFragment(mFragments[i]);
					}
				} else {
					hideFragment(mFragments[i]);
				}
			}
		}
	}

	public void refreshTab(int index) {
		// Covers the four bar tabs: the chosen one gets the clicked colour and tabCs icon, the
		// rest the default colour and tabUs icon. Bounds are set because setCompoundDrawables
		// draws using the drawable's bounds.
		for (int i = 0; i < 4; i++) {
			TextView tab = (TextView) findViewById(tabIds[i]);
			if (i == index) {
				tab.setTextColor(getResources().getColor(R.color.tab_clicked));
				Drawable d = getResources().getDrawable(tabCs[i]);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				tab.setCompoundDrawables(null, d, null, null);
			} else {
				tab.setTextColor(getResources().getColor(R.color.black_9));
				Drawable d = getResources().getDrawable(tabUs[i]);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				tab.setCompoundDrawables(null, d, null, null);
			}
		}
	}

	public static void showTab(int flag, Intent mIntent) {
		// Looks up the live MainActivity by class name through the activity manager; if none is
		// registered, nothing happens.
		BaseActivity ba = BaseActivityManager.getIntance().getBaseActivity(MainActivity.class.getName());
		if (ba != null && ba instanceof MainActivity) {
			MainActivity ma = (MainActivity) ba;
			ma.showTabFragment(flag, mIntent);
			// Maps a fragment index to a tab: 0 and 1 give tab 0, 2 gives 1, 3 gives 2 and 4 gives
			// 3.
			ma.refreshTab(flag < Fragment_White_Eat ? 0 : flag - 1);
		}
	}

	private void startLocation() {
		// The client and its options are built once; later calls only start it again.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this); // 声明LocationClient类
			mLocationClient.registerLocationListener(new MyLocationListenner()); // 注册监听函数
			LocationClientOption option = new LocationClientOption();// 定位的设置
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// Requests a fix every 1000 ms in bd09ll coordinates with GPS on, though the listener
			// stops the client after the first fix it saves.
			option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
		Loggers.e("开始定位");
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				Loggers.e("定位失败  location == null");
				return;
			} else {

				try {
					LatLng temp = new LatLng(
							location.getLatitude(),
							location.getLongitude());

					// Saved as longitude, a space, then latitude, e.g. 116.4 and 39.9 become
					// "116.4 39.9".
					MyApplication
							.getUserInfo()
							.setBaiduLocationToSPF(
									location.getLongitude() + " "
											+ location.getLatitude());
					// Stops after the first saved fix, so another fix is taken only when
					// startLocation runs again.
					mLocationClient.stop();
					Loggers.e("定位成功 ");
				} catch (NullPointerException e) {

				} catch (OutOfMemoryError e) {
					toast("内存不足");
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
