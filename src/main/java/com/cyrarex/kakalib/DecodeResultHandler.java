/*
 * Routes each decoded scan to its follow-up. Bar codes go to a product lookup. QR URLs are opened
 * or sent for a safety check. Other QR text is shown in a dialog or passed to a callback. Results
 * and failures appear as dialog fragments under a few fixed tags, and most show methods clear
 * their tag with dismissDialog before showing under it. Dialog dismiss and cancel callbacks hand
 * control back through DecodeResultHandlerCallback. The two request listeners are fields shared by
 * every request, and they switch to the UI thread before touching dialogs.
 */
package com.cyrarex.kakalib;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.chardet.StringUtils;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;
import android.view.View;

import cn.sharesdk.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KaKaLibAsyncDataListener;
import com.cyrarex.kakalib.api.KaKaLibTaoBaoAsyncDataListener;
import com.cyrarex.kakalib.api.beans.DBarcodeSafeResult;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibHuoyanADDialogFragment;
import com.cyrarex.kakalib.views.KakaLibInitAnimDialogFragment;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductNotInServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibScanHelpDialogFragment;
import com.cyrarex.kakalib.views.KakaLibServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.cyrarex.kakalib.views.UgcWillUpdateDialog;

public class DecodeResultHandler {
	private static final String TAG = "DecodeResultHandler";
	/**
	 * Tag shared by the loading, QR URL and network-error dialogs, so showing any one of them
	 * first dismisses whichever of them is up.
	 */
	private static final String REQUEST_PRODUCT = "requestProduct";
	private static final String SCAN_HELP = "SCAN_HELP";
	private static final String TAG_HUOYAN_AD = "tag_huoyan_ad";

	/**
	 * Tag for result dialogs (QR text, server error, no-price, will-update); hasAnyDialog checks
	 * it together with the request, help and ad tags.
	 */
	private static final String CODE_RESULT_FRAGMENT = "CODE_RESULT_FRAGMENT";

	/**
	 * May stay null, in which case qrRawContentCallback does nothing with the content.
	 */
	private QRCodeRawContentParseCallback qrCodeRawContentParseCallback;

	/**
	 * Set by showQRUrlDialog and read by qrRequestAsyncDataListener on the UI thread to show the
	 * safety-check outcome; only the most recent URL dialog is held.
	 */
	private KakaLibQRUrlDialogFragment qrUrlMsgDialogFragment;

	public void setQrCodeRawContentParseCallback(
			QRCodeRawContentParseCallback qrCodeRawContentParseCallback) {
		this.qrCodeRawContentParseCallback = qrCodeRawContentParseCallback;
	}

	public void setDecodeResultHandlerCallback(DecodeResultHandlerCallback decodeResultHandlerCallback) {
		this.decodeResultHandlerCallback = decodeResultHandlerCallback;
	}

	/**
	 * Optional; requestNewFrame and recoverScanMode do nothing while it is null.
	 */
	private DecodeResultHandlerCallback decodeResultHandlerCallback;
	/**
	 * Captured once in the constructor; most fragment manager lookups and UI-thread posts below go
	 * through it.
	 */
	private FragmentActivity mContext;
	private CaptureCodeFragment mCaptureCodeFragment;

	/**
	 * The fragment must already be attached, since getActivity returns null before attachment and
	 * mContext is never refreshed afterwards.
	 */
	public DecodeResultHandler(CaptureCodeFragment captureCodeFragment) {
		mCaptureCodeFragment = captureCodeFragment;
		mContext = mCaptureCodeFragment.getActivity();
	}

	/**
	 * Any type value other than the two handled asks for a new frame, so scanning continues.
	 */
	public void handleDecodeResult(final DecodeResult result) {
		TaoLog.Logi(TAG, "result:" + result);
		// type 0 is a bar code, type 1 a QR code
		if (result.type == 0) {
			handleBarCodeDecodeResult(result);
		} else if (result.type == 1) {
			handleQRCodeDecodeResult(result);
		} else {
			requestNewFrame();
		}
	}

	/**
	 * A URL that isSafeUrl accepts is opened directly, and a new frame is requested only if that
	 * launch reports failure. Any other URL starts an async safety check, whose ApiID goes to the
	 * dialog so cancelling can abort it. Non-URL content goes either to the text dialog or to the
	 * raw-content callback, depending on KaKaLibConfig.needQRTextDialog.
	 */
	private void handleQRCodeDecodeResult(DecodeResult result) {
		TaoLog.Logi(TAG, "result.type == CodeType.QR");
		String strCode = result.strCode;
		if (KaKaLibUtils.isHttpUrl(strCode)) {
			if (KaKaLibConfig.needQRSafeCheckFromKakaServer) {
				// Clears any loading or earlier URL dialog before either branch below.
				dismissDialog(REQUEST_PRODUCT);
				if (KaKaLibUtils.isSafeUrl(strCode, mContext)) {
					boolean success = KakaLibCallTaoBaoClientUtil
							.goTaobaoClientItemDetailActivity(mContext, strCode);
					if (!success) {
						requestNewFrame();
					}
				} else {
					// The returned ApiID lets the URL dialog's cancel callback abort this check.
					ApiID apiID = KaKaLibApiProcesser.asyncCheckUrlIsSafe(
							strCode, qrRequestAsyncDataListener);
					showQRUrlDialog(apiID, strCode);
				}
			}
		} else {
			if (KaKaLibConfig.needQRTextDialog) {
				showQRText(result);
			} else {
				qrRawContentCallback(result);
			}
		}
	}

	/**
	 * Without a network the lookup is skipped and an error dialog is shown. Otherwise the code is
	 * normalised, handed to the shared product listener, and a loading dialog tied to the
	 * request's ApiID is shown.
	 */
	private void handleBarCodeDecodeResult(DecodeResult result) {
		if (!NetWork.isNetworkAvailable(KaKaLibApplication
				.getKakaLibApplicationContext())) {
			showNetWorkErrorDialog();
		} else {
			ImagePoolBinder mImageBinder = new ImagePoolBinder(getClass().getName(),
					(Application) KaKaLibApplication
							.getKakaLibApplicationContext(), 1, 0);
			mImageBinder.showProgress(true);
			// drop the leading zero of 13- and 8-digit codes
			if ((result.strCode.length() == 13 || result.strCode.length() == 8)
					&& result.strCode.indexOf("0") == 0) {
				result.strCode = result.strCode.substring(1);
			}
			// The listener is one shared field, so the code it reports in its dialogs is that of
			// the latest request.
			productMessageAsyncDataListener.setStrCode(result.strCode);
			TaoLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");

			ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode4Taobao(result.type,
					result.strCode, productMessageAsyncDataListener);

			// Shown after the request starts because its click and cancel paths need the ApiID.
			showRequestDialog(apiID);
		}
	}

	/**
	 * Converts the safety-check payload to DBarcodeSafeResult on the delivering thread, then
	 * updates the URL dialog on the UI thread.
	 */
	private AsyncDataListener qrRequestAsyncDataListener = new KaKaLibAsyncDataListener() {
		@Override
		public void onDataArrive(ApiResult apiResult) {
			super.onDataArrive(apiResult);
			JSONObject jsonObj = getApiResponse().data;
			final DBarcodeSafeResult dBarcodeSafeResult = JSON.toJavaObject(
					jsonObj, DBarcodeSafeResult.class);
			TaoLog.Logi(TAG, "isSafeResult" + dBarcodeSafeResult);
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					qrUrlMsgDialogFragment.updateStatusUrlResult(dBarcodeSafeResult);

				}
			});
		}
	};

	/**
	 * Turns a bar-code lookup response into the next screen. A null or unsuccessful apiResult
	 * gives a long toast. A response whose success flag is false gives an error dialog carrying
	 * errInfo, or a resource message when errInfo is empty. On success, resultCode 0 leads to the
	 * product page or to an error or no-price dialog, and resultCode 2 leads to the will-update
	 * dialog.
	 */
	private KaKaLibTaoBaoAsyncDataListener productMessageAsyncDataListener = new KaKaLibTaoBaoAsyncDataListener() {
		@Override
		public void onDataArrive(ApiResult apiResult) {
			super.onDataArrive(apiResult);
			if (apiResult != null && apiResult.isSuccess() == true) {
				TaoLog.Logi(TAG, "asyncDataListener onDataArrive");
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getApiResponse().success == true) {
							TaoLog.Logi(TAG, "asyncDataListener onDataArrive success");
							// The loading dialog under REQUEST_PRODUCT is dismissed on both
							// outcomes before the next dialog or activity appears.
							dismissDialog(REQUEST_PRODUCT);
							switch (getApiResponse().resultCode) {
								case 0: {
									// A null parse result is logged, and scanning resumes with a
									// new frame instead of a dialog being shown.
									TBBarcodeResult decodeResult = (TBBarcodeResult) getApiResponse().parseObj;
									if (decodeResult == null) {
										TaoLog.Loge(TAG, "decodeResult 竟然空了？");
										requestNewFrame();
										break;
									}
									// Without a keyword the error dialog is shown together with
									// the scanned code.
									if (decodeResult.hasKeyWord() == false) {
										showRequestProductMsgError("发现未知商品条码，我们会尽快收录 ", getApiResponse().strCode);
									} else {
										if (decodeResult
												.hasAnyPrice()) {
											// Scan mode is restored before the product activity
											// starts. The TBBarcodeResult travels as the
											// KEY_OF_PRODUCT extra, so it must be Serializable or
											// Parcelable for putExtra to accept it.
											recoverScanMode();
											Intent intent = new Intent(
													mContext,
													KakaLibProductResultActivity.class);
											intent.putExtra(
													"KEY_OF_PRODUCT",
													decodeResult);
											mContext.startActivity(intent);
										} else {
											showHasNoPriceDialog(decodeResult);
										}
									}
									break;
								}
								case 2: {
									showWillUpdateDialog(getApiResponse().strCode);
									break;
								}
							}
						} else {
							TaoLog.Logi(TAG,
									"asyncDataListener onDataArrive failed");
							dismissDialog(REQUEST_PRODUCT);
							if (StringUtils.isEmpty(getApiResponse().errInfo)) {
								showRequestProductMsgError(mContext
										.getResources()
										.getString(
												KakaLibResourceUtil
														.getStringIdByName(
																mContext,
																"server_error",
																R.string.ssdk_baidutieba_client_inavailable)),
										getApiResponse().strCode);
							} else {
								showRequestProductMsgError(getApiResponse().errInfo, getApiResponse().strCode);
							}
						}
					}

					// Shows the keyword and barcode of a product that has no price. Tapping it
					// searches by the product title, dismiss restores scan mode and cancel asks
					// for a new frame.
					private void showHasNoPriceDialog(final TBBarcodeResult decodeResult) {
						dismissDialog(CODE_RESULT_FRAGMENT);
						KakaLibProductNotInServerErrorDialogFragment hasNoPriceAboutProductDialogFragment =
								KakaLibProductNotInServerErrorDialogFragment.newInstance(decodeResult.getKeyword(), decodeResult.getBarcode());
						hasNoPriceAboutProductDialogFragment
								.setKaCallback(new IKaDialogCallback() {
									@Override
									public void onDismiss() {
										recoverScanMode();
									}

									@Override
									public void onCancel() {
										requestNewFrame();
									}
								});
						hasNoPriceAboutProductDialogFragment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(mContext, decodeResult.getTitle());
							}
						});

						hasNoPriceAboutProductDialogFragment.show(
								mContext.getSupportFragmentManager(),
								CODE_RESULT_FRAGMENT);
					}

					// Shows strMSg with the scanned code in the server-error dialog under
					// CODE_RESULT_FRAGMENT, replacing any result dialog already there.
					private void showRequestProductMsgError(String strMSg,
															String strCode) {
						dismissDialog(CODE_RESULT_FRAGMENT);
						KakaLibServerErrorDialogFragment kakaLibServerErrorDialogFragment = KakaLibServerErrorDialogFragment.newInstance(strMSg, strCode);
						kakaLibServerErrorDialogFragment
								.setKaCallback(new IKaDialogCallback() {
									@Override
									public void onDismiss() {
										recoverScanMode();
									}

									@Override
									public void onCancel() {
										requestNewFrame();
									}
								});
						kakaLibServerErrorDialogFragment.show(
								mContext.getSupportFragmentManager(),
								CODE_RESULT_FRAGMENT);
					}
				});
			} else {
				// Shows a long toast built from the net_error string resource.
				ToastUtil.toastLongMsg(KakaLibResourceUtil.getStringIdByName(mContext, "net_error", R.string.ssdk_laiwang_client_inavailable));
			}
		}
	};

	/**
	 * Receives non-URL QR content when the text dialog is turned off.
	 */
	private void qrRawContentCallback(DecodeResult result) {
		if (qrCodeRawContentParseCallback != null) {
			qrCodeRawContentParseCallback.parseSuccess(result);
		}
	}

	private void requestNewFrame() {
		if (decodeResultHandlerCallback != null) {
			decodeResultHandlerCallback.requestNewFrame();
		}
	}

	private void recoverScanMode() {
		if (decodeResultHandlerCallback != null) {
			decodeResultHandlerCallback.recoverScanMode();
		}
	}

	/**
	 * Shows the URL under REQUEST_PRODUCT and keeps the dialog in qrUrlMsgDialogFragment for the
	 * safety result. Cancelling aborts the check through apiID and asks for a new frame, while
	 * dismiss restores scan mode.
	 */
	private void showQRUrlDialog(final ApiID apiID, String strCode) {
		dismissDialog(REQUEST_PRODUCT);
		qrUrlMsgDialogFragment = KakaLibQRUrlDialogFragment
				.newInstance(strCode);
		qrUrlMsgDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {
				recoverScanMode();
			}

			@Override
			public void onCancel() {
				ApiRequestMgr.getInstance().cancelConnect(apiID);
				requestNewFrame();
			}
		});

		qrUrlMsgDialogFragment.show(mContext.getSupportFragmentManager(),
				REQUEST_PRODUCT);
	}

	/**
	 * Here dismissing, not cancelling, asks for a new frame; the cancel callback is empty.
	 */
	private void showNetWorkErrorDialog() {
		dismissDialog(REQUEST_PRODUCT);
		KakaLibTextDialogFragment kakaLibTextDialogFragment = KakaLibTextDialogFragment
				.newInstance("网络不可用，请设置网络");
		kakaLibTextDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {
				requestNewFrame();
			}

			@Override
			public void onCancel() {

			}
		});

		kakaLibTextDialogFragment.show(mContext.getSupportFragmentManager(),
				REQUEST_PRODUCT);
	}

	/**
	 * Both the dialog's click listener and its cancel callback abort the request and ask for a new
	 * frame. Dismiss does nothing here, since the product listener dismisses this dialog itself
	 * when data arrives.
	 */
	private void showRequestDialog(final ApiID apiID) {
		dismissDialog(REQUEST_PRODUCT);
		KakaLibLoadingDialogFragment kakaLibTextDialogFragment = KakaLibLoadingDialogFragment.newInstance();

		kakaLibTextDialogFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiRequestMgr.getInstance().cancelConnect(apiID);
				requestNewFrame();
			}
		});
		kakaLibTextDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {

			}

			@Override
			public void onCancel() {
				ApiRequestMgr.getInstance().cancelConnect(apiID);
				requestNewFrame();
			}
		});

		kakaLibTextDialogFragment.show(mContext.getSupportFragmentManager(), REQUEST_PRODUCT);
	}

	/**
	 * Shows the raw QR text under CODE_RESULT_FRAGMENT; dismiss restores scan mode and cancel
	 * requests a new frame.
	 */
	private void showQRText(final DecodeResult result) {
		dismissDialog(CODE_RESULT_FRAGMENT);
		KakaLibQrTextDialogFragment kakaLibQrTextDialogFragment = KakaLibQrTextDialogFragment
				.newInstance(result.strCode);
		kakaLibQrTextDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {
				recoverScanMode();
			}

			@Override
			public void onCancel() {
				requestNewFrame();
				TaoLog.Logi(TAG, "kakaLibProductMsgDialogFragment cancel");
			}
		});

		kakaLibQrTextDialogFragment.show(mContext.getSupportFragmentManager(),
				CODE_RESULT_FRAGMENT);
	}

	/**
	 * dismissAllowingStateLoss lets this run even after the activity has saved its state, where
	 * plain dismiss would throw. A tag with no fragment is ignored.
	 */
	private void dismissDialog(String dialogTag) {
		DialogFragment dialogFragment = (DialogFragment) mContext.getSupportFragmentManager()
				.findFragmentByTag(dialogTag);
		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * The button requests a new frame while dismiss does nothing, so scanning resumes only through
	 * the button or a cancel.
	 */
	private void showWillUpdateDialog(String strCode) {
		dismissDialog(CODE_RESULT_FRAGMENT);
		UgcWillUpdateDialog productFragment = UgcWillUpdateDialog.newInstance(strCode);
		productFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNewFrame();
			}
		});
		productFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {

			}

			@Override
			public void onCancel() {
				requestNewFrame();
			}
		});
		productFragment.show(mContext.getSupportFragmentManager(),
				CODE_RESULT_FRAGMENT);
	}

	/**
	 * Not among the tags hasAnyDialog checks, so the camera dialog's own dismiss check does not
	 * see itself.
	 */
	private static final String CAMERA_OPENING = "CAMERA_OPENING";

	/**
	 * Not cancelable, so it closes only through dismissOpenCameraDialog. On dismiss it asks for a
	 * frame only when no other tracked dialog is visible.
	 */
	public void showOpenCameraDialog() {
		dismissOpenCameraDialog();
		KakaLibInitAnimDialogFragment kakaLibTextDialogFragment = KakaLibInitAnimDialogFragment
				.newInstance();
		kakaLibTextDialogFragment.setCancelable(false);
		kakaLibTextDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {
				if (!hasAnyDialog()) {
					requestNewFrame();
				}
			}

			@Override
			public void onCancel() {

			}
		});
		kakaLibTextDialogFragment.show(mCaptureCodeFragment.getActivity().getSupportFragmentManager(),
				CAMERA_OPENING);
	}

	/**
	 * Posts to the UI thread so it can be called from any thread. The dialog closes through
	 * startAnimAndDismisDialog, and nothing happens if no fragment is found under the tag.
	 */
	void dismissOpenCameraDialog() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				KakaLibInitAnimDialogFragment kakaLibInitAnimDialogFragment = (KakaLibInitAnimDialogFragment) mContext
						.getSupportFragmentManager()
						.findFragmentByTag(CAMERA_OPENING);
				if (kakaLibInitAnimDialogFragment != null) {
					kakaLibInitAnimDialogFragment.startAnimAndDismisDialog();
					TaoLog.Logd("MainActivity", "dismissOpenCameraDialog");
				}
			}
		});
	}

	/**
	 * Clears every tagged dialog except the ad and pauses frame delivery; the help dialog's
	 * dismiss resumes it.
	 */
	void showScanHelpDialog() {
		dismissDialog(CODE_RESULT_FRAGMENT);
		dismissDialog(REQUEST_PRODUCT);
		dismissDialog(SCAN_HELP);
		mCaptureCodeFragment.pauseReceptFramePreviewCallback();
		KakaLibScanHelpDialogFragment kakaLibScanHelpDialogFragment = KakaLibScanHelpDialogFragment
				.newInstance();
		kakaLibScanHelpDialogFragment.setKaCallback(new IKaDialogCallback() {
			@Override
			public void onDismiss() {
				mCaptureCodeFragment.startReceptFramePreviewCallback();
			}

			@Override
			public void onCancel() {

			}
		});
		kakaLibScanHelpDialogFragment.show(mCaptureCodeFragment.getFragmentManager(), SCAN_HELP);
	}

	/**
	 * Pauses frame delivery while the ad is up. Dismiss restores scan mode, and both the click and
	 * the cancel ask for a new frame.
	 */
	void showHuoYanAD() {
		mCaptureCodeFragment.pauseReceptFramePreviewCallback();
		KakaLibHuoyanADDialogFragment kakaLibScanHelpDialogFragment = new KakaLibHuoyanADDialogFragment();
		kakaLibScanHelpDialogFragment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestNewFrame();
			}
		});
		kakaLibScanHelpDialogFragment.setKaCallback(new IKaDialogCallback() {

			@Override
			public void onDismiss() {
				recoverScanMode();
			}

			@Override
			public void onCancel() {
				requestNewFrame();
			}
		});
		kakaLibScanHelpDialogFragment.show(mCaptureCodeFragment
				.getFragmentManager(), TAG_HUOYAN_AD);
	}

	/**
	 * Counts only visible dialogs under the four tags; CAMERA_OPENING is not among them.
	 */
	public boolean hasAnyDialog() {
		return hasDialog(CODE_RESULT_FRAGMENT) || hasDialog(REQUEST_PRODUCT)
				|| hasDialog(SCAN_HELP) || hasDialog(TAG_HUOYAN_AD);
	}

	/**
	 * A fragment that is found but not visible counts as absent.
	 */
	private boolean hasDialog(String textTag) {
		DialogFragment f = (DialogFragment) mCaptureCodeFragment.getActivity().getSupportFragmentManager()
				.findFragmentByTag(textTag);
		if (f != null && f.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * Receives non-URL QR content when KaKaLibConfig.needQRTextDialog is off.
	 */
	public interface QRCodeRawContentParseCallback {
		void parseSuccess(DecodeResult result);
	}

	/**
	 * requestNewFrame is called after cancels and failures, and recoverScanMode mostly after
	 * result dialogs are dismissed.
	 */
	public interface DecodeResultHandlerCallback {
		void requestNewFrame();

		void recoverScanMode();
	}

}
