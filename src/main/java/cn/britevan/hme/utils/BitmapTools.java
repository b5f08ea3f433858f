/*
 * Prepares gallery or camera photos. getRealFilePath finds a file path for a Uri,
 * CompressPictureToBitmap decodes that file small and upright, and the crop methods cut a centred
 * square or ratio from the result. Decoding first shrinks by a power-of-two sample size, which
 * needs little memory. It then scales exactly to the limit and finally rotates by the file's EXIF
 * orientation.
 */
package cn.britevan.hme.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Decoding, shrinking and cropping of picked or taken photos before they are cropped and
 * uploaded.
 */
public class BitmapTools {

	/** The file path behind a picked image's Uri (file or media content Uri); null if unknown. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Schemes other than file and content fall through and give null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Decodes the file so that its longer side is at most maxSide pixels, turned upright by its
	 * EXIF orientation; null if the file does not decode.
	 */
	public static Bitmap CompressPictureToBitmap(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while the halved size still reaches maxSide, so the decode is never
		// smaller than maxSide. A 4000-pixel side with maxSide 800 gives sample 4 and a 1000-pixel
		// decode, which the exact scaling below brings down to 800.
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float scale = maxSide * 1f / longer;
			// Math.max(1, ...) keeps a very thin picture from rounding to a zero side.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		// Rotation comes after scaling, so it works on the smaller bitmap.
		return BitmapHelper.rotateBitmapByDegree(bitmap, getDegree(path));
	}

	/** The picture for the crop screen, at most 800 pixels on its longer side. */
	public static Bitmap getCompressPicture(String path) {
		return CompressPictureToBitmap(path, 800);
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		FileUtil.writeImage(bitmap, path, 90);
	}

	/** The centred square of the bitmap, scaled to size by size pixels. */
	public static Bitmap CropPictureToCenter(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// When the square already has the wanted size, no scaling is done.
		if (side == size) {
			return square;
		}
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	/** The largest centred part of the bitmap whose width to height is widthBili to heightBili. */
	public static Bitmap CropPictureToBiLiCenter(Bitmap bitmap, float widthBili, float heightBili) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		// Tries the full width first and falls back to the full height. A 1000 by 500 bitmap at
		// ratio 1 to 1 gives ch 1000, which is too tall, so ch becomes 500 and cw 500.
		int ch = Math.round(w * heightBili / widthBili);
		if (ch > h) {
			ch = h;
			cw = Math.round(h * widthBili / heightBili);
		}
		return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
	}

	private static int getDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
