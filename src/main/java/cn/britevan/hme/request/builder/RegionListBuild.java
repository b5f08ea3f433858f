/*
 * Fetches the region list: getRequestUrl appends the caller's jsonStr value to the endpoint path,
 * and parseParam decodes the reply's data array into RegionDO objects, puts an "all regions" entry
 * first and sends the list to the handler given at construction. A reply whose statusCode is not 1
 * still goes out as what 22, with a null list.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class RegionListBuild extends BaseBuild {
	private final String TAG = RegionListBuild.class.getName();

	public RegionListBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/region/get-region.api?").append("jsonStr=");
		if (param != null) {
			if (param.get("jsonStr") != null) {
				String area = (String) param.get("jsonStr");
				if (!area.equals("")) {
					sb.append(area);
				}

			}

		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {

			MyLog.Loge(TAG, element.toString());

			List<RegionDO> regionList = null;
			if (element.isJsonObject()) {
				JsonObject obj = element.getAsJsonObject();
				if (obj.get("statusCode").getAsInt() == 1) {// 通信成功
					Gson gson = new Gson();
					regionList = gson.fromJson(obj.get("data"), new TypeToken<List<RegionDO>>() {
					}.getType());
					// size() is read at once, so data that decodes to null ends in the catch block
					// and is sent as what 23.
					Loggers.e("居然有了 "+regionList.size());
				}
			}
			// The entry with cid, pid and code -1 is put at index 0 only when a list was decoded;
			// Gson builds a mutable list, so add(0, ...) works.
			if (regionList!=null) {
				RegionDO obj=new RegionDO();
				obj.cid=-1L;
				obj.code="-1";
				obj.name="全部区域";
				obj.pid=-1L;
				regionList.add(0,obj);
			}
			Message message = Message.obtain();
			message.what = 22;
			message.arg1 = 10001;
			message.obj = regionList;
			if (handler != null) {
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());

			Message msg = Message.obtain();
			msg.what = 23;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
