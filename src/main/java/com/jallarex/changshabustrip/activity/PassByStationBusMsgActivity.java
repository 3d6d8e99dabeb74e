/*
 * Shows the bus lines that pass a station named by the launching intent, and opens BusInfoActivity
 * for a tapped line. onCreate reads the "station" and "flag" extras. It then starts a worker
 * thread that queries lines by station name, fills runLines and stations, and reports to handler,
 * which sets the list adapter on the main thread. A tap starts a second thread that loads that
 * line's stations into stationsList and reports to baseDateHandler, which packs the tapped row and
 * stationsList into a Bundle. The lifecycle methods write the adapter's shared per-row
 * thread_IsSleep and thread_IsExit maps.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.BusLineMsgItemAdapter;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassByStationBusMsgActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView tv_title;
	private Button btn_back;
	private ListView lineMsgListView;
	private List<Map<String,Object>> stationsList;//存储线路包含的站点信息
	private BusLineMsgItemAdapter busLineMsgItemAdapter;
	/**
	 * Built from the same parsed reply as stations, and baseDateHandler reads both at the same
	 * index; set to null on a failed load, which makes onPause and onDestroy skip the row flags.
	 */
	private RunLine[] runLines;
	private Station[] stations;
	private ArrayList<RunLine> httpRunLines;//存储搜索到的所有公交线路
	private ArrayList<Station> httpStations;//存储搜索到的所有站点
	private String station ;
	/**
	 * Taken from the intent's "flag" extra, -1 when absent, and passed unchanged to
	 * BusInfoActivity.
	 */
	private int flag = -1;
	private List<Map<String,Object>> runLinePassByStation;
	public static final int LOAD_FAIL = 0;//获取数据失败
	public static final int LOAD_SUCCESS = 1; //获取数据成功
	public static final int LIST_IS_EMPTY = 2; //列表为空
	/**
	 * Written on the main thread before the station query starts, then read in baseDateHandler as
	 * the index into runLines and stations.
	 */
	private int location = 0 ;//被点击的线路在列表中的位置
	/**
	 * Created on the activity's thread, so the adapter is set on the UI thread; each case first
	 * closes the progress dialog opened by getLineInfoByStationName, and LOAD_FAIL and
	 * LIST_IS_EMPTY show the same toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case LOAD_FAIL:
				HttpUtil.dismissProgress();
				Toast.makeText(PassByStationBusMsgActivity.this, "该站点暂无实时数据", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_SUCCESS:
				HttpUtil.dismissProgress();
				busLineMsgItemAdapter = new BusLineMsgItemAdapter(PassByStationBusMsgActivity.this,runLines,stations);
				lineMsgListView.setAdapter(busLineMsgItemAdapter);
				break;
			case LIST_IS_EMPTY:
				HttpUtil.dismissProgress();
				Toast.makeText(PassByStationBusMsgActivity.this, "该站点暂无实时数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passbystation_busmsg);
		init();
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag",-1);
		httpRunLines = new ArrayList<RunLine>();
		station = intent.getStringExtra("station");
		tv_title.setText(station);
		// Must follow init() and the read of station, because the thread builds its query URL from
		// station and the handler uses lineMsgListView.
		getLineInfoByStationName();
	}

	private void init(){
		tv_title = (TextView)findViewById(R.id.title);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		lineMsgListView = (ListView) findViewById(R.id.ls_busmsg_list_lines);
		lineMsgListView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isStart stays true until baseDateHandler handles a reply, so taps while a station query
		// is running are ignored.
		if(!isStart){
			isStart = true;
			location = position;
			getStationByRunLineID(location);	
		}	
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("PassByStationBusMsgActivity", "onResume");
		// Clears the sleep flag for keys 0 up to the map's size; skipped while the map is null.
		if(BusLineMsgItemAdapter.thread_IsSleep != null){
			for(int i = 0 ;i < BusLineMsgItemAdapter.thread_IsSleep.size();i++){
				BusLineMsgItemAdapter.thread_IsSleep.put(i, false);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("PassByStationBusMsgActivity", "onPause");
		// Only after a successful load, for each key below the size of thread_IsExit, the row is
		// marked sleeping and not exiting.
		if(runLines != null){
			for(int i = 0;i < BusLineMsgItemAdapter.thread_IsExit.size();i++ ){
				BusLineMsgItemAdapter.thread_IsSleep.put(i, true);
				BusLineMsgItemAdapter.thread_IsExit.put(i, false);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("PassByStationBusMsgActivity", "onDestroy");
		if(runLines != null){
			// The reverse of onPause: each key is marked exiting and not sleeping.
			for(int i = 0;i < BusLineMsgItemAdapter.thread_IsExit.size();i++ ){
				BusLineMsgItemAdapter.thread_IsSleep.put(i, false);
				BusLineMsgItemAdapter.thread_IsExit.put(i, true);
			}
		}
	}

	private void getLineInfoByStationName(){
		HttpUtil.showProgress(this, "正在加载经过该站点线路列表");
		new Thread(){
			public void run(){
				
				// The station name is appended unencoded to the query string; a null reply counts
				// as a failure.
				String response_line = HttpUtil.post(MainActivity.QUERY_LINEBYSTATIONNAME+"?stationname="+station,null);
				// A null, empty or "[]" reply, or one containing "Error Response", is LOAD_FAIL;
				// anything else is parsed.
				if(response_line != null && !response_line.equals("[]") && !response_line.equals("") && response_line.indexOf("Error Response")==-1){
				List<Map<String,Object>> list_line = HttpUtil.getListForJson(
							response_line);
					// A reply exactly equal to [{"result":"0"}] is reported as LIST_IS_EMPTY even
					// though it parses.
					if(list_line != null && !response_line.equals("[{\"result\":\"0\"}]")){
						httpRunLines = LsBasicData.ListForRunLineReturnArray(list_line);
						// Each slot's new RunLine() is replaced by the list element, so the array
						// ends up holding the list's own objects, same length as the list.
						runLines = new RunLine[httpRunLines.size()];
						for(int i = 0;i < httpRunLines.size();i++){
							runLines[i] = new RunLine();
							runLines[i] = httpRunLines.get(i);
						}
						httpStations = LsBasicData.ListForStationReturnArray(list_line);
						stations = new Station[httpStations.size()];
						for(int i = 0;i < httpStations.size();i++){
							stations[i] = new Station();
							stations[i] = httpStations.get(i);
						}
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}else{
						// Nulling both arrays keeps onPause and onDestroy from touching the row
						// flags.
						runLines = null;
						stations = null;
						handler.sendEmptyMessage(LIST_IS_EMPTY);
					}
				}else{
					runLines = null;
					stations = null;
					handler.sendEmptyMessage(LOAD_FAIL);
				}
			};
			}.start();
	}
	
	boolean isStart = false;//防止重复单击事件
	/**
	 * Handles replies from getStationByRunLineID on the main thread.
	 */
	private Handler baseDateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				HttpUtil.dismissProgress();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				List<Map<String,Object>> selectRunLineList = new ArrayList<Map<String,Object>>();
				Map<String,Object> map = new HashMap<String,Object>();
				// Example: tapping row 2 sends stations[2]'s ID and name with runLines[2]'s end
				// station, ID and line number, so both arrays need an entry at location.
				map.put("ID", stations[location].getID());
				map.put("STATIONNAME", stations[location].getSTATIONNAME());
				map.put("ENDSTATIONNAME", runLines[location].getENDSTATION());
				map.put("RUNLINE_ID", runLines[location].getID());
				map.put("LINENAME", runLines[location].getLINENO());
				selectRunLineList.add(map);
				// BusInfoActivity gets a one-row list under runLineByStationName and the tapped
				// line's full station list under stations.
				bundle.putSerializable("runLineByStationName", (Serializable)selectRunLineList);
				bundle.putSerializable("stations", (Serializable)stationsList);
				intent.setClass(PassByStationBusMsgActivity.this, BusInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case LOAD_FAIL:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "该站点暂无实时数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Reached after every message, including the default case, so the next tap is accepted
			// again.
			isStart = false;
		}
		
	};
	/**
	 * 获取所点击线路包含的站点信息，成功后跳转到BusInfoActivity
	 */
	private void getStationByRunLineID(final int position){
		new Thread(){
			public void run(){
				// runLines[position] is read on the worker thread, and its ID is appended
				// unencoded as runlineid.
				String response = HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID+"?runlineid="+runLines[position].getID(), null);
				// A null, empty or "[]" reply, or the literal [{"result":"0"}], is sent as
				// LOAD_FAIL.
				if(response != null && !response.equals("[]") && !response.equals("")){
					// Written on this thread and read by baseDateHandler only after the message is
					// posted.
					stationsList = HttpUtil.getListForJson(response);
					if(stationsList != null && !response.equals("[{\"result\":\"0\"}]")){
						baseDateHandler.sendEmptyMessage(LOAD_SUCCESS);
					}else{
						baseDateHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}else{
					baseDateHandler.sendEmptyMessage(LOAD_FAIL);
				}
			}

		}.start();
	} 
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back-key event finishes the activity and consumes the key; repeats and
		// other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			finish();
			flag= true;
		}else
			flag=super.onKeyDown(keyCode, event);
		return flag;
	}
}
