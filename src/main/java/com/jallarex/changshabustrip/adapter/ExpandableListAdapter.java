/*
 * Backs the top-up point expandable list: groups are the header strings, and each group's children
 * are the maps stored under that header in the child map. Each child row shows its ADDRESS value.
 * Both collections are held by reference, so the caller owns them and any change shows after the
 * list is refreshed.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值点分组列表：组为类型名称，子项显示ADDRESS
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private List<String> _listDataHeader;
	/**
	 * Every header in _listDataHeader must have a key here, or getChildrenCount and getChild get
	 * null and fail.
	 */
	private HashMap<String, List<Map<String, Object>>> _listDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<Map<String, Object>>> listChildData) {
		_context = context;
		_listDataHeader = listDataHeader;
		_listDataChild = listChildData;
	}

	@Override
	public int getGroupCount() {
		return _listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are looked up by the header's text, so two groups with the same header share
		// one child list.
		return _listDataChild.get(_listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups. Because hasStableIds returns false, the list does not
		// rely on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_exp_group_rechangepoint_item, null);
		}
		TextView header = (TextView) convertView.findViewById(R.id.rechangepoint_group);
		header.setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_exp_rechangepoint_item, null);
		}
		TextView address = (TextView) convertView.findViewById(R.id.rechangepoint_address);
		// ADDRESS must be present and non-null in each child map, since toString is called on it
		// directly.
		address.setText(((Map<String, Object>) getChild(groupPosition, childPosition)).get("ADDRESS").toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events.
		return true;
	}
}
