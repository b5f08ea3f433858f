/*
 * Runs a camera scanning screen: it opens the camera, feeds preview frames one at a time to a
 * barcode and QR decoder, and hands each successful result to DecodeResultHandler. onStart creates
 * the CameraManager and opens the camera, either at once or from surfaceCreated, on a background
 * thread. onResume starts frame capture, and each frame passes through ShouldPausePreviewCallback
 * into BarcodeDecodeManager, which reports back to barcodeCallback. A failed decode asks for
 * another frame; a success pauses capture until the handler calls requestNewFrame. scaningPause,
 * hasSurface and cameraManager are shared across threads, and onStop and the camera-opening thread
 * take the fragment lock around closing and opening.
 */
package com.cyrarex.kakalib;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.util.TaoLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.decode.BarcodeDecodeCallback;
import com.cyrarex.kakalib.decode.BarcodeDecodeManager;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.CameraLocateView;
import com.cyrarex.kakalib.views.KakaLibBarCodeScanView;
import com.cyrarex.kakalib.views.KakaTopNavView;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;

/**
 * 现在基本上仅仅做了二维码解析的功能
 * 二维码解析：
 * ******************************************************
 * <p/>
 * 1 、 只需要调用  setQrCodeRawContentParseCallback() 方法 设置二维码扫描注册
 */
public class CaptureCodeFragment extends Fragment {
    static final String TAG = "MainActivity";

    private SurfaceView previewView;
    private KakaLibBarCodeScanView barCodeScanView;
    private CameraLocateView imageViewLock;
    private CameraManager cameraManager;
    /**
     * True while frame capture is paused. ShouldPausePreviewCallback skips every frame while it is
     * set, so it is set before any step that must stop decoding.
     */
    private boolean scaningPause;
    private ImageButton imageButtonScanTorch;
    private KakaTopNavView mNav;

    Button buttonShowHuoYanAD;
    private PreviewMode currentPreviewMode = PreviewMode.MODE_BAR_CODE_DECODE;
    private DecodeResultHandler decodeResultHandler;
    /**
     * Lets DecodeResultHandler restart scanning. requestNewFrame clears the pause and asks for a
     * frame, while recoverScanMode only clears the flag and requests nothing.
     */
    private DecodeResultHandler.DecodeResultHandlerCallback decodeResultHandlerCallback = new DecodeResultHandler.DecodeResultHandlerCallback() {
        @Override
        public void requestNewFrame() {
            if (cameraManager != null) {
                startReceptFramePreviewCallback();
            }
        }

        @Override
        public void recoverScanMode() {
            scaningPause = false;
        }
    };
    private BarcodeDecodeManager mBarcodeDecodeManager;
    /**
     * Tracks whether the preview surface currently exists, so onStart knows whether to open the
     * camera directly or wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Receives decoder results for frames sent from ShouldPausePreviewCallback and decides whether
     * capture continues or pauses.
     */
    private BarcodeDecodeCallback<DecodeResult> barcodeCallback = new BarcodeDecodeCallback<DecodeResult>() {
        @Override
        public void decodeSuccess(DecodeResult decodeResult) {
            setStatus("decodeSuccess" + decodeResult.strCode);
            // Set before handing off the result, so frames arriving in the meantime are not
            // decoded a second time.
            scaningPause = true;
            TaoLog.Logi(TAG, "decodeSuccess" + decodeResult);
            // Uses cameraManager for the frame resolution, so it needs the camera to still be set
            // up when a success arrives.
            lockTargetArea(decodeResult);

            decodeResultHandler.handleDecodeResult(decodeResult);

            //必须，解析完成后暂停取帧
            pauseReceptFramePreviewCallback();
        }

        @Override
        public void decodeStart() {

            TaoLog.Logi(TAG, "decodeStart");
            setStatus("decode start...");
        }

        @Override
        public void decodeFailed(Exception e) {

            TaoLog.Logi(TAG, "decodeFailed");

            setStatus("decode failed...");
            //解析失败则继续取帧
            if (cameraManager != null)

            {
                try {
                    cameraManager.updatePreviewDisplayHolder(previewView.getHolder());
                    requestOneFramePreviewCallback();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    };

    /**
     * decodeResultHandler is created in onCreate, so this must be called after onCreate has run.
     */
    public void setQrCodeRawContentParseCallback(DecodeResultHandler.QRCodeRawContentParseCallback qrCodeRawContentParseCallback) {
        decodeResultHandler.setQrCodeRawContentParseCallback(qrCodeRawContentParseCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created once per fragment instance and kept across view and camera
        // restarts.
        mBarcodeDecodeManager = new BarcodeDecodeManager();
        decodeResultHandler = new DecodeResultHandler(this);
        decodeResultHandler.setDecodeResultHandlerCallback(decodeResultHandlerCallback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name, and a fallback resource id is passed along with it.
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),
                "kakalib_capture_fragment", R.layout.activity_appointment), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        TaoLog.Logi(TAG, "------onStart" + hasSurface);
        // Shown while the camera opens; the thread started in initCameraAndStartPreview dismisses
        // it when opening ends.
        decodeResultHandler.showOpenCameraDialog();
        // A new CameraManager is made on every start because onStop sets the field to null.
        cameraManager = new CameraManager(getActivity().getApplicationContext());

        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            initCameraAndStartPreview();
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore
            // surfaceCreated() won't be called, so init the camera here.
        } else {
            TaoLog.Logi(TAG, "------addCallback");
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(surfaceHolderCallback);
            surfaceHolder
                    .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


    }

    @Override
    public void onResume() {

        super.onResume();


        // On first start scaningPause is false, so capture begins. If the camera isn't open yet,
        // startReceptFramePreviewCallback does nothing.
        if (!scaningPause) {
            startReceptFramePreviewCallback();
        }
        TaoLog.Logi(TAG, "------Resume");

    }

    @Override
    public void onPause() {
        TaoLog.Logi(TAG, "------onPause");

        // Pending decode tasks are cancelled before capture pauses, so no late success or failure
        // callback restarts frames while paused.
        mBarcodeDecodeManager.cancelAllDecodeTask();
        pauseReceptFramePreviewCallback();//PAUSE 的时候主动停掉所有取帧
        TaoLog.Logi(TAG, "------onPause end");
        super.onPause();
    }

    @Override
    public void onStop() {

        // Holds the same lock as the camera-opening thread, so the driver cannot be closed while
        // it is still being opened.
        synchronized (this) {
            closeCameraDriver();
            cameraManager = null;
        }
        TaoLog.Logi(TAG, "------cameraManager.closeDriver end");
        // The callback is only removed when no surface exists. When the surface survives,
        // hasSurface stays true and the next onStart opens the camera directly.
        if (!hasSurface) {

            SurfaceHolder surfaceHolder = previewView.getHolder();

            surfaceHolder.removeCallback(surfaceHolderCallback);

        }
        super.onStop();
    }

    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // do nothing

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            TaoLog.Logi(TAG, "------ WARNING *** surfaceCreated() ");

            if (holder == null) {
                TaoLog.Loge(TAG,
                        "----- WARNING *** surfaceCreated() gave us a null surface!");
            }
            // hasSurface is set before opening, so a later onStart knows the surface is ready.
            if (!hasSurface) {
                hasSurface = true;

            }
            // Calling this again is harmless: initCamera returns early if the camera is already
            // open.
            initCameraAndStartPreview();


        }


        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }
    };
    boolean flag;
    private ShouldPausePreviewCallback previewCallback = new ShouldPausePreviewCallback();

    /**
     * View ids are compared with ids looked up by name, so each branch matches the views bound in
     * initViews.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == KakaLibResourceUtil.getIdByName(getActivity(),
                    "imageButtonInfo", R.style.line_black_a_style)) {
                decodeResultHandler.showScanHelpDialog();
            } else if (viewId == KakaLibResourceUtil.getIdByName(getActivity(),
                    "imageButtonScanTorch", R.style.line_white_style)) {
                torchButtonClick(view);
            } else if (viewId == KakaLibResourceUtil.getIdByName(
                    getActivity(),
                    "buttonShowHuoYanAD", R.style.InputDialog)) {

                decodeResultHandler.showHuoYanAD();

            }
        }
    };

    /**
     * Frames are decoded only while currentPreviewMode is MODE_BAR_CODE_DECODE, its initial value.
     */
    private enum PreviewMode {
        MODE_PREVIEW,//预览模式（预览帧做为背景图就可以了哦）
        MODE_BAR_CODE_DECODE,//实时解码模式(包括办码和二维码)
        MODE_POSTER_DECODE,//海报抓拍模式（加了水印对准才能截图）
        MODE_FILE_PICK_DECODE//用户从SD卡加载图片（相册图片和webp）

    }

    private void initViews(View view) {

        previewView = (SurfaceView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "preview_view", R.style.head));
        barCodeScanView = (KakaLibBarCodeScanView) view.findViewById(KakaLibResourceUtil.getIdByName(
                getActivity(), "barCodeScanView", R.style.login_line_h));
        imageViewLock = (CameraLocateView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "imageViewLock", R.style.line_style));
        // Links the lock overlay to the scan box view, which lockTargetArea later draws into.
        imageViewLock.setBoxView(barCodeScanView);

        imageButtonScanTorch = (ImageButton) view.findViewById(KakaLibResourceUtil.getIdByName(
                getActivity(), "imageButtonScanTorch", R.style.line_white_style));
        // The tag holds the current torch state as a Boolean. It starts as false, and
        // torchButtonClick reads it to pick the opposite setting.
        imageButtonScanTorch.setTag(false);
        imageButtonScanTorch.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                "scan_flashlight_normal", R.drawable.bubble_selfcheckout));


        imageButtonScanTorch.setOnClickListener(buttonClickListener);
        View imageButtonInfo = view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "imageButtonInfo", R.style.line_black_a_style));
        imageButtonInfo.setOnClickListener(buttonClickListener);

        mNav = (KakaTopNavView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "navCaptureFragment", R.style.PopupAnimation));
        mNav.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left navigation button acts as the activity's back action.
                getActivity().onBackPressed();
            }
        });
        buttonShowHuoYanAD = (Button) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "buttonShowHuoYanAD", R.style.InputDialog));
        buttonShowHuoYanAD.setOnClickListener(buttonClickListener);
    }

    /**
     * 初始化并启动摄像头预览
     */
    private void initCameraAndStartPreview() {
        TaoLog.Logd(TAG, "initCameraAndStartPreview");


        // Opening the camera and starting the preview run off the UI thread. This thread holds
        // the fragment lock meanwhile, so onStop cannot close or clear cameraManager in between.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // cameraManager may be set to null by onStop, so it is checked again under the
                // lock before preview starts.
                synchronized (CaptureCodeFragment.this) {
                    initCamera(previewView.getHolder());// 初始化摄像头
                    TaoLog.Logd(TAG, "initCamera" + scaningPause);
                    if (cameraManager != null && cameraManager.isOpen()) {
                        cameraManager.startPreview();
                    }
                }
                TaoLog.Logd(TAG, "scaningPause" + scaningPause);
                // Runs whether or not opening worked, so the opening dialog never stays up after a
                // failure.
                decodeResultHandler.dismissOpenCameraDialog();
            }
        }).start();

    }

    private void displayFrameworkBugMessageAndExit() {
        // Posted to the UI thread because it is reached from the camera-opening thread. The OK
        // button and cancel both use FinishListener.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder((getActivity()));
                dialog.setTitle(getString(KakaLibResourceUtil.getStringIdByName(getActivity(),
                        "app_name", cn.sharesdk.R.string.ssdk_website)));

                dialog.setMessage(getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "msg_camera_framework_bug", cn.sharesdk.R.string.ssdk_google_plus_client_inavailable)));
                dialog.setPositiveButton(android.R.string.ok, new FinishListener(
                        getActivity()));
                dialog.setOnCancelListener(new FinishListener(getActivity()));
                dialog.show();
            }
        });
    }

    private void setStatus(String statusText) {
        // The status view is looked up on each call. Any exception, such as getView() returning
        // null once the view is gone, is caught and printed.
        try {
            TextView textViewStatus = ((TextView) getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                    "textViewStatus", R.style.map_popwindow_anim_style)));
            textViewStatus.setText(statusText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void lockTargetArea(DecodeResult decodeResult) {
        TaoLog.Logd(TAG, "lockTargetArea start");
        // Converts the result's x, y, width and height into edges. For example, x=100, y=50,
        // width=200, height=80 gives left 100, right 300, top 50, bottom 130.
        Rect roi = new Rect();
        roi.left = decodeResult.x;
        roi.right = decodeResult.x + decodeResult.width;
        roi.top = decodeResult.y;
        roi.bottom = decodeResult.y + decodeResult.height;
        TaoLog.Logd(TAG, "lockTargetArea to rect " + roi);
        // The resolution is passed first so the overlay can place frame coordinates on screen.
        imageViewLock.setCameraResolution(cameraManager.getCameraResolution());
        imageViewLock.setRects(roi);
        TaoLog.Logd(TAG, "lockTargetArea end");

    }

    private void torchButtonClick(View v) {
        // use a separate thread to make ui not block

        final Boolean newTorchSetting = !((Boolean) v.getTag());
        // Disabling the button stops a second tap from reading a stale tag while the worker thread
        // is still running.
        v.setEnabled(false);// 设置未允许点击，直到设置完成才重新设置为可点击
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaoLog.Logd("TAG", "start set flashLight");
                cameraManager.setTorch(newTorchSetting);
                TaoLog.Logd("TAG", "end set flashLight");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        v.setTag(newTorchSetting);
                        if (newTorchSetting) {
                            imageButtonScanTorch.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                                    "scan_flashlight_effect", R.drawable.bubble));
                        } else {
                            imageButtonScanTorch
                                    .setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "scan_flashlight_normal", R.drawable.bubble_selfcheckout));
                        }
                        v.setEnabled(true);// 允许点击
                    }
                });

            }
        }).start();

    }

    static final String CAMERA_OPENING = "CAMERA_OPENING";


    private void initCamera(SurfaceHolder surfaceHolder) {
        Log.w(TAG, "------initCamera() called");

        // Throws instead of returning so a missing holder is not silently ignored.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager == null) {
            // Null means onStop has already cleared it, so the camera is not opened.
            return;
        }

        // Open requests can come from both onStart and surfaceCreated, so the second one returns
        // here.
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "------initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {

            cameraManager.openDriver(surfaceHolder);

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }

    }

    private void closeCameraDriver() {
        // The preview is stopped before the driver closes. When the camera is not open, nothing
        // happens, so repeated calls are harmless.
        if (cameraManager != null && cameraManager.isOpen()) {
            TaoLog.Logi(TAG, "--->?call stopCurrentMode");
            cameraManager.stopPreview();
            TaoLog.Logi(TAG, "--->?call stopPreview");
            cameraManager.closeDriver();
            TaoLog.Logi(TAG, "--->?call closeDriver");
        }
    }

    /**
     * 开始向camera 接收数据帧(请确保执行次方法前调用 cameraManager.openDriver(surfaceHolder)
     * <p/>
     * 用于预览，扫描前调用
     */
    void startReceptFramePreviewCallback() {// 预览模式
        TaoLog.Logd(TAG, "====startReceptFramePreviewCallback");
        TaoLog.Logd(TAG, "====cameraManager != null" + (cameraManager != null) + "cameraManager.isOpen()" + cameraManager.isOpen());
        if (cameraManager != null && cameraManager.isOpen()) {
            TaoLog.Logd(TAG, "====cameraManager != null && cameraManager.isOpen()");
            // Cleared before the frame request, so onPreviewFrame accepts the frame that comes
            // back.
            scaningPause = false;
            requestOneFramePreviewCallback();
            // The scan box is shown on the UI thread because this method is also called from the
            // result handler's callback.
            getActivity()
                    .runOnUiThread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    TaoLog.Logd(
                                            TAG,
                                            "=========barCodeScanView.getVisibility()"
                                                    + barCodeScanView
                                                    .getVisibility());
                                    barCodeScanView.setVisibility(View.VISIBLE);
                                    barCodeScanView
                                            .requestLayout();
                                    TaoLog.Logd(
                                            TAG,
                                            "=========end barCodeScanView.getVisibility()"
                                                    + barCodeScanView
                                                    .getVisibility());
                                }
                            });
        }
    }

    private void requestOneFramePreviewCallback() {
        // Registers previewCallback for the next frame. decodeFailed and
        // startReceptFramePreviewCallback call it to keep frames coming.
        cameraManager.requestPreviewFrame(previewCallback);
    }

    void pauseReceptFramePreviewCallback() {
        // Set first, so any frame already on its way is dropped by ShouldPausePreviewCallback even
        // before the callback is cleared below.
        scaningPause = true;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                barCodeScanView.setVisibility(View.INVISIBLE);
            }
        });
        if (cameraManager != null && cameraManager.isOpen()) {
            // Passes null in place of previewCallback.
            cameraManager.requestPreviewFrame(null);
        }
    }

    /**
     * Sends accepted preview frames to the decoder as a centered square of the frame.
     */
    private class ShouldPausePreviewCallback implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            /*
             * 严格控制流程
			 */
            if (!scaningPause && currentPreviewMode == PreviewMode.MODE_BAR_CODE_DECODE  && cameraManager != null && cameraManager.isOpen()) {
                TaoLog.Logi(TAG, " onPreviewFrame");

                try {
                    Camera.Size previewSize = camera.getParameters().getPreviewSize();
                    TaoLog.Logi(TAG, "previewSize=" + previewSize.width + "," + previewSize.height);
                    YuvImage yuvimage = new YuvImage(data, camera.getParameters().getPreviewFormat(),
                            previewSize.width, previewSize.height, null);
                    // The square is centered horizontally. For a 1280x720 preview, marginX =
                    // (1280-720)/2 = 280 and lowerLength = 720, giving the rect (280, 0, 1000,
                    // 720).
                    int marginX = Math.abs((previewSize.width - previewSize.height) / 2);
                    int marginY = 0;
                    // Integer division rounds down to a multiple of 8. A shorter side of 500 gives
                    // 496.
                    int lowerLength = (Math.min(previewSize.width, previewSize.height)) / 8 * 8;// 边长对齐到8的倍数

                    Rect rect = new Rect(marginX, marginY, marginX + lowerLength, marginY + lowerLength);
                    // The decode result reaches barcodeCallback, which either requests the next
                    // frame or pauses capture.
                    mBarcodeDecodeManager.decodeYuvImage(yuvimage, rect, barcodeCallback, KakaDecode.KaKaDecodeSupportType.KaKaDecodeSupportTypeBarAndQRCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }
}
