/*
 * Reports whether a login attempt succeeded or failed.
 */
package cn.britevan.hme.interfaces;

public interface LoginResultListener {
	
	public void loginSuccess();
	
	public void loginFail();

}
