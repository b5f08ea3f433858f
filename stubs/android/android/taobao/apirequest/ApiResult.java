// Stand-in for the Taobao SDK's ApiResult: an HTTP outcome plus what the MTOP helpers parse from it.
package android.taobao.apirequest;

public class ApiResult {

	/** The HTTP status, or -1 when no answer came. */
	public int resultCode;
	public String description;
	public String errCode;
	public String errDescription;
	public Object data;
	/** The answer's body; empty, never null, when none came. */
	public byte[] bytedata = new byte[0];

	public ApiResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public ApiResult(int resultCode, String description, Object data) {
		this.resultCode = resultCode;
		this.description = description;
		this.data = data;
	}

	/** The request got a 200 answer. */
	public boolean isSuccess() {
		return resultCode == 200;
	}

	/** The request got a 200 answer and the API's ret code says SUCCESS. */
	public boolean isApiSuccess() {
		return isSuccess() && ApiResponse.SUCCESS.equals(errCode);
	}
}
