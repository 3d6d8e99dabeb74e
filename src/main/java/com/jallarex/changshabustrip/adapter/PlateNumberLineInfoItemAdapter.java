/*
 * Lists buses by plate number, distance and station name, from maps supplied through RefreshCar.
 * The list starts empty, so the count is zero before the first refresh. Rows use the recycled-view
 * pattern, with a holder stored as the view's tag.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlateNumberLineInfoItemAdapter extends BaseAdapter {
	/**
	 * Holds only the holder for the row being bound in the current getView call.
	 */
	private ViewHolder viewHolder;
	private List<Map<String,Object>> _cars=new ArrayList<Map<String,Object>>();
	private LayoutInflater _inflater;
	
	public PlateNumberLineInfoItemAdapter(Context context){
		_inflater = LayoutInflater.from(context);  
	}
	
	/**
	 * Keeps the caller's list as is and does not notify observers, so the view changes only after
	 * notifyDataSetChanged or another layout pass.
	 */
	public void RefreshCar(List<Map<String,Object>> cars){
		_cars=cars;
	}
	@Override
	public int getCount() {
		return _cars.size();
	}

	@Override
	public Object getItem(int position) {
		return _cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder=new ViewHolder();
			convertView=_inflater.inflate(R.layout.layout_ls_platenumber_businfo_item, null);
	        viewHolder.busNo = (TextView)convertView.findViewById(R.id.tv_businfo_busNo);
	        viewHolder.distance = (TextView)convertView.findViewById(R.id.tv_businfo_distance);
	        viewHolder.busStation = (TextView)convertView.findViewById(R.id.tv_businfo_station);
		    convertView.setTag(viewHolder);	
		}
		else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.busNo.setText(_cars.get(position).get("plate_number").toString());
		// String concatenation turns a null distance into the text null, while the other two keys
		// call toString and would throw on null.
		viewHolder.distance.setText(_cars.get(position).get("dis_num")+"");
		viewHolder.busStation.setText(_cars.get(position).get("l_station_name").toString());
		
		return convertView;
	}
	
	private final class ViewHolder {
		 public TextView busNo;          //公交号
		 public TextView distance;		 //距离
		 public TextView busStation;	//公交站
		}
}
