/*
 * Shows the user's earnings balance and a paged list of earnings flow records, both fetched with
 * userId and loginRandCode. initFinish loads the balance through getPointsInfo and the first page
 * through getPointsList(true); onResume reloads both on every later return, and the list view's
 * pull-to-refresh and load-more gestures call getPointsList. The adapter keeps the page index,
 * which only advances after a non-empty page arrives. The withdraw button stays hidden until a
 * balance is loaded and opens WithDrawCashActivity only when that balance is above zero.
 * scrollVertical and invokeMethod scroll a ListView by calling a method found through reflection.
 */
package cn.britevan.hme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.PointsListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.PointsWaterInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.MyListView1;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPointsActivity extends OldBaseActivity {

	private List<PointsWaterInfo> mPointsList;
	private PointsListAdapter mAdapter;
	@ViewInject(R.id.my_points_listview)
	private MyListView1 mListView;
	@ViewInject(R.id.my_points_points)
	private TextView mShowPoints;

	private String mAmount;

	private String mFreeAmount;

	@ViewInject(R.id.my_points_get_money)
	private TextView mWithCash;
	/**
	 * Skips the reload on the first onResume, because initFinish already loads the balance and the
	 * list on first entry; later resumes, such as returning from withdrawal, reload both again.
	 */
	private boolean isFirstIn = true;
	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirstIn){
			getPointsInfo();
			getPointsList(true);
		}
		isFirstIn = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_points);
		initView();
		initListener();
	}

	private void initView() {
		setTextString(R.id.com_title3_left2, "我的收益");
		findViewById(R.id.com_title_right1).setVisibility(View.GONE);
		mPointsList = new ArrayList<>();
		mAdapter = new PointsListAdapter(this, mPointsList);
		mListView.setAdapter(mAdapter);
		// Kept hidden until getPointsInfo receives a non-empty amount, so the withdraw click
		// cannot run before mAmount is set.
		mWithCash.setVisibility(View.GONE);
	}

	private void initListener() {
		mListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				getPointsList(true);
			}

			@Override
			public void onLoadMore() {
				getPointsList(false);
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.my_points_get_money })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.my_points_get_money:
			// mAmount is parsed as a float; a zero or negative balance makes the click do nothing.
			if (Float.parseFloat(mAmount) > 0) {
				Intent intent = new Intent();
				intent.setClass(this, WithDrawCashActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void initFinish() {
		super.initFinish();
		BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(),this);
		getPointsInfo();
		getPointsList(true);
	}

	/**
	 * Asks the adapter for the page number for a refresh or for the next page. On a non-empty
	 * page, a refresh first drops the old rows, then PageIndex goes up by one and the rows are
	 * appended. The footer shows "no more" once totalCount is 0 or the list size equals it; with
	 * pages of 10 and a totalCount of 25, that happens when the third page brings the size to 25.
	 */
	private void getPointsList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pageNum", mAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-integral-flow.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						mListView.onRefreshComplete();
						// This exact server message is treated as an empty result: the list is
						// cleared, PageIndex goes back to 1 and the footer shows "no more". The
						// toast still appears first.
						if (msg.equals("未能找到合适的数据")) {
							mPointsList.clear();
							mAdapter.PageIndex = 1;
							mAdapter.notifyDataSetChanged();
							mListView.setFooterNoMore();
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onBack(JSONObject json) {
						// The refresh indicator is stopped before parsing, so it also stops when
						// the JSON cannot be read.
						mListView.onRefreshComplete();
						try {
							JSONObject data = new JSONObject(json.getString("data"));
							List<PointsWaterInfo> temps = (List<PointsWaterInfo>) JsonUtil.fromJson(data.getString("dataList"),
									(new TypeToken<List<PointsWaterInfo>>() {
									}).getType());
							int count = data.getInt("totalCount");
							if (temps != null && temps.size() != 0) {
								if (isRefresh) {
									mPointsList.clear();
								}
								mAdapter.PageIndex++;
								mPointsList.addAll(temps);
								mAdapter.notifyDataSetChanged();
							}
							if (count == 0 || count == mPointsList.size()) {
								mListView.setFooterNoMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Stores amount and freeAmount as the server's strings; only amount drives the screen.
	 */
	private void getPointsInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-integral-info.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							JSONObject data = new JSONObject(json.getString("data"));
							mAmount = data.getString("amount");
							mFreeAmount = data.getString("freeAmount");

							if (!StringUtils.isEmputy(mAmount)) {
								mWithCash.setVisibility(View.VISIBLE);
								mShowPoints.setText(MoneyUtils.getString(mAmount));
								// For an amount such as "0.00" the parsed value is 0, so the
								// button gets button_out_be_in_be; any value above zero gets
								// button_out_r_in_r.
								if (Float.parseFloat(mAmount) <= 0) {
									mWithCash.setBackgroundResource(R.drawable.button_out_be_in_be);
								} else {
									mWithCash.setBackgroundResource(R.drawable.button_out_r_in_r);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 通过反射调用 trackMotionScroll 让 ListView 滚动 y
	 * 
	 * @param listView
	 * @param activity
	 * @param y
	 */
	public void scrollVertical(final ListView listView, Activity activity, final int y) {
		// A null listView does nothing. The scroll runs on the UI thread and passes -y as both
		// arguments.
		if (listView != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					invokeMethod(listView, "trackMotionScroll", new Object[] { -y, -y },
							new Class[] { int.class, int.class });
				}
			});
		}
	}

	/**
	 * 反射调用某个方法
	 *
	 * @param object
	 *            要调用的对象
	 * @param methodName
	 *            方法名
	 * @param params
	 *            参数
	 * @param paramTypes
	 *            参数的类型
	 * @return 方法执行后的返回值
	 */
	public Object invokeMethod(Object object, String methodName, Object[] params, Class[] paramTypes) {
		// Searches the object's class and then each superclass, stopping before Object, for a
		// declared method with exactly these parameter types. If none is found nothing is invoked
		// and null is returned; access, argument and target exceptions are printed and also yield
		// null.
		Class obj_class = null;
		Object returnObj = null;
		if (object != null) {
			obj_class = object.getClass();
			Method method = null;
			while (obj_class != java.lang.Object.class) {// 循环向上转型,获取对象的DeclaredMethod
				try {
					method = obj_class.getDeclaredMethod(methodName, paramTypes);
					break;
				} catch (NoSuchMethodException | SecurityException e) { // 如果这里的异常打印或者往外抛，则就不会进入
					// A miss on this class moves the search one level up; the loop ends when
					// Object is reached, so Object's own methods are never searched.
					obj_class = obj_class.getSuperclass();
				}
			}
			try {
				if (method != null) {
					method.setAccessible(true);// 压制Java对访问修饰符的检查
					returnObj = method.invoke(object, params);
				}
				return returnObj;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return returnObj;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return returnObj;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return returnObj;
			}
		} else {
			return null;
		}
	}
}
