/*
 * Lists the orders from MyOrderFragment.mNoConsumeData so the user can select several and delete
 * them. The confirm button is visible only while something is selected. It opens a pop-up whose OK
 * button sends the selected order numbers, joined by commas, to the delete API. On a reply, the
 * selected orders are removed locally, the fragment is flagged to refresh, and the screen closes
 * if no orders remain.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyOrderNoConsumeDelListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.popwindow.DelOrderPopWindow;
import cn.britevan.hme.view.MyListView1;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择删除订单页面
 */
public class DeleteOrderActivity extends OldBaseActivity {

	@ViewInject(R.id.listview)
	private MyListView1 mListView1;
	private MyOrderNoConsumeDelListAdapter mAdapter;

	@ViewInject(R.id.delete_order_ok)
	private View mOk;

	@ViewInject(R.id.com_title_right_layout)
	private LinearLayout mRightLayout;

	private DelOrderPopWindow mDelOrderPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_order);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		setTextString(R.id.com_title_title, "选择删除订单");

		// The adapter is built on the fragment's static order list, so deletions here affect what
		// the fragment holds.
		mAdapter = new MyOrderNoConsumeDelListAdapter(this,
				MyOrderFragment.mNoConsumeData);
		mListView1.setAdapter(mAdapter);

		mDelOrderPopWindow = new DelOrderPopWindow(this);
	}

	private void initData() {
	}

	private void initListener() {
		mListView1.setMode(1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position into a data index by skipping header rows. Taps on
				// headers or out-of-range rows are ignored.
				position = position - mListView1.getHeaderViewsCount();
				if (position >= 0 && position < mAdapter.getData().size()) {
					// After each selection change, the confirm button is shown only when at least
					// one order is selected.
					mAdapter.select((OrderDO) mAdapter.getData().get(position));
					if (mAdapter.getSelected().size() == 0) {
						mOk.setVisibility(View.GONE);
					} else {
						mOk.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		mDelOrderPopWindow.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request goes out only after the pop-up's OK, and it carries the currently
				// selected order numbers.
				deleteOrder(getOrderNos());
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.delete_order_ok })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.delete_order_ok:
			mDelOrderPopWindow.showCenterPop();
			break;
		case R.id.com_title_back:
			Back();
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
	}
	
	/**删除选中的订单*/
	private void deleteSelected()
	{
		// The selected map is keyed by order number, and its values are the order objects removed
		// from both lists.
		for (Iterator<String> iter = mAdapter.getSelected().keySet().iterator();iter.hasNext();) {
			String key =iter.next();
			MyOrderFragment.mNoConsumeData.remove(mAdapter.getSelected().get(key));
			mAdapter.getData().remove(mAdapter.getSelected().get(key));
		}
		mAdapter.getSelected().clear();
	}
	
	/**获取选中订单的订单号*/
	private String getOrderNos(){
        // Builds the string in list order. Example: with orders "A1", "B2", "C3" and only A1 and
        // C3 selected, the result is "A1,C3". With none selected, it is "".
        String nos = "";
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getSelected().get(((OrderDO) mAdapter.getData().get(i)).orderNo) != null) {
                if("".equals(nos)){
                    nos = ((OrderDO) mAdapter.getData().get(i)).orderNo;
                }else{
                    nos = nos + ","  + ((OrderDO) mAdapter.getData().get(i)).orderNo;
                }
            }
        }

		return nos;
	}
	
	private void deleteOrder(String orderNos){
		MyApplication.showLoading(DeleteOrderActivity.this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("orderNos", orderNos);

		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/order/cy/delete.api", param,
				new String[] { "userId", "orderNos" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication
								.dismissLoading(DeleteOrderActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication
						.dismissLoading(DeleteOrderActivity.this);
						toast("删除成功");
						// Local removal happens only in the success callback, so an error leaves
						// the list and selection as they were.
						deleteSelected();
						mAdapter.notifyDataSetChanged();
						// Tells MyOrderFragment to reload its unconsumed order list.
						MyOrderFragment.isRefreshNotEatList = true;
						// Closes the screen once every listed order has been deleted.
						if(mAdapter.getData().size() == 0)
							Back();
					}});
	}
}
