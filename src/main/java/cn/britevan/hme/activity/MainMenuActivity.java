/*
 * Runs a side menu shown over a dimmed background, with a header for the current user and entries
 * that open other screens. On create it fills the header from MyApplication's user info, registers
 * app-wide listeners that refresh the header and the "eating" line, and plays the menu's show
 * animation after a delay. Most entries do not start their screen at once: they clear the activity
 * stack back to MainActivity, store the target in mIntent and run the menu's exit animation. When
 * that animation reports exitFinish, the activity finishes and starts the stored Intent. Protected
 * entries first require a login and a passing account validity check.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.EatingInfoUpdateListener;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.utils.UpdateUserEatingInfoUtils;
import cn.britevan.hme.view.MainMenuLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainMenuActivity extends OldBaseActivity {
	
	@ViewInject(R.id.usercenter_bg)
	private View mBG;
	@ViewInject(R.id.usercenter_lin)
	private LinearLayout mLinLayout;
	@ViewInject(R.id.usercenter_username)
	private TextView mUserNameView;
	@ViewInject(R.id.usercenter_phone)
	private TextView mPhoneTextView;
	@ViewInject(R.id.usercenter_vip)
	private ImageView mVipImageView;
	@ViewInject(R.id.usercenter_user_head)
	private ImageView mUserHeader;
	@ViewInject(R.id.usercenter_mainmenu_layout)
	private MainMenuLayout mainMenuLayout;//主菜单
	
	/**
	 * Both listeners are kept in fields so onDestroy can remove the same instances it registered
	 * with MyApplication.
	 */
	private UserInfoUpdateListener mUserInfoUpdateListener=null;//用户信息更新监听事件
	private EatingInfoUpdateListener mEatingInfoUpdateListener=null;//用餐信息更新监听事件
	/**
	 * The screen to open once the exit animation ends; null means the menu just closes.
	 */
	private Intent mIntent=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Swipe-back is off here; closing always goes through mainMenuLayout.back() instead.
		setSwipeBack(false);
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_mainmenu);
			// The header is filled once now, and again by mUserInfoUpdateListener whenever
			// MyApplication reports new user info.
			initUserData();
			initListener();
			addListener();
			mainMenuLayout.setBgView(findViewById(R.id.usercenter_bg));
			
			// The show animation starts 300 ms after setup, not during onCreate.
			mainMenuLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mainMenuLayout.show();
				}
			}, 300);
		}catch(Exception exception){
			// Any exception during setup closes the menu and is sent to MobclickAgent.
			finish();
			MobclickAgent.reportError(this, exception);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeEatingInfoUpdateListener(mEatingInfoUpdateListener);
		MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
		mEatingInfoUpdateListener=null;
		mUserInfoUpdateListener=null;
	}
	
	private void addListener(){
		// The eating info is requested before its listener is registered.
		UpdateUserEatingInfoUtils.update(this);
		
		//用户信息更新监听
		mUserInfoUpdateListener=new UserInfoUpdateListener() {
			
			@Override
			public void updateUserInfo() {
				initUserData();
			}
		};
		
		//用餐信息更新监听
		mEatingInfoUpdateListener=new EatingInfoUpdateListener() {

			@Override
			public void updateDatingInfo() {
				// The eating line stays hidden when logged out, or when shopName is null or blank.
				// For example, "  " trims to "" and hides it; "A" shows "A" followed by the eating
				// suffix.
				if(!MyApplication.isLogin()){
					findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
				}else{
					TextView textView=(TextView)findViewById(R.id.usercenter_eating);
					String spname=MyApplication.getUserInfo().getUserEatingInfo().shopName;
					if(spname!=null && !"".equals(spname.trim()))
					{
						textView.setText(spname+"就餐中...");
					}else
					{
						findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		
		MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);
		MyApplication.addEatingInfoUpdateListener(mEatingInfoUpdateListener);
	}

	/**
	 * 初始化Listener方法<br>
	 */
	private void initListener()
	{
		// Because every way of closing runs the exit animation, this callback is the single place
		// that finishes the activity and then starts the pending mIntent. It clears mIntent
		// afterwards; enterFinish does nothing.
		mainMenuLayout.setScrollFinishListener(new MainMenuLayout.ScrollFinishListener() {
			
			@Override
			public void exitFinish() {
				finish();
				if(mIntent!=null){
					startActivity(mIntent);
				}
				mIntent=null;
			}
			
			@Override
			public void enterFinish() {
			}
		});
	}
	
	/**
	 * Switches between the logged-in and logged-out header blocks. In the logged-in block,
	 * nickname, phone and avatar are only overwritten when non-empty, so otherwise they keep their
	 * layout defaults.
	 */
	private void initUserData(){
		try{
			if(!MyApplication.isLogin()){
				findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
				findViewById(R.id.usercenter_lin_logined).setVisibility(View.GONE);
				findViewById(R.id.usercenter_lin_no_login).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.usercenter_lin_logined).setVisibility(View.VISIBLE);
				findViewById(R.id.usercenter_lin_no_login).setVisibility(View.GONE);
				UserInfo userInfo=MyApplication.getUserInfo();
				Loggers.e("userid=="+userInfo.getUserId());
				Loggers.e("userimage=="+userInfo.getHeadImg());
				Loggers.e("is_login=="+userInfo.isLogin());
				if(!StringUtils.isEmputy(userInfo.getNickname())){
					mUserNameView.setText(userInfo.getNickname());
				}
				if(!StringUtils.isEmputy(userInfo.getPhone())){
					// The phone number is shown in the form returned by StringUtils.getStarPhone,
					// not as stored.
					mPhoneTextView.setText(StringUtils.getStarPhone(userInfo.getPhone()));
				}
				if(!StringUtils.isEmputy(userInfo.getHeadImg())){
					displayRoundCenter(mUserHeader, userInfo.getHeadImg(), -1);
				}
				int[] vips={R.drawable.vip1_icon,R.drawable.vip2_icon,R.drawable.vip3_icon,
						R.drawable.vip4_icon,R.drawable.vip5_icon,R.drawable.vip6_icon,
						R.drawable.vip7_icon,R.drawable.vip8_icon,R.drawable.vip9_icon,
						R.drawable.vip10_icon};
				//等级从1开始
				if(userInfo.getLevelId()>0 && userInfo.getLevelId()<=vips.length)
					mVipImageView.setImageResource(vips[userInfo.getLevelId()-1]);
			}
		}catch(NullPointerException e){
			
		}
		
	}

	@OnClick({R.id.usercenter_bg,R.id.usercenter_text_login,R.id.usercenter_text_register,
		R.id.usercenter_my_home,R.id.usercenter_my_white_eat,R.id.usercenter_my_setting,
		R.id.usercenter_my_income,R.id.usercenter_my_collection
		,R.id.usercenter_lin_logined,R.id.usercenter_my_order,
		R.id.usercenter_my_spread,R.id.usercenter_my_points})
	public void ClickMethod(final View v) {
		switch (v.getId()) {
		case R.id.usercenter_bg:
			mainMenuLayout.back();
			break;
		case R.id.usercenter_my_home:
			// Home empties the stack above MainActivity and closes the menu; with mIntent null,
			// exitFinish only finishes this activity.
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			Back();
			break;

		case R.id.usercenter_my_setting:
			BaseActivityManager.getIntance().popBetween(
					MainActivity.class.getSimpleName(), this);
			// Settings starts at once rather than through mIntent, so it opens while the menu is
			// still animating out.
			Intent intent2 = new Intent();
			intent2.setClass(MainMenuActivity.this, SettingActivity.class);
			startActivity(intent2);
			
			break;
			
		case R.id.usercenter_text_login:
			Intent intent = new Intent();
			intent.setClass(MainMenuActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up, 0);
			
			break;
		case R.id.usercenter_text_register:
			Intent intentRegister = new Intent();
			// RegisterActivity receives inType 1 when opened from this menu.
			intentRegister.putExtra("inType", 1);
			intentRegister.setClass(this, RegisterActivity.class);
			startActivity(intentRegister);
			break;
		case R.id.usercenter_my_white_eat:
			skipWhiteEatActivity();
			break;

		default:
			if(!MyApplication.isLogin()){
				// A logged-out user is sent to login; the clicked entry is not opened afterwards.
				MyApplication.Login(this, null);
			}else{
				CheckUserValidityUtils.check(this,
						new CheckUserValidityListener() {

							@Override
							public void validity() {
								// v is final so this callback can read the clicked id after the
								// asynchronous check.
								clickMenu(v.getId());
							}

							@Override
							public void notValidity() {
								toast("您的账户已失效，请重新登录");
								MyApplication.Login(MainMenuActivity.this, null);
							}
						});
			}
			break;
		}
	}
	
	private void clickMenu(int id) {
		switch (id) {
		case R.id.usercenter_lin_logined://个人中心
			Intent intent = new Intent();
			// This checks UserInfo.isLogin, not MyApplication.isLogin as the caller did.
			if(!MyApplication.getUserInfo().isLogin()){
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, UserInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.usercenter_my_income://生意会
			// If the target is already the bottom activity, the menu just closes and reveals it.
			// Otherwise the stack is cleared and the target is queued in mIntent for exitFinish.
			if(!BaseActivityManager.getIntance().isButtomActivity(MyIncomeActivity.class.getName()))
			{
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, MyIncomeActivity.class);
			}
			else
				Back();
			break;
		case R.id.usercenter_my_order://我的订单
			if(!BaseActivityManager.getIntance().isButtomActivity(MyOrderActivity.class.getName()))
			{
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, MyOrderActivity.class);
			}
			else
				Back();
			break;
		case R.id.usercenter_my_collection://我的收藏
			if(!BaseActivityManager.getIntance().isButtomActivity(MyCollectActivity.class.getName()))
			{
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, MyCollectActivity.class);
			}
			else
				Back();
			break;
		case R.id.usercenter_my_spread://我要推广
			if(!BaseActivityManager.getIntance().isButtomActivity(MySpreadActivity.class.getName()))
			{
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, MySpreadActivity.class);
			}
			else
				Back();
		    break;
		    
		case R.id.usercenter_my_points://我的积分
			if(!BaseActivityManager.getIntance().isButtomActivity(MyPointsActivity.class.getName()))
			{
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, MyPointsActivity.class);
			}
			else
				Back();
		    break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as clickMenu, with one extra check. The bottom activity must really be a
	 * WhiteEatActivity whose isAvild is true; otherwise the state is reported and the page is
	 * reopened.
	 */
	private void skipWhiteEatActivity() {
		if(!BaseActivityManager.getIntance().isButtomActivity(
				WhiteEatActivity.class.getName()))
		{
			removeOther();
			mIntent=new Intent();
			mIntent.setClass(this, WhiteEatActivity.class);
		}
		else
		{
			BaseActivity ba=BaseActivityManager.getIntance().getButtomActivity();
			if(ba.getClass().getSimpleName().equals(WhiteEatActivity.class.getSimpleName()) 
					&& ba.isAvild)
			{
				Back();
			}else
			{
				//页面栈状态异常：上报后重新打开白吃模式页面
				List<Integer> indexs=BaseActivityManager.getIntance().getActivityIndex(WhiteEatActivity.class.getName());
				// Joins the stack positions with a leading comma, so indexes [2, 5] give ",2,5" in
				// the report.
				String ind="";
				for(int i=0;i<indexs.size();i++){
					ind+=","+indexs.get(i);
				}
				Throwable th=new Throwable("白吃模式页面跳转出错="+ba.isAvild+
						",sumSize="+BaseActivityManager.getIntance().getActivityStack().size()+",itemIndex="+ind);
				UmengUtil.reportError(this, th);
				
				removeOther();
				mIntent=new Intent();
				mIntent.setClass(this, WhiteEatActivity.class);
			}
		}
	}
	
	/**
	 * Pops the activities between MainActivity and this one, then starts the exit animation.
	 * Callers assign mIntent just after this call, and exitFinish reads it.
	 */
	public void removeOther(){
		BaseActivityManager.getIntance().popBetween(
				MainActivity.class.getSimpleName(), this);
		Back();
	}
	
	@Override
	public void Back() {
		mainMenuLayout.back();
	}

	@Override
	public void onBackPressed() {
		mainMenuLayout.back();
	}
}
