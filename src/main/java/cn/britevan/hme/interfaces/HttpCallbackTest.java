/*
 * Generic callback whose success and error values both have type T.
 */
package cn.britevan.hme.interfaces;

/**
 * http请求回调接口类
 *
 */
public interface HttpCallbackTest<T> {
	
	public void onSuccess(T result);
	
	public void onError(T msg);

}
