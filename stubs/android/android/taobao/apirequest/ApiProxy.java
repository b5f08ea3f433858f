// Stand-in for the Taobao SDK's ApiProxy: only its DataStrConvertor type is used.
package android.taobao.apirequest;

public class ApiProxy {

	/** Rewrites the JSON text of a request's data parameter before it goes into the URL. */
	public interface DataStrConvertor {
		String convert(String dataStr);
	}
}
