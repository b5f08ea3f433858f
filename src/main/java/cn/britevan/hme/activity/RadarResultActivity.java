/*
 * Shows a paged list of shops, filtered by the stored location when one is set, and loads further
 * pages as the user scrolls to the end. filter builds a signed JSON request and passes it to the
 * shared Request object with a ShopListBuild bound to this activity's Handler. Replies come back
 * through handleMessage, which replaces or extends the cached list and feeds HomeAdapter. The
 * request path, the reply handler and the scroll listener share isLoading, isFilter, pageId and
 * shopListObj: isFilter decides whether a reply replaces or appends, and isLoading blocks a second
 * page request while one is pending.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.RootActivity;
import cn.britevan.hme.adapter.HomeAdapter;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.model.ShopListDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.ShopListBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.radar_result)
public class RadarResultActivity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.listview_radar_result)
	private MyListView listview;

	@ViewInject(R.id.radar_close)
	private ImageView radar_close;

	private Handler handler = null;
	private LayoutInflater mInflater = null;
	private HomeAdapter adapter = null;
	private ProgressBar loading_progressBar = null;
	private TextView loading_text = null;
	/**
	 * Holds the last requested page, then is overwritten by the page number in each successful
	 * reply.
	 */
	private int pageId = 0;// 页码
	private boolean isFilter = false;
	private List<ShopDO> list = null;// 缓存数据
	private ShopListDO shopListObj = null;
	private boolean isLoading = false;
	/**
	 * Set by onScroll to the position of the last visible row and compared in onScrollStateChanged
	 * to detect reaching the end.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	/* 点击加载更多布局 */
	private View footerView = null;
	private Animation ani = null; // 旋转动画
	private LinearInterpolator li = null; // 动画变化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Applies the ContentView layout and fills the ViewInject fields, so listview and
		// radar_close are usable only after this call.
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);

		ani = AnimationUtils.loadAnimation(this, R.anim.rotate);
		li = new LinearInterpolator();
		footerView = mInflater.inflate(R.layout.loading_page, null);

		loading_progressBar = (ProgressBar) footerView
				.findViewById(R.id.loading_progressBar);
		loading_text = (TextView) footerView.findViewById(R.id.loading_text);
		// The footer is added before setAdapter below and stays hidden until a page load or the
		// last page needs it.
		listview.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {// 刷新操作
				// Marks the reply as a replacement, so page 1 overwrites the cached list instead
				// of being appended to it.
				isFilter = true;
				filter(1);
			}
		});
		// Starts with no data; handleMessage fills it once the first reply arrives.
		adapter = new HomeAdapter(mInflater, null);
		listview.setAdapter(adapter);
		filter(1);
	}

	@OnClick({ R.id.radar_close })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.radar_close:
			// Cancelling and clearing first makes a repeated tap restart the rotation from the
			// beginning; the pop is delayed 300 ms so the animation shows before the panel goes.
			ani.cancel();
			radar_close.clearAnimation();
			ani.setInterpolator(li);
			radar_close.startAnimation(ani);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PanelManage.getInstance().PopViewRadar(null);
				}
			}, 300);
			break;

		}
	}

	/**
	 * 筛选
	 */
	private void filter(int pageId) {
		// Stays true until a 20 or 21 message arrives, which keeps the scroll listener from
		// requesting another page meanwhile.
		isLoading = true;
		this.pageId = pageId;

		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");

		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003");
		mac.append(Constants.versionName);
		mac.append(time);
		mac.append("YOUR_CLIENT_SECRET");
		// The mac is the MD5 of client number, version, timestamp and a fixed string, in that
		// order; the same time value is sent as timestamp.
		String macmd5 = Tools.MD5(mac.toString());
		ShopListBuild shopListBuild = new ShopListBuild(handler);
		Map<String, Object> shopListParam = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			if (Constants.userId != 0) {
				jsonObj.put("userId", Constants.userId);
			}
			// Location and distance 5 are sent only when latitude is non-zero; longitude comes
			// first, joined to latitude by a literal "%20".
			if (Constants.latitude != 0) {
				MyLog.Loge("------", "---" + Constants.longitude);
				jsonObj.put("location", Constants.longitude + "%20"
						+ Constants.latitude);
				jsonObj.put("distance", 5);
			}
			jsonObj.put("busTypeId", 1);
			jsonObj.put("pageNum", pageId);
			jsonObj.put("numPerPage", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		shopListParam.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(shopListParam, 0, null, shopListBuild);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ani.cancel();
			radar_close.clearAnimation();
			ani.setInterpolator(li);
			radar_close.startAnimation(ani);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PanelManage.getInstance().PopViewRadar(null);
				}
			}, 300);
			// Runs the same close sequence as the button; returning true consumes the Back key.
			return true;
		}
		return false;
	}

	@Override
	public int getPanelID() {
		return 25;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 刷新
			if (listview != null) {
				listview.onRefreshComplete("");
			}
			break;
		// Both codes are handled alike; data is used only when arg1 is 10001 and obj is non-null.
		case 20:
		case 21:
			listview.onRefreshComplete("");
			footerView.setVisibility(View.GONE);
			isLoading = false;
			if (msg.arg1 == 10001 && msg.obj != null) {
				shopListObj = (ShopListDO) msg.obj;
				pageId = shopListObj.pageNum;

				// On the last page the footer stays visible with the spinner hidden, as an end
				// notice; on other pages it remains hidden from the step above.
				if (shopListObj.totalPage == shopListObj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				List<ShopDO> temp = shopListObj.dataList;
				// The first reply or a refresh replaces the cache; otherwise the page is appended,
				// so page 2 with 20 shops after page 1 gives 40.
				if (list == null) {
					list = temp;
				} else if (isFilter) {
					list = temp;
				} else {
					list.addAll(temp);
				}

				if (adapter == null) {
					adapter = new HomeAdapter(mInflater, list);
					listview.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				// Both listeners are set again on each success; they read the list field, so they
				// always see the current cache.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks on header rows or the footer fall outside the items and are
						// ignored; subtracting the header count gives the list index.
						if (position < listview.getHeaderViewsCount()
								|| position - listview.getHeaderViewsCount() >= list
										.size()) {
							return;
						}
						Bundle bd = new Bundle();
						bd.putLong("shopid", list.get(position
								- listview.getHeaderViewsCount()).shopId);
						PanelManage.getInstance().PushView(3, bd);
					}
				});
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& !isLoading) {

							// With 20 items this fires when visibleLastIndex reaches 21, and only
							// if the last reply reported more pages than its own.
							int itemsLastIndex = adapter.getCount() + 1; // 数据集最后一项的索引
							MyLog.Loge("------", itemsLastIndex+"-"+visibleLastIndex);
							if (itemsLastIndex == visibleLastIndex  && shopListObj!=null && shopListObj.pageNum < shopListObj.totalPage) {
								RadarResultActivity.this.pageId = shopListObj.pageNum + 1;
								// The next page is appended to the cache, not used to replace it.
								isFilter = false;
								RadarResultActivity.this.footerView
										.setVisibility(View.VISIBLE);
								RadarResultActivity.this
										.filter(RadarResultActivity.this.pageId);
							}
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						RadarResultActivity.this.listview.firstItemIndex = firstVisibleItem;
						RadarResultActivity.this.visibleLastIndex = firstVisibleItem
								+ visibleItemCount - 1;

					}
				});
			} else {
				// With no usable data a refresh or filter empties the adapter, while a failed next
				// page keeps the cached list; the adapter stays attached.
				if (adapter != null) {
					adapter.setData(isFilter ? null : list);
					adapter.notifyDataSetChanged();
				}
				ShowMessage.TostMsg("未能找到合适的数据");
			}
			// Reset so the next reply appends unless a refresh sets it again.
			isFilter = false;
			break;
		}
		// Returning false reports the message as not handled to the Handler.
		return false;
	}

}
