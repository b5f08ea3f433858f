/*
 * Searches for shops by keyword and shows the results in a paged list, on a pager that does not
 * swipe. Page 0 shows the saved search history as tappable chips, and page 1 shows the results.
 * goSearch stores the trimmed keyword, sets isSearchClick and moves to page 1. Reaching page 1,
 * pull-to-refresh, load-more and any filter choice all call getShopList, which POSTs the keyword,
 * location, paging and popup filters and fills the shared mShopList. A keyword is written to
 * history only after a search returns rows. The back key and the title back button return from
 * results to history before the fragment closes, and the show and back animators slide the whole
 * view in and out horizontally.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.adapter.HomeListListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索店铺的界面
 */
public class SearchFragment extends BaseFragment {
    /**
     * Single shared instance handed out by newIntence, kept in a static field rather than created
     * per opening.
     */
    public static SearchFragment mFragment;
    private BaseFragmentActivity mActivity;
    
    // 自定义的 viewpager
    @ViewInject(R.id.search_myviewpager)
    private MyViewPager mViewPager;
    
    // ListView
    @ViewInject(R.id.search_listview)
    private MyListView1 mListView;
    // adapter
    private HomeListListAdapter mAdapter;
    // adapter 需要的集合
    private List<ShopDO> mShopList;
    
    //展示玩自定义的筛选项
    @ViewInject(R.id.search_filter_lin)
    private LinearLayout mFilterLayout;

    // 搜索出店铺名称的关键字
    private String              mKeyWord = "";
    // 搜索的店铺名称
    @ViewInject(R.id.search_title_search_edit)
    private EditText            mKeyWordEidt;
    // 搜索的标题
    @ViewInject(R.id.search_title_search_stl)
    private SearchTitleLayout   mSearchTitleLayout;
    // 搜索的历史记录
    @ViewInject(R.id.search_history_ael)
    private AutoEnterLayout     mAutoEnterLayout;
    //搜索的历史记录集合
    private List<String>       mSearchHistoryList;
    
    // 筛选 ： 区域
    @ViewInject(R.id.search_filter_area)
    private TextView            mFilterArea;
    
    // 筛选 ： 分类
    @ViewInject(R.id.search_filter_class)
    private TextView            mFilterClass;
    
    // 筛选 ： 默认最近
    @ViewInject(R.id.search_filter_nearest)
    private TextView            mFilterNear;
    
    //自定义的筛选 弹窗
    private ChooseShopFilterPopWindow mFilterPopWindow;
    //判断是否点击过 搜索
    private boolean     isSearchClick  = false;

    /** 获取单例 */
    public static SearchFragment newIntence() {
        // Only the first call constructs the fragment, and every later call returns that same
        // object.
        if (mFragment == null) {
            mFragment = new SearchFragment();
        }
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Order matters here: the layout must be inflated and injected before initView and
        // initListener touch the @ViewInject fields. refreshSearchHistory runs last because it
        // needs mActivity and the injected history layout.
        mView = View.inflate(getActivity(), R.layout.fragment_search, null);
        ViewUtils.inject(this, mView);
        mActivity = getBaseFragmentActivity();
        initView();
        initListener();
        refreshSearchHistory();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //初始化 view
    private void initView() {
        //弹出效果
        setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400).setStartDelay(200);
        mView.setVisibility(View.GONE);

        setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
        
        // The cast requires the host activity to be a MainActivity and replaces the value set in
        // onCreateView.
        mActivity = (MainActivity) getActivity();
        
        //设置 viewpager 不可滑动
        mViewPager.setTouchAble(false);

        //设置店铺的 adapter
        mShopList = new ArrayList<>();
        // The adapter is built on mShopList itself, so getShopList changes that same list and then
        // calls notifyDataSetChanged; assigning a new list to the field would cut the adapter off
        // from updates.
        mAdapter = new HomeListListAdapter(mActivity, mShopList);
        mListView.setAdapter(mAdapter);
        // Adds a blank 10 dp spacer as a list header above the first shop.
        mListView.addHeaderView(ViewUtil.getNoneView(mActivity, CommonUtils.dip2px(mActivity, 10)));
        
        //筛选
        mFilterPopWindow = new ChooseShopFilterPopWindow(mActivity);
        // The filter popup opens below the filter bar.
        mFilterPopWindow.setShowAtDownView(mFilterLayout);

        // Starts on the history page, and no shop request is made until page 1 is reached.
        mViewPager.setCurrentPage(0);
    }

    //设置各种监听
    private void initListener() {
        //键盘 软键
        mKeyWordEidt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search, and returning true consumes
                // it. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 点击搜索
                    mSearchTitleLayout.dismiss(true,true);
                    goSearch();
                    return true;
                }
                return false;
            }
        });
        
        //viweList 的刷新 和 加载更多
        mListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                // getPageIndex(true) asks the adapter for the first page, so the request starts
                // over.
                getShopList(true);
            }

            //上滑动加载更多
            @Override
            public void onLoadMore() {
                // getPageIndex(false) asks for the next page, and the new rows are appended.
                getShopList(false);
            }
        });
        
        //筛选 弹窗 的监听
        mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener() {
            @Override
            public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO) {
                // who is the filter tab index: 0 is area, 1 is class and 2 is sort, the same
                // indexes used by setFilterSelected and show. Only that tab's label changes here.
                // getShopList reads the chosen values from the popup's own fields, then reloads
                // from the first page.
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

                default:
                    break;
                }
                //重新加载后台数据
                getShopList(true);
            }
        });
        
        //ViewPager 的监听
        mViewPager.addOnChangeItemListener(new MyViewPager.OnChangeItemListener() {
            @Override
            public void onChangeFinished(int currentPage) {
                // 如果是 页面1 ， 那么展示店铺，否则展示搜索历史
                if (currentPage == 1) {
                    // Only page 1 triggers a load. This is how a search from the history page
                    // fetches its first results.
                    getShopList(true);
                }
            }
        });
        
        //搜索 一行布局 的文字变化监听和搜索图片点击的监听
        mSearchTitleLayout.setSearchTitleLayoutListener(new SearchTitleLayout.SearchTitleLayoutListener() {
            @Override
            public void OnSearch(String keyword) {
                goSearch();
            }

            @Override
            public void OnEdittextChange(CharSequence text) {
                //editText  为空 并且 当前 viewPager 的页面不是第一个页面
                if (text.length() == 0 && mViewPager.getCurrentPage() != 0) {
                    // Clearing the text while results are showing slides back to the history page,
                    // and no request is made.
                    mViewPager.setCurrentPage(0, true);
                }
            }
        });
        
        // ListView Adapter 的监听
        mAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void itemClick(final int position) {
                //判断是否登录
                if (MyApplication.isLogin()) {
                    // A logged-in user is revalidated before the details open, and an invalid
                    // account only gets a toast. A user who is not logged in goes straight to the
                    // details.
                    CheckUserValidityUtils.check(mActivity, new CheckUserValidityListener() {
                        @Override
                        public void validity() {
                            //用户未失效
                            if (position >= 0 && position < mShopList.size()) {
                                Intent intent = new Intent();
                                ShopDO shopDO = mShopList.get(position);
                                intent.putExtra("shopId", shopDO.shopId);
                                startFragment(mActivity, ShopDetailsFragment.newIntence(), intent);
                            }
                        }
                        
                        @Override
                        public void notValidity() {
                            //用户已失效
                            toast("您的账户已失效，请重新登录");
                        }
                    });
                    
                } else {
                    // Same bounds check and shopId extra as the validated branch, without the
                    // account check.
                    if (position >= 0 && position < mShopList.size()) {
                        Intent intent = new Intent();
                        ShopDO shopDO = mShopList.get(position);
                        intent.putExtra("shopId", shopDO.shopId);
                        startFragment(mActivity, ShopDetailsFragment.newIntence(), intent);
                    }
                }
            }
        });
    }

    //调用 搜索后台
    private void goSearch() {
        // The flag is consumed in onBack, so the keyword is saved to history only after this
        // search returns rows.
        isSearchClick = true;
        CommonUtils.hideSoftInput(mActivity);

        // An empty keyword after trimming is sent without a keyWord parameter, which lists shops
        // with no name filter.
        mKeyWord = mKeyWordEidt.getText().toString().trim();
        // On page 0 the switch to page 1 fires onChangeFinished, and that loads the results.
        // Calling getShopList here as well would send the request twice. When already on page 1,
        // it reloads directly.
        if (mViewPager.getCurrentPage() == 0) {
            mViewPager.setCurrentPage(1, true);
        } else {
            getShopList(true);
        }
    }

    //展示搜索历史
    private void refreshSearchHistory() {
        //得到搜索的历史集合
        mSearchHistoryList = SearchHistoryUtils.getSearchHistoryList();

        // The "searched" label and the clear button show only while at least one history entry
        // exists.
        if (mSearchHistoryList.size() > 0) {
            mView.findViewById(R.id.search_text_searched).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.search_text_clear_history).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.search_text_searched).setVisibility(View.GONE);
            mView.findViewById(R.id.search_text_clear_history).setVisibility(View.GONE);
        }
        
        //最近搜索 布局 移除 所有的 view （位置）
        mAutoEnterLayout.removeAllViews();

        // Pixel sizes are computed once before the loop and shared by every chip.
        int dp5 = CommonUtils.dip2px(mActivity, 5);
        int dp8 = CommonUtils.dip2px(mActivity, 8);
        int dp3 = CommonUtils.dip2px(mActivity, 3);
        float dp_sp5 = getResources().getDimensionPixelSize(R.dimen.sp15);
        //遍历 集合 size
        for (int j = 0; j < mSearchHistoryList.size(); j++) {
            //实例化 view
            TextView tView = new TextView(mActivity);
            //设置 margin
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp5, dp5, dp5, dp5);
            tView.setLayoutParams(lp);
            //设置 padding
            tView.setPadding(dp8, dp3, dp8, dp3);
            //设置背景和字体
            tView.setBackgroundResource(R.drawable.button_out_r_in_w);
            tView.setTextColor(getResources().getColor(R.color.commmon_title_bg));
            tView.setTextSize(15);
            tView.setText(mSearchHistoryList.get(j));
            // All chips share one listener, which finds the tapped chip by its position among the
            // children.
            tView.setOnClickListener(mHistoryClickListener);
            //添加到 mAutoEnterLayout
            mAutoEnterLayout.addView(tView);
        }
    }
    

    /**
     * Children are added in list order right after removeAllViews, so child index i matches
     * mSearchHistoryList index i. For example, tapping the third chip gives i = 2, which is
     * get(2).
     */
    private View.OnClickListener mHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mAutoEnterLayout.getChildCount(); i++) {
                if (v == mAutoEnterLayout.getChildAt(i)) {
                    mSearchTitleLayout.setHistoryClick(mSearchHistoryList.get(i));
                    break;
                }
            }
        }
    };
    
    @OnClick({ R.id.com_title_back, //标题 返回 键
            R.id.search_title_search_edit, //editText输入框
            R.id.search_text_clear_history, //清除 搜索历史
            R.id.search_filter_fra_area, //区域筛选
            R.id.search_filter_fra_class, //分类筛选
            R.id.search_filter_fra_nearest }) //默认距离筛选
    public void ClickMethod(View view) {
        // Back and a tap on the edit box act the same on the results page: restore the title,
        // return to history and reopen the keyboard. Back on the history page closes the fragment,
        // while a tap there does nothing extra.
        switch (view.getId()) {
        case R.id.com_title_back: //标题的返回键
            if (mViewPager.getCurrentPage() == 1) {
                mSearchTitleLayout.show(true, true);
                mViewPager.setCurrentPage(0, true);
                CommonUtils.showSoftInputDelayed(mActivity, mKeyWordEidt);
            } else {
                finishFragment();
            }
            break;
            
        case R.id.search_title_search_edit://editText输入框的点击
            if (mViewPager.getCurrentPage() == 1) {
                mSearchTitleLayout.show(true, true);
                mViewPager.setCurrentPage(0, true);
                CommonUtils.showSoftInputDelayed(mActivity, mKeyWordEidt);
            }

            break;
            
        // The chips are rebuilt after clearing so the label and the clear button hide again.
        case R.id.search_text_clear_history: //清除 搜索历史
            SearchHistoryUtils.clearSearchHistory();
            refreshSearchHistory();
            break;
            
        case R.id.search_filter_fra_area: //区域筛选
            // Highlights tab 0's corner icon and opens the popup on the same index.
            setFilterSelected(0);
            mFilterPopWindow.show(0);
            break;
            
        case R.id.search_filter_fra_class: //分类筛选
            setFilterSelected(1);
            mFilterPopWindow.show(1);
            break;
            
        case R.id.search_filter_fra_nearest: //默认距离筛选
            setFilterSelected(2);
            mFilterPopWindow.show(2);
            break;
 
        default:
            break;
        }
    }

    // 如果点击的的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is always consumed (true), and any other key goes to the base
        // class.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            // 如果viewpager 是显示的第二页，那么显示第一页
            if (mViewPager.getCurrentPage() == 1) {
                mSearchTitleLayout.show(true, true);
                mViewPager.setCurrentPage(0, true);
            }else{
                //关闭当前 fragment
                finishFragment();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 动画
     */
    @Override
    public void ShowAnimationStart(Animator animation) {
        super.ShowAnimationStart(animation);
        // The view is revealed when the slide starts, since initView left it GONE.
        if (mView.getVisibility() == View.GONE) {
            mView.setVisibility(View.VISIBLE);
        }
        // Every time the fragment is shown it starts on the history page.
        mViewPager.setCurrentPage(0);
    }

    @Override
    public void ShowAnimationUpdate(ValueAnimator animation) {
        super.ShowAnimationUpdate(animation);
        // scrollX = width × va − width. With width 1080: va = 0 gives −1080 (content pushed fully
        // off to the right), va = 0.5 gives −540, and va = 1 gives 0 (fully in place).
        float va = (Float) animation.getAnimatedValue();
        mView.scrollTo((int) (CommonUtils.getScreenWidth(mActivity) * va - CommonUtils.getScreenWidth(mActivity)), 0);

    }

    @Override
    public void BackAnimationUpdate(ValueAnimator animation) {
        super.BackAnimationUpdate(animation);
        float va = (Float) animation.getAnimatedValue();
        // The back animator runs from 1 to 0, so the same formula slides the content out to the
        // right.
        mView.scrollTo((int) (CommonUtils.getScreenWidth(mActivity) * va - CommonUtils.getScreenWidth(mActivity)), 0);
    }

    @Override
    public void BackAnimationEnd(Animator animation) {
        // The text is cleared before the base class ends the back animation, so the next opening
        // starts with an empty box.
        mKeyWordEidt.setText("");
        super.BackAnimationEnd(animation);
    }

    @Override
    public void ShowAnimationEnd(Animator animation) {
        super.ShowAnimationEnd(animation);
        // The keyboard opens only after the slide finishes, focused on the keyword box.
        CommonUtils.showSoftInputDelayed(mActivity, mKeyWordEidt);
    }

    @Override
    public void finishFragment() {
        // The keyboard is hidden before the fragment is removed.
        CommonUtils.hideSoftInput(mActivity);
        super.finishFragment();
    }

    @Override
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    // 筛选项的角标
    private int[] FilterCorners = { R.id.homelist_filter_area_cor,
                R.id.homelist_filter_class_cor,
                R.id.homelist_filter_nearest_cor };

    // 筛选
    private void setFilterSelected(int index) {
        // Exactly the tapped tab gets the highlighted corner, and the other two are reset.
        ImageView iv;
        for (int i = 0; i < FilterCorners.length; i++) {
            iv = (ImageView) mFilterLayout.findViewById(FilterCorners[i]);
            if (index == i) {
                iv.setImageResource(R.drawable.homelist_filter_cornered);
            } else {
                iv.setImageResource(R.drawable.homelist_filter_corner);
            }
        }
    }
    
    //调用后台，查询数据
    private void getShopList(final boolean isRefresh) {
        // The loading dialog is dismissed in both onError and onBack. The page number comes from
        // the adapter, and busTypeId is always "1".
        MyApplication.showLoading(getActivity());

        // 创建网络参数对象
        Map<String, Object> param = new HashMap<String, Object>();
        // 定位坐标
        param.put("location", MyApplication.getUserInfo().getBaiduLocation());
        // 获取当前adapter的页码
        param.put("pageNum", mAdapter.getPageIndex(isRefresh));
        // 每页的数量
        param.put("numPerPage", mAdapter.perPageCount);
        // 行业编号
        param.put("busTypeId", "1");
        // 模糊查询的关键字
        if (mKeyWord != null && !"".equals(mKeyWord)) {
            // The keyword is sent only when non-empty.
            param.put("keyWord", mKeyWord);
        }
        // 用户编号
        param.put("userId", MyApplication.getUserInfo().getUserId());
        // 区域编码
        if (mFilterPopWindow.mRegionDO != null && !"all".equals(mFilterPopWindow.mRegionDO.code)) {
            // A region whose code is "all" means no area filter, so areaCode is left out.
            param.put("areaCode", mFilterPopWindow.mRegionDO.code);
        }
        // 店铺类型id :
        if (mFilterPopWindow.mShopTypeDO != null && mFilterPopWindow.mShopTypeDO.id != -1) {
            // A shop type id of -1 means every type, so typeIds is left out.
            param.put("typeIds", mFilterPopWindow.mShopTypeDO.id);
        }
        // 店铺排序规则
        if (mFilterPopWindow.mSortDO != null) {
            // The sort goes in as a nested map under shopSorter, keyed by the chosen option's
            // stringKey.
            Map<String, Object> sortMap = new HashMap<String, Object>();
            sortMap.put("sortEnum", mFilterPopWindow.mSortDO.stringKey);
            param.put("shopSorter", sortMap);
        } else { // 默认 按距离
            // With no sort chosen, results are ordered by DISTANCE.
            Map<String, Object> sortMap = new HashMap<String, Object>();
            sortMap.put("sortEnum", "DISTANCE");
            param.put("shopSorter", sortMap);
        }

        // 发起网络请求
        MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/shop/search-shop-list.api", param,
                new String[0], new HttpCallback() {

                    @Override
                    public void onError(String msg) {
                        // Any error dismisses the loading dialog and stops the refresh spinner.
                        // Only the server's specific no-data message clears the list, resets
                        // PageIndex to 1 and shows the no-more footer, and other errors keep the
                        // current rows.
                        MyApplication.dismissLoading(mActivity);

                        //显示错误提示
                        toast(msg);
                        mListView.onRefreshComplete();
                        if (msg.equals("未能找到合适的数据")) {
                            mShopList.clear();
                            // adapter 的pageindex 重置
                            mAdapter.PageIndex = 1;
                            mAdapter.notifyDataSetChanged();
                            mListView.setFooterNoMore();
                        }

                    }

                    @Override
                    public void onBack(JSONObject t) {
                        MyApplication.dismissLoading(mActivity);
                        mListView.onRefreshComplete();
                        try {
                            // The data field holds a JSON string that is parsed a second time, and
                            // its dataList is turned into ShopDO objects through Gson.
                            JSONObject jb = new JSONObject(t.getString("data"));
                            // 后台查询的数据集合
                            List<ShopDO> temps = JsonUtil.fromJson(jb.getString("dataList"),
                                    new TypeToken<List<ShopDO>>() {
                                    }.getType());
                            // 如果数据集合为空
                            if (temps == null || temps.size() == 0) {
                                // An empty page clears the list only on a refresh, and a load-more
                                // keeps the rows already shown. PageIndex goes back to 1 and the
                                // footer shows no more in both cases.
                                if (isRefresh) {
                                    mShopList.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                // adapter 的pageindex 重置
                                mAdapter.PageIndex = 1;
                                mListView.setFooterNoMore();
                                return;
                            }
                            // A pull-to-refresh, filter change or new search replaces the list,
                            // and an empty one empties it above. Load-more appends to it.
                            if(isRefresh){
                                mShopList.clear();
                            }
                            //adapter页码 ++
                            mAdapter.PageIndex++;
                            //添加数据给集合
                            mShopList.addAll(temps);
                            //更新 adapter
                            mAdapter.notifyDataSetChanged();
                            // The footer shows no more once the rows held equal the server's
                            // total. For example, with a total of 25 and pages of 10, this happens
                            // after the third load brings the count to 25.
                            if (jb.getInt("totalCount") == mShopList.size()) {
                                // 添加 底部 ： 没有更多
                                mListView.setFooterNoMore();
                            }
                            //如果点击的搜索键 
                            if (isSearchClick) {
                                //保存该数据到 本地
                                SearchHistoryUtils.putSearchHistory(mKeyWord);
                                //isSearchClick 设为默认
                                isSearchClick = false;
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, because the loading dialog and
                            // the spinner were already stopped before the try.
                            e.printStackTrace();
                        }

                    }
                });
    }
}
