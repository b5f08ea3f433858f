/*
 * Shows one shop's details. onCreateView inflates and binds the layout, then initData reads the
 * "shopId" extra and posts it to the shop-info endpoint. The reply fills the text views, the
 * booking and menu buttons, the rebate tip and the logo. Until that reply sets mShopDetailDO,
 * clicks do nothing except back and share. For a logged-in user a second request loads the
 * favorite status into mCollects, and the collect button sends that value back so the server adds
 * or removes the favorite. The reply then updates mCollects.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.CrashHandler;
import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CollectInfo;
import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.popwindow.PictureBrowsePopWindow;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MapUtil;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家详情界面
 */
public class ShopDetailsFragment extends BaseFragment {
	
	/**
	 * Set in initView and passed to the popups, the HTTP helper and the login and phone helpers,
	 * so initView must run before any request.
	 */
	private BaseFragmentActivity mActivity;
	private PictureBrowsePopWindow mBrowsePopWindow;
	private SharePopWindow mSharePopWindow;
	public View mView;
	
	@ViewInject(R.id.shop_details_logo)
	private ImageView mLogo;
	@ViewInject(R.id.shop_details_text_typenames)
	private TextView mShopTypeNames;
	@ViewInject(R.id.shop_details_flags)
	private TextView mTextFlags;
	@ViewInject(R.id.shop_details_shopname)
	private TextView mShopName;
	@ViewInject(R.id.shop_details_appotinment_line)
	private View mLookMenuLeftLine;
	@ViewInject(R.id.shop_details_address)
	private TextView mAddress;
	@ViewInject(R.id.shop_details_distance)
	private TextView mDistance;
	@ViewInject(R.id.shop_details_bussinesstime)
	private TextView mBussinessTime;
	@ViewInject(R.id.shop_details_shop_introduce)
	private TextView mShopIntroduce;
	@ViewInject(R.id.shop_details_withcash_lin)
	private View mWithCashTipsLin;
	@ViewInject(R.id.shop_details_withcash)
	private TextView mWithCashTips;
	@ViewInject(R.id.shop_details_lin_text_collect)
	private TextView mTextCollect; 
	@ViewInject(R.id.shop_details_lin_img_collect)
	private ImageView mImgCollect;
	@ViewInject(R.id.shop_details_lookmenu)
	private View mLookMenu;
	@ViewInject(R.id.shop_details_appotinment)
	private View mAppot;
	
	/**
	 * 对象跳转
	 */
	public static ShopDetailsFragment mFragment;
	
	/**
	 * Stays -1 when the intent has no "shopId" extra; that value is still sent to the server.
	 */
	private long mShopId = -1;
	/**
	 * Stays null until the shop-info reply parses; ClickMethod uses null to block buttons that
	 * need shop data.
	 */
	private ShopDetailDO mShopDetailDO;
	
	/**
	 * 收藏状态 1=未收藏，2=收藏
	 */
	private int mCollects = 1;
	
	/**
	 * Creates the static instance on the first call and returns that same object afterwards, so
	 * its fields outlive one screen; initData resets the ones that matter.
	 */
	public static ShopDetailsFragment newIntence() {
		
		if (mFragment == null) {
			mFragment = new ShopDetailsFragment();
		}
		
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated with no parent, and inject binds every @ViewInject field from it;
		// this must happen before initView and initData touch those fields.
		mView = View.inflate(getActivity(), R.layout.fragment_shop_details,null);
		ViewUtils.inject(this, mView);
		
		// initView goes first because getShopDetails passes mActivity, which initView assigns.
		initView();
		initData();
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// The show animator runs 0 to 1 and the back animator runs 1 to 0, each over 300 ms; their
		// values drive ShowAnimationUpdate and BackAnimationUpdate.
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(300);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(300);
		
		mActivity = (BaseFragmentActivity) getActivity();
		mBrowsePopWindow = new PictureBrowsePopWindow(mActivity);
		mSharePopWindow = new SharePopWindow(mActivity);
	}
	
	private void initData() {
		// Reset because the instance is reused, so data from the previous shop can't enable clicks
		// before the new reply arrives.
		mShopDetailDO = null;
		mCollects = 1;
		// With no intent no request is sent, mShopDetailDO stays null, and only back and share
		// respond.
		if (getIntent() != null) {
			mShopId = getIntent().getLongExtra("shopId", -1);
			
			getShopDetails();
		}
	}
	
	@OnClick({R.id.com_title_back,R.id.shop_details_logo,R.id.shop_details_lin_collect,
		R.id.shop_details_lin_share,R.id.shop_details_gohere,R.id.shop_details_contenct,
		R.id.shop_details_back,R.id.shop_details_appotinment,R.id.shop_details_lookmenu})
	public void ClickMethod(View v) {
		// Back and share need no shop data (share uses only mShopId); every other button returns
		// early until the details have loaded.
		if (mShopDetailDO == null && v.getId() != R.id.com_title_back && v.getId() != R.id.shop_details_back
				&& v.getId() != R.id.shop_details_lin_share) {
			return;
		}
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
		case R.id.shop_details_back:
			finishFragment();
			break;
		case R.id.shop_details_logo:
			mBrowsePopWindow.showCenterPop(mShopDetailDO.getShopEnviImgList());
			break;
		case R.id.shop_details_lin_collect:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(mActivity, null);
				return;
			}
			// The current state (1 or 2) is sent as "method", so a collected shop (2) is removed
			// and an uncollected one (1) is added.
			addOrRemoveShopCollect(mCollects);
			break;
		case R.id.shop_details_lin_share:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(mActivity, null);
				return;
			}
			mSharePopWindow.showBottomPop(mShopId);
			break;
		case R.id.shop_details_gohere:
			// Both positions are turned into strings by MapUtil and passed with their labels to
			// the native map launcher; the user's side comes from the stored location.
			String mel = MapUtil.getLatLngString(MyApplication.getUserInfo().getBaiduLocation());
			String shopl = MapUtil.getLatLngString(mShopDetailDO.location);
			MapUtil.startBaiduNative(mActivity, "我的位置", mel, mShopDetailDO.shopName, shopl);
			break;
		case R.id.shop_details_contenct:
			
			// The telephone field is tried before phone; null and "" are both skipped, and a toast
			// appears when neither is set.
			if (mShopDetailDO.telephone != null && !"".equals(mShopDetailDO.telephone))
				CommonUtils.callPhoneUi(mActivity,mShopDetailDO.telephone);
			else {
				if (mShopDetailDO.phone != null && !"".equals(mShopDetailDO.phone))
					CommonUtils.callPhoneUi(mActivity,mShopDetailDO.phone);
				else
					toast("商家没留下联系电话");
			}
			
			break;
		case R.id.shop_details_appotinment:
			if (!MyApplication.isLogin()) {
				MyApplication.Login(mActivity, null);
				return;
			}
			
			// Stored app-wide before opening the booking screen; SuccessFragment reads it back
			// through getAppShopId to share the shop after booking.
			MyApplication.setAppShopId(mShopId);
			
			Intent intents = new Intent();
			intents.putExtra("shopId", mShopId );
			intents.putExtra("appointmentTimes", mShopDetailDO.reservationTimesItem);
			startFragment(mActivity, AppointmentFragment.newIntence(), intents);
			
			break;
		case R.id.shop_details_lookmenu:
			MyApplication.setAppShopId(mShopId);
			
			Intent intent = new Intent();
			intent.putExtra("shopId", mShopId);
			// isBooked and inType 2 tell the dish-ordering screen how it was entered; the shop id
			// is also stored app-wide first.
			intent.putExtra("isBooked", mShopDetailDO.isBooked);
			intent.putExtra("inType", 2);
			
			MyApplication.skipOrderDishsFragment(this, intent);
			
			break;
		}
	}
	
	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		
		float va = (Float) animation.getAnimatedValue();
		
		ViewHelper.setAlpha(mView, va);
		// With d = dip2px(50), the offset is d - d*va: va 0 puts the view d pixels down and va 1
		// puts it at 0, so it slides up as it fades in.
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50)-CommonUtils.dip2px(mActivity, 50)*va);
	}
	
	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		
		float va = (Float) animation.getAnimatedValue();
		
		ViewHelper.setAlpha(mView, va);
		// The back animator feeds va from 1 to 0, so the same formula slides the view down by d
		// while it fades out.
		ViewHelper.setTranslationY(mView, CommonUtils.dip2px(mActivity, 50)-CommonUtils.dip2px(mActivity, 50)*va);
	}
	
	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
	
	/**
	 * 获取商家详情
	 */
	private void getShopDetails() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		param.put("shopId", mShopId);
		
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/shop/get-shop-info.api", param,new String[]{"shopId"} ,new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						toast(msg);
					}
					
					@Override
					public void onBack(JSONObject json) {
						try {
							// Reads the "data" field as a ShopDetailDO; any exception in this
							// block, including a missing field, is only logged through
							// CrashHandler and the views stay unchanged.
							ShopDetailDO shopDetailDO = JsonUtil.fromJson(json.getString("data"), 
									new TypeToken<ShopDetailDO>() {}.getType());
							if (shopDetailDO != null) {
								mShopDetailDO = shopDetailDO;
								Loggers.e("地址："+shopDetailDO.address);
								Loggers.e("坐标："+shopDetailDO.location);
								Loggers.e("营业时间："+shopDetailDO.startTime+"-"+shopDetailDO.endTime);
								Loggers.e("实拍效果图："+shopDetailDO.shopEnviImg);
								Loggers.e("标签："+shopDetailDO.flag);
								mShopTypeNames.setText(mShopDetailDO.getTypes());
								mTextFlags.setText(mShopDetailDO.getFlags());
								mShopName.setText(shopDetailDO.shopName);
								mAddress.setText(shopDetailDO.address);
								mDistance.setText(MapUtil.getUserDistanceKm(shopDetailDO.location)+"km");
								mBussinessTime.setText("营业时间："+shopDetailDO.startTime+"-"+shopDetailDO.endTime);
								mShopIntroduce.setText(shopDetailDO.summary);
								// isBooked 0 hides the booking button and its divider, leaving
								// only the menu button; any other value shows all three.
								if (mShopDetailDO.isBooked == 0){
									mLookMenu.setVisibility(View.VISIBLE);
									mLookMenuLeftLine.setVisibility(View.GONE);
									mAppot.setVisibility(View.GONE);
								}else {
									mLookMenu.setVisibility(View.VISIBLE);
									mLookMenuLeftLine.setVisibility(View.VISIBLE);
									mAppot.setVisibility(View.VISIBLE);
								}
								// The tip shows only for a nonzero integer rate, for example 5
								// gives "返现5%"; at 0 the whole row is hidden.
								if (mShopDetailDO.getIntRebateRate() != 0){
									mWithCashTipsLin.setVisibility(View.VISIBLE);
									mWithCashTips.setText("本店支持点餐猫白吃:返现"+mShopDetailDO.getIntRebateRate()+"%");
								}else {
									mWithCashTipsLin.setVisibility(View.GONE);
								}
								
								// The status is requested only after mShopDetailDO is set, because
								// getShopCollect reads its shopId.
								if (MyApplication.isLogin()) {
									//获取商家收藏的状态
									getShopCollect();
								}
								
								getXUtilsImageLoader().displayBiLiWidth(mLogo, shopDetailDO.getLogoUrl());
							}
						} catch (Exception e) {
							Loggers.e(new String(CrashHandler.getTraceInfo(mActivity, e.getCause())));
						}
					}
				});
	}
	
	/**
	 * 获取商家收藏的状态
	 */
	private void getShopCollect() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("targetType", 2);//2=商家
		
		// The shop id goes out as a one-element "targetIds" array, and the reply is read only at
		// index 0.
		Integer[] targetIds = new Integer[1];
		targetIds[0] = mShopDetailDO.shopId;
		param.put("targetIds", targetIds);
		
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/user/get-favorite-status.api", param, new String[]{"userId","loginRandCode","targetType"}, new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						toast(msg);
					}
					
					@Override
					public void onBack(JSONObject json) {
						try {
							List<CollectInfo> temp = JsonUtil.fromJson(json.getString("data"),
									new TypeToken<List<CollectInfo>>(){}.getType());
							
							if (temp != null && temp.size() != 0) {
								// isFavorite 0 means not collected (mCollects 1); any other value
								// means collected (2). A null or empty list, or any exception,
								// leaves the state as it was.
								if (temp.get(0).isFavorite == 0) {
									mImgCollect.setImageResource(R.drawable.shop_details_collect);
									mTextCollect.setText("收藏");
									mCollects = 1;
								}
								else {
									mImgCollect.setImageResource(R.drawable.shop_details_collected);
									mTextCollect.setText("已收藏");
									mCollects = 2;
								}
							}
							
						} catch (Exception e) {
						}
					}
				});
	}
	
	/**
	 * 收藏(或取消)商家收藏
	 */
	private void addOrRemoveShopCollect(final int method) {
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("method", method);
		param.put("targetType", 2);//2=商家
		param.put("targetId", mShopDetailDO.shopId);
		
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/user/user-favorite.api", param, new String[]{"userId","loginRandCode","targetType","targetId","method"}, new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						toast(msg);
					}
					
					@Override
					public void onBack(JSONObject json) {
						try {
							// Success is judged only by a non-empty "message"; then method 2
							// switches to not collected and any other value to collected. An empty
							// message changes nothing, and exceptions are ignored.
							String temp = JsonUtil.fromJson(json.getString("message"), new TypeToken<String>() {}.getType());
							if (temp != null && !"".equals(temp)) {
								if (method == 2) {//2=取消收藏
									mImgCollect.setImageResource(R.drawable.shop_details_collect);
									mTextCollect.setText("收藏");
									mCollects = 1;
									
									toast("取消收藏成功");
								}
								else {
									mImgCollect.setImageResource(R.drawable.shop_details_collected);
									mTextCollect.setText("已收藏");
									mCollects = 2;
									
									toast("收藏成功");
								}
							}
						} catch (Exception e) {
						}
					}
				});		
	}
}
