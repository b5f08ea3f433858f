/*
 * Holds one favourited dish with its shop, original and member prices, image and unit; the
 * constructor sets strings to empty and numbers to 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 菜式显示页面数据对象
 * 
 * 
 */
public class FavDishDO implements Serializable{
	public long id;
	public String dishName;
	public String shopName;
	public long shopId;
	public double price;
	public String imgUrl;
	public int attentionNum;
	public double vipPrice;
	public String unit;
	public FavDishDO(){
		super();
		this.id = 0;
		this.dishName = "";
		this.shopName = "";
		this.shopId = 0;
		this.price = 0;
		this.imgUrl = "";
		this.attentionNum = 0;
		this.vipPrice = 0;
		this.unit = "";
	}
}
