/*
 * Lists saved transfer plans, one row per TravelPlan, showing its start and end station names. The
 * list is held by reference and there is no update method, so changes to it show only after the
 * caller triggers a redraw on this adapter.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.TravelPlan;

import java.util.ArrayList;

/**
 * 换乘收藏列表，每行显示方案的起点和终点
 */
public class TravelPlanItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TravelPlan> travelPlans;

	public TravelPlanItemAdapter(Context context, ArrayList<TravelPlan> travelPlans) {
		this.context = context;
		this.travelPlans = travelPlans;
	}

	@Override
	public int getCount() {
		return travelPlans.size();
	}

	@Override
	public Object getItem(int position) {
		return travelPlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_ls_travelplan_item, null);
		}
		TextView start = (TextView) convertView.findViewById(R.id.travelplan_start);
		TextView end = (TextView) convertView.findViewById(R.id.travelplan_end);
		// Rows are reused, but both TextViews are looked up again on each call.
		start.setText(travelPlans.get(position).getSTARTSTATIONNAME());
		end.setText(travelPlans.get(position).getENDSTATIONNAME());
		return convertView;
	}
}
