/*
 * Shows a full-screen, frameless, translucent promotional dialog with one button. The button
 * either launches a companion app or opens that app's download page in the browser. onCreate picks
 * the style, and onCreateView inflates the layout and stops taps on the dialog body from passing
 * through. onResume then checks whether the package is installed and wires the button to match, so
 * it needs the view to be built already. Every layout, id and string is looked up by name through
 * KakaLibResourceUtil, and a compiled resource id is passed alongside each name.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibHuoyanADDialogFragment extends KaDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the fragment's dialog is created, or the fullscreen
		// translucent theme has no effect.
		setStyle(STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_huoyan_ad_layout", R.layout.activity_delete_order),
				container, false);
		View dialogView = v.findViewById(KakaLibResourceUtil.getIdByName(
				getActivity(), "relativeLayoutHuoyanADBg", R.id.layout_root));
		// Setting any click listener, even null, makes the view clickable, so taps on the dialog
		// body are consumed and don't reach the views behind it.
		dialogView.setOnClickListener(null);
		return v;
	}

	@Override
	public void onResume() {
		Button huoyanDownloadButton = (Button) getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(),
						"buttonDownloadHuoyan", R.id.image_logo));
		// This is checked again on every resume, so coming back after installing the app relabels
		// the button. The click handler uses this captured value and does not check again.
		final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(
				getActivity().getString(
						KakaLibResourceUtil.getStringIdByName(getActivity(),
								"kakalib_kaka_package_name",
								cn.sharesdk.R.string.ssdk_weibo_oauth_regiseter)));
		if (isHuoyanInstalled) {
			huoyanDownloadButton
					.setText(KakaLibResourceUtil.getStringIdByName(
							getActivity(), "kakalib_huoyan_ad_open",
							cn.sharesdk.R.string.ssdk_qzone));
		} else {
			huoyanDownloadButton.setText(KakaLibResourceUtil
					.getStringIdByName(getActivity(),
							"kakalib_huoyan_ad_download",
							cn.sharesdk.R.string.ssdk_wechat));
		}
		huoyanDownloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHuoyanInstalled) {
					KaKaLibUtils.openApp(
							getActivity(),
							getActivity().getString(
									KakaLibResourceUtil.getStringIdByName(
											getActivity(),
											"kakalib_kaka_package_name",
											cn.sharesdk.R.string.ssdk_weibo_oauth_regiseter)));
				} else {
					KaKaLibUtils.openAnUrlByBrowser(
							getActivity(),
							getActivity()
									.getString(
											KakaLibResourceUtil
													.getStringIdByName(
															getActivity(),
															"kakalib_url_huoyan_apk_download",
															cn.sharesdk.R.string.ssdk_instapager_login_html)));
				}
				dismiss();
			}

		});
		super.onResume();
	}
}
