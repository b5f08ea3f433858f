/*
 * Base activity that the app's screens extend, adding shared lifecycle, navigation and networking
 * helpers. onCreate registers the instance with AppManager, and onDestroy shuts down every tracked
 * Requester before unregistering it, so requests added through addRequester live only as long as
 * the activity. The start overloads add a slide-in animation. finish adds a slide-out one unless
 * AppManager reports a size of 1; onKeyDown uses the same size check to require a second back
 * press within two seconds. onResume and onPause report page starts and ends to MobclickAgent, and
 * the two pause flags survive recreation through the saved-instance bundle.
 */
package cn.britevan.hme.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.R;
import cn.britevan.hme.Requester;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * Bundle keys under which onSaveInstanceState stores the two pause flags below and
	 * onRestoreInstanceState reads them back.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private Resources res;
	protected Toast toast = null;
	private List<Requester> mRequesters;

	// 方式一添加状态栏
	@Override
	public void setContentView(int layoutResID) {
		Loggers.e("setContentView 1");
		// Only this layout-id overload asks for a translucent status bar, and only on API 19 and
		// above; the View overloads below just log and delegate.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		Loggers.e("setContentView 2");
		super.setContentView(view);

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		Loggers.e("setContentView 3");
		super.setContentView(view, params);
	}

	// end 方式一添加状态栏

	/**
	 * 当前界面事件
	 */
	public long InTimeStamp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("addacitivity=" + String.valueOf(getClass()));
		InTimeStamp = System.currentTimeMillis();
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature must run before any content view is set, which holds because
		// subclasses call setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
	}

	public void setLeftBtnClick(boolean isVISIBLE) {
		ImageView ImageLeft = null;
		if (isVISIBLE && null != ImageLeft)
			ImageLeft.setVisibility(View.VISIBLE);
		if (null != ImageLeft) {
			ImageLeft.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Sets text only when the id resolves to a view in the current layout; a missing id is
	 * silently ignored.
	 */
	public void setTextString(int id, String str) {
		TextView tv = (TextView) findViewById(id);
		if (null != tv) {
			tv.setText(str);
		}
	}

	public void setImageResource(int id, int resource) {
		ImageView iv = (ImageView) findViewById(id);
		if (null != iv) {
			iv.setImageResource(resource);
		}
	}

	public void setHeadShop(boolean isVISIBLE, int resId,
			OnClickListener clickListener) {

		if (resId != 0) {
			ImageView viewShare = null;
			if (null == viewShare)
				return;
			if (isVISIBLE)
				viewShare.setVisibility(View.VISIBLE);
			viewShare.setImageResource(resId);

			if (null != clickListener) {
				viewShare.setOnClickListener(clickListener);
			}
		}
	}

	public void setTextViewClickListener(String TitleContent,
			OnClickListener clickListener, boolean clickable) {
		if (!StringUtils.isEmpty(TitleContent)) {
			TextView tv = null;
			if (null != tv) {
				tv.setText(TitleContent);
				tv.setVisibility(View.VISIBLE);
				tv.setClickable(clickable);
				tv.setOnClickListener(clickListener);
			}
		}
	}

        /**
         * Stays -1 until a subclass calls setFContentId.
         */
        private int mFContentId = -1;
        public void setFContentId(int id){
            mFContentId = id;
        }

        public int getFragmentContentId(){
            return mFContentId;
        }


	/**
	 * Creates the list lazily on first access, so callers never see null.
	 */
	public List<Requester> getRequesters() {
		if (mRequesters == null) {
			mRequesters = new ArrayList<Requester>();
		}
		return mRequesters;
	}

	public void addRequester(Requester requester) {
		LogUtils.e("add " + getClass().getSimpleName() + " requester");
		getRequesters().add(requester);
	}

	/**
	 * Walks the list from the end and removes at most one entry: the first one whose callback is
	 * the same object or, failing that, equal to the given callback. The Requester is cleared only
	 * after it has been taken out of the list.
	 */
	public void removeRequester(RequestCallBack<String> requestCallBack) {
		List<Requester> temps = getRequesters();
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			if (requestCallBack == requester.getRequestCallBack()) {
				temps.remove(i);
				requester.clear();
				LogUtils.e("removeRequester " + getClass().getSimpleName()
						+ " requester" + i);
				break;
			}
			if (requestCallBack.equals(requester.getRequestCallBack())) {
				temps.remove(i);
				requester.clear();
				LogUtils.e("removeRequester " + getClass().getSimpleName()
						+ " requester" + i);
				break;
			}
		}
	}

	/** 停止所有请求 */
	public void removeAllRequester() {
		List<Requester> temps = getRequesters();
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			requester.removeHttpcallback();
			requester.removeRequestCallBack();
			requester.getHttpUtils().getHttpClient().getConnectionManager()
					.shutdown();
			temps.remove(i);
			requester.removeHttpUtils();
			LogUtils.e("removeall " + getClass().getSimpleName() + " requester"
					+ i);
		}
	}

	/**
	 * Matches by reference only, unlike removeRequester, which also tries equals. Searches from
	 * the most recently added entry and returns null when nothing matches.
	 */
	public HttpCallback getHttpcallback(RequestCallBack<String> requestCallBack) {
		List<Requester> temps = getRequesters();
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			if (requester.getRequestCallBack() == requestCallBack) {
				return requester.getHttpcallback();
			}
		}
		return null;
	}

	/**
	 * Treats the literal text "null" in any case as empty, so "NULL" and "" both return true;
	 * isEmpty below applies the same rule.
	 */
	public boolean isNull(String str) {
		if (str == null || "".equals(str) || "null".equalsIgnoreCase(str)) {
			return true;
		} else {
			return false;
		}
	}
        

	/**
	 * Every start path that goes through this override gets the push_right_in enter animation,
	 * with no exit animation for the current screen.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		overridePendingTransition(R.anim.push_right_in, 0);
	}

	/**
	 * Calls super directly so the override above is skipped. REORDER_TO_FRONT brings an existing
	 * instance of cls forward instead of stacking a new one.
	 */
	public void startActivityClear(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, 0);
	}

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, 0);
	}

	public void startActivity(String cls) {
		startActivity(cls, null);
	}

	/**
	 * cls must be a fully qualified class name, such as the values in ConstantAcList. If the class
	 * cannot be loaded, the stack trace is printed and nothing starts.
	 */
	public void startActivity(String cls, Bundle bundle) {
		try {
			Intent intent = new Intent(this, Class.forName(cls));
			if (bundle != null)
				intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 页面跳转xxx_返回出去效果
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, 0);
	}

	/**
	 * Same as startActivityForResult but without the enter animation.
	 */
	public void startActivityForResulttouxiang(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * 短暂弹出提示，并自动删除之前没走完的。
	 * 
	 * @param msg
	 *            要显示的提示
	 */
	public void toast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	// 通过中转xml取string
	public String getStr(int resId) {
		String value = res.getString(resId);
		return value;
	}

	// 获取editeContent
	public String getStr(EditText editText) {
		// Removes every space, not just the edges, and then trims other edge whitespace: " 138
		// 0000\n" becomes "1380000".
		return editText.getText().toString().replaceAll(" ", "").trim();
	}

	// 焦点
	public void getEditText(EditText editText) {
		// Moves the cursor to the end of the current text; for "abc" the selection is set to
		// position 3.
		Editable etext = editText.getText();
		int position = etext.length();
		Selection.setSelection(etext, position);
	}

	public boolean isEmpty(String str) {
		if (str == null || "".equals(str) || "null".equalsIgnoreCase(str)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void finish() {
		super.finish();
		// The slide-out animation is skipped when AppManager reports a size of 1.
		if (AppManager.getAppManager().getAcitiitySize() != 1)
			overridePendingTransition(0, R.anim.push_left_out);
	}

	private long mBackDownTime = 0;

	/**
	 * 监听back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back_status = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With a size of 1, a press more than 2000 ms after the previous one only shows the
			// exit hint and returns true. A press at 1500 ms after it falls through to finish.
			// mBackDownTime starts at 0, so the first press always shows the hint.
			if (AppManager.getAppManager().getAcitiitySize() == 1) {
				long time = System.currentTimeMillis() - mBackDownTime;
				mBackDownTime = System.currentTimeMillis();
				if (time > 2000) {
					toast("再按一次退出程序");
					break;
				}
			}
			// No break after finish, so control falls into default and the framework still handles
			// the key.
			finish();
			// 继续交给默认处理
		default:
			back_status = super.onKeyDown(keyCode, event);
			break;
		}
		return back_status;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call; null or
	 * empty numbers do nothing.
	 */
	public void callPhone(String phone) {
		if (phone != null && !"".equals(phone)) {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(phoneIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// Requests are shut down before AppManager drops this activity and before the framework
		// destroys it.
		removeAllRequester();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The defaults, false for scroll and true for fling, match the initial field values.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	protected void onResume() {
		super.onResume();
		// MainActivity is matched by exact class name and skipped for page start and end reports;
		// onResume is reported for every activity.
		if (!getClass().getName().equals(MainActivity.class.getName()))
			MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		if (!getClass().getName().equals(MainActivity.class.getName()))
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);

	}
	
	 private xUtilsImageLoader mXUtilsImageLoader;
	 
	 /**
	  * Created lazily, one loader per activity instance; the two display helpers below go through
	  * it.
	  */
	 public xUtilsImageLoader getXUtilsImageLoader(){
		 if(mXUtilsImageLoader == null)
			 mXUtilsImageLoader = new xUtilsImageLoader(this);
		 return mXUtilsImageLoader;
	 }

	 public void displayImage(ImageView view, String url){
		 getXUtilsImageLoader().display(view, url);
	 }
	 
	 public void displayRoundCenterImage(ImageView view, String url, int corner){
		 getXUtilsImageLoader().displayRoundCenter(view, url, corner);
	 }
}
