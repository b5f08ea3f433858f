/*
 * Holds one favourited shop with its location, phone, opening times, images, distance and
 * favourite flag. The constructor sets every string to empty and every number to 0. yjgPerConsume
 * is a long here, while CollectShopInfo keeps a field of the same name as a float.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 餐馆显示页面数据对象
 * 
 * 
 */
public class FavShopDO implements Serializable{
	public long id;
	public long businessId;
	public String name;
	public String province;
	public String city;
	public String county;
	public String street;
	public String shoppingmall;
	public String phone;
	public String location;
	public String startTime;
	public String endTime;
	public String summary;
	public String imgUrls;
	public long yjgPerConsume;
	public String distance;
	public int isFavorite;
	public FavShopDO(){
		super();
		this.id = 0;
		this.businessId = 0;
		this.name = "";
		this.province = "";
		this.city = "";
		this.county = "";
		this.street = "";
		this.shoppingmall = "";
		this.phone = "";
		this.location = "";
		this.startTime = "";
		this.endTime = "";
		this.summary = "";
		this.imgUrls = "";
		this.yjgPerConsume = 0;
		this.distance = "";
		this.isFavorite = 0;
	}
}
