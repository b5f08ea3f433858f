/*
 * Runs the five-tab main screen. On creation it copies saved login and profile values from
 * StoragePreference into static Constants fields, resets several per-session Constants, and adds
 * the home fragment. After that, checked-state changes in the radio group swap which fragment
 * shows in the content area. Each fragment is first looked up by tag, so copies the
 * FragmentManager has restored are reused; fragments that are still missing are created the first
 * time their tab is chosen. The back key either resets the recommend fragment or asks PanelManage
 * to exit. Other code can toggle the tab bar and its background through the public show/hide
 * methods.
 */
package cn.britevan.hme;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import cn.britevan.hme.fragment.BenefitsFragment;
import cn.britevan.hme.fragment.MineFragment;
import cn.britevan.hme.fragment.OrderFragment;
import cn.britevan.hme.fragment.RecommendFragment;
import cn.britevan.hme.fragment.ShopFragment;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.StoragePreference;

public class MainActivity extends RootActivity {

    private FragmentManager fragmentManager;
    private RecommendFragment homeFragment;
    private Fragment shopFragment;
    private Fragment benefitsFragment;
    public RadioGroup radioGroup;
    /**
     * Number of the selected tab, 1 to 5 as set in the checked-change listener. It stays 0 until a
     * tab is checked, and in that state the back key always goes straight to the exit request.
     */
    private int index = 0;
    public OrderFragment orderFragment;
    public MineFragment mineFragment; 
    
    private ImageView tabbar_bg = null;
    private RelativeLayout main_tabbar = null;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tabbar_bg = (ImageView)findViewById(R.id.tabbar_bg);
		// Passing null still marks the view clickable, so the background absorbs taps instead of
		// letting them reach views beneath it.
		tabbar_bg.setOnClickListener(null);	
		main_tabbar = (RelativeLayout)findViewById(R.id.main_tabbar);
		// Stored values are read as strings and copied only when non-empty, so a missing key
		// leaves the Constants field unchanged. A non-numeric value in one of the parsed keys
		// throws NumberFormatException and aborts onCreate.
		String userId = StoragePreference.ShareInstance().get("store_user_id");
		
		if(userId != null && !userId.equals("")){
			Constants.userId = Long.parseLong(userId);
		}
		String sex = StoragePreference.ShareInstance().get("store_sex");
		if(sex != null && !sex.equals("")){
			Constants.sex = Integer.parseInt(sex);
		}
		String randCode = StoragePreference.ShareInstance().get("store_login_rand_code");
		if(randCode != null && !randCode.equals("")){
			Constants.loginRandCode = randCode;
		}
		String phone = StoragePreference.ShareInstance().get("store_login_phone");
		if(phone != null && !phone.equals("")){
			Constants.phone = phone;
		}
		String hasPaypwd = StoragePreference.ShareInstance().get("store_has_paypwd");
		if(hasPaypwd != null && !hasPaypwd.equals("")){
			Constants.hasPawPwd = Integer.parseInt(hasPaypwd);
		}
		String levelId = StoragePreference.ShareInstance().get("store_level");
		if(levelId != null && !levelId.equals("")){
			Constants.level = Integer.parseInt(levelId);
		}
		String nickname = StoragePreference.ShareInstance().get("store_nickname");
		if(nickname != null && !nickname.equals("")){
			Constants.nickName = nickname;
		}
		String regionname = StoragePreference.ShareInstance().get("store_regionname");
		if(regionname != null && !regionname.equals("")){
			Constants.regionName = regionname;
		}
		String avatar = StoragePreference.ShareInstance().get("store_avatar");
		if(avatar != null&& !avatar.equals("")){
			Constants.avatar = avatar;
		}

		// Unlike the login fields above, these session fields are reset every time the screen is
		// created. MapActivity treats a latitude of 0 as "no location fix yet" and starts its own
		// location client in that case.
		Constants.job = "";
		Constants.OrderCreated = false;
		Constants.headImg = "";
		Constants.HeadUrlChanged = false;
		Constants.isScaned = false;
		Constants.latitude = 0;
		Constants.longitude = 0;
		Constants.regionList = null;
		
		StoragePreference.ShareInstance().put("first_welcome", "1");
		
		fragmentManager = getFragmentManager();
		// Lookup by tag picks up fragments the framework recreated. Without it, a second instance
		// would be added under the same tag and both would overlap in R.id.content.
		homeFragment = (RecommendFragment) fragmentManager.findFragmentByTag("home");
		shopFragment = fragmentManager.findFragmentByTag("shop");
		benefitsFragment = fragmentManager.findFragmentByTag("benefits");
		orderFragment = (OrderFragment) fragmentManager.findFragmentByTag("order");
		mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine");
		
		radioGroup = (RadioGroup)findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every existing fragment is hidden first, so only the one shown below stays
				// visible after commit.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				hideFragments(transaction);
				switch (checkedId) {
					case R.id.tab1:
						index = 1;
						if (homeFragment == null) {
							homeFragment = new RecommendFragment();
							transaction.add(R.id.content, homeFragment, "home");
						}
						else {
							// A direct call, not a lifecycle transition; it lets an already-added
							// fragment refresh its content each time its tab is reselected.
							homeFragment.onResume();
						}
						transaction.show(homeFragment);
						break;
					case R.id.tab2:
						index = 2;
						if (shopFragment == null) {
							shopFragment = new ShopFragment();
							transaction.add(R.id.content, shopFragment, "shop");
						}
						else {
							shopFragment.onResume();
						}
						transaction.show(shopFragment);
						break;
					case R.id.tab3:
						index = 3;
						if (benefitsFragment == null) {
							benefitsFragment = new BenefitsFragment();
							transaction.add(R.id.content, benefitsFragment, "benefits");
						}
						else {
							benefitsFragment.onResume();
						}
						transaction.show(benefitsFragment);
						break;
					case R.id.tab4:
						index = 4;
						if (orderFragment == null) {
							orderFragment = new OrderFragment();
							transaction.add(R.id.content, orderFragment, "order");
						}
						else {
							orderFragment.onResume();
						}
						transaction.show(orderFragment);
						break;
					case R.id.tab5:
						index = 5;
						if (mineFragment == null) {
							mineFragment = new MineFragment();
							transaction.add(R.id.content, mineFragment, "mine");
						}
						else {
							mineFragment.onResume();
						}
						transaction.show(mineFragment);
						break;
				}
				transaction.commit();
			}
		});

		// Only adds the home fragment (added fragments are visible by default) and checks no radio
		// button. When the fragment was restored by tag, nothing is added and the transaction
		// commits empty.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (homeFragment == null) {
			homeFragment = new RecommendFragment();
			transaction.add(R.id.content, homeFragment, "home");
		}
		transaction.commit();
	}

	public void showTabbar(){
		main_tabbar.setVisibility(View.VISIBLE);
	}
	
	public void hideTabbar(){
		main_tabbar.setVisibility(View.GONE);
	}

	
	public void showTabbarBg(){
		tabbar_bg.setVisibility(View.VISIBLE);
	}
	
	public void hideTabbarBg(){
		tabbar_bg.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * The null checks matter because fragments for tabs that were never selected have not been
	 * created yet.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) 
			transaction.hide(homeFragment);
		
		if (shopFragment != null)
			transaction.hide(shopFragment);
		
		if (benefitsFragment != null)
			transaction.hide(benefitsFragment);
		
		if (orderFragment != null)
			transaction.hide(orderFragment);
		
		if (mineFragment != null)
			transaction.hide(mineFragment);
	}

	/*虚拟按键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (returns true). On tab 1, if the home fragment's recomm_pilot
		// view is showing, the fragment is reset instead of exiting. Other keys go to the
		// superclass.
		boolean rtn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(homeFragment!=null && index == 1) {
				if(homeFragment.recomm_pilot.getVisibility() == View.VISIBLE) {
					homeFragment.reset();
				}
				else{				
					PanelManage.getInstance().RequestExit();
				}
			}
			else {
				PanelManage.getInstance().RequestExit();
			}
		}
		else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	public int getPanelID() {
		return 1;
	}

}
