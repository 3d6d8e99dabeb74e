/*
 * Lists the buses currently on a line, one row per map with the keys plate_number, dis_num and
 * l_station_name, and gives each bus a lock checkbox. Lock state is kept in the private
 * SharedPreferences file lockCarNumber, which uses the plate number as both key and value. Ticking
 * a box writes that entry and unticking removes it. RefreshCar swaps in a new list by reference
 * but does not notify, so the rows change only after notifyDataSetChanged is called.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusLineInfoItemAdapter extends BaseAdapter{
	private LayoutInflater _inflater;
	private Context _context;
	private List<Map<String,Object>> _cars;
	private SharedPreferences lockCarNumber;
	public BusLineInfoItemAdapter(Context context){
		_context=context;
		// Starts empty, so the list shows no rows until RefreshCar is called.
		_cars = new ArrayList<Map<String,Object>>();
		_inflater=LayoutInflater.from(context);
	}
	public void RefreshCar(List<Map<String,Object>> cars){
		 this._cars = cars;		
	}
	public int getCount() {
		return _cars.size();
	}
	public Object getItem(int i) {
		return _cars.get(i);
	}
	public long getItemId(int i) {
		return i;
	}
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder= null;
		if(convertView==null){
			holder= new ViewHolder();
			convertView=_inflater.inflate(R.layout.layout_ls_businfo_item, null);
			holder.busNo=(TextView) convertView.findViewById(R.id.tv_businfo_busNo);
			holder.distance=(TextView) convertView.findViewById(R.id.tv_businfo_distance);
			holder.busStation=(TextView) convertView.findViewById(R.id.tv_businfo_station);
			holder.lockCheckBox=(CheckBox) convertView.findViewById(R.id.ls_businfo_cb_lock);//车辆可锁定复选框
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		// Fetched on each call and kept in the field that the checkbox listeners use.
		lockCarNumber=_context.getSharedPreferences("lockCarNumber",Context.MODE_PRIVATE);
		// Every map must hold all three keys with non-null values, or toString throws a
		// NullPointerException.
		holder.busNo.setText(_cars.get(position).get("plate_number").toString());//车辆号码
		holder.distance.setText(_cars.get(position).get("dis_num").toString());//距离
		holder.busStation.setText(_cars.get(position).get("l_station_name")
				.toString());//车辆所在站点
		// a recycled view still carries the listener of its previous position
		holder.lockCheckBox.setOnCheckedChangeListener(null);
		// The test does not depend on n. The box ends up checked when the plate has a non-empty
		// stored value and unchecked otherwise.
		for (int n=0;n<_cars.size();n++) {
			if(!lockCarNumber.getString(_cars.get(position).get("plate_number").toString(), "").equals("")){
				holder.lockCheckBox.setChecked(true);
				break;
			}else {
				holder.lockCheckBox.setChecked(false);
			}
		}
		// The listener is attached only after the box has been set, so restoring the state does
		// not write to or remove from the preferences.
		holder.lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton chaecCoxBox, boolean flag) {
				if(flag){
					lockCarNumber.edit()
						.putString(_cars.get(position).get("plate_number").toString(), _cars.get(position).get("plate_number").toString())
						.commit();
				}else {
					// Unticking removes the plate's key, which makes the check above read "" and
					// leave the box unchecked next time.
					SharedPreferences.Editor edit = lockCarNumber.edit();
					edit.remove(_cars.get(position).get("plate_number").toString());
					edit.commit();
				}
			}
		});
		return convertView;
	}
	private final class ViewHolder{
		public TextView busNo;
		public TextView busStation;
		public TextView distance;
		public CheckBox lockCheckBox;
	}
	
}
