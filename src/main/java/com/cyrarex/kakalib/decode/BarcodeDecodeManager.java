/*
 * Runs image decodes (camera YUV frames, QR bitmaps, poster JPEG features) as AsyncTasks on one
 * shared executor and reports each through a BarcodeDecodeCallback. Each public decode method
 * wraps its decoder call in an anonymous DefaultDecodeTask and passes it to decode(), which first
 * calls decodeStart, then records the task and queues it. The worker thread only runs the decoder;
 * results and errors come back on the UI thread through onPostExecute and onProgressUpdate. Each
 * of those drops the task from the instance's task list and calls the callback only while the task
 * is not cancelled, so cancelAllDecodeTask silences pending callbacks.
 */
package com.cyrarex.kakalib.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.taobao.util.TaoLog;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.decode.util.KakaPosterScanningEngine;

import java.util.ArrayList;

/**
 * 功能描述:条形码识别任务执行管理器,提供不同类型的识别任务执行,以及取消所有任务
 * 
 */
public final class BarcodeDecodeManager {

	/**
	 * Static, so every manager instance shares one executor; it is built on first use.
	 */
	private static AsyncTaskExecInterface taskExec = null;
	
	/** 条形码识别任务 */
	private ArrayList<DefaultDecodeTask<?>> mDefaultDecodeTasks = new ArrayList<DefaultDecodeTask<?>>();
	
	private static AsyncTaskExecInterface getAsyncTaskExecInterface(){
		if(taskExec==null){
			taskExec = new AsyncTaskExecManager().build();
		}
		return taskExec;
	}
	
	/** 默认解码任务,会调用不同的解码实现 */
	private abstract class DefaultDecodeTask<T> extends AsyncTask<Void, Exception, Object> {

		private static final String TAG = "DefaultDecodeTask";
		
		private BarcodeDecodeCallback<T> barcodeCallback;
		public abstract Object decode();

		public BarcodeDecodeCallback<T> getBarcodeCallback() {
			return barcodeCallback;
		}

		@SuppressWarnings("unchecked")
		public void setBarcodeCallback(BarcodeDecodeCallback<?> barcodeCallback) {
			this.barcodeCallback = (BarcodeDecodeCallback<T>)barcodeCallback;
		}

		@Override
		protected Object doInBackground(Void... params) {
			T result = null;
			try {
				 result = (T) decode();
				 if(result == null){
					 Exception e = new NullPointerException("decode result is null");
					 publishProgress(e);
				 }
				 TaoLog.Logi(TAG, "decode()success");
			} catch (Exception e) {
				TaoLog.Loge(TAG, "decode()error" + e.getLocalizedMessage());
				publishProgress(e);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Exception... values) {
			super.onProgressUpdate(values);
			if (getBarcodeCallback() != null) {
				Exception e = null;

				if (values != null && values.length > 0) {
					e = values[0];
				}
				// Removal happens before the callback, so a callback that starts a new decode does
				// not see this task still listed.
				mDefaultDecodeTasks.remove(this);
				// A task cancelled by cancelAllDecodeTask may still finish; this check keeps its
				// failure from reaching the callback.
				if(!isCancelled()){
					getBarcodeCallback().decodeFailed(e);
				}
			}
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			mDefaultDecodeTasks.remove(this);
			// A null result was already reported as failure in doInBackground, so it is ignored
			// here.
			if ((getBarcodeCallback() != null) && (object != null)) {
				T result = (T) object;
				TaoLog.Logi(TAG, "callback decodeSuccess success");
				if(!isCancelled()){
					getBarcodeCallback().decodeSuccess(result);
				}
			}
		}
	}
	
	/**
	 * 对图像进行解码,同时会检查需要解码的格式
	 * 
	 * @param yuvImage
	 * @param rect
	 * @param barcodeCallback
	 * @param supportType 需要解码的类型
	 */
	public void decodeYuvImage(final YuvImage yuvImage, final Rect rect, BarcodeDecodeCallback<?> barcodeCallback,
			final KakaDecode.KaKaDecodeSupportType supportType) {

		DefaultDecodeTask<DecodeResult> decodeTask = new DefaultDecodeTask<DecodeResult>() {

			@Override
			public DecodeResult decode() {
				return KakaDecode.yuvcodeDecode(yuvImage, rect,  supportType);
			}
		};
		// The callback is not typed to DecodeResult, so a callback of the wrong type only fails
		// when the result is cast.
		decode(decodeTask, barcodeCallback);

	}
	
	/**
	 * 对二维码图片解码
	 * 
	 * @param bitmap
	 * @param barcodeCallback
	 */
	public void decodeQRBitmap(final Bitmap bitmap, BarcodeDecodeCallback<?> barcodeCallback) {

		DefaultDecodeTask<DecodeResult> decodeTask = new DefaultDecodeTask<DecodeResult>() {

			@Override
			public DecodeResult decode() {
				return KakaDecode.codeDecodePictureWithQr(bitmap);
			}
		};
		decode(decodeTask, barcodeCallback);

	}
	
	
	/**
	 * 扫描海报
	 * 
	 * @param jpgstream
	 * @param imgWidth
	 * @param imgHeight
	 * @param barcodeCallback
	 */
	public void decodePoster(final byte[] jpgstream,final int imgWidth,final int imgHeight, BarcodeDecodeCallback<?> barcodeCallback) {

		// Unlike the other two decoders, this result is a String: the Base64 poster feature, which
		// is empty when the input is empty.
		DefaultDecodeTask<String> decodeTask = new DefaultDecodeTask<String>() {

			@Override
			public String decode() {
				return KakaPosterScanningEngine.getPosterFeature(jpgstream, imgWidth, imgHeight);
			}
		};
		decode(decodeTask, barcodeCallback);
		
	}
	
	
	
	



	/**
	 * 异步执行解码任务
	 * @param decodeTask
	 * @param barcodeCallback
	 */
	private void decode(DefaultDecodeTask<?> decodeTask, BarcodeDecodeCallback<?> barcodeCallback)
	{
		// decodeStart runs on the calling thread, before the task is queued.
		if(barcodeCallback!=null){
			barcodeCallback.decodeStart();
		}
		
		if(decodeTask!=null){
			decodeTask.setBarcodeCallback(barcodeCallback);
			mDefaultDecodeTasks.add(decodeTask);
			// Recorded before execution so cancelAllDecodeTask can reach tasks that are queued or
			// running.
			getAsyncTaskExecInterface().execute(decodeTask);
		}else{
			barcodeCallback.decodeFailed(new NullPointerException("DefaultDecodeTask is null"));
		}
		
		
	}

	
	
	public void cancelAllDecodeTask(){
		
		if(mDefaultDecodeTasks!=null){
			for (DefaultDecodeTask<?> mDefaultDecodeTask : mDefaultDecodeTasks) {
				if(mDefaultDecodeTask!=null){
					// Passing true lets the worker thread be interrupted if running; the
					// isCancelled checks then suppress the callbacks.
					mDefaultDecodeTask.cancel(true);
				}
			}
		}
	}
	
	
}
