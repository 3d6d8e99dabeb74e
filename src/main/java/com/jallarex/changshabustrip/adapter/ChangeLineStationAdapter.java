/*
 * Adapter for place suggestions while the user enters transfer endpoints, showing each PoiItem's
 * title. The list starts empty, so nothing shows until upDateAdapter supplies results, and the
 * caller must then call notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘起点、终点输入时的地点提示，每行显示一个地点的名称
 */
public class ChangeLineStationAdapter extends BaseAdapter {

	private List<PoiItem> list = new ArrayList<PoiItem>();
	private LayoutInflater layoutInflater;

	public ChangeLineStationAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 只替换数据，由调用者通知列表刷新
	 */
	public void upDateAdapter(List<PoiItem> poiItems) {
		// The list is held, not copied, so later changes to it show on the next redraw. It must
		// not be null, since getCount reads its size.
		this.list = poiItems;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView_name;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.change_line_station_item, null);
			textView_name = (TextView) convertView.findViewById(R.id.tv_station_name);
			// The tag holds the TextView itself, so recycled rows skip findViewById.
			convertView.setTag(textView_name);
		} else {
			textView_name = (TextView) convertView.getTag();
		}
		textView_name.setText(list.get(position).getTitle());
		return convertView;
	}
}
