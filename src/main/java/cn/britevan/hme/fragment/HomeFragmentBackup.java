/*
 * Shows a shop list with an auto-scrolling banner carousel and sort and type filter popups on top.
 * onCreateView fires several signed requests (banner, shop list, shop types, sort list, regions)
 * through Request, each bound to a Handler that calls back into this fragment. handleMessage
 * switches on msg.what: it rebuilds the banner header, refills the HomeAdapter, or stores shop
 * types in Constants. Popup choices update sortKey or shopCateId and call filter(), which requests
 * the shop list again with those criteria. The banner pager reports an effectively endless page
 * count and maps each position to an image modulo the image count; a Runnable posted on the
 * handler advances it, is removed in onPause and onDestroy, and is posted again in onResume and
 * after each redraw.
 */
package cn.britevan.hme.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.HomeAdapter;
import cn.britevan.hme.components.AreaFilterPopupView;
import cn.britevan.hme.components.FilterPopupView;
import cn.britevan.hme.components.FixedSpeedScroller;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.components.MyProgressDialog;
import cn.britevan.hme.components.TypeFilterPopupView;
import cn.britevan.hme.model.BannerDO;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.BannerBuild;
import cn.britevan.hme.request.builder.RegionListBuild;
import cn.britevan.hme.request.builder.ShopListBuild;
import cn.britevan.hme.request.builder.ShopTypeListBuild;
import cn.britevan.hme.request.builder.SortListBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback because the handler is built with this, so every request builder's
 * reply lands in handleMessage on the main thread.
 */
public class HomeFragmentBackup extends Fragment implements Handler.Callback{
	@ViewInject(R.id.listview_home)
	private MyListView listview;
	@ViewInject(R.id.search_ly)
	private RelativeLayout search_ly;
	/**
	 * Both headers are removed and re-added by drawView so that the banner always sits above the
	 * filter row.
	 */
	private View pagerHeader = null;
	private View filterView = null;
	private ViewPager viewPager = null;
	private List<ImageView> mImageViews;
	@ViewInject(R.id.home_filter)
	private LinearLayout home_filter;
	private FilterPopupView popupView = null;
	private AreaFilterPopupView areaPopupView = null;
	private TypeFilterPopupView typePopupView = null;
	private Handler handler = null;
	@ViewInject(R.id.search_key)
	private EditText search_key;
	/**
	 * One indicator dot per banner; index i matches mImageViews index i, and pager positions are
	 * reduced modulo the image count before use.
	 */
	private ImageView[] tips;

	private int visibleLastIndex = 0;
	private LayoutInflater mInflater = null;
	private static final int TIME = 2000;
	/**
	 * A value of -1, or an empty sortKey, means no criterion, and filter() then leaves that key
	 * out of the request JSON.
	 */
	private long shopCateId = -1;
	private long regionCode = -1;
	private String sortKey = "";
	private HomeAdapter adapter = null;
	/**
	 * The clicked position indexes Constants.filterList, and that entry's tag becomes the sort key
	 * sent by filter().
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popupView.getPopupWindow().dismiss();
			sortKey = Constants.filterList.get(position).tag;
			filter();
		}
	};
	/**
	 * Dismisses the area popup and requests the list again with the criteria already stored.
	 */
	private AdapterView.OnItemClickListener areaPopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			areaPopupView.getPopupWindow().dismiss();
			filter();
		}
	};
	/**
	 * The clicked position indexes Constants.shopTypeList, so the list must not change between
	 * showing the popup and the click.
	 */
	private AdapterView.OnItemClickListener typePopupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			typePopupView.getPopupWindow().dismiss();
			shopCateId = Constants.shopTypeList.get(position).id;
			filter();
		}
	};

	/**
	 * Tracks whether the last drag went on to settle; it is set on state 2, cleared on state 1,
	 * and read when the pager goes idle.
	 */
	private boolean isScrolled = false;
	/**
	 * Banner data from a what 18 or 19 reply; drawView builds the carousel from it and autoplay
	 * needs more than one item.
	 */
	private List<BannerDO> itemlist = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		ViewUtils.inject(this, view);
		mInflater = inflater;
		// Created before any builder, because each builder is given this handler to post its
		// result to.
		handler = new Handler(this);
		filterView = inflater.inflate(R.layout.home_top_filter, null);
		LinearLayout home_top_filter_area = (LinearLayout) filterView
				.findViewById(R.id.home_top_filter_area);
		LinearLayout home_top_filter_type = (LinearLayout) filterView
				.findViewById(R.id.home_top_filter_type);
		LinearLayout home_top_filter = (LinearLayout) filterView
				.findViewById(R.id.home_top_filter_order);
		home_top_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popups are created lazily on the first click and reused after that;
				// togglePopupView shows or hides the popup anchored at the clicked row.
				if (popupView == null) {
					popupView = new FilterPopupView(getActivity(),
							Constants.filterList, popupItemListener);
				}
				popupView.togglePopupView(v);
			}
		});
		home_top_filter_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typePopupView == null) {
					typePopupView = new TypeFilterPopupView(getActivity(),
							Constants.shopTypeList, typePopupItemListener);
				}
				typePopupView.togglePopupView(v);
			}
		});
		home_top_filter_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		listview.addHeaderView(filterView, null, false);
		// Pull-to-refresh ends at once with no new request.
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listview.onRefreshComplete("");
			}
		});
		// The adapter starts with no data until a shop list reply calls setData.
		adapter = new HomeAdapter(mInflater,null);
		listview.setAdapter(adapter);
		// The same time value goes into the MD5 input and into the "timestamp" field, so both
		// describe one instant.
		long time = System.currentTimeMillis();
		// request signature: MD5 over client number, version, timestamp and the shared key
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(time)
				.append("YOUR_MAC_KEY");
		String macmd5 = Tools.MD5(mac.toString());
		// One JSON object serves four requests; each gets its own builder and parameter map, and
		// toString() takes a snapshot of the object's contents as text at that moment.
		BannerBuild build = new BannerBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "1003");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
		ShopListBuild shopListBuild = new ShopListBuild(handler);
		Map<String, Object> shopListParam = new HashMap<String, Object>();
		shopListParam.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(shopListParam, 0, null, shopListBuild);
		ShopTypeListBuild shopTypeListBuild = new ShopTypeListBuild(handler);
		Map<String, Object> shopTypeListParam = new HashMap<String, Object>();
		shopTypeListParam.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(shopTypeListParam, 0, null, shopTypeListBuild);
		SortListBuild sortListBuild = new SortListBuild(handler);
		Map<String, Object> sortListParam = new HashMap<String, Object>();
		sortListParam.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(sortListParam, 0, null, sortListBuild);
		// The region request adds regionLevel to the MD5 input between version and time. obj is
		// changed only after the earlier requests have already taken their strings.
		String regionLevel = "1";
		StringBuffer regionMac = new StringBuffer();
		regionMac.append("1003").append(Constants.versionName).append(regionLevel).append(time)
				.append("YOUR_MAC_KEY");
		String md5=Tools.MD5(regionMac.toString());
		RegionListBuild regionBuild=new RegionListBuild(handler);
		Map<String, Object> regionParam = new HashMap<String, Object>();
		try {
			obj.put("mac", md5);
			obj.put("regionLevel", regionLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		regionParam.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(regionParam, 0, null, regionBuild);
		return view;
	}

	/**
	 * Requests the shop list with the current criteria; the progress dialog stays up until a what
	 * 20 or 21 reply dismisses it. Example: shopCateId 5, regionCode -1 and sortKey "x" give
	 * typeIds 5 and shopSorter {"sortEnum":"x"}, with no areaCode.
	 */
	private void filter() {
		MyProgressDialog.display(getActivity());
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName).append(time)
				.append("YOUR_MAC_KEY");
		String macmd5 = Tools.MD5(mac.toString());
		ShopListBuild shopListBuild = new ShopListBuild(handler);
		Map<String, Object> shopListParam = new HashMap<String, Object>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "1003");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
			if(shopCateId != -1)obj.put("typeIds", shopCateId);
			if(regionCode != -1)obj.put("areaCode", regionCode);
			if(!sortKey.equals(""))obj.put("shopSorter", new JSONObject().put("sortEnum", sortKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		shopListParam.put("jsonStr", obj.toString());
		Request.getInstance().reuqstData(shopListParam, 0, null, shopListBuild);
	}
	/**
	 * xUtils binds these ids to this method; the text and icon variants of each control share one
	 * case.
	 */
	@OnClick({ R.id.gosearch, R.id.scan, R.id.home_filter_order,
			R.id.home_filter_area, R.id.home_filter_type, R.id.search,
			R.id.search_back,R.id.gosearch_icon,R.id.scan_icon,R.id.search_icon,R.id.search_back_icon })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.gosearch:
		case R.id.gosearch_icon:
			search_ly.setVisibility(View.VISIBLE);
			break;
		case R.id.scan:
		case R.id.scan_icon:
			// Chooses panel 13 when loginRandCode is non-empty and panel 2 otherwise.
			if(Constants.loginRandCode != null && !Constants.loginRandCode.equals(""))PanelManage.getInstance().PushView(13, null);
			else PanelManage.getInstance().PushView(2, null);
			break;
		case R.id.home_filter_area:
			break;
		case R.id.home_filter_type:
			if (typePopupView == null) {
				typePopupView = new TypeFilterPopupView(getActivity(),
						Constants.shopTypeList, typePopupItemListener);
			}
			// Anchored at home_filter, the bar pinned above the list, instead of at the filter row
			// inside the list header.
			typePopupView.togglePopupView(home_filter);
			break;
		case R.id.home_filter_order:
			if (popupView == null) {
				popupView = new FilterPopupView(getActivity(),
						Constants.filterList, popupItemListener);
			}
			popupView.togglePopupView(home_filter);
			break;
		case R.id.search_back:
		case R.id.search_back_icon:
			search_ly.setVisibility(View.GONE);
			break;
		case R.id.search:
		case R.id.search_icon:
			// A null or whitespace-only key only shows a toast; otherwise the search layer closes
			// and the trimmed key goes to panel 6 under "search_key".
			if (search_key.getText() == null
					|| search_key.getText().toString().trim().equals("")) {
				ShowMessage.TostMsg("请输入关键字");
			} else {
				search_ly.setVisibility(View.GONE);
				Bundle bd = new Bundle();
				bd.putString("search_key", search_key.getText().toString()
						.trim());
				PanelManage.getInstance().PushView(6, bd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the banner header from itemlist. If the list is empty, neither header is added
	 * back, because the re-adding happens inside the size check.
	 */
	private void drawView() {
		if (listview != null)
			listview.onRefreshComplete("");
		if (pagerHeader != null)
			listview.removeHeaderView(pagerHeader);
		if (filterView != null)
			listview.removeHeaderView(filterView);
		if (itemlist != null && itemlist.size() > 0) {
			pagerHeader = mInflater.inflate(R.layout.view_pager, null);
			LinearLayout group = (LinearLayout) pagerHeader
					.findViewById(R.id.viewGroup);
			viewPager = (ViewPager) pagerHeader.findViewById(R.id.viewPager);
			// The pager height is fixed at 144 dp, converted to pixels for the device density.
			viewPager.getLayoutParams().height = Tools.dip2px(
					MyApplication.context, 144);

			int size = itemlist.size();
			tips = new ImageView[size];
			// Each dot is 10 by 10 dp with a 5 dp left gap, and the first dot starts selected.
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Tools.dip2px(MyApplication.context, 10),
						Tools.dip2px(MyApplication.context, 10));
				params.leftMargin = Tools
						.dip2px(MyApplication.context, 5);
				imageView.setLayoutParams(params);
				tips[i] = imageView;
				if (i == 0) {
					tips[i].setBackgroundResource(R.drawable.dot_selected);
				} else {
					tips[i].setBackgroundResource(R.drawable.dot_none);
				}
				group.addView(imageView);
			}

			mImageViews = new ArrayList<ImageView>();
			for (int i = 0; i < size; i++) {
				BannerDO obj = itemlist.get(i);
				ImageView imageView = new ImageView(getActivity());
				mImageViews.add(imageView);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The default drawable shows until ImageLoader has loaded imagePath with
				// options_h.
				imageView.setImageResource(R.drawable.banner_default);
				ImageLoader.getInstance().displayImage(obj.imagePath,
						imageView, Constants.options_h);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bd = new Bundle();
						bd.putLong("shopid", 1);
						PanelManage.getInstance().PushView(
								3, bd);
					}
				});
			}

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Reduces the page to a dot index; for example, with 3 images page 301 selects
					// dot 1.
					setImageBackground(position % mImageViews.size());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// These states are the ViewPager idle, dragging and settling values. On idle
					// after a drag that did not settle, the code jumps from the last page to 0 or
					// from page 0 to the last page.
					switch (state) {

					case 0:
						if (viewPager.getCurrentItem() == viewPager
								.getAdapter().getCount() - 1 && !isScrolled) {
							viewPager.setCurrentItem(0);
						} else if (viewPager.getCurrentItem() == 0
								&& !isScrolled) {
							viewPager.setCurrentItem(viewPager.getAdapter()
									.getCount() - 1);
						}
						break;
					case 1:
						isScrolled = false;
						break;
					case 2:
						isScrolled = true;
						break;
					}
				}
			});
			// Starting at size*100 leaves room to swipe backwards; with 3 images it starts at page
			// 300, and 300 % 3 = 0 matches the first dot being selected.
			viewPager.setCurrentItem(mImageViews.size() * 100);
			// swap in a fixed-speed scroller through reflection to slow down page changes
			try {
				// If the field lookup or assignment throws, the stack trace is printed and the
				// pager keeps its default scroller.
				Field mScroller;
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						viewPager.getContext(), new LinearInterpolator());
				// Each page change then takes 300 ms with linear motion.
				scroller.setmDuration(300);
				mScroller.set(viewPager, scroller);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			// Added in this order so the banner sits above the filter row.
			listview.addHeaderView(pagerHeader, null, false);
			listview.addHeaderView(filterView, null, false);
			listview.setHeaderDividersEnabled(false);
			// Shows the pinned home_filter bar once the in-list filter row has scrolled away. The
			// threshold is index 1 with at most one header and index 2 otherwise; for example,
			// with two headers, firstVisibleItem 3 shows the bar.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Keeps MyListView's own firstItemIndex in step with the scroll position.
					listview.firstItemIndex = firstVisibleItem;
					visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
					if (listview.getHeaderViewsCount() <= 1) {
						if (listview.firstItemIndex <= 1) {
							home_filter.setVisibility(View.GONE);
						}else{
							home_filter.setVisibility(View.VISIBLE);
						}
					}else{
						if (listview.firstItemIndex <= 2) {
							home_filter.setVisibility(View.GONE);
						}else{
							home_filter.setVisibility(View.VISIBLE);
						}
					}

				}

			});
		}
		

		// Autoplay runs only for two or more banners. Removing the old callback first keeps a
		// single self-posting chain.
		if (itemlist != null && itemlist.size() > 1) {
			handler.removeCallbacks(viewpagerRunnable);
			initRunnable();
		}
	}

	public void onResume() {
		super.onResume();
		// Autoplay restarts on return, because onPause removed the pending callback.
		if (itemlist != null && itemlist.size() > 1) {
			handler.removeCallbacks(viewpagerRunnable);
			initRunnable();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 10001 is treated as a reply carrying data; any other value takes the failure
		// branches.
		switch (msg.what) {
		case 18:
		case 19:
			if (msg.arg1 == 10001) {
				if(msg.obj != null){
					itemlist = (List<BannerDO>) msg.obj;
					drawView();
				}else{
					if (listview != null)
						listview.onRefreshComplete("");
					MyLog.Loge("---", "获取banner为空");
				}
					
			} else {
				if (listview != null)
					listview.onRefreshComplete("");
				MyLog.Loge("---", "获取banner为空");
			}
			break;
		case 20:
		case 21:
			
			// Dismissed on every what 20 or 21 outcome, so the dialog shown by filter() is always
			// closed.
			MyProgressDialog.Dismiss();
			if (msg.arg1 == 10001) {
				if(msg.obj != null){
					final List<ShopDO> list = (List<ShopDO>) msg.obj;
					if (adapter == null) {
						adapter = new HomeAdapter(mInflater, list);
						listview.setAdapter(adapter);
					} else {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
					// The listener is replaced on each load so it reads the newest list. Positions
					// are offset by the header count; with two headers, position 2 maps to list
					// index 0.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position >= listview.getHeaderViewsCount()) {
								
								Bundle bd = new Bundle();
								bd.putLong(
										"shopid",
										list.get(position
												- listview
														.getHeaderViewsCount()).shopId);
								PanelManage.getInstance().PushView(
										3, bd);
							}
						}
						
					});
				}else{
					// A reply without data, or a failed reply, clears the list shown before the
					// toast.
					if(adapter != null){
						adapter.setData(null);
						adapter.notifyDataSetChanged();
					}
					ShowMessage.TostMsg("未能找到合适的数据");
				}
			}else {
				if(adapter != null){
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				ShowMessage.TostMsg("未能找到合适的数据");
			}
			break;
		case 1:
			// For what 1, a toast is shown only when arg1 is 10003.
			if (msg.arg1 == 10003) {
				ShowMessage.TostMsg("网络出错,请检查网络");
			} 
			break;
		case 34:	
		case 35:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Stored globally; since the type popup is created lazily, a popup first opened
				// after this reply uses the new list.
				Constants.shopTypeList = (List) msg.obj;
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}
	/**
	 * Each run moves one page forward, wraps to 0 when it reaches the count, and posts itself
	 * again every TIME ms until removeCallbacks stops it.
	 */
	protected void initRunnable() {
		viewpagerRunnable = new Runnable() {
			public void run() {
				int nowIndex = viewPager.getCurrentItem();
				int count = viewPager.getAdapter().getCount();
				if (nowIndex + 1 >= count) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(nowIndex + 1);
				}
				

				handler.postDelayed(viewpagerRunnable, TIME);
			}
		};
		handler.postDelayed(viewpagerRunnable, TIME);
	}

	private Runnable viewpagerRunnable;

	/**
	 * Reports Integer.MAX_VALUE pages and backs each position with mImageViews[position % size],
	 * so the same ImageView can serve several positions.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews.get(position
					% mImageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view may still sit in the pager for another position that maps to it (with 2
			// images, positions 300 and 302 both map to view 0), so it is detached before it is
			// added again.
			if (mImageViews.get(position % mImageViews.size()).getParent() != null) {
				((ViewPager) mImageViews.get(position % mImageViews.size())
						.getParent()).removeView(mImageViews.get(position
						% mImageViews.size()));
			}
			((ViewPager) container).addView(mImageViews.get(position
					% mImageViews.size()), 0);
			return mImageViews.get(position % mImageViews.size());
		}
	}

	/**
	 * Marks exactly the dot at selectItems as selected and resets all the others.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.dot_selected);
			} else {
				tips[i].setBackgroundResource(R.drawable.dot_none);
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Stops autoplay while the fragment is not visible.
		if (handler != null)
			handler.removeCallbacks(viewpagerRunnable);
	}

	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(viewpagerRunnable);
			// Clearing the handler after removing the callback stops the autoplay chain for good.
			handler = null;
		}
	}
}
