/*
 * Shows a server error dialog with an error message, the scanned product code, and a button that
 * starts a search and closes the dialog. newInstance stores both strings in the arguments Bundle,
 * and onCreateView reads them back into two text views.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibServerErrorDialogFragment extends KaDialogFragment {

	public static KakaLibServerErrorDialogFragment newInstance(String error,
			String productCode) {
		KakaLibServerErrorDialogFragment kakaLibProductMsgDialogFragment = new KakaLibServerErrorDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Error", error);
		bundle.putString("productCode", productCode);
		kakaLibProductMsgDialogFragment.setArguments(bundle);
		return kakaLibProductMsgDialogFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String error = getArguments().getString("Error");
		String productCode = getArguments().getString("productCode");

		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_product_server_error_dialog",
						R.layout.activity_register_success), container, false);
		TextView textViewProductErrorTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorTitle", R.id.textViewProductErrorTitle));
		textViewProductErrorTitle.setText(error);
		TextView textViewProductErrorBarcode = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorBarcode", R.id.textViewProductErrorBarcode));
		textViewProductErrorBarcode.setText(productCode);
		// The button's listener calls the client search helper with null as its second argument,
		// so the product code is not passed along. It then dismisses this dialog.
		v.findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(),
						"buttonProductError2Search",
						R.id.buttonProductError2Search)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KakaLibCallTaoBaoClientUtil
								.goTaobaoClientSearchListActivity(getActivity(),
										null);
						dismiss();
					}
				});
		return v;
	}

	/**
	 * Overridden with an empty body, so this dialog adds no action of its own to the base click
	 * hook.
	 */
	@Override
	public void onClick(View v) {

	}
}
