/*
 * Pairs a dish ID with the ordered quantity for a booking's detail list.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 预约点菜
 * 
 */
public class DishCountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 菜式ID,必填 */
	public long dishId;

	/** 数量,必填 */
	public int quantity;

}
