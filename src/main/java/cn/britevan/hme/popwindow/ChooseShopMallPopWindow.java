/*
 * Popup that lists fixed shopping areas as text views in an AutoEnterLayout, plus a "my location"
 * entry. A click reports a ShopMallInfo to the listener and highlights the clicked area, while all
 * other areas revert to the normal colour.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.model.ShopMallInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.view.AutoEnterLayout;

import java.util.ArrayList;
import java.util.List;

public class ChooseShopMallPopWindow extends ShadowTopPopWindow {

	private View mView;
	private onSelectedShopMallListener mListener;
	private AutoEnterLayout mAutoEnterLayout;
	private List<ShopMallInfo> mData;
	public ChooseShopMallPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_choose_shopmall, null);
		setContentView(mView);
		mAutoEnterLayout = (AutoEnterLayout) mView.findViewById(R.id.pop_choose_shopmallael);
		initView();
	}
	
	private void initView(){
		mView.findViewById(R.id.popwindow_shopmall_my_location).setOnClickListener(mClickListener);
		mData = getShopMallInfos();
		int dp10 = CommonUtils.dip2px(getActivity(), 10);
		int dp15 = CommonUtils.dip2px(getActivity(), 15);
		for (int i = 0; i < mData.size(); i++) {
			 TextView tv = new TextView(getActivity());
			 tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			 tv.setText(mData.get(i).ShopMallName);
			 tv.setTextColor(getActivity().getResources().getColor(R.color.black_3));
			 tv.setPadding(0, 0, 0, dp10);
			 tv.setOnClickListener(mClickListener);
			 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			 lp.setMargins(dp15, 0, 0, 0);
			 tv.setLayoutParams(lp);
			 // Children are added in mData order, so child index i in the click handler matches
			 // mData index i.
			 mAutoEnterLayout.addView(tv);
		}
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it. One handler serves the my-location view and every area text.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 我的位置
			 if(v.getId() == R.id.popwindow_shopmall_my_location){
				 // The current-location entry is built fresh on each click from the user's stored
				 // location, not taken from mData.
				 ShopMallInfo s1 = new ShopMallInfo();
				 s1.ShopMallName = "当前位置";
				 s1.Location = MyApplication.getUserInfo().getBaiduLocation();
				 if(mListener != null){
					mListener.onSelected(s1);
				 }
			 }
			 // Highlights the clicked child and resets the rest. A my-location click matches no
			 // child, so every area reverts to black_3. Nothing here dismisses the popup.
			 for (int i = 0; i < mAutoEnterLayout.getChildCount(); i++) {
				 TextView tv = (TextView) mAutoEnterLayout.getChildAt(i);
				 if(v == mAutoEnterLayout.getChildAt(i)){
					 if(mListener != null){
						mListener.onSelected(mData.get(i));
					 }
					 tv.setTextColor(getActivity().getResources().getColor(R.color.commmon_title_bg));
				 }else{
					 tv.setTextColor(getActivity().getResources().getColor(R.color.black_3));
				 }
			}
		}
	}; 
	
	private List<ShopMallInfo> getShopMallInfos() {
		List<ShopMallInfo> temp = new ArrayList<ShopMallInfo>();
		// names and locs are parallel; the loop runs over names.length, so locs needs at least as
		// many entries.
		String[] names = new String[] { "观音桥", "解放碑", "南坪步行街", "汽博中心", "大坪", "回龙湾",
				"龙头寺", "回兴" };
		String[] locs = new String[] { "106.539522 29.57918", "106.583611 29.563568",
				"106.576245 29.532367", "106.574107 29.649608",
				"106.525868 29.546303", "106.574616 29.513328",
				"106.556075 29.622993", "106.612596 29.696278", };
		for (int i = 0; i < names.length; i++) {
			ShopMallInfo s1 = new ShopMallInfo();
			s1.ShopMallName = names[i];
			s1.Location = locs[i];
			temp.add(s1);
		}
		return temp;
	}
	
	/**
	 * 设置事件监听
	 */
	public void setOnSelectedShopMallListener(onSelectedShopMallListener listener){
		mListener = listener;
	}
	
	public interface onSelectedShopMallListener{
		public void onSelected(ShopMallInfo shopMallInfo);
	}

}
