/*
 * Shows a two-page income statement. Each page is a pull-to-refresh list filled by POST requests
 * to the same income-flow endpoint, and the requests differ only in the secType value and in which
 * list and adapter they feed. onCreate builds the views, adapters and listeners. initFinish loads
 * the first page, and the second page loads only when the pager settles on it. Each page keeps its
 * own backing list, adapter and page counter, and the callbacks change those fields directly.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyIncomeDetailsListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.MyIncomeDetailsInfo;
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

public class MyIncomeDetailsActivity extends OldBaseActivity {

    @ViewInject(R.id.userinfo_scroll_bar)
    private HorizontalScrollBar mBar;
    @ViewInject(R.id.userinfo_ptcv)
    private PagerTitleCropView mTitleCropView;
    @ViewInject(R.id.userinfo_viewpager)
    private TitleCropViewPager mViewPager;
    @ViewInject(R.id.my_collect_shop_listview)
    private MyListView1 mIncomeListView1;
    @ViewInject(R.id.my_collect_dish_listview)
    private MyListView1 mIncomeListView2;
    /**
     * Backing lists handed to the adapters in initView. The adapters show these same instances, so
     * callbacks change them in place and then call notifyDataSetChanged instead of replacing them.
     */
    private List<MyIncomeDetailsInfo> mIncomeList1, mIncomeList2;
    /**
     * Each adapter also holds its page's paging state: requests read getPageIndex and
     * perPageCount, and the callbacks advance or reset PageIndex.
     */
    private MyIncomeDetailsListAdapter mAdapter1, mAdapter2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_income_details);
        initView();
        initListener();
        setRightFling(false);
    }

    /**
     * Must run before any getIncomeList or getIncomeList2 call, because those read mAdapter1 and
     * mAdapter2 and change the lists created here.
     */
    private void initView() {
        setTextString(R.id.com_title_title, "收益明细");
        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);
        mIncomeList1 = new ArrayList<MyIncomeDetailsInfo>();
        mIncomeList2 = new ArrayList<MyIncomeDetailsInfo>();
        mAdapter1 = new MyIncomeDetailsListAdapter(MyIncomeDetailsActivity.this, mIncomeList1);
        mAdapter2 = new MyIncomeDetailsListAdapter(MyIncomeDetailsActivity.this, mIncomeList2);
        mIncomeListView1.setAdapter(mAdapter1);
        mIncomeListView2.setAdapter(mAdapter2);
    }

    /**
     * On both lists a pull refresh passes true, so the list is replaced, and a load-more passes
     * false, so the next page is appended.
     */
    private void initListener() {
        // 第1页的列表刷新，加载
        mIncomeListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                getIncomeList(true);
            }

            @Override
            public void onLoadMore() {
                getIncomeList(false);
            }
        });
        // 第2页的列表刷新，加载
        mIncomeListView2.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                getIncomeList2(true);
            }

            @Override
            public void onLoadMore() {
                getIncomeList2(false);
            }
        });
        mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
            @Override
            public void onChangeFinished(int currentPage) {
                // Only index 1, the second page, triggers a fetch, and it is always a refresh, so
                // switching back to it reloads from the start. Index 0 relies on the load in
                // initFinish and on its own gestures.
                switch (currentPage) {
                    case 1:// 切换到第二页，刷新第二页
                        getIncomeList2(true);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @OnClick({R.id.com_title_back})
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                Back();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the first page's initial load as a refresh. Nothing is requested for the second page
     * until the pager switches to it.
     */
    @Override
    public void initFinish() {
        super.initFinish();
        getIncomeList(true);
    }

    /**
     * Requests one page for the first list. The page number comes from mAdapter1.getPageIndex with
     * the same flag, and the flag also decides in onBack whether a non-empty reply replaces or
     * extends mIncomeList1.
     */
    private void getIncomeList(final boolean isRefresh) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum", mAdapter1.getPageIndex(isRefresh));
        param.put("numPerPage", mAdapter1.perPageCount);
        // User id and login code are read from MyApplication.getUserInfo() on every call, and both
        // key names are also passed to xUtils in the array below.
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("flowtype", 1);
        // This secType of 10301 is the only request value that differs from getIncomeList2, which
        // sends 10701.
        param.put("secType", 10301);

        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-income-flow.api", param,
                new String[]{"userId", "loginRandCode"}, new HttpCallback() {

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                        // The refresh indicator is stopped on any error. Only the exact server
                        // message compared below also empties the list, resets PageIndex to 1 so
                        // the next request starts over, and marks the footer as having no more
                        // rows.
                        mIncomeListView1.onRefreshComplete();
                        if (msg.equals("未能找到合适的数据")) {
                            mIncomeList1.clear();
                            mAdapter1.PageIndex = 1;
                            mAdapter1.notifyDataSetChanged();
                            mIncomeListView1.setFooterNoMore();
                        }
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        mIncomeListView1.onRefreshComplete();
                        try {
                            // getString also returns a nested object as its JSON text, which is
                            // parsed again here. A missing dataList or totalCount throws
                            // JSONException, which is only printed and leaves the list as it was.
                            JSONObject data = new JSONObject(json.getString("data"));
                            List<MyIncomeDetailsInfo> temps = (List<MyIncomeDetailsInfo>) JsonUtil.fromJson(data.getString("dataList"),
                                    new TypeToken<List<MyIncomeDetailsInfo>>() {
                                    }.getType());
                            int count = data.getInt("totalCount");
                            // A null or empty page changes neither the list nor PageIndex, so a
                            // refresh that returns no rows keeps the old rows on screen.
                            if (temps != null && temps.size() != 0) {
                                if (isRefresh) {
                                    mIncomeList1.clear();
                                }
                                // PageIndex advances only after rows actually arrive, so a
                                // load-more that fails or returns nothing asks for the same page
                                // next time.
                                mAdapter1.PageIndex++;
                                mIncomeList1.addAll(temps);
                                mAdapter1.notifyDataSetChanged();
                            }
                            // The footer is set once the loaded rows equal the server total. For
                            // example, with totalCount 25 and pages of 10, 10 and 5 appended, the
                            // size reaches 25 on the third reply. A total of 0 sets the footer at
                            // once.
                            if (count == 0 || count == mIncomeList1.size()) {
                                mIncomeListView1.setFooterNoMore();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirrors getIncomeList for the second page, using mAdapter2, mIncomeList2 and
     * mIncomeListView2. A change to either method's request or reply handling needs the same
     * change in the other.
     */
    private void getIncomeList2(final boolean isRefresh) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum", mAdapter2.getPageIndex(isRefresh));
        param.put("numPerPage", mAdapter2.perPageCount);
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("flowtype", 1);
        param.put("secType", 10701);

        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-income-flow.api", param,
                new String[]{"userId", "loginRandCode"}, new HttpCallback() {

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                        mIncomeListView2.onRefreshComplete();
                        // Same no-data handling as the first page: mIncomeList2 is emptied and
                        // mAdapter2.PageIndex goes back to 1.
                        if (msg.equals("未能找到合适的数据")) {
                            mIncomeList2.clear();
                            mAdapter2.PageIndex = 1;
                            mAdapter2.notifyDataSetChanged();
                            mIncomeListView2.setFooterNoMore();
                        }
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        mIncomeListView2.onRefreshComplete();
                        try {
                            JSONObject data = new JSONObject(json.getString("data"));
                            List<MyIncomeDetailsInfo> temps = (List<MyIncomeDetailsInfo>) JsonUtil.fromJson(data.getString("dataList"),
                                    new TypeToken<List<MyIncomeDetailsInfo>>() {
                                    }.getType());
                            int count = data.getInt("totalCount");
                            // As on the first page, nothing is replaced and PageIndex is not
                            // advanced when the reply has no rows.
                            if (temps != null && temps.size() != 0) {
                                if (isRefresh) {
                                    mIncomeList2.clear();
                                }
                                mAdapter2.PageIndex++;
                                mIncomeList2.addAll(temps);
                                mAdapter2.notifyDataSetChanged();
                            }
                            // Same footer rule as the first page, counted against mIncomeList2.
                            if (count == 0 || count == mIncomeList2.size()) {
                                mIncomeListView2.setFooterNoMore();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
