/*
 * Lists nearby-life search results, one PoiItem per row, with its title and, as the address line,
 * its snippet. upDateAdapter only replaces the held list, so the caller must call
 * notifyDataSetChanged afterwards. The list must be non-null for getCount.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jallarex.changshabustrip.R;

import java.util.List;

/**
 * 周边生活搜索结果列表：每行显示地点名称和地址
 */
public class NearLifeLineStationAdapter extends BaseAdapter {
	private Context _context;
	private List<PoiItem> _poiItems;

	public NearLifeLineStationAdapter(Context context, List<PoiItem> poiItems) {
		this._context = context;
		this._poiItems = poiItems;
	}

	public void upDateAdapter(List<PoiItem> poiItems) {
		this._poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return _poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_nearlife_linestation_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.lineStation);
			viewHolder.address = (TextView) convertView.findViewById(R.id.lineStation_address);
			// The holder keeps both TextViews on the row, so recycled rows avoid two findViewById
			// calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(_poiItems.get(position).getTitle());
		// The PoiItem's snippet fills the address line.
		viewHolder.address.setText(_poiItems.get(position).getSnippet());
		return convertView;
	}

	private final class ViewHolder {
		private TextView title;//地点名称
		private TextView address;//地址
	}
}
