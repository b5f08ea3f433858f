/*
 * Runs a keyword shop search over a two-page pager that the user cannot swipe, together with a row
 * of tappable search-history entries and three filter tabs. A search is submitted from the
 * keyboard's search action or the title layout's callback. Submitting stores the trimmed keyword
 * and either moves the pager to page 1, whose change-finished callback starts a refresh, or
 * refreshes directly when page 1 is already showing. getShopList builds a POST request from the
 * keyword, the filter pop-up's current region, type and sort choices and the adapter's page index,
 * then replaces or extends the shared shop list. Back handling returns from page 1 to page 0
 * before the activity closes.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.HomeListListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;
import cn.britevan.hme.popwindow.ChooseShopFilterPopWindow;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.SearchHistoryUtils;
import cn.britevan.hme.utils.ViewUtil;
import cn.britevan.hme.view.AutoEnterLayout;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.MyViewPager;
import cn.britevan.hme.view.SearchTitleLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends OldBaseActivity {

	@ViewInject(R.id.search_title_search_edit)
	private EditText mKeyWordEidt;
	@ViewInject(R.id.search_title_search_stl)
	private SearchTitleLayout mSearchTitleLayout;

	@ViewInject(R.id.search_myviewpager)
	private MyViewPager mViewPager;
	@ViewInject(R.id.search_history_ael)
	private AutoEnterLayout mAutoEnterLayout;
	/**
	 * Loaded by refreshSearchHistory; entry i is shown by child view i of mAutoEnterLayout, and
	 * mHistoryClickListener depends on that matching order.
	 */
	private List<String> mSearchHistoryList;
	/**
	 * Trimmed keyword of the last submitted search; when empty, no keyWord parameter is sent and
	 * the search runs on the filters alone.
	 */
	private String mKeyWord = "";

	/**
	 * Shared with mAdapter. A refresh clears it and a load-more appends to it, and item clicks
	 * index into it.
	 */
	private List<ShopDO> mShopList;
	private HomeListListAdapter mAdapter;
	@ViewInject(R.id.search_listview)
	private MyListView1 mListView;

	@ViewInject(R.id.search_filter_lin)
	private LinearLayout mFilterLayout;
	@ViewInject(R.id.search_filter_area)
	private TextView mFilterArea;
	@ViewInject(R.id.search_filter_class)
	private TextView mFilterClass;
	@ViewInject(R.id.search_filter_nearest)
	private TextView mFilterNear;
	private ChooseShopFilterPopWindow mFilterPopWindow;

	/**
	 * Set only by goSearch and cleared once a response appends rows, so pull-to-refresh, load-more
	 * and filter changes never add history entries themselves.
	 */
	private boolean isSearchClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		initView();
		initListener();
		refreshSearchHistory();
	}

	private void initView() {
		// Touch paging is disabled, so only code in this class switches between page 0 and page 1.
		mViewPager.setTouchAble(false);

		mShopList = new ArrayList<ShopDO>();
		mAdapter = new HomeListListAdapter(this, mShopList);
		mListView.setAdapter(mAdapter);
		mListView.addHeaderView(ViewUtil.getNoneView(this, CommonUtils.dip2px(this, 10)));

		mFilterPopWindow = new ChooseShopFilterPopWindow(this);
		// The filter pop-up opens below the filter bar.
		mFilterPopWindow.setShowAtDownView(mFilterLayout);

		mViewPager.setCurrentPage(0);
	}

	private void initListener() {
		mKeyWordEidt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any action other than search returns false, leaving it to the editor's default
				// handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mSearchTitleLayout.dismiss(true, true);
					goSearch();
					handled = true;
				}
				return handled;
			}
		});

		mListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				// Refresh asks the adapter for the first page index, and load-more asks for the
				// next one.
				getShopList(true);
			}

			@Override
			public void onLoadMore() {
				getShopList(false);
			}
		});

		mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener() {

			@Override
			public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO) {
				// The index matches the one passed to mFilterPopWindow.show and setFilterSelected:
				// 0 area, 1 type, 2 sort. Only the tapped label changes, but the request reads all
				// three current selections from the pop-up.
				switch (who) {
				case 0:
					mFilterArea.setText(regionDO.name);
					break;
				case 1:
					mFilterClass.setText(shopTypeDO.name);
					break;
				case 2:
					mFilterNear.setText(sortDO.value);
					break;
				}
				getShopList(true);
			}
		});

		mViewPager.addOnChangeItemListener(new MyViewPager.OnChangeItemListener() {
			@Override
			public void onChangeFinished(int currentPage) {
				// Only arriving on page 1 loads shops, so the page switch in goSearch is what
				// starts the first search.
				if (currentPage == 1) {
					getShopList(true);
				}
			}
		});

		mSearchTitleLayout.setSearchTitleLayoutListener(new SearchTitleLayout.SearchTitleLayoutListener() {
			@Override
			public void OnSearch(String keyword) {
				goSearch();
			}

			@Override
			public void OnEdittextChange(CharSequence text) {
				// Clearing the search text returns to page 0, but only when page 1 is showing.
				if (text.length() == 0 && mViewPager.getCurrentPage() != 0) {
					mViewPager.setCurrentPage(0, true);
				}
			}
		});

		mAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
			@Override
			public void itemClick(final int position) {
				// For logged-in users the account is checked first; an invalid account only gets a
				// toast and no navigation. Both branches bounds-check the position before reading
				// mShopList.
				if (MyApplication.isLogin()) {
					CheckUserValidityUtils.check(SearchActivity.this, new CheckUserValidityListener() {
						@Override
						public void validity() {
							if (position >= 0 && position < mShopList.size()) {
								Intent intent = new Intent();
								intent.putExtra("shopId", mShopList.get(position).shopId);
								intent.setClass(SearchActivity.this, ShopDetailsActivity.class);
								startActivity(intent);
							}
						}

						@Override
						public void notValidity() {
							toast("您的账户已失效，请重新登录");
						}
					});
				} else {
					if (position >= 0 && position < mShopList.size()) {
						Intent intent = new Intent();
						intent.putExtra("shopId", mShopList.get(position).shopId);
						intent.setClass(SearchActivity.this, ShopDetailsActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	// 搜索
	private void goSearch() {
		// Marks the coming request as user-submitted, so its keyword is saved to history if the
		// search returns rows.
		isSearchClick = true;
		CommonUtils.hideSoftInput(this);
		// The keyword is captured here, and later pages and refreshes reuse it even if the edit
		// text changes afterwards.
		mKeyWord = mKeyWordEidt.getText().toString().trim();
		// On page 0, the page change alone triggers loading through onChangeFinished; calling
		// getShopList here as well would send two requests.
		if (mViewPager.getCurrentPage() == 0) {
			mViewPager.setCurrentPage(1, true);
		} else {
			getShopList(true);
		}
	}

	// 刷新搜索历史
	private void refreshSearchHistory() {
		// Chips are rebuilt from scratch on every call, so clearing the history and refreshing
		// leaves no stale views.
		mSearchHistoryList = SearchHistoryUtils.getSearchHistoryList();
		// The heading and the clear-history control are hidden together when there is no history.
		if (mSearchHistoryList.size() > 0) {
			findViewById(R.id.search_text_searched).setVisibility(View.VISIBLE);
			findViewById(R.id.search_text_clear_history).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.search_text_searched).setVisibility(View.GONE);
			findViewById(R.id.search_text_clear_history).setVisibility(View.GONE);
		}

		mAutoEnterLayout.removeAllViews();
		int Margin_5dp = CommonUtils.dip2px(this, 5);
		int Padding_8dp = CommonUtils.dip2px(this, 8);
		int Padding_3dp = CommonUtils.dip2px(this, 3);
		float size = getResources().getDimensionPixelSize(R.dimen.sp15);
		for (int j = 0; j < mSearchHistoryList.size(); j++) {
			TextView tView = new TextView(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Margin_5dp, Margin_5dp, Margin_5dp, Margin_5dp);
			tView.setLayoutParams(lp);
			tView.setPadding(Padding_8dp, Padding_3dp, Padding_8dp, Padding_3dp);
			tView.setBackgroundResource(R.drawable.button_out_r_in_w);
			tView.setTextColor(getResources().getColor(R.color.commmon_title_bg));
			tView.setTextSize(15);
			tView.setText(mSearchHistoryList.get(j));
			tView.setOnClickListener(mHistoryClickListener);
			mAutoEnterLayout.addView(tView);
		}
	}

	@OnClick({ R.id.com_title_back, R.id.search_title_search_edit, R.id.search_text_clear_history, R.id.search_filter_fra_area, R.id.search_filter_fra_class,
			R.id.search_filter_fra_nearest })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:// 返回
			// On page 1, back returns to page 0 and reopens the keyboard; on page 0 it closes the
			// activity.
			if (mViewPager.getCurrentPage() == 1) {
				mSearchTitleLayout.show(true, true);
				mViewPager.setCurrentPage(0, true);
				CommonUtils.showSoftInputDelayed(this, mKeyWordEidt);
			} else {
				Back();
			}
			break;

		case R.id.search_title_search_edit:
			if (mViewPager.getCurrentPage() == 1) {
				mSearchTitleLayout.show(true, true);
				mViewPager.setCurrentPage(0, true);
				CommonUtils.showSoftInputDelayed(this, mKeyWordEidt);
			}
			break;

		case R.id.search_text_clear_history:
			// Clears the stored history and then rebuilds the chips, which also hides the heading
			// and the clear control.
			SearchHistoryUtils.clearSearchHistory();
			refreshSearchHistory();
			break;

		case R.id.search_filter_fra_area:
			// The tapped tab's corner icon is highlighted before its pop-up section opens.
			setFilterSelected(0);
			mFilterPopWindow.show(0);
			break;
		case R.id.search_filter_fra_class:
			setFilterSelected(1);
			mFilterPopWindow.show(1);
			break;
		case R.id.search_filter_fra_nearest:
			setFilterSelected(2);
			mFilterPopWindow.show(2);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like the title back button but does not reopen the keyboard;
		// the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mViewPager.getCurrentPage() == 1) {
				mSearchTitleLayout.show(true, true);
				mViewPager.setCurrentPage(0, true);
			} else {
				Back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// The keyboard is shown only after base initialization finishes, so the edit box can take
		// input as soon as the screen opens.
		CommonUtils.showSoftInputDelayed(this, mKeyWordEidt);
	}

	@Override
	public void Back() {
		super.Back();
		CommonUtils.hideSoftInput(this);
	}

	// 点击搜索历史
	private View.OnClickListener mHistoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds the tapped chip's index by view identity, which works because the chips were
			// added in the same order as mSearchHistoryList.
			for (int i = 0; i < mAutoEnterLayout.getChildCount(); i++) {
				if (v == mAutoEnterLayout.getChildAt(i)) {
					// 直接设置搜索文本即可
					mSearchTitleLayout.setHistoryClick(mSearchHistoryList.get(i));
					break;
				}
			}
		}
	};

	/**
	 * Order matches the filter indexes 0 area, 1 type, 2 sort that setFilterSelected receives.
	 */
	private int[] FilterCorners = { R.id.homelist_filter_area_cor, R.id.homelist_filter_class_cor, R.id.homelist_filter_nearest_cor };

	private void setFilterSelected(int index) {
		// Exactly one corner shows the selected icon, and the others are reset.
		for (int i = 0; i < FilterCorners.length; i++) {
			ImageView iv = (ImageView) mFilterLayout.findViewById(FilterCorners[i]);
			if (index == i) {
				iv.setImageResource(R.drawable.homelist_filter_cornered);
			} else {
				iv.setImageResource(R.drawable.homelist_filter_corner);
			}
		}
	}

	/**
	 * 获取商铺列表
	 */
	private void getShopList(final boolean isRefresh) {
		// A loading indicator is shown for every request, and both callbacks dismiss it.
		MyApplication.showLoading(this);

		final Map<String, Object> param = new HashMap<String, Object>();
		param.put("location", MyApplication.getUserInfo().getBaiduLocation());
		param.put("pageNum", mAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter.perPageCount);
		param.put("busTypeId", "1");
		if (mKeyWord != null && !"".equals(mKeyWord)) {
			param.put("keyWord", mKeyWord);
		}
		param.put("userId", MyApplication.getUserInfo().getUserId());
		// The region code "all" and the type id -1 are treated as no filter, so those parameters
		// are left out.
		if (mFilterPopWindow.mRegionDO != null && !"all".equals(mFilterPopWindow.mRegionDO.code)) {
			param.put("areaCode", mFilterPopWindow.mRegionDO.code);
		}
		if (mFilterPopWindow.mShopTypeDO != null && mFilterPopWindow.mShopTypeDO.id != -1) {
			param.put("typeIds", mFilterPopWindow.mShopTypeDO.id);// 要查询的类型
		}
		// With no sort chosen, the request asks for DISTANCE ordering.
		if (mFilterPopWindow.mSortDO != null) {// 排序信息
			Map<String, Object> sortMap = new HashMap<String, Object>();
			sortMap.put("sortEnum", mFilterPopWindow.mSortDO.stringKey);
			param.put("shopSorter", sortMap);
		} else {// 默认按距离
			Map<String, Object> sortMap = new HashMap<String, Object>();
			sortMap.put("sortEnum", "DISTANCE");
			param.put("shopSorter", sortMap);
		}

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/shop/search-shop-list.api", param, new String[] {}, new HttpCallback() {
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(SearchActivity.this);
				toast(msg);
				mListView.onRefreshComplete();
				// Only this exact server message is treated as an empty result: the list is
				// cleared, the page index goes back to 1 and the footer shows no more. Any other
				// error keeps the current rows.
				if (msg.equals("未能找到合适的数据")) {
					mShopList.clear();
					mAdapter.PageIndex = 1;
					mAdapter.notifyDataSetChanged();
					mListView.setFooterNoMore();
				}
			}

			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(SearchActivity.this);
				mListView.onRefreshComplete();
				try {
					JSONObject data = new JSONObject(json.getString("data"));
					List<ShopDO> temps = (List<ShopDO>) JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<ShopDO>>() {}.getType());
					// An empty page clears the rows only on refresh, while load-more keeps the
					// existing ones. In both cases the page index is reset to 1 and the footer
					// shows no more.
					if (temps == null || temps.size() == 0) {
						if (isRefresh) {
							mShopList.clear();
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.PageIndex = 1;
						mListView.setFooterNoMore();
					} else {
						if (isRefresh) {
							mShopList.clear();
						}
						// The total is compared with the list size before this page is appended
						// (a refresh clears the list first), and again after it, so the footer says
						// no more as soon as the last row has arrived.
						if (data.getInt("totalCount") == mShopList.size()) {
							mListView.setFooterNoMore();
						} else {
							// The page index advances only when rows are actually appended.
							// Example: with totalCount 25 and pages of 10, the sizes go 10, 20 and
							// 25, and the footer switches to no more after the third page.
							mAdapter.PageIndex++;
							mShopList.addAll(temps);
							mAdapter.notifyDataSetChanged();
							if (data.getInt("totalCount") <= mShopList.size()) mListView.setFooterNoMore();
							// History is written only after a user-submitted search has appended
							// rows, so a search with no results keeps the flag set.
							if (isSearchClick) {
								SearchHistoryUtils.putSearchHistory(mKeyWord);
								isSearchClick = false;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
