/*
 * Lists strings in a RecyclerView as padded TextViews built in code. The row whose index equals
 * mClickIndex gets the button_out_r_in_r background with white text, and every other row gets
 * button_out_w_in_w with black_3 text. Row clicks go to an optional callback.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

import java.util.List;

public class ChooseTimeAdapter extends RecyclerView.Adapter<ChooseTimeAdapter.ViewHolder> {
	/**
	 * 监听
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mTxt;

		public ViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * 设置监听
	 * 
	 * @param mOnItemClickLitener
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> mData;

	/**
	 * 
	 * @param context
	 *            表现层 Activity 传过来的参数
	 * @param datas
	 *            数据源
	 */
	public ChooseTimeAdapter(Context context, List<String> datas) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = datas;
	}

	/**
	 * 设置点击的位置
	 * 
	 * @param mClickIndex
	 */
	public void setClickIndex(int mClickIndex) {
		// Only stores the index; rows already bound keep their colours until they are bound again,
		// for example after notifyDataSetChanged.
		this.mClickIndex = mClickIndex;
	}

	/**
	 * 点击的位置
	 */
	private int mClickIndex = -1;

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// 加载布局
		TextView tView = new TextView(mContext);
		tView.setPadding(30, 8, 30, 8);
		ViewHolder viewHolder = new ViewHolder(tView);
		// 赋值
		viewHolder.mTxt = tView;
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
		// 显示
		viewHolder.mTxt.setText(mData.get(i));
		if(i == mClickIndex){
			viewHolder.mTxt.setBackgroundResource(R.drawable.button_out_r_in_r);
			viewHolder.mTxt.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			viewHolder.mTxt.setBackgroundResource(R.drawable.button_out_w_in_w);
			viewHolder.mTxt.setTextColor(mContext.getResources().getColor(R.color.black_3));
		}
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// A new listener is set on each bind and captures that bind's position, so a click
			// reports the position the row was last bound to; with no callback set, none is
			// attached here.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
				}
			});
		}
	}

	/**
	 * item 点击回调接口
	 */
	public interface OnItemClickLitener {
		public void onItemClick(View view, int position);
	}

}
