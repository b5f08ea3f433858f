/*
 * Holds a dish's ID, name, image URL and category for list display; the strings start empty.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 菜式列表实体数据对象
 * 
 * 
 */
public class DishsItemDO implements Serializable {
	public long dishId;
	public String dishName;
	public String imgUrl;
	public String dishtype;

	public DishsItemDO() {
		this.dishId = 0;
		this.dishName = "";
		this.imgUrl = "";
		this.dishtype = "";
	}
}
