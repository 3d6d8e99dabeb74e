/*
 * Shows one bus line's live detail panel. Only the first entry of runLineByStationName is read,
 * and a single inflated row with a single ViewHolder is returned for every position. Tapping the
 * line name flips isOpen, and checkChanged then starts or pauses the
 * BusLocationQueryFromServiceThread through the static flags and shows or hides the station
 * gallery. The map button polls that thread's carsList for up to 3 seconds and then opens
 * MapFromServiceActivity with the line, the stations and the nearest Car. The favorite checkbox
 * writes to DataBase, and the complaint button looks up a phone number in LsBasicData and offers
 * to dial it.
 */
package com.jallarex.changshabustrip.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.activity.MainActivity;
import com.jallarex.changshabustrip.activity.MapFromServiceActivity;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.UnitInfo;
import com.jallarex.changshabustrip.thread.BusLocationQueryFromServiceThread;
import com.jallarex.changshabustrip.utils.Tools;
import com.jallarex.changshabustrip.widget.LsDetailFromServiceDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 查询公交线路详情的自定义适配器
 */
public class LineInfoItemFromServiceAdapters extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> runLineByStationName = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
	private StationGalleryFromServiceAdapter stationGalleryFromServiceAdapter;
	private BusLineInfoItemAdapter businfo_ListViewAdapter;
	private UnitInfo unitInfos = new UnitInfo();
	private Favorite favorites = new Favorite();
	private View views;
	private ViewHolder viewHolders = new ViewHolder();
	private String runlineID;
	private String stationID;
	private String complaint_call;
	private int flag;
	/**
	 * These flags are static, so they are shared by every instance and readable outside this
	 * adapter; each constructor call resets all three.
	 */
	public static Boolean thread_IsExit;// 线程退出变量
	public static Boolean thread_IsSleep;// 线程挂起变量
	public static Boolean is_First;// 判断是否是第一次启动线程
	/**
	 * This is created once, on the first getView, so checkChanged must not run before getView has
	 * initialised the holder.
	 */
	private BusLocationQueryFromServiceThread threads;

	/**
	 * runLineByStationName must be non-empty, and its first entry's RUNLINE_ID and ID must parse
	 * as integers, or construction throws.
	 */
	public LineInfoItemFromServiceAdapters(Context context,
			List<Map<String, Object>> runLineByStationName,
			List<Map<String, Object>> stations) {
		super();
		this.context = context;
		this.runLineByStationName = runLineByStationName;
		this.stations = stations;
		runlineID = this.runLineByStationName.get(0).get("RUNLINE_ID")
				.toString();
		stationID = this.runLineByStationName.get(0).get("ID").toString();
		flag = 0;
		thread_IsExit = false;
		thread_IsSleep = false;
		is_First = true;

		// 查询这条路线和下车站点是否存在收藏列表
		ArrayList<Favorite> temp_favorites = DataBase.queryMyFavorite(context);
		if (temp_favorites != null) {
			int temp_RUNLINEID;
			int temp_STATIONID;
			// Each stored favorite's RUNLINEID and STATIONID must parse as integers. The last
			// entry matching both this line and station wins; with no match, favorites stays the
			// freshly built Favorite.
			for (int j = 0; j < temp_favorites.size(); j++) {
				temp_RUNLINEID = Integer.valueOf(temp_favorites.get(j)
						.getRUNLINEID());
				temp_STATIONID = Integer.valueOf(temp_favorites.get(j)
						.getSTATIONID());
				if (Integer.valueOf(runlineID).intValue() == temp_RUNLINEID
						&& Integer.valueOf(stationID).intValue() == temp_STATIONID) {
					favorites = temp_favorites.get(j);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return runLineByStationName.size();
	}

	@Override
	public Object getItem(int position) {
		return runLineByStationName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * While open, the first call starts the thread and clears is_First, and later calls clear
	 * thread_IsSleep to resume it. While closed, thread_IsSleep is set to pause it. With no
	 * connection, is_First stays true, yet the gallery is still shown.
	 */
	public void checkChanged() {
		if (viewHolders.isOpen) {
			if (MainActivity.receiver.hasConnection()) {
				if (is_First) {
					threads.start();
					is_First = false;
				} else {
					thread_IsSleep = false;

				}
			} else {
				Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			}
			viewHolders.station_Gallery.setVisibility(View.VISIBLE);
		} else {
			thread_IsSleep = true;
			viewHolders.station_Gallery.setVisibility(View.GONE);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is inflated once, with no parent, and reused for all positions; convertView is
		// ignored.
		if (views == null) {
			views = new View(context);
			views = LayoutInflater.from(context).inflate(
					R.layout.layout_ls_lineinfo_item, null);
		}
		// 初始化viewholder
		if (!viewHolders.isInit) {
			viewHolders.isInit = true;
			viewHolders.runLineName_TextView = (TextView) views
					.findViewById(R.id.ls_lineinfo_txt_name);
			viewHolders.runLineName_TextView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							viewHolders.isOpen = !viewHolders.isOpen;
							checkChanged();
						}
					});
			viewHolders.endStation_TextView = (TextView) views
					.findViewById(R.id.ls_lineinfo_txt_endsite);
			viewHolders.carInMap_Button = (Button) views
					.findViewById(R.id.ls_lineinfo_btn_map);
			viewHolders.favorite_CheckBox = (CheckBox) views
					.findViewById(R.id.ls_lineinfo_cb_fav);
			viewHolders.runLineDetail_Button = (Button) views
					.findViewById(R.id.ls_lineinfo_btn_detail);
			viewHolders.station_Gallery = (Gallery) views
					.findViewById(R.id.ls_lineinfo_gallery_sitelist);
			viewHolders.businfo_ListView = (ListView) views
					.findViewById(R.id.bus_lineinfo_listview);
			viewHolders.tousu = (Button) views.findViewById(R.id.tousu);
			// 初始化station_Gallery和businfo_ListView适配器
			stationGalleryFromServiceAdapter = new StationGalleryFromServiceAdapter(
					Integer.valueOf(stationID), context, stations);
			viewHolders.station_Gallery
					.setAdapter(stationGalleryFromServiceAdapter);
			viewHolders.station_Gallery.setSelection(4);
			businfo_ListViewAdapter = new BusLineInfoItemAdapter(context);
			viewHolders.businfo_ListView.setAdapter(businfo_ListViewAdapter);
			threads = new BusLocationQueryFromServiceThread(context,
					Integer.valueOf(runlineID), Integer.valueOf(stationID),
					flag, viewHolders.businfo_ListView,
					viewHolders.station_Gallery, position);
			// This runs before the checked listener below is attached, so restoring the stored
			// state writes nothing to the database.
			if (favorites.getID() != null) {
				viewHolders.favorite_CheckBox.setChecked(true);
			}
		}
		// The texts always come from entry 0, whatever the position.
		viewHolders.runLineName_TextView.setText(runLineByStationName.get(0)
				.get("LINENAME").toString());
		viewHolders.endStation_TextView.setText(runLineByStationName.get(0)
				.get("ENDSTATIONNAME").toString());
		// Each getView call replaces the listeners on the same shared widgets.
		viewHolders.carInMap_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ProgressDialog progressDialog = ProgressDialog.show(context,
						null, "获取中…");// 显示获取中

				try {
					// The panel is opened first so the location thread is running while carsList
					// is polled.
					if (!viewHolders.isOpen) {
						viewHolders.isOpen = true;
						checkChanged();
					}

					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list = threads.carsList;
					Car bus = new Car();

					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					long diff = 0;
					// Polls threads.carsList until element 0 yields a bus ID or 3000 ms pass; an
					// empty list means the thread has not answered yet. It only polls when
					// checkNetWorkIsConnect returns non-zero.
					if (Tools.checkNetWorkIsConnect(context) != 0) {
						// 最多等待3秒获取最近车辆
						while (bus.getCarID() == null && diff <= 3000) {
							list = threads.carsList;

							if (list.size() > 0) {
								bus.setCarID(list.get(0).get("bus_id").toString());

								bus.setLatitude(Float.valueOf(list.get(0).get("lat")
										.toString()));
								bus.setLongitude(Float.valueOf(list.get(0).get("lon")
										.toString()));
								bus.setDisCount(Integer.valueOf(list.get(0)
										.get("dis_num").toString()));
								bus.setStationName(list.get(0)
										.get("l_station_name").toString());
							}
							// The loop leaves as soon as entry 0 has filled in a bus ID, before
							// any timing check.
							if (bus.getCarID() != null)
								break;
							Date endData = new Date(System.currentTimeMillis());
							diff = endData.getTime() - curDate.getTime();

						}
					}

					Log.d("diff", Long.toString(diff));
					progressDialog.dismiss();// 关闭提示框

					// The map still opens without a nearest bus; the toast only reports that none
					// was found.
					if (bus.getCarID() == null) {
						Toast.makeText(context, "未查到最近车辆", Toast.LENGTH_SHORT)
								.show();
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("runLineByStationName",
							(Serializable) runLineByStationName);
					bundle.putSerializable("stations", (Serializable) stations);
					bundle.putSerializable("car", bus);
					intent.setClass(context, MapFromServiceActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}

				catch (Exception e) {
					
					// Any exception (no carsList, unparsable lat/lon or dis_num) falls back to
					// opening the map with a fresh Car.
					Car bus = new Car();
					progressDialog.dismiss();// 关闭提示框

					if (bus.getCarID() == null) {
						Toast.makeText(context, "未查到最近车辆", Toast.LENGTH_SHORT)
								.show();
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("runLineByStationName",
							(Serializable) runLineByStationName);
					bundle.putSerializable("stations", (Serializable) stations);
					bundle.putSerializable("car", bus);
					intent.setClass(context, MapFromServiceActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}
		});
		viewHolders.favorite_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When checked, the stored favorite is deleted by its current ID first.
						// Only if that delete returns true is a new row added, with an ID built
						// from the current time, and only a successful add records that ID in
						// favorites.
						Favorite favorite = new Favorite();
						if (isChecked) {
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyyMMddhhmmssSSSS");
							String timeID = sDateFormat
									.format(new java.util.Date());
							favorite.setID(favorites.getID());
							if (DataBase.deleteMyFavorete(context, favorite)) {
								favorites.setID(null);
								favorite.setID(timeID);
								favorite.setRUNLINEID(runLineByStationName
										.get(0).get("RUNLINE_ID").toString());
								favorite.setSTATIONID(runLineByStationName
										.get(0).get("ID").toString());
								favorite.setRUNLINENAME(runLineByStationName
										.get(0).get("LINENAME").toString());
								favorite.setSTATIONNAME(runLineByStationName
										.get(0).get("STATIONNAME").toString());
								favorite.setTYPE(0);
								favorite.setFROMTO(runLineByStationName.get(0)
										.get("ENDSTATIONNAME").toString());
								if (DataBase.addMyFavorite(context, favorite)) {
									favorites.setID(timeID);
									Toast.makeText(context, "收藏成功",
											Toast.LENGTH_SHORT).show();
								}
							}

						} else {
							// When unchecked, favorites' ID is cleared whatever the delete
							// returns.
							favorite.setID(favorites.getID());
							DataBase.deleteMyFavorete(context, favorite);
							favorites.setID(null);
						}

					}
				});
		viewHolders.runLineDetail_Button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LsDetailFromServiceDialog dd = new LsDetailFromServiceDialog(
								context,
								stations,
								runLineByStationName.get(0).get("LINENAME")
										.toString());
						dd.show();
					}
				});
		viewHolders.tousu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The complaint number comes from a linear scan matching LINENO to this line's
				// name, and the last match wins. With no match, complaint_call keeps its earlier
				// value, which is null at first, and the dialog is still shown.
				for (int i = 0; i < LsBasicData.base_runLine.length; i++) {
					if (LsBasicData.base_runLine[i].getLINENO().equals(
							runLineByStationName.get(0).get("LINENAME")
									.toString())) {
						complaint_call = LsBasicData.base_runLine[i]
								.getCOMPLAINT_CALL();
					}
				}
				showDialogCall(context, "", complaint_call);
			}
		});
		// The panel opens automatically on display. is_First is cleared only once the thread
		// starts with a connection, so without one every getView repeats this and shows the
		// failure toast again.
		if (is_First) {
			if (runLineByStationName.size() > 0) {
				viewHolders.isOpen = true;
				checkChanged();
			}
		}
		return views;
	}

	/**
	 * A single instance serves the one shared row. isInit makes the lookups run once, and isOpen
	 * records whether the panel is expanded.
	 */
	private class ViewHolder {
		boolean isInit = false;
		/**
		 * 是否开启布局
		 */
		boolean isOpen;
		private TextView runLineName_TextView;
		private TextView endStation_TextView;
		private Button carInMap_Button;
		private CheckBox favorite_CheckBox;
		private Button runLineDetail_Button;
		public Button tousu;
		private Gallery station_Gallery;
		private ListView businfo_ListView;
	}

	// Show Dialog 拨打投诉电话
	public static void showDialogCall(final Context context, String title,
			final String phoneNum) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}

		builder.setMessage("是否拨打投诉电话 " + phoneNum);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 什么也不做
			}
		});

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneNum));
				context.startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
