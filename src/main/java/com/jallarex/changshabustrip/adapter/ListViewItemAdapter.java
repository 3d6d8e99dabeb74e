/*
 * Suggestion list for plate numbers, showing the plate_number value of each map. Refresh swaps in
 * a new list and redraws at once, unlike the adapters that only replace their data.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.List;
import java.util.Map;

/**
 * 车牌号提示列表，每行显示一个plate_number
 */
public class ListViewItemAdapter extends BaseAdapter {
	private Context _context;
	private List<Map<String, Object>> _list;

	public ListViewItemAdapter(Context context, List<Map<String, Object>> list) {
		_context = context;
		_list = list;
	}

	/**
	 * 更换列表并刷新
	 */
	public void Refresh(List<Map<String, Object>> list) {
		_list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused, but findViewById still runs on each call.
			convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_listview_item, null);
		}
		TextView plateNumber = (TextView) convertView.findViewById(R.id.plate_number);
		// Each map needs a non-null plate_number entry, and its toString is what appears.
		plateNumber.setText(_list.get(position).get("plate_number").toString());
		return convertView;
	}
}
