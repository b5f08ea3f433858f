/*
 * All paths are built from the external storage root, read once when the class loads. The cache
 * folder under the app folder holds the image and upload caches, so getCacheSize and clearCache
 * work on that whole folder. The recursive getSize and deleteFileAndDirectory walk it depth first.
 * writeImage is the only writer and picks its format from the path's ending.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * The app's folders on external storage and the cache kept in them: everything lives under
 * SDCARD_PAHT + "/hme", the image and upload caches under its "cache" folder.
 */
public class FileUtil {

	public static final String SDCARD_PAHT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String APP_DIR = "/hme";
	public static final String CURRENT_PATH = SDCARD_PAHT + APP_DIR;
	public static final String CACHE_IMAGE_SUFFIX = APP_DIR + "/cache/image";

	public static String getAppRootDir() {
		return CURRENT_PATH;
	}

	public static String getCacheImageDir() {
		return SDCARD_PAHT + CACHE_IMAGE_SUFFIX;
	}

	public static String getCacheUpLoadFileDir() {
		return CURRENT_PATH + "/cache/upload/";
	}

	/** Size of the cache folder for display, e.g. "1.25M". */
	public static String getCacheSize() {
		long size = getSize(new File(CURRENT_PATH + "/cache"));
		// Bytes to megabytes with two decimals: 1310720 bytes gives "1.25M".
		return new DecimalFormat("0.00").format(size / 1024.0 / 1024.0) + "M";
	}

	/** Deletes the image and upload caches and shows the new size in sizeView. */
	public static void clearCache(Context context, TextView sizeView) {
		// The cache folder itself is deleted too, and getCacheSize then reads the missing folder
		// as 0, showing "0.00M".
		deleteFileAndDirectory(new File(CURRENT_PATH + "/cache"));
		if (sizeView != null) {
			sizeView.setText(getCacheSize());
		}
	}

	/** Deletes a file, or a folder with everything in it; a missing file is ignored. */
	public static void deleteFileAndDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first, since File.delete cannot remove a folder that is not empty; listFiles
		// is null for a plain file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileAndDirectory(child);
			}
		}
		file.delete();
	}

	/**
	 * Saves the bitmap, as PNG when the path ends in ".png" and as JPEG otherwise; missing folders
	 * are made. A write failure is logged, not thrown.
	 */
	public static void writeImage(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Upper-case endings such as ".PNG" also give PNG, and quality has no effect on PNG
		// output.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			Loggers.e("writeImage " + path + ": " + e);
		} finally {
			if (out != null) {
				try {
					// A failure to close is ignored, since the data has already been flushed.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
