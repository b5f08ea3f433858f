/*
 * Shows the user's payment accounts in two expandable groups and returns the tapped entry to the
 * fragment that opened it. Loading starts only when the slide-in animation ends. The third-party
 * list request runs first and, on success, chains the bank-list request, so the third-party group
 * is added to the shared list before the bank group. Tapping a child sends its group position and
 * name back through setResult and closes the fragment. The title-bar buttons open the password
 * screens or call support.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ChooseAccountTypeAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.BankInfo;
import cn.britevan.hme.model.BankTitleInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAccountTypeFragment extends BaseFragment {

	@ViewInject(R.id.choose_account_type_listview)
	private ExpandableListView listview;

	/**
	 * Cast from getActivity() in initView. The adapter, the loading dialog and the screen-width
	 * lookups all use it, so initView must run before initData.
	 */
	private BaseFragmentActivity mActivity;
	private ChooseAccountTypeAdapter mAccountTypeAdapter;
	/**
	 * The same list instance is handed to the adapter, so the clear and add calls in the request
	 * callbacks change what the adapter shows once it is notified.
	 */
	private List<BankTitleInfo> mData;
	public static ChooseAccountTypeFragment mFragment = null;

	public static final int InType_LoginPsd = 0;
	public static final int InType_PayPsd = 1;

	/**
	 * This field is never reassigned in this class, so both password buttons always send
	 * InType_LoginPsd (0).
	 */
	private int mIntype = InType_LoginPsd;

	/**
	 * The first call creates the instance and keeps it in the public static field. Later calls
	 * return that same object, so fields such as mData carry over between openings.
	 */
	public static ChooseAccountTypeFragment newIntence() {

		if (mFragment == null) {
			mFragment = new ChooseAccountTypeFragment();
		}

		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_choose_account_type, null);
		// Injection must come first, because listview stays null until xUtils binds it. initView
		// then sets mActivity, which initData passes to the adapter.
		ViewUtils.inject(this, mView);
		initView();
		initData();
		initListener();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initView() {
		// The show animator runs 0→1 and the back animator runs 1→0. Both feed the same
		// translation formula in the update callbacks.
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
		mActivity = (BaseFragmentActivity) getActivity();
	}

	private void initData() {

		setTitle(R.id.com_title_title, "选择账户类型");

		mData = new ArrayList<BankTitleInfo>();

		mAccountTypeAdapter = new ChooseAccountTypeAdapter(mActivity, mData);
		// The default expand arrow is hidden. Groups are opened in code by expandGroupAll instead.
		listview.setGroupIndicator(null);
		listview.setAdapter(mAccountTypeAdapter);

	}

	private void initListener() {
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int parentPosition, int childPosition,
					long id) {
				Intent intent = new Intent();
				// Adding 1 to the group position gives that group's type: position 0 gives 1
				// (third-party) and position 1 gives 2 (bank card), as long as both groups are
				// present in that order.
				intent.putExtra("type", parentPosition + 1);
				intent.putExtra("name", mData.get(parentPosition).getData().get(childPosition).getName());
				intent.putExtra("typeName", mData.get(parentPosition).getData().get(childPosition).getName());
				setResult(intent, 1);
				finishFragment();
				return false;
			}
		});
	}


	/**
	 * xUtils binds these ids to this method. The remember-password button opens the modify screen
	 * with modifyType 1, and the forget-password button opens it with 0.
	 */
	@OnClick({ R.id.com_title_back, R.id.choose_modify_psd_remeber_psd, R.id.choose_modify_psd_forget_psd,
			R.id.choose_modify_psd_contact_service })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;

		case R.id.choose_modify_psd_remeber_psd:
			Intent intent = new Intent();
			intent.putExtra("inType", mIntype);
			intent.putExtra("modifyType", 1);
			startFragment(mActivity, ModifyPsdFragment.newIntence(), intent);

			break;

		case R.id.choose_modify_psd_forget_psd:

			Intent intent2 = new Intent();
			intent2.putExtra("inType", mIntype);
			intent2.putExtra("modifyType", 0);
			startFragment(mActivity, ModifyPsdFragment.newIntence(), intent2);
			break;

		case R.id.choose_modify_psd_contact_service:
			CommonUtils.callContactService(mActivity);
			break;

		default:
			break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);

		float va = (float) animation.getAnimatedValue();

		// The offset is width − width·va. With a width of 1080 and va 0.25 it is 810 px, and at va
		// 1 it is 0, so the view comes to rest in place. The back animator runs va from 1 to 0, so
		// the same formula slides the view off to the right.
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// The account lists are requested each time the slide-in finishes, not when the view is
		// created.
		get3PayList();
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);

		float va = (float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {

		super.finishFragment();

	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	public void get3PayList() {
		// Clearing first lets a reused instance start empty before the new groups are added. The
		// adapter is not notified here; its single refresh happens in getBankList.
		mData.clear();

		// The loading dialog opened here is dismissed in onError, in the bank-list callback or
		// when the third-party data is null. An unparseable third-party response leaves it showing.
		MyApplication.showLoading(mActivity);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST,
				"api/common/get-3party-payment.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {

						MyApplication.dismissLoading(mActivity);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {

						try {
							// The "data" field holds a JSON array string, which Gson parses into
							// BankInfo objects through the TypeToken. If "data" is missing,
							// getString throws JSONException.
							List<BankInfo> temps = JsonUtil.<List<BankInfo>> fromJson(json.getString("data"),
									new TypeToken<List<BankInfo>>() {
									}.getType());

							if (temps != null) {

								BankTitleInfo info = new BankTitleInfo();
								info.setData(temps);
								info.setName("第三方支付平台");
								info.setType(1);
								mData.add(info);
								// The bank list is requested only after the third-party group has
								// been appended, which keeps the group-index order that
								// onChildClick relies on. Dismissing the loading dialog is left to
								// getBankList's callbacks.
								getBankList();
							} else {
								MyApplication.dismissLoading(mActivity);
								Loggers.e("temps is null");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Loggers.e("JSONException =" + e.toString());
						}
					}
				});
	}

	public void getBankList() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(getBaseActivity(), HttpRequest.HttpMethod.POST,
				"api/common/get-bank-list.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {

						MyApplication.dismissLoading(mActivity);
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {

						// Dismissing before parsing closes the dialog on every successful
						// response, including ones whose parsing then fails.
						MyApplication.dismissLoading(mActivity);
						try {
							List<BankInfo> temps = JsonUtil.<List<BankInfo>> fromJson(json.getString("data"),
									new TypeToken<List<BankInfo>>() {
									}.getType());

							if (temps != null) {

								BankTitleInfo info = new BankTitleInfo();
								info.setData(temps);
								info.setName("银行卡");
								info.setType(2);
								mData.add(info);
								// This is one refresh for both groups, followed by expanding them.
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

		// Every group is expanded so all entries are visible without tapping a header.
		int groupCount = mAccountTypeAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listview.expandGroup(i);
		}
	}

}
