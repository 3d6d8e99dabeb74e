/*
 * Lists map POI entries, each showing its description next to an icon resource taken from the
 * parallel _poisIcon array at the same position. Rows follow the usual convertView recycling, with
 * the holder stored as the view's tag. _poisIcon must be at least as long as the item list, or
 * getView throws.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.MapPoiItem;

import java.util.ArrayList;

public class MapPoiAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<MapPoiItem> _mapPoiItems;
	private int[] _poisIcon;

	public MapPoiAdapter(Context context, ArrayList<MapPoiItem> list, int[] pIcon) {
		this._context = context;
		this._mapPoiItems = list;
		this._poisIcon = pIcon;
	}

	@Override
	public int getCount() {
		return _mapPoiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this._mapPoiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is allocated on every call, but a recycled row replaces it with the one
		// stored in its tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.layout_ls_mappoi_item, null);

			viewHolder.poiDes = (TextView) convertView
					.findViewById(R.id.mappoides);
			viewHolder.mappoiicon = (ImageView) convertView
					.findViewById(R.id.mappoiicon);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.poiDes.setText(this._mapPoiItems.get(position).getPOIDES());
		// The icon is set on every bind, so a recycled row never keeps another position's icon.
		viewHolder.mappoiicon.setImageResource(this._poisIcon[position]);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mappoiicon;
		private TextView poiDes;
	}

}
