/*
 * Shows a static scan help dialog inflated from a layout, with no data of its own. newInstance
 * sets no arguments, so getArguments() would return null, and the click method does nothing.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibScanHelpDialogFragment extends KaDialogFragment {

	public static KakaLibScanHelpDialogFragment newInstance() {
		KakaLibScanHelpDialogFragment kakaLibProductMsgDialogFragment = new KakaLibScanHelpDialogFragment();
		return kakaLibProductMsgDialogFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_scan_help_dialog",
						R.layout.activity_scan_to_shop_home), container, false);
		return v;
	}

	@Override
	public void onClick(View v) {

	}
}
