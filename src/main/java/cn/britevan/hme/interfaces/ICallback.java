/*
 * General callback that passes one untyped Object to its listener.
 */
package cn.britevan.hme.interfaces;

public interface ICallback {
	public void onCallback(Object obj);
}
