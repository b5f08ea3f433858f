/*
 * Describes one filter option: a display name, a tag and a sort flag, which default to empty and
 * false.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
* 筛选模型
*/
public class FilterDO implements Serializable{
	public String name;//筛选资料
	public String tag;//标示
	public boolean desc;//是否排序
	public FilterDO() {
		this.name = "";
		this.tag = "";
		this.desc = false;
	}
}
