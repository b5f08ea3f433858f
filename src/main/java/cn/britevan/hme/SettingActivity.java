/*
 * A settings screen whose only actions are opening the profile panel (ID 15) and popping back to
 * the previous panel. No data is loaded; the Handler replies and key events are passed on
 * unhandled.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.britevan.hme.panel.PanelManage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置
 * 
 * 
 */
@ContentView(R.layout.setting)
public class SettingActivity extends RootActivity implements Handler.Callback {

	private Handler handler = null;
	private LayoutInflater mInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);

	}

	/**
	 * button click
	 * 
	 * @param v
	 */
	@OnClick({ R.id.go_profile, R.id.setting_back, R.id.setting_back_icon })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.go_profile: // 个人信息
			// Pushes panel 15 with no bundle.
			PanelManage.getInstance().PushView(15, null);
			break;
		case R.id.setting_back:
		case R.id.setting_back_icon:
			PanelManage.getInstance().PopView(null);
			break;
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		// 16 identifies this panel to PanelManage.
		return 16;
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		}
		// No message is consumed, because the switch has no cases.
		return false;
	}
}
