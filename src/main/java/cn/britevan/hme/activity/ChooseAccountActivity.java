/*
 * Lists the user's saved accounts through AccountListLayout and returns the tapped one to the
 * caller as the "account" extra with result code 1. The list is reloaded in onResume as well as in
 * initFinish, so an account added through BinderAccountActivity shows up on return.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.view.AccountListLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChooseAccountActivity extends OldBaseActivity {

	@ViewInject(R.id.accountlist_layout)
	private AccountListLayout accountListLayout;

	@Override
	protected void onResume() {
		super.onResume();
		accountListLayout.refreshData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_account);

		initView();
		initData();
		initListener();
	}

	private void initView() {
	}

	private void initData() {
		setTextString(R.id.com_title_title, "选择账户");

	}

	private void initListener() {
		accountListLayout.setBindOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChooseAccountActivity.this,
						BinderAccountActivity.class);
				startActivity(intent);
				
				
			}
		});
		
		accountListLayout.setChooseAccountListener(new AccountListLayout.ChooseAccountListener() {
			@Override
			public void chooseAccount(AccountInfo account) {
				Intent intent = new Intent();
				intent.putExtra("account", account);
				// Result code 1 is what callers test for.
				setResult(1, intent);
				Back();
			}

			@Override
			public void dataBack() {
				MyApplication.dismissLoading(ChooseAccountActivity.this);
			}
		});
	}

	/**
	 * Only back has a case; the add id is listed but has no branch here.
	 */
	@OnClick(value = { R.id.com_title_back, R.id.fragment_choose_account_add })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		MyApplication.showLoading(this);
		accountListLayout.refreshData();
	}

}
