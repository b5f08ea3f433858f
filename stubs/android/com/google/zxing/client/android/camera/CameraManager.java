// Stand-in for the scanner library's camera (com.google.zxing.client.android.camera.CameraManager), a device: each requested preview frame is the image file named by the system property hme.camera.image, as NV21 luminance; with no file there is no frame until one appears.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public final class CameraManager {

    /** About ten frames a second. */
    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean previewing;
    private Camera.PreviewCallback previewCallback;
    private final Point resolution = new Point();

    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };

    public CameraManager(Context context) {
    }

    /** The Camera object carries the frame's size and format to the preview callback. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // The holder is ignored and never becomes the camera's preview display, unlike zxing's
        // CameraManager, which passes it to setPreviewDisplay, so nothing is drawn on the surface.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            previewing = true;
            if (previewCallback != null) {
                mainHandler.postDelayed(deliverFrame, FRAME_INTERVAL_MS);
            }
        }
    }

    public synchronized void stopPreview() {
        previewing = false;
        mainHandler.removeCallbacks(deliverFrame);
    }

    /** One frame goes to callback on the main thread; null cancels a pending request. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        previewCallback = callback;
        mainHandler.removeCallbacks(deliverFrame);
        if (callback != null && previewing) {
            mainHandler.postDelayed(deliverFrame, FRAME_INTERVAL_MS);
        }
    }

    private void deliverFrame() {
        Camera.PreviewCallback callback;
        Camera frameCamera;
        byte[] nv21;
        synchronized (this) {
            if (!previewing || previewCallback == null) {
                return;
            }
            String path = System.getProperty("hme.camera.image");
            Bitmap frame = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
            if (frame == null) {
                mainHandler.postDelayed(deliverFrame, FRAME_INTERVAL_MS);
                return;
            }
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            // The luminance plane, then a grey chroma plane (V and U at 128).
            nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                nv21[i] = (byte) ((299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000);
            }
            Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            resolution.set(width, height);
            callback = previewCallback;
            previewCallback = null;
            frameCamera = camera;
        }
        callback.onPreviewFrame(nv21, frameCamera);
    }

    /** The size of the last frame. */
    public synchronized Point getCameraResolution() {
        // This is 0 by 0 until the first frame arrives, whereas zxing's manager knows the
        // resolution as soon as the driver is opened.
        return new Point(resolution);
    }

    /** There is no torch on an image file. */
    public void setTorch(boolean on) {
    }

    public void updatePreviewDisplayHolder(SurfaceHolder holder) {
    }
}
