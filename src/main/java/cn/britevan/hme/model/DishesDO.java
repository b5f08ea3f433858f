/*
 * Holds one menu dish with its original and member prices, special and recommended flags, category
 * and unit; every field starts empty or 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 菜式数据对象
 * 
 * 
 */
public class DishesDO implements Serializable {

	/**
	 * 平均的消费价格
	 */
	public float amount;
	/**
	 * 菜式的排序位次数字
	 */
	public int sortIndex;
	/**
	 * 菜式的图片URL
	 */
	public String imgUrls;
	/**
	 * 菜式的原价
	 */
	public double price;
	/**
	 * 菜式名称
	 */
	public String dishName;
	/**
	 * 菜式的明细描述
	 */
	public String description;
	/**
	 * 菜式ID
	 */
	public int dishId;
	/**
	 * 是否是特价菜， 1 ：是 ， 0 ：不是
	 */
	public int dishTejia;
	/**
	 * 是否推荐菜， 1：是 0：不是
	 */
	public int dishTuijian;
	/**
	 * 菜式分类
	 */
	public String dishtype;
	/**
	 * 会员价格
	 */
	public double vipPrice;
	
	public String unit;// 菜式单位

	public DishesDO() {
		this.amount = 0;
		this.sortIndex = 0;
		this.imgUrls = "";
		this.price = 0;
		this.dishName = "";
		this.description = "";
		this.dishId = 0;
		this.dishTejia = 0;
		this.dishTuijian = 0;
		this.dishtype = "";
		this.vipPrice = 0;
		this.unit = "";
	}
	
	/**
	 * Returns vipPrice, not price, so callers that price through this getter get the member price;
	 * price 38 with vipPrice 32 gives 32.
	 */
	public double getPrice(){
		return vipPrice;
	}
}
