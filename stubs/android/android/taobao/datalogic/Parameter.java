// Stand-in for the Taobao SDK's datalogic Parameter: request parameters in the order put.
package android.taobao.datalogic;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parameter {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** Each entry is {key, value}. */
	public String[][] getKeyValueArray() {
		String[][] array = new String[values.size()][];
		int i = 0;
		for (Map.Entry<String, String> e : values.entrySet()) {
			array[i++] = new String[] {e.getKey(), e.getValue()};
		}
		return array;
	}
}
