/*
 * Loads the dish categories. getRequestUrl adds the caller's jsonStr to the dish type search
 * query, and parseParam reads the data array of a successful reply into a list of DishTypesDO,
 * posted as message what 48. A non-success status sends what 48 with a null obj, and an exception
 * sends what 49 with arg1 10002.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**--------------------------------------------------------
 * 菜品名称（分类）
 *---------------------------------------------------------*/

public class DishTypesBuild extends BaseBuild{
    
    private final String TAG = DishTypesBuild.class.getName();
	
	public DishTypesBuild(Handler handler) {
		super(handler);
	}
	
	@Override
	public String getRequestUrl(Map<String,Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/shop/search-shop-dish-type.api").append("?jsonStr=");
		//避免空数组出现
		if(param != null &&param.get("jsonStr") != null) {
			String area = (String)param.get("jsonStr");
			if(! area.equals("")){
				sb.append(area);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonElement, Map<String, String> headers) {
	    try{
    		MyLog.Loge(TAG, jsonElement.toString());
    		// Unlike the banner list, no padding is applied, so an empty data array is passed on
    		// as an empty list.
    		List<DishTypesDO> res = null;
    		if (jsonElement.isJsonObject()
        		&& jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1) {
        	Gson gson = new Gson();
        	// The anonymous TypeToken subclass keeps the List element type at runtime, so Gson
        	// builds DishTypesDO objects rather than generic maps.
        	res = gson.fromJson(jsonElement.getAsJsonObject().get("data"), new TypeToken<List<DishTypesDO>>() {}.getType());
    		
    		}
    		
    		Message message = Message.obtain();
    		message.what = 48;
    		message.arg1 = 10001;
    		message.obj = res;
    		if (handler != null) {
    			handler.sendMessage(message);
    		}
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	MyLog.Loge(TAG, e.getMessage());
    		Message message = Message.obtain();
    		message.what = 49;
    		message.arg1 = 10002;
    		message.obj = null;
    		if(handler != null){
    			handler.sendMessage(message);	
    		}
	    }
		return true;
	}

}
