// Stand-in for the Taobao SDK's IEcodeProvider.
package android.taobao.apirequest;

public interface IEcodeProvider {
	String getEcode();
}
