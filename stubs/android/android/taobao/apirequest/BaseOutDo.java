// Stand-in for the Taobao SDK's BaseOutDo: the common part of a parsed MTOP answer.
package android.taobao.apirequest;

public abstract class BaseOutDo {

	private String[] ret;

	public String[] getRet() {
		return ret;
	}

	public void setRet(String[] ret) {
		this.ret = ret;
	}
}
