/*
 * Holds a dish together with the quantity the user has picked, and turns it into request maps.
 * getSelectedDish and getSelectedAddDish build fresh HashMaps from the current fields,
 * getImgUrlType1 picks an itype=1 image from the comma-separated imgUrls, and copyThat returns a
 * new object carrying every field.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 菜式数据对象
 * 
 *
 */
public class DishesSelectedDO implements Serializable {

	/**
	 * 平均的消费价格
	 */
	public float amount;
	/**
	 * 菜式的排序位次数字
	 */
	public int sortIndex;
	/**
	 * 菜式的图片URL <br/>
	 * itype :0 列表图<br/>
	 * itype :1 大图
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

	public String dishtypeName;
	/**
	 * 会员价格
	 */
	public double vipPrice;

	public String unit;// 菜式单位

	public int quantity;// 已点的数量

	public int mustType; // 等于1的时候 才有perNum 加入购物车的时候，如果分享类型的，需要计算其数量

	public String doWay;

	/**
	 * Field initializers, not the constructor, set dishNum to 50 and dishSelectedShow to true;
	 * copyThat carries both values over.
	 */
	public int dishNum = 50; // 剩余菜品的数量

	public boolean dishSelectedShow = true;

	public DishesSelectedDO() {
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
		this.dishtypeName = "";
		this.vipPrice = 0;
		this.unit = "";
		this.quantity = 0;
		this.mustType = 0;
		this.doWay = "";
	}

	/**
	 * Returns vipPrice, so getSelectedAddDish sends the member price under the key price.
	 */
	public double getPrice() {
		return vipPrice;
	}

	public Map<String, Object> getSelectedDish() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dishId", dishId);
		map.put("quantity", quantity);

		return map;
	}

	/**
	 * Adds price and dishName to the dishId and quantity that getSelectedDish gives; each call
	 * builds a new map, so later field changes do not reach one already returned.
	 */
	public Map<String, Object> getSelectedAddDish() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dishId", dishId);
		map.put("quantity", quantity);
		map.put("price", getPrice());
		map.put("dishName", dishName);

		return map;
	}

	/**
	 * Returns the first comma-separated entry that contains itype=1, so "a?itype=0,b?itype=1"
	 * gives "b?itype=1"; it returns an empty string when nothing matches or imgUrls is null.
	 */
	public String getImgUrlType1() {
		if (imgUrls == null) {
			return "";
		}
		String[] imgs = imgUrls.split(",");
		for (int i = 0; i < imgs.length; i++) {
			String s = imgs[i];
			if (s.contains("itype=1")) {
				return s;
			}
		}
		return "";
	}

	public DishesSelectedDO copyThat() {
		DishesSelectedDO d = new DishesSelectedDO();
		d.amount = amount;
		d.sortIndex = sortIndex;
		d.imgUrls = imgUrls;
		d.price = price;
		d.dishName = dishName;
		d.description = description;
		d.dishId = dishId;
		d.dishTejia = dishTejia;
		d.dishTuijian = dishTuijian;
		d.dishtype = dishtype;
		d.vipPrice = vipPrice;
		d.unit = unit;
		d.quantity = quantity;
		d.dishtypeName = dishtypeName;
		d.mustType = mustType;
		d.doWay = doWay;
		d.dishNum = dishNum;
		d.dishSelectedShow = dishSelectedShow;
		return d;
	}

}
