/*
 * Maps a list of BankTitleInfo to a two-level list: the titles are the groups and each title's
 * getData banks are its children. The counts tolerate a null list or a null bank list, but
 * getGroup and getChild read straight through. Ids are positions and are not stable. Rows are
 * recycled through convertView, and the text view is looked up again on each bind.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.BankInfo;
import cn.britevan.hme.model.BankTitleInfo;

import java.util.List;

/**
 * Account types to choose from: one group per BankTitleInfo (payment platforms, bank cards), its
 * banks as the children. The list is held by reference; call notifyDataSetChanged after changing
 * it.
 */
public class ChooseAccountTypeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<BankTitleInfo> mData;

	public ChooseAccountTypeAdapter(Context context, List<BankTitleInfo> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getGroupCount() {
		// A null list shows no groups, so getGroup and getChildrenCount are only reached for
		// groups that were counted.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with null data counts as empty, so it is still shown but has no children.
		List<BankInfo> banks = mData.get(groupPosition).getData();
		return banks == null ? 0 : banks.size();
	}

	@Override
	public BankTitleInfo getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public BankInfo getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getData().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions are used as ids; hasStableIds false tells the list that they change whenever
		// the data does.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row its layout params without
			// adding it to the list.
			convertView = mInflater.inflate(R.layout.listitem_choose_account_type_prent, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choose_account_type_parent_title))
				.setText(getGroup(groupPosition).getName());
		// The arrow points down while the group is open.
		convertView.findViewById(R.id.choose_account_type_parent_dropdown).setRotation(isExpanded ? 0 : -90);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_choose_account_type_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choose_account_type_child_title))
				.setText(getChild(groupPosition, childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every bank row can be tapped, so the list's child click listener receives it.
		return true;
	}
}
