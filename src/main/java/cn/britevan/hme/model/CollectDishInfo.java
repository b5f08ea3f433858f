/*
 * Holds one favourited dish. getImgUrl returns the first comma-separated entry of imgUrl, so
 * "a.jpg,b.jpg" gives "a.jpg", and a null imgUrl gives an empty string.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class CollectDishInfo implements Serializable {

	public long id;

	public String dishName;

	public double price;

	public long shopId;

	public String shopName;

	public String imgUrl;

	public int attentionNum;

	public String getImgUrl() {
		if (imgUrl == null) {
			return "";
		}
		String[] str = imgUrl.split(",");
		if (str == null || str.length <= 0)
			return "";
		return str[0];
	}

}
