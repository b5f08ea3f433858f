/*
 * Fills and animates a shop summary card shown over a map. The constructor takes an already
 * inflated card view, hides it and finds its child views. setData then resets them with clearData
 * and writes the shop's logo, name, dishes, distance from the user's stored location, per-person
 * spending and booking state. show and disiss each build one 300 ms ValueAnimator on first use and
 * reuse it to fade and slide the card in or out, and isShowing and isAnimationing report the flags
 * those animators set. The two action-button listeners bind at once, while the booking listener is
 * only stored for setData to apply.
 */
package cn.britevan.hme.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.MapUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.baidu.mapapi.utils.DistanceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class MapShopDetailView {

	private OldBaseActivity mActivity;
	
	private View mView;
	private ImageView mLogo;
	private TextView mShopName;
	private TextView mDistance;
	private TextView mBravo;
	private TextView mDishs;
	private TextView mMoney;
	private TextView mAppTextView;
	
	private ShopDO mShopDO;
	
	private xUtilsImageLoader mImageLoader;
	/**
	 * Turns true when the show animation starts and false only when the dismiss animation ends, so
	 * it still reads true during a dismiss.
	 */
	private boolean isShow = false;
	/**
	 * Set true as soon as show or disiss is called and cleared in each animator's end callback.
	 */
	private boolean isAnimation = false;
	
	private ValueAnimator showAnimator;
	private ValueAnimator dismissAnimator;
	
	/**
	 * Vertical position from the last show call; the dismiss animation reuses it, so disiss relies
	 * on an earlier show.
	 */
	private int mMapCenterY;
	
	private View.OnClickListener mAppListener;
	
	public MapShopDetailView(OldBaseActivity act,View v){
		mActivity = act;
		mView = v;
		mView.setVisibility(View.GONE);
		mLogo = (ImageView) mView.findViewById(R.id.map_shop_details_logo);
		mShopName = (TextView) mView.findViewById(R.id.map_shop_details_shopname);
		mDistance = (TextView) mView.findViewById(R.id.map_shop_details_distance);
		mBravo = (TextView) mView.findViewById(R.id.map_shop_details_bravo);
		mDishs = (TextView) mView.findViewById(R.id.map_shop_details_dishs);
		mMoney = (TextView) mView.findViewById(R.id.map_shop_details_money);
		mAppTextView = (TextView) mView.findViewById(R.id.map_shop_details_appoint);
		
		// Both placeholder arguments use the default icon, the same drawable clearData restores.
		mImageLoader = new xUtilsImageLoader(mActivity,R.drawable.default_list_icon,R.drawable.default_list_icon);
	}
	
	/**
	 * Looks the button up on every call and binds the listener at once, unlike
	 * setAppointmentListener.
	 */
	public void setGoToHereListener(View.OnClickListener listener){
		mView.findViewById(R.id.map_shop_details_gotohere).setOnClickListener(listener);
	}
	
	public void setLookDetailListener(View.OnClickListener listener){
		mView.findViewById(R.id.map_shop_details_details).setOnClickListener(listener);
	}
	
	public void setAppointmentListener(View.OnClickListener listener){
		// Only stored here; setData attaches it to the booking button, so a listener set after
		// setData takes effect at the next setData call.
		mAppListener = listener;
	}
	
	public void setData(ShopDO shop){
		// Resetting first keeps a previous shop's logo or name on screen from surviving when the
		// new shop leaves those fields empty.
		clearData();
		
		mShopDO = shop;

		if(!StringUtils.isEmputy(mShopDO.shopLogoUrl)){
			mImageLoader.displayRoundCenter(mLogo, mShopDO.shopLogoUrl, CommonUtils.dip2px(mActivity, 3));
		}
		if(!StringUtils.isEmputy(mShopDO.shopName)){
			mShopName.setText(mShopDO.shopName);
		}
		
		if(!StringUtils.isEmputy(mShopDO.disheNames)){
			mDishs.setText("\u7279\u8272\u83dc\u54c1\uff1a" + mShopDO.disheNames);
		}else{
			mDishs.setText("\u7279\u8272\u83dc\u54c1\uff1a");
		}
		
		if(!StringUtils.isEmputy(mShopDO.location)){
			mDistance.setVisibility(View.VISIBLE);
			// 获取两点距离，单位：米
			double mDis = DistanceUtil.getDistance(MapUtil.getLatLng(mShopDO.location), MapUtil.getLatLng(MyApplication.getUserInfo().getBaiduLocation()));
			// Converts metres to tenths of a kilometre, truncating. For 2345 m this gives 23,
			// which the float branch shows as 2.3. For 3000 m it gives 30, and since 30 % 10 == 0
			// the integer branch shows 3 with no decimal.
			int dis = (int) (mDis/1000D*10);
			if(dis%10 == 0){
				mDistance.setText("\u8ddd\u60a8"+dis/10+"\u516c\u91cc");
			}else{
				mDistance.setText("\u8ddd\u60a8"+dis/10F+"\u516c\u91cc");
			}
			
		}else{
			mDistance.setVisibility(View.GONE);
		}
		// Zero or negative spending leaves only the label, the same text clearData sets.
		if(mShopDO.perConsume > 0){
			mMoney.setText("\u4eba\u5747\u6d88\u8d39\uff1a" + mShopDO.perConsume);
		}else{
			mMoney.setText("\u4eba\u5747\u6d88\u8d39\uff1a");
		}
		
		// Only isBooked == 1 gets this background and the stored listener; any other value swaps
		// the background and removes the listener, so taps on the button do nothing.
		if(mShopDO.isBooked == 1){
			mAppTextView.setBackgroundResource(R.drawable.button_out_r_in_r);
			mAppTextView.setOnClickListener(mAppListener);
		}else{
			mAppTextView.setBackgroundResource(R.drawable.button_out_be_in_be);
			mAppTextView.setOnClickListener(null);
		}
	}
	
	/**
	 * The distance view is not touched here; setData always sets its visibility and text itself.
	 */
	public void clearData(){
		mShopDO = null;
		mLogo.setImageResource(R.drawable.default_list_icon);
		mShopName.setText("");
		mDishs.setText("\u7279\u8272\u83dc\u54c1\uff1a");
		mMoney.setText("\u4eba\u5747\u6d88\u8d39\uff1a");
	}
	
	/**
	 * Returns null after clearData until the next setData.
	 */
	public ShopDO getClickedShopDO(){
		return mShopDO;
	}
	
	/**
	 * centerY drives the slide. With centerY 800 and a measured card height of 200, mh is (800 -
	 * 200) / 2 = 300, so translationY moves from 300 to 600 while alpha goes from 0 to 1.
	 */
	public void show(int centerY) {
		mMapCenterY = centerY;
		isAnimation = true;
		// The animator and its listeners are built once and later calls only restart it, so
		// listeners are never added twice.
		if (showAnimator == null) {
			showAnimator = ValueAnimator.ofFloat(0, 1);
			showAnimator.setDuration(300);
			showAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					// Visibility and isShow change at animation start, so isShowing is true for
					// the whole show animation.
					mView.setVisibility(View.VISIBLE);
					isShow = true;
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					isAnimation = false;
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});

			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float va = ((Float) animator.getAnimatedValue()).floatValue();
					// The height is read on every frame; a card not yet measured gives 0 and
					// slides by centerY alone.
					int h = mView.getMeasuredHeight();
					int mh = (mMapCenterY-h)/2;
					ViewHelper.setAlpha(mView, va);
					ViewHelper.setTranslationY(mView, mh+mh*va);
				}
			});
		}
		showAnimator.start();
	}
	
	
	
	/**
	 * Runs the show path backwards: the value goes from 1 to 0, so the card fades out and slides
	 * from 2 * mh back to mh using the centerY from the last show.
	 */
	public void disiss() {
		isAnimation = true;
		if (dismissAnimator == null) {
			dismissAnimator = ValueAnimator.ofFloat(1, 0);
			dismissAnimator.setDuration(300);
			dismissAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					mView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Hiding the view only at the end keeps it visible through the fade-out; the
					// start callback also forces it visible in case it was hidden.
					mView.setVisibility(View.GONE);
					isShow = false;
					isAnimation = false;
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});

			dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float va = ((Float) animator.getAnimatedValue()).floatValue();
					int h = mView.getMeasuredHeight();
					int mh = (mMapCenterY-h)/2;
					ViewHelper.setAlpha(mView, va);
					ViewHelper.setTranslationY(mView, mh+mh*va);
				}
			});
		}
		dismissAnimator.start();
	}
	
	public boolean isShowing(){
		return isShow;
	}
	
	public boolean isAnimationing(){
		return isAnimation;
	}
}
