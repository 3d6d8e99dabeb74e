/*
 * Lists map POI sub-entries as text only. It reuses the POI item layout, hides its icon, and
 * recycles rows through convertView with the holder kept in the tag. getView binds the item's
 * description.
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
import com.jallarex.changshabustrip.entity.MapPoiSubItem;

import java.util.ArrayList;

public class MapPoiSubAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<MapPoiSubItem> _mapPoiItems;

	public MapPoiSubAdapter(Context context, ArrayList<MapPoiSubItem> list) {
		this._context = context;
		this._mapPoiItems = list;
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
			// Hiding the icon once at inflation is enough, since recycled rows keep it GONE and
			// nothing makes it visible again.
			viewHolder.mappoiicon.setVisibility(View.GONE);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.poiDes.setText(this._mapPoiItems.get(position).getPOIDES());
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mappoiicon;
		private TextView poiDes;
	}

}
