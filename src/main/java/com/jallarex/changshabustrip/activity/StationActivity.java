/*
 * Shows a searchable, pinyin-sorted list of bus stations and opens the buses-through-station
 * screen for the one the user picks. onCreate binds the views and starts a background download.
 * The download thread stores the parsed stations in LsBasicData and posts LOAD_SUCCESS or
 * LOAD_FAIL to handler, which runs on the main thread. Only a successful load wires up the side
 * bar, search button, list clicks and scan button, so those controls do nothing before it. Search
 * and scan both look names up through DataBase, and every path to the next screen passes the
 * station name with flag 1.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.QueryStationItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.utils.HttpUtil;
import com.jallarex.changshabustrip.utils.PinyinComparator;
import com.jallarex.changshabustrip.widget.SideBar;
import com.jallarex.changshabustrip.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StationActivity extends Activity{
	/**
	 * Message codes that the loader thread sends to handler.
	 */
	public static final int LOAD_FAIL = 0;
	public static final int LOAD_SUCCESS = 1;
	private EditText et_search;
	private Button btnSearch;
	private Button btn_scan;
	private ListView ls_station;
	private TextView tv_station;
	private TextView title;
	private ArrayList<Station> lsStations;
	private TextView sideBarDialog;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private QueryStationItemAdapter stationItemAdapter;
	
	//传递标志变量flag，flag==1说明从查询站点直接查询站点
	private int flag = -1;
	
	/**
	 * Bundle and intent are reused for every launch, so each launch overwrites the previous
	 * station and flag values before starting the next screen.
	 */
	private Bundle bundle = new Bundle();
	
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		title = (TextView) findViewById(R.id.title);
		title.setText("选择乘车站点");
		btn_scan = (Button) findViewById(R.id.btn_right);
		btn_scan.setBackgroundResource(R.drawable.scan);
		btn_scan.setVisibility(View.VISIBLE);
		btnSearch = (Button) findViewById(R.id.btn_search);
		et_search = (EditText) findViewById(R.id.station_query_by_station_edittext);
		ls_station = (ListView) findViewById(R.id.station_query_by_station_listview);
		tv_station = (TextView) findViewById(R.id.station_query_by_station_textview);
		// Tapping the failure message retries the download behind a progress dialog, which handler
		// dismisses on either outcome.
		tv_station.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_station.setVisibility(View.GONE);
				HttpUtil.showProgress(StationActivity.this, "正在加载站点列表");
				loadStationFromServer();
			}
		});
		
		lsStations = new ArrayList<Station>();
		pinyinComparator = new PinyinComparator();
		
		sideBarDialog = (TextView) findViewById(R.id.dialog);
		sideBarDialog.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView(sideBarDialog);
		
		loadStationFromServer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sets lsStations for the search button. With no loaded stations it shows the failure message
	 * instead. Otherwise an empty name keeps the full shared list, and any other name replaces it
	 * with the DataBase matches.
	 */
	private void getStationInfo(String stationName) {
		lsStations = LsBasicData.base_station;
		if(lsStations == null || lsStations.size() == 0) {
			sideBar.setVisibility(View.GONE);
			ls_station.setVisibility(View.GONE);
			tv_station.setVisibility(View.VISIBLE);
		} else {
			if(!stationName.equals("")) {
				lsStations = DataBase.queryStationByName(stationName);
			}
			// Collections.sort works in place, so on an empty search this reorders the shared
			// LsBasicData.base_station list itself.
			Collections.sort(lsStations, pinyinComparator);
		}
	}
	
	/**
	 * Runs the network call off the main thread; the empty stationname parameter asks for the
	 * whole station list.
	 */
	private void loadStationFromServer() {
		new Thread() {
			@Override
			public void run() {
				String response_station = HttpUtil
						.post(MainActivity.QUERY_STATIONBYSTATIONNAME + "?stationname=" ,null);
				// Failure covers a null or empty reply, one containing "Error Response", a reply
				// that does not parse, and the literal single-result "0" reply.
				if (response_station != null && !response_station.equals("")
						&& response_station.indexOf("Error Response") == -1) {
					List<Map<String, Object>> list_station = HttpUtil
							.getListForJson(response_station);
					if (list_station == null
							|| response_station.equals("[{\"result\":\"0\"}]")) {
						handler.sendEmptyMessage(LOAD_FAIL);
					} else {
						LsBasicData.ListForStation(list_station);
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(LOAD_FAIL);
				}
			}
		}.start();
		
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case LOAD_FAIL:
				HttpUtil.dismissProgress();
				sideBar.setVisibility(View.GONE);
				ls_station.setVisibility(View.GONE);
				tv_station.setVisibility(View.VISIBLE);
				
				
				break;

			case LOAD_SUCCESS:
				HttpUtil.dismissProgress();
				lsStations = LsBasicData.base_station;

				// The side bar's letter lookup through the adapter depends on this pinyin order.
				Collections.sort(lsStations, pinyinComparator);
				
				ls_station.setVisibility(View.VISIBLE);
				tv_station.setVisibility(View.GONE);
				// Every success builds a fresh adapter and re-registers all listeners, replacing
				// any set by an earlier load.
				stationItemAdapter = new QueryStationItemAdapter(
						StationActivity.this, lsStations);
				stationItemAdapter.updateListView(lsStations);
				ls_station.setAdapter(stationItemAdapter);
				
				sideBar.setVisibility(View.VISIBLE);
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						int position = stationItemAdapter.getPositionForSection(s
								.charAt(0));
						// -1 means no station falls under the touched letter, so the list stays
						// where it is.
						if (position != -1) {
							ls_station.setSelection(position);
							sideBarDialog.setVisibility(View.VISIBLE);
						} 
					}
				});
				
				
				btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_station.setVisibility(View.GONE);
						ls_station.setVisibility(View.VISIBLE);
						// getStationInfo reassigns lsStations, and that same list is then handed
						// to the adapter's updateListView.
						getStationInfo(et_search.getText().toString());
						((QueryStationItemAdapter) ls_station.getAdapter())
									.updateListView(lsStations);
						ls_station.invalidate();
					}
				});
				
				
				ls_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						flag = 1;
						// position is used as an index into lsStations, the list most recently
						// passed to the adapter.
						Station station = lsStations.get(position);
						
						bundle.putString("station", station.getSTATIONNAME());
						
						bundle.putInt("flag", flag);
						
						intent.setClass(StationActivity.this, PassByStationBusMsgActivity.class);
						
						intent.putExtras(bundle);
						
						startActivity(intent);
					}
				});
				
				btn_scan.setOnClickListener(new scanOnClickListener());
				
				break;

			}

		}
		
	};
	
	//处理扫描界面返回的结果
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The scanner returns its text under the "Code" extra; an empty string is ignored.
		String code = data.getStringExtra("Code");
		
		if(!code.equals("")) {
			// 显示扫描到的内容
			et_search.setText(code);
			ArrayList<Station> scanner_stations = DataBase.queryStationByName(code);
			// Navigates only when the scanned text names at least one stored station, and it
			// passes on the scanned text itself rather than a matched row's name.
			if(scanner_stations == null || scanner_stations.size() <= 0) {
				Toast.makeText(this, "暂无该站点", Toast.LENGTH_SHORT).show();
			} else {
				
				flag = 1;
				
				bundle.putString("station", code);
				
				bundle.putInt("flag", flag);
				
				intent.setClass(StationActivity.this, PassByStationBusMsgActivity.class);
				
				intent.putExtras(bundle);
				
				startActivity(intent);
				
			}
			
		}
	
	}
	
	private class scanOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 跳转到扫描界面
			Intent intent = new Intent();
			intent.setClass(StationActivity.this, MipcaActivityCapture.class);
			// The capture screen is started from the parent activity, so the result with request
			// code 1 goes to the parent's onActivityResult rather than this activity's.
			getParent().startActivityForResult(intent, 1);
		}
		
	}
	
	/**
	 * Returning false without calling super skips Activity's default key handling, so Back does
	 * not finish this screen here and the event counts as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
