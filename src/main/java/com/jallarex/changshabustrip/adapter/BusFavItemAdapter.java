/*
 * Lists favourite entries, each row showing a Favorite's line name, direction text and chosen
 * station. The type fixed at construction picks one of two row layouts. Rows reuse their views
 * through a ViewHolder kept in the view's tag.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.Favorite;

import java.util.ArrayList;

public class BusFavItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Favorite> favorites;
	/**
	 * 0 selects layout_ls_busfav_item; any other value selects layout_ls_busfav_item1.
	 */
	private int type = 0;

	public BusFavItemAdapter(Context context, ArrayList<Favorite> favorites,int type) {
		super();
		this.context = context;
		this.favorites = favorites;
		this.type=type;
	}
	/**
	 * ViewHold
	 */
	private class ViewHolder {
		TextView runLineName;
		TextView endStation;
		TextView choiceStation;
		RelativeLayout relativeLayout;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return favorites.size();
	}
	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is only used for a newly inflated view; a recycled view's holder
		// replaces it from the tag.
		ViewHolder viewHolder = new ViewHolder();
		// A recycled view always has the right layout, because type never changes for this
		// adapter.
		if (convertView == null) {
			if(type==0){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_ls_busfav_item, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_ls_busfav_item1, null);
			}
			viewHolder.runLineName = (TextView) convertView.findViewById(R.id.runline_name);
			viewHolder.endStation = (TextView) convertView.findViewById(R.id.runline_endstation);
			viewHolder.choiceStation = (TextView) convertView.findViewById(R.id.runline_station);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.back_relativelayout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();	
		}
		// Text is set on every call, so a recycled row never shows a previous entry's data.
		viewHolder.runLineName.setText(favorites.get(position).getRUNLINENAME());
		viewHolder.endStation.setText(favorites.get(position).getFROMTO());
		viewHolder.choiceStation.setText(favorites.get(position).getSTATIONNAME());
		return convertView;
	}
	
}
