/*
 * Maps a VIP level to its badge drawable and moves the logged-in user's profile between a UserInfo
 * object and string entries in StoragePreference. refreshLoginInfo writes each field under a
 * userinfo_ key plus is_login. clearPreferenceUserInfo resets is_login to "0" and removes those
 * keys. getSavedUserInfo reads them back into a fresh UserInfo and also copies most of them into
 * static fields of Constants. Numbers are stored as decimal strings and parsed back, so keys and
 * formats in the writer and reader must change together.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.model.UserInfo;

public class UserInfoUtils {
	//vip会员上边数组
	public static int vips[] = {R.drawable.vip1_icon,R.drawable.vip2_icon,R.drawable.vip3_icon,R.drawable.vip4_icon,R.drawable.vip5_icon,R.drawable.vip6_icon,R.drawable.vip7_icon,R.drawable.vip8_icon,R.drawable.vip9_icon,R.drawable.vip10_icon};
	
	/**
	 * Clamps the level into the array before indexing, with level 1 at index 0: level 3 gives
	 * vips[2], level 0 or any negative level gives vips[0], and level 12 gives vips[9], the last
	 * of the ten icons.
	 */
	public static int getVipDrawable(int vipLevel){
		if((vipLevel-1)>=vips.length){
			return vips[vips.length-1];
		}
		if((vipLevel-1)<0){
			return vips[0];
		}
		
		return vips[vipLevel-1];		
	}	

	/**
	 * Returns the login state reported by MyApplication.getUserInfo() after the writes, not
	 * loginInfo.isLogin() itself. Any exception in the sequence is swallowed and yields false,
	 * including the NullPointerException from a null loginInfo.
	 */
	public static boolean refreshLoginInfo(UserInfo loginInfo){
		try{
			if(loginInfo.isLogin()){
				StoragePreference.ShareInstance().put("is_login", "1");					
			}else{
				StoragePreference.ShareInstance().put("is_login", "0");				
			}
			// Numeric fields become strings by appending an empty string; getSavedUserInfo parses
			// them back with Long.parseLong or Integer.parseInt.
			StoragePreference.ShareInstance().put("userinfo_user_id", loginInfo.getUserId()+"");
			StoragePreference.ShareInstance().put("userinfo_login_rand_code", loginInfo.getLoginRandCode());
			StoragePreference.ShareInstance().put("userinfo_login_phone", loginInfo.getPhone()+"");
			StoragePreference.ShareInstance().put("userinfo_has_paypwd", loginInfo.getHasPayPwd()+"");
			StoragePreference.ShareInstance().put("userinfo_level", loginInfo.getLevelId()+"");
			StoragePreference.ShareInstance().put("userinfo_nickname", loginInfo.getNickname());
			StoragePreference.ShareInstance().put("userinfo_regionname", loginInfo.getRegionName());
			StoragePreference.ShareInstance().put("userinfo_user_head_url", loginInfo.getHeadImg());
			StoragePreference.ShareInstance().put("userinfo_birthday", loginInfo.getBirthday());
			StoragePreference.ShareInstance().put("userinfo_sex", loginInfo.getSex()+"");
			StoragePreference.ShareInstance().put("userinfo_promotion_link", loginInfo.getPromotionLink());
			
			// Every preference is written before this call, so the getUserInfo() that follows runs
			// only after the new values are stored.
			MyApplication.deleteUserInfo();//清除从存法里面存储的用户信息
			UserInfo userInfo = MyApplication.getUserInfo();
			Loggers.e("is login "+userInfo.isLogin());
			return userInfo.isLogin();
		}catch(Exception ex){
			
		}
		return false;
	}
	
	/**
	 * is_login is set to "0" rather than removed, and getSavedUserInfo treats both a missing key
	 * and "0" as logged out.
	 */
	public static void clearPreferenceUserInfo(){
		StoragePreference.ShareInstance().put("is_login", "0");
		StoragePreference.ShareInstance().remove("userinfo_user_id");
		StoragePreference.ShareInstance().remove("userinfo_sex");		
		StoragePreference.ShareInstance().remove("userinfo_login_rand_code");
		StoragePreference.ShareInstance().remove("userinfo_login_phone");
		StoragePreference.ShareInstance().remove("userinfo_login_rand_code");
		StoragePreference.ShareInstance().remove("userinfo_has_paypwd");
		StoragePreference.ShareInstance().remove("userinfo_level");
		StoragePreference.ShareInstance().remove("userinfo_nickname");
		StoragePreference.ShareInstance().remove("userinfo_regionname");
		StoragePreference.ShareInstance().remove("userinfo_avatar");
		StoragePreference.ShareInstance().remove("userinfo_nickname");
		StoragePreference.ShareInstance().remove("userinfo_birthday");
		StoragePreference.ShareInstance().remove("userinfo_user_head_url");
		StoragePreference.ShareInstance().remove("userinfo_birthday");
		StoragePreference.ShareInstance().remove("userinfo_promotion_link");

	}
	
	/**
	 * Builds a new UserInfo from the stored strings; each field is set only when its key holds a
	 * non-empty value, otherwise the object keeps its default. As a side effect, id, sex, rand
	 * code, phone, pay-password flag, level, nickname, region name and avatar are copied into
	 * static Constants fields. Birthday, location and promotion link are not copied. When a key is
	 * empty, the Constants field keeps its previous value.
	 */
	public static UserInfo getSavedUserInfo(){
		UserInfo ui = new UserInfo();
		String isLogin = StoragePreference.ShareInstance().get("is_login");
		Loggers.e("isLogin "+isLogin);
		// Only the exact string "1" means logged in; null, "0" or anything else gives false.
		if(isLogin==null){
			ui.setIsLogin(false);
		}else if(isLogin.equals("1")){
			ui.setIsLogin(true);
		}else{
			ui.setIsLogin(false);
		}
		
		String userId = StoragePreference.ShareInstance().get("userinfo_user_id");
		if(userId!=null && !userId.equals("")){
			// A non-numeric stored value makes Long.parseLong, or Integer.parseInt below, throw
			// NumberFormatException. Nothing here catches it, so it reaches the caller.
			Constants.userId = Long.parseLong(userId);
			ui.setUserId(Long.parseLong(userId));
		}
		String sex = StoragePreference.ShareInstance().get("userinfo_sex");
		if(sex!=null && !sex.equals("")){
			Constants.sex = Integer.parseInt(sex);
			ui.setSex(Integer.parseInt(sex));
		}
		String randCode = StoragePreference.ShareInstance().get("userinfo_login_rand_code");
		if(randCode!=null && !randCode.equals("")){
			Constants.loginRandCode = randCode;
			ui.setLoginRandCode(randCode);
		}
		String phone = StoragePreference.ShareInstance().get("userinfo_login_phone");
		if(phone!=null && !phone.equals("")){
			Constants.phone = phone;
			ui.setPhone(phone);
		}
		
		String loginRandCode = StoragePreference.ShareInstance().get("userinfo_login_rand_code");
		if(!StringUtils.isEmputy(loginRandCode)){
			ui.setLoginRandCode(loginRandCode);
		}
		
		String hasPaypwd = StoragePreference.ShareInstance().get("userinfo_has_paypwd");
		if(hasPaypwd!=null && !hasPaypwd.equals("")){
			Constants.hasPawPwd = Integer.parseInt(hasPaypwd);
			ui.setHasPayPwd(Integer.parseInt(hasPaypwd));
		}
		
		String levelId = StoragePreference.ShareInstance().get("userinfo_level");
		if(levelId!=null && !levelId.equals("")){
			Constants.level = Integer.parseInt(levelId);
			ui.setLevelId(Integer.parseInt(levelId));
		}
		
		String nickname = StoragePreference.ShareInstance().get("userinfo_nickname");
		if(nickname!=null && !nickname.equals("")){
			Constants.nickName = nickname;
			ui.setNickname(nickname);
		}
		
		String birthday = StoragePreference.ShareInstance().get("userinfo_birthday");
		if(birthday!=null && !birthday.equals("")){
			ui.setBirthday(birthday);
		}
		
		String regionname = StoragePreference.ShareInstance().get("userinfo_regionname");
		if(regionname!=null && !regionname.equals("")){
			Constants.regionName = regionname;
			ui.setRegionName(regionname);
		}
				
		String avatar = StoragePreference.ShareInstance().get("userinfo_user_head_url");	
		Loggers.e("avatar ="+avatar);
		if(avatar!=null && !avatar.equals("")){
			Constants.avatar = avatar;
			ui.setHeadImg(avatar);
			Loggers.e("avatar img ="+ui.getHeadImg());
			
		}
		
		// userinfo_bd_location is read here but is not written by refreshLoginInfo.
		String bdlocation = StoragePreference.ShareInstance().get("userinfo_bd_location");	
		Loggers.e("bdlocation ="+bdlocation);
		if(bdlocation!=null && !bdlocation.equals("")){
			ui.setBaiduLocation(bdlocation);
		}
		
		String promotionLink = StoragePreference.ShareInstance().get("userinfo_promotion_link");
		if(promotionLink!=null && !promotionLink.equals("")){			
			ui.setPromotionLink(promotionLink);
		}		
		
		return ui;
		
		
	}
}
