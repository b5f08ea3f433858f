/*
 * Holds a home-page banner and builds its link with the current client and user values. getSkipUrl
 * signs a string with MD5, then rewrites matching query pairs of linkPath in place and leaves all
 * other text as it is.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Tools;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * banner图片
 *
 */
public class BannerDO implements Serializable{
	
	public String title;
	public String linkPath;
	public String imagePath;
	
	public BannerDO(){
		this.title = "";
		this.linkPath = "";
		this.imagePath = "";
	}
	
	/**
	 * 获取跳转链接，追加user信息
	 * @return
	 */
	public String getSkipUrl(){
		// One timestamp feeds both the MAC input and the timestamp pair, so the two values match.
		long timestamp = System.currentTimeMillis();
		
		StringBuffer macInstr = new StringBuffer();
		// MAC input order: 1003, the version name, the user ID and login code only when logged in,
		// the timestamp, then a fixed string.
		macInstr.append("1003")
				 .append(Constants.versionName);
		if(MyApplication.isLogin()){
			macInstr.append(MyApplication.getUserInfo().getUserId()).append(MyApplication.getUserInfo().getLoginRandCode());
		}
		macInstr.append(timestamp).append("YOUR_CLIENT_SECRET");
		String mac = Tools.MD5(macInstr.toString());

		String path = "";
		try {
			 // path starts as linkPath, so a link that fails to parse, such as the default empty
			 // string, is returned unchanged.
			 path = linkPath;
			URL url = new URL(path);
			String strQuery = url.getQuery();
			if (strQuery != null && !strQuery.equals("")) {
				String[] arrQuery = strQuery.split("&");
				if (arrQuery != null && arrQuery.length > 0) {
					int qLen = arrQuery.length;
					
					for (int i = 0; i < qLen; i++) {
						String strQ = arrQuery[i];
						String[] arrStrQ = strQ.split("=");
						// 如果没有登录userId，loginRandCode保留空
						if(Constants.loginRandCode!=null && 
								!Constants.loginRandCode.equals("")){
							// User pairs are rewritten only when Constants.loginRandCode is
							// non-empty. replace swaps every occurrence of the pair text in path,
							// so version=0 becomes version= plus versionName.
							if(arrStrQ[0].equals("userId")){
								path = path.replace(strQ, arrStrQ[0] + "=" + Constants.userId+"");
							}
							
							if(arrStrQ[0].equals("loginRandCode")){
								path = path.replace(strQ, arrStrQ[0] + "=" + Constants.loginRandCode);
							}
						}
						if(arrStrQ[0].equals("version")){
							path = path.replace(strQ, arrStrQ[0] + "=" + Constants.versionName);
						}
						
						if(arrStrQ[0].equals("clientNo")){
							path = path.replace(strQ, arrStrQ[0] + "=" + "1003");
						}
						
						if(arrStrQ[0].equals("timestamp")){
							path = path.replace(strQ, arrStrQ[0] + "=" + timestamp+"");
						}
						if(arrStrQ[0].equals("mac")){
							path = path.replace(strQ, arrStrQ[0] + "=" + mac);
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return path;
	}
}
