/*
 * Supplies a CallWaiterService instance to whoever holds this interface.
 */
package cn.britevan.hme.interfaces;

import cn.britevan.hme.service.CallWaiterService;

public interface ICallWaiterService {
	
	public CallWaiterService getService();

}
