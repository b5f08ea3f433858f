/*
 * Shows one message in a dialog, with an optional text color and size set on the instance before
 * the view is built. The text comes from the arguments Bundle, but color and size sit in plain
 * fields that onCreateView reads. The setters must therefore be called before the dialog is shown,
 * and a fragment recreated by the system starts again with both values at 0.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibTextDialogFragment extends KaDialogFragment {

	private int textColor;
	private int textSize;

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public static KakaLibTextDialogFragment newInstance(String text) {
		KakaLibTextDialogFragment kakaLibProductMsgDialogFragment = new KakaLibTextDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Text", text);
		kakaLibProductMsgDialogFragment.setArguments(bundle);
		return kakaLibProductMsgDialogFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String text = getArguments().getString("Text");
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_one_text_msg_dialog", R.layout.activity_my_info),
				container, false);
		TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa", R.id.aaa));
		// Zero means unset, so the layout default stays; any other color, including
		// opaque ARGB colors whose int is negative, is applied.
		if (textColor != 0) {
			textView.setTextColor(textColor);
		}
		// A size of 0 or less keeps the layout default. A positive value is passed to
		// TextView.setTextSize, which reads it in scaled pixels.
		if (textSize > 0) {
			textView.setTextSize(textSize);
		}
		textView.setText(text);
		return v;
	}
}
