/*
 * Shows two paged income lists in a swipeable pager with a title strip and a scroll bar. Each list
 * has its own adapter and list and is fetched from the same income-flow endpoint with a different
 * secType. The fragment slides in from the right: when the show animation ends the first list
 * loads, and the second list reloads each time the pager settles on page 1. Pull-to-refresh and
 * load-more on each list call its fetch method, which advances the adapter's page index on
 * non-empty results and closes the footer once the loaded rows match the server's total.
 */
package cn.britevan.hme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyIncomeDetailsListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.MyIncomeDetailsInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeDetailsFragment extends BaseFragment {
    /**
     * Shared instance handed out by newIntence. It is created lazily on the first call and kept in
     * a static field, so later calls return the same fragment object.
     */
    public static MyIncomeDetailsFragment mFragment;
    private BaseFragmentActivity mActivity;
    @ViewInject(R.id.my_collect_shop_listview)
    private MyListView1 mIncomeListView1;//节点列表
    @ViewInject(R.id.my_collect_dish_listview)
    private MyListView1 mIncomeListView2;//次点列表
    private MyIncomeDetailsListAdapter mAdapter1;//节点适配器
    private MyIncomeDetailsListAdapter mAdapter2;//次点适配器
    private List<MyIncomeDetailsInfo> mIncomeList1;//节点数据
    private List<MyIncomeDetailsInfo> mIncomeList2;//次点数据
    @ViewInject(R.id.userinfo_ptcv)
    private PagerTitleCropView mTitleCropView;

    @ViewInject(R.id.userinfo_viewpager)
    private TitleCropViewPager mViewPager;

    @ViewInject(R.id.userinfo_scroll_bar)
    private HorizontalScrollBar mBar;

    public static MyIncomeDetailsFragment newIntence() {
        if (mFragment == null) mFragment = new MyIncomeDetailsFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = View.inflate(getActivity(), R.layout.fragment_my_income_details, null);
        ViewUtils.inject(this, mView);
        initView();
        initListener();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // The show animator runs a value from 0 to 1 and the back animator from 1 to 0, each over
        // 400 ms; the update callbacks below turn these values into a horizontal offset.
        setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
        setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
        // mActivity is set here and then used by the adapters and by the screen-width lookups in
        // the animation callbacks.
        this.mActivity = (BaseFragmentActivity) getActivity();
        setTitle(R.id.com_title_title, "收益明细");
        // Links the pager to the scroll bar and the title strip injected from the same layout, so
        // swipes move both.
        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);
        mIncomeList1 = new ArrayList<>();
        mIncomeList2 = new ArrayList<>();
        // Each adapter is built over its own list, so clearing or adding to mIncomeList1 or
        // mIncomeList2 and then calling notifyDataSetChanged is how rows change.
        mAdapter1 = new MyIncomeDetailsListAdapter(mActivity, mIncomeList1);
        mAdapter2 = new MyIncomeDetailsListAdapter(mActivity, mIncomeList2);
        mIncomeListView1.setAdapter(mAdapter1);
        mIncomeListView2.setAdapter(mAdapter2);
    }

    private void initListener() {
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
                // Page 0 needs no action, because its list loads when the show animation ends.
                // Page 1 issues a refresh request on every arrival.
                switch (currentPage) {
                    case 0:
                        break;
                    case 1:
                        getIncomeList2(true);
                        break;
                }
            }
        });
    }

    @OnClick({
            R.id.com_title_back,
    })
    public void ClickMethod(final View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                finishFragment();
                break;

        }
    }

    @Override
    public void ShowAnimationUpdate(ValueAnimator animation) {
        super.ShowAnimationUpdate(animation);
        // The offset is width minus width times value. On a 1080 px screen, value 0 gives 1080
        // (off screen to the right), 0.25 gives 810 and 1 gives 0, so the page slides in from the
        // right.
        float va = (Float) animation.getAnimatedValue();
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - (CommonUtils.getScreenWidth(mActivity)
                * va));
    }

    @Override
    public void ShowAnimationEnd(Animator animator) {
        super.ShowAnimationEnd(animator);
        // The first list is requested only after the slide-in completes, not at view creation.
        getIncomeList(true);
    }

    @Override
    public void BackAnimationUpdate(ValueAnimator animation) {
        super.BackAnimationUpdate(animation);
        // Same formula with the value falling from 1 to 0, so the view moves back out past the
        // right edge.
        float va = (Float) animation.getAnimatedValue();
        ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity) - (CommonUtils.getScreenWidth(mActivity)
                * va));
    }

    @Override
    public void finishFragment() {
        super.finishFragment();
    }

    @Override
    public String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 获取节点收益列表
     */
    private void getIncomeList(final boolean isRefresh) {
        // Page number and page size come from the first adapter; secType is the only parameter
        // that differs from getIncomeList2.
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", mAdapter1.getPageIndex(isRefresh));
        param.put("numPerPage", mAdapter1.perPageCount);
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("flowtype", 1);
        param.put("secType", 10301);
        MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/integral/get-income-flow.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {

            @Override
            public void onError(String msg) {
                toast(msg);
                mIncomeListView1.onRefreshComplete();
                // Only the no-data error text empties the list, resets PageIndex to 1 and closes
                // the footer; any other error keeps the current rows and page index.
                if (msg.equals("未能找到合适的数据")) {
                    mIncomeList1.clear();
                    mAdapter1.PageIndex = 1;
                    mAdapter1.notifyDataSetChanged();
                    mIncomeListView1.setFooterNoMore();
                }
            }

            @Override
            public void onBack(JSONObject json) {
                // The refresh indicator is closed before parsing, so it stops even when the JSON
                // that follows fails to parse.
                mIncomeListView1.onRefreshComplete();
                try {
                    JSONObject data = new JSONObject(json.getString("data"));
                    List<MyIncomeDetailsInfo> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<MyIncomeDetailsInfo>>() {
                    }.getType());
                    int count = data.getInt("totalCount");
                    // Rows are replaced on refresh or appended on load-more only when the page is
                    // non-empty, so an empty refresh result keeps the old rows; PageIndex grows by
                    // one per non-empty page.
                    if (temps != null && temps.size() != 0) {
                        if (isRefresh) mIncomeList1.clear();
                        mAdapter1.PageIndex++;//页数
                        mIncomeList1.addAll(temps);
                        mAdapter1.notifyDataSetChanged();
                    }

                    // Paging ends when the server total is zero or equals the rows held. For
                    // example, a total of 25 with pages of 10 gives sizes 10, 20 and 25, and only
                    // the third response closes the footer.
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
     * 获取次點收益列表
     */
    private void getIncomeList2(boolean isRefresh) {
        // Mirrors getIncomeList for the second list, adapter and list view, sending secType 10701
        // instead of 10301.
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", mAdapter2.getPageIndex(isRefresh));
        param.put("numPerPage", mAdapter2.perPageCount);
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("flowtype", 1);
        param.put("secType", 10701);
        MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/integral/get-income-flow.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {

            @Override
            public void onError(String msg) {
                toast(msg);
                mIncomeListView2.onRefreshComplete();
                // Same no-data handling as the first list: the second list is emptied, its page
                // index reset to 1 and its footer closed.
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
                    List<MyIncomeDetailsInfo> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<MyIncomeDetailsInfo>>() {
                    }.getType());
                    int count = data.getInt("totalCount");
                    if (temps != null && temps.size() != 0) {
                        // As with the first list, an empty result neither clears nor advances the
                        // second list.
                        if (isRefresh) mIncomeList2.clear();
                        mAdapter2.PageIndex++;//页数
                        mIncomeList2.addAll(temps);
                        mAdapter2.notifyDataSetChanged();
                    }

                    // Same end test as the first list, compared against the size of mIncomeList2.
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
