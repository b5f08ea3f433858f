/*
 * Shows a title and the version with a v prefix, and goes back when the title's back button is
 * tapped.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.CommonUtils;

import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于: the app's about page with its version.
 */
public class AboutActivity extends OldBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTextString(R.id.com_title_title, "关于");
		// Uses the first entry of getCurrentVersion, the one CrashHandler writes before the
		// parenthesised one.
		setTextString(R.id.about_version, "v" + CommonUtils.getCurrentVersion(this)[0]);
	}

	/**
	 * xUtils calls this for each id listed in the annotation, once its view injection has run for
	 * this screen.
	 */
	@OnClick({ R.id.com_title_back })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		}
	}
}
