// Stand-in for the kaka native decoder: decodes with zxing core.
package com.cyrarex.kaka.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class KakaDecode {

	public enum KaKaDecodeSupportType {
		KaKaDecodeSupportTypeBarAndQRCode(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE);

		final Collection<BarcodeFormat> formats;

		KaKaDecodeSupportType(BarcodeFormat... formats) {
			this.formats = Arrays.asList(formats);
		}
	}

	/**
	 * Decodes the rect of an NV21 frame. The box is in the frame's coordinates. Returns null when
	 * nothing is found.
	 */
	public static DecodeResult yuvcodeDecode(YuvImage image, Rect rect, KaKaDecodeSupportType supportType) {
		LuminanceSource source = new PlanarYUVLuminanceSource(image.getYuvData(), image.getWidth(),
				image.getHeight(), rect.left, rect.top, rect.width(), rect.height(), false);
		return decode(new MultiFormatReader(), source, supportType.formats, rect.left, rect.top);
	}

	/** Looks for a QR code in the whole picture; null when there is none. */
	public static DecodeResult codeDecodePictureWithQr(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new QRCodeReader(), new RGBLuminanceSource(w, h, pixels),
				Arrays.asList(BarcodeFormat.QR_CODE), 0, 0);
	}

	/** left and top move the found box from the source's coordinates to the frame's. */
	private static DecodeResult decode(Reader reader, LuminanceSource source, Collection<BarcodeFormat> formats,
			int left, int top) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		}
		DecodeResult decoded = new DecodeResult();
		decoded.type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 1 : 0;
		decoded.strCode = result.getText();
		ResultPoint[] points = result.getResultPoints();
		if (points != null && points.length > 0) {
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (ResultPoint p : points) {
				if (p != null) {
					minX = Math.min(minX, p.getX());
					minY = Math.min(minY, p.getY());
					maxX = Math.max(maxX, p.getX());
					maxY = Math.max(maxY, p.getY());
				}
			}
			if (minX <= maxX) {
				decoded.x = left + (int) minX;
				decoded.y = top + (int) minY;
				decoded.width = (int) (maxX - minX);
				decoded.height = (int) (maxY - minY);
			}
		}
		return decoded;
	}
}
