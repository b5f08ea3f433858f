/*
 * Runs a camera QR scanner and turns each decoded code into the next step of a restaurant ordering
 * flow. ZXing's CaptureActivityHandler delivers results to handleDecode, and doScanSuccessResult
 * sorts the URL. Links to other hosts open in a web view, own-host links with shopId and tableId
 * start a table-state check, and bill or spread links open with user credentials added. Any other
 * own-host link is resolved as a short link on a worker thread, and the result comes back through
 * mHandler. The "inType" extra picks what each server reply leads to, and the mShopId and mTableId
 * values parsed from the scan are shared by every later request. initScan and stopScan bracket
 * each scanning session, and hasSurface decides whether the camera opens at once or waits for
 * surfaceCreated.
 */
package cn.britevan.hme.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.fragment.SuccessFragment;
import cn.britevan.hme.http.RequestManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.HoldInfo;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.popwindow.ChooseIsAddDishPopWindow;
import cn.britevan.hme.popwindow.ChooseOrderOrScanPopWindow;
import cn.britevan.hme.popwindow.ChooseScanShopOrInShopPopWindow;
import cn.britevan.hme.utils.ConfigUtil;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.tool.CameraManager;
import com.google.zxing.tool.CaptureActivityHandler;
import com.google.zxing.tool.InactivityTimer;
import com.google.zxing.tool.ViewfinderView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class ZXQRScanActivity extends OldBaseActivity implements SurfaceHolder.Callback
{

	/**
	 * Values of the launching intent's "inType" extra. InType_Home is the default and means a
	 * fresh visit. The other three make initData read the shop, order and dish extras and build
	 * the popups.
	 */
	public static final int InType_Dishs = 2;
	public static final int InType_HaveDishOrder = 1;
	public static final int InType_Home = 0;
	public static final int InType_NoDishsOrder = 3;
	/**
	 * ZXing decode handler, created in initCamera once the camera driver opens and null while
	 * scanning is stopped. It is quit synchronously before being set to null, so its decode work
	 * ends before anything reopens or closes the camera.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * True from surfaceCreated until surfaceDestroyed. initScan reads it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Recomputed in every initScan. It becomes false whenever the ringer is not in normal mode.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	
	private ArrayList<Map<String, Object>> mDishSelectedList; //选择的点菜列表

	/**
	 * Replaced in initData by the "orderNo" extra, which is null when the launching intent lacks
	 * it.
	 */
	private String mOrderNo = ""; // 扫描进来的订单号
	/**
	 * Reset to null in each initScan and passed unchanged to every new CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private ViewfinderView viewfinderView;
	private ChooseScanShopOrInShopPopWindow mScanShopOrInShopPopWindow;
	private ChooseIsAddDishPopWindow mAddDishPopWindow;
	private ChooseOrderOrScanPopWindow mOrderOrScanPopWindow;

	/**
	 * The go-scan popup button can switch this to InType_Home, so a code from another shop is then
	 * treated as a new visit.
	 */
	private int mInType = InType_Home;
	/**
	 * Shop and table ids parsed from the most recent scanned code. checkTable, scanToOrder,
	 * scanToDishs, addDishs and getShopOrderList all read them.
	 */
	private long mShopId;
	private long mTableId;
	/**
	 * Shop id from the launching intent, -1 when absent. The order and dish modes compare it with
	 * mShopId.
	 */
	private long mShopIdIn;
	private int mBookedPeople =1; // 预定人数
	TextView mTitle, mTips;
	/**
	 * Created on the main thread, and receives results from the worker thread in
	 * getLongUrlBySortUrl. what 0 shows a toast and restarts scanning. what 1 carries the redirect
	 * target, which is parsed again with isScanIn false, so a target that is itself unrecognised
	 * is not resolved a second time.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				toast("获取台位信息失败");
				stopScan();
				initScan();
				break;
			case 1:
				if(msg.obj instanceof String){
					String longUrl=(String)msg.obj;
					doScanSuccessResult(longUrl, false);
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		
		// Must run before any CameraManager.get() call in initCamera or stopScan.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mTitle = (TextView) findViewById(R.id.com_title_title);
		mTips = (TextView) findViewById(R.id.scan_new_tips);
		mTitle.setText(R.string.str_scan_2dcode_title);

		findViewById(R.id.com_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Back();
			}
		});
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		// initData must come first here, because it builds the popups that initListener wires up.
		initData();
		checkCarmePermission();
	}
	
	/**
	 * Asks the package manager whether this package holds CAMERA. Returns true only when it does,
	 * and shows a toast otherwise.
	 */
	private boolean checkCarmePermission()
	{
		boolean _result = false;
		boolean has_permission = getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.britevan.hme") == PackageManager.PERMISSION_GRANTED;
		if (!has_permission)
		{
			toast("拍照权限已被禁止，请开启");
		}
		else
		{
			// This result is only logged, and does not change the return value.
			int r = this.getApplicationContext().checkCallingPermission(Manifest.permission.CAMERA);
			Loggers.e("r==" + r);
			
			_result = true;
		}
		return _result;
	}
	
	 /**
	  * Only the three non-home types read extras and create popups. For InType_Home, or any
	  * unknown value, the popup fields stay null, and the home-mode scan paths never touch them.
	  */
	 public void initData( ) {
		mInType = getIntent().getIntExtra("inType", InType_Home);

		switch (mInType) {
		case InType_HaveDishOrder:
		case InType_Dishs:
		case InType_NoDishsOrder:
			mBookedPeople = getIntent().getIntExtra("bookedPeople", 1);
			Loggers.e("mBookedPeople " + mBookedPeople);
			mShopIdIn = getIntent().getLongExtra("shopId", -1);
			mOrderNo = getIntent().getStringExtra("orderNo");
			// Unchecked cast of the serialized dish list, null when absent. scanToDishs later
			// sends it as "detail".
			mDishSelectedList = (ArrayList<Map<String, Object>>)getIntent().getSerializableExtra("dishs");

			mScanShopOrInShopPopWindow = new ChooseScanShopOrInShopPopWindow(this);
			mAddDishPopWindow = new ChooseIsAddDishPopWindow(this);
			mOrderOrScanPopWindow = new ChooseOrderOrScanPopWindow(this);
			
			initListener();
			break;
		}
	}
	 
	
	public void initListener() {
		// The user accepts the scanned shop instead of the one they came from. The mode becomes
		// InType_Home and the table is checked as a fresh visit.
		mScanShopOrInShopPopWindow.setGoScanClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInType = InType_Home;
				checkTable();
			}
		});
		
		// Quits only the decode handler and leaves the camera driver open. initScan then calls
		// initCamera again while hasSurface is true, and it builds a new handler because handler
		// is now null.
		mScanShopOrInShopPopWindow.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.quitSynchronously();
					handler = null;
				}
				initScan();
			}
		});
		
		mAddDishPopWindow.setAddDishClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// getHoldInfo set this HoldInfo on the popup before showing it, so the order
				// number belongs to the table that was scanned.
				addDishs(mAddDishPopWindow.getHoldInfo().orderInfo.orderNo);
			}
		});
		
		mAddDishPopWindow.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Back();
			}
		});
		
		mOrderOrScanPopWindow.setGoOrderClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In RunMode 2 the scanner just closes. Otherwise the main activity shows
				// MyOrderFragment with inType 6 and showIndex 1. If that activity is missing or is
				// not a BaseFragmentActivity, the click does nothing and the scanner stays open.
				if(MainActivity.RunMode == 2){
					Back();
				}else{
					OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
					if(null == bFragmentActivity || !(bFragmentActivity instanceof BaseFragmentActivity)){
						return;
					}
					BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
					Intent intent = new Intent();
					intent.putExtra("inType", 6);
					intent.putExtra("showIndex", 1);
					bActivity.startShowFragment(MyOrderFragment.newIntence(), intent);
					Back();
				}
			}
		});

		mOrderOrScanPopWindow.setOtherScanClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A full restart: the camera closes and then scans again.
				stopScan();
				initScan();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopScan in onPause, so the camera is held only while the activity is in the
		// foreground.
		initScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScan();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * The handler is quit before closeDriver, so decoding has stopped before the camera is
	 * released.
	 */
	private void stopScan() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/**
	 * Starts a scanning session. It resets the tip text and the decode hints, then opens the
	 * camera now or after surfaceCreated, and recomputes the beep and vibrate flags.
	 */
	private void initScan() {

		mTips.setText("扫描桌位上的二维码点菜");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers are the surface type that camera preview needs on older Android
			// releases. Newer releases ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		vibrate = true;
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode)
	{
		inactivityTimer.onActivity();
		String resultString = result.getText();
		// A code that decodes to empty text closes the scanner.
		if (resultString.equals(""))
		{
			Back();
		}
		else
		{
			doScanSuccessResult(resultString, true);
		}
	}

	/**
	 * Sorts a scanned or resolved URL. For example, an own-domain link with the query
	 * shopId=12&tableId=5 splits into ["shopId=12","tableId=5"], which sets mShopId=12 and
	 * mTableId=5 before the mode dispatch. isScanIn is false only for URLs that came back from
	 * short-link resolution.
	 */
	private void doScanSuccessResult(String result, boolean isScanIn)
	{
		Loggers.e("scan result=" + result);
		try {
			// Text that is not a URL throws MalformedURLException here. The catch below then
			// restarts scanning.
			URL url=new URL(result);
			String host=url.getHost();
			String domainName="qrshop.example";
			if(Constants.TEST){
				domainName="192.168.0.10";
			}
			Loggers.e("scan host=" + host+",domainName="+domainName);
			// Matches the exact domain or any subdomain of it, ignoring case. A host that merely
			// contains the domain without a dot before it does not match.
			boolean ownHost = host != null && (host.equalsIgnoreCase(domainName) || host.toLowerCase().endsWith("." + domainName));
			if(!ownHost){
				String s = result;
				// isNetworkUrl accepts only http and https links. Anything else just shows a
				// toast, and the scanner stays on this screen.
				if (URLUtil.isNetworkUrl(s)) {   
					Intent in = new Intent();
					in.setClass(ZXQRScanActivity.this, WebviewActivity.class);
					in.putExtra("url", s);
					startActivity(in);
					finish();
				}else{
					Toast.makeText(ZXQRScanActivity.this, "该二维码不是有效的网络链接:"+s, Toast.LENGTH_SHORT).show();
				}
			}else{
				// Both markers are searched across the whole URL text. Parsing then requires
				// exactly two query parameters, so any other count makes this method do nothing
				// further.
				if(result.indexOf("shopId=") != -1 && result.indexOf("tableId=") != -1){
					String[] strs = url.getQuery().split("&");
					if(strs!=null&&strs.length==2){
						Bundle bd = new Bundle();
						for (int i = 0,j=strs.length; i < j; i++) {
							// Parameters are matched by "shop"/"table" anywhere in the text. A
							// non-numeric value makes Long.parseLong throw NumberFormatException,
							// which is handled like a malformed URL by restarting the scan.
							if(strs[i].indexOf("shop")>=0){
								String s=strs[i].replace("shopId=", "");
								mShopId=Long.parseLong(s);
								bd.putLong("shopid", Long.parseLong(s));
							}
							if(strs[i].indexOf("table")>=0){
								String s=strs[i].replace("tableId=", "");
								mTableId=Long.parseLong(s);
								bd.putLong("tableid", Long.parseLong(s));
							}
						}
						// Parsing succeeded. What happens next depends on the mode the scanner was
						// opened with.
						mTips.setText("扫码成功，正在处理中...");
						switch (mInType) {
						case InType_Home:
							checkTable();
							break;
						case InType_HaveDishOrder:
						case InType_NoDishsOrder:
							// In the order modes, a code from a different shop opens a popup that
							// asks what to do. The return skips the table check until the user
							// chooses.
							if(mShopId != mShopIdIn) {
								mScanShopOrInShopPopWindow.showCenterPop();
								return;
							}
							checkTable();
							break;
						case InType_Dishs:
							// Adding dishes only works for the shop the dishes came from, so
							// scanning restarts after the toast.
							if(mShopId != mShopIdIn){
								toast("您扫的码不是所在店铺的码，请重新扫码");
								stopScan();
								initScan();
								return;
							}
							checkTable();
							break;
						}
					}
				}else if(result.indexOf("qrshop.example/bill") != -1||result.indexOf("qrshop.example/spread")!= -1){
					// Own-domain bill and spread pages open with the user's id and token added by
					// ConfigUtil.
					String s = ConfigUtil.addUserIdTokenURL(result);
					if (URLUtil.isNetworkUrl(s)) {   
						Intent in = new Intent();
						in.setClass(ZXQRScanActivity.this, WebviewActivity.class);
						in.putExtra("url", s);
						startActivity(in);
						finish();
					}else{
						Toast.makeText(ZXQRScanActivity.this, "该二维码不是有效的网络链接:"+s, Toast.LENGTH_SHORT).show();
					}
				}else{
					// Possibly a short link: resolve its redirect target first
					if(isScanIn)getLongUrlBySortUrl(url.toString());
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			stopScan();
			initScan();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			stopScan();
			initScan();
		}
	}
	/**
	 * Opens the camera and then creates the decode handler if there is none. An IOException
	 * returns with no handler, so decoding does not start. A RuntimeException is taken as a
	 * blocked camera permission, shows a toast and closes the screen.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			toast("拍照权限已被禁止，请开启");
			Back();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera setup happens only on the first creation of the surface. The flag then lets
		// initScan open the camera directly after the next pause.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next initScan registers the callback again and waits for a fresh surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Posts the scanned shop and table ids. A "data" value of 0 continues by mode. Any other value
	 * goes to getHoldInfo to load the order already on the table. On a request error, a toast
	 * appears and scanning restarts. Exceptions while reading the reply are swallowed.
	 */
	private void checkTable() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		MyApplication.getHtmlUitls().xUtils(this,
				HttpRequest.HttpMethod.POST,
				"api/shop/shop-table-state.api",
				param,
				new String[] { "shopId", "tableId" }, new HttpCallback(){
			@Override
			public void onError(String msg) {
				toast(msg);
				stopScan();
				initScan();
			}

			@Override
			public void onBack(JSONObject json) {
				try {

					int state = json.getInt("data");
					if (state == 0) {
						switch (mInType) {
						case InType_Home:
							// Home mode loads the user's started orders at this shop before
							// picking a screen.
							getShopOrderList();
							break;
						case InType_HaveDishOrder:
							scanToOrder(mOrderNo);
							break;
						case InType_NoDishsOrder:
							Intent intent = new Intent();
							intent.putExtra("shopId", mShopId);
							intent.putExtra("tableId", mTableId);
							intent.putExtra("orderNo", mOrderNo);
							intent.putExtra("bookedPeople", mBookedPeople); // 预定人数
							intent.putExtra("inType", 6);
							// RunMode 2 opens DishsActivity as its own screen. Otherwise the dish
							// fragment is shown through MyApplication and the scanner closes.
							if(MainActivity.RunMode == 2)
							{
								intent.setClass(ZXQRScanActivity.this, DishsActivity.class);
								startActivity(intent);
								finish();
							}else{
								MyApplication.showOrderDishsFragment(intent);
								Back();
							}
							break;
						case InType_Dishs:
							scanToDishs();
							break;
						}
					} else {
						getHoldInfo(mShopId, mTableId);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Binds an existing order to the scanned shop and table. When "succeeded" is true, the
	 * confirmation opens with inType 1. Errors are only logged, and the scanner stays open.
	 */
	private void scanToOrder(final String orderNo) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId() + "");
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("orderNo", orderNo);
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		MyApplication.getHtmlUitls().xUtils(
				this,
				HttpRequest.HttpMethod.POST,
				"api/order/cy/set-order-in-shop.api",
				param,
				new String[] { "userId", "loginRandCode", "orderNo", "shopId",
						"tableId" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						Loggers.e("getOrderDetailDishs onError=" + msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("getOrderDetailDishs onBack=" + json.toString());
						try {
							boolean success = json.getBoolean("succeed");
							if (success)
							{
								if(MainActivity.RunMode == 2){
									Intent intent2 = new Intent();
									intent2.putExtra("inType", 1); // 已有订单进入确认
									intent2.setClass(ZXQRScanActivity.this, SuccessActivity.class);
									startActivity(intent2);
									finish();
								}else{
									OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
									if(null == bFragmentActivity || !(bFragmentActivity instanceof BaseFragmentActivity)){
										return;
									}
									BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
									Intent intent = new Intent();
									intent.putExtra("inType", 1); // 已有订单进入确认
									bActivity.startShowFragment(SuccessFragment.newIntence(), intent);
									Back();
								}
							}
						} catch (Exception e) {
							Loggers.e(e.toString());
						}
					}
				});
	}

	/**
	 * Posts the selected dishes and the booked people count for the scanned table. A non-empty
	 * "data" string counts as success. Here RunMode 1 takes the fragment path, and every other
	 * mode opens SuccessActivity.
	 */
	private void scanToDishs() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("shopId", mShopId);
		param.put("tableId", mTableId);
		param.put("detail", mDishSelectedList); // Dishs
		param.put("peopleNumber", mBookedPeople); // 预定人数
		MyApplication.getHtmlUitls().xUtils(
				this,
				HttpRequest.HttpMethod.POST,
				"api/order/cy/dish-in-shop.api",
				param,
				new String[] { "userId", "loginRandCode", "shopId", "tableId" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							String reuslt = json.getString("data");
							if (reuslt != null && !reuslt.equals("")) {
								if(MainActivity.RunMode == 1){
									OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
									if(null == bFragmentActivity || !(bFragmentActivity instanceof BaseFragmentActivity)){
										return;
									}
									BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
									Intent intent = new Intent();
									intent.putExtra("inType", 2); // 点菜进入确认
									bActivity.startShowFragment(SuccessFragment.newIntence(), intent);
									Back();
								}else{
									Intent intent2 = new Intent();
									intent2.putExtra("inType", 2); // 点菜进入确认
									intent2.setClass(ZXQRScanActivity.this, SuccessActivity.class);
									startActivity(intent2);
									finish();
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Loads the order on the table without login, sending an empty order number. A missing order,
	 * a userId of 0, or an empty detail list is rejected with a toast and scanning restarts.
	 */
	private void getHoldInfo(long shopId, long tableId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopId", shopId);
		param.put("tableId", tableId);
		param.put("orderNo", "");

		MyApplication.getHtmlUitls().xUtils(this,
				HttpRequest.HttpMethod.POST,
				"api/order/cy/get-details-nologin.api",
				param,
				new String[] { "shopId", "tableId", "orderNo" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							HoldInfo temp = JsonUtil.fromJson(json.getString("data"),
									new TypeToken<HoldInfo>() {
									}.getType());
							if (temp == null || temp.orderInfo == null || temp.orderInfo.userId == 0 || temp.detail == null|| temp.detail.size() <= 0) {
								toast("台位已被TA占啦");
								stopScan();
								initScan();
								return;
							}
							// Only the current user's own order, with consumeState other than 2,
							// continues by mode. Any other case opens HoldedActivity and leaves
							// the scanner open beneath it.
							if (temp.orderInfo.userId == MyApplication.getUserInfo().getUserId()
									&& temp.orderInfo.consumeState != 2) {
								// Dish mode offers to add the dishes to this order, and the popup
								// keeps the HoldInfo for the add-dishes click.
								if (mInType == InType_Dishs) {
									Loggers.e("adddishs orderno="
											+ temp.orderInfo.orderNo + "");
									mAddDishPopWindow.setHoldInfo(temp);
									mAddDishPopWindow.showCenterPop();
								} else if (mInType == InType_HaveDishOrder) {
									mOrderOrScanPopWindow.showCenterPop();
								} else {
									// RunMode 2 switches MainActivity to tab 3 with the same
									// inType 6 and showIndex 1 extras that the fragment path uses.
									if(MainActivity.RunMode == 2)
									{
										Intent intent = new Intent();
										intent.putExtra("inType", 6);
										intent.putExtra("showIndex", 1);
										MainActivity.showTab(3, intent);
										Back();
									}else{
										OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
										if(null == bFragmentActivity || !(bFragmentActivity instanceof BaseFragmentActivity)){
											return;
										}
										BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
										Intent intent = new Intent();
										intent.putExtra("inType", 6);
										intent.putExtra("showIndex", 1);
										bActivity.startShowFragment(MyOrderFragment.newIntence(), intent);
										Back();
									}
								}
							} else {
								Intent intent = new Intent();
								intent.putExtra("holdInfo", temp);
								intent.setClass(ZXQRScanActivity.this, HoldedActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private void addDishs(String orderNo) {
		// Sends the dishes that the order-dishes fragment info has selected for this order and
		// shop. A non-empty "message" counts as success. In RunMode 2, SuccessActivity opens while
		// the scanner stays beneath it.
		RequestManager.addDishs(this, this, mShopId, mTableId, orderNo, MyApplication.getOrderDishsFragmentInfo().getSelectedAddDishList(orderNo, mShopId), new HttpCallback() {
			@Override
			public void onError(String msg) {
				toast(msg);
			}

			@Override
			public void onBack(JSONObject json) {
				Loggers.e("addDishs onBack=" + json.toString());
				try {
					String reuslt = json.getString("message");
					if (reuslt != null && !reuslt.equals("")) {
						if(MainActivity.RunMode == 2){
							Intent intent2 = new Intent();
							intent2.putExtra("inType", 2);
							intent2.setClass(ZXQRScanActivity.this,SuccessActivity.class);
							startActivity(intent2);
						}else{
							OldBaseActivity bFragmentActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
							if(null == bFragmentActivity || !(bFragmentActivity instanceof BaseFragmentActivity)){
								return;
							}
							BaseFragmentActivity bActivity = (BaseFragmentActivity) bFragmentActivity;
							Intent intent = new Intent();
							intent.putExtra("inType", 2);
							bActivity.startShowFragment(SuccessFragment.newIntence(), intent);
							Back();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Requests the first page of 20 started orders for this user at the scanned shop. No orders
	 * leads to ScanToShopHomeActivity, and any orders lead to ShopAppointmentsActivity with the
	 * list. The scanner closes in both cases.
	 */
	private void getShopOrderList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("shopId",mShopId);
		param.put("pageNum", 1);
		param.put("numPerPage", 20);
		MyApplication.getHtmlUitls()
		.xUtils(this, HttpRequest.HttpMethod.POST, "api/order/cy/get-start-order-list.api", param,new String[] { "userId", "loginRandCode", "shopId" },new HttpCallback() {
					@Override
					public void onError(String msg) {
						Loggers.e("getShopOrderList onError=" + msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("getShopOrderList onBack=" + json.toString());
						try {
							String data = json.getString("data");
							JSONObject jsonObject = new JSONObject(data);
							String orderList = jsonObject.getString("dataList");
							ArrayList<OrderDO> temps = JsonUtil.fromJson(orderList,new TypeToken<ArrayList<OrderDO>>() {}.getType());
							if (temps == null||temps.size()==0) {
								Intent intent = new Intent();
								intent.setClass(ZXQRScanActivity.this, ScanToShopHomeActivity.class);
								intent.putExtra("shopId", mShopId);
								intent.putExtra("tableId", mTableId);
								startActivity(intent);
								finish();
								return;
							}
							
							Intent intent = new Intent();
							intent.setClass(ZXQRScanActivity.this, ShopAppointmentsActivity.class);
							intent.putExtra("shopId", mShopId);
							intent.putExtra("tableId", mTableId);
							intent.putExtra("orderList", temps);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							Loggers.e(e.toString());
						}
					}
				});
	}

	/**
	 * Resolves a short link on a worker thread, because Android rejects network calls on the main
	 * thread. It performs a GET without following redirects and posts the Location value to
	 * mHandler. For example, a 302 response whose Location is the long URL becomes a what-1
	 * message.
	 */
	public void getLongUrlBySortUrl(final String url) {


		Thread t=new Thread( new Runnable() {

			@Override
			public void run() {
				try {
					DefaultHttpClient myclient = new DefaultHttpClient();
					// Do not follow redirects; the Location header holds the long URL
					myclient.setRedirectHandler(new DefaultRedirectHandler() {
						// Returning false keeps the redirect response, so its Location header
						// stays readable.
						public boolean isRedirectRequested(HttpResponse response,HttpContext context) {
							return false;
						}
					});

					HttpGet myget = new HttpGet(url);
					HttpResponse response = myclient.execute(myget);
					response.getEntity();
					Header[] headers = response.getHeaders("Location");
					String locationValue = null;
					// When several Location headers are present, the last one wins.
					for (Header header : headers) {
						locationValue = header.getValue();
					}
					if(locationValue!=null){
						Message message=Message.obtain();
						message.what=1;
						message.obj=locationValue;
						mHandler.sendMessage(message);
					}else{
						// No Location header and any exception both produce what 0, which makes
						// mHandler restart scanning.
						Message message=Message.obtain();
						message.what=0;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message=Message.obtain();
					message.what=0;
					mHandler.sendMessage(message);
				}
			}
		});
		t.start();
	}

}
