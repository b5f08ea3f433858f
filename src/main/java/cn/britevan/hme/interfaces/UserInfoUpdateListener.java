/*
 * No-argument callback asking a listener to refresh user information.
 */
package cn.britevan.hme.interfaces;

public interface UserInfoUpdateListener {
	
	public void updateUserInfo();
}
