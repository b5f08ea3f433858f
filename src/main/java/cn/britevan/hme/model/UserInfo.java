/*
 * Holds the signed-in user's profile and device-side state in one object. The getters and setters
 * pass straight through to the inherited fields of UserInfoDO. Only setBaiduLocationToSPF writes
 * to storage, while clearAllData resets every field in memory alone. isLogin, baiduLocation and
 * userEatingInfo start as false, empty and an empty UserEatingInfo, and clearAllData puts them
 * back to exactly those values.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.utils.StoragePreference;

/**
 * The signed-in user as the app holds it: the profile fields of UserInfoDO (read by Gson from the
 * login and user-info answers), plus the login state, the last located position ("lng lat") and
 * the order being eaten, which are kept on the device.
 */
public class UserInfo extends UserInfoDO {

	/**
	 * Only setIsLogin and clearAllData change it, so a freshly built or cleared object reads as
	 * signed out.
	 */
	private boolean isLogin = false;
	/**
	 * Empty rather than null until a position is set, so callers can test its length without a
	 * null check.
	 */
	private String baiduLocation = "";
	/** Never null, so "no order" reads as an empty orderNo. */
	private UserEatingInfo userEatingInfo = new UserEatingInfo();

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getLoginRandCode() {
		return loginRandCode;
	}

	public void setLoginRandCode(String loginRandCode) {
		this.loginRandCode = loginRandCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public int getHasPayPwd() {
		return hasPayPwd;
	}

	public void setHasPayPwd(int hasPayPwd) {
		this.hasPayPwd = hasPayPwd;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getPromotionLink() {
		return promotionLink;
	}

	public void setPromotionLink(String promotionLink) {
		this.promotionLink = promotionLink;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getBaiduLocation() {
		return baiduLocation;
	}

	public void setBaiduLocation(String baiduLocation) {
		this.baiduLocation = baiduLocation;
	}

	/** Keeps the position ("lng lat") and stores it, where UserInfoUtils reads it back. */
	public void setBaiduLocationToSPF(String baiduLocation) {
		// The field is set first and then written under the key "userinfo_bd_location";
		// setBaiduLocation on its own changes only memory.
		setBaiduLocation(baiduLocation);
		StoragePreference.ShareInstance().put("userinfo_bd_location", baiduLocation);
	}

	public UserEatingInfo getUserEatingInfo() {
		return userEatingInfo;
	}

	public void setUserEatingInfo(UserEatingInfo userEatingInfo) {
		this.userEatingInfo = userEatingInfo;
	}

	/**
	 * Empties this object, for holders that still keep it after MyApplication drops it; the
	 * stored copy is not touched.
	 */
	public void clearAllData() {
		// A fresh UserInfoDO supplies each field's default, so the reset follows whatever
		// UserInfoDO initialises them to. A field added to UserInfoDO must also be added to this
		// list, or it survives the reset.
		UserInfoDO empty = new UserInfoDO();
		userId = empty.userId;
		account = empty.account;
		phone = empty.phone;
		email = empty.email;
		sex = empty.sex;
		birthday = empty.birthday;
		nickname = empty.nickname;
		realName = empty.realName;
		idNo = empty.idNo;
		headImg = empty.headImg;
		job = empty.job;
		regionId = empty.regionId;
		regionName = empty.regionName;
		amount = empty.amount;
		lockedamount = empty.lockedamount;
		phoneIsValid = empty.phoneIsValid;
		hasPayPwd = empty.hasPayPwd;
		emailIsValid = empty.emailIsValid;
		levelName = empty.levelName;
		loginRandCode = empty.loginRandCode;
		promotionLink = empty.promotionLink;
		levelId = empty.levelId;
		// The three fields kept only by this class go back to the same starting values their
		// declarations give.
		isLogin = false;
		baiduLocation = "";
		userEatingInfo = new UserEatingInfo();
	}
}
