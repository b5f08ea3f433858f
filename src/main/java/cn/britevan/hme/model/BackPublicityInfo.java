/*
 * A read-only record of one rebate. Every value, the amount included, stays a string exactly as
 * received, and nothing here parses or formats it.
 */
package cn.britevan.hme.model;

/**
 * One rebate paid out in the last seven days (lucky or queue rebate), as the reward publicity
 * list shows it. Dates are "yyyy-MM-dd HH:mm:ss"; a non-empty tags marks a queue-accelerated row.
 */
public class BackPublicityInfo {

	private String shopId;
	private String shopName;
	private String phone;
	private String tags;
	private String consumeDate;
	private String rebateDate;
	/**
	 * A string, so any arithmetic or currency formatting is left to the screen that shows it.
	 */
	private String rebateAmount;

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getPhone() {
		return phone;
	}

	public String getTags() {
		return tags;
	}

	public String getConsumeDate() {
		return consumeDate;
	}

	public String getRebateDate() {
		return rebateDate;
	}

	public String getRebateAmount() {
		return rebateAmount;
	}
}
