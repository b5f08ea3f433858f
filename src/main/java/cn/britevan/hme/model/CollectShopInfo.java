/*
 * Holds one favourited shop with its location fields. getAddress builds the address from street
 * alone and returns an empty string when street is null or empty.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class CollectShopInfo implements Serializable {

	public long id;

	public long businessId;

	public String name;

	public String province;

	public String city;

	public String county;

	public String street;

	public String shoppingmall;

	public String location;

	public String summary;

	public String imgUrls;

	public float yjgPerConsume;

	public String distance;

	public int isFavorite;

	public String getAddress() {
		String address = "";
		if (street != null && !"".equals(street)) {
			address += street;
		}
		return address;
	}
}
