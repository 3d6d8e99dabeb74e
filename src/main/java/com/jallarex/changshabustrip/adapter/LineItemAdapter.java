/*
 * Lists bus lines from a RunLine array, showing each one's number, start and end stations, two
 * times and two fares. RefreshLines must run before the list queries the adapter, since it stores
 * the array and sizes the per-position caches of views and holders. Each row is inflated once,
 * kept for its position and rebound on every getView; convertView is ignored.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.RunLine;

public class LineItemAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private ViewHolder[] viewHolder;
	private View[] views;

	private RunLine[] lsRunLines;

	private RunLine[][] double_line;

	public LineItemAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/*
	 * 传入一个变量，确定几行公交路线
	 */
	public void RefreshLines(RunLine[] lines) {
		this.lsRunLines = lines;
		views = new View[lines.length];
		viewHolder = new ViewHolder[lines.length];
	}

	/**
	 * Null observers are dropped instead of being passed to super.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public int getCount() {
		return lsRunLines.length;
	}

	public Object getItem(int position) {
		return lsRunLines[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Rows are cached by position, so each position is inflated once until the next
		// RefreshLines.
		if (views[position] == null) {
			viewHolder[position] = new ViewHolder();
			views[position] = new View(context);
			views[position] = layoutInflater.inflate(
					R.layout.item_querybyline_listview, null);
			viewHolder[position].runLineName = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_name);
			viewHolder[position].startStation = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_start);
			viewHolder[position].endStation = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_end);
			viewHolder[position].time = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_time);
			viewHolder[position].time1 = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_time2);
			viewHolder[position].ticketOne = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_ticket_one);
			viewHolder[position].ticketTwo = (TextView) views[position]
					.findViewById(R.id.item_querybyline_listview_ticket_two);
		}
		// A null entry yields the row's view left empty.
		if (lsRunLines[position] == null) {
			return views[position];
		} else {
			viewHolder[position].runLineName.setText(lsRunLines[position]
					.getLINENO());
			viewHolder[position].startStation
					.setText(lsRunLines[position].getBEGINSTATION());
			viewHolder[position].endStation.setText(lsRunLines[position]
					.getENDSTATION());
			String forTime = new String();
			// 适配不同数据结构，先把"@@"分隔符换成空格
			int d = lsRunLines[position].getBEGINENDTIME().indexOf("@@");
			if (d != -1) {
				forTime = lsRunLines[position].getBEGINENDTIME().replace("@@",
						"  ");
			} else {
				forTime = lsRunLines[position].getBEGINENDTIME();
			}
			String[] times = forTime.split(" ");
			// Fewer than three pieces throws an index exception, and both fields fall back to the
			// placeholders.
			try {
				viewHolder[position].time.setText(times[0]);
				viewHolder[position].time1.setText(times[2]);
			} catch (Exception e) {
				viewHolder[position].time.setText("夏-");
				viewHolder[position].time1.setText("冬-");
			}

			// The split is on a full-width comma. Example: "2，1" shows "2 元" and "1 元". Without
			// one, only ticketTwo is set, and ticketOne keeps its earlier text.
			int e = lsRunLines[position].getTICKET().indexOf("，");
			if (e != -1) {
				String ticketOneStr = lsRunLines[position].getTICKET()
						.substring(0, e);
				String ticketTwoStr = lsRunLines[position].getTICKET()
						.substring(
								e + 1,
								lsRunLines[position].getTICKET().length());
				viewHolder[position].ticketOne.setText(ticketOneStr + " 元");
				viewHolder[position].ticketTwo.setText(ticketTwoStr + " 元");
			} else {
				viewHolder[position].ticketTwo.setText(lsRunLines[position]
						.getTICKET() + "元");
			}
			return views[position];
		}
	}

	private final class ViewHolder {
		public TextView runLineName;
		public TextView startStation;
		public TextView endStation;
		public TextView ticketOne;
		public TextView ticketTwo;
		public TextView runLineNameSupport;
		public TextView time;
		public TextView time1;
	}

}
