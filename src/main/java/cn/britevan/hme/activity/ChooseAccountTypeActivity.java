/*
 * Lets the user pick an account type from a two-group expandable list of third-party payment
 * platforms and banks. Loading is chained: get3PayList fetches the platforms and adds them as
 * group 0, then calls getBankList. getBankList adds the banks as group 1, refreshes the adapter
 * and expands every group. Both groups live in mData, the list the adapter was built with. Tapping
 * a child returns its type and name to the caller with result code 1 and closes the screen.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ChooseAccountTypeAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.BankInfo;
import cn.britevan.hme.model.BankTitleInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择账户类型
 * */
public class ChooseAccountTypeActivity extends OldBaseActivity {

	public static final int InType_LoginPsd = 0;
	public static final int InType_PayPsd = 1;
	private int mIntype = InType_LoginPsd;
	private List<BankTitleInfo> mData;
	@ViewInject(R.id.choose_account_type_listview)
	private ExpandableListView listview;
	private ChooseAccountTypeAdapter mAccountTypeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_account_type);
		initData();
		initListener();
	}

	private void initData() {
		setTextString(R.id.com_title_title, "选择账户类型");

		mData = new ArrayList<BankTitleInfo>();
		mAccountTypeAdapter = new ChooseAccountTypeAdapter(this, mData);
		listview.setGroupIndicator(null);// 隐藏组标识
		listview.setAdapter(mAccountTypeAdapter);
	}

	private void initListener() {
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Intent intent = new Intent();
				// Type is the group position plus one, which matches the type set on each group.
				// Group 0 holds the platforms (type 1) and group 1 the banks (type 2), because
				// get3PayList adds its group before getBankList runs.
				intent.putExtra("type", groupPosition + 1);
				// Both name and typeName are taken from the tapped child's getName().
				intent.putExtra("name", mData.get(groupPosition).getData()
						.get(childPosition).getName());
				intent.putExtra("typeName", mData.get(groupPosition).getData()
						.get(childPosition).getName());
				setResult(1, intent);
				Back();
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});
	}

	@OnClick(value = { R.id.com_title_back,
			R.id.fragment_choose_account_type_add1,
			R.id.fragment_choose_account_type_add2,
			R.id.fragment_choose_account_type_add3 })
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
		get3PayList();
	}

	/**
	 * 获取第三方支付信息/支付平台
	 * */
	public void get3PayList() {
		// Clearing first keeps a repeat call from stacking duplicate groups; the adapter is
		// notified only after the bank group is added.
		mData.clear();
		// The indicator is dismissed on either error path or when the bank reply arrives.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/common/get-3party-payment.api", param,
				new String[] {}, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(ChooseAccountTypeActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							List<BankInfo> temps = JsonUtil.fromJson(
									json.getString("data"),
									new TypeToken<List<BankInfo>>() {
									}.getType());
							// A null platform list stops the chain here, so the bank request is
							// never sent; an empty list still creates the group and continues.
							if (temps != null) {
								BankTitleInfo info = new BankTitleInfo();
								info.setData(temps);
								info.setName("第三方支付平台");
								info.setType(1);
								mData.add(info);
								// Called only after the platform group is in mData, which keeps
								// that group at index 0.
								getBankList();
							} else {
								Loggers.e("temps is null");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Loggers.e("JSONException =" + e.toString());
						}
					}
				});
	}

	/**
	 * 获取银行卡信息
	 * */
	public void getBankList() {
		Map<String, Object> param = new HashMap<>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/common/get-bank-list.api", param,
				new String[] {}, new HttpCallback() {

					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(ChooseAccountTypeActivity.this);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(ChooseAccountTypeActivity.this);
						try {
							List<BankInfo> temps = JsonUtil.fromJson(
									json.getString("data"),
									new TypeToken<List<BankInfo>>() {
									}.getType());
							if (temps != null) {
								BankTitleInfo info = new BankTitleInfo();
								info.setData(temps);
								info.setName("银行卡");
								info.setType(2);
								mData.add(info);
								// Notify before expanding so the list view knows both groups when
								// expandGroup runs.
								mAccountTypeAdapter.notifyDataSetChanged();
								expandGroupAll();
							} else {
								Loggers.e("temps is null");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Loggers.e("JSONException =" + e.toString());
						}
					}
				});
	}

	private void expandGroupAll() {
		// Expands each group the adapter reports, so all options are visible without tapping
		// headers.
		int groupCount = mAccountTypeAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listview.expandGroup(i);
		}
	}

}
