// Stand-in for the patched Volley JsonObjectRequest the app was built with: it shadows the served jar's class and hands the raw NetworkResponse to the listener.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class JsonObjectRequest extends JsonRequest<NetworkResponse> {

    public JsonObjectRequest(int method, String url, String requestBody,
            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }
}
