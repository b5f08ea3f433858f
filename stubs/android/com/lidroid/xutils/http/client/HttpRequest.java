// Stands in for xUtils 2.x (com.lidroid.xutils): an HttpUtils request, which carries a form body whatever its method.
package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

public class HttpRequest extends HttpEntityEnclosingRequestBase {
    private final HttpMethod method;

    public HttpRequest(HttpMethod method, String uri) {
        this.method = method;
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return method.name();
    }

    public enum HttpMethod {
        /**
         * Only GET and POST, while xUtils lists further methods such as PUT and DELETE.
         */
        GET, POST
    }
}
