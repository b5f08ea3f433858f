/*
 * Runs the scanner library's capture fragment in a bare activity and feeds it a generated EAN-13
 * picture as the camera image. The picture is written to a temporary PNG, and its path goes into a
 * system property before the host starts. The preview surface's callbacks are then fired by hand,
 * and the test waits for the product page to start before reading its name and two prices.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KaKaLibApplication;
import com.cyrarex.kakalib.KakaLibProductResultActivity;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static cn.britevan.hme.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The README's example of the scanner library: its scan fragment in an activity, a bar code through the camera, the product shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KaKaLibApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerLibraryTest {

	/** An activity that hosts the library's scan fragment. */
	public static class ScanHost extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout box = new FrameLayout(this);
			box.setId(android.R.id.custom);
			setContentView(box);
			// commitNow adds the fragment synchronously, so its preview view is already in the
			// hierarchy when start returns and the lookup below can find it.
			getSupportFragmentManager().beginTransaction().add(android.R.id.custom, new CaptureCodeFragment()).commitNow();
		}
	}

	@Test
	public void aScannedBarCodeOpensItsProductPage() throws Exception {
		server();
		File image = File.createTempFile("ean13-", ".png");
		// The 400×160 bar matrix is drawn into a white square by toImage and saved as PNG into the
		// temporary file.
		javax.imageio.ImageIO.write(toImage(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 400, 160)), "png", image);
		System.setProperty("hme.camera.image", image.getPath());

		ScanHost host = start(ScanHost.class, null);
		SurfaceView preview = (SurfaceView) host.findViewById(KakaLibResourceUtil.getIdByName(host, "preview_view", 0));
		// The fake surface holder never announces a surface by itself, so every registered
		// callback is told by hand that the surface exists.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		waitFor("the product page", () -> shadowOf(host).peekNextStartedActivity() != null);
		KakaLibProductResultActivity page = follow(host, KakaLibProductResultActivity.class);
		java.util.List<String> shown = texts(page.getWindow().getDecorView());
		// The failure message is the whole list of shown texts, so a failing run shows what the
		// page did display.
		assertTrue(shown.toString(), shown.contains("矿泉水") && shown.contains("￥1.5") && shown.contains("￥2.0"));
	}

	private static java.awt.image.BufferedImage toImage(com.google.zxing.common.BitMatrix m) {
		// the scanner decodes the square at the frame's centre: the code sits in a square frame
		int side = m.getWidth() + 40, top = (side - m.getHeight()) / 2;
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// The bounds checks come before m.get, so points outside the matrix are never read
				// and stay white.
				boolean black = x >= 20 && y >= top && x - 20 < m.getWidth() && y - top < m.getHeight() && m.get(x - 20, y - top);
				img.setRGB(x, y, black ? 0 : 0xFFFFFF);
			}
		}
		return img;
	}
}
