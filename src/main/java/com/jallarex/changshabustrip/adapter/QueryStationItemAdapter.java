/*
 * Lists stations with alphabetical headings: a row shows its sort letters as a heading only when
 * it is the first row with that initial. This assumes the list is sorted by sort letters, so each
 * initial's rows sit together. updateListView replaces the list and redraws.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.Station;

import java.util.ArrayList;

// 站点列表适配器，每个首字母的第一行显示字母标题
public class QueryStationItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Station> stations;

	public QueryStationItemAdapter(Context context, ArrayList<Station> stations) {
		this.context = context;
		this.stations = stations;
	}

	// 更新列表数据并刷新
	public void updateListView(ArrayList<Station> stations) {
		this.stations = stations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 首字母为section的第一行，没有则返回-1
	public int getPositionForSection(int section) {
		for (int i = 0; i < stations.size(); i++) {
			// Compares the first character to section as an int. Each call scans from the top, so
			// one lookup can cost a full pass over the list.
			if (stations.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_querybystation_listview, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView name = (TextView) convertView.findViewById(R.id.station_ls_siteitem_txt_sitename);
		Station station = stations.get(position);
		// Example: initials A, A, B give first positions 0, 0, 2 for rows 0, 1, 2, so rows 0 and 2
		// show headings. Each row needs non-empty sort letters, and the heading shows the whole
		// sort letters string, not only its first character.
		if (position == getPositionForSection(station.getSortLetters().charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(station.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		name.setText(station.getSTATIONNAME());
		return convertView;
	}
}
