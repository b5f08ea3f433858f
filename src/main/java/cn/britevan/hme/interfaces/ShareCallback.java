/*
 * Reports a share outcome: success, cancellation, or error with details.
 */
package cn.britevan.hme.interfaces;

/**
 * 分享回调接口
 *
 */
public interface ShareCallback {
	
	void success();
	void cancel();
	void error(int i, Object err);

}
