/*
 * Shows a loading dialog and starts the image's frame animation each time the fragment resumes.
 * newInstance attaches an empty argument Bundle, which this class does not read.
 */
package com.cyrarex.kakalib.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * @FileName KakaLibLoadingDialogFragment.java
 */
public class KakaLibLoadingDialogFragment extends KaDialogFragment {

	public static KakaLibLoadingDialogFragment newInstance() {
		KakaLibLoadingDialogFragment kakaLibProductMsgDialogFragment = new KakaLibLoadingDialogFragment();
		Bundle bundle = new Bundle();
		kakaLibProductMsgDialogFragment.setArguments(bundle);
		return kakaLibProductMsgDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_loading_progress", R.layout.activity_mainmenu),
				container, false);
		return v;
	}

	@Override
	public void onResume() {
		ImageView loadingImageView = (ImageView) getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(),
						"loadingImageView", R.id.loadingImageView));
		// The image's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException. It is started here rather than in onCreateView, so the view is
		// already attached, and it is started again on every resume.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView
				.getDrawable();
		animationDrawable.start();
		super.onResume();
	}

}
