// Stands in for xUtils 2.x (com.lidroid.xutils): HTTP requests on background threads, results on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance has its own client, so shutting down its connection manager (as the app does to
 * stop an activity's requests) cuts off only its own requests; they then report onFailure.
 * Only http is registered: under Robolectric, android-all's own org.apache.http.conn.ssl classes
 * replace httpclient's, and httpclient's SSL socket factory cannot load beside them.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final CloseableHttpClient httpClient = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();
    private final int connTimeout;
    private int soTimeout;

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public void configSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Status below 300 is a success, with the body read as UTF-8 unless the answer names a charset. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        // Unlike xUtils, whose send returns an HttpHandler that can cancel the request and accepts
        // any result type, this one returns nothing and yields only String bodies, so a request
        // can be cut off only by shutting down this instance's connection manager.
        final HttpRequest request = new HttpRequest(method, url);
        request.setConfig(RequestConfig.custom().setConnectTimeout(connTimeout)
                .setConnectionRequestTimeout(connTimeout).setSocketTimeout(soTimeout).build());
        if (params != null && !params.getBodyParams().isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            request.setEntity(new UrlEncodedFormEntity(pairs, Charset.forName(params.getCharset())));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String body = null;
            HttpException error;
            try {
                HttpResponse response = httpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                String text = response.getEntity() == null ? ""
                        : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                if (status < 300) {
                    body = text;
                    error = null;
                } else {
                    error = new HttpException("HTTP " + status + " " + response.getStatusLine().getReasonPhrase());
                }
            } catch (Throwable e) {
                error = new HttpException(e);
            }
            final String result = body;
            final HttpException failure = error;
            main.post(() -> {
                if (failure == null) {
                    callBack.onSuccess(new ResponseInfo<String>(result));
                } else {
                    callBack.onFailure(failure, failure.getMessage());
                }
            });
        });
    }
}
