/*
 * Shows an error dialog for a product the server does not know, with the given title placed in the
 * layout's title text view. newInstance stores the title and a product code in the arguments
 * Bundle, which survives fragment recreation. onCreateView reads only the title back.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibProductNotInServerErrorDialogFragment extends
		KaDialogFragment {

	public static KakaLibProductNotInServerErrorDialogFragment newInstance(
			String title, String productCode) {
		KakaLibProductNotInServerErrorDialogFragment kakaLibProductMsgDialogFragment = new KakaLibProductNotInServerErrorDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Title", title);
		bundle.putString("productCode", productCode);
		kakaLibProductMsgDialogFragment.setArguments(bundle);
		return kakaLibProductMsgDialogFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() is non-null only for instances built through newInstance.
		String title = getArguments().getString("Title");
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_product_not_in_server_dialog",
						R.layout.activity_queue_acceler), container, false);
		TextView textViewProductTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductTitle", R.id.textViewProductTitle));
		textViewProductTitle.setText(title);
		return v;
	}
}
