/*
 * Converts stored location strings into coordinates and distances, and opens navigation or
 * map-marker screens in external map apps. Locations arrive as space-separated "lon lat" text
 * (getLatLng, getLatLngString) and as comma-separated "lat,lon" text for the intent builders.
 * bdTogd turns the "lat,lon" form into converted "lon,lat" before the com.autonavi.minimap intents
 * and web URLs are built. startNatives and showShopLocation pick an app by checking installed
 * packages, trying com.baidu.BaiduMap first, and return whether an activity was started. Most
 * launch helpers log failures and send them to UmengUtil.reportError instead of throwing;
 * showBaiDuLocation lets ActivityNotFoundException through.
 */
package cn.britevan.hme.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.britevan.hme.MyApplication;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.net.URISyntaxException;
import java.util.List;

public class MapUtil {
	/**
	 * Parses "lon lat": the second token becomes latitude and the first longitude, so "106.5 29.6"
	 * gives LatLng(29.6, 106.5). Fewer than two tokens falls back to a fixed coordinate.
	 * Non-numeric tokens throw NumberFormatException, and a null location throws
	 * NullPointerException at split.
	 */
	public static LatLng getLatLng(String location){
		String[] strings = location.split(" ");
		LatLng destLatLng = null;
		if(strings.length < 2){
			destLatLng = new LatLng(29.647349, 106.574902);
		} else {
			destLatLng = new LatLng(Double.parseDouble(strings[1]),
				Double.parseDouble(strings[0]));
		}
		return destLatLng;
	}
	
	/**
	 * Takes the same "lon lat" input as getLatLng but returns "lat,lon" text, the form bdTogd and
	 * the intent builders expect; for example "106.5 29.6" gives "29.6,106.5". Null, empty or
	 * single-token input returns the fixed fallback pair, and tokens after the second are ignored.
	 */
	public static String getLatLngString(String location){
		if(location==null||"".equals(location)){
			return "29.647349,106.574902";
		}
		String[] strings = location.split(" ");
		String startCoord = "";
		if(strings.length < 2){
			startCoord = "29.647349,106.574902";
		} else {
			startCoord = Double.parseDouble(strings[1])+","+Double.parseDouble(strings[0]);
		}
		return startCoord;
	}
	
	/**
	 * Both points go through getLatLng, so either can silently become the fallback coordinate when
	 * its string has fewer than two tokens.
	 */
	public static float getUserDistanceKm(String location){
		LatLng shopLatLng = MapUtil.getLatLng(location);
		
		LatLng userLatLng = MapUtil.getLatLng(MyApplication.getUserInfo().getBaiduLocation());
		
		float distance = (float) (DistanceUtil.getDistance(shopLatLng,
				userLatLng)/1000.0);//返回为米,转换为公里
		
		// Truncates rather than rounds to one decimal: 3478 m gives 3.478 km, then 34, then 3.4.
		return (int)(distance*10)/10f;
	}
	
	/**
	 * Scans every installed package case-insensitively, so the cost grows with the number of
	 * installed apps; it returns false when nothing matches.
	 */
	public static boolean isInstallByread(Context context, String packageName) {		  
        PackageManager packageManager = context.getPackageManager(); 
        // 获取所有已安装程序的包信息  
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);  
        for (int i = 0; i < pinfo.size(); i++) {  
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))  
                return true;  
        }  
        return false;  
    }
	
	/**
	 * Looks up a single package directly; null or empty names return false, and
	 * NameNotFoundException means the package is not present.
	 */
	public static boolean checkAPP(Context context,String packageName) {  
        if (packageName == null || "".equals(packageName))  
            return false;  
        try {  
            context.getPackageManager().getApplicationInfo(  
                    packageName,  
                    PackageManager.GET_UNINSTALLED_PACKAGES);  
            return true;  
        } catch (PackageManager.NameNotFoundException e) {  
            return false;  
        }  
    } 
	
	public static boolean startBaiduNative(Context context,String startName,String startLoc,String endName,String endLoc){
		boolean canStart = false;
		try{
			// startLoc and endLoc are inserted after "latlng:" unchanged, and coord_type declares
			// them bd09ll, so they should be the "lat,lon" strings from getLatLngString; the
			// region parameter is fixed.
			String uri = "intent://map/direction?origin=name:"+startName+"|latlng:"+startLoc
					+"&destination=name:"+endName+"|latlng:"+endLoc
					+"&mode=driving&region=重庆&coord_type=bd09ll#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";  
			final Intent intent = Intent.getIntent(uri);
			// The intent is started only when the package is installed, so canStart stays false
			// otherwise and after either caught exception.
			if(isInstallByread(context,"com.baidu.BaiduMap")){
				context.startActivity(intent);
				canStart = true;
				Loggers.e("百度地图客户端已经安装");
			} else {
				Loggers.e("没有安装百度地图客户端");
			}
		}catch (URISyntaxException e) {  
			e.printStackTrace();  
			UmengUtil.reportError(context, e);
		}  catch (ActivityNotFoundException e){ 
			e.printStackTrace();  
			UmengUtil.reportError(context, e);
		}
		return canStart;
	}
	
	public static boolean startGaoDeNative(Context context,String startName,String startLoc,String endName,String endLoc){
		// Starts as true and is cleared when conversion yields fewer than two parts or any
		// exception occurs, including NumberFormatException from bdTogd and
		// ActivityNotFoundException.
		boolean canStart = true;
		try {
			String[] startCoos = bdTogd(startLoc).split(",");
			String[] endCoos = bdTogd(endLoc).split(",");
			// bdTogd returns "" for input without a comma, and "" splits to one element, so such
			// input takes the else branch.
			if(startCoos.length>=2&&endCoos.length>=2){
				// bdTogd output is "lon,lat", so index 1 is latitude and index 0 is longitude.
				String uri = "androidamap://route?sourceApplication=点餐猫"
						+"&slat="+startCoos[1]+"&slon="+startCoos[0]+"&sname="+startName
						+"&dlat="+endCoos[1]+"&dlon="+endCoos[0]+"&dname="+endName+"&dev=0&m=0&t=1";
				
		        Intent intent = new Intent("android.intent.action.VIEW",
		                Uri.parse(uri));
		        intent.setPackage("com.autonavi.minimap");
		        context.startActivity(intent);
			} else {
				canStart = false;
			}
		} catch (Exception e) {  
	        e.printStackTrace();  
	        UmengUtil.reportError(context, e);
	        canStart = false;
	    }
		return canStart;
	}
	
	/**
	 * Both points are converted by bdTogd without the length check the app intents use, so a
	 * location without a comma leaves an empty coordinate, and non-numeric parts throw
	 * NumberFormatException.
	 */
	public static String getGaoDeNativeUrl(String startLoc,String endName,String endLoc){
		String startCoord = MapUtil.bdTogd(startLoc);
		String endCoord = MapUtil.bdTogd(endLoc);
		String weburl = "http://m.amap.com/navi/?start="+startCoord+"&dest="+endCoord
				+"&destName="+endName+"&naviBy=bus&key=YOUR_AMAP_KEY";
		return weburl;
	}
	
	/**
	 * Tries com.baidu.BaiduMap first, then com.autonavi.minimap, and returns false when neither is
	 * installed; startBaiduNative scans the installed packages a second time.
	 */
	public static boolean startNatives(Context context,String startName,String startLoc,String endName,String endLoc){
		if(isInstallByread(context,"com.baidu.BaiduMap")){
			return startBaiduNative(context, startName, startLoc, endName, endLoc);
		} else if(isInstallByread(context,"com.autonavi.minimap")){
			return startGaoDeNative(context, startName, startLoc, endName, endLoc);
		} else {
			return false;
		}
	}
	
	/**
	 * location goes into the marker URI unchanged. Only a URI parse failure returns false;
	 * ActivityNotFoundException from startActivity is not caught and reaches the caller.
	 */
	public static boolean showBaiDuLocation(Context context,String location,String title,String content){
		String uri = "intent://map/marker?location="+location
				+"&title="+title+"&content="+content+"&src="
				+"点餐猫#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
		Intent intent;
		try {
			intent = Intent.getIntent(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		// NEW_TASK lets this start an activity from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(intent);
		return true;
	}
	
	public static boolean showGaoDeLocation(Context context,String poiname,String location){
		boolean canStart = true;
		try{
			// Uses the same conversion and index order as startGaoDeNative: coos[1] is latitude
			// and coos[0] is longitude.
			String[] coos = MapUtil.bdTogd(location).split(",");
			if(coos.length>=2&&coos.length>=2){
				String uri = "androidamap://viewMap?sourceApplication=点餐猫"
						+"&poiname="+poiname+"&lat="+coos[1]+"&lon="+coos[0]+"&dev=0";
		        Intent intent = new Intent("android.intent.action.VIEW",
		                Uri.parse(uri));
		        intent.setPackage("com.autonavi.minimap");
		        context.startActivity(intent);
			} else {
				canStart = false;
			}
		} catch (Exception e) {  
	        e.printStackTrace();  
	        UmengUtil.reportError(context, e);
	        canStart = false;
	    }
		return canStart;
	}
	
	/**
	 * BDlocation must be "lat,lon", because bdTogd reads the first part as latitude.
	 */
	public static String getGaoDeWebLocation(String BDlocation,String destName){
		String endCoord = MapUtil.bdTogd(BDlocation);
		return "http://m.amap.com/navi/?dest="+endCoord+"&destName="+destName+"&key=YOUR_AMAP_KEY";
	}
	
	/**
	 * Uses the same app order as startNatives; BDlocation goes unchanged to the Baidu marker and
	 * through bdTogd for the other app.
	 */
	public static boolean showShopLocation(Context context,String shopName,String shopAddress,String BDlocation){
		if(isInstallByread(context,"com.baidu.BaiduMap")){
			return showBaiDuLocation(context,BDlocation,shopName,shopAddress);
		} else if(isInstallByread(context,"com.autonavi.minimap")){
			return showGaoDeLocation(context,shopName,BDlocation);
		} else {
			return false;
		}
	}
	
	/** 
	* convert GCJ-02 to BD-09  高德->百度
	*/
	public static void gdTobd(double gg_lat,double gg_lon,double bd_lat,double bd_lon){
		double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		bd_lon = z * Math.cos(theta) + 0.0065;
		bd_lat = z * Math.sin(theta) + 0.006;
	}
	
	/** 
	* convert BD-09 to GCJ-02  百度->高德
	*/
	public static String bdTogd(String bd){
		String gdlocation = "";
		// Input is "lat,lon", and the result is returned in the swapped order "lon,lat".
		String[] starts = bd.split(",");
		// Fewer than two parts returns ""; callers detect this by splitting the result and
		// checking its length.
		if(starts.length<2){
			return gdlocation;
		}
		double bd_lat = Double.parseDouble(starts[0]);
		double bd_lon = Double.parseDouble(starts[1]);
		{
			double gg_lat,gg_lon;
			double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
			// Subtracts the fixed offsets, then corrects the polar radius z and angle theta with
			// small sine and cosine terms; for example "29.606,106.5065" starts with x = 106.5 and
			// y = 29.6 before that correction.
			double x = bd_lon - 0.0065, y = bd_lat - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
			gg_lon = z * Math.cos(theta);
			gg_lat = z * Math.sin(theta);
			
			gdlocation = gg_lon+","+gg_lat;
		}
		return gdlocation;
	}
	
	/**
	 * Applies only the fixed offsets, without the z and theta correction, and also returns
	 * "lon,lat": (29.606, 106.5065) gives roughly "106.5,29.6", with floating-point residue in the
	 * printed digits.
	 */
	public static String bdTogd2(double lat,double lon){
		String gdlocation = lon - 0.0065+",";
		gdlocation += lat - 0.006;
		return gdlocation;
	}
}
