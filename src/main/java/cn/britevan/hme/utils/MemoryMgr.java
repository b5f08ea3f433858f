/*
 * Reports device memory and storage figures: available RAM from ActivityManager, total RAM parsed
 * from /proc/meminfo, and free space on the data and external storage volumes through StatFs. The
 * methods are independent and keep no state. RAM values are in KB and storage sizes in bytes. The
 * external-storage size method returns ERROR when the volume is not mounted.
 */
package cn.britevan.hme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 内存管理器 1. 内存是否可用 2. 获得内存大小 3. 获得SD卡大小
 */
public class MemoryMgr {
	/** 内存不可用 */
	public static final int ERROR = -1;

	/**
	 * 获取系统的可用内存
	 * 
	 * @param mContext
	 * @return
	 */
	public static long getmem_UNUSED(Context mContext) {
		// availMem is in bytes, and the division by 1024 truncates it to whole KB.
		long MEM_UNUSED;
		// 得到ActivityManager
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 创建ActivityManager.MemoryInfo对象
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 将获取内存信息写入mi
		am.getMemoryInfo(mi);
		// 得到系统可用内存，即可用内存
		MEM_UNUSED = mi.availMem / 1024;
		return MEM_UNUSED;
	}

	/**
	 * 获取总内存
	 * 
	 * @return
	 */
	public static long getmem_TOLAL() {
		long mTotal;
		// /proc/meminfo读出的内核信息进行解释
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			// Only the first line is read, which in /proc/meminfo is the MemTotal line; the
			// 8-character buffer size only affects how the file is read in chunks.
			br = new BufferedReader(new FileReader(path), 8);
			String line;
			if ((line = br.readLine()) != null) {
				content = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * 获得系统总内存；单位是KB
		 */
		int begin = content.indexOf(':');
		// Takes the text between the first ':' and the first 'k', so "MemTotal:  3894780 kB"
		// becomes "3894780". If the file could not be read, content is still null and indexOf
		// throws NullPointerException; a value beyond int range makes parseInt throw.
		int end = content.indexOf('k');
		content = content.substring(begin + 1, end).trim();
		mTotal = Integer.parseInt(content);
		return mTotal;
	}

	/**
	 * 获得SD卡可用大小
	 * 
	 * @return
	 */
	public static long getSDSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Does not check the mount state, unlike getAvailableExternalMemorySize. The block count
		// is widened to long before multiplying, so volumes over 2 GB do not overflow.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// storage sizes
		return availableBlocks * blockSize;
	}

	/**
	 * SD卡是否可用
	 * 
	 * @return true 可用,false不可用
	 */
	public static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable; a read-only mount returns false. This is the same
		// test as externalMemoryAvailable.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 已挂载
			return true;
		}
		return false;
	}

	/**
	 * 可用的内部存储空间大小
	 * 
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 可用的外部存储空间大小
	 * 
	 * @return 如果外部存储设备不存在返回-1
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// ERROR (-1) separates a missing volume from a mounted one with zero free bytes.
			return ERROR;
		}
	}

	/**
	 * 外部存储是否可用
	 * 
	 * @return
	 */
	public static boolean externalMemoryAvailable() {
		// getExternalStorageState 获取外部存储的状态
		// MEDIA_MOUNTED SD卡已经安装
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
