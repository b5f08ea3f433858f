/*
 * Describes a shop's dish category by ID, name, colour and display order; the constructor sets
 * strings to empty and numbers to 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 菜单分类数据对象
 * 
 * 
 */

public class DishTypesDO implements Serializable{
	public long shopsId;
	/**
	 * 菜单分类ID
	 */
	public String dishTypeId;
	/**
	 * 菜单分类名称 
	 */
	public String dishType;
	
	/**
	 * 分类颜色
	 */
	public String dishtypecolor;

	/**
	 * 显示排序
	 */
	public int displayorder;
	
	public DishTypesDO() {
		this.shopsId = 0;
		this.dishTypeId = "";
		this.dishType = "";
		this.dishtypecolor = "";
		this.displayorder = 0;
	}
}
