/*
 * Keeps Requester entries in one static list and sends two order-related POST calls. The list is
 * created on first access, and every method reads it through getRequestList. isRepeat and
 * removeRequester match entries by equals on their request and touch objects, while getRequester
 * matches by callback identity. addDishs and getMustDishList fill a parameter map and pass it,
 * with an endpoint path and a key-name array, to MyApplication.getHtmlUitls().xUtils.
 */
package cn.britevan.hme.http;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.Requester;
import cn.britevan.hme.interfaces.HttpCallback;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求管理器
 *
 */
public class RequestManager {
	
	/**
	 * One ArrayList shared by all callers, with no locking of its own.
	 */
	private static List<Requester> mRequestList;
	
	public static List<Requester> getRequestList(){
		if(mRequestList==null){
			mRequestList = new ArrayList<Requester>();
		}
		return mRequestList;
	}
	
	/**
	 * Returns true at the first entry whose request object equals object and whose touch object
	 * equals obj; an empty list gives false.
	 */
	public static boolean isRepeat(Object object,Object obj){
		boolean isTag=false;
		for (int i = 0; i < getRequestList().size(); i++) {
			Requester temp = getRequestList().get(i);
			if(temp.getRequeObject().equals(object) && temp.getTouchObject().equals(obj)){
				isTag=true;
				break;
			}else{
				isTag=false;
			}
		}
		return isTag;
	}
	
	/**
	 * 删除请求
	 * @param requesters
	 */
	public static void removeRequester(Requester requesters){
		// Only the first entry whose two objects equal the argument's is removed; breaking right
		// after remove keeps the loop from running over the shifted list.
		for (int i = 0; i < getRequestList().size(); i++) {
			Requester temp = getRequestList().get(i);
			if(temp.getRequeObject().equals(requesters.getRequeObject()) && 
					temp.getTouchObject().equals(requesters.getTouchObject())){
				getRequestList().remove(i);
				break;
			}
		}
	}
	
	/**
	 * 获取请求
	 * @param requestCallBack
	 * @return
	 */
	public static Requester getRequester(RequestCallBack<String> requestCallBack){
		// Matches with ==, so only the same callback instance counts; the first match is returned
		// only when all four of its fields are non-null, otherwise null, so a null argument always
		// yields null.
		for (int i = 0; i < getRequestList().size(); i++) {
			Requester temp = getRequestList().get(i);
			if(requestCallBack==temp.getRequestCallBack()){
				if(temp.getRequestCallBack()==null)
					return null;
				if(temp.getHttpcallback()==null)
					return null;
				if(temp.getRequeObject()==null)
					return null;
				if(temp.getTouchObject()==null)
					return null;
				return temp;
			}	
		}
		return null;
	}
	
	/**
	 * 添加点菜
	 * @param context
	 * @param touchObj
	 * @param shopId
	 * @param tableId
	 * @param orderNo
	 * @param list
	 * @param httpCallback
	 */
	public static void addDishs(Object context,Object touchObj,long shopId,long tableId,String orderNo,ArrayList<Map<String,Object>> list,HttpCallback httpCallback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", MyApplication.getUserInfo().getUserId());
		params.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		params.put("shopId", shopId);
		params.put("tableId", tableId);
		params.put("orderNo", orderNo);
		// account is always sent empty; the key array below names every parameter except infos.
		params.put("account", "");
		params.put("infos", list);
		MyApplication.getHtmlUitls().xUtils(context, touchObj,
				HttpRequest.HttpMethod.POST, "api/order/detail/modify.api", params,
				new String[]{"userId","loginRandCode","account","shopId","tableId","orderNo"}, httpCallback);
	}
	
	/**
	 * 获取必点菜
	 * @param context
	 * @param touchObj
	 * @param shopId
	 * @param httpCallback
	 */
	public static void getMustDishList(Object context,Object touchObj,long shopId,HttpCallback httpCallback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", MyApplication.getUserInfo().getUserId());
		params.put("shopId", shopId);
		MyApplication.getHtmlUitls().xUtils(context, touchObj,
				HttpRequest.HttpMethod.POST, "api/shop/search-must-dish.api", params,
				new String[]{"shopId","userId"}, httpCallback);
	}

}
