/*
 * Runs the withdrawal-account management screen, where users set a default account and delete
 * accounts in batches. Entering delete mode sets the adapter's show type to 2 and hides the add
 * entry. Ticking items flips each AccountInfo's isDel flag, and the delete button stays visible
 * while any flag is 1. Back, the system back key and a successful delete all leave the mode the
 * same way: they clear the flags, restore show type 1 and show the add entry again. Server calls
 * go through MyApplication's HTTP helper, and their callbacks reload the list through refreshData.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.AccountListListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.view.AccountListLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现账户管理界面
 * 
 */
public class AccountManageActivity extends OldBaseActivity {
	/**
	 * List view whose getData() list and adapter hold the per-item delete flags that this screen
	 * reads and writes.
	 */
	@ViewInject(R.id.accountlist_layout)
	private AccountListLayout mAccountListLayout;
	/**
	 * Title-bar icon, made visible in onCreate; tapping it enters delete mode.
	 */
	@ViewInject(R.id.com_title_right1)
	private ImageView mDel;
	/**
	 * Batch delete button; shown only while at least one item is ticked.
	 */
	@ViewInject(R.id.account_manage_del)
	private TextView mDelTv;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, for example after binding a new account in
		// BinderAccountActivity.
		mAccountListLayout.refreshData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_account_manage);
		// Must follow setContentView so that the @ViewInject fields resolve to views in this
		// layout; called earlier, they would stay null.
		ViewUtils.inject(this);
		setTextString(R.id.com_title3_left2, "提现账户管理");
		mDel.setVisibility(View.VISIBLE);
		initListener();
	}

	private void initListener() {
		mAccountListLayout.setBindOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountManageActivity.this,
						BinderAccountActivity.class);
				startActivity(intent);

			}
		});
		// Posted to the view so it runs after the current UI work; if the adapter is still null at
		// that point, neither the show type nor the item listener is set.
		mAccountListLayout.post(new Runnable() {

			@Override
			public void run() {
				if (mAccountListLayout.getAccountListListAdapter() != null) {
					mAccountListLayout.getAccountListListAdapter()
							.setShowType(1);
					mAccountListLayout.getAccountListListAdapter()
							.notifyDataSetChanged();
					mAccountListLayout
							.getAccountListListAdapter()
							.setAccountListener(
									new AccountListListAdapter.AccountListener() {

										@Override
										public void onItemClick(int position,
												int ViewType) {
											// ViewType 1 makes the tapped account the default, and
											// 2 toggles its delete tick; any other value does
											// nothing.
											int isDel = 1;
											String id;
											switch (ViewType) {
											// 设为默认账户
											case 1:
												if (mAccountListLayout.getData() == null) {
													return;
												}
												id = mAccountListLayout
														.getData().get(position)
														.getAccountId();
												setDefaultAccount(id);
												break;
											// 切换删除勾选状态
											case 2:
												if (mAccountListLayout.getData() == null) {
													return;
												}
												isDel = mAccountListLayout
														.getData()
														.get(position)
														.getIsDel();
												// Toggle: 0 becomes 1, and any other value becomes
												// 0.
												if (isDel == 0) {
													isDel = 1;
												} else {
													isDel = 0;
												}
												mAccountListLayout.getData()
														.get(position)
														.setIsDel(isDel);
												mAccountListLayout
														.getAccountListListAdapter()
														.notifyDataSetChanged();
												// Rescans the whole list, so unticking the last
												// ticked item hides the delete button again.
												String d = getDeledAccount();
												if (d != null) {
													mDelTv.setVisibility(View.VISIBLE);
												} else {
													mDelTv.setVisibility(View.GONE);
												}
												break;
											}
										}
									});
				}
			}
		});
	}

	@OnClick({ R.id.account_manage_del, R.id.com_title_back,
			R.id.com_title_right1 })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			// In delete mode, back leaves the mode without deleting anything; otherwise it closes
			// the screen.
			if (mAccountListLayout.getAccountListListAdapter() != null
					&& mAccountListLayout.getAccountListListAdapter()
							.getShowType() == 2) {
				clearDeleted();
				mAccountListLayout.getAccountListListAdapter().setShowType(1);
				mAccountListLayout.getAccountListListAdapter()
						.notifyDataSetChanged();
				mAccountListLayout.getAddView().setVisibility(View.VISIBLE);
				mDelTv.setVisibility(View.GONE);
			} else {
				Back();
			}
			break;
		case R.id.com_title_right1:
			// Delete mode cannot be entered while the list is unloaded or empty.
			if (mAccountListLayout.getData() == null
					|| mAccountListLayout.getData().size() == 0) {
				return;
			}
			mAccountListLayout.getAddView().setVisibility(View.GONE);
			mAccountListLayout.getAccountListListAdapter().setShowType(2);
			mAccountListLayout.getAccountListListAdapter()
					.notifyDataSetChanged();

			break;
		case R.id.account_manage_del:
			// Null means nothing is ticked, so no request is sent.
			String d = getDeledAccount();
			if (d != null) {
				deleteAccount(d);
			}
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// 刷新数据
		mAccountListLayout.refreshData();
	}

	@Override
	public void onBackPressed() {
		// Gives the system back key the same two-step behaviour as the title back button.
		if (mAccountListLayout.getAccountListListAdapter() != null
				&& mAccountListLayout.getAccountListListAdapter()
						.getShowType() == 2) {
			clearDeleted();
			mAccountListLayout.getAccountListListAdapter().setShowType(1);
			mAccountListLayout.getAccountListListAdapter()
					.notifyDataSetChanged();
			mAccountListLayout.getAddView().setVisibility(View.VISIBLE);
			mDelTv.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Joins the ids of every item with isDel 1 into a comma list; for example, ticked ids 7 and 9
	 * build ",7,9", and substring(1) returns "7,9". Returns null when the list is null or empty,
	 * or when nothing is ticked.
	 */
	private String getDeledAccount() {
		if (mAccountListLayout.getData() != null
				&& mAccountListLayout.getData().size() != 0) {
			String del = "";
			AccountInfo info;
			for (int i = 0; i < mAccountListLayout.getData().size(); i++) {
				info = mAccountListLayout.getData().get(i);
				if (info.getIsDel() == 1) {
					del += "," + info.getAccountId();
				}
			}
			return "".equals(del) ? null : del.substring(1);
		}
		return null;
	}

	/**
	 * Resets every delete flag to 0, so the next entry into delete mode starts with nothing
	 * ticked.
	 */
	private void clearDeleted() {
		if (mAccountListLayout.getData() != null
				&& mAccountListLayout.getData().size() != 0) {
			AccountInfo info;
			for (int i = 0; i < mAccountListLayout.getData().size(); i++) {
				info = mAccountListLayout.getData().get(i);
				if (info.getIsDel() == 1) {
					mAccountListLayout.getData().get(i).setIsDel(0);
				}
			}
		}
	}

	/**
	 * Posts the account id along with the user id and login code. The loading indicator is
	 * dismissed on both outcomes. On success the list reloads so the new default shows; on error
	 * the server message is toasted.
	 */
	public void setDefaultAccount(String id) {
		showLoading();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("accountId", id);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/set-default-account.api", param,
				new String[] { "userId", "accountId", "loginRandCode" },
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						dismissLoading();
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						dismissLoading();
						toast("设置成功");
						mAccountListLayout.refreshData();
					}
				});
	}

	/**
	 * ids is the comma list from getDeledAccount. On success the screen leaves delete mode exactly
	 * as back does, then reloads the list; on error only the message is shown.
	 */
	public void deleteAccount(String ids) {
		showLoading();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("accountIds", ids);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/del-account.api", param,
				new String[] { "userId", "accountIds", "loginRandCode" },
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						dismissLoading();
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						dismissLoading();
						toast("删除成功");
						clearDeleted();
						mAccountListLayout.getAccountListListAdapter()
								.setShowType(1);
						mAccountListLayout.getAccountListListAdapter()
								.notifyDataSetChanged();
						mAccountListLayout.getAddView().setVisibility(
								View.VISIBLE);
						mDelTv.setVisibility(View.GONE);
						mAccountListLayout.refreshData();
					}
				});
	}
}
