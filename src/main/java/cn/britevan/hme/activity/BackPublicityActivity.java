/*
 * Shows two paged lists of reward records from the last seven days, one per pager tab. The first
 * list is fetched from the lineup-rebate endpoint and the second from the lucky-rebate endpoint.
 * Each list is an ArrayList shared with its own BackPublicityListAdapter, so the network callbacks
 * change the list in place and then notify that adapter. Pull-to-refresh and load-more on each
 * list call the matching fetch method. The first tab loads in initFinish and the second only when
 * the pager first settles on it; tapping a row opens ShopDetailsActivity for that row's shop.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.BackPublicityListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.BackPublicityInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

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

public class BackPublicityActivity extends OldBaseActivity {
	@ViewInject(R.id.my_collect_shop_listview)
	private MyListView1 mIncomeListView1;
	@ViewInject(R.id.my_collect_dish_listview)
	private MyListView1 mIncomeListView2;
	@ViewInject(R.id.userinfo_viewpager)
	private TitleCropViewPager mViewPager;
	@ViewInject(R.id.userinfo_scroll_bar)
	private HorizontalScrollBar mBar;
	@ViewInject(R.id.userinfo_ptcv)
	private PagerTitleCropView mTitleCropView;
	private BackPublicityListAdapter mAdapter1;
	private BackPublicityListAdapter mAdapter2;
	/**
	 * Backing lists handed to the adapters; they are filled and cleared in place and never
	 * reassigned, so the adapters keep seeing current data.
	 */
	private List<BackPublicityInfo> mIncomeList1;
	private List<BackPublicityInfo> mIncomeList2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_publicity);
		initView();
		initListener();
		setRightFling(false);
	}
	private void initView()
	{
		setTextString(R.id.com_title_title, "奖励公示");
		
		mViewPager.setHorizontalScrollBar(mBar);
		mViewPager.setPagerTitleCropView(mTitleCropView);
		
		mIncomeList1 = new ArrayList<BackPublicityInfo>();
		mIncomeList2 = new ArrayList<BackPublicityInfo>();
		mAdapter1 = new BackPublicityListAdapter(this, mIncomeList1, 1);
		mAdapter2 = new BackPublicityListAdapter(this, mIncomeList2, 2);
		mIncomeListView1.setAdapter(mAdapter1);
		mIncomeListView2.setAdapter(mAdapter2);
	}
	private void initListener()
	{
		// Refresh passes true so the callback clears list 1 before adding the reply; load more
		// passes false so the reply is appended.
		mIncomeListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
			
				@Override
				public void onRefresh() {
					getQueueList(true);
					
				}
				
				@Override
				public void onLoadMore() {
					getQueueList(false);
				}
			});
		mIncomeListView2.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
			
				@Override
				public void onRefresh() {
					getLotteryList(true);
					
				}
				
				@Override
				public void onLoadMore() {
					getLotteryList(false);
				}
			});
		mIncomeListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the ListView count header rows, so they are subtracted: with one
				// header, a tap at position 3 is list item 2. Taps on headers or the footer fall
				// outside the range check and are ignored.
				int realIndex = arg2 - mIncomeListView1.getHeaderViewsCount();
				if (mIncomeList1.size() != 0&&realIndex>=0&&realIndex<mIncomeList1.size()) {
					Intent i = new Intent();
					i.putExtra("shopId", Long.parseLong(mIncomeList1.get(realIndex).getShopId()));
					i.setClass(BackPublicityActivity.this, ShopDetailsActivity.class);
					startActivity(i);
				}
			}
		});
		mIncomeListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int realIndex = arg2 - mIncomeListView2.getHeaderViewsCount();
				if (mIncomeList2.size() != 0&&realIndex>=0&&realIndex<mIncomeList2.size()) {
					Intent i = new Intent();
					i.putExtra("shopId", Long.parseLong(mIncomeList2.get(realIndex).getShopId()));
					i.setClass(BackPublicityActivity.this, ShopDetailsActivity.class);
					startActivity(i);
				}
			}
		});
		mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {

			@Override
			public void onChangeFinished(int currentPage) {

				// Page 1 is the second tab; it is fetched only when shown with an empty list, so
				// switching back later keeps what was loaded. Page 0 needs nothing here because
				// initFinish loads it.
				switch (currentPage) {
				case 1:
					if (mIncomeList2.size()==0) {
						getLotteryList(true);
					}
					break;
				}
			}
		});
	}
	@OnClick(value= {R.id.com_title_back})
	public void ClickMethod(View view)
	{
		switch (view.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		default:
			break;
		}
	}
	/**
	 * Loads the first tab's first page; the second tab waits until the pager shows it.
	 */
	public void initFinish() {
		super.initFinish();
		getQueueList(true);
	}
	private void getLotteryList(final boolean isRefresh)
	{
		Map<String, Object> param = new HashMap<>();
		// getPageIndex(isRefresh) supplies the page number to send. PageIndex is advanced in the
		// callback only when a non-empty page arrives, so an empty reply leaves the next request
		// asking for the same page.
		param.put("pageNum", mAdapter2.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter2.perPageCount);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/get-last7days-lucky-rebate.api", param, new String[]{},
				new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						toast(msg);
						// End the list's refresh or load state on failure as well as on success.
						mIncomeListView2.onRefreshComplete();
					}
					
					@Override
					public void onBack(JSONObject json) {
						mIncomeListView2.onRefreshComplete();
						try {
							List<BackPublicityInfo> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<List<BackPublicityInfo>>(){}.getType());
							// An empty page changes nothing, so a refresh that returns no rows
							// keeps the old rows on screen.
							if (temps!=null&&temps.size()!=0) {
								if (isRefresh) {
									mIncomeList2.clear();
								}
								mAdapter2.PageIndex++;
								mIncomeList2.addAll(temps);
								mAdapter2.refreshData();
								mAdapter2.refreshMaxDate();
								mAdapter2.notifyDataSetChanged();
							}
							// A short page marks the end: with perPageCount 10, a reply of 7 rows,
							// or a null list, shows the no-more footer, while exactly 10 rows
							// leaves load more enabled.
							if (temps == null || temps.size() < mAdapter2.perPageCount) {
								mIncomeListView2.setFooterNoMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Same paging flow as getLotteryList, but for list 1 and without the refreshMaxDate call.
	 */
	private void getQueueList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<>();
		param.put("pageNum", mAdapter1.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter1.perPageCount);
		
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/order/get-last7days-lineup-rebate.api", param, new String[]{},
				new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						toast(msg);
						mIncomeListView1.onRefreshComplete();
					}
					
					@Override
					public void onBack(JSONObject json) {
						mIncomeListView1.onRefreshComplete();
						try {
							List<BackPublicityInfo> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<List<BackPublicityInfo>>(){}.getType());
							if (temps!=null&&temps.size()!=0) {
								if (isRefresh) {
									mIncomeList1.clear();
								}
								mAdapter1.PageIndex++;
								mIncomeList1.addAll(temps);
								mAdapter1.refreshData();
								mAdapter1.notifyDataSetChanged();
							}
							if (temps == null || temps.size() < mAdapter1.perPageCount) {
								mIncomeListView1.setFooterNoMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	

}
