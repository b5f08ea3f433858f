/*
 * Shows the user-center side panel: a profile summary with a VIP badge when logged in, login and
 * register entries when not, and menu rows that open other fragments. One instance and one
 * inflated view are cached and reused, so onCreateView builds and fills the view only on its first
 * call. Listeners registered with MyApplication in onAttach and removed in onDetach refresh the
 * profile and the eating-status row when app-wide data changes. Show and back value animators fade
 * the background and scroll the panel in or out. Menu clicks that need an account pass login and
 * validity checks before clickMenu opens the target.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.LoginActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.RegisterActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.EatingInfoUpdateListener;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UpdateUserEatingInfoUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class UserCenterFragment extends BaseFragment {
	/**
	 * Holds the single instance handed out by newIntence, so every caller gets the same fragment
	 * together with its cached view.
	 */
	public static UserCenterFragment mFragment;
	/**
	 * Set by casting the host to MainActivity, both on first creation and on later view requests,
	 * so hosting this fragment in any other activity throws ClassCastException.
	 */
	private BaseFragmentActivity mActivity;
	public UserCenterFragment() {
		super();
	}
	
	/**
	 * Creates the instance on the first call only and returns that same object afterwards.
	 */
	public static UserCenterFragment newIntence(){
		if(mFragment==null){
			mFragment = new UserCenterFragment();
		}
		return mFragment;
	}
	
	@ViewInject(R.id.usercenter_bg)
	private View mBG;
	@ViewInject(R.id.usercenter_lin)
	private LinearLayout mLinLayout;
	@ViewInject(R.id.usercenter_user_head)
	private ImageView mUserHeader;
	@ViewInject(R.id.usercenter_phone)
	private TextView mPhoneTextView;
	@ViewInject(R.id.usercenter_vip)
	private ImageView mVipImageView;
	@ViewInject(R.id.usercenter_username)
	private TextView mUserNameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mView outlives view destruction; on reuse it must be detached from its old parent,
		// because a view can have only one parent and adding it to the new container would throw
		// IllegalStateException.
		if(mView==null){
			mView=View.inflate(getActivity(), R.layout.fragment_usercenter, null);
			// Fills the @ViewInject fields and binds the @OnClick handler, which must happen
			// before initView and initUserData touch those fields.
			ViewUtils.inject(this, mView);
			initView();
			initUserData();
		}else{
			mActivity = (MainActivity)getActivity();
			if(mView.getParent()!=null){
        		ViewGroup vg  =  (ViewGroup) mView.getParent();
        		vg.removeView(mView);
        	}
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks for fresh eating information each time the fragment resumes, not only when it is
		// first shown.
		UpdateUserEatingInfoUtils.update(getBaseFragmentActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Loggers.e("onAttach");
		// Paired with the removals in onDetach so MyApplication stops calling into this fragment
		// once it is detached.
		MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);
		MyApplication.addEatingInfoUpdateListener(mEatingInfoUpdateListener);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Loggers.e("onDetach");
		MyApplication.removeEatingInfoUpdateListener(mEatingInfoUpdateListener);
		MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
	}
	
	/**
	 * 用户基本信息改变监听
	 */
	private UserInfoUpdateListener mUserInfoUpdateListener = new UserInfoUpdateListener() {
		@Override
		public void updateUserInfo() {
			initUserData();
		}
	};
	
	/**
	 * 就餐信息改变监听
	 */
	private EatingInfoUpdateListener mEatingInfoUpdateListener = new EatingInfoUpdateListener() {
		@Override
		public void updateDatingInfo() {
			// A logged-out user never sees the eating row; a logged-in user sees it only when the
			// shop name is non-null and non-blank, so a name of "  " still hides it.
			if(!MyApplication.isLogin()){
				mView.findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
			}else {
				TextView textView = ((TextView)mView.findViewById(R.id.usercenter_eating));
				String spname = MyApplication.getUserInfo().getUserEatingInfo().shopName;
				if(spname!=null&&!"".equals(spname.trim())){
					textView.setText(spname+"就餐中...");
					mView.findViewById(R.id.usercenter_eating_lin).setVisibility(View.VISIBLE);
				}else{
					mView.findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
				}
			}
			
		}
	};
	
	private void initView() {
		mActivity = (MainActivity)getActivity();
		// The show animator runs 0 to 1 and the back animator 1 to 0, 300 ms each; their values
		// drive the Show and Back callbacks below.
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(300);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(300);
		setIsHideBackFragment(false);
		// An empty listener still makes the root clickable, so taps on it are consumed here
		// instead of reaching views behind the panel.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Switches between the logged-in and logged-out layouts and fills the profile views from
	 * MyApplication's UserInfo; it also runs again whenever the user-info listener fires.
	 */
	private void initUserData() {
		if(MyApplication.isLogin()){
			mView.findViewById(R.id.usercenter_lin_logined).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.usercenter_lin_no_login).setVisibility(View.GONE);
			UserInfo userInfo = MyApplication.getUserInfo();
			Loggers.e("userid=="+userInfo.getUserId());
			Loggers.e("userimage=="+userInfo.getHeadImg());
			Loggers.e("is_login=="+userInfo.isLogin());
			// Each field is set only when non-empty; an empty value clears the previous text or
			// puts back the layout's default image.
			if(!StringUtils.isEmputy(userInfo.getNickname())){
				mUserNameView.setText(userInfo.getNickname());
			}else{
				mUserNameView.setText("");
			}
			if(!StringUtils.isEmputy(userInfo.getPhone())){
				// The phone number is shown masked through getStarPhone rather than in full.
				mPhoneTextView.setText(StringUtils.getStarPhone(userInfo.getPhone()));
			}else{
				mPhoneTextView.setText("");
			}
			if(!StringUtils.isEmputy(userInfo.getHeadImg())){
				displayRoundCenter(mUserHeader, userInfo.getHeadImg(),-1);
			}else{
				mUserHeader.setImageResource(R.drawable.default_user_header);
			}
			int[] vips = new int[]{
					R.drawable.vip1_icon,
					R.drawable.vip2_icon,
					R.drawable.vip3_icon,
					R.drawable.vip4_icon,
					R.drawable.vip5_icon,
					R.drawable.vip6_icon,
					R.drawable.vip7_icon,
					R.drawable.vip8_icon,
					R.drawable.vip9_icon,
					R.drawable.vip10_icon
			};
			// levels are 1-based
			if(userInfo.getLevelId()>=1&&userInfo.getLevelId()<=vips.length){
				// For example, level 3 maps to vips[2], the vip3_icon drawable.
				mVipImageView.setImageResource(vips[userInfo.getLevelId()-1]);
			}else{
				// Out-of-range levels such as 0 or 11 fall back to the first VIP icon.
				mVipImageView.setImageResource(R.drawable.vip1_icon);
			}
		}else{
			// Logging out also hides the eating row, since its shop name belongs to the previous
			// user.
			mView.findViewById(R.id.usercenter_eating_lin).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.usercenter_lin_logined).setVisibility(View.GONE);
			mView.findViewById(R.id.usercenter_lin_no_login).setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick({R.id.usercenter_bg,R.id.usercenter_text_login,R.id.usercenter_text_register,
		R.id.usercenter_my_home,R.id.usercenter_my_setting,R.id.usercenter_my_order,
		R.id.usercenter_my_points,R.id.usercenter_my_income,R.id.usercenter_my_collection,
		R.id.usercenter_my_spread,R.id.usercenter_lin_logined})
	public void ClickMethod(final View v){
		// Background, login, register, home and setting are handled directly; every other bound id
		// falls to the default branch and requires an account.
		switch (v.getId()) {
			case R.id.usercenter_bg:
				finishFragment();
				break;
			case R.id.usercenter_text_login:
				Intent intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
				break;
			case R.id.usercenter_text_register:
				Intent intent2 = new Intent();
				intent2.putExtra("inType", 1);
				intent2.setClass(mActivity, RegisterActivity.class);
				mActivity.startActivity(intent2);
				break;
			case R.id.usercenter_my_home:
				removeScanHomeToNowFragment();
				finishFragment();
				break;
			case R.id.usercenter_my_setting:
				// If a SettingFragment is already present, matched by simple class name, this
				// panel just closes instead of stacking a second one.
				if(!haveFragment(SettingFragment.newIntence().getClass().getSimpleName())){
					startFragmentAfterBacked(SettingFragment.newIntence());
				}else{
					finishFragment();
				}
				break;
			default:
				// Without a login the user is sent to log in and the chosen menu item is not
				// opened.
				if(!MyApplication.isLogin()){
					MyApplication.Login(mActivity, null);
				}else{
					// clickMenu runs only from the validity callback, and v is final so that
					// callback can read its id.
					CheckUserValidityUtils.check(mActivity, new CheckUserValidityListener() {
						public void validity() {
							clickMenu(v.getId());
						}
						
						public void notValidity() {
							// An invalid account gets a toast and is sent back to login.
							toast("您的账户已失效，请重新登录");
							MyApplication.Login(mActivity, null);
						}
					});
				}
				break;
		}
		
	}
	
	/**
	 * 点击事件
	 * @param id
	 */
	private void clickMenu(int id){
		// Each entry opens its fragment unless one with the same simple class name already exists,
		// in which case this panel closes instead.
		switch (id) {
			case R.id.usercenter_lin_logined:
				// Checks the login flag stored on UserInfo itself, which can differ from
				// MyApplication.isLogin, and opens login when that flag is false.
				if(MyApplication.getUserInfo().isLogin()){
					startFragment(mActivity, UserInfoFragment.newIntence());
				}else{
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			case R.id.usercenter_my_income:
				if(!haveFragment(MyIncomeFragment.class.getSimpleName())){
					startFragmentAfterBacked(MyIncomeFragment.newIntence());
				}else{
					finishFragment();
				}
				break;
			case R.id.usercenter_my_order:
				if(!haveFragment(MyOrderFragment.class.getSimpleName())){
					// Unlike the other entries, the order screen gets a fresh MyOrderFragment
					// instead of a shared instance.
					startFragmentAfterBacked(new MyOrderFragment());
				}else{
					finishFragment();
				}
				break;
			case R.id.usercenter_my_collection:
				if(!haveFragment(MyCollectFragment.newIntence().getClass().getSimpleName())){
					startFragmentAfterBacked(MyCollectFragment.newIntence());
				}else{
					finishFragment();
				}
				break;
			case R.id.usercenter_my_spread:
				if(!haveFragment(MySpreadFragment.newIntence().getClass().getSimpleName())){
					startFragmentAfterBacked(MySpreadFragment.newIntence());
				}else{
					finishFragment();
				}
				break;
			case R.id.usercenter_my_points:
				if(!haveFragment(MyPointsFragment.newIntence().getClass().getSimpleName())){
					startFragmentAfterBacked(MyPointsFragment.newIntence());
				}else{
					finishFragment();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void startFragmentAfterBacked(BaseFragment bf) {
		super.startFragmentAfterBacked(bf);
	}

	@Override
	public void ShowAnimationStart(Animator animator) {
		super.ShowAnimationStart(animator);
		// Before the first frame the background is transparent and the panel is scrolled by 62.5%
		// of the screen width.
		ViewHelper.setAlpha(mBG, 0);
		mLinLayout.scrollTo((int) (CommonUtils.getScreenWidth(mActivity)*0.625f), 0);
	}
	
	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mBG, va);
		// The offset shrinks linearly with the animated value: on a 1080-pixel-wide screen the
		// full offset is 675, so va 0.4 gives 675 - 270 = 405 and va 1 gives 0.
		mLinLayout.scrollTo((int) (CommonUtils.getScreenWidth(mActivity)*0.625f-CommonUtils.getScreenWidth(mActivity)*0.625f*va), 0);
	}
	
	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// Snaps to exactly zero so that int truncation during the updates leaves no stray offset.
		mLinLayout.scrollTo(0, 0);
	}
	
	@Override
	public void BackAnimationStart(Animator animator) {
		super.BackAnimationStart(animator);
		ViewHelper.setAlpha(mBG, 1);
		mLinLayout.scrollTo(0, 0);
	}
	
	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mBG, va);
		// The back animator runs 1 to 0, so the same formula moves the offset from 0 to the full
		// 62.5% while the background fades out.
		mLinLayout.scrollTo((int) (CommonUtils.getScreenWidth(mActivity)*0.625f-CommonUtils.getScreenWidth(mActivity)*0.625f*va), 0);
	}
	
	@Override
	public void BackAnimationEnd(Animator animator) {
		super.BackAnimationEnd(animator);
		// Leaves the panel at its full offset, matching the starting position of the show
		// animation.
		mLinLayout.scrollTo((int) (CommonUtils.getScreenWidth(mActivity)*0.625f), 0);
	}

	@Override
	public String getFragmentName() {
		// Returns the class simple name, the same form of name that haveFragment is given above.
		return getClass().getSimpleName();
	}
	
	
	
}
