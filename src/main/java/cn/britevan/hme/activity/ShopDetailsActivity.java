/*
 * Shows one restaurant's details. onCreate sizes the logo and reads the shop id from the launching
 * intent, and initFinish then fetches the details; the reply fills the text views, toggles the
 * booking and rebate rows and, for a logged-in user, requests the favorite status. A scroll
 * listener fades both title backgrounds in as the info bar scrolls under the title. Taps open
 * image browsing, sharing, navigation, calling, booking and the menu, and most of them read
 * mShopDetailDO, so they depend on the detail reply having arrived. mCollects is shared by the
 * favorite-status reply, the add/remove reply and the favorite tap, which sends it as the request
 * method.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CollectInfo;
import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.popwindow.PictureBrowsePopWindow;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MapUtil;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.view.MyScrollView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 餐厅详情
 */
public class ShopDetailsActivity extends OldBaseActivity {
	// 顶部标题背景
	@ViewInject(R.id.shop_details_title_layout_bg)
	private View mTitleLayoutBG;
	/**
	 * Second title background; after layout its height is set to the measured height of mInfoBar1,
	 * and it fades together with mTitleLayoutBG.
	 */
	@ViewInject(R.id.shop_details_title_layout_bg1)
	private View mTitleLayoutBG1;
	// 信息栏
	@ViewInject(R.id.shop_details_infobar)
	private View mInfoBar;
	/**
	 * Its measured height sets the height of mTitleLayoutBG1 and is part of the fade range in the
	 * scroll listener.
	 */
	@ViewInject(R.id.shop_details_infobar1)
	private View mInfoBar1;
	// 滚动视图
	@ViewInject(R.id.shop_details_scrv)
	private MyScrollView mScrollView;
	// 餐厅logo
	@ViewInject(R.id.shop_details_logo)
	private ImageView mLogo;
	// 大图查看弹出菜单
	private PictureBrowsePopWindow mBrowsePopWindow;
	// 分享弹出菜单
	private SharePopWindow mSharePopWindow;
	// 餐厅ID
	private long mShopId = -1;
	// 详细信息
	private ShopDetailDO mShopDetailDO;
	// 标签
	@ViewInject(R.id.shop_details_flags)
	private TextView mTextFlags;
	// 餐厅名称
	@ViewInject(R.id.shop_details_shopname)
	private TextView mShopName;
	// 餐厅地址
	@ViewInject(R.id.shop_details_address)
	private TextView mAddress;
	// 餐厅类型
	@ViewInject(R.id.shop_details_text_typenames)
	private TextView mShopTypeNames;
	// 收藏图标
	@ViewInject(R.id.shop_details_lin_img_collect)
	private ImageView mImgCollect;
	// 收藏文字
	@ViewInject(R.id.shop_details_lin_text_collect)
	private TextView mTextCollect;
	// 距离
	@ViewInject(R.id.shop_details_distance)
	private TextView mDistance;
	// 营业时间
	@ViewInject(R.id.shop_details_bussinesstime)
	private TextView mBussinessTime;
	// 餐厅简介
	@ViewInject(R.id.shop_details_shop_introduce)
	private TextView mShopIntroduce;
	// 收藏状态
	private int mCollects = 1;
	// 预约
	@ViewInject(R.id.shop_details_appotinment)
	private View mAppot;
	// 查看菜单
	@ViewInject(R.id.shop_details_lookmenu)
	private View mLookMenu;
	// 查看菜单左侧分割线
	@ViewInject(R.id.shop_details_appotinment_line)
	private View mLookMenuLeftLine;
	// 吃饭赚钱提示
	@ViewInject(R.id.shop_details_withcash)
	private TextView mWithCashTips;
	public View mView;
	@ViewInject(R.id.shop_details_withcash_lin)
	private View mWithCashTipsLin;
	private int imageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView works on layout views, so the content view is set before it runs.
		setContentView(R.layout.fragment_shop_details);
		initView();
		initData();
		initListner();
	}

	private void initView() {
		mBrowsePopWindow = new PictureBrowsePopWindow(this);
		mSharePopWindow = new SharePopWindow(this);
		// The logo fills the screen width at a 4:3 ratio, e.g. 1080 px wide gives 1080 * 3 / 4 =
		// 810 px high; integer division drops any fraction.
		ViewGroup.LayoutParams lp = mLogo.getLayoutParams();
		lp.width = CommonUtils.getScreenWidth(this);
		lp.height = lp.width * 3 / 4;
		mLogo.setLayoutParams(lp);
		// Posted so it runs after layout, when mInfoBar1 has been measured; read directly here,
		// its measured height would still be 0.
		mTitleLayoutBG1.post(new Runnable() {

			@Override
			public void run() {
				int infoBarHeight = mInfoBar1.getMeasuredHeight();
				ViewGroup.LayoutParams lp = mTitleLayoutBG1.getLayoutParams();
				lp.height = infoBarHeight;
				mTitleLayoutBG1.setLayoutParams(lp);
			}
		});
	}

	private void initData() {
		if (getIntent() != null) {
			// Stays -1 when the intent has no shopId extra, and that value is then sent in the
			// detail request.
			mShopId = getIntent().getLongExtra("shopId", -1);
		}
	}

	/**
	 * 初始化监听
	 */
	protected void initListner() {
		mScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Scroll distance over which the title fades: top of mInfoBar plus the height of
				// mInfoBar1, minus the title background height, e.g. 600 + 120 - 150 = 570.
				int scrollRange = mInfoBar.getTop() + mInfoBar1.getMeasuredHeight()
						- mTitleLayoutBG.getMeasuredHeight();
				int remaining = scrollRange - t;
				// Once the scroll reaches the range, both backgrounds stay fully opaque.
				if (remaining <= 0) {
					mTitleLayoutBG.setAlpha(1f);
					mTitleLayoutBG1.setAlpha(1f);
				} else {
					// Alpha grows linearly with the scrolled fraction, e.g. t = 285 over a range
					// of 570 gives 0.5, and it is 0 at the top.
					mTitleLayoutBG.setAlpha(1.0f * t / scrollRange);
					mTitleLayoutBG1.setAlpha(1.0f * t / scrollRange);
				}
			}
		});
	}

	/**
	 * One handler is bound to every listed id, and each branch keys on the tapped view's id.
	 */
	@OnClick({ R.id.com_title_back, R.id.shop_details_logo, R.id.shop_details_lin_collect,
			R.id.shop_details_lin_share, R.id.shop_details_gohere, R.id.shop_details_contenct,
			R.id.shop_details_back, R.id.shop_details_appotinment, R.id.shop_details_lookmenu })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.shop_details_logo:
			// mShopDetailDO is null until the detail request succeeds, so this tap does nothing
			// before then.
			if (mShopDetailDO != null) {
				mBrowsePopWindow.showCenterPop(mShopDetailDO.getShopEnviImgList());
			}
			break;
		case R.id.shop_details_lin_collect:
			// Favorite and share require login; without it the login flow starts and the tap does
			// nothing else.
			if (!MyApplication.isLogin()) {
				MyApplication.Login(this, null);
			} else {
				// mCollects is 1 in the add state and 2 in the favorited state, and it is sent as
				// the request method, so the same tap adds or removes.
				addOrRemoveShopCollect(mCollects);
			}
			break;
		case R.id.shop_details_lin_share:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(this, null);
			} else {
				mSharePopWindow.showBottomPop(mShopId);
			}
			break;
		case R.id.shop_details_gohere:
			// Any exception in this branch is reported through UmengUtil and shown as a toast
			// instead of ending the activity.
			try {
				String shopl = MapUtil.getLatLngString(mShopDetailDO.location);
				// MapUtil.showShopLocation is tried first; when it returns false, a web map URL is
				// opened in WebviewActivity, and an empty URL shows a failure toast.
				if (!MapUtil.showShopLocation(this, mShopDetailDO.shopName, mShopDetailDO.address, shopl)) {
					String url = MapUtil.getGaoDeWebLocation(shopl, mShopDetailDO.shopName);
					if ("".equals(url)) {
						toast("\u83b7\u53d6\u5730\u7406\u4fe1\u606f\u5931\u8d25");
					} else {
						Intent in = new Intent();
						in.setClass(this, WebviewActivity.class);
						in.putExtra("url", url);
						in.putExtra("isRightFling", false);
						startActivity(in);
					}
				}
			} catch (Exception e) {
				toast("\u5bfc\u822a\u5931\u8d25");
				UmengUtil.reportError(this, e);
			}
			break;
		case R.id.shop_details_contenct:
			// telephone is preferred over phone; null or empty counts as missing, and when both
			// are missing a toast is shown.
			if (mShopDetailDO != null && mShopDetailDO.telephone != null && !"".equals(mShopDetailDO.telephone)) {
				CommonUtils.callPhoneUi(this, mShopDetailDO.telephone);
			} else if (mShopDetailDO != null && mShopDetailDO.phone != null && !"".equals(mShopDetailDO.phone)) {
				CommonUtils.callPhoneUi(this, mShopDetailDO.phone);
			} else {
				toast("\u5546\u5bb6\u6ca1\u7559\u4e0b\u8054\u7cfb\u7535\u8bdd");
			}
			break;
		case R.id.shop_details_back:
			Back();
			break;
		case R.id.shop_details_appotinment:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(this, null);
			} else {
				// The shop id is stored in MyApplication and also passed to the booking screen
				// along with the reservation times.
				MyApplication.setAppShopId(mShopId);
				Intent intents = new Intent();
				intents.putExtra("shopId", mShopId);
				intents.putExtra("appointmentTimes", mShopDetailDO.reservationTimesItem);
				intents.setClass(this, AppointmentActivity.class);
				startActivity(intents);
			}
			break;
		case R.id.shop_details_lookmenu:
			// The menu opens without a login check; inType 2 and the isBooked flag go to
			// DishsActivity.
			MyApplication.setAppShopId(mShopId);
			Intent intent = new Intent();
			intent.putExtra("shopId", mShopId);
			intent.putExtra("isBooked", mShopDetailDO.isBooked);
			intent.putExtra("inType", 2);
			intent.setClass(this, DishsActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// The detail request starts here, after the base class's initFinish, not in onCreate.
		getShopDetails();
	}

	/**
	 * 获取餐厅详细信息
	 */
	private void getShopDetails() {
		// The loading indicator is dismissed in both the error and the success callback.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopId", mShopId);
		param.put("loc_cache", "1");
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/shop/get-shop-info.api", param,
				new String[] { "shopId" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(ShopDetailsActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(ShopDetailsActivity.this);
						try {
							// The data field is parsed into ShopDetailDO; any parse or view error
							// is caught and only printed, leaving the views unfilled.
							ShopDetailDO shopDetailDO = (ShopDetailDO) JsonUtil.fromJson(json.getString("data"),
									new TypeToken<ShopDetailDO>() {
									}.getType());
							// Only a non-null result replaces mShopDetailDO, so a null parse
							// leaves the earlier value in place.
							if (shopDetailDO != null) {
								mShopDetailDO = shopDetailDO;
								Loggers.e("\u5730\u5740\uff1a" + shopDetailDO.address);
								Loggers.e("\u5750\u6807\uff1a" + shopDetailDO.location);
								Loggers.e("\u8425\u4e1a\u65f6\u95f4\uff1a" + shopDetailDO.startTime + "-" + shopDetailDO.endTime);
								Loggers.e("\u5b9e\u62cd\u6548\u679c\u56fe\uff1a" + shopDetailDO.shopEnviImg);
								Loggers.e("\u6807\u7b7e\uff1a" + shopDetailDO.flag);
								mShopTypeNames.setText(mShopDetailDO.getTypes());
								mTextFlags.setText(mShopDetailDO.getFlags());
								mShopName.setText(shopDetailDO.shopName);
								mAddress.setText(shopDetailDO.address);
								// Distance from the user to the shop location, shown with a km
								// suffix.
								mDistance.setText(MapUtil.getUserDistanceKm(shopDetailDO.location) + "km");
								mBussinessTime.setText("\u8425\u4e1a\u65f6\u95f4\uff1a" + shopDetailDO.startTime + "-" + shopDetailDO.endTime);
								mShopIntroduce.setText(shopDetailDO.summary);
								// isBooked 0 hides the booking button and its divider, so only the
								// menu shows; any other value shows all three.
								if (mShopDetailDO.isBooked == 0) {
									mLookMenu.setVisibility(View.VISIBLE);
									mLookMenuLeftLine.setVisibility(View.GONE);
									mAppot.setVisibility(View.GONE);
								} else {
									mLookMenu.setVisibility(View.VISIBLE);
									mLookMenuLeftLine.setVisibility(View.VISIBLE);
									mAppot.setVisibility(View.VISIBLE);
								}
								// The rebate row shows only for a nonzero rate, with the rate
								// appended as a percentage.
								if (mShopDetailDO.getIntRebateRate() != 0) {
									mWithCashTipsLin.setVisibility(View.VISIBLE);
									mWithCashTips.setText("\u672c\u5e97\u652f\u6301\u5403\u996d\u8d5a\u94b1\uff0c\u5956\u52b1" + mShopDetailDO.getIntRebateRate() + "%");
								} else {
									mWithCashTipsLin.setVisibility(View.GONE);
								}
								// The favorite status is fetched only after mShopDetailDO is set,
								// because that request reads its shopId.
								if (MyApplication.isLogin()) {
									getShopCollect();
								}
								// The logo image is loaded at 4:3, the same ratio as the size set
								// in initView.
								getXUtilsImageLoader().displayRoundBiLiCenter(mLogo, shopDetailDO.getLogoUrl(), 4, 3, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取餐厅收藏信息
	 */
	private void getShopCollect() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("targetType", 2);
		// The single shop id is sent as a one-element array under targetIds, and targetType 2 is
		// the same value the add/remove call uses.
		param.put("targetIds", new Integer[] { mShopDetailDO.shopId });
		// api/user/get-favorite-status.api
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/get-favorite-status.api", param,
				new String[] { "userId", "loginRandCode", "targetType" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							List<CollectInfo> temp = (List<CollectInfo>) JsonUtil.fromJson(json.getString("data"),
									new TypeToken<List<CollectInfo>>() {
									}.getType());
							// A missing or empty list leaves the favorite button and mCollects
							// unchanged.
							if (temp == null || temp.size() == 0) {
								return;
							}
							// Only the first entry is read: isFavorite 0 shows the add state and
							// sets mCollects to 1, and any other value shows the favorited state
							// and sets it to 2.
							if (temp.get(0).isFavorite == 0) {
								mImgCollect.setImageResource(R.drawable.shop_details_collect);
								mTextCollect.setText("\u6536\u85cf");
								mCollects = 1;
							} else {
								mImgCollect.setImageResource(R.drawable.shop_details_collected);
								mTextCollect.setText("\u5df2\u6536\u85cf");
								mCollects = 2;
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 添加或移除餐厅收藏
	 */
	private void addOrRemoveShopCollect(final int method) {
		// Does nothing until the detail reply has set mShopDetailDO, since the request needs its
		// shopId.
		if (mShopDetailDO == null) {
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("method", method);
		param.put("targetType", 2);
		param.put("targetId", mShopDetailDO.shopId);
		// /api/user/user-favorite.api
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/user-favorite.api", param,
				new String[] { "userId", "loginRandCode", "targetType", "targetId", "method" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							String temp = (String) JsonUtil.fromJson(json.getString("message"), new TypeToken<String>() {
							}.getType());
							// A null or empty message leaves the state unchanged; any non-empty
							// message counts as success.
							if (temp == null || "".equals(temp)) {
								return;
							}
							// Method 2 was a removal, so the button returns to the add state with
							// mCollects 1; any other method was an add and moves to 2. Parse
							// errors are ignored without a message.
							if (method == 2) {
								mImgCollect.setImageResource(R.drawable.shop_details_collect);
								mTextCollect.setText("\u6536\u85cf");
								mCollects = 1;
								toast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
							} else {
								mImgCollect.setImageResource(R.drawable.shop_details_collected);
								mTextCollect.setText("\u5df2\u6536\u85cf");
								mCollects = 2;
								toast("\u6536\u85cf\u6210\u529f");
							}
						} catch (Exception e) {
						}
					}
				});
	}

}
