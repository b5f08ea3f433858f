/*
 * Holds one home-page advertisement; the constructor sets every string to empty.
 */
package cn.britevan.hme.model;

/**
 * 首页广告实体数据对象
 *
 */
public class AdvertiseDO {

	public String title;// 标题
	public String linkPath;// 路径
	public String imagePath;// 图片地址

	public AdvertiseDO() {
		this.title = "";
		this.linkPath = "";
		this.imagePath = "";
	}
}
