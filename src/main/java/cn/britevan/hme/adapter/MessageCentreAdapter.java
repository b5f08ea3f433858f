/*
 * Binds MessageDO entries to item_message rows. A ViewHolder is kept in each row's tag, so a
 * recycled row skips findViewById. setData swaps the list without notifying, so the caller must
 * call notifyDataSetChanged afterwards.
 */
package cn.britevan.hme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.MessageDO;

import java.util.List;

/**
 * Rows of the message centre: the message's description as title, its content, its link when it
 * has one, and its send time.
 */
public class MessageCentreAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<MessageDO> mList = null;

	/**
	 * The list may be null (no rows) and is held by reference, as setData holds it.
	 */
	public MessageCentreAdapter(LayoutInflater inflater, List<MessageDO> list) {
		mInflater = inflater;
		mList = list;
	}

	/**
	 * Only replaces the reference; the rows change once notifyDataSetChanged is called.
	 */
	public void setData(List<MessageDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return ((mList == null) ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for null; it is only reached for positions that
		// getCount reported.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.item_message_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_message_subtitle);
			holder.orderid = (TextView) convertView.findViewById(R.id.item_message_orderid);
			holder.time = (TextView) convertView.findViewById(R.id.item_message_time);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		MessageDO msg = mList.get(position);
		holder.title.setText(msg.mesDesc);
		holder.subtitle.setText(msg.content);
		holder.orderid.setText(msg.uri);
		// Text and visibility are set on every bind, so a recycled row never keeps the previous
		// message's link.
		holder.orderid.setVisibility(msg.uri == null || msg.uri.length() == 0 ? View.GONE : View.VISIBLE);
		holder.time.setText(msg.sendTime);
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView orderid;
		TextView time;
	}
}
