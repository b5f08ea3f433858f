// Stand-in for the Taobao SDK's chardet StringUtils.
package android.taobao.chardet;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
