/*
 * Parses the JSON envelope of a lookup reply. parseResult(byte[]) decodes UTF-8 and delegates to
 * parseResult(String). That method fills api, v, the ret strings and the data object, and passes
 * ret to parserRet.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ApiResponse;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class KakaLibApiResponse extends ApiResponse {

	private static final String TAG = "KakaLibApiResponse";
	/**
	 * parseResult之后的结果对象。若数据成功获取
	 */
	public Object parseObj;

	public JSONObject data;
	
	public List<String> ret;

	public ApiResponse parseResult(byte[] data) {
		ApiResponse response = this;
		try {
			String apiRespone = new String(data, "UTF-8");
			response =  parseResult(apiRespone);
		} catch (UnsupportedEncodingException e) {
			// never happen
			e.printStackTrace();
			success = false;
		}
		return response;
	}

	@Override
	public ApiResponse parseResult(String data) {
		TaoLog.Logi(TAG, "apiRespone:" + data);
		// success is reset first. Any exception, such as a missing ret array, leaves it false and
		// clears errCode and errInfo.
		success = false;
		try {

			JSONObject jso = JSON.parseObject(data);
			api = jso.getString("api");
			v = jso.getString("v");

			JSONArray jsArray = jso.getJSONArray("ret");
			int size = jsArray.size();
			List<String> ret = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				String retItem = jsArray.getString(i);
				ret.add(retItem);
			}

			// 针对常见错误，获取错误信息
			this.ret = ret;
			String rets[] = ret.toArray(new String[ret.size()]);
			parserRet(rets);
			this.data = jso.getJSONObject("data");

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			errCode = "";
			errInfo = "";
		}
		return this;
	}

}
