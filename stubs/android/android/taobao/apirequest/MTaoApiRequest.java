// Stand-in for the Taobao SDK's MTaoApiRequest: a TaoApiRequest that takes key/value arrays and a data convertor.
package android.taobao.apirequest;

public class MTaoApiRequest extends TaoApiRequest {

	private ApiProxy.DataStrConvertor convertor;

	public void setConvertor(ApiProxy.DataStrConvertor convertor) {
		this.convertor = convertor;
	}

	/** Each entry is {key, value}. */
	public void addParams(String[][] keyValues) {
		for (String[] kv : keyValues) {
			addParams(kv[0], kv[1]);
		}
	}

	public void addDataParam(String[][] keyValues) {
		for (String[] kv : keyValues) {
			addDataParam(kv[0], kv[1]);
		}
	}

	/**
	 * No app key or secret is configured (KaKaLibApiProcesser.MTOP_APPKEY is empty), so sign adds
	 * nothing; the data JSON goes through the convertor when one is set.
	 */
	public String generalRequestUrl(String base, boolean sign) {
		String data = dataJson();
		if (convertor != null) {
			data = convertor.convert(data);
		}
		return generalRequestUrl(base, data);
	}
}
