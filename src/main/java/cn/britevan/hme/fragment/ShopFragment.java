/*
 * Shows a paged list of shops that the user narrows by area, type and sort order, sending each
 * page request through Request with a JSON body that carries an MD5 mac built from the client
 * number, version and timestamp. filter builds and sends the shop-list request. Its reply, and the
 * region and shop-type replies, come back through handleMessage on this fragment's Handler. The
 * isFilter flag decides whether a reply replaces the shown list (new filter or pull refresh) or is
 * appended to it (scrolling to the bottom). Regions are cached in a local database, and the area
 * popup later reads sub-areas from it.
 */
package cn.britevan.hme.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment implements Handler.Callback {
	@ViewInject(R.id.listview_home)
	private MyListView listview;

	@ViewInject(R.id.search_key)
	private EditText search_key;
	@ViewInject(R.id.home_filter)
	private LinearLayout home_filter;
	@ViewInject(R.id.search_ly)
	private RelativeLayout search_ly;

	@ViewInject(R.id.region_name)
	private TextView region_name;
	@ViewInject(R.id.type_name)
	private TextView type_name;
	@ViewInject(R.id.sort_name)
	private TextView sort_name;

	private View pagerHeader = null;

	private List<ImageView> mImageViews;// 图片组
	private ImageView[] tips;// 点组
	private ViewPager viewPager = null;
	private View footerView = null;

	private FilterPopupView popupView = null;
	private AreaFilterPopupView areaPopupView = null;
	private TypeFilterPopupView typePopupView = null;

	private Handler handler = null;
	/**
	 * Position of the last visible row, kept by onScroll and compared in onScrollStateChanged to
	 * decide when to fetch the next page.
	 */
	private int visibleLastIndex = 0;
	private LayoutInflater mInflater = null;

	/**
	 * -1 means no filter, and filter then leaves typeIds or areaCode out of the request.
	 */
	private long shopCateId = -1;
	private long regionCode = -1;

	/**
	 * While empty, filter sends the DEFAULT sorter in ascending order instead.
	 */
	private String sortKey = "";
	private boolean sortDesc = false;

	private HomeAdapter adapter = null;
	private ProgressBar loading_progressBar = null;
	private TextView loading_text = null;

	/**
	 * Set from each reply's pageNum and incremented just before a load-more request.
	 */
	private int pageId = 0;

	/**
	 * True makes the next shop-list reply replace the list and jump to the top; false makes it
	 * append. handleMessage resets it after each reply.
	 */
	private boolean isFilter = false;

	private List<ShopDO> list = null;
	private ShopListDO shopListObj = null;

	/**
	 * True from filter until a shop-list reply arrives, so the scroll listener cannot start an
	 * overlapping page request.
	 */
	private boolean isLoading = false;

	private String regionName = "";
	private String typeName = "";
	private String sortName = "";

	private DbUtils dbUtils = null;

	/**
	 * Top-level area row just tapped and the one whose sub-list was last shown; when they differ
	 * the sub-selection is cleared.
	 */
	private int tempPos = -1;
	private int pos = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, null);
		ViewUtils.inject(this, view); // 注入view和事件

		mInflater = inflater;
		handler = new Handler(this);
		dbUtils = DbUtils.create(getActivity());

		// The footer shows a progress bar while a page loads and "no more data" on the last page;
		// it stays hidden otherwise.
		footerView = inflater.inflate(R.layout.loading_page, null);

		loading_progressBar = (ProgressBar) footerView
				.findViewById(R.id.loading_progressBar);
		loading_text = (TextView) footerView.findViewById(R.id.loading_text);
		listview.addFooterView(footerView);

		footerView.setVisibility(View.GONE);
		// Pull to refresh reloads page 1 and replaces the current rows.
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFilter = true;
				filter(1);
			}
		});

		// The adapter starts with null data; handleMessage fills it once the first page arrives.
		adapter = new HomeAdapter(mInflater, null);
		listview.setAdapter(adapter);

		filter(1);

		// 加载区域列表数据
		if (Constants.regionList == null) {
			// Region and shop-type lists are only requested while the static Constants.regionList
			// is null, so a successful region reply stops later views from asking again.
			long time = System.currentTimeMillis();
			StringBuffer mac = new StringBuffer();
			mac.append("YOUR_CLIENT_NO").append(Constants.versionName).append(time)
					.append("YOUR_MAC_SECRET");

			String macmd5 = Tools.MD5(mac.toString());

			JSONObject obj = new JSONObject();
			try {
				obj.put("clientNo", "YOUR_CLIENT_NO");
				obj.put("timestamp", time);
				obj.put("mac", macmd5);
				obj.put("version", Constants.versionName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 业务类型
			ShopTypeListBuild shopTypeListBuild = new ShopTypeListBuild(handler);
			Map<String, Object> shopTypeListParam = new HashMap<String, Object>();
			// The shop-type body is serialized here, before obj is changed below for the region
			// request.
			shopTypeListParam.put("jsonStr", obj.toString());

			Request.getInstance().reuqstData(shopTypeListParam, 0, null,
					shopTypeListBuild);

			// 加载区域列表数据
			final String regionLevel = "0";

			// The region mac adds regionLevel between version and timestamp, so the mac in obj is
			// overwritten and regionLevel is added.
			StringBuffer regionMac = new StringBuffer();
			regionMac.append("YOUR_CLIENT_NO").append(Constants.versionName)
					.append(regionLevel).append(time)
					.append("YOUR_MAC_SECRET");

			String md5 = Tools.MD5(regionMac.toString());

			RegionListBuild regionBuild = new RegionListBuild(handler);

			Map<String, Object> regionParam = new HashMap<String, Object>();

			try {
				obj.put("mac", md5);
				obj.put("regionLevel", regionLevel);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			regionParam.put("jsonStr", obj.toString());

			Request.getInstance().reuqstData(regionParam, 0, null, regionBuild);
		}

		return view;
	}

	/**
	 * Every call first marks a load as running, then sends one shop-list request; the result
	 * arrives later in handleMessage.
	 */
	private void filter(int aPageId) {
		isLoading = true;
		this.pageId = aPageId;

		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");

		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("YOUR_CLIENT_NO").append(Constants.versionName).append(time)
				.append("YOUR_MAC_SECRET");

		String macmd5 = Tools.MD5(mac.toString());

		ShopListBuild shopListBuild = new ShopListBuild(handler);

		Map<String, Object> shopListParam = new HashMap<String, Object>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "YOUR_CLIENT_NO");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
			obj.put("pageNum", aPageId);
			// Pages hold 20 shops, and busTypeId is always 1.
			obj.put("numPerPage", 20);
			obj.put("busTypeId", 1);
			
			if (shopCateId != -1) {
				obj.put("typeIds", shopCateId);
			}
			
			if (regionCode != -1) {
				obj.put("areaCode", regionCode);
			}

			// Location is only sent when latitude is non-zero, as longitude and latitude joined by
			// "%20", together with a 5000 distance.
			if (Constants.latitude != 0) {
				obj.put("location", Constants.longitude + "%20" + Constants.latitude);
				obj.put("distance", 5000);
			}
			
			if (sortKey != null && !sortKey.equals("")) {
				JSONObject ob = new JSONObject();
				ob.put("desc", sortDesc);
				ob.put("sortEnum", sortKey);
				obj.put("shopSorter", ob);
			} else {
				JSONObject ob = new JSONObject();
				ob.put("desc", false);
				ob.put("sortEnum", "DEFAULT");
				obj.put("shopSorter", ob);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		shopListParam.put("jsonStr", obj.toString());

		Request.getInstance().reuqstData(shopListParam, 0, null, shopListBuild);
	}

	/**
	 * Each popup is built on its first tap from the Constants list as it is then, and reused
	 * afterwards; every tap toggles it under home_filter.
	 */
	@OnClick({ R.id.home_filter_area, R.id.home_filter_type,
			R.id.home_filter_order })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.home_filter_area:
			if (areaPopupView == null) {
				areaPopupView = new AreaFilterPopupView(getActivity(),
						Constants.regionList, areaPopupItemListener, areaSubPopupItemListener);
			}
			areaPopupView.togglePopupView(home_filter);
			break;
		case R.id.home_filter_type:
			if (typePopupView == null) {
				typePopupView = new TypeFilterPopupView(getActivity(),
						Constants.shopTypeList, typePopupItemListener);
			}
			typePopupView.togglePopupView(home_filter);
			break;
		case R.id.home_filter_order:
			if (popupView == null) {
				popupView = new FilterPopupView(getActivity(),
						Constants.filterList, popupItemListener);
			}
			popupView.togglePopupView(home_filter);
			break;

		default:
			break;
		}
	}

	/**
	 * Sort choice: stores the row's tag, direction and name, then reloads from page 1.
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popupView.setSelected(position);
			popupView.getPopupWindow().dismiss();

			sortKey = Constants.filterList.get(position).tag;
			sortDesc = Constants.filterList.get(position).desc;
			sortName = Constants.filterList.get(position).name;

			sort_name.setText(sortName);

			filter(1);
			isFilter = true;
		}
	};
	
	/**
	 * Top-level area choice. A row whose cid is -1 filters directly by its code. Any other row
	 * opens a sub-list of regions whose pid equals that cid.
	 */
	private AdapterView.OnItemClickListener areaPopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			areaPopupView.setSelected(position);
			
			tempPos = position;

			long pid = Constants.regionList.get(position).cid;

			if (pid != -1) {
				try {
					List<RegionDO> list = dbUtils.findAll(Selector
							.from(RegionDO.class).where("pid", "=", pid));
					
					
					RegionDO obj = new RegionDO();
					obj.cid = Constants.regionList.get(position).cid;
					obj.code = Constants.regionList.get(position).code;
					obj.name = Constants.regionList.get(position).name;
					obj.pid = Constants.regionList.get(position).pid;
					
					// The parent area is copied to index 0, so the sub-list begins with the whole
					// area. For example, children [A, B] become [parent, A, B], and picking index
					// 0 filters by the parent's code.
					if(list != null) {
						list.add(0,obj);
					} else {
						list = new ArrayList<RegionDO>();
						list.add(obj);
					}

					areaPopupView.setSubData(list);
					
					if(tempPos != pos) {
						pos = tempPos;
						areaPopupView.setSubSelected(-1);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				areaPopupView.setSubData(null);
				areaPopupView.getPopupWindow().dismiss();

				// code must parse as a long, or parseLong throws NumberFormatException.
				regionCode = Long.parseLong(Constants.regionList.get(position).code);
				regionName = Constants.regionList.get(position).name;

				region_name.setText(regionName);

				filter(1);
				isFilter = true;
			}
		}
	};
	
	/**
	 * Sub-area choice: reads the row from the popup's current sub-list and reloads page 1 with its
	 * code.
	 */
	private AdapterView.OnItemClickListener areaSubPopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			areaPopupView.setSubSelected(position);
			areaPopupView.getPopupWindow().dismiss();

			List<RegionDO> list = areaPopupView.getSubList();
			
			regionCode = Long.parseLong(list.get(position).code);
			regionName = list.get(position).name;

			region_name.setText(regionName);

			filter(1);
			isFilter = true;
		}
	};

	
	/**
	 * Shop-type choice: stores the type id and reloads page 1.
	 */
	private AdapterView.OnItemClickListener typePopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			typePopupView.setSelected(position);
			typePopupView.getPopupWindow().dismiss();

			shopCateId = Constants.shopTypeList.get(position).id;
			typeName = Constants.shopTypeList.get(position).name;

			type_name.setText(typeName);

			filter(1);
			isFilter = true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			if (listview != null) {
				listview.onRefreshComplete("");
			}
			break;
		}
		case 20:
		case 21:
			listview.onRefreshComplete("");
			footerView.setVisibility(View.GONE);
			isLoading = false;
			// A reply is only used when arg1 is 10001 and obj is non-null; otherwise the adapter
			// is emptied and a toast is shown.
			if (msg.arg1 == 10001 && msg.obj != null) {
				shopListObj = (ShopListDO) msg.obj;

				pageId = shopListObj.pageNum;
				// When the page received is the last one, the footer stays visible with its
				// progress bar hidden and the end-of-data text.
				if (shopListObj.totalPage == shopListObj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}

				List<ShopDO> temp = shopListObj.dataList;
				// The first reply, or a filtered one, replaces the list; a load-more reply is
				// appended to it.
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
					if (isFilter) {
						listview.setSelection(0);
					}
				}
				// Taps on header rows are ignored; for other rows the header count is subtracted
				// to find the shop, whose shopId is pushed to panel 3.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < listview.getHeaderViewsCount()) {

						} else {
							if ((position - listview.getHeaderViewsCount()) < list
									.size()) {
								Bundle bd = new Bundle();

								bd.putLong(
										"shopid",
										list.get(
												position
														- listview
																.getHeaderViewsCount()).shopId);
								PanelManage.getInstance().PushView(3, bd);// 事件处理

							}
						}
					}
				});

				// Load more when scrolling stops at the bottom. Example: 20 shops give
				// itemsLastIndex 21; with firstVisibleItem 14 and 8 visible rows, visibleLastIndex
				// is 14+8-1 = 21, so page pageId+1 is requested if pageNum is below totalPage.
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& !isLoading) {
							int itemsLastIndex = adapter.getCount() + 1;
							MyLog.Loge("------", itemsLastIndex + "-"
									+ visibleLastIndex);
							if (itemsLastIndex == visibleLastIndex) {
								if (shopListObj != null
										&& shopListObj.pageNum < shopListObj.totalPage) {
									pageId++;
									isFilter = false;
									
									footerView.setVisibility(View.VISIBLE);
									
									filter(pageId);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						listview.firstItemIndex = firstVisibleItem; // 滚动监听第一个可见项
						visibleLastIndex = firstVisibleItem + visibleItemCount
								- 1; // 滚动监听最后一个可见项
					}
				});

			} else {
				if (adapter != null) {
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				ShowMessage.TostMsg("未能找到合适的数据");
			}
			// Cleared after every shop-list reply, so later pages default to appending.
			isFilter = false;
			break;
		case 22:
		case 23: {
			if (msg.arg1 == 10001 && msg.obj != null) {
				// The region table is rebuilt from the reply each time.
				List<RegionDO> list = (List<RegionDO>) msg.obj;

				try {
					dbUtils.dropTable(RegionDO.class);
					dbUtils.saveAll(list);

					// Finds the pid of the first row after index 0 whose parent is not in the
					// table. For example, if row 1 has pid 5 and no row has cid 5, id becomes 5.
					// If no such row exists, id stays 0.
					long id = 0;
					int size = list.size();

					for (int i = 1; i < size; i++) {
						long pid = list.get(i).pid;

						RegionDO obj = dbUtils.findFirst(Selector
								.from(RegionDO.class)
								.where("cid", "=", pid));

						if (obj == null) {
							id = pid;
							break;
						}
					}

					// The top-level list is the rows with pid -1, followed by the rows whose pid
					// is id.
					List<RegionDO> first = dbUtils.findAll(Selector
							.from(RegionDO.class).where("pid", "=", -1));

					Constants.regionList = dbUtils.findAll(Selector
							.from(RegionDO.class).where("pid", "=", id));
					
					if (Constants.regionList != null) {
						Constants.regionList.addAll(0, first);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
		case 34:
		case 35: 
			if (msg.arg1 == 10001 && msg.obj != null) {
				// The reply replaces the shared type list used by the type popup.
				Constants.shopTypeList = (List) msg.obj;
			}
			break;
		case 36:
		case 37: {
			if (msg.arg1 == 10001) {
				Object result = msg.obj;

			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
