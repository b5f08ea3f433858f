/*
 * Each time this activity resumes, it launches MainActivity and increments count. The first three
 * resumes, with count at 0, 1 and 2, open MainActivity; the fourth finds count at 3 and pops every
 * activity through BaseActivityManager.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;

public class BackGroundActivity extends OldBaseActivity {
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setMode(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (count >= 3) {
			BaseActivityManager.getIntance().popAllActivity();
		} else {
			
			Intent intent=new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			count++;
		}
	}

	
}
