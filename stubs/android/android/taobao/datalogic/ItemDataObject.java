// Stand-in for the Taobao SDK's ItemDataObject: wraps one item of a list answer.
package android.taobao.datalogic;

public class ItemDataObject {

	private Object data;

	public void setData(Object data) {
		this.data = data;
	}
}
