// Stand-in for the Taobao SDK's AsyncDataListener.
package android.taobao.apirequest;

public interface AsyncDataListener {

	void onProgress(String progress, int total, int current);

	void onDataArrive(ApiResult apiResult);
}
