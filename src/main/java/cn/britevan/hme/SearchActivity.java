/*
 * Shows shops matching a keyword and optional type, region and sort filters, and loads more pages
 * as the user scrolls. Every filter change, search tap or pull-to-refresh calls filter, which
 * builds a signed JSON query and sends it through Request with this activity's Handler. The
 * results come back to handleMessage, which either replaces or extends the shared list depending
 * on isFilter, then rebinds the adapter and listeners. On first use, onCreate also fetches the
 * shop types and the regions into static Constants fields. The regions are cached in a local
 * table, and the area popup reads its child levels from that table.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.adapter.HomeAdapter;
import cn.britevan.hme.components.AreaFilterPopupView;
import cn.britevan.hme.components.FilterPopupView;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.components.TypeFilterPopupView;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.model.ShopListDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.RegionListBuild;
import cn.britevan.hme.request.builder.ShopListBuild;
import cn.britevan.hme.request.builder.ShopTypeListBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺列表
 * 
 * 
 */
@ContentView(R.layout.search)
public class SearchActivity extends RootActivity implements Handler.Callback {

	/**
	 * Built with this activity as its callback, so every Request reply, whether shop, type or
	 * region, is delivered to handleMessage on the main thread.
	 */
	private Handler handler = null;
	@ViewInject(R.id.region_name)
	private TextView region_name;// 地区名称
	@ViewInject(R.id.sort_name)
	private TextView sort_name;// 排序名称
	@ViewInject(R.id.listview_search)
	private MyListView listview = null;// 列表
	@ViewInject(R.id.type_name)
	private TextView type_name;// 分类名称
	@ViewInject(R.id.search_key)
	private EditText search_key;// 搜索关键字
	@ViewInject(R.id.search_filter)
	private LinearLayout search_filter;// 过滤筛选分组
	private FilterPopupView popupView = null;// 排序弹出框
	private AreaFilterPopupView areaPopupView = null;// 地区弹出框
	private TypeFilterPopupView typePopupView = null;// 类型弹出框
	/**
	 * -1 means no type filter, and filter then leaves typeIds out of the query; regionCode below
	 * follows the same rule for areaCode.
	 */
	private long shopCateId = -1;// 店铺类型
	private long regionCode = -1;// 地区
	/**
	 * An empty or null sortKey makes filter send the DEFAULT sorter with desc false, ignoring
	 * sortDesc.
	 */
	private String sortKey = "";// 排序关键字
	private boolean sortDesc = false;// 降序
	private HomeAdapter adapter = null;// 适配器
	private LayoutInflater mInflater = null;
	private String keyword = "";// 关键字
	/**
	 * Written by onScroll and read by onScrollStateChanged to decide whether the last row is on
	 * screen.
	 */
	private int visibleLastIndex = 0;// 最后的可视项索引
	private ProgressBar loading_progressBar = null;// 旋转圈
	private TextView loading_text = null;// 加载文字
	private int pageId = 0;// 页码
	/**
	 * When true, the next successful shop reply replaces the list and scrolls to the top; when
	 * false it is appended. handleMessage resets it to false after every shop reply.
	 */
	private boolean isFilter = false;// 是否筛选操作
	private List<ShopDO> list = null;// 店铺列表
	private ShopListDO shopListObj = null;// 店铺列表对象
	/**
	 * Set by filter and cleared by the shop reply; while true, scrolling to the bottom starts no
	 * new page request.
	 */
	private boolean isLoading = false;// 正在加载中
	private View footerView = null;// listview 的footer
	private DbUtils dbUtils = null;
	private String regionName = "";// 地区名称
	/**
	 * tempPos is the parent region just tapped; pos is the last parent whose child list was shown,
	 * so the child highlight is cleared only when the parent changes.
	 */
	private int tempPos = -1;// 临时索引
	private int pos = -1;// 选中的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		dbUtils = DbUtils.create(this);
		mInflater = LayoutInflater.from(this);
		// The footer holds the spinner and the status text; filter shows the spinner, and the
		// last-page branch swaps it for the "no more data" text.
		footerView = mInflater.inflate(R.layout.loading_page, null);
		loading_progressBar = (ProgressBar) footerView
				.findViewById(R.id.loading_progressBar);
		loading_text = (TextView) footerView.findViewById(R.id.loading_text);

		Bundle bd = getIntent().getExtras();
		// The list, footer, refresh listener and first query are set up only when a search_key
		// extra arrives; otherwise the list gets an adapter only from the first successful reply.
		if (bd != null && bd.getString("search_key") != null) {
			keyword = bd.getString("search_key");
			search_key.setText(keyword);
			listview.addFooterView(footerView);
			// The footer stays hidden until a next page is requested or the last page is reached.
			footerView.setVisibility(View.GONE);
			listview.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					isFilter = true;
					filter(1);
				}
			});
			adapter = new HomeAdapter(mInflater, null);
			listview.setAdapter(adapter);
			filter(1);
		}
		
		// Types and regions live in static Constants fields, so both requests are sent only while
		// regionList is still null, whether or not shopTypeList is already loaded.
		if(Constants.regionList == null){//地区List
			long time = System.currentTimeMillis();
			StringBuffer mac = new StringBuffer();
			// The mac is the MD5 of clientNo, version, timestamp and the key string concatenated
			// in that order, with the same timestamp that is sent in the JSON.
			mac.append("1003").append(Constants.versionName).append(time).append("YOUR_PRIVATE_KEY");
			String macmd5 = Tools.MD5(mac.toString());// 加密串
			JSONObject obj = new JSONObject();
			try {
				obj.put("clientNo", "1003");
				obj.put("timestamp", time);// 时间戳
				obj.put("mac", macmd5); // 加密串
				obj.put("version", Constants.versionName);// 版本号
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			//店铺分类列表
			ShopTypeListBuild shopTypeListBuild = new ShopTypeListBuild(handler);// 店铺分类列表
			Map<String, Object> shopTypeListParam = new HashMap<String, Object>();
			// obj is serialized here, before it is changed below, so the type request carries the
			// first mac and no regionLevel.
			shopTypeListParam.put("jsonStr", obj.toString());
			Request.getInstance().reuqstData(shopTypeListParam, 0, null, shopTypeListBuild);					
			
			//地区List
			String regionLevel = "0";
			StringBuffer regionMac = new StringBuffer();
			// The region mac puts regionLevel between the version and the timestamp, so it differs
			// from the type-list mac even with the same time.
			regionMac.append("1003").append(Constants.versionName).append(regionLevel).append(time).append("YOUR_PRIVATE_KEY");
			String md5 = Tools.MD5(regionMac.toString());// 加密串
			RegionListBuild regionBuild = new RegionListBuild(handler);
			Map<String, Object> regionParam = new HashMap<String, Object>();
			try {
				obj.put("mac", md5); // 加密串
				obj.put("regionLevel", regionLevel); // 地区级别
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The same obj now carries the overwritten mac plus regionLevel "0"; clientNo,
			// timestamp and version are reused.
			regionParam.put("jsonStr", obj.toString());
			Request.getInstance().reuqstData(regionParam, 0, null, regionBuild);
		}
	}

	/**
	 * button click
	 * 
	 * @param v
	 */
	@OnClick({ R.id.search_back, R.id.search_back_icon, R.id.search,
			R.id.search_icon, R.id.search_filter_area,
			R.id.search_filter_type, R.id.search_filter_order })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.search: // 搜索
		case R.id.search_icon:
			isFilter = true;
			filter(1);
			break;
		case R.id.search_filter_area: // 区域
			// Until the region reply has filled Constants.regionList, tapping the area tab does
			// nothing.
			if(Constants.regionList == null){
				break;
			}
			if(areaPopupView == null){
				// Each popup is created on first tap and then reused, so its selection highlight
				// survives between openings; togglePopupView is anchored to the filter bar.
				areaPopupView = new AreaFilterPopupView(getActivity(), Constants.regionList, areaPopupItemListener, areaSubPopupItemListener);
			}
			areaPopupView.togglePopupView(search_filter);
			break;
		case R.id.search_filter_type: // 类型
			if(Constants.shopTypeList == null){
				break;
			}
			if(typePopupView == null){
				typePopupView = new TypeFilterPopupView(getActivity(), Constants.shopTypeList, typePopupItemListener);
			}
			typePopupView.togglePopupView(search_filter);
			break;
		case R.id.search_filter_order: // 排序
			if (popupView == null) {
				popupView = new FilterPopupView(getActivity(), Constants.filterList, popupItemListener);
			}
			popupView.togglePopupView(search_filter);
			break;
		case R.id.search_back:
		case R.id.search_back_icon:
			PanelManage.getInstance().PopView(null);
			break;
		}
	}

	/**
	 * 排序 PopupWindow 列表项点击事件
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popupView.setSelected(position);
			popupView.getPopupWindow().dismiss();
			// The chosen entry's tag becomes sortEnum and its desc flag becomes the sort direction
			// in the next query.
			sortKey = Constants.filterList.get(position).tag;
			sortDesc = Constants.filterList.get(position).desc;
			sort_name.setText(Constants.filterList.get(position).name);
			isFilter = true;
			filter(1);
		}
	};
	
	/**
	 * 地区 PopupWindow 列表项点击事件
	 */
	private AdapterView.OnItemClickListener areaPopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			tempPos = position;
			areaPopupView.setSelected(position);
			// A cid other than -1 opens a child list for that region; a cid of -1 applies the
			// region at once in the else branch.
			long pid = Constants.regionList.get(position).cid;
			if(pid != -1){
				try {
					// The children are those table rows whose pid equals the tapped cid, for
					// example every row with pid 5 when cid is 5.
					List<RegionDO> list = dbUtils.findAll(Selector.from(RegionDO.class).where("pid","=", pid));
					RegionDO obj = new RegionDO();
					obj.cid = Constants.regionList.get(position).cid;
					obj.code = Constants.regionList.get(position).code;
					obj.name = Constants.regionList.get(position).name;
					obj.pid = Constants.regionList.get(position).pid;
					if(list != null){
						// A copy of the parent is placed at index 0, so the first child row
						// selects the whole parent region; a null result still yields this one-row
						// list.
						list.add(0, obj);
					}else{
						list = new ArrayList<RegionDO>();
						list.add(obj);
					}
					areaPopupView.setSubData(list);					
					// Reopening the same parent keeps the previous child highlight; choosing a
					// different parent clears it with -1.
					if(tempPos != pos){
						pos = tempPos;
						areaPopupView.setSubSelected(-1);
					}					
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else{
				areaPopupView.getPopupWindow().dismiss();
				// The region code is stored as a string and parsed here, so a non-numeric code
				// would throw NumberFormatException.
				regionCode = Long.parseLong(Constants.regionList.get(position).code);
				regionName = Constants.regionList.get(position).name;
				region_name.setText(regionName);
				filter(1);
				isFilter = true;
			}
		}
	};
	
	/**
	 * 地区 PopupWindow 子列表项点击事件
	 */
	private AdapterView.OnItemClickListener areaSubPopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			areaPopupView.setSubSelected(position);
			areaPopupView.getPopupWindow().dismiss();
			// The child list shown in the popup is indexed by the clicked position, and index 0 is
			// the parent copy added above.
			List<RegionDO> list = areaPopupView.getSubList();
			regionCode = Long.parseLong(list.get(position).code);
			regionName = list.get(position).name;
			region_name.setText(regionName);
			filter(1);
			isFilter = true;
		}
	};
	
	/**
	 * 店铺分类列表 PopupWindow 列表项点击事件
	 */
	private AdapterView.OnItemClickListener typePopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			typePopupView.setSelected(position);
			typePopupView.getPopupWindow().dismiss();
			shopCateId = Constants.shopTypeList.get(position).id;
			type_name.setText(Constants.shopTypeList.get(position).name);
			isFilter = true;
			filter(1);
		}
	};

	/**
	 * 调用查询
	 */
	private void filter(int pageId) {
		isLoading = true;
		// The page is stored so that the scroll listener can increment it; handleMessage later
		// overwrites it with the server's pageNum.
		this.pageId = pageId;
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(time).append("YOUR_PRIVATE_KEY");
		String macmd5 = Tools.MD5(mac.toString());// 加密串

		ShopListBuild shopListBuild = new ShopListBuild(handler);
		Map<String, Object> shopListParam = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");// 终端编号
			jsonObj.put("timestamp", time);// 时间戳
			jsonObj.put("mac", macmd5); // 加密串
			jsonObj.put("version", Constants.versionName);// 版本号
			jsonObj.put("loginRandCode", Constants.loginRandCode);// 登陆标示
			// userId is sent only for a logged-in user, where 0 means not logged in.
			if (Constants.userId != 0) {
				jsonObj.put("userId", Constants.userId);// 登陆用户
			}
			jsonObj.put("busTypeId", 1);// 业务类型id
			jsonObj.put("pageNum", pageId);// 当前页
			// Pages hold 20 shops, and pageNum starts at 1 for every new filter.
			jsonObj.put("numPerPage", 20);// 每页多少条数据
			if(shopCateId != -1){
				jsonObj.put("typeIds", shopCateId);// 店铺分类id
			}
			if(regionCode != -1){
				jsonObj.put("areaCode", regionCode);// 门店所在地地区码
			}

			// A latitude of 0 is treated as no known position, so no location and no 5000 distance
			// are sent; otherwise the value is longitude, the literal "%20", then latitude.
			if (Constants.latitude != 0) {
				MyLog.Loge("------", "---" + Constants.longitude);
				// 经纬度备注：经前纬后，中间用%20分割
				jsonObj.put("location", Constants.longitude + "%20" + Constants.latitude);
				// 距离
				jsonObj.put("distance", 5000);
			}
			if (sortKey == null || sortKey.equals("")) {
				// 默认排序
				JSONObject ob = new JSONObject();
				ob.put("desc", false);
				ob.put("sortEnum", "DEFAULT");
				jsonObj.put("shopSorter", ob);
			} else {
				JSONObject ob = new JSONObject();
				ob.put("desc", sortDesc);
				ob.put("sortEnum", sortKey);
				jsonObj.put("shopSorter", ob);
			}
			// The keyword is read from the edit box each time, not from the keyword field, so
			// later edits apply on the next search; it is URL-encoded as UTF-8 before going into
			// the JSON.
			if (!search_key.getText().toString().trim().equals("")) {
				try {
					String s = URLEncoder
							.encode(search_key.getText().toString().trim(),
									"utf-8");
					jsonObj.put("keyWord", s); // 查询的关键词
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole query travels as one JSON string under jsonStr; a JSONException only logs and
		// sends whatever was built so far.
		shopListParam.put("jsonStr", jsonObj.toString());

		Request.getInstance().reuqstData(shopListParam, 0, null, shopListBuild);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		// 6 is the ID that SearchGuideActivity pushes with the search_key bundle.
		return 6;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (listview != null) {
				listview.onRefreshComplete("");
			}
			break;

		case 20:// 店铺查询
		case 21:
			listview.onRefreshComplete("");
			footerView.setVisibility(View.GONE);
			isLoading = false;
			// A reply counts as a success only when arg1 is 10001 and obj is non-null; anything
			// else clears the visible list and shows a toast.
			if (msg.arg1 == 10001 && msg.obj != null) {
				shopListObj = (ShopListDO) msg.obj;
				// The page counter follows the server's pageNum, so paging continues from what was
				// actually returned.
				pageId = shopListObj.pageNum;
				// For example, with totalPage 3 and pageNum 3, the footer turns into the "no more
				// data" text and scrolling stops requesting.
				if(shopListObj.totalPage == shopListObj.pageNum){
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				List<ShopDO> temp = shopListObj.dataList;
				// First reply: the list is adopted as is. After that, a filter change replaces it,
				// and paging appends the new page to it.
				if (list == null) {
					list = temp;
				} else {
					if (isFilter) {
						list = temp;
					} else {
						list.addAll(temp);
					}
				}
				if (adapter == null) {
					adapter = new HomeAdapter(mInflater, list);
					listview.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					// A new filter scrolls back to the top; appended pages keep the scroll
					// position.
					if(isFilter)
					listview.setSelection(0);
				}

				// Both listeners are set again on every success; they read the list and
				// shopListObj fields, so they always see the latest data.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Header rows are skipped: with one header, position 1 opens list item 0,
						// and the footer position falls outside list.size() and is ignored.
						if (position >= listview.getHeaderViewsCount()
								&& position - listview.getHeaderViewsCount() < list.size()) {
							Bundle bd = new Bundle();
							// The tapped shop's id goes to panel 3 under "shopid".
							bd.putLong("shopid", list.get(position - listview.getHeaderViewsCount()).shopId);
							PanelManage.getInstance().PushView(
									3, bd);
						}
					}
				});

				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& !isLoading) {
							// For example, with 20 items, one header and the footer, the last row
							// index is 21, which equals getCount() + 1, so reaching it asks for
							// the next page.
							int itemsLastIndex = adapter.getCount() + 1;
							MyLog.Loge("------", itemsLastIndex + "-"
									+ visibleLastIndex);
							if (itemsLastIndex == visibleLastIndex) {
								if (shopListObj != null) {
									// Only requests a page when the server reported more pages,
									// and marks it as an append by setting isFilter false.
									if (shopListObj.pageNum < shopListObj.totalPage) {
										pageId++;
										isFilter = false;
										footerView.setVisibility(View.VISIBLE);
										filter(pageId);
									}
								}
							}
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Keeps the list's firstItemIndex in step with scrolling and records the
						// index of the last visible row.
						listview.firstItemIndex = firstVisibleItem;
						visibleLastIndex = firstVisibleItem + visibleItemCount
								- 1;
					}
				});
			} else {
				if (adapter != null) {
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				ShowMessage.TostMsg("未能找到合适的数据");
			}
			isFilter = false;
			break;

		case 34:// 获取所有店铺分类
		case 35:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Stored raw in the shared static field; the type popup reads it from there.
				Constants.shopTypeList = (List) msg.obj;
			}
			break;

		case 36:
		case 37:
			if (msg.arg1 == 10001 && msg.obj != null) {

			}
			break;

		case 22:// 地区列表
		case 23:
			if (msg.arg1 == 10001 && msg.obj != null) {
				List<RegionDO> llist = (List<RegionDO>) msg.obj;
				try {
					// The region table is rebuilt from scratch with each reply, so earlier rows
					// never linger.
					dbUtils.dropTable(RegionDO.class);
					dbUtils.saveAll(llist);
					int size = llist.size();
					long id = 0;
					// Starting at index 1, the first row whose pid matches no stored cid gives the
					// id; if every parent is found, id stays 0.
					for(int i = 1; i < size; i++){
						long pid = llist.get(i).pid;
						RegionDO obj = dbUtils.findFirst(Selector.from(RegionDO.class).where("cid","=",pid));
						if(obj == null){
							id = pid;
							break;
						}
					}
					// regionList becomes the top-level rows (pid -1), followed by the children of
					// that id. For example, if the row at index 1 has pid 100 and no row has cid
					// 100, the children of 100 follow the top rows.
					List<RegionDO> first = dbUtils.findAll(Selector.from(RegionDO.class).where("pid","=",-1));
					Constants.regionList = dbUtils.findAll(Selector.from(RegionDO.class).where("pid","=",id));
					if(Constants.regionList != null){
						Constants.regionList.addAll(0, first);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;

		}
		// Returning false tells the Handler the message was not consumed, although every case has
		// already been handled here.
		return false;
	}
}
