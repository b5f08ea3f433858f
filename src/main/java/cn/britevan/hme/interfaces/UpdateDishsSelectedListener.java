/*
 * No-argument callback asking a listener to refresh its selected dishes.
 */
package cn.britevan.hme.interfaces;

public interface UpdateDishsSelectedListener {
	
	/**
	 * 功能描述:更新菜单
	 */
	public void updateDishsSelected();

}
