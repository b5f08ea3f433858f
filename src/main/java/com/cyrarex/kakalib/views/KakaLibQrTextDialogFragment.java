/*
 * Shows the text decoded from a QR code, with a fixed text icon and a button that copies the text.
 * The text travels in the arguments Bundle under the key "text" and is read into mText when the
 * view is built. It is then handed to KaKaLibUtils.setTextViewFilterUrl for display, while the
 * copy button uses the same unmodified mText. The click method required by View.OnClickListener
 * does nothing.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

public class KakaLibQrTextDialogFragment extends KaDialogFragment implements
		View.OnClickListener {

	public static KakaLibQrTextDialogFragment newInstance(String text) {
		KakaLibQrTextDialogFragment f = new KakaLibQrTextDialogFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		f.setArguments(args);
		return f;

	}

	/**
	 * Set in onCreateView; the copy listener reads it only when clicked, after the view exists.
	 */
	private String mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mText = getArguments().getString("text");
		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(
				getActivity(), "kakalib_dialog_qr_text_result",
				R.layout.activity_base), container, false);
		ImageView qrTypeImg = (ImageView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "qr_product_img",
						R.id.qr_product_img));
		qrTypeImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
				getActivity(), "text_icon", R.drawable.business_rebate_n));
		TextView qrContent = (TextView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "dailog_qr_content",
						R.id.dailog_qr_content));
		KaKaLibUtils.setTextViewFilterUrl(getActivity(), qrContent, mText);
		ImageButton qrTextCopy = (ImageButton) v
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
						"qr_text_copy", R.id.qr_text_copy));
		qrTextCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies mText exactly as it was passed in, whatever setTextViewFilterUrl did to
				// the displayed text, then confirms with a short toast.
				cm.setText(mText);
				ToastUtil.toastShortMsg(KakaLibResourceUtil.getStringIdByName(
						getActivity(), "copyed", cn.sharesdk.R.string.ssdk_tencentweibo));
			}
		});
		return v;
	}

	@Override
	public void onClick(View view) {

	}
}
