/*
 * Binds AccountInfo records to recycled list rows showing an icon, name, account number and an
 * optional action control. Each row's content, default and delete views share fixed click
 * listeners. A map from those views to the row position, refreshed on every bind, lets each
 * listener report which row was tapped. showType picks whether no control, the default-account
 * label or the delete checkbox image appears, and takes effect on the next rebind. The public
 * paging fields are only read and reset here.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.HashMap;
import java.util.List;

public class AccountListListAdapter extends MyBaseAdapter{
	/**
	 * Keys are the recycled child views, so the map holds three entries per inflated row rather
	 * than per data item. Each getView call overwrites them with the position the row now shows.
	 */
	private HashMap<View, Integer> mClickMap;
	private List<AccountInfo> mData = null;
	private LayoutInflater mInflater;
	private xUtilsImageLoader mImageLoader;
	public int perPageCount = 20;
	public int PageIndex = 1;
	
	private int showType = 0;
	/**
	 * Reports a tap on a row's content area to the AdapterItemClickListener with that row's
	 * current position; with no listener set the tap is ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mListener!=null) {
				mListener.itemClick(mClickMap.get(v));
			}
		}
	};
	private AccountListener mAccountListener;
	/**
	 * This listener and the next report taps on the default label and the delete image to the
	 * AccountListener with type 1 and type 2 respectively.
	 */
	private OnClickListener mDefclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mAccountListener!=null) {
				mAccountListener.onItemClick(mClickMap.get(v), 1);
			}
		}
	};
	
	private OnClickListener mDelclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mAccountListener!=null) {
				mAccountListener.onItemClick(mClickMap.get(v), 2);
			}
		}
	};
	
	
	private AdapterItemClickListener mListener = null;
	public AccountListListAdapter(Context context,List<AccountInfo> data) {
		setContext(context);
		mData = data;
		mClickMap = new HashMap<View, Integer>();
		mInflater = LayoutInflater.from(context);
		mImageLoader = new xUtilsImageLoader(context,R.drawable.default_list_icon, R.drawable.default_list_icon);
	}
	/**
	 * Passing true resets to the first page before returning it; false returns whatever page was
	 * last stored in the public field.
	 */
	public int getPageIndex(boolean refresh){
		if (refresh) {
			PageIndex = 1;
		}
		return PageIndex;
	}
	public void setShowType(int type){
		this.showType = type;
	}
	public int getShowType(){
		return showType;
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		// Listeners are attached once per inflated row; because they look the position up in
		// mClickMap, a recycled row needs no rewiring.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_accountlist, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.accountlist_listitem_icon);
			holder.name = (TextView) convertView.findViewById(R.id.accountlist_listitem_name);
			holder.account = (TextView) convertView.findViewById(R.id.accountlist_listitem_account);
			holder.lineBottom = convertView.findViewById(R.id.accountlist_listitem_line_bottom);
			holder.content = convertView.findViewById(R.id.accountlist_listitem_content);
			holder.del = (ImageView) convertView.findViewById(R.id.accountlist_listitem_del);
			holder.def = (TextView) convertView.findViewById(R.id.accountlist_listitem_def);
			holder.content.setOnClickListener(clickListener);
			holder.def.setOnClickListener(mDefclickListener);
			holder.del.setOnClickListener(mDelclickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run on every bind, recycled views included, or a tap would report the position the
		// row showed before.
		mClickMap.put(holder.content, position);
		mClickMap.put(holder.def, position);
		mClickMap.put(holder.del, position);
		
		if (!StringUtils.isEmputy(mData.get(position).getIcon())) {
			// The icon field may hold several comma-separated URLs. Only the first is shown. An
			// empty icon shows the default image.
			String[] urls = mData.get(position).getIcon().split(",");
			if (urls.length>0) {
				mImageLoader.displayRoundCenter(holder.icon, urls[0],3);
			}
		}else{
			holder.icon.setImageResource(R.drawable.default_list_icon);
		}
		if (!StringUtils.isEmputy(mData.get(position).getAccountName())) {
			holder.name.setText(mData.get(position).getAccountName());
		}else{
			holder.name.setText("");
		}
		if (!StringUtils.isEmputy(mData.get(position).getAccountNo())) {
			// The shown text comes from getStarAccountNo, while the emptiness test uses the plain
			// account number.
			holder.account.setText(mData.get(position).getStarAccountNo());
		}else{
			holder.account.setText("");
		}
		
		// Only the final row shows the bottom divider; every other row hides it explicitly so a
		// recycled former last row does not keep it.
		if (position==mData.size()-1) {
			holder.lineBottom.setVisibility(View.VISIBLE);
		}else{
			holder.lineBottom.setVisibility(View.GONE);
		}
		
		// Each known case sets visibility on both controls so recycled rows never keep the
		// previous mode; a value other than 0, 1 or 2 leaves them as they were.
		switch (showType) {
		case 0:
			holder.def.setVisibility(View.GONE);
			holder.del.setVisibility(View.GONE);
			
			break;
		case 1:
			holder.def.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.GONE);
			// A defaultFlag of 1 marks the current default account and gets the highlighted color;
			// any other value shows the set-as-default label.
			if (mData.get(position).getDefaultFlag()==1) {
				holder.def.setText("默认账户");
				holder.def.setTextColor(getContext().getResources().getColor(R.color.commmon_title_bg1));
			}else{
				holder.def.setText("设为默认");
				holder.def.setTextColor(getContext().getResources().getColor(R.color.black_7));
			}
			break;
		case 2:
			holder.def.setVisibility(View.GONE);
			holder.del.setVisibility(View.VISIBLE);
			// An isDel of 1 shows the selected image and any other value the unselected one, so
			// the flag renders as a checkbox.
			if (mData.get(position).getIsDel()==1) {
				holder.del.setImageResource(R.drawable.myorder_selected);
			}else{
				holder.del.setImageResource(R.drawable.myorder_unselected);
			}
			
			break;

		default:
			break;
		}
		return convertView;
	}

	public void setAdapterItemClickListener(AdapterItemClickListener listener) {
		mListener = listener;
	}
	
	public void setAccountListener(AccountListener listener) {
		mAccountListener = listener;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView account;
		View lineBottom;
		View content;
		TextView def;
		ImageView del;
	}
	public interface AccountListener{
		/**
		 * 
		 * @param position
		 * @param type  1,设置默认, 2 删除账户
		 */
		public void onItemClick(int position,int type);
	}
	
}
