/*
 * A Fragment that shows a scanned product result. It reads a TBBarcodeResult from its arguments,
 * parses the offline and online price strings, and fills a layout whose views are looked up by
 * name through KakaLibResourceUtil, each with a fallback id. Price rows and a comparison hint are
 * shown or hidden depending on which prices are positive. The host must call setImageBinder before
 * the view is created if the result has a picture, and may call setOnClickListener to get taps on
 * the root view.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.util.TaoLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class Product4TaobaoDialogFragment extends Fragment implements
        View.OnClickListener {
    public static final String TAG = "ProductDialogFragment";
    private ImageBinder mImageBinder;
    private View.OnClickListener onClickListener;
    private TBBarcodeResult mProductInfo;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * Returns null for null input, so callers must check before adding the fragment.
     */
    public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult info) {
        if (info == null) {
            return null;
        }
        Product4TaobaoDialogFragment f = new Product4TaobaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", info);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on the bundle written by newInstance; a fragment created any other way has no
        // "product" argument.
        mProductInfo = (TBBarcodeResult) getArguments().getSerializable(
                "product");
        View v = null;

        // 去掉价格末尾的单位再解析，解析失败时按0处理
        String offline = mProductInfo.getOffline();
        // Example: "25.00x" loses its last character and parses to 25.0. A null or empty string,
        // or unparseable text, throws and is caught, so the price becomes 0.
        float offLinePrice = 0;
        try {
            offline = offline.substring(0,
                    mProductInfo.getOffline().length() - 1);
            offLinePrice = Float.valueOf(offline);
        } catch (Exception e) {
            offLinePrice = 0;
        }

        String online = mProductInfo.getOnline();
        float onLinePrice = 0;
        try {
            online = online
                    .substring(0, mProductInfo.getOnline().length() - 1);
            onLinePrice = Float.valueOf(online);
        } catch (Exception e) {
            onLinePrice = 0;
        }

        v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),
                "kakalib_product_4_taobao_info_dialog", R.layout.activity_mytwocode),
                container, false);

        TextView tvContent = null;
        View rl = null;
        rl = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "offlinepricecontainer", R.id.offlinepricecontainer));
        // Only a positive price shows the offline row; a price of 0, which includes a failed
        // parse, hides it.
        if (offLinePrice > 0) {
            tvContent = (TextView) v.findViewById(KakaLibResourceUtil
                    .getIdByName(getActivity(), "product_offline_price",
                            R.style.NotificationContent));
            tvContent.setText("￥" + offLinePrice);
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }

        // 处理原价和现价之间的关系
        TextView onlinePriceHint = (TextView) v.findViewById(KakaLibResourceUtil
                .getIdByName(getActivity(), "product_online_price_hint",
                        R.style.Share_Anim_fade));
        // The hint needs both prices, so it stays hidden when either one is zero or failed to
        // parse.
        if (!(onLinePrice > 0 && offLinePrice > 0)) {
            onlinePriceHint.setVisibility(View.GONE);
        } else {
            onlinePriceHint.setVisibility(View.VISIBLE);
            if (onLinePrice < offLinePrice) {
                // Example: offline 120 and online 95.2 give about 24.8, which is above 10 and
                // shows "25". Offline 30 and online 27.5 give 2.5, shown as "2.50". A saving of
                // exactly 10 uses two decimals.
                float fSave = offLinePrice - onLinePrice;
                String strSave;
                if (fSave > 10) {
                    strSave = String.format("%.0f", fSave);
                } else {
                    strSave = String.format("%.2f", fSave);
                }
                onlinePriceHint
                        .setText(String.format(getResources().getString(
                                KakaLibResourceUtil.getStringIdByName(
                                        getActivity(), "save",
                                        cn.sharesdk.R.string.ssdk_yixin_client_inavailable)), strSave));
            } else if (onLinePrice >= offLinePrice * 2) {
                // This branch runs only when online is at least offline. At double or more, for
                // example offline 10 and online 25, it shows a fixed string. Values between, such
                // as 10 and 15, hide the hint.
                onlinePriceHint.setText(KakaLibResourceUtil.getStringIdByName(
                        getActivity(), "pieces", cn.sharesdk.R.string.ssdk_line_client_inavailable));
            } else {
                onlinePriceHint.setVisibility(View.GONE);
            }
        }

        // 显示现价
        TextView onlinePrice = (TextView) v.findViewById(KakaLibResourceUtil
                .getIdByName(getActivity(), "product_online_price",
                        R.style.activityTheme_welcome));
        // Only an exact 0, which includes a failed parse, hides the online price row.
        if (onLinePrice == 0) {
            v.findViewById(
                    KakaLibResourceUtil.getIdByName(getActivity(),
                            "onlinepricecontainer", R.style.activityTheme))
                    .setVisibility(View.GONE);
        } else {
            onlinePrice.setText("￥" + onLinePrice);
        }

        ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil
                .getIdByName(getActivity(), "product_loadingImageView",
                        R.style.LoadingDialog));
        String pic = mProductInfo.getPic();
        if (pic == null) {
            imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(
                    getActivity(), "goods_icon", R.drawable.add_64_icon));
        } else {
            // Replaces the thumbnail size suffix in the URL to ask for the larger image; a URL
            // without that suffix is left unchanged.
            pic = pic.replace("_60x60.jpg", "_170x170.jpg");
            TaoLog.Logi(TAG, "pic is =" + pic);
            // Needs setImageBinder to have been called before the view is created.
            mImageBinder.setImageDrawable(pic, imgView);
        }
        // 宝贝名称
        TextView producetTitle = (TextView) v.findViewById(KakaLibResourceUtil
                .getIdByName(getActivity(), "dialog_product_title",
                        R.style.NotificationTitle));
        producetTitle.setText(String.valueOf(mProductInfo.getKeyword()));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            // Taps anywhere on the root go through onClick to the host's listener. That listener
            // is read at click time, so it may be set before or after the view exists.
            view.setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

}
