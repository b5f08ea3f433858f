/*
 * Full-screen image viewer on the centered shadow pop-up. A pager pages through image URLs, a tip
 * shows the position as "current/total", and tapping an image starts the base class's fade-out.
 * showCenterPop(List) refills the URL list, reattaches the adapter, resets the tip and then shows
 * the window. The constructor's order of inflate, setContentView, initView and initListener
 * matters, because each step uses views set by the one before.
 */
package cn.britevan.hme.popwindow;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.adapter.PictureBrowsePagerAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.PictureBrowseViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureBrowsePopWindow extends ShadowCenterPopWindow {
	private View mView;
	private PictureBrowseViewPager mBrowseViewPager;
	private PictureBrowsePagerAdapter mBrowsePagerAdapter;// viewpager适配器
	private xUtilsImageLoader utilsImageLoader;// xUtils加载器
	private ArrayList<String> mShowDatas;// 显示的图片url
	private TextView mTips;

	public PictureBrowsePopWindow(OldBaseActivity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_picture_browse,
				null);
		setContentView(mView);
		initView();
		initListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mBrowseViewPager = (PictureBrowseViewPager) mView
				.findViewById(R.id.pictrue_browse_browser);
		if (utilsImageLoader == null) {
			utilsImageLoader = new xUtilsImageLoader(getActivity());
			// A 2×2 RGB_565 bitmap serves as the loading placeholder for every image.
			Bitmap bitmap = Bitmap
					.createBitmap(2, 2, Bitmap.Config.RGB_565);
			utilsImageLoader.getBitmapUtils().configDefaultLoadingImage(
					bitmap);
		}
		mTips = (TextView) mView.findViewById(R.id.pictrue_browse_tips_show);
		// Needs the background view created in setContentView, so it must come after that call.
		setPopWindowBackgroundColor(getActivity().getResources().getColor(
				R.color.transparent_half_aa));
		mShowDatas = new ArrayList<String>();
		mBrowsePagerAdapter = new PictureBrowsePagerAdapter(getActivity(),
				mShowDatas, utilsImageLoader);
	}

	private void initListener() {
		mBrowsePagerAdapter
				.setOnItemClickListener(new PictureBrowsePagerAdapter.onItemClickListener() {
					public void onItemClick(View v, int position) {
						dismiss();
					}
				});
		mBrowseViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {
					}

					@Override
					public void onPageSelected(int p) {
						Loggers.e("onPageSelected p=" + p);
						// Positions are zero-based, so p = 2 with 5 images reads "3/5".
						mTips.setText(new StringBuilder(p + 1 + "")
								.append("/").append(mShowDatas.size())
								.toString());
					}
				});
	}

	public void showCenterPop(List<String> data) {
		mShowDatas.clear();
		mShowDatas.addAll(data);
		mBrowsePagerAdapter.notifyDataSetChanged();
		// The adapter is reattached after the data changes, and the tip is set to "1/n" for the
		// first page.
		mBrowseViewPager.setAdapter(mBrowsePagerAdapter);
		mTips.setText("1/" + mShowDatas.size());
		showCenterPop();
	}
}
