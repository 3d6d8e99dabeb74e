/*
 * Lists the stations of a line by name, optionally numbered, from a list supplied through
 * RefreshSites. Before that call the list is empty and nothing is shown. Rows follow the
 * recycled-view pattern, with a holder kept in the view's tag.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.RunlineStation;

import java.util.ArrayList;

/**
 * 
 * ListView适配器，用于线路站点的表现
 * 
 */
public class StationItemAdapter extends BaseAdapter {
	
	private ArrayList<RunlineStation> _stations=new ArrayList<RunlineStation>();
	private boolean _isShowNo;
	private LayoutInflater _inflater;  
	
	public StationItemAdapter(Context context,boolean isShowNo){
		_isShowNo=isShowNo;
		_inflater = LayoutInflater.from(context);  
		
	}
	
	/**
	 * Stores the caller's list without notifying observers, so the caller must trigger a redraw
	 * for the new stations to appear.
	 */
	public void RefreshSites(ArrayList<RunlineStation> stations){
		_stations=stations;
	}
	@Override
	public int getCount() {
		return  _stations.size();
	}

	@Override
	public Object getItem(int position) {
		return _stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =_inflater.inflate(
					R.layout.layout_ls_site_item, null);
			holder.stationNo = (TextView) convertView.findViewById(R.id.ls_siteitem_txt_no);
			holder.staionName = (TextView) convertView
					.findViewById(R.id.ls_siteitem_txt_sitename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.staionName.setText(_stations.get(position).getSTATIONNAME());
		// Numbers count from one: position 0 shows 1. and position 4 shows 5. With numbering off,
		// the view is GONE and takes no space.
		if(_isShowNo){
			holder.stationNo.setVisibility(View.VISIBLE);
			holder.stationNo.setText((position + 1) + ".");
		}else
			holder.stationNo.setVisibility(View.GONE);
		
		return convertView;
	}
	
	private final class ViewHolder {
		 public TextView stationNo;
		 public TextView staionName;

		}

}
