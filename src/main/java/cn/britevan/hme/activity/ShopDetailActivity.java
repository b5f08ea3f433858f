/*
 * Shows one shop's detail screen: a pager of shop photos with dot indicators and a full-screen
 * viewer, a strip of up to six dishes, and actions for calling, mapping, reserving, ordering,
 * sharing and toggling the favorite. onCreate reads the shop id from the intent extras and sends a
 * signed detail request. Each request builder is given the handler field, and handleMessage
 * applies results by message code, filling the views and the obj field that later clicks read. The
 * favorite state is fetched in onResume when a login code exists. The flags favStateGetting,
 * isFaving and isGettingShare keep favorite and share requests from overlapping. Navigation goes
 * through PanelManage panel numbers, and panel 2 is pushed whenever Constants.loginRandCode is
 * null or empty.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseActivity;
import cn.britevan.hme.components.MyHorizontalScrollView;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.DishsItemDO;
import cn.britevan.hme.model.ShareDO;
import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.FavoriteBuild;
import cn.britevan.hme.request.builder.GetFavoriteStateBuild;
import cn.britevan.hme.request.builder.ShareBuild;
import cn.britevan.hme.request.builder.ShopDetailBuild;
import cn.britevan.hme.request.builder.UnFavoriteBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.Tools;
import cn.britevan.hme.utils.Util;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.shop_detail)
public class ShopDetailActivity extends BaseActivity {

    @ViewInject(R.id.detail_vp)
    private ViewPager detail_vp = null ;
    @ViewInject(R.id.shop_detail_hscroll)
    private MyHorizontalScrollView shop_detail_hscroll = null ;
    @ViewInject(R.id.detail_dots_ly)
    private LinearLayout detail_dots_ly = null ;
    @ViewInject(R.id.detail_dishes)
    private LinearLayout detail_dishes = null ;
    @ViewInject(R.id.shop_detail_nodish)
    private LinearLayout shop_detail_nodish = null ;
    @ViewInject(R.id.dial_text)
    private TextView dial_text = null ;
    @ViewInject(R.id.shop_name)
    private TextView shop_name = null ;
    @ViewInject(R.id.shop_types)
    private TextView shop_types = null ;
    @ViewInject(R.id.shop_personsume)
    private TextView shop_personsume = null ;
    @ViewInject(R.id.detail_favorite)
    private ImageView detail_favorite = null ;
    @ViewInject(R.id.detail_address)
    private TextView detail_address = null ;
    @ViewInject(R.id.detail_distance)
    private TextView detail_distance = null ;

    private Handler handler = null ;
    /**
     * Offset passed to scrollTo on the dish strip when the screen is created.
     */
    private int mScrollX = 0 ;
    private Bundle bundle = null ;
    /**
     * A value of -1 means no id is known yet. The intent value is later replaced by obj.shopId
     * once the detail result arrives. The shopid >= 0 checks decide whether pushed panels get a
     * bundle or null.
     */
    private long shopid = -1 ;
    private String shopname = "" ;
    /**
     * Favorite state as last set by a favorite, unfavorite or state result. On a favorite click it
     * chooses between Fav(1) and Fav(2).
     */
    private boolean isfav = false ;
    /**
     * Holds one dot per itype=1 image, in the same order as viewList, so pager page i highlights
     * dot i.
     */
    private List<View> tips = null ;
    /**
     * Holds the pages of the small photo pager. Its size also decides how many pages
     * ImagePageAdapter builds for the full-screen viewer.
     */
    private List<View> viewList ;
    private LayoutInflater mInflater = null ;
    /**
     * The full-screen viewer created by bigPicture. It is set back to null when a viewer page is
     * tapped and the popup is dismissed.
     */
    private PopupWindow popup = null ;
    private List<View> bigPicList ; // 大图浏览的页面List
    private ImagePageAdapter imagePageAdapter = null ;
    /**
     * The last successful detail result, null until then. The dish, reserve and map clicks return
     * early or send no extra data while it is null.
     */
    private ShopDetailDO obj = null ;
    /**
     * Set by a share click and cleared one second after the share result is handled, so share taps
     * in that span are ignored.
     */
    private boolean isGettingShare = false ;
    private List<String> imgss = null ; // itype=1的商家图片地址

    /**
     * The reservation window copied from the first reservationTimesItem at reserve click and
     * forwarded in the panel 14 bundle.
     */
    private int startHour = 0 ;
    private int endHour = 0 ;
    private int startMin = 0 ;
    private int endMin = 0 ;

    /**
     * While this flag is true, favorite clicks are ignored. Case 68/69 of handleMessage clears it,
     * so a toggle always starts from a reported isfav.
     */
    private boolean favStateGetting = false ; // 正在获取收藏状态
    private boolean isFaving = false ; // 正在收藏或丢弃收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. ViewUtils.inject performs that
        // call for the @ContentView layout, so these two lines cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this) ;
        // Kept for bigPicture, which inflates the viewer layout each time a photo is tapped.
        mInflater = LayoutInflater.from(this) ;

        shop_detail_hscroll.scrollTo(mScrollX, 0);
        // On finger lift the scroll view's startScrollerTask is called. Returning false leaves the
        // touch event to the scroll view's own scrolling.
        shop_detail_hscroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    shop_detail_hscroll.startScrollerTask();
                }
                return false;
            }
        });
        shop_detail_hscroll.setOnScrollStopListner(new MyHorizontalScrollView.OnScrollStopListner() {

            @Override
            public void onScrollToRightEdge(int scrollX) {
                if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                    PanelManage.getInstance().PushView(2, null);
                } else {
                    if (shopid >= 0) {
                        Bundle bd = new Bundle();
                        bd.putLong("shopid", shopid);
                        bd.putString("shopname", shopname);
                        PanelManage.getInstance().PushView(7, bd);
                    } else {
                        PanelManage.getInstance().PushView(7, null);
                    }
                }

            }

            @Override
            public void onScrollToMiddle() {
            }

            @Override
            public void onScrollToLeftEdge() {

            }

            @Override
            public void onScrollStoped() {

            }
        });
        bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing key, so extras without "shopid" still pass this
        // test and request shop 0.
        if (bundle != null && bundle.getLong("shopid") >= 0) {
            shopid = bundle.getLong("shopid");
            shopname = bundle.getString("shopname");
            long time = System.currentTimeMillis() ;
            StringBuffer mac = new StringBuffer() ;
            // The mac is an MD5 of client number, version, shop id, timestamp and the secret
            // string, joined in that order. The same time value also goes into the JSON. For
            // example, version "1.0", shop 12 and time 1000 sign "10031.0121000" followed by the
            // secret.
            mac.append("1003")
               .append(Constants.versionName)
               .append(shopid)
               .append(time)
               .append("YOUR_MAC_SECRET") ;

            String macmd5 = Tools.MD5(mac.toString()) ;

            ShopDetailBuild build = new ShopDetailBuild(handler) ;
            Map<String, Object> param = new HashMap<String, Object>() ;
            JSONObject jsonObj = new JSONObject() ;
            try {
                jsonObj.put("clientNo", "1003") ;
                jsonObj.put("timestamp", time) ;
                jsonObj.put("mac", macmd5) ;
                jsonObj.put("version",Constants.versionName) ;
                jsonObj.put("shopId", shopid) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole JSON object travels as one string under the key jsonStr.
            param.put("jsonStr", jsonObj.toString());
            Request.getInstance().reuqstData(param, 0, null, build) ;
        }

        // This runs even when no id came in, with shopid still -1. Its callback only logs the
        // response.
        getShopDetail();
    }

    /**
     * urls is a comma-separated list, and only entries containing "itype=1" are kept. For example,
     * "a?itype=1,b?itype=2,c?itype=1" gives two dots, two pages and imgss [a, c]. A null or empty
     * string returns before any view is touched.
     */
    private void showShopDetail(String urls) {
        if (urls == null || urls.equals("")) return ;
        final String[] imgUrls = urls.split(",") ;
        int size = imgUrls.length ;
        tips = new ArrayList<View>();
        // temp is true only for the first kept image, so only the first dot starts selected.
        boolean temp = true;
        // 为每张itype=1的图片添加一个指示圆点
        for (int i = 0 ; i < size ; i++) {
            if (imgUrls[i].indexOf("itype=1") >= 0) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 10), Tools.dip2px(MyApplication.context, 10));
                params.leftMargin = Tools.dip2px(MyApplication.context, 5) ;
                imageView.setLayoutParams(params);
                tips.add(imageView);
                if (temp) {
                    imageView.setBackgroundResource(R.drawable.dot_selected);
                } else {
                    imageView.setBackgroundResource(R.drawable.dot_none);
                }
                temp = false;
                detail_dots_ly.addView(imageView);
            }
        }

        ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewList = new ArrayList<View>() ;
        int count = 0 ;
        imgss = new ArrayList<String>() ;
        for (int i = 0 ; i < size ; i++) {
            if (imgUrls[i].indexOf("itype=1") >= 0) {
                imgss.add(imgUrls[i]) ;
                ImageView img = new ImageView(this) ;
                // The tag is the index among kept images, not among imgUrls. This matches the
                // bigPicList index, so the viewer opens on the tapped photo.
                img.setTag(Integer.valueOf(count));
                count++ ;
                img.setLayoutParams(par);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer)v.getTag() ;
                        bigPicture(tag, v, imgUrls);
                    }
                });
                MyLog.Loge("------", "------" + imgUrls[i]);
                ImageLoader.getInstance().displayImage(imgUrls[i], img, Constants.options_detail_shop);
                viewList.add(img) ;
            }
        }

        // Pages are fixed views held in viewList. instantiateItem adds the stored view and returns
        // it as its own key, and isViewFromObject compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size() ;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        detail_vp.setAdapter(pagerAdapter) ;
        detail_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < tips.size(); j++) {
                    // The modulo keeps the index inside the dot list. For example, with 3 dots,
                    // selecting page 2 marks dot 2 and clears dots 0 and 1.
                    if (j == i % tips.size()) {
                        //当前页面下的 图片被选中
                        tips.get(j).setBackgroundResource(R.drawable.dot_selected);
                    } else {
                        tips.get(j).setBackgroundResource(R.drawable.dot_none);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Each tap builds a new focusable, full-screen popup. Its pages come from viewList and imgss,
     * and setCurrentItem opens it on the tapped index.
     */
    private void bigPicture(final int position, View v, String[] imgs) {
        View layout = mInflater.inflate(R.layout.big_img, null) ;
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ViewPager viewPager = (ViewPager)layout.findViewById(R.id.big_picture) ;
        imagePageAdapter = new ImagePageAdapter(position, imgs) ;
        viewPager.setAdapter(imagePageAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                MyLog.Loge("-=-=-=", "---"+arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // A non-null background lets the focusable PopupWindow be dismissed by back or an outside
        // touch on platforms that require one.
        popup.setBackgroundDrawable(new BitmapDrawable()) ;
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        showBigPicture(position);
    }

    private void showBigPicture(int pos) {
        if (pos >= viewList.size()) return ;
    }
    @Override
    protected void onResume() {
        super.onResume();
        isFaving = false ;
        if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) return ;

        getFavoriteState() ;
    }

    // 获取收藏状态
    private void getFavoriteState() {
        favStateGetting = true ;
        long time = System.currentTimeMillis() ;
        StringBuffer fmac = new StringBuffer() ;
        fmac.append("1003")
                .append(Constants.versionName)
                .append(Constants.userId)
                .append(Constants.loginRandCode)
                .append(2)
                .append(time)
                .append("YOUR_MAC_SECRET") ;

        String fmacmd5 = Tools.MD5(fmac.toString()) ;
        GetFavoriteStateBuild fbuild = new GetFavoriteStateBuild(handler) ;
        Map<String, Object> fparam = new HashMap<String, Object>() ;
        JSONObject fjsonObj = new JSONObject() ;
        JSONArray ja = new JSONArray() ;
        try {
            ja.put(shopid) ;
            fjsonObj.put("clientNo", "1003") ;
            fjsonObj.put("timestamp", time) ;
            fjsonObj.put("mac", fmacmd5) ;
            fjsonObj.put("version",Constants.versionName) ;
            fjsonObj.put("targetIds", ja) ;
            fjsonObj.put("targetType", 2) ;
            fjsonObj.put("loginRandCode", Constants.loginRandCode) ;
            fjsonObj.put("userId", Constants.userId) ;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        fparam.put("jsonStr", fjsonObj.toString());
        Request.getInstance().reuqstData(fparam, 0, null, fbuild) ;
    }

    /**
     * Method 1 adds the favorite through FavoriteBuild, and any other value removes it through
     * UnFavoriteBuild. The mac also signs shopid and method. A second call is ignored until a
     * result case in handleMessage or onResume clears isFaving.
     */
    private void Fav(int method) {
        if (isFaving) return ;
        isFaving = true ;
        long time = System.currentTimeMillis() ;
        StringBuffer mac = new StringBuffer() ;
        mac.append("1003")
                .append(Constants.versionName)
                .append(Constants.userId)
                .append(Constants.loginRandCode)
                .append(2)
                .append(shopid)
                .append(method)
                .append(time)
                .append("YOUR_MAC_SECRET") ;

        String macmd5 = Tools.MD5(mac.toString()) ;
        Map<String, Object> param = new HashMap<String, Object>() ;
        JSONObject jsonObj = new JSONObject() ;
        try {
            jsonObj.put("clientNo", "1003") ;
            jsonObj.put("timestamp", time) ;
            jsonObj.put("mac", macmd5) ;
            jsonObj.put("version",Constants.versionName) ;
            jsonObj.put("targetType", 2) ;
            jsonObj.put("targetId", shopid) ;
            jsonObj.put("loginRandCode", Constants.loginRandCode) ;
            jsonObj.put("userId", Constants.userId) ;
            jsonObj.put("method", method) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonStr", jsonObj.toString());
        if (method == 1) {
            FavoriteBuild build = new FavoriteBuild(handler) ;
            Request.getInstance().reuqstData(param, 0, null, build) ;
        } else {
            UnFavoriteBuild build = new UnFavoriteBuild(handler) ;
            Request.getInstance().reuqstData(param, 0, null, build) ;
        }
    }


    /**
     * Sends a GET to api/shop/get-shop-info.api with shopId as its only parameter. Both callbacks
     * only log.
     */
    private void getShopDetail(){

        //商家ID
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("shopId", shopid);
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.GET, "api/shop/get-shop-info.api",param, new String[]{"shopId"}, new HttpCallback() {

            @Override
            public void onError(String msg) {
                Loggers.e("onError="+msg);
            }

            @Override
            public void onBack(JSONObject json) {
                Loggers.e("onBack="+json.toString());

            }
        });

    }

    /**
     * The first list entry supplies the defaults. The callback then swaps in the entry whose
     * shareChannel matches the chosen platform name. Only the first image of that entry is shared.
     */
    private void showShare(final List<ShareDO> list) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(list.get(0).title);
        // 标题链接
        oks.setTitleUrl(list.get(0).url);
        // 分享文本
        oks.setText(list.get(0).content);
        // 分享链接
        oks.setUrl(list.get(0).url);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(list.get(0).url);
        // 按分享平台替换对应的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform,
                                Platform.ShareParams paramsToShare) {
                ShareDO shareObj = null ;
                // Each platform name is paired with one channel code, and the loop takes the first
                // matching entry. For example, on "Wechat" the first entry with channel 1002 wins
                // and later duplicates are skipped by the break.
                if ("QQ".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1005) { // qq
                            shareObj = obj ;
                            break ;
                        }
                    }
                } else if ("QZone".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1004) { // qzone
                            shareObj = obj ;
                            break ;
                        }
                    }
                } else if ("ShortMessage".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1001) { // 短信
                            shareObj = obj ;
                            break ;
                        }
                    }
                } else if ("SinaWeibo".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1006) { // 微博
                            shareObj = obj ;
                            break ;
                        }
                    }
                } else if ("Wechat".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1002) { // 微信
                            shareObj = obj ;
                            break ;
                        }
                    }
                } else if ("WechatMoments".equals(platform.getName())) {
                    int size = list.size() ;
                    for (int i = 0 ; i < size ; i++) {
                        ShareDO obj = list.get(i) ;
                        if (obj.shareChannel == 1003) { // 微信朋友圈
                            shareObj = obj ;
                            break ;
                        }
                    }
                }

                if (shareObj != null) {
                    paramsToShare.setTitle(shareObj.title);
                    paramsToShare.setText(shareObj.content);
                    paramsToShare.setUrl(shareObj.url);
                    paramsToShare.setTitleUrl(shareObj.url);
                    paramsToShare.setSiteUrl(shareObj.url);
                    if (shareObj.images != null && shareObj.images.size() > 0) {
                        paramsToShare.setImageUrl(shareObj.images.get(0)) ;
                    }
                } else {
                    ShowMessage.TostMsg("分享数据为空") ;
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Several ids share each case, so tapping the label, the icon or the container acts the same.
     */
    @OnClick({R.id.detail_close_ly, R.id.detail_close, R.id.detail_favorite_ly, R.id.detail_favorite, R.id.detail_share,
            R.id.detail_share_ly, R.id.go_map, R.id.go_reserve, R.id.go_reserve_text, R.id.go_reserve_icon, R.id.diancai,
            R.id.diancai_text, R.id.diancai_icon, R.id.dial_text, R.id.dial, R.id.dial_img
    })
    public void clickMethod(View view) {
        switch(view.getId()) {
            case R.id.dial:
            case R.id.dial_img:
            case R.id.dial_text:
                // The tag is set by the detail result in handleMessage. Before that it is null,
                // and the toast is shown instead of dialing.
                if (dial_text.getTag() != null) {
                    String number = (String)dial_text.getTag() ;
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + number));
                    startActivity(intent);
                } else {
                    ShowMessage.TostMsg("没有商家电话");
                }
                break ;
            case R.id.diancai:
            case R.id.diancai_text:
            case R.id.diancai_icon:
                // 没有菜品时点菜无响应
                if (obj == null || obj.dishsItem == null || obj.dishsItem.size() == 0) {
                    break ;
                }
                // Pushes the same panel and bundle as reaching the strip's right edge.
                if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                    PanelManage.getInstance().PushView(2, null);
                } else {
                    if (shopid >= 0) {
                        Bundle bd = new Bundle() ;
                        bd.putLong("shopid", shopid);
                        bd.putString("shopname", shopname);
                        PanelManage.getInstance().PushView(7, bd);
                    } else {
                        PanelManage.getInstance().PushView(7, null);
                    }
                }
                break ;
            case R.id.go_reserve:
            case R.id.go_reserve_text:
            case R.id.go_reserve_icon:
                if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                    PanelManage.getInstance().PushView(2,null);
                } else {
                    if (shopid >= 0) {
                        Bundle bd = new Bundle() ;
                        bd.putLong("shopid",shopid);
                        bd.putString("shopname", shopname);
                        // Only the first reservation entry is used. Its hour and minute strings
                        // are parsed to ints, kept in the fields and put in the bundle.
                        if (obj != null && obj.reservationTimesItem != null && obj.reservationTimesItem.size() > 0) {
                            startHour = Integer.parseInt(obj.reservationTimesItem.get(0).beginHoure) ;
                            endHour = Integer.parseInt(obj.reservationTimesItem.get(0).endHoure) ;
                            startMin = Integer.parseInt(obj.reservationTimesItem.get(0).beginMinute) ;
                            endMin = Integer.parseInt(obj.reservationTimesItem.get(0).endMinute) ;
                            bd.putInt("startHour", startHour) ;
                            bd.putInt("endHour", endHour) ;
                            bd.putInt("startMin", startMin) ;
                            bd.putInt("endMin", endMin) ;
                        }
                        PanelManage.getInstance().PushView(14,bd);
                    }else {
                        PanelManage.getInstance().PushView(14,null);
                    }
                }
                break ;
            case R.id.go_map:
                if (obj == null || obj.location == null || obj.location.equals("")) break ;
                // location holds "longitude latitude" separated by one space, and exactly two
                // parts are required. For example, "121.47 31.23" gives longitude 121.47 and
                // latitude 31.23.
                String[] loc = obj.location.split(" ") ;
                if (loc.length != 2) break ;
                Bundle b = new Bundle() ;
                b.putDouble("latitude", Double.parseDouble(loc[1])) ;
                b.putDouble("longitude", Double.parseDouble(loc[0]));
                b.putString("shopName",shopname);
                PanelManage.getInstance().PushView(29, b) ;
                break ;
            case R.id.detail_share:
            case R.id.detail_share_ly:
                // A share request is still pending or in its one-second hold, so the click does
                // nothing.
                if (isGettingShare) return ;
                isGettingShare = true;
                getShares(shopid);
                break ;
            case R.id.detail_favorite_ly:
            case R.id.detail_favorite:
                if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                    PanelManage.getInstance().PushView(2,null);
                } else if (!favStateGetting) {
                    if (!isfav) {
                        Fav(1);
                    } else {
                        //取消收藏
                        Fav(2);
                    }
                }
                break ;
            case R.id.detail_close_ly:
            case R.id.detail_close:
                PanelManage.getInstance().PopView(null) ;
                break ;
            default:
                break ;
        }
    }


    /**
     * The shopid parameter carries the same value as the field. shareType 1 and the id are both
     * signed and sent. handleMessage cases 148/149 treat the result as a List<ShareDO>.
     */
    private void getShares(long shopid) {
        long time = System.currentTimeMillis() ;
        StringBuffer mac = new StringBuffer() ;
        mac.append("1003")
                .append(Constants.versionName)
                .append(shopid)
                .append(1)
                .append(time)
                .append("YOUR_MAC_SECRET") ;

        String macmd5 = Tools.MD5(mac.toString()) ;
        ShareBuild build = new ShareBuild(handler) ;
        Map<String, Object> param = new HashMap<String, Object>() ;
        JSONObject obj = new JSONObject() ;
        try {
            obj.put("clientNo", "1003") ;
            obj.put("timestamp", time) ;
            obj.put("mac", macmd5) ;
            obj.put("version",Constants.versionName) ;
            obj.put("shareType", 1) ;
            obj.put("id", shopid) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonStr", obj.toString());
        Request.getInstance().reuqstData(param, 0, null, build) ;
    }

    /**
     * At most six cards are built. For example, nine dishes give six cards. Each card stacks a
     * 150x120 dp image over a 12 sp name. The image tag i lets the click read dishtype and dishId
     * from list.get(i).
     */
    private void showDishes(final List<DishsItemDO> list) {
        int size = list.size() ;
        if (size > 6) size = 6 ;
        for (int i = 0 ; i < size ; i++) {
            LinearLayout ly = new LinearLayout(this) ;
            ly.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context,150), LinearLayout.LayoutParams.MATCH_PARENT) ;
            p.leftMargin = Tools.dip2px(MyApplication.context,10) ;
            p.gravity = Gravity.CENTER_HORIZONTAL ;
            ly.setLayoutParams(p) ;
            LinearLayout.LayoutParams imgp = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context,150), Tools.dip2px(MyApplication.context,120)) ;
            imgp.topMargin = Tools.dip2px(MyApplication.context,15) ;
            ImageView img = new ImageView(this) ;
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(imgp);
            img.setTag(Integer.valueOf(i));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.loginRandCode == null || Constants.loginRandCode.equals("")) {
                        PanelManage.getInstance().PushView(2,null);
                    } else {
                        if (shopid >= 0) {
                            int tag = (Integer)v.getTag() ;
                            Bundle bd = new Bundle() ;
                            bd.putLong("shopid",shopid);
                            bd.putString("shopname", shopname);
                            bd.putString("type", list.get(tag).dishtype);
                            bd.putString("dishId",String.valueOf(list.get(tag).dishId));
                            PanelManage.getInstance().PushView(7, bd);
                        }else {
                            PanelManage.getInstance().PushView(7,null);
                        }
                    }
                }
            });
            ImageLoader.getInstance().displayImage(list.get(i).imgUrl,img, Constants.options_detail) ;
            ly.addView(img) ;
            LinearLayout.LayoutParams textp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
            textp.topMargin = Tools.dip2px(MyApplication.context,10) ;
            TextView tx = new TextView(this) ;
            tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tx.setText(list.get(i).dishName);
            tx.setTextColor(getResources().getColor(R.color.detail_text));
            tx.setLayoutParams(textp);
            ly.addView(tx) ;
            detail_dishes.addView(ly);
        }
    }

    /**
     * Dispatches on msg.what in pairs of codes. arg1 equal to 10001 with a non-null obj counts as
     * success. It always returns false.
     */
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 38:
            case 39:
                if (msg.arg1 == 10001 && msg.obj != null) {
                    obj = (ShopDetailDO) msg.obj;
                    // A landline is preferred and a mobile number is the fallback. The tag may
                    // still end up null, which makes the dial click show its toast.
                    if (obj.telephone != null && !obj.telephone.equals("")) {
                        dial_text.setTag(obj.telephone); // 固话
                    } else {
                        dial_text.setTag(obj.phone); // 手机号
                    }
                    if (obj.location != null) {
                        // loc[0] is taken as longitude and loc[1] as latitude, the same order
                        // go_map uses. The value returned by Util.LantitudeLongitudeDist is shown
                        // with "KM" appended.
                        String[] loc = obj.location.split(" ");
                        if (loc.length == 2) {
                            detail_distance.setText(new StringBuilder(String.valueOf(
                                            Util.LantitudeLongitudeDist(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), Constants.longitude, Constants.latitude)))
                                            .append("KM").toString()
                            );
                        }
                    }
                    // Server values replace the name and id from the intent, so later panels and
                    // requests use them.
                    shopname = obj.shopName;
                    shopid = obj.shopId;
                    shop_name.setText(obj.shopName);
                    shop_types.setText(obj.typeNames);
                    shop_personsume.setText(new StringBuilder("¥").append(obj.perConsume).append("/人").toString());
                    detail_address.setText(obj.address);
                    showShopDetail(obj.shopEnviImg);
                    // With no dishes, the placeholder is shown and the dish strip is hidden.
                    if (obj.dishsItem != null && obj.dishsItem.size() > 0) {
                        showDishes(obj.dishsItem);
                    } else {
                        shop_detail_nodish.setVisibility(View.VISIBLE) ;
                        shop_detail_hscroll.setVisibility(View.GONE) ;
                    }
                }
                break ;
            case 56:
            case 57:
                // Result of adding a favorite. On failure isfav is set to false, and both branches
                // clear isFaving.
                if (msg.arg1 == 10001 && msg.obj != null) {
                    ShowMessage.TostMsg("收藏成功");
                    isfav = true;
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites_c);
                } else {
                    ShowMessage.TostMsg("收藏失败");
                    isfav = false;
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites);
                }
                isFaving = false ;
                break;
            case 64:
            case 65:
                // Result of removing a favorite. On failure isfav goes back to true, and both
                // branches clear isFaving.
                if (msg.arg1 == 10001 && msg.obj != null) {
                    ShowMessage.TostMsg("取消收藏成功");
                    isfav = false;
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites);
                } else {
                    ShowMessage.TostMsg("取消收藏失败");
                    isfav = true;
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites_c);
                }
                isFaving = false ;
                break ;
            case 68:
            case 69:
                // Result of the state query from getFavoriteState. Any non-success result shows
                // the shop as not favorited.
                if (msg.arg1 == 10001 && msg.obj != null) {
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites_c);
                    isfav = true;
                } else {
                    detail_favorite.setBackgroundResource(R.drawable.shopdetails_shop_favorites);
                    isfav = false;
                }
                favStateGetting = false ;
                break;
            case 148:
            case 149:
                if (msg.arg1 == 10001 && msg.obj != null) {
                    List<ShareDO> obj = (List<ShareDO>)msg.obj ;
                    showShare(obj) ;
                } else {
                    ShowMessage.TostMsg("获取分享信息失败") ;
                }
                // The flag is cleared 1000 ms after the result is handled, not right away, so taps
                // made during that second are still ignored.
                detail_vp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGettingShare = false;
                    }
                }, 1000) ;

                break ;
            default:
                break ;

        }
        return false;

    }

    /**
     * Builds every viewer page in the constructor, one per viewList entry, loading imgss at the
     * same index. It assigns the outer bigPicList and leaves it empty when viewList is null.
     * Tapping any page dismisses the popup.
     */
    class ImagePageAdapter extends PagerAdapter {
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) ;

        public ImagePageAdapter (int pos, String[] imgs) {
            bigPicList = new ArrayList<View>() ;
            if (viewList == null) return ;
            int size = viewList.size() ;
            for (int i = 0 ; i < size ; i++) {
                RelativeLayout rel1 = new RelativeLayout(ShopDetailActivity.this);
                ImageView i1 = new ImageView(ShopDetailActivity.this) ;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                i1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                rel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup != null) {
                            popup.dismiss();
                            popup = null;
                        }
                    }
                });
                i1.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(imgss.get(i), i1, Constants.options_detail_shop) ;
                rel1.addView(i1);
                bigPicList.add(rel1) ;
            }
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return bigPicList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(bigPicList.get(position));

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(bigPicList.get(position));
            return bigPicList.get(position);
        }

    }
}
