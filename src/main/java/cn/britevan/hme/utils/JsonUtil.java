/*
 * Keeps one shared Gson for all reads. fromJson returns null for null input and, after logging,
 * for any runtime failure. The cast to T is unchecked, so a mismatched type shows up where the
 * caller assigns the result.
 */
package cn.britevan.hme.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson reading of the server's JSON. Callers pass a TypeToken's type and treat a null result as
 * "nothing usable", so text that does not parse gives null instead of an exception.
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return (T) GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			Loggers.e("JsonUtil fromJson: " + e.getMessage());
			return null;
		}
	}
}
