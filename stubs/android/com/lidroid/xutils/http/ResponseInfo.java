// Stands in for xUtils 2.x (com.lidroid.xutils): the body of a successful HttpUtils response.
package com.lidroid.xutils.http;

/**
 * Only the body is kept, without the status code and headers that xUtils's ResponseInfo carries.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
