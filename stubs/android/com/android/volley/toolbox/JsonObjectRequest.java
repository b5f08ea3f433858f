// Stand-in for the patched Volley JsonObjectRequest the app was built with: it shadows the served jar's class and hands the raw NetworkResponse to the listener.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class JsonObjectRequest extends JsonRequest<NetworkResponse> {

    public JsonObjectRequest(int method, String url, String requestBody,
            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /** Android's HTTP stack escapes what a URL may not hold (the older builders put raw JSON in it); the JDK's sends it as it is. */
    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder();
        for (char c : super.getUrl().toCharArray()) {
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                url.append(c);
            } else {
                for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    url.append(String.format("%%%02X", b & 0xFF));
                }
            }
        }
        return url.toString();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Volley's own JsonObjectRequest parses the body into a JSONObject and gives a ParseError
        // on bad JSON; here any body succeeds unparsed.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }
}
