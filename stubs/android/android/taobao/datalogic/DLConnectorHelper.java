// Stand-in for the Taobao SDK's DLConnectorHelper: what a data-logic connector offers.
package android.taobao.datalogic;

public interface DLConnectorHelper {

	String getApiUrl();

	void setParam(Parameter param);
}
