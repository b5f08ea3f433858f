/*
 * Feeds a pager with images, each loaded by the image loader from a string in mShowData. It
 * reports a large count so positions wrap around the list. instantiateItem maps a position to a
 * list index, takes a detached ImageView from a reusable pool, records the index for clicks and
 * loads the image. Clicks go through the shared clickListener, which looks up the view's index and
 * passes it to the registered onItemClickListener.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.britevan.hme.base1.MyPagerAdapter;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureBrowsePagerAdapter extends MyPagerAdapter {
    private xUtilsImageLoader utilsImageLoader = null;
    private onItemClickListener mListener;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Shared by every page. The index comes from mClickHashMap, which instantiateItem fills before
     * attaching this listener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onItemClick(v, mClickHashMap.get(v));
        }
    };
    private ArrayList<String> mShowData;
    private ArrayList<ImageView> mShowImages;
    private HashMap<View, Integer> mClickHashMap;

    public PictureBrowsePagerAdapter(Context context,
                                     ArrayList<String> showData, xUtilsImageLoader utilsImageLoader) {
        setContext(context);
        mShowData = showData;
        this.utilsImageLoader = utilsImageLoader;
        mShowImages = new ArrayList<ImageView>();
        mClickHashMap = new HashMap<View, Integer>();
    }

    @Override
    public int getCount() {
        // Any non-empty list reports 10000 positions, so the pager can keep scrolling while each
        // position wraps onto the list. For example, with 3 images, position 7 shows index 1.
        return mShowData.isEmpty() ? 0 : 10000;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in mShowImages and, having no parent, can be handed out
        // again by getCacheImageView.
        if (object instanceof ImageView) {
            ImageView iv = (ImageView) object;
            container.removeView(iv);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // mShowData is non-empty here since getCount reports 0 for an empty list; the negative
        // check keeps the index in range if position is ever negative.
        int i = position % mShowData.size();
        if (i < 0)
            i += mShowData.size();
        ImageView view = getCacheImageView();
        // Overwrites any index previously stored for this reused view.
        mClickHashMap.put(view, i);
        view.setOnClickListener(clickListener);
        utilsImageLoader.display(view, mShowData.get(i));
        // Detaches the view from any parent before addView, because a view can belong to only one
        // parent at a time.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getDataSize() {
        return mShowData.size();
    }

    /**
     * Reuses the first pooled ImageView that has no parent. Otherwise it creates one with the
     * current scale type and adds it to the pool, so the pool grows only while every pooled view
     * is attached.
     */
    public ImageView getCacheImageView() {
        boolean find = false;
        ImageView iv = null;
        for (int i = 0; i < mShowImages.size(); i++) {
            if (mShowImages.get(i).getParent() == null) {
                iv = mShowImages.get(i);
                find = true;
                break;
            }
        }
        if (!find) {
            iv = new ImageView(getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setScaleType(mScaleType);
            mShowImages.add(iv);
        }
        return iv;
    }

    /**
     * Applies only to ImageViews created after this call; pooled views keep the scale type they
     * were created with.
     */
    public void setImageViewScaleType(ImageView.ScaleType type) {
        mScaleType = type;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(View v, int index);
    }

}
