// Stand-in for the Taobao SDK's PageDataObject: one page of a list answer.
package android.taobao.datalogic;

import android.taobao.apirequest.ApiResult;

public class PageDataObject {
	public String errorCode;
	public String errStr;
	public ApiResult result;
	public ItemDataObject[] data;
	public int totalnum;
}
