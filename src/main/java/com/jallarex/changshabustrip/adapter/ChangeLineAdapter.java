/*
 * Lists transit route options from an AMap bus route search, with one row per BusPath. Each row
 * joins the names of the bus rides with arrows, says whether the route is direct or how many
 * transfers it has, gives the distance and total stop count, and shows a 1-based serial number.
 * updateAdapter replaces the list by reference without notifying, so notifyDataSetChanged must
 * follow.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.jallarex.changshabustrip.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangeLineAdapter extends BaseAdapter {

	private List<BusPath> list = new ArrayList<BusPath>();
	private LayoutInflater layoutInflater;

	public ChangeLineAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateAdapter(List<BusPath> listAllBusPath) {
		this.list = listAllBusPath;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.bus_transfer_online_single, null);

			holder.textView_name = (TextView) convertView
					.findViewById(R.id.tv_bus_transfer_online_content);
			holder.textView_msg = (TextView) convertView
					.findViewById(R.id.tv_bus_transfer_online_time);
			holder.textView_num = (TextView) convertView
					.findViewById(R.id.tv_bus_transfer_online_serial_number);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 乘坐的公交线路数
		int i = 0;
		// With steps present, every row's texts are rewritten. When a path has no steps nothing is
		// set, so a recycled row keeps what it showed before.
		if (list.size() > 0) {
			BusPath busPath = list.get(position);
			List<BusStep> listsStep = busPath.getSteps();
			if (listsStep != null && listsStep.size() > 0) {

				String line = "";
				int num = 0;

				Iterator<BusStep> iterator = listsStep.iterator();
				// This local list of ride names shadows the BusPath field list.
				List<String> list = new ArrayList<String>();
				while (iterator.hasNext()) {
					BusStep busStep = iterator.next();
					RouteBusLineItem busLineItem = busStep.getBusLine();

					if (busLineItem != null) {

						String lineItem = busLineItem.getBusLineName();
						// The name is cut at the first "(", e.g. "1路(A--B)" gives "1路"; a name
						// without "(" is kept whole.
						String temp = lineItem.split("\\(", 2)[0];
						list.add(temp);

						// 路线名称
						line = line + temp;

						// This is reached only with a name that has already been split, so i
						// counts every step that has a bus line.
						if (lineItem != null || lineItem.length() > 0) {
							i++;

						}

						// 路线经过站点个数
						num += busLineItem.getPassStationNum();

					}
				}

				if (list.size() == 1) {

					holder.textView_name.setText(list.get(0));

				} else if (list.size() > 1) {

					// Names are joined with arrows, so ["1路", "2路", "3路"] gives "1路→2路→3路".
					String lin = "";
					Iterator<String> iterator2 = list.iterator();
					while (iterator2.hasNext()) {
						String lin2 = iterator2.next();
						if (lin.length() > 0) {
							lin += "→" + lin2;
						} else {
							lin = lin + lin2;
						}
					}

					holder.textView_name.setText(lin);
				}

				// Metres become kilometres cut, not rounded, to one decimal: 12345 gives "12.345"
				// and then "12.3", and 500 gives "0.5".
				String dis = String.valueOf(busPath.getBusDistance() / 1000.0f);
				String distan = dis.substring(0, dis.indexOf(".") + 2);
				holder.textView_msg.setVisibility(View.VISIBLE);
				// One ride is shown as direct; two rides give "换乘1次". A path with no ride hides
				// the line.
				if (i == 1) {

					holder.textView_msg.setText("直达,距离约" + distan + "公里"
							+ ",共" + String.valueOf(num) + "站");
				} else if (i > 1) {
					holder.textView_msg.setText("换乘" + (i - 1) + "次,距离约"
							+ distan + "公里" + ",共" + String.valueOf(num)
							+ "站");

				} else
					holder.textView_msg.setVisibility(View.GONE);
				holder.textView_num.setText(position + 1 + "");
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView textView_name;
		public TextView textView_msg;
		public TextView textView_num;
	}

}
