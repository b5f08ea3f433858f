/*
 * Collects a search keyword and passes it to the shop search panel. The edit box takes focus and
 * the soft keyboard is forced open shortly after creation. A non-empty, trimmed keyword is sent as
 * the search_key extra in a push of panel 6, after this panel is removed and the keyboard hidden.
 * The keyboard is also hidden whenever the panel pauses or is destroyed.
 */
package cn.britevan.hme;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.ShowMessage;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 搜索页面
 * 
 * 
 */
@ContentView(R.layout.search_guide)
public class SearchGuideActivity extends RootActivity implements Handler.Callback {

	private Handler handler = null;
	@ViewInject(R.id.search_key)
	private EditText search_key;// 搜索关键字
	private InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		search_key.requestFocus();
		// Waits 300 ms after requesting focus before showing the keyboard; flag 2 is
		// InputMethodManager.SHOW_FORCED.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(search_key, 2);
			}
		}, 300);
	}

	/**
	 * button click
	 * 
	 * @param v
	 */
	@OnClick({ R.id.search_back, R.id.search_back_icon, R.id.search,
			R.id.search_icon })
	public void clickMethod(View v) {
		switch (v.getId()) {

		case R.id.search: // 搜索
		case R.id.search_icon:
			// Blank or whitespace-only input only shows a toast and pushes nothing.
			if (search_key.getText() == null
					|| search_key.getText().toString().trim().equals("")) {
				ShowMessage.TostMsg("请输入关键字");
			} else {
				String key = search_key.getText().toString().trim();
				Bundle bd = new Bundle();
				// The key matches the extra that SearchActivity.onCreate reads to start its first
				// query.
				bd.putString("search_key", key);
				// The box is cleared before the panel is removed, so no old keyword remains in
				// this view.
				search_key.setText("");
				PanelManage.getInstance().RemovePanel(this);
				imm.hideSoftInputFromWindow(search_key.getWindowToken(), 0);
				PanelManage.getInstance().PushView(6,bd);
			}
			break;
		case R.id.search_back:
		case R.id.search_back_icon:
			PanelManage.getInstance().PopView(null);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imm != null) {
			imm.hideSoftInputFromInputMethod(search_key.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(search_key.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imm != null) {
			// Both hide calls run on every pause, so the keyboard does not stay open over the next
			// panel.
			imm.hideSoftInputFromInputMethod(search_key.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(search_key.getWindowToken(), 0);
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		// 31 is this panel's ID in PanelManage.
		return 31;
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}
}
