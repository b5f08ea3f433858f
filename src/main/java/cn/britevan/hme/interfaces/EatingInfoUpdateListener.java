/*
 * No-argument callback telling a listener to refresh eating information.
 */
package cn.britevan.hme.interfaces;

public interface EatingInfoUpdateListener {
	
	public void updateDatingInfo();
}
