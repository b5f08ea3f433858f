// Stands in for xUtils 2.x (com.lidroid.xutils): form body parameters of an HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The app logs this object through Gson, so its fields stay plain Strings and Maps. */
public class RequestParams {
    private String charset = "UTF-8";
    private Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    /**
     * Unlike xUtils, which keeps body parameters in a list, a repeated name replaces its earlier
     * value instead of sending both.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /** Only the app's file-upload overloads call this, and nothing calls them. */
    public void addBodyParameter(String name, File file) {
        throw new UnsupportedOperationException("file parameters are not sent by this stand-in");
    }

    public String getCharset() {
        return charset;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }
}
