/*
 * Shows the result of scanning a QR code that holds a URL. The dialog displays the URL in blue, a
 * copy button, a status line, and icons that report whether the URL is safe. onCreateView builds
 * the view, keeps the status views in fields, and puts the dialog into the checking state. The
 * caller later passes the lookup result to updateStatusUrlResult, which stops the loading
 * animation and shows one of three outcomes. Both update methods use the saved view fields, so
 * onCreateView must have run first, and onClick opens the URL in the browser.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.taobao.util.TaoLog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.api.beans.DBarcodeSafeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

/**
 * @FileName KakaLibQRUrlDialogFragment.java
 */
public class KakaLibQRUrlDialogFragment extends KaDialogFragment {

	public static KakaLibQRUrlDialogFragment newInstance(String url) {
		KakaLibQRUrlDialogFragment f = new KakaLibQRUrlDialogFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;

	}

	/**
	 * Read from the arguments in onCreateView; both the copy button and onClick use it.
	 */
	private String url;
	private TextView qrURlSafeStatusTextView;
	private ImageView qrUrlImg;
	private ImageView qrUrlSafeStatusImageView;
	private ImageView loadingImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		url = getArguments().getString("url");
		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(
				getActivity(), "kakalib_dialog_qr_url_result",
				R.layout.activity_capture), container, false);
		qrUrlImg = (ImageView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "qr_url_icon", R.id.qr_url_icon));
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
				getActivity(), "text_icon", R.drawable.business_rebate_n));
		qrUrlSafeStatusImageView = (ImageView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "qr_url_icon_safe_status",
						R.id.qr_url_icon_safe_status));
		// Stays hidden until a result arrives that is not black-listed.
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

		loadingImageView = (ImageView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "loadingImageView",
						R.id.loadingImageView));
		TextView qrUrlTextView = (TextView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "dailog_qr_content",
						R.id.dailog_qr_content));
		qrUrlTextView.setText(url);
		qrUrlTextView.setTextColor(Color.BLUE);
		qrURlSafeStatusTextView = (TextView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "dailog_qr_url_status",
						R.id.dailog_qr_content_status));
		ImageButton qrTextCopy = (ImageButton) v
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
						"qr_text_copy", R.id.qr_text_copy));
		qrTextCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw URL string through the text-only android.text clipboard API, then
				// confirms with a short toast.
				cm.setText(url);
				ToastUtil.toastShortMsg(KakaLibResourceUtil.getStringIdByName(
						getActivity(), "copyed", cn.sharesdk.R.string.ssdk_tencentweibo));
			}
		});

		// The dialog starts in the checking state, so the loading animation runs as soon as it
		// appears.
		updateStatusChecking();

		return v;
	}

	/**
	 * 显示检测中
	 */
	@SuppressLint("ResourceAsColor")
	public void updateStatusChecking() {
		qrURlSafeStatusTextView.setText("正在检测网址是否安全");
		qrURlSafeStatusTextView
				.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(),
						"kakalib_color_gray", R.raw.loading_coffee));
		loadingImageView.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView
				.getDrawable();
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		animationDrawable.start();
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
				getActivity(), "kakalib_url_web_icon",
				R.drawable.bg_robot_service_bubble));
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

	}

	/**
	 * 显示url的结果
	 */
	@SuppressLint("ResourceAsColor")
	public void updateStatusUrlResult(DBarcodeSafeResult dBarcodeSafeResult) {
		loadingImageView.setVisibility(View.GONE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView
				.getDrawable();
		animationDrawable.stop();
		// The black check comes first, so a result flagged both black and white is shown as
		// malicious. Otherwise a white result gives the trusted icon and text, and anything else
		// gives the unknown icon and a caution message.
		if (dBarcodeSafeResult.isUrlBlack()) {
			qrURlSafeStatusTextView.setText("该网址是恶意网址，会带来安全风险，请不要访问。");
			qrURlSafeStatusTextView.setTextColor(Color.RED);
			qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
					getActivity(), "kakalib_url_black_icon",
					R.drawable.bg_circular_vip_s));
			qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
		} else {
			qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
					getActivity(), "kakalib_url_web_icon",
					R.drawable.bg_robot_service_bubble));
			// This image is visible in both non-black cases; only the picture it shows differs.
			qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
			TaoLog.Logd("TAG", "getActivity() ==" + getActivity());
			qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil
					.getColorByName(getActivity(), "kakalib_color_gray",
							R.raw.loading_coffee));
			if (dBarcodeSafeResult.isUrlWhite()) {
				qrURlSafeStatusTextView.setText("可信任安全网址");
				qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil
						.getDrawableIdByName(getActivity(),
								"kakalib_url_white",
								R.drawable.blue_point));
			} else {
				qrURlSafeStatusTextView.setText("非淘宝网址，请谨慎访问");
				qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil
						.getDrawableIdByName(getActivity(),
								"kakalib_url_unknown",
								R.drawable.bg_circular_white_s));
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Runs the parent click handling first, then opens the stored URL in the browser.
		super.onClick(v);
		KaKaLibUtils.openAnUrlByBrowser(getActivity(), url);

	}
}
