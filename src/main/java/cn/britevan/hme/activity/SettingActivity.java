/*
 * Shows the settings screen: app version, cache size, two switches saved to StoragePreference, and
 * actions for clearing the cache, checking for updates, calling support, opening About and logging
 * out. The switches map to stored values differently: "homeShowMode" = "1" means the map switch is
 * off, while "dishSelecetShowMode" = "1" means the dish switch is on. initView must run before
 * initData and initListener, since both use the switch views it finds.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.AppUpdateUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.view.OnOffView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends OldBaseActivity {
	
	@ViewInject(R.id.setting_text_clear_cache)
	private TextView mCacheTextView;
	@ViewInject(R.id.setting_text_version_name)
	private TextView mVersionTextView;
	@ViewInject(R.id.fragment_setting_exit_login)
	private TextView mExitLogin;
	
	private OnOffView mMapOffView;
	private OnOffView mDishOffView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		setTextString(R.id.com_title_title, "设置");
		// The first element of the version array is shown with a "v" prefix.
		mVersionTextView.setText("v" + CommonUtils.getCurrentVersion(this)[0]);
		mCacheTextView.setText(FileUtil.getCacheSize());
		
		// Both switches share the id on_off_view, so each is looked up inside its own container
		// row.
		mMapOffView = (OnOffView) findViewById(R.id.setting_default_map_onoff).findViewById(R.id.on_off_view);
		mDishOffView = (OnOffView) findViewById(R.id.setting_default_dish_onoff).findViewById(R.id.on_off_view);
	}
	
	private void initData() {
		String showMode = StoragePreference.ShareInstance().get("homeShowMode");
		
		// A missing or unknown value leaves the map switch on; only "1" turns it off.
		if(showMode != null && "1".equals(showMode)){
			mMapOffView.setOFF();
		}else {
			mMapOffView.setON();
		}
		
		showMode = StoragePreference.ShareInstance().get("dishSelecetShowMode");
		
		// The dish switch works the other way round: only "1" turns it on, so it starts off by
		// default.
		if(showMode != null && "1".equals(showMode)){
			mDishOffView.setON();
		}else {
			mDishOffView.setOFF();
		}
		
		// The logout entry is shown only to a logged-in user.
		if(MyApplication.isLogin()){
			mExitLogin.setVisibility(View.VISIBLE);
		}else {
			mExitLogin.setVisibility(View.GONE);
		}
		
	}
	
	private void initListener(){
		mMapOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			
			@Override
			public void onChange(boolean isOn) {
				if(isOn){
					// Writes the opposite of the switch state, matching the reading in initData.
					StoragePreference.ShareInstance().put("homeShowMode", "0");
				}else {
					StoragePreference.ShareInstance().put("homeShowMode", "1");
				}
			}
		});
		
		mDishOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			
			@Override
			public void onChange(boolean isOn) {
				if(isOn){
					StoragePreference.ShareInstance().put("dishSelecetShowMode", "1");
				}else {
					StoragePreference.ShareInstance().put("dishSelecetShowMode", "0");
				}
			}
		});
	}

	
	@OnClick({R.id.com_title_back,R.id.setting_lin_clear_cache,
		R.id.setting_lin_check_update,R.id.setting_lin_call_service,
		R.id.setting_lin_about_hme,R.id.fragment_setting_exit_login})
	public void ClickMethod(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.com_title_back:// 返回按钮
			Back();
			break;
		
		case R.id.setting_lin_clear_cache:// 清理缓存
			// Clears the file cache, passing the size label, and then the HTTP cache.
			FileUtil.clearCache(this,mCacheTextView);
			HttpCacheUtil.clearHttpCache();
			break;
		case R.id.setting_lin_check_update:// 检查升级
			// The loading dialog is closed in updateListener.checkResult; a toast appears only
			// when there is no update.
			MyApplication.showLoading(this);
			AppUpdateUtils.checkUpdate(SettingActivity.this,updateListener);
			break;
		case R.id.setting_lin_call_service:// 联系客服
			CommonUtils.callContactService(this);
			break;
		case R.id.setting_lin_about_hme:// 关于
			intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_setting_exit_login:// 退出登录
			// Clears the user info and stored login, then refreshes the user and in-progress order
			// data before leaving.
			MyApplication.clearUserInfo();
			MyApplication.deleteUserInfo();
			toast("已退出登录");
			MyApplication.updateUserInfos();
			MyApplication.updateEatingInfos();
			Back();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Drops this activity's reference to the listener once the screen is finishing.
		updateListener = null;
	}
	
	/**
	 * Built as a field, so it already exists before onCreate runs.
	 */
	private AppUpdateUtils.checkUpdateListener updateListener = new AppUpdateUtils.checkUpdateListener(){

		@Override
		public void checkResult(boolean have) {
			MyApplication.dismissLoading(SettingActivity.this);
			if (!have) {
				toast("已是最新版本");
			}
		}
		
	};
}
