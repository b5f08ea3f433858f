/*
 * Process-wide static holder for the app's shared values: result and network-type codes, the
 * preference key and HTTP credentials, and mutable session state such as the logged-in user,
 * location, screen metrics and cached lookup lists. It also builds the image-loader display
 * options and the loader configuration. Every member is static, so any screen can read or
 * overwrite a field and all others see the change at once. The loader configuration reads
 * MyApplication.context while the class is first initialized, so that field must already hold a
 * context by the time any member here is first touched.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.model.DishesDO;
import cn.britevan.hme.model.FilterDO;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopTypeDO;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class Constants {

	public static final String EXITING_TXT = "再按一次退出";
	/**
	 * SUCCESS, FAILED and REFRESH are the distinct values 1, 0 and 2, so a handler can switch on
	 * them without overlap.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILED = 0;
	public static final int REFRESH = 2;
	public static final String NET_DATA_ERROR = "数据加载失败";
	public static final int LIST_ITEM_HEAD_SIZE = 120;
	public static final int MAX_LENGTH_WATCHER = 500;

	/**
	 * Name of the SharedPreferences file the app reads and writes.
	 */
	public static final String KEY_Preference = "britevan_hme";// sharedPreference

	// HTTP的key
	public static final String Hme_Key = "YOUR_HME_KEY";
	public static final String Hme_ClientNo = "YOUR_CLIENT_NO";

	/** APP版本名 */
	public static String versionName = "";
	/** APP版本号码 */
	public static int versionCode = 0;
	/** APP渠道 */
	public static String channel = "";

	/**
	 * Screen metrics start at zero, and nothing in this class assigns them, so they hold zero
	 * until some code stores the device values.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static float density = 0f;
	public static float scaledDensity = 0f;

	/**
	 * Lookup lists start as null, so readers must check for null before the first load fills them.
	 */
	public static List<FilterDO> filterList = null;
	public static List<RegionDO> regionList = null;
	public static List<ShopTypeDO> shopTypeList = null;

	/** 选VIP用户的菜品列表 **/
	public static List<DishesDO> selectedDishList = null;
	/** 选VIP用户的菜品份数 **/
	public static List<Integer> selectedDishCounts = null;
	/**
	 * Flags that stay set until code elsewhere resets them, because every field here lives as long
	 * as the process.
	 */
	public static boolean OrderCreated = false;
	public static boolean HeadUrlChanged = false;//头像是否有过更改

	/**
	 * Network types use the distinct codes 0 to 3, with 0 meaning no connection.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	public static final int NETTYPE_NO = 0x00;

	/** 用户编号 */
	public static long userId = 0;
	/** 用户电话 */
	public static String phone = "";
	public static int hasPawPwd = 0;
	public static String loginRandCode = "";
	/** 头像图片地址 */
	public static String headImg = null;
	/** 头像的url地址 */
	public static String avatar = "";
	/** 用户名 */
	public static String nickName = "";
	public static String job = "";
	/** 性别 */
	public static int sex = 0;
	// 登录城市
	public static String regionName = "";
	// VIP等级
	public static int level = 0;
	// VIP卡支付之扫码页面的标识
	public static boolean isScaned = false;// 默认是选择菜品页面

	// 定位到的坐标值
	public static double latitude = 0;
	public static double longitude = 0;
	/** 用户是否登录的标识 **/
	public static boolean isLogin = false;

	/**
	 * Each option set shows the same placeholder drawable while loading, for an empty URI and on
	 * failure. It caches on disk and in memory, applies no downscaling and honours EXIF
	 * orientation.
	 */
	public static final DisplayImageOptions options_h = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.banner_default)
			.showImageForEmptyUri(R.drawable.banner_default)
			.showImageOnFail(R.drawable.banner_default)
			.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();
	public static final DisplayImageOptions options_shop = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.shop_default)
			.showImageForEmptyUri(R.drawable.shop_default)
			.showImageOnFail(R.drawable.shop_default)
			.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();
	public static final DisplayImageOptions options_detail = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.food_default)
			.showImageForEmptyUri(R.drawable.food_default)
			.showImageOnFail(R.drawable.food_default)
			.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();
	public static final DisplayImageOptions options_profile = new DisplayImageOptions.Builder().
			showImageOnLoading(R.drawable.protrait_bg).showImageForEmptyUri(R.drawable.protrait_bg).
			showImageOnFail(R.drawable.protrait_bg).imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();
	
	/**
	 * Unlike the other option sets, this one has no placeholder, so the view keeps its current
	 * content until the image arrives.
	 */
	public static final DisplayImageOptions options_detail_shop = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();
	/**
	 * Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3, so decoding yields to UI work. The
	 * disk cache is capped at 100 files and 50 * 1024 * 1024 = 52,428,800 bytes. An 8 MB LRU cache
	 * keeps only one size of each image in memory, and tasks run first in, first out.
	 */
	public static ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			MyApplication.context)
			.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
			.diskCacheFileCount(100).diskCacheSize(50 * 1024 * 1024)
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
			.memoryCacheSize(8 * 1024 * 1024).memoryCacheSizePercentage(13)
			.build();

	 /**
	  * Mutable flag, unlike the final constants around it.
	  */
	 public static boolean TEST=false;

	 public static final int USER_PERSONAL_CENTER=200;
	 public static final int USER_PERSONAL_CENTER_UPLOAD=90;
}
