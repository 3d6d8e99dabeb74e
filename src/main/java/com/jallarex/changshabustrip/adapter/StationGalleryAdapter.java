/*
 * Shows the stations of a line as a strip of rows, marking the first and last station, putting the
 * current station's name in bold and showing which stations two tracked buses are at. Each
 * position keeps its own inflated row and holder in arrays that are rebuilt whenever the list is
 * replaced. This lets the bus markers be changed directly on those cached views.
 * OnCurrentBusSiteChanged updates the markers of rows already built, while getView sets only the
 * start, end and name parts.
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
import com.jallarex.changshabustrip.entity.Station;

import java.util.ArrayList;

public class StationGalleryAdapter extends BaseAdapter {
	private Context context;
	private int stationID;
	private ArrayList<Station> stations;
	private ViewHolder[] viewHolders;
	private View[] views;
	/**
	 * Hides all three markers on each built row, then shows them where IDs match. With IDs 7 and
	 * 9, station 7 gets bus1 and station 9 gets bus2. With 7 and 7, station 7 shows bus12, bus1
	 * and bus2 together, because the later checks still run. Rows not built yet are skipped and
	 * show the layout's own marker state when first drawn. Always returns true.
	 */
	public boolean OnCurrentBusSiteChanged(int busStationID1,int busStationID2)
	{
		// The caches are sized with the list, in the constructor and on each refresh.
		for(int i=0;i<stations.size();i++)
		{
			if(viewHolders[i]!=null)
			{
				viewHolders[i].bus1.setVisibility(View.INVISIBLE);
				viewHolders[i].bus2.setVisibility(View.INVISIBLE);
				viewHolders[i].bus12.setVisibility(View.INVISIBLE);
			}
			if(busStationID1==busStationID2&&busStationID1==stations.get(i).getID())//两辆车在同一站
			{
				if(viewHolders[i]!=null)
					viewHolders[i].bus12.setVisibility(View.VISIBLE);
			}
			if(busStationID1==stations.get(i).getID())//车1在本站点
			{
				if(viewHolders[i]!=null)
					viewHolders[i].bus1.setVisibility(View.VISIBLE);
			}
			if(busStationID2==stations.get(i).getID())//车2在本站点
			{
				if(viewHolders[i]!=null)
					viewHolders[i].bus2.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}
	/**
	 * Replaces the list and makes new row caches of its size, without redrawing.
	 */
	public void ReFreshStationList(ArrayList<Station> stations_refresh){//更新list
		this.stations=stations_refresh;
		// Dropping the caches means every row is inflated again on its next getView, so bus
		// markers set earlier are lost until OnCurrentBusSiteChanged runs again.
		viewHolders=new ViewHolder[stations.size()];
		views=new View[stations.size()];
	}
	
	@Override
	public int getCount() {
		return stations.size();
	}
	
	/**
	 * stationID names the station whose text getView draws in bold.
	 */
	public StationGalleryAdapter(int currentStationID,Context context,ArrayList<Station> stations) {
		this.stationID=currentStationID;
		this.context=context;
		this.stations=stations;
		viewHolders=new ViewHolder[stations.size()];
		views=new View[stations.size()];
	}
	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(views[position]==null){
			views[position] =new View(context);
			views[position]=LayoutInflater.from(context).inflate(R.layout.layout_ls_siteinfo_item, null);
			viewHolders[position]=new ViewHolder();
			viewHolders[position].start = (ImageView)views[position].findViewById(R.id.start);			
			viewHolders[position].end = (ImageView)views[position].findViewById(R.id.end);
			viewHolders[position].bus1 = views[position].findViewById(R.id.ls_siteinfo_img_busstat);
			viewHolders[position].bus2 = views[position].findViewById(R.id.ls_siteinfo_img_busstat2);	
			viewHolders[position].bus12 =views[position].findViewById(R.id.ls_siteinfo_img_busstat3);	
			viewHolders[position].stationName = (TextView)views[position].findViewById(R.id.ls_siteinfo_txt_sitename);
		}
		// A single-station list has position 0 as both first and last, so that row shows both the
		// start and end icons.
		if(position==0)
		{
			viewHolders[position].start.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolders[position].start.setVisibility(View.GONE);
		}
		if(position==stations.size()-1)
		{
			viewHolders[position].end.setVisibility(View.VISIBLE);	
		}
		else
		{
			viewHolders[position].end.setVisibility(View.GONE);	
		}
		viewHolders[position].stationName.setText(stations.get(position).getSTATIONNAME());
		if(stations.get(position).getID()==stationID)
		{
			viewHolders[position].stationName.setTextAppearance(context, R.style.text_bold);
		}
		else
		{
			viewHolders[position].stationName.setTextAppearance(context, R.style.text_nobold);
		}
		return views[position];
	}

	private class ViewHolder {
		public ImageView start;
		public ImageView end;
		public View bus1;
		public View bus2;
		public View bus12;
		public TextView stationName;
	}
}
