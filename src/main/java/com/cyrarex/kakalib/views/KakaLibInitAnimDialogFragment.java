/*
 * Holds a full-screen, frameless, translucent startup dialog that plays a short layered animation
 * and then closes itself. The host shows the dialog and, once its view exists, calls
 * startAnimAndDismisDialog. That method clears the background, starts separate animations on the
 * bottom view, the top image and an icon, and dismisses the dialog when the icon's animation
 * finishes. Views and animations are looked up by name through KakaLibResourceUtil.
 */
package com.cyrarex.kakalib.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibInitAnimDialogFragment extends KaDialogFragment {

	/**
	 * The arguments are an empty Bundle; nothing in this class reads them.
	 */
	public static KakaLibInitAnimDialogFragment newInstance() {
		KakaLibInitAnimDialogFragment kakaLibProductMsgDialogFragment = new KakaLibInitAnimDialogFragment();
		Bundle bundle = new Bundle();
		kakaLibProductMsgDialogFragment.setArguments(bundle);
		return kakaLibProductMsgDialogFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_init_anim_dialog",
						R.layout.activity_holded),
				container, false);
		return v;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Call this only after onCreateView has run, because getView() is dereferenced straight away.
	 * The dismissal is timed by the icon animation alone, whatever the lengths of the other two
	 * animations.
	 */
	public void startAnimAndDismisDialog() {
		View parentView = getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(), "rlAnimBg",
						R.id.rlAnimBg));
		// The background is cleared first so the screen behind shows through while the layers
		// animate.
		parentView.setBackgroundColor(Color.TRANSPARENT);

		// 底层
		View viewDown = getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(), "viewInitDown",
						R.id.viewInitDown));
		// 顶层
		View viewUp = getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitUp",
						R.id.imageViewInitUp));
		Animation animationUp = AnimationUtils.loadAnimation(getActivity(),
				KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_up", R.anim.mine_move));
		viewUp.startAnimation(animationUp);
        // 底层的动画
		Animation animationDown = AnimationUtils.loadAnimation(getActivity(),
				KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_down", R.anim.fade_in));
		viewDown.startAnimation(animationDown);
		Animation bg = AnimationUtils.loadAnimation(getActivity(),
				KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_icon", R.anim.fade_out));
		View imageViewIcon = getView().findViewById(
				KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitIcon",
						R.id.imageViewInitIcon));
		imageViewIcon.startAnimation(bg);
		// The listener is attached just after startAnimation and still fires, because the
		// animation only begins on a later frame. Its end calls dismiss().
		bg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
                
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}

		});

	}

}
