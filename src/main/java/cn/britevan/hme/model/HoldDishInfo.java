package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 已点菜品信息
 * 
 */
public class HoldDishInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 菜式ID */
	public long dishId;

	/** 菜式图片 */
	public String dishImgUrl;

	/** 菜式名称 */
	public String dishName;

	/** 确认数量 */
	public String quantity;

	/** 预定数量 */
	public String ydQuantity;

	/** 单价 */
	public String price;

	/** 上座率 */
	public String realyNum;

	/** 单位 */
	public String unit;

	/** 用户ID */
	public long userId;

	/** 菜式状态 */
	public int detailState;
}
