/*
 * Shows the user's followed shops and dishes as two paged, pull-to-refresh lists on a swipeable
 * pager, and lets the user open or unfollow an entry. The shop list loads when initFinish runs.
 * The dish list loads each time the pager settles on its second page. Each load posts the
 * adapter's page number and the user's credentials, then merges the returned page into a list that
 * the adapter also holds. An unfollow request removes the matching row locally only after the
 * server answers with a non-empty message.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyCollectDishListAdapter;
import cn.britevan.hme.adapter.MyCollectShopListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CollectDishInfo;
import cn.britevan.hme.model.CollectShopInfo;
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

public class MyCollectActivity extends OldBaseActivity {

	@ViewInject(R.id.my_collect_shop_listview)
	private MyListView1 mShopListView1;
	@ViewInject(R.id.my_collect_dish_listview)
	private MyListView1 mDishListView1;
	@ViewInject(R.id.userinfo_viewpager)
	private TitleCropViewPager mViewPager;
	@ViewInject(R.id.userinfo_scroll_bar)
	private HorizontalScrollBar mBar;
	@ViewInject(R.id.userinfo_ptcv)
	private PagerTitleCropView mTitleCropView;

	private MyCollectShopListAdapter mShopListAdapter;
	/**
	 * The adapter holds this same list, so the callbacks and removal helpers change it in place
	 * and then notify the adapter; assigning a new list would disconnect it from what is
	 * displayed.
	 */
	private List<CollectShopInfo> mShopList;

	private MyCollectDishListAdapter mDishListAdapter;
	/**
	 * Shared with the dish adapter in the same way as the shop list, so it is cleared and appended
	 * to in place, never reassigned.
	 */
	private List<CollectDishInfo> mDishList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_collect);
		// initView must run before initListener, because the listeners are attached to adapters
		// that initView creates.
		initView();
		initListener();
		setRightFling(false);
	}

	private void initView() {
		setTextString(R.id.com_title_title, "我的关注");

		mViewPager.setHorizontalScrollBar(mBar);
		mViewPager.setPagerTitleCropView(mTitleCropView);

		mShopList = new ArrayList<CollectShopInfo>();
		mShopListAdapter = new MyCollectShopListAdapter(this, mShopList);
		mShopListView1.setAdapter(mShopListAdapter);

		mDishList = new ArrayList<CollectDishInfo>();
		mDishListAdapter = new MyCollectDishListAdapter(this, mDishList);
		mDishListView1.setAdapter(mDishListAdapter);
	}

	private void initListener() {
		mShopListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				getCollectShopList(true);
			}

			@Override
			public void onLoadMore() {
				getCollectShopList(false);
			}
		});

		mDishListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				getCollectDishList(true);
			}

			@Override
			public void onLoadMore() {
				getCollectDishList(false);
			}
		});

		// The dish list is not fetched at startup; it loads, as a refresh, each time the pager
		// finishes settling on page 1.
		mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {

			@Override
			public void onChangeFinished(int currentPage) {
				// Pages are counted from zero, so 1 is the dish page; settling on page 0 does
				// nothing, because the shop list is loaded from initFinish and by its own pull
				// gestures.
				switch (currentPage) {
				case 1:
					getCollectDishList(true);
					break;
				default:
					break;
				}
			}
		});

		// The unfollow target type sent to the server is 2 for shops and 3 for dishes;
		// RemoveCollect later uses 3 to choose which local list to trim.
		mShopListAdapter
				.setCancelShopCollectListener(new MyCollectShopListAdapter.CancelShopCollectListener() {

					@Override
					public void cancel(long id) {
						RemoveCollect(2, id);
					}
				});

		mDishListAdapter
				.setCancelDishCollectListener(new MyCollectDishListAdapter.CancelDishCollectListener() {

					@Override
					public void cancel(long id) {
						RemoveCollect(3, id);
					}
				});

		mShopListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {

			@Override
			public void itemClick(int position) {
				// Ignores positions outside the current list, which can happen if the list has
				// shrunk since the row was drawn.
				if (position < 0 || position >= mShopList.size()) {
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("shopId", mShopList.get(position).id);
				intent.setClass(MyCollectActivity.this, ShopDetailsActivity.class);
				startActivity(intent);
			}
		});

		mDishListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {

			@Override
			public void itemClick(int position) {
				if (position < 0 || position >= mDishList.size()) {
					return;
				}

				// A dish row opens its shop's dish page rather than the dish itself, so the shop
				// id is stored app-wide and also passed in the intent, with inType 2.
				long id = mDishList.get(position).shopId;
				MyApplication.setAppShopId(id);
				Intent intent = new Intent();
				intent.putExtra("shopId", id);
				intent.putExtra("inType", 2);
				intent.setClass(MyCollectActivity.this, DishsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Removes only the first entry with a matching id, and the break stops iteration right after
	 * the index shift; if no entry matches, the list and adapter are left unchanged.
	 */
	private void removeAndRefreshShopList(long id) {
		for (int i = 0; i < mShopList.size(); i++) {
			if (mShopList.get(i).id == id) {
				mShopList.remove(i);
				mShopListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void removeAndRefreshDishList(long id) {
		for (int i = 0; i < mDishList.size(); i++) {
			if (mDishList.get(i).id == id) {
				mDishList.remove(i);
				mDishListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@OnClick(R.id.com_title_back)
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		BaseActivityManager.getIntance().popBetween(
				MainActivity.class.getSimpleName(), this);
		// First load of the shop list, as a refresh.
		getCollectShopList(true);
	}

	@SuppressWarnings("unchecked")
	private void getCollectShopList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The page number comes from the adapter's counter, which these callbacks increase only
		// after a non-empty page is added, so an empty or failed load leaves the counter in place
		// for the next attempt.
		param.put("pageNum", mShopListAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mShopListAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/get-attention-shop-list.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						mShopListView1.onRefreshComplete();
						// 错误过滤
						if (msg.equals("未能找到合适的数据")) {
							// For this one server message the list is emptied, the counter is set
							// back to 1 and the footer shows no more; any other error keeps the
							// rows already shown.
							mShopList.clear();
							mShopListAdapter.PageIndex=1;
							mShopListAdapter.notifyDataSetChanged();
							mShopListView1.setFooterNoMore();
						}
					}

					@Override
					public void onBack(JSONObject json) {
						mShopListView1.onRefreshComplete();
						try {
							JSONObject data = new JSONObject(json
									.getString("data"));
							List<CollectShopInfo> temps = (List<CollectShopInfo>) JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<CollectShopInfo>>() {
							}.getType());
							// totalCount is the server's total across all pages and is compared
							// with the accumulated list size, not with the size of this page.
							int count = data.getInt("totalCount");
							if (temps != null && temps.size() != 0) {
								if (isRefresh) {
									mShopList.clear();
								}
								// On refresh the old rows are cleared first, so the list holds
								// only pages fetched since that refresh.
								mShopListAdapter.PageIndex++;
								mShopList.addAll(temps);
								mShopListAdapter.notifyDataSetChanged();
								// Paging stops once every row is loaded; for example, with
								// totalCount 25 and pages of 10, 10 and 5, the list reaches 25
								// after the third page and the footer switches to no more.
								if (count == mShopList.size()) {
									mShopListView1.setFooterNoMore();
								}
							} else {
								mShopListView1.setFooterNoMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void getCollectDishList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pageNum", mDishListAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mDishListAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/get-attention-dish-list.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						mDishListView1.onRefreshComplete();
						// 错误过滤
						if (msg.equals("未能找到合适的数据")) {
							mDishList.clear();
							mDishListAdapter.PageIndex=1;
							mDishListAdapter.notifyDataSetChanged();
							mDishListView1.setFooterNoMore();
						}
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							// org.json returns JSONObject.NULL for a JSON null, and that object
							// equals null, so a null data field ends paging without parsing.
							if (json.get("data").equals(null)) {
								mDishListView1.setFooterNoMore();
								return;
							}
							JSONObject data = new JSONObject(json
									.getString("data"));
							List<CollectDishInfo> temps = (List<CollectDishInfo>) JsonUtil.fromJson(
									data.getString("dataList"),
									new TypeToken<List<CollectDishInfo>>() {
									}.getType());
							int count = data.getInt("totalCount");
							if (temps != null && temps.size() != 0) {
								if (isRefresh) {
									mDishList.clear();
								}
								mDishListAdapter.PageIndex++;
								mDishList.addAll(temps);
								mDishListAdapter.notifyDataSetChanged();
								if (count == mDishList.size()) {
									mDishListView1.setFooterNoMore();
								}
							} else {
								mDishListView1.setFooterNoMore();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on every path, including the early return and a parse failure,
							// so the refresh indicator is always cleared.
							mDishListView1.onRefreshComplete();
						}
					}
				});
	}

	private void RemoveCollect(final int type, final long id) {
		// The loading indicator is dismissed in both callbacks.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		// These keys are listed again in the string array passed with them.
		param.put("method", 2);
		param.put("targetType", type);
		param.put("targetId", id);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/user-favorite.api", param, new String[] { "userId",
						"loginRandCode", "targetType", "targetId", "method" },
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(MyCollectActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(MyCollectActivity.this);
						try {
							String temp = (String) JsonUtil.fromJson(
									json.getString("message"),
									new TypeToken<String>() {
									}.getType());
							// Any non-empty message counts as success; an empty or absent one, or
							// any exception, which is swallowed, leaves the list unchanged.
							if (temp != null && !"".equals(temp)) {
								// Type 3 trims the dish list; every other type trims the shop
								// list.
								if (type == 3) {
									removeAndRefreshDishList(id);
								} else {
									removeAndRefreshShopList(id);
								}
								toast("取消收藏成功");
							}
						} catch (Exception e) {
						}
					}
				});

	}
}
