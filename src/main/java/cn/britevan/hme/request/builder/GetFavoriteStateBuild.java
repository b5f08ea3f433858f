/*
 * Asks whether an item is currently a favourite and reports a yes or no to a Handler.
 * getRequestUrl builds the favourite-status URL from the host and the caller's jsonStr. parseParam
 * reads "data" as a list of FavoriteDO and looks only at the first entry. The answer is collapsed
 * to the string "1" or null, and a normal reply always arrives as what 68.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.FavoriteDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * @description:获取收藏和取消收藏的状态
 */
public class GetFavoriteStateBuild extends BaseBuild {
	private final String TAG = GetFavoriteStateBuild.class.getName();
	public GetFavoriteStateBuild(Handler handler) {
		super(handler);
	}
	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb =new StringBuffer();
		sb.append(getHost());
		sb.append("api/user/get-favorite-status.api");//获取收藏和取消收藏的状态
		sb.append("?jsonStr=");
		if(param!=null){
			if(param.get("jsonStr")!=null){
				String area = (String) param.get("jsonStr");
				if(!area.equals("")){
					sb.append(area);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonElement,
			Map<String, String> header) {
		try{
			MyLog.Loge(TAG, jsonElement.toString());
			String obj = null;
			if(jsonElement.isJsonObject()  && jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1){
				Gson gson = new Gson();
				// "data" is parsed as a JSON array. If it is an object instead, Gson throws and
				// the catch block sends what 69.
				List<FavoriteDO> list = gson.fromJson(jsonElement.getAsJsonObject().get("data"), new TypeToken<List<FavoriteDO>>(){}.getType());
				if(list!=null){
					if(list.size()>0){
						// Only the first entry counts. For example, data
						// [{isFavorite:1},{isFavorite:0}] gives "1", while [] or a first entry
						// with isFavorite 0 leaves obj null.
						FavoriteDO favoriteDO = list.get(0);
						if(favoriteDO.isFavorite==1){
							obj = "1";
						}
					}
				}
			}
			Message message = Message.obtain();
			message.what = 68;
			message.arg1 = 10001;
			// A null obj here covers both "not a favourite" and "statusCode was not 1". The
			// receiver cannot tell these two cases apart.
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message message = Message.obtain();
			message.what = 69;
			message.arg1 = 10002;
			message.obj = null;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
		return true;
	}

}
