/*
 * A Fragment that shows a ProductInfo passed through newInstance, reading its numeric price fields
 * directly. An offline price of exactly zero selects an online-only layout with the online title
 * and price. Otherwise a layout with the offline price, a savings hint and the online price is
 * used. Both paths then fill the same picture and title views, and root taps are forwarded to the
 * listener given through setOnClickListener.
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

import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.TbCdn;

public class ProductDialogFragment extends Fragment implements
        View.OnClickListener {
    public static final String TAG = "ProductDialogFragment";
    private ImageBinder mImageBinder;
    private View.OnClickListener onClickListener;
    private ProductInfo mProductInfo;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * Returns null for null input; otherwise the bean travels in the arguments bundle, so it can
     * be restored with the fragment.
     */
    public static ProductDialogFragment newInstance(ProductInfo info) {
        if (info == null) {
            return null;
        }
        ProductDialogFragment f = new ProductDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", info);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mProductInfo = (ProductInfo) getArguments().getSerializable("product");
        View v = null;
        TextView tvContent = null;
        // Exact zero means there is no offline price, so the simpler layout is inflated and the
        // offline row and hint are never built.
        if (mProductInfo.offLinePrice == 0) {
            v = inflater.inflate(R.layout.activity_background, container, false);
            tvContent = (TextView) v.findViewById(R.id.welcome_button);
            tvContent.setText(mProductInfo.onLineTitle);
            TextView onlinePrice = (TextView) v
                    .findViewById(R.style.activityTheme_welcome);
            // With neither price available, the title is hidden and another view is made visible
            // in its place.
            if (mProductInfo.onLinePrice == 0) {
                tvContent.setVisibility(View.GONE);
                v.findViewById(R.style.Share_fade).setVisibility(View.VISIBLE);
            } else {
                onlinePrice.setVisibility(View.VISIBLE);
                onlinePrice.setText("￥" + String.valueOf(mProductInfo.onLinePrice));
            }
        } else {
            v = inflater.inflate(R.layout.activity_back_publicity, container,
                    false);
            TextView offlinePrice = (TextView) v
                    .findViewById(R.style.NotificationContent);
            offlinePrice.setText("￥" + String.valueOf(mProductInfo.offLinePrice));

            // 处理原价和现价之间的关系
            TextView onlinePriceHint = (TextView) v
                    .findViewById(R.style.Share_Anim_fade);
            // Same thresholds as the scan-result dialog. Example: offline 50 and online 42 save 8,
            // shown as "8.00", while offline 20 and online 40 show the fixed string.
            if (mProductInfo.onLinePrice < mProductInfo.offLinePrice) {
                float fSave = mProductInfo.offLinePrice - mProductInfo.onLinePrice;
                String strSave;
                if (fSave > 10) {
                    strSave = String.format("%.0f", fSave);
                } else {
                    strSave = String.format("%.2f", fSave);
                }
                String format = getResources().getString(cn.sharesdk.R.string.ssdk_yixin_client_inavailable);
                onlinePriceHint.setText(String.format(format, strSave));
            } else if (mProductInfo.onLinePrice >= mProductInfo.offLinePrice * 2) {
                onlinePriceHint
                        .setText(cn.sharesdk.R.string.ssdk_line_client_inavailable);
            } else {
                onlinePriceHint.setVisibility(View.GONE);
            }
            //显示现价
            TextView onlinePrice = (TextView) v
                    .findViewById(R.style.activityTheme_welcome);
            // Online price 0 hides the whole online row in the two-price layout.
            if (mProductInfo.onLinePrice == 0) {
                v.findViewById(R.style.activityTheme).setVisibility(View.GONE);
            } else {
                onlinePrice.setText("￥" + String.valueOf(mProductInfo.onLinePrice));
            }
        }

        ImageView imgView = (ImageView) v
                .findViewById(R.style.LoadingDialog);
        String pic = mProductInfo.pic;
        // A missing picture falls back to a bundled drawable, so the image binder is used only
        // when there is a URL.
        if (pic == null) {
            imgView.setImageResource(R.drawable.add_64_icon);
        } else {
            pic = TbCdn.appendingCdnType(pic, 7);
            TaoLog.Logi(TAG, "pic=" + pic);
            mImageBinder.setImageDrawable(mProductInfo.pic, imgView);
        }
        // 宝贝名称
        TextView producetTitle = (TextView) v
                .findViewById(R.style.NotificationTitle);
        producetTitle.setText(String.valueOf(mProductInfo.title));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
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
