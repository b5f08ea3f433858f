/*
 * Builds a list of count fake shops with ids from 0, numbered names and random location strings;
 * the first shop always gets a fixed location instead.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.model.ShopDO;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 测试工具
 */
public class TestUtil {

	/**
	 * 生成测试用的商家列表
	 * 
	 * @param count
	 *            商家数量
	 * @return 商家列表
	 */
	public static List<ShopDO> getShopList(int count) {
		List<ShopDO> temp = new ArrayList<ShopDO>();
		Random random = new Random(System.currentTimeMillis());
		random.nextInt(8000);
		for (int i = 0; i < count; i++) {
			ShopDO sd = new ShopDO();
			sd.shopId = i;
			sd.shopName = "餐馆" + (i + 1);
			// If nextInt returns 0 this gives 106.571111, and if it returns 7999 it gives
			// 106.579110.
			String lg = "106.57" + (random.nextInt(8000) + 1111);
			String ln = "29.64" + (random.nextInt(800) + 1111);
			sd.location = lg + " " + ln;
			if (i == 0) {
				sd.location = "106.580759 29.612847";
			}
			temp.add(sd);
		}
		return temp;
	}

}
