// Stand-in for the Taobao SDK's ApiResponse: reads an MTOP answer {"api","v","ret":["CODE::message"],...}.
package android.taobao.apirequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ApiResponse {

	public static final String SUCCESS = "SUCCESS";

	public boolean success;
	public String api;
	public String v;
	public String errCode;
	public String errInfo;

	public ApiResponse parseResult(String data) {
		success = false;
		try {
			JSONObject jso = JSON.parseObject(data);
			api = jso.getString("api");
			v = jso.getString("v");
			JSONArray ret = jso.getJSONArray("ret");
			parserRet(ret == null ? new String[0] : ret.toArray(new String[ret.size()]));
		} catch (RuntimeException e) {
			errCode = "";
			errInfo = "";
		}
		return this;
	}

	/** The first entry decides: "SUCCESS::ok" is a success, "ERR_X::why" sets errCode ERR_X and errInfo why. */
	public void parserRet(String[] ret) {
		String first = ret != null && ret.length > 0 && ret[0] != null ? ret[0] : "";
		int sep = first.indexOf("::");
		errCode = sep < 0 ? first : first.substring(0, sep);
		errInfo = sep < 0 ? "" : first.substring(sep + 2);
		success = SUCCESS.equals(errCode);
	}
}
