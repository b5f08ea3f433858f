/*
 * Turns bitmaps into upload text or into new, rounded bitmaps. The rounding methods all go through
 * round, which crops a source rectangle (the whole bitmap or its centred square), masks it with a
 * rounded rectangle and can stroke a border. rotateBitmapByDegree is the only method that recycles
 * its input, so callers must not use the passed bitmap after rotating it.
 */
package cn.britevan.hme.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions: upload encoding, rotation and rounded or circular head images.
 */
public class BitmapHelper {

	/** The bitmap as JPEG at the given quality, Base64 encoded on one line (for uploads). */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	@SuppressWarnings("deprecation")
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** Turned clockwise by degree; the same bitmap when degree is 0 or it is null. */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		// Any multiple of 360, including -360, leaves the picture as it is.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the same object when nothing changes, so the input is recycled
		// only when a new bitmap was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/** The whole bitmap with its corners rounded by roundPx. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		return round(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, 0, 0);
	}

	/** The centred square with corners rounded by roundPx; half the side gives a circle. */
	public static Bitmap toSquareRountCornerInCenter(Bitmap bitmap, int roundPx) {
		return round(bitmap, centerSquare(bitmap), roundPx, 0, 0);
	}

	/** As toSquareRountCornerInCenter, with a border of borderPx in color along the edge. */
	public static Bitmap toSquareRountCornerBorderInCenter(Bitmap bitmap, int roundPx, int color, int borderPx) {
		return round(bitmap, centerSquare(bitmap), roundPx, color, borderPx);
	}

	private static Rect centerSquare(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centres the square along the longer side: a 300 by 200 bitmap gives side 200, left 50
		// and top 0.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	private static Bitmap round(Bitmap bitmap, Rect src, int roundPx, int color, int borderPx) {
		// ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
		Bitmap output = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, src.width(), src.height());
		// The rounded shape is drawn first as a mask. SRC_IN then keeps the bitmap's pixels only
		// where that shape is opaque.
		canvas.drawRoundRect(rect, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, rect, paint);
		if (borderPx > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderPx);
			border.setColor(color);
			// A stroke is centred on its path, so the rect is inset by half the width to keep the
			// whole border inside the output; with borderPx 4 it moves 2 pixels in.
			rect.inset(borderPx / 2f, borderPx / 2f);
			canvas.drawRoundRect(rect, roundPx, roundPx, border);
		}
		return output;
	}
}
