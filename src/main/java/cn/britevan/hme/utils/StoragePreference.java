package cn.britevan.hme.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.britevan.hme.MyApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android SharePreferences 封装
 * 
 */
public class StoragePreference {
	/**
	 * Lazy singleton over the "britevan_hme" preferences file; MyApplication.context must already be
	 * set when it is first built.
	 */
	private static StoragePreference storagePreference = null;
	private SharedPreferences sharedPreferences = null;
	/**
	 * One editor is kept for the whole instance, and every write commits synchronously.
	 */
	public SharedPreferences.Editor editor = null;

	private StoragePreference() {
		sharedPreferences = MyApplication.context.getSharedPreferences(
				"britevan_hme", Context.MODE_PRIVATE);
		this.editor = this.sharedPreferences.edit();
	}

	/**
	 * 获取StoragePreference 实例
	 * 
	 * @return StoragePreference instance
	 */
	public static synchronized StoragePreference ShareInstance() {
		if (storagePreference == null) {
			storagePreference = new StoragePreference();
		}
		return storagePreference;
	}

	/**
	 * 根据key值获取value
	 * 
	 * @param key
	 * @return String value
	 */
	public String get(String key) {
		// This "" is only returned when no instance exists, which cannot happen on an instance
		// call. A missing key returns null.
		String result = "";
		if (storagePreference != null) {
			return this.sharedPreferences.getString(key, null);
		}

		return result;
	}

	public boolean getBoolean(String key) {
		boolean result = false;
		if (storagePreference != null) {
			result = this.sharedPreferences.getBoolean(key, false);
		}
		return result;
	}

	/**
	 * 根据key值移除键值对
	 * 
	 * @param key
	 */
	public void remove(String key) {
		this.editor.remove(key);
		this.editor.commit();
	}

	/**
	 * 设置 Object 值
	 * 
	 * @param key
	 *            属性值
	 * @param object
	 *            值可以是 JSONObject、JSONArray 或 String 类型
	 * @return boolean result
	 */
	public boolean put(String key, Object object) {
		// Only JSONObject, JSONArray and String are stored, all as strings. A null value returns
		// false and writes nothing.
		boolean result = false;
		if (object != null) {
			try {
				String value = null;
				if (object instanceof JSONObject) {
					JSONObject o = (JSONObject) object;
					value = o.toString();
					this.editor.putString(key, value);
				} else if (object instanceof String) {
					value = (String) object;
					this.editor.putString(key, value);
				} else if (object instanceof JSONArray) {
					JSONArray o = (JSONArray) object;
					value = o.toString();
					this.editor.putString(key, value);
				} else {
					MyLog.Loge("britevan_hme",
							"StoragePreference put error");
					// Returns false for other types before anything is committed.
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached even when the try block threw, so true is returned regardless.
			this.editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * 存储HashMap
	 * 
	 * @param key
	 * @param map
	 * @return true
	 */
	public boolean put(String key, HashMap<String, Object> map) {
		// A value that JSONObject cannot represent is not stored under its own type; the whole map
		// is read back only as a JSON string via get().
		JSONObject o = new JSONObject(map);
		String value = o.toString();
		this.editor.putString(key, value);
		this.editor.commit();
		return true;
	}

}
