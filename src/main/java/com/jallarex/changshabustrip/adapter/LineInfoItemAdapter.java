/*
 * Stores a run line, a chosen station and the line's ordered station list, and records in flag
 * where the station sits on the line. It reports no rows: getCount returns 0, getItem null and
 * getView null.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;

import java.util.ArrayList;

public class LineInfoItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context _context;
	private RunLine _runLine;
	private Station _station;
	private ArrayList<Station> _stations_list;
	/**
	 * 1 means the chosen station is the first in the list, 2 the last and 0 a middle one. flag
	 * stays 0 when the station id is not found, and a one-station list gives 1.
	 */
	int flag;
	private StationGalleryAdapter station_GalleryAdapter;
	private BusLineInfoItemAdapter businfo_ListViewAdapter;
	private TextView runLineInfo_textView;
	private CheckBox favorite_CheckBox;
	
	private class ViewHolder{
		private Gallery station_Gallery;
		private ListView businfo_ListView;
		private TextView runLineInfo_textView;
		private CheckBox favorite_CheckBox;
	}
	public LineInfoItemAdapter(Context context,RunLine runLine,Station station,ArrayList<Station> stations_list){
		layoutInflater=LayoutInflater.from(context);
		this._context=context;
		this._runLine=runLine;
		this._station=station;
		this._stations_list=stations_list;
		for(int k=0;k<_stations_list.size();k++){
			// Stations are matched by id, and if an id occurs twice the later match decides flag.
			if(_station.getID()==_stations_list.get(k).getID()){
				if(k==0){//站点是start站
					flag=1;
				}else if(k==_stations_list.size()-1){//站点是end站
					flag=2;
				}else{//站点是middle站
					flag=0;
				}
			}
		}
		
	}
	@Override
	public int getCount() {
		// With zero rows, a list using this adapter never calls getView.
		return 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
