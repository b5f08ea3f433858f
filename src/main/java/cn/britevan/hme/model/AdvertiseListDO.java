/*
 * Wraps advertisements as a list of lists; data starts null.
 */
package cn.britevan.hme.model;

import java.util.List;

/**
 * 首页广告实体列表数据对象
 *
 */
public class AdvertiseListDO {

	public List<List<AdvertiseDO>> data; // 数据列表

	public AdvertiseListDO() {

		this.data = null;
	}
}
