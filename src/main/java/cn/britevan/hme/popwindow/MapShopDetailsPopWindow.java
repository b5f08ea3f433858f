/*
 * Full-width pop-up with a transparent background that shows shop details. It is inflated from a
 * layout whose child views are bound into the annotated fields.
 */
package cn.britevan.hme.popwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MapShopDetailsPopWindow extends PopupWindow {
	private OldBaseActivity mActivity;

	@ViewInject(R.id.map_shop_details_logo)
	private ImageView mLogo;
	@ViewInject(R.id.map_shop_details_distance)
	private TextView mDistance;
	@ViewInject(R.id.map_shop_details_money)
	private TextView mMoney;
	@ViewInject(R.id.map_shop_details_dishs)
	private TextView mDishs;
	@ViewInject(R.id.map_shop_details_bravo)
	private TextView mBravo;

	private ShopDO mShop;

	public MapShopDetailsPopWindow(OldBaseActivity context) {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Not focusable and not outside-touchable, so the pop-up does not take focus from the
		// screen beneath.
		setFocusable(false);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.map_popwindow_anim_style);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		mActivity = context;
		View mView = View.inflate(context, R.layout.map_shop_details, null);
		setContentView(mView);

		// Fills the @ViewInject fields from mView. It must follow inflation, and the fields stay
		// null until it runs.
		ViewUtils.inject(this, mView);

	}

	public void setData(ShopDO shop) {
		// Needs a non-null shop. Only the logo is loaded, through the activity's image loader; an
		// empty URL leaves the logo view unchanged.
		this.mShop = shop;
		if (!StringUtils.isEmputy(mShop.shopLogoUrl)) {
			mActivity.displayImage(mLogo, mShop.shopLogoUrl);
		}
	}
}
