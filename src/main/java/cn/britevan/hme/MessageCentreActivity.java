/*
 * Shows messages in a pull-to-refresh list with paging. filter(page) sends a signed request
 * through Request, using a MessageListBuild that holds this activity's Handler, and handleMessage
 * merges the returned page into list and the adapter. isFilter chooses between replacing and
 * appending: pull-to-refresh sets it before requesting page 1, and scrolling to the end clears it
 * before requesting the next page. isLoading blocks further scroll-triggered requests while one is
 * pending. The footer view shows either progress or end-of-data text.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.adapter.MessageCentreAdapter;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.components.MyListView.OnRefreshListener;
import cn.britevan.hme.model.MessageDO;
import cn.britevan.hme.model.MessageListDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.MessageListBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.message_centre)
public class MessageCentreActivity extends RootActivity implements Callback{

	private Handler handler = null;
	private LayoutInflater mInflater = null;
	@ViewInject(R.id.listview_msg)
	private MyListView listview_msg;
	private MessageCentreAdapter adapter = null;
	/**
	 * Position of the last visible row, updated by onScroll and compared with the adapter count to
	 * detect reaching the end.
	 */
	private int visibleLastIndex = 0; 
	private ProgressBar loading_progressBar = null;
	private TextView loading_text = null;
	
	private int pageId = 0;
	private boolean isFilter = false;
	private boolean isLoading = false;

	private View footerView = null;
	private MessageListDO obj = null;
	private List<MessageDO> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);
		footerView = mInflater.inflate(R.layout.loading_page, null);
		loading_progressBar = (ProgressBar)footerView.findViewById(R.id.loading_progressBar);
		loading_text = (TextView)footerView.findViewById(R.id.loading_text);
		listview_msg.addFooterView(footerView);//添加底部视图  必须在setAdapter前
		footerView.setVisibility(View.GONE);//隐藏底部视图
		
		listview_msg.setonRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
            	isFilter = true;
            	filter(1);
            }
        });
		
		// Starts with no data; the first successful response fills it through setData.
		adapter = new MessageCentreAdapter(mInflater, null);
		listview_msg.setAdapter(adapter);
		
		// isFilter is false here, but list is still null, so the first page is assigned rather
		// than appended.
		filter(1);
	}
	
	private void filter(int pageId){
		// Cleared only by responses with what 134 or 135, which is what unblocks the next scroll
		// load.
		isLoading = true;
		this.pageId = pageId;
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		
		long time =  System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		// The MAC covers clientNo, version, userId, loginRandCode, status, timestamp and a fixed
		// suffix, in that order. The JSON below must carry the same values, status 0 and the same
		// time, for the digest to match them.
		mac.append("1003")
			.append(Constants.versionName)
			.append(Constants.userId)
			.append(Constants.loginRandCode)
			.append("0")
			.append(time)
			.append("CLIENT_SECRET_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		
		MessageListBuild build = new MessageListBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("clientNo", "1003");
			obj.put("timestamp", time);
			obj.put("mac", macmd5);
			obj.put("version", Constants.versionName);
			obj.put("userId", Constants.userId);
			obj.put("loginRandCode", Constants.loginRandCode);
			obj.put("status", 0);
			obj.put("pageNum", pageId);
			obj.put("numPerPage", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", obj.toString());
		// The builder was given this activity's handler, and the outcome is read in handleMessage.
		Request.getInstance().reuqstData(param, 0, null, build);
	}

	@OnClick({R.id.msg_centre_back, R.id.msg_centre_back_icon})
	public void clickMethod(View view){
		switch(view.getId()){
			case R.id.msg_centre_back:
			case R.id.msg_centre_back_icon:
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
		return 17;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case 1:
				// This case ends only the refresh animation and leaves isLoading and the footer
				// unchanged.
				if(msg.arg1 == 10003){
					if(listview_msg != null)
						listview_msg.onRefreshComplete("");	//刷新完以后隐藏函数
				}
					break;
			case 134:
			case 135:
				listview_msg.onRefreshComplete("");	//刷新完以后隐藏函数   
				footerView.setVisibility(View.GONE);
				isLoading = false;
				if(msg.arg1 == 10001 && msg.obj != null){
					obj = (MessageListDO)msg.obj;
					// The page number is taken from the response, so the next scroll load asks for
					// the server's page plus one.
					pageId = obj.pageNum;
					
					// The footer stays visible with end text only when the returned page is the
					// last one.
					if(obj.totalPage == obj.pageNum){//没有更多
						footerView.setVisibility(View.VISIBLE);
						loading_progressBar.setVisibility(View.GONE);
						loading_text.setText("没有更多数据了");
			        }
					
					List<MessageDO> temp = obj.dataList;
					// Pull-to-refresh replaces the list and scroll loads append to it. Appending
					// mutates the list object that came from the first response.
					if(list == null){
						list = temp;
					}
					else{
						if(isFilter){
							list = temp;
						}
						else{
							list.addAll(temp);
						}
					}
					if(adapter == null){
						adapter = new MessageCentreAdapter(mInflater, list);
						listview_msg.setAdapter(adapter);
					}
					else {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
					
					//设置滑倒底部滑动到请求数据
					listview_msg.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading){
								// With 20 items this gives 21, and a load starts only when the
								// last visible position is exactly 21.
								int itemsLastIndex = adapter.getCount() + 1; // 数据集最后一项的索引
								MyLog.Loge("------", itemsLastIndex +"-"+visibleLastIndex);
								
								if (itemsLastIndex == visibleLastIndex) {
									// Guards against requesting beyond the last page. For example,
									// pageNum 3 of totalPage 3 stops here.
									if(obj != null && obj.pageNum < obj.totalPage){
										pageId = pageId + 1;
										isFilter = false;
										footerView.setVisibility(View.VISIBLE);//显示底部视图
										filter(pageId);//继续加载请求数据
									}
								}
						    }
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							listview_msg.firstItemIndex = firstVisibleItem;  
							// For example, first visible 12 with 10 visible rows gives 21.
							visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
						}
					});
					
				}
				else{
					// On failure the adapter is emptied, but the list field is kept, so a later
					// append adds to the old contents.
					if(adapter!=null){
						adapter.setData(null);
						adapter.notifyDataSetChanged();
					}
				}
				// Reset after every 134/135 response so that later page loads append.
				isFilter = false;
				break;
		}
		return false;
	}

	
}
