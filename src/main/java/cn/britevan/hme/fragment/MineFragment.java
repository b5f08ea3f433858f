/*
 * Runs the user's own page: a header with avatar, name, region, points and level badge sits above
 * one pull-to-refresh list that shows one of four tabs (points history, favourites split into
 * shops and dishes, promotions, cards). Each fetch builds a signed JSON body and passes it to
 * Request with a builder that holds this fragment's Handler. The reply returns as a Message to
 * handleMessage, which fills the matching adapter, installs click and paging listeners, and clears
 * the loading state. The shared fields tabIndex, isShop, pageId, isFilter and isLoading link these
 * steps: a request sets isLoading and pageId, isFilter decides whether the reply replaces or
 * extends the list, and the reply handler resets both. No data request is sent while
 * Constants.loginRandCode is null or empty, and the header slides up or down on vertical swipes in
 * steps driven by delayed handler messages.
 */
package cn.britevan.hme.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.CollectDishAdapter;
import cn.britevan.hme.adapter.CollectShopAdapter;
import cn.britevan.hme.adapter.MineExpandAdapter;
import cn.britevan.hme.adapter.MineJifenAdapter;
import cn.britevan.hme.components.CircularImage;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.model.FavDish;
import cn.britevan.hme.model.FavDishDO;
import cn.britevan.hme.model.FavShop;
import cn.britevan.hme.model.FavShopDO;
import cn.britevan.hme.model.IntegralDO;
import cn.britevan.hme.model.IntegralFLowDO;
import cn.britevan.hme.model.IntegralFlow;
import cn.britevan.hme.model.Spread;
import cn.britevan.hme.model.SpreadDO;
import cn.britevan.hme.model.UserInfoDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.GetFavDishesBuild;
import cn.britevan.hme.request.builder.GetFavShopsBuild;
import cn.britevan.hme.request.builder.GetIntegralFlowBuild;
import cn.britevan.hme.request.builder.GetIntegralInfoBuild;
import cn.britevan.hme.request.builder.GetSpreadBuild;
import cn.britevan.hme.request.builder.GetUserInfoBuild;
import cn.britevan.hme.request.builder.UnFavoriteBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler made in onCreateView sends both request replies
 * and header animation ticks into handleMessage, on the thread that created the view.
 */
public class MineFragment extends Fragment implements Handler.Callback {

	// 请求签名使用的密钥
	private static final String APP_KEY = "APP_KEY_PLACEHOLDER";

	/**
	 * All list tabs share this one view: its adapter, item click listener and scroll listener are
	 * swapped per tab, and it also carries the pull-to-refresh callback.
	 */
	@ViewInject(R.id.mine_listview)
	private MyListView mine_listview;// 展示我的信息列表
	@ViewInject(R.id.mine_go_profile)
	private CircularImage mine_go_profile;// 我的头像
	@ViewInject(R.id.mine_name)
	private TextView mine_name;// 用户昵称
	@ViewInject(R.id.mine_location)
	private TextView mine_location;// 所在地
	@ViewInject(R.id.mine_jifen_text)
	private TextView mine_jifen_text;// 积分值
	@ViewInject(R.id.level_id)
	private ImageView level_id;//等级标识
	
	/**
	 * Shown in place of mine_login_bt while logged in; the two are always toggled together.
	 */
	@ViewInject(R.id.mine_info)
	private LinearLayout mine_info;//用户信息
	@ViewInject(R.id.mine_login_bt)
	private Button mine_login_bt;//用户登录

	@ViewInject(R.id.mine_jifen_border)
	private ImageView mine_jifen_border;// 菜单积分底部线
	@ViewInject(R.id.mine_jifen_txt)
	private TextView mine_jifen_txt;// 菜单1文字

	@ViewInject(R.id.mine_collect_border)
	private ImageView mine_collect_border;// 菜单收藏底部线
	/**
	 * Holds the shop/dish switch buttons and is visible only on the favourites tab.
	 */
	@ViewInject(R.id.mine_collect_filter)
	private FrameLayout mine_collect_filter;// 筛选
	@ViewInject(R.id.mine_collect_txt)
	private TextView mine_collect_txt;// 菜单2文字

	@ViewInject(R.id.mine_expand_border)
	private ImageView mine_expand_border;// 菜单优惠底部线
	@ViewInject(R.id.mine_expand_txt)
	private TextView mine_expand_txt;// 菜单3文字

	@ViewInject(R.id.mine_card_border)
	private ImageView mine_card_border;// 菜单卡券底部线
	@ViewInject(R.id.mine_card_txt)
	private TextView mine_card_txt;// 菜单4文字

	/**
	 * Header block that slides by changing its top margin in profileAnim and profileAnimBack.
	 */
	@ViewInject(R.id.mine_profile)
	private LinearLayout mine_profile;
	/**
	 * Created in onCreateView and passed into every request builder, so replies and animation
	 * steps all arrive through handleMessage.
	 */
	private Handler handler = null;
	/**
	 * Animation tick codes; their values differ from every reply code switched on in
	 * handleMessage, so the two kinds of message cannot be confused.
	 */
	private final int what_hide_profile = 0x1200001;
	private final int what_show_profile = 0x1200002;
	/**
	 * Layout params of mine_profile, changed in place by each animation step and applied on the
	 * next tick; the handler skips a tick while this is null.
	 */
	private LinearLayout.LayoutParams params = null;
	/**
	 * Full slide distance in pixels, 230 dp converted by Tools.dip2px when the field is set up;
	 * the header's top margin moves between 0 and -height.
	 */
	private int height = Tools.dip2px(MyApplication.context, 230.0F);
	/**
	 * Y of the last ACTION_DOWN and of the newest ACTION_MOVE; their difference at ACTION_UP gives
	 * the swipe direction.
	 */
	private float mStartY = 0;
	private float mLastY = 0;
	/**
	 * True once the header has started hiding; checked so that a repeat swipe in the same
	 * direction does not start a second animation loop.
	 */
	private boolean isUp = false;
	/**
	 * Each adapter is created once in onCreateView with no data and then reused; tab changes only
	 * swap which one the list shows.
	 */
	MineJifenAdapter jifenAdapter = null;// 积分适配器
	CollectShopAdapter shopAdapter = null;// 收藏商家适配器
	CollectDishAdapter dishAdapter = null;// 收藏菜谱适配器
	MineExpandAdapter expandAdapter = null;// 优惠适配器

	// 收藏功能
	@ViewInject(R.id.collect_shop)
	private Button collect_shop;
	@ViewInject(R.id.collect_dish)
	private Button collect_dish;
	/**
	 * Picks which favourites list the favourites tab, its refresh and onResume load; it persists
	 * across tab changes and also picks the list an unfavourite reply removes from.
	 */
	private boolean isShop = true;
	@ViewInject(R.id.mycard_text)
	private TextView mycard_text;// 我的卡券

	// 滑动加载变量
	private int visibleLastIndex = 0; // 标识屏幕上显示的最后一条数据的Index
	private ProgressBar loading_progressBar = null;// 加载中动画
	private TextView loading_text = null;// 加载中文字
	/**
	 * Page last requested, then overwritten with the page number the reply reports; load-more
	 * increments it before asking for the next page.
	 */
	private int pageId = 0;// 获取该页面数据时使用
	/**
	 * Set true before a page-one request so its reply replaces the list; reset after every reply,
	 * and set false before load-more so that reply appends.
	 */
	private boolean isFilter = false;// 标识是否是过滤按钮，还是点击加载更多
	/**
	 * Set by every paged request and cleared at the start of the reply handler; while true,
	 * reaching the bottom does not request another page.
	 */
	private boolean isLoading = false;// 加载中标识，防止重复加载
	private View footerView = null;// footerView

	/**
	 * Read by pull-to-refresh and onResume to reload whichever tab is showing; tab 3 has no list
	 * request.
	 */
	private int tabIndex = 0;// 0:积分，1：收藏，2：优惠，3：卡劵

	/**
	 * Latest successful reply per list kind; its pageNum and totalPage decide whether load-more
	 * may fire.
	 */
	private IntegralFlow obj = null;// 积分流水
	/**
	 * Rows gathered across pages: the reply's dataList becomes the list on a first or filter load,
	 * and later pages are added into it.
	 */
	private List<IntegralFLowDO> list = null;
	private List<SpreadDO> spreadlist = null;// 积分推广
	private List<FavShopDO> shopList = null;// 收藏的商户列表
	private List<FavDishDO> dishList = null;// 收藏的菜谱列表
	private Spread spreadobj = null;// 积分推广

	/**
	 * Cached replies; onResume fetches each only while it is null, and logging out clears both so
	 * the next login fetches again.
	 */
	private UserInfoDO userObj = null;// 用户信息
	private IntegralDO jifenObj = null;// 我的积分

	private FavShop shopObj = null;// 收藏的商铺对象
	private FavDish dishObj = null;// 收藏的菜谱对象

	/**
	 * Row index given to Fav, removed from the shown favourites list when the reply succeeds.
	 */
	private int unFavPos = 0;// 保存点击的位置，用于回调处理
	/**
	 * Blocks a second Fav call before the first reply; cleared when a favourite reply is handled,
	 * success or not.
	 */
	private boolean isUnFaving = false;// 标识是否正在删除操作

	/**
	 * Inflates the layout, injects views and click handlers, then wires the list: a hidden loading
	 * footer, pull-to-refresh, four adapters with points shown first, and a touch listener that
	 * slides the header.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		// Must run before any injected field is touched below; it also binds clickMethod to the
		// ids in its @OnClick list.
		ViewUtils.inject(MineFragment.this, view); // 注入view和事件
		// Handler(Callback) binds to the looper of the calling thread, so handleMessage runs on
		// the thread that builds this view.
		handler = new Handler(MineFragment.this);
		// The footer shows either the loading spinner or the end-of-data text; it starts hidden,
		// and each reply hides it again unless the last page arrived.
		footerView = inflater.inflate(R.layout.loading_page, null);
		loading_progressBar = (ProgressBar) footerView
				.findViewById(R.id.loading_progressBar);
		loading_text = (TextView) footerView.findViewById(R.id.loading_text);
		// Added before setAdapter, which older ListView versions require for footer views.
		mine_listview.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		// 下拉刷新监听
		mine_listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			// 下拉刷新实现
			@Override
			public void onRefresh() {
				// 获取最新数据
				if (tabIndex == 0) {
					// Pull-to-refresh marks the reply as a replacement and reloads page one of the
					// tab in view; the reply handler stops the refresh indicator.
					isFilter = true;
					jifenFilter(1);
				} else if (tabIndex == 2) {
					isFilter = true;
					spreadFilter(1);
				} else if (tabIndex == 1) {
					isFilter = true;
					if (isShop)
						filterShop(1);
					else
						filterDish(1);
				}
				else {
					// The cards tab has nothing to reload, so the refresh indicator is stopped at
					// once.
					mine_listview.onRefreshComplete("");
				}
			}
		});
		jifenAdapter = new MineJifenAdapter(inflater, null);
		shopAdapter = new CollectShopAdapter(inflater, null, getActivity());
		dishAdapter = new CollectDishAdapter(inflater, null, getActivity());
		expandAdapter = new MineExpandAdapter(inflater, null);
		mine_listview.setAdapter(jifenAdapter);// 默认为我的积分
		// Tracks a vertical swipe without consuming it: returning false leaves scrolling and item
		// clicks to the list itself.
		mine_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					mStartY = y;
					break;
				case MotionEvent.ACTION_UP:// 抬起
					// 向下移动 并且为隐藏状态
					if (mLastY - mStartY > 0 && isUp) {
						// A downward swipe shows the header again only when the list sits at its
						// first row; otherwise the swipe just scrolls the list.
						if (mine_listview.getFirstVisiblePosition() == 0) {
							isUp = false;
							profileAnimBack();
						}
					}
					// 向上移动 并且为显示状态
					else if (mLastY - mStartY < 0 && !isUp) {
						// An upward swipe hides the header from any scroll position; for example
						// DOWN at y 600 and a last MOVE at y 400 give -200, which takes this
						// branch.
						isUp = true;
						profileAnim();
					}

					break;
				case MotionEvent.ACTION_MOVE:// 移动
					mLastY = y;
					break;
				default:
					break;
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * 获取我的积分
	 */
	private void getJifen() {
		// Loads page one of the points list only when logged in; with no login code it does
		// nothing.
		if (Constants.loginRandCode == null
				|| Constants.loginRandCode.equals("")) {
		} else {
			jifenFilter(1);
		}
	}

	/**
	 * 积分筛选
	 * 
	 * @param pageId
	 */
	private void jifenFilter(int pageId) {
		// isLoading and pageId are set before sending so the scroll listener cannot request again
		// until the reply clears the flag.
		isLoading = true;
		this.pageId = pageId;
		// 显示加载中
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		GetIntegralFlowBuild fbuild = null;
		fbuild = new GetIntegralFlowBuild(handler);
		long time = System.currentTimeMillis();
		// Signature input is clientNo, version, userId, login code, time and APP_KEY joined in
		// that order and passed to Tools.MD5; StringBuffer appends a null field as the text null.
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		// The whole JSON body travels as one string under the key jsonStr.
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			// The same time value goes into both the JSON and the signature, so the two describe
			// one request.
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("pageNum", pageId);
			// Pages hold 20 rows; the reply's pageNum and totalPage drive load-more.
			jsonObj.put("numPerPage", 20);
		} catch (JSONException e) {
			// With literal keys and only string and number values, JSONObject.put is not expected
			// to throw here.
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		// Nothing is returned; the result comes back later as a Message to handleMessage through
		// the builder's handler.
		Request.getInstance().reuqstData(param, 0, null, fbuild);
	}

	/**
	 * 积分推广筛选
	 * 
	 * @param pageId
	 */
	private void spreadFilter(int pageId) {
		// Same flow and signature as jifenFilter; the reply is handled as a Spread page and fills
		// expandAdapter.
		isLoading = true;
		this.pageId = pageId;
		// 显示加载中
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		GetSpreadBuild build = new GetSpreadBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("pageNum", pageId);
			jsonObj.put("numPerPage", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * Runs each time the fragment comes back, so a login or logout made on another panel shows up
	 * here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 展示我的基本信息
		if (Constants.loginRandCode == null
				|| Constants.loginRandCode.equals("")) {
			// Logged out: cached replies are dropped and every adapter emptied, so rows loaded
			// under a login are no longer shown.
			mine_go_profile.setImageResource(R.drawable.protrait_bg);
			userObj=null;
			jifenObj=null;
			mine_info.setVisibility(View.GONE);
			mine_login_bt.setVisibility(View.VISIBLE);		
			jifenAdapter.setData(null);
			jifenAdapter.notifyDataSetChanged();
			shopAdapter.setData(null);
			shopAdapter.notifyDataSetChanged();
			dishAdapter.setData(null);
			dishAdapter.notifyDataSetChanged();
			expandAdapter.setData(null);
			expandAdapter.notifyDataSetChanged();
			mine_jifen_text.setText("");
			mine_location.setText("");
		} else {
			// 显示用户头像
			ImageLoader.getInstance().displayImage(Constants.avatar,
					mine_go_profile, Constants.options_profile);

			// 显示用户昵称
			if (Constants.nickName == null || Constants.nickName.equals("")) {
				mine_name.setText(Constants.phone);// 显示手机号码
			} else {
				mine_name.setText(Constants.nickName);
			}

			// 显示地址
			mine_location.setText(Constants.regionName);
			// Header values come from Constants first so they appear at once; the user info reply
			// replaces them when it arrives.
			mine_info.setVisibility(View.VISIBLE);
			mine_login_bt.setVisibility(View.GONE);
			// User and points info are fetched once per login, while the first page of the current
			// tab is reloaded on every resume.
			if(userObj==null)
				getUserInfo();
			if (jifenObj == null)
				getJifenInfo();
			// Tab 3 has no list, so no request is made for it.
			if (tabIndex == 0) {
				isFilter = true;
				jifenFilter(1);
			} else if (tabIndex == 2) {
				isFilter = true;
				spreadFilter(1);
			} else if (tabIndex == 1) {
				isFilter = true;
				if (isShop)
					filterShop(1);
				else
					filterDish(1);
			}
		}

	}
	/**
	 * 获取积分信息
	 */
	private void getJifenInfo() {
		// Same signed body as the paged calls but without pageNum and numPerPage; the reply sets
		// jifenObj and the points text.
		GetIntegralInfoBuild build = new GetIntegralInfoBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}	
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Its reply fills userObj, the avatar, the nickname and the level badge, and saves avatar
		// and nickname into StoragePreference.
		GetUserInfoBuild build = new GetUserInfoBuild(handler);
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * Routes every injected click; actions that need a login either do nothing or push panel 2
	 * when loginRandCode is null or empty.
	 */
	@OnClick({ R.id.mine_go_profile, R.id.mine_jifen, R.id.mine_collect,
			R.id.mine_expand, R.id.mine_card, R.id.collect_shop,
			R.id.collect_dish, R.id.setting, R.id.setting_icon, R.id.message,
			R.id.message_icon,R.id.mine_login_bt })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.mine_go_profile:// 我的详细个人信息
			// Without a login the avatar click is ignored.
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("tag", 1);
				PanelManage.getInstance().PushView(15, bundle);
			}
			break;
		case R.id.mine_jifen:// 我的积分
		case R.id.mine_collect:// 菜单收藏
		case R.id.mine_expand:// 菜单优惠
		case R.id.mine_card:// 菜单卡券
			// The four tab headers share one path that swaps the adapter, underline and text
			// colours.
			setMenuChecked(view.getId());
			break;
		case R.id.collect_shop:// 收藏商家
			// Listeners bound to the previous data are cleared first; the reply for the shop list
			// installs new ones, so until it arrives taps and scrolling open nothing and load no
			// page.
			mine_listview.setOnItemClickListener(null);
			mine_listview.setOnScrollListener(null);
			isShop = true;
			mine_listview.setAdapter(shopAdapter);
			collect_dish.setTextColor(getResources().getColor(
					R.color.login_phone));
			collect_dish.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mine_collect_filter_no));
			collect_shop.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			collect_shop.setBackgroundColor(getResources().getColor(
					R.color.login_phone));
			// The switch still restyles when logged out, but no request is sent and the adapter
			// keeps whatever rows it already had.
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				isFilter = true;
				filterShop(1);
			}

			break;
		case R.id.collect_dish:// 收藏菜谱
			mine_listview.setOnItemClickListener(null);
			mine_listview.setOnScrollListener(null);
			// Dish mode is remembered for later visits to the favourites tab, for refresh and for
			// unfavourite replies.
			isShop = false;
			mine_listview.setAdapter(dishAdapter);
			collect_dish.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			collect_dish.setBackgroundColor(getResources().getColor(
					R.color.login_phone));
			collect_shop.setTextColor(getResources().getColor(
					R.color.login_phone));
			collect_shop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mine_collect_filter_no));
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				isFilter = true;
				filterDish(1);
			}

			break;
		case R.id.setting:// 设置
		case R.id.setting_icon:
			// Logged in, settings opens the same panel and tag as the avatar click.
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
				PanelManage.getInstance().PushView(2, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("tag", 1);
				PanelManage.getInstance().PushView(15, bundle);
			}
			break;
		case R.id.message:// 消息
		case R.id.message_icon:
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
				PanelManage.getInstance().PushView(2, null);
			} else {
				PanelManage.getInstance().PushView(17, null);
			}
			break;
		case R.id.mine_login_bt://登录
			// The button is visible only while logged out, and this check repeats that condition
			// before opening panel 2.
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
				PanelManage.getInstance().PushView(2, null);
			}
			break;
		}
	}

	/**
	 * 筛选菜谱
	 */
	private void filterDish(int pageId) {
		// Signed with the same fields as the other list calls; only the builder differs, so the
		// reply is handled as a FavDish page.
		isLoading = true;
		this.pageId = pageId;
		// 显示加载中
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("pageNum", pageId);
			jsonObj.put("numPerPage", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		GetFavDishesBuild build = new GetFavDishesBuild(handler);
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * 筛选商户
	 */
	private void filterShop(int pageId) {
		// The reply is handled as a FavShop page, and shopList then drives both the adapter and
		// the item clicks.
		isLoading = true;
		this.pageId = pageId;
		// 显示加载中
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(time).append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("pageNum", pageId);
			jsonObj.put("numPerPage", 20);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		GetFavShopsBuild build = new GetFavShopsBuild(handler);
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	/**
	 * 设置选中的菜单：我的积分、菜单收藏、菜单优惠、菜单卡券
	 * 
	 * @param id 被点击菜单的view id
	 */
	private void setMenuChecked(int id) {
		// Both listeners are cleared first because each is tied to one tab's data; the reply for
		// the new tab installs its own.
		mine_listview.setOnItemClickListener(null);
		mine_listview.setOnScrollListener(null);
		switch (id) {
		case R.id.mine_jifen:
			// 我的积分
			tabIndex = 0;
			mine_listview.setVisibility(View.VISIBLE);
			mycard_text.setVisibility(View.GONE);
			mine_listview.setAdapter(jifenAdapter);
			// Shows the rows already held by the adapter at once while page one is fetched again.
			jifenAdapter.notifyDataSetChanged();
			mine_collect_filter.setVisibility(View.GONE);
			mine_jifen_border.setVisibility(View.VISIBLE);
			mine_collect_border.setVisibility(View.GONE);
			mine_expand_border.setVisibility(View.GONE);
			mine_card_border.setVisibility(View.GONE);
			mine_jifen_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			mine_collect_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_expand_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_card_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				isFilter = true;
				jifenFilter(1);
			}
			break;
		case R.id.mine_collect:
			// 收藏
			tabIndex = 1;
			mine_listview.setVisibility(View.VISIBLE);
			mycard_text.setVisibility(View.GONE);
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				// isShop picks the adapter and request, so returning to this tab restores
				// whichever sub-list was last chosen.
				if (isShop) {
					mine_listview.setAdapter(shopAdapter);
					shopAdapter.notifyDataSetChanged();
					// 显示收藏商户
					isFilter = true;
					filterShop(1);
				} else {
					mine_listview.setAdapter(dishAdapter);
					dishAdapter.notifyDataSetChanged();
					isFilter = true;
					filterDish(1);
				}
			}

			mine_collect_filter.setVisibility(View.VISIBLE);
			mine_jifen_border.setVisibility(View.GONE);
			mine_collect_border.setVisibility(View.VISIBLE);
			mine_expand_border.setVisibility(View.GONE);
			mine_card_border.setVisibility(View.GONE);
			mine_jifen_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_collect_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			mine_expand_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_card_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			break;
		case R.id.mine_expand:
			// 优惠
			tabIndex = 2;
			mine_listview.setVisibility(View.VISIBLE);
			mycard_text.setVisibility(View.GONE);
			mine_listview.setAdapter(expandAdapter);
			expandAdapter.notifyDataSetChanged();
			mine_collect_filter.setVisibility(View.GONE);
			mine_jifen_border.setVisibility(View.GONE);
			mine_collect_border.setVisibility(View.GONE);
			mine_expand_border.setVisibility(View.VISIBLE);
			mine_card_border.setVisibility(View.GONE);
			mine_jifen_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_collect_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_expand_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			mine_card_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			if (Constants.loginRandCode == null
					|| Constants.loginRandCode.equals("")) {
			} else {
				isFilter = true;
				spreadFilter(1);
			}
			break;
		case R.id.mine_card:
			// 卡券
			tabIndex = 3;
			// The cards tab hides the list and shows only mycard_text; nothing is requested, and
			// refresh just stops.
			mine_listview.setVisibility(View.GONE);
			mycard_text.setVisibility(View.VISIBLE);
			mine_collect_filter.setVisibility(View.GONE);
			mine_jifen_border.setVisibility(View.GONE);
			mine_collect_border.setVisibility(View.GONE);
			mine_expand_border.setVisibility(View.GONE);
			mine_card_border.setVisibility(View.VISIBLE);
			mine_jifen_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_collect_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_expand_txt.setTextColor(getResources().getColor(
					R.color.login_common));
			mine_card_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			break;
		}
	}

	/**
	 * 使得详细信息消失
	 */
	private void profileAnim() {
		// One step of the hide animation: move the header 50 px up, clamp at -height, and schedule
		// the next step in 10 ms; handleMessage applies params and calls back here. With height
		// 460 the margins run 0, -50 … -450, then -500 clamps to -460, and the next call returns
		// without scheduling.
		params = (LinearLayout.LayoutParams) mine_profile.getLayoutParams();
		// A view with no layout params yet gets no step, and the loop ends.
		if (params == null) {
			return;
		}
		// This guard ends the loop once the header is fully hidden; without it every call would
		// clamp again and reschedule forever.
		if (params.topMargin > -height) {
			params.topMargin -= 50;
		} else {
			return;
		}
		if (params.topMargin <= -height) {
			params.topMargin = -height;
		}

		handler.sendEmptyMessageDelayed(what_hide_profile, 10);
	}

	/**
	 * 使得详细信息出现
	 */
	private void profileAnimBack() {
		// Mirror of profileAnim: raise topMargin by 50 px toward 0, clamp at 0, and reschedule
		// until 0 is reached. From -460 the margins run -410, -360 … -60, -10, then 40 clamps to
		// 0.
		params = (LinearLayout.LayoutParams) mine_profile.getLayoutParams();
		if (params == null) {
			return;
		}
		if (params.topMargin < 0) {
			params.topMargin += 50;
		} else {
			return;
		}
		if (params.topMargin >= 0) {
			params.topMargin = 0;
		}

		handler.sendEmptyMessageDelayed(what_show_profile, 10);
	}

	/**
	 * Handles animation ticks and every request reply; for a reply, the data path runs only when
	 * arg1 is 10001 and obj is non-null, and obj is then cast to that reply's type.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case what_hide_profile:
			// Applying the changed params triggers the re-layout; the next step then changes them
			// again.
			if (params != null) {
				mine_profile.setLayoutParams(params);
				profileAnim();
			}
			break;
		case what_show_profile:
			if (params != null) {
				mine_profile.setLayoutParams(params);
				profileAnimBack();
			}
			break;
		case 1:// 网络错误处理
			// Only arg1 10003 stops the refresh indicator here; other values leave the view as it
			// is.
			if (msg.arg1 == 10003 && mine_listview != null) {
				mine_listview.onRefreshComplete("");
			}
			break;
		case 64:// 收藏操作
		case 65:
			// On success the row at unFavPos leaves whichever list isShop selects now; if that
			// list is null nothing changes.
			if (msg.arg1 == 10001 && msg.obj != null) {
				ShowMessage.TostMsg("取消收藏成功");
				if (isShop) {
					if (shopList != null) {
						shopList.remove(unFavPos);
						shopAdapter.setData(shopList);
						shopAdapter.notifyDataSetChanged();
					}
				} else {
					if (dishList != null) {
						dishList.remove(unFavPos);
						dishAdapter.setData(dishList);
						dishAdapter.notifyDataSetChanged();
					}
				}
			} else {
				ShowMessage.TostMsg("取消收藏失败");
			}
			// Cleared after success or failure so the next Fav call goes through.
			isUnFaving = false;
			break;
		case 82:// 获取用户信息
		case 83:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Cached so onResume does not fetch again while logged in.
				userObj = (UserInfoDO) msg.obj;
				// Avatar and nickname go into both Constants and StoragePreference, so the next
				// resume shows them from Constants before any reply.
				Constants.avatar = userObj.headImg;
				StoragePreference.ShareInstance().put("store_avatar", userObj.headImg);
				// 显示用户头像
				ImageLoader.getInstance().displayImage(Constants.avatar,
						mine_go_profile, Constants.options_profile);
				StoragePreference.ShareInstance().put("store_nickname", userObj.nickname);
				Constants.nickName = userObj.nickname;
				// 显示用户昵称
				if (Constants.nickName == null
						|| Constants.nickName.equals("")) {
					mine_name.setText(Constants.phone);// 显示手机号码
				} else {
					mine_name.setText(Constants.nickName);
				}
				// levelId 1 to 10 picks the matching vip badge; any other value, including 0 or a
				// negative, shows vip1.
				switch(userObj.levelId)
				{
				case 1:
					level_id.setBackgroundResource(R.drawable.vip1);
					break;
				case 2:
					level_id.setBackgroundResource(R.drawable.vip2);
					break;
				case 3:
					level_id.setBackgroundResource(R.drawable.vip3);
					break;
				case 4:
					level_id.setBackgroundResource(R.drawable.vip4);
					break;
				case 5:
					level_id.setBackgroundResource(R.drawable.vip5);
					break;
				case 6:
					level_id.setBackgroundResource(R.drawable.vip6);
					break;
				case 7:
					level_id.setBackgroundResource(R.drawable.vip7);
					break;
				case 8:
					level_id.setBackgroundResource(R.drawable.vip8);
					break;
				case 9:
					level_id.setBackgroundResource(R.drawable.vip9);
					break;
				case 10:
					level_id.setBackgroundResource(R.drawable.vip10);
					break;
				default:
					level_id.setBackgroundResource(R.drawable.vip1);
					break;					
				}
			}
			break;
		case 84:// 我的积分
		case 85:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// The amount is shown through Tools.getFloatStr; this reply also shows mine_info
				// and hides the login button.
				jifenObj = (IntegralDO) msg.obj;
				mine_jifen_text.setText(""
						+ Tools.getFloatStr(jifenObj.amount));
				mine_info.setVisibility(View.VISIBLE);
				mine_login_bt.setVisibility(View.GONE);
			}
			break;
		case 86:// 积分流水
		case 87:
			// Done first, whatever the result, so the spinner stops and the footer is hidden
			// unless the last-page check below shows it again.
			mine_listview.onRefreshComplete("");// 停止下拉刷新
			footerView.setVisibility(View.GONE);
			isLoading = false;// 表示不在加载
			if (msg.arg1 == 10001 && msg.obj != null) {
				obj = (IntegralFlow) msg.obj;
				// pageId follows the page number the reply reports, so load-more asks for the page
				// after the one actually returned.
				pageId = obj.pageNum;
				// On the last page the footer stays visible as an end marker with its spinner
				// hidden, e.g. pageNum 3 of totalPage 3.
				if (obj.totalPage == obj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				// 1、获取数据
				List<IntegralFLowDO> temp = obj.dataList;
				// 2、显示数据
				if (list == null) {
					// 第一次加载
					list = temp;
				} else if (isFilter) {
					// 此时是过滤
					list = temp;
				} else {
					// 加载更多
					list.addAll(temp);
				}
				// A first or filter load now holds only the reply's rows, while load-more holds
				// old plus new: 20 rows, then a 15-row page 2, gives 35.
				jifenAdapter.setData(list);
				jifenAdapter.notifyDataSetChanged();
			} else {
				// On failure the adapter is emptied, while the list field keeps its rows.
				jifenAdapter.setData(null);
				jifenAdapter.notifyDataSetChanged();
			}
			// The scroll listener is set again on every reply, success or not, replacing any
			// earlier one.
			mine_listview
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(
								AbsListView view, int scrollState) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& !isLoading) {
								// 判断滚动到底部
								int itemsLastIndex = jifenAdapter
										.getCount() + 1; // 数据集最后一项的索引
								MyLog.Loge("------", ""
										+ itemsLastIndex
										+ "-"
										+ visibleLastIndex);
								// Needs a reply in obj and pages left: pageNum 1 of totalPage 3
								// allows it, 3 of 3 does not.
								if ((itemsLastIndex == visibleLastIndex)
										&& obj != null
										&& (obj.pageNum < obj.totalPage)) {
									// 加载下一页
									pageId++;
									// isFilter false makes the reply append; pageId, already the
									// reply's pageNum, has just become the next page.
									isFilter = false;
									footerView.setVisibility(View.VISIBLE);
									jifenFilter(pageId);
								}
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {

							mine_listview.firstItemIndex = firstVisibleItem;
							// Runs on every scroll frame and only stores positions for the idle
							// check above.
							visibleLastIndex = firstVisibleItem
									+ visibleItemCount - 1; // 计算最后可见条目的索引（最后是footerView）
						}
					});
			// Reset after each reply; the next refresh, tab switch or resume sets it true again
			// before requesting.
			isFilter = false;
			break;
		case 88:// 积分推广
		case 89:
			// Same page handling as the points reply, applied to spreadlist, spreadobj and
			// expandAdapter.
			mine_listview.onRefreshComplete("");// 停止下拉刷新
			footerView.setVisibility(View.GONE);
			isLoading = false;// 表示不在加载
			if (msg.arg1 == 10001 && msg.obj != null) {
				spreadobj = (Spread) msg.obj;
				pageId = spreadobj.pageNum;
				if (spreadobj.totalPage == spreadobj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				// 1、获取数据
				List<SpreadDO> temp = spreadobj.dataList;
				// 2、显示数据
				if (spreadlist == null) {
					// 第一次加载
					spreadlist = temp;
				} else if (isFilter) {
					// 此时是过滤
					spreadlist = temp;
				} else {
					// 加载更多
					spreadlist.addAll(temp);
				}
				expandAdapter.setData(spreadlist);
				expandAdapter.notifyDataSetChanged();
			} else {
				expandAdapter.setData(null);
				expandAdapter.notifyDataSetChanged();
			}
			// This listener is set even after a failed reply; its check then relies on spreadobj
			// from the last successful one.
			mine_listview
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(
								AbsListView view, int scrollState) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& !isLoading) {
								// 判断滚动到底部
								int itemsLastIndex = expandAdapter
										.getCount() + 1; // 数据集最后一项的索引
								MyLog.Loge("------", ""
										+ itemsLastIndex
										+ "-"
										+ visibleLastIndex);
								if ((itemsLastIndex == visibleLastIndex)
										&& spreadobj != null
										&& (spreadobj.pageNum < spreadobj.totalPage)) {
									// 加载下一页
									pageId++;
									isFilter = false;
									footerView.setVisibility(View.VISIBLE);
									spreadFilter(pageId);
								}
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {

							mine_listview.firstItemIndex = firstVisibleItem;
							visibleLastIndex = firstVisibleItem
									+ visibleItemCount - 1; // 计算最后可见条目的索引（最后是footerView）
						}
					});
			isFilter = false;
			break;
		case 96:// 收藏商铺
		case 97:
			mine_listview.onRefreshComplete("");// 停止下拉刷新
			footerView.setVisibility(View.GONE);
			isLoading = false;// 表示不在加载
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Same paging rules as the points reply; on success it also installs item clicks
				// that open a shop panel.
				shopObj = (FavShop) msg.obj;
				pageId = shopObj.pageNum;
				if (shopObj.totalPage == shopObj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				// 1、获取商户信息
				List<FavShopDO> temp = shopObj.dataList;
				// 2、显示商户
				if (shopList == null) {
					// 第一次加载
					shopList = temp;
				} else if (isFilter) {
					// 此时是过滤
					shopList = temp;
				} else {
					// 加载更多
					shopList.addAll(temp);
				}
				shopAdapter.setData(shopList);
				shopAdapter.notifyDataSetChanged();
				// Item clicks are wired only after a successful reply, so taps do nothing until
				// shopList is set.
				mine_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// List positions include header rows, so they are shifted by
						// getHeaderViewsCount, and taps on headers or the footer fail the range
						// check; with one header, position 3 maps to shopList index 2.
						if (position >= mine_listview.getHeaderViewsCount()
								&& (position - mine_listview.getHeaderViewsCount()) < shopList
										.size()) {
							// 跳转到餐厅详细界面
							Bundle bd = new Bundle();
							bd.putLong("shopid", shopList
									.get(position
											- mine_listview
													.getHeaderViewsCount()).id);
							PanelManage.getInstance().PushView(3, bd);
						}
					}
				});
				// Installed only after a successful reply, unlike the points and promotions tabs.
				mine_listview
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& !isLoading) {
									// 判断滚动到底部
									int itemsLastIndex = shopAdapter
											.getCount() + 1; // 数据集最后一项的索引
									MyLog.Loge("------", ""
											+ itemsLastIndex
											+ "-"
											+ visibleLastIndex);
									if ((itemsLastIndex == visibleLastIndex)
											&& shopObj != null
											&& (shopObj.pageNum < shopObj.totalPage)) {
										// 搜索更多商家
										pageId++;
										isFilter = false;
										footerView.setVisibility(View.VISIBLE);
										filterShop(pageId);
									}
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {

								mine_listview.firstItemIndex = firstVisibleItem;
								visibleLastIndex = firstVisibleItem
										+ visibleItemCount - 1; // 计算最后可见条目的索引（最后是footerView）
							}
						});
			} else {
				// On failure the adapter is emptied and this reply adds no item or scroll
				// listener.
				shopAdapter.setData(null);
				shopAdapter.notifyDataSetChanged();
			}
			isFilter = false;
			break;
		case 98:// 收藏菜谱
		case 99:
			mine_listview.onRefreshComplete("");// 停止下拉刷新
			footerView.setVisibility(View.GONE);
			isLoading = false;// 表示不在加载
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Same flow as the shop reply, but a tap passes the dish row's shopId and shopName
				// rather than the row's own id.
				dishObj = (FavDish) msg.obj;
				pageId = dishObj.pageNum;
				if (dishObj.totalPage == dishObj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				// 1、获取菜谱信息
				List<FavDishDO> temp = dishObj.dataList;
				// 2、显示菜谱
				if (dishList == null) {
					// 第一次加载
					dishList = temp;
				} else if (isFilter) {
					// 此时是过滤
					dishList = temp;
				} else {
					// 加载更多
					dishList.addAll(temp);
				}
				dishAdapter.setData(dishList);
				dishAdapter.notifyDataSetChanged();
				mine_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Same header offset and range check as the shop list.
						if (position >= mine_listview.getHeaderViewsCount()
								&& (position - mine_listview.getHeaderViewsCount()) < dishList
										.size()) {
							// 跳转到餐厅菜谱详细界面
							Bundle bd = new Bundle();
							// The dish row supplies its shop's id under the key shopid, plus
							// shopname, for panel 7.
							bd.putLong("shopid", dishList
									.get(position
											- mine_listview
													.getHeaderViewsCount()).shopId);
							bd.putString("shopname", dishList
									.get(position
											- mine_listview
													.getHeaderViewsCount()).shopName);
							PanelManage.getInstance().PushView(7, bd);
						}
					}
				});
				mine_listview
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& !isLoading) {
									// 判断滚动到底部
									int itemsLastIndex = dishAdapter
											.getCount() + 1; // 数据集最后一项的索引
									MyLog.Loge("------", ""
											+ itemsLastIndex
											+ "-"
											+ visibleLastIndex);
									if ((itemsLastIndex == visibleLastIndex)
											&& dishObj != null
											&& (dishObj.pageNum < dishObj.totalPage)) {
										// 加载下一页
										pageId++;
										isFilter = false;
										footerView.setVisibility(View.VISIBLE);
										filterDish(pageId);
									}
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {

								mine_listview.firstItemIndex = firstVisibleItem;
								visibleLastIndex = firstVisibleItem
										+ visibleItemCount - 1; // 计算最后可见条目的索引（最后是footerView）
							}
						});
			} else {
				dishAdapter.setData(null);
				dishAdapter.notifyDataSetChanged();
			}
			// Reset after each reply, as in the other list branches.
			isFilter = false;
			break;
		}
		return false;
	}

	/**
	 * Sends one favourite change for target dishid with the given method and type; only one may be
	 * pending at a time, and pos is the row to remove when the reply succeeds.
	 */
	public void Fav(int method, long dishid, int pos, int type) {// type1:菜谱，type2：企业
		// A second call while isUnFaving is set is dropped and only logged.
		if (isUnFaving) {
			// 重复点击
			MyLog.Loge("重复点击", "重复点击");
			return;
		}
		isUnFaving = true;
		unFavPos = pos;
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		// This signature also covers type, dishid and method, appended between the login code and
		// the time in that order, so it differs from the list calls.
		mac.append("1003").append(Constants.versionName)
				.append(Constants.userId).append(Constants.loginRandCode)
				.append(type).append(dishid).append(method).append(time)
				.append(APP_KEY);
		String macmd5 = Tools.MD5(mac.toString());
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("targetType", type);// 1：收藏菜谱，2：收藏商户
			jsonObj.put("targetId", dishid);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("method", method);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		// As with the list calls, the outcome arrives later through handler rather than as a
		// return value.
		UnFavoriteBuild build = new UnFavoriteBuild(handler);
		Request.getInstance().reuqstData(param, 0, null, build);
	}
}
