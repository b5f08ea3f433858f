/*
 * Shows a held order taken from the "holdInfo" Intent extra. The header shows the order number,
 * shop, table and head count, and opening time, followed by at most five dish rows. A look-all bar
 * expands the list to every dish. Dish rows are reused: existing children of the list layout are
 * rebound, missing ones are appended from a pool of detached inflated views, and surplus children
 * are removed.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.model.HoldDishInfo;
import cn.britevan.hme.model.HoldInfo;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 留单详情
 *
 */
public class HoldedActivity extends OldBaseActivity{

	private LinearLayout mLinDishs; //菜品显示列表
	private LinearLayout mLookAllLin;
	
	private HoldInfo mHoldInfo;
	/**
	 * Pool of every dish row inflated so far; a view is reusable only while it has no parent.
	 */
	private List<View> mCacheViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holded);
		ViewUtils.inject(this);
		setTextString(R.id.com_title_title , "扫码结果");
		initData();
	}
	
	public void initData(){
		mCacheViews = new ArrayList<View>();
		
		// When the extra is missing this is null, and refreshView returns without drawing.
		mHoldInfo = (HoldInfo) getIntent().getSerializableExtra("holdInfo");
		
		refreshView(mHoldInfo);
		
	}
	
	@OnClick({ R.id.com_title_back , R.id.my_order_eating_footer_look_all ,
		R.id.holded_change_other })
	public void ClickMethod(View v){
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.my_order_eating_footer_look_all://查看全部
			mLookAllLin.setVisibility(View.GONE);
			// Rebinds the rows with the full size; the existing five children are reused and the
			// rest come from the pool.
			refreshDishs(mLinDishs, mHoldInfo.detail, mHoldInfo.detail.size());
			break;
		case R.id.holded_change_other :
			Back();
			break;
		}
	}
	
	/**
	 * 刷新订单
	 */
	private void refreshView(HoldInfo holdInfo){
		if(holdInfo == null ) return ;
		TextView  orderNO = (TextView) findViewById(R.id.my_order_eating_header_order_number);
		TextView  shopName = (TextView) findViewById(R.id.my_order_eating_header_shop_name);
		TextView  other = (TextView) findViewById(R.id.my_order_eating_header_others);
		TextView  startTime = (TextView) findViewById(R.id.my_order_eating_header_start_time);
		mLinDishs = (LinearLayout) findViewById(R.id.listitem_my_order_eating_dish_lins);
		mLookAllLin = (LinearLayout) findViewById(R.id.my_order_eating_footer_look_all_lin);
		if(!StringUtils.isEmputy(holdInfo.orderInfo.orderNo)){
			orderNO.setText("订单编号："+holdInfo.orderInfo.orderNo );
		}
		if(!StringUtils.isEmputy(holdInfo.orderInfo.shopName)){
			shopName.setText(holdInfo.orderInfo.shopName);
		}
		// Example: area A2 and 4 people give "台位：A2  人数：4"; when neither is present, the line is
		// hidden.
		String others = "";
		if(!StringUtils.isEmputy(holdInfo.orderInfo.shopAreaName)){
			others = "台位："+ holdInfo.orderInfo.shopAreaName ;
		}
		if(holdInfo.orderInfo.peopleNumber > 0){
			others = others + "  人数："+ holdInfo.orderInfo.peopleNumber ;
		}
		if("".equals(others)){
			other.setVisibility(View.GONE);
		}else{
			other.setVisibility(View.VISIBLE);
			other.setText(others);
		}
		if(!StringUtils.isEmputy(holdInfo.orderInfo.openTime)){
			startTime.setVisibility(View.VISIBLE);
			startTime.setText("就餐时间："+ DateTimeUtil.getDataTime(holdInfo.orderInfo.openTime));
		}else{
			startTime.setVisibility(View.GONE);
		}
		// The first render is capped at five rows; with 8 dishes, 5 rows are shown and the
		// look-all bar appears.
		int size = holdInfo.detail.size();
		if(size > 5){
			size = 5; 
			mLookAllLin.setVisibility(View.VISIBLE);
		}else{
			mLookAllLin.setVisibility(View.GONE);
		}
		refreshDishs(mLinDishs, holdInfo.detail, size);
	}
	
	/**
	 * 刷新菜品列表
	 */
	private void refreshDishs(LinearLayout lins , List<HoldDishInfo> temps , int showSize){
		if(temps == null || temps.size() == 0){
			lins.removeAllViews();
		}else{
			/**
			 * 这边刷新需要考虑的问题。如果新的菜品列表比原有菜品数量少的话，需要根据具体数量移除相应的item布局。
			 */
			for(int i =0; i< showSize; i++){
				HoldDishInfo oEDInfo = temps.get(i);
				View view ;
				// Reuses the i-th child when it exists, otherwise appends a pooled or new view, so
				// child i always shows dish i.
				if(lins.getChildCount() -1 >= i){
					view = lins.getChildAt(i);
				}else{
					view = getCacheView();
					lins.addView(view);
				}
				TextView tvName = (TextView) view.findViewById(R.id.listitem_my_order_eating_dishs_dish_name);
				TextView tvPrice = (TextView) view.findViewById(R.id.listitem_my_order_eating_dishs_money);
				TextView tvCount = (TextView) view.findViewById(R.id.listitem_my_order_eating_dishs_count);
				TextView tvState = (TextView) view.findViewById(R.id.listitem_my_order_eating_dishs_state);
				if(!StringUtils.isEmputy(oEDInfo.dishName)){
					tvName.setText(oEDInfo.dishName);
				}
				String price ="";
				// The price text is built only when MoneyUtils.isABigB(price, "0") holds;
				// otherwise it is set to empty, which also clears a reused row.
				if(MoneyUtils.isABigB(oEDInfo.price, "0")){
					price = getResources().getString(R.string.rmb);
					price =  price + oEDInfo.price ;
					if(!StringUtils.isEmputy(oEDInfo.unit)){
						price = price +"/"+ oEDInfo.unit  ;
					}
				}
				tvPrice.setText(price);
				if(MoneyUtils.isABigB(oEDInfo.quantity, "0")){
					tvCount.setText(oEDInfo.quantity+"");
				}
				String  state ="";
				// The color is reset first because rows are reused. State 0 shows 预定 in the title
				// color, 1 shows 已制作, and any other value shows empty text.
				tvState.setTextColor(getResources().getColor(R.color.black_a));
				if(oEDInfo.detailState == 0){
					state = "预定";
					tvState.setTextColor(getResources().getColor(R.color.commmon_title_bg));
				}else if(oEDInfo.detailState == 1){
					state = "已制作";
				}
				tvState.setText(state);
			}
			// Removes children beyond showSize; the removed views lose their parent and become
			// available from the pool again.
			if(lins.getChildCount() > showSize){
				int start = showSize;
				int count = lins.getChildCount()-showSize;
				lins.removeViews(start, count);
			}
		}
	}
	
	
	private View getCacheView(){
		View v = null;
		boolean find = false ;
		for(int i =0;i<mCacheViews.size();i++){
			// A view with no parent is not in any layout, so it can be appended again.
			if(mCacheViews.get(i).getParent() == null){
				v = mCacheViews.get(i);
				find = true;
				break;
			}
		}
		if(!find){
			v = View.inflate(getApplicationContext(), R.layout.listitem_my_order_eating_dishs, null);
			mCacheViews.add(v);
		}
		return v;
	}
}
