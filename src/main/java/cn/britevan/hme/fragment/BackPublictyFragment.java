/*
 * Shows two paged lists of reward records on a pager with a scroll bar and title strip, each list
 * fed by its own POST endpoint. The first list loads when the view is created. The second loads
 * only when the pager settles on page 1 while that list is still empty. Each list view's refresh
 * and load-more callbacks call the matching loader with isRefresh true or false; the loader takes
 * its page number from the adapter and, on a non-empty reply, clears the list if refreshing,
 * appends the rows, advances the adapter's page index and notifies it. Tapping a row opens shop
 * details for that row's shop id, and the added title text opens WhiteEatActivity.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.WhiteEatActivity;
import cn.britevan.hme.adapter.BackPublicityListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.BackPublicityInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPublictyFragment extends BaseFragment {

    /**
     * Title-bar container that receives the TextView built in initView; filled by
     * ViewUtils.inject, so it is null until onCreateView has run the injection.
     */
    @ViewInject(R.id.com_title_right_layout)
    private LinearLayout              mRightLin;
    /**
     * Built in code rather than injected, so initView must create it before initListener attaches
     * its click handler.
     */
    private TextView                  mRight;
    /**
     * Holds both list pages; initView wires it to mBar and mTitleCropView, and initListener reacts
     * to the page it settles on.
     */
    @ViewInject(R.id.userinfo_viewpager)
    private TitleCropViewPager        mViewPager;
    @ViewInject(R.id.userinfo_scroll_bar)
    private HorizontalScrollBar       mBar;
    @ViewInject(R.id.userinfo_ptcv)
    private PagerTitleCropView        mTitleCropView;     // 标题控件

    /**
     * Filled by getQueueList from the lineup rebate endpoint; loaded as soon as the view is
     * created.
     */
    @ViewInject(R.id.my_collect_shop_listview)
    private MyListView1               mIncomeListView1;
    /**
     * Filled by getLotteryList from the lucky rebate endpoint; first loaded only when the pager
     * settles on page 1.
     */
    @ViewInject(R.id.my_collect_dish_listview)
    private MyListView1               mIncomeListView2;

    /**
     * The loaders change mIncomeList1 and mIncomeList2 in place, then call refreshData and
     * notifyDataSetChanged on the adapter that was built from that list.
     */
    private BackPublicityListAdapter mAdapter1;
    private BackPublicityListAdapter mAdapter2;
    private List<BackPublicityInfo> mIncomeList1;
    private List<BackPublicityInfo> mIncomeList2;

    /**
     * Order matters: injection fills the annotated fields that initView uses, and initView creates
     * mRight, the lists and the adapters that initListener and getQueueList then use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.activity_back_publicity, null);
        ViewUtils.inject(this, mView);
        initView();
        initListener();
        getQueueList(true);
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.com_title_back).setVisibility(View.GONE);
        mRight =new TextView(getActivity());
        mRight.setTextColor(getActivity().getResources().getColor(R.color.white));
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        mRight.setText("如何赚钱");
        // Side padding is 15 dp converted to pixels for the current screen by CommonUtils.dip2px.
        int padding= CommonUtils.dip2px(getActivity(),15);
        mRight.setPadding(padding,0,padding,0);
        mRightLin.addView(mRight);
        setTextString(R.id.com_title_title, "奖励公示");

        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);

            // The lists must exist before the adapters are built on them; the trailing 1 and 2
            // tell the two adapters apart.
            mIncomeList1 = new ArrayList<>();
            mIncomeList2 = new ArrayList<>();
        mAdapter1 = new BackPublicityListAdapter(getActivity(), mIncomeList1,1);
        mAdapter2 = new BackPublicityListAdapter(getActivity(), mIncomeList2,2);
        mIncomeListView1.setAdapter(mAdapter1);
        mIncomeListView2.setAdapter(mAdapter2);
}

    private void initListener() {
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WhiteEatActivity.class);
                startActivity(intent);
            }
        });
        // Refresh passes true, so the loader asks the adapter for its refresh page index and
        // clears the list on a non-empty reply; load more passes false and appends.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take the first positions, so the header count is subtracted; with
                // one header, position 3 maps to index 2. Positions outside 0..size-1, such as
                // headers or a footer, are ignored.
                int i = position - mIncomeListView1.getHeaderViewsCount();
                if (mIncomeList1.size() == 0) {
                    return;
                }
                if (i >= 0 && i < mIncomeList1.size()) {
                    Intent intent = new Intent();
                    // The record holds the shop id as a string; it is parsed and sent as a long
                    // extra under "shopId".
                    intent.putExtra("shopId", Long.parseLong(mIncomeList1.get(i).getShopId()));
                    intent.setClass(getActivity(), ShopDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
        mIncomeListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset and bounds check as the first list, applied to mIncomeList2.
                int i = position - mIncomeListView2.getHeaderViewsCount();
                if (mIncomeList2.size() == 0) {
                    return;
                }
                if (i >= 0 && i < mIncomeList2.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", Long.parseLong(mIncomeList2.get(i).getShopId()));
                    intent.setClass(getActivity(), ShopDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Lazy load for the second list: it runs only when page 1 settles while mIncomeList2 is
        // empty, so returning to that page after rows have arrived does not fetch again. Other
        // pages trigger nothing.
        mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
            @Override
            public void onChangeFinished(int currentPage) {
                switch (currentPage){
                    case 1:
                        if(mIncomeList2.size()==0){
                            getLotteryList(true);
                        }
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
            default:
                break;
        }
    }

    @Override
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Both callbacks end the list view's refresh state first, so its indicator stops whether the
     * request fails or succeeds.
     */
    private void getLotteryList(final boolean isRefresh) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum",mAdapter2.getPageIndex(isRefresh));
        param.put("numPerPage",mAdapter2.perPageCount);
        MyApplication.getHtmlUitls()
                .xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/order/get-last7days-lucky-rebate.api", param,
                        new String[]{}, new HttpCallback() {
                            @Override
                            public void onError(String msg) {
                                toast(msg);
                                mIncomeListView2.onRefreshComplete();
                            }

                            @Override
                            public void onBack(JSONObject json) {
                                mIncomeListView2.onRefreshComplete();
                                try {
                                    // The reply's data field is parsed as a JSON array of records.
                                    // A missing data key makes getString throw JSONException,
                                    // which is only printed and leaves the list as it was.
                                    List<BackPublicityInfo> temps = JsonUtil.fromJson(json.getString("data"),
                                            new TypeToken<List<BackPublicityInfo>>() {
                                            }.getType());
                                    // A null or empty page changes nothing, so a refresh that
                                    // returns no rows keeps the old rows. Only a non-empty page
                                    // clears on refresh, appends, and moves PageIndex forward by
                                    // one.
                                    if (temps!=null&& temps.size() != 0) {
                                        if (isRefresh) {
                                            mIncomeList2.clear();
                                        }
                                        mAdapter2.PageIndex++;
                                        mIncomeList2.addAll(temps);
                                        mAdapter2.refreshData();
                                        mAdapter2.refreshMaxDate();
                                        mAdapter2.notifyDataSetChanged();
                                    }
                                    // A page shorter than perPageCount switches the footer to its
                                    // no-more state. With perPageCount 10, a reply of 7 rows sets
                                    // it and a reply of 10 does not; a null reply also sets it.
                                    if (temps == null || temps.size() < mAdapter2.perPageCount) {
                                        mIncomeListView2.setFooterNoMore();
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * Same paging flow as getLotteryList, but it uses the lineup rebate endpoint, the first list
     * view and mAdapter1.
     */
    private void getQueueList(final boolean isRefresh) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum",mAdapter1.getPageIndex(isRefresh));
        param.put("numPerPage",mAdapter1.perPageCount);
        MyApplication.getHtmlUitls()
                .xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/order/get-last7days-lineup-rebate.api", param,
                        new String[]{}, new HttpCallback() {
                            @Override
                            public void onError(String msg) {
                                toast(msg);
                                mIncomeListView1.onRefreshComplete();
                            }
                            @Override
                            public void onBack(JSONObject json) {
                                mIncomeListView1.onRefreshComplete();
                                try {
                                    List<BackPublicityInfo> temps = JsonUtil.fromJson(json.getString("data"),
                                            new TypeToken<List<BackPublicityInfo>>() {}.getType());
                                    // As in getLotteryList, a null or empty reply leaves
                                    // mIncomeList1 and the page index unchanged.
                                    if (temps!=null&& temps.size() != 0) {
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
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
    }
}
