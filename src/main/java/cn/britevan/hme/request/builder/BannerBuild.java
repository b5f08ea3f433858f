/*
 * Loads the rotating banner list and gives the receiver at least three entries whenever the server
 * returns any. getRequestUrl builds and logs the query URL. parseParam reads the data array into
 * AdvertiseDO objects, pads a short list, and posts it as message what 18, or sends what 19 after
 * an exception.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.britevan.hme.model.AdvertiseDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**--------------------------------------------------------
 * 轮播图
 *---------------------------------------------------------*/

public class BannerBuild extends BaseBuild{
    
    private final String TAG = BannerBuild.class.getName();
	
	public BannerBuild(Handler handler) {
		super(handler);
	}
	
	@Override
	public String getRequestUrl(Map<String,Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/ad/get-banner.api").append("?jsonStr=");
		//避免空数组出现
		if(param != null &&param.get("jsonStr") != null) {
			String area = (String)param.get("jsonStr");
			if(! area.equals("")){
				sb.append(area);
			}
		}
		// Logs the full URL, including any jsonStr value that was appended.
		Log.e(TAG, sb.toString());
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonElement, Map<String, String> headers) {
	    try{
    		MyLog.Loge(TAG, jsonElement.toString());
    		List<AdvertiseDO> res = null;
    		if (jsonElement.isJsonObject()
        		&& jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1) {
        		Gson gson = new Gson();
        		res = gson.fromJson(jsonElement.getAsJsonObject().get("data"), new TypeToken<List<AdvertiseDO>>() {}.getType());
    		}
    		// 不足3条时用第一条补足
    		if(res != null && res.size() < 3){
    			// The size is read once because each add grows the list. With one banner, s is 1,
    			// so the loop runs 3 - 1 = 2 times and the list ends with three entries, all
    			// matching the first.
    			int s = res.size();
    		    for(int i=0;i<3-s;i++){
    		        AdvertiseDO bannerDO=new AdvertiseDO();
    		        // Only title, imagePath and linkPath are copied to each new entry. An empty
    		        // data array makes get(0) throw, so the catch sends what 19 instead of an
    		        // empty list.
    		        bannerDO.title=res.get(0).title;
    		        bannerDO.imagePath=res.get(0).imagePath;
    		        bannerDO.linkPath=res.get(0).linkPath;
    		        res.add(bannerDO);
    		    }
    		}
    		Message message = Message.obtain();
    		message.what = 18;
    		message.arg1 = 10001;
    		message.obj = res;
    		if (handler != null) {
    			handler.sendMessage(message);
    		}
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	MyLog.Loge(TAG, e.getMessage());
    		Message message = Message.obtain();
    		message.what = 19;
    		message.arg1 = 10002;
    		message.obj = null;
    		if(handler != null){
    			handler.sendMessage(message);	
    		}
	    }
		return true;
	}

}
