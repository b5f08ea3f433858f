/*
 * Shows the signed-in user's spread list in a pull-to-refresh list and adds a title-bar image that
 * opens MyTwoCodeActivity. onCreate builds the views first and then attaches the listeners. Once
 * the base class calls initFinish, the activity asks BaseActivityManager to pop between
 * MainActivity and itself, then requests the first page. getSpreadList posts the user id, login
 * code and a page number taken from the adapter. On success it clears mData for a refresh or
 * appends to it, advances the adapter's page counter and marks the footer as having no more rows
 * when the server total is zero or reached.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MySpreadListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.Spread;
import cn.britevan.hme.model.SpreadDO;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.MyListView1;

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

public class MySpreadActivity extends OldBaseActivity{

	/**
	 * Built over mData in initView. getSpreadList changes mData and then calls
	 * notifyDataSetChanged, and it reads and increments this adapter's PageIndex.
	 */
	private MySpreadListAdapter mAdapter;// 我的推广列表adapter
	private List<SpreadDO> mData;// 我的推广列表
	
	@ViewInject(R.id.my_spread_listview)
	private MyListView1 mListView1;// 我的推广
	
	/**
	 * Created in code rather than inflated, so it exists only after initView and must not be used
	 * before that.
	 */
	private View mTwoCodeV;// 我的二维码

	@ViewInject(R.id.com_title_right_layout)
	private LinearLayout mRightLayout;// 右上角按钮

	private SharePopWindow mSharePopWindow;// 分享对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_spread);
		
		// initView must run before initListener, because initListener attaches a click handler to
		// mTwoCodeV, which initView creates.
		initView();
		initData();
		initListener();
	}

	/**
	 * @description 初始化view
	 */
	private void initView() {
		setTextString(R.id.com_title_title, "\u6211\u7684\u63a8\u5e7f");
		
		// 初始化右上角二维码按钮
		ImageView iv1 = new ImageView(this);
		iv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv1.setPadding(CommonUtils.dip2px(this, 8), 0, CommonUtils.dip2px(this, 8), 0);
		iv1.setImageResource(R.drawable.twocode_64);
		mTwoCodeV = iv1;
		mRightLayout.addView(mTwoCodeV);
		
		mData = new ArrayList<SpreadDO>();
		mAdapter = new MySpreadListAdapter(this, mData);
		mListView1.setAdapter(mAdapter);
		
		mSharePopWindow = new SharePopWindow(this);
		mSharePopWindow.setShareType(4);// 我的推广
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
	}

	/**
	 * @description 设置监听
	 */
	private void initListener() {
		mListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
			
			@Override
			public void onRefresh() {
				getSpreadList(true);
			}
			
			@Override
			public void onLoadMore() {
				getSpreadList(false);
			}
		});
		
		mTwoCodeV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MySpreadActivity.this, MyTwoCodeActivity.class);
				startActivity(intent);
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.com_title_right_layout, R.id.com_title_share_layout})
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back:{// 返回
			Back();
			break;
		}
		// com_title_right_layout is bound above but falls through to default here. Taps on the
		// image added to it are handled by that image's own listener in initListener.
		case R.id.com_title_share_layout:
			mSharePopWindow.showBottomPop(null);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(), this);// 跳到MainActivity
		
		// The first load passes true, so it is handled as a refresh and mData is cleared before
		// rows are added.
		getSpreadList(true);
	}
	
	/**
	 * @param isReresh true下拉 false上拉
	 */
	private void getSpreadList(final boolean isReresh) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("pageNum", mAdapter.getPageIndex(isReresh));
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/get-spread-list.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				// onRefreshComplete is called on both the error and the success path, so the list
				// leaves its loading state either way.
				mListView1.onRefreshComplete();
				MyApplication.dismissLoading(MySpreadActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(MySpreadActivity.this);
				Loggers.e("scanToOrder onBack=" + json.toString());
				mListView1.onRefreshComplete();
				try {
					Spread temps = (Spread)JsonUtil.fromJson(json.getString("data"), new TypeToken<Spread>(){
			        }.getType());
			        // A null result or a zero total marks the footer as no more and returns before
			        // mData or PageIndex are touched, so the next call asks for the same page
			        // again.
			        if (temps == null || temps.totalCount == 0) {
			        	mListView1.setFooterNoMore();
						return;
					}
			        if (isReresh) {
			        	mData.clear();
					}
			        // PageIndex advances only after a response with a non-zero total, so a failed
			        // call does not skip a page.
			        mAdapter.PageIndex ++;
					mData.addAll(temps.dataList);
					mAdapter.notifyDataSetChanged();
					// Example: with a totalCount of 25 and 10 rows per response, the third load
					// brings mData to 25 rows and the footer switches to no more.
					if (temps.totalCount == mData.size()) {
						mListView1.setFooterNoMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private List<SpreadDO> getTestData() {
		List<SpreadDO> temp = new ArrayList<SpreadDO>();
		for (int i = 0; i < 10; i++) {
			SpreadDO sd = new SpreadDO();
			sd.integral = 23;
			sd.nickName = "\u7528\u6237\u540d\u79f0" + i;
			temp.add(sd);
		}
		return temp;
	}
	
}
