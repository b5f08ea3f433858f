// Stand-in for the scanner's camera (com.google.zxing.tool.CameraManager), a device: its preview frames are read from the image file named by the system property hme.camera.image; with no file there is no frame and the scan keeps waiting.
package com.google.zxing.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {

    /** About ten frames a second. */
    private static final long FRAME_INTERVAL_MS = 100;

    private static CameraManager cameraManager;

    private boolean open;
    private volatile boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager() {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // No camera is opened and the holder is ignored, so this never throws, unlike zxing's
        // CameraManager, which opens the camera and throws IOException when there is none.
        open = true;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    void startPreview() {
        previewing = open;
    }

    void stopPreview() {
        previewing = false;
    }

    /**
     * The next preview frame, a Bitmap, goes to handler as message what. The frames are paced in
     * real time on the handler's thread, which must not be the main thread.
     */
    void requestPreviewFrame(final Handler handler, final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (!previewing) {
                    return;
                }
                String path = System.getProperty("hme.camera.image");
                Bitmap frame = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
                if (frame == null) {
                    handler.post(this);
                } else {
                    handler.obtainMessage(what, frame).sendToTarget();
                }
            }
        });
    }
}
