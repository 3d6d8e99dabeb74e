/*
 * Shows the user's saved bus-line favorites and saved trip plans in two tabs, loading both lists
 * from DataBase on create and again on every resume. Tapping a trip plan opens
 * TravelPlanFavActivity with the plan's start and end names and coordinates. Tapping a line
 * favorite starts a background thread that posts to a station-query URL, and baseDateHandler then
 * opens BusInfoActivity on the main thread with that favorite and the returned station list.
 * Long-pressing an item in either list offers deletion, after which both lists are reloaded. The
 * currentTab string, set by the tab listener, decides which list an item index refers to, while
 * isStart and location carry the pending line request through to the handler.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.BusFavItemAdapter;
import com.jallarex.changshabustrip.adapter.TravelPlanItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.entity.TravelPlan;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多界面的公交收藏类
 *
 */
public class MoreBusFavActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Message codes sent from the worker thread to baseDateHandler to report the outcome of the
	 * station query.
	 */
	private static final int LOAD_FAIL = 110;
	private static final int LOAD_SUCCESS = 111;
	private TextView title;
	private Button btn_back;
	private ListView ls_busfav;
	private ListView ls_travelplanfav;
	private ArrayList<Favorite> favorites;
	private ArrayList<TravelPlan> travelPlans;
	private RunLine[] runLines;
	private Station[] stations;
	private BusFavItemAdapter busFavItemAdapter;
	private TravelPlanItemAdapter travelPlanItemAdapter;
	/**
	 * Set to 2 just before BusInfoActivity is opened and passed to it in the bundle under "flag".
	 */
	private int flag = -1;
	/**
	 * Index into favorites of the line whose stations are being fetched; the handler reads it back
	 * when LOAD_SUCCESS arrives.
	 */
	private int location = 0;
	//the Tab of TabHost
	View busfavTab, travelTab;
	/**
	 * These titles also serve as tab tags, so comparing currentTab with the first title tells
	 * whether the line tab is showing.
	 */
	String tabs_title[] = {"线路收藏", "换乘收藏"};
	/**
	 * Each entry is overwritten in onCreate with an inflated tab indicator view.
	 */
	View tabsViews[] = {busfavTab, travelTab};
	int imgs[] = {R.drawable.tab_fav_line, R.drawable.tab_fav_trans};
	/**
	 * Each tab's content is the ListView with this id, so tab 0 shows ls_busfav and tab 1 shows
	 * ls_travelplanfav.
	 */
	int tabIds[] = {R.id.tab1, R.id.tab2};
	private TabHost tabHost;
	private TabWidget tabWidget;
	private String currentTab;
	boolean lock = false;
	/**
	 * stationsList is written by the worker thread and read by the handler after LOAD_SUCCESS.
	 */
	private List<Map<String, Object>> stationsList, runLinePassByStation;
	/**
	 * Stays true from a line tap until the handler runs, so further taps on the line list start no
	 * extra requests.
	 */
	boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_busfav);
		this.title = (TextView)findViewById(R.id.title);
		this.title.setText("收藏");
		this.btn_back = (Button)findViewById(R.id.btn_back);
		this.btn_back.setVisibility(View.VISIBLE);
		this.btn_back.setOnClickListener(this);
		this.ls_busfav = (ListView)findViewById(R.id.tab1);
		this.ls_travelplanfav = (ListView)findViewById(R.id.tab2);
		// Both lists are filled before the tabs are built; the ListViews already exist in the
		// inflated layout.
		getBusFav();
		getTravelPlanFav();

		//init the TabHost with 2 tabs
		tabHost = (TabHost)findViewById(R.id.tabhost);
		// A TabHost looked up by id must have setup() called before any addTab call.
		tabHost.setup();
		for(int i=0; i<tabsViews.length; i++){
			tabsViews[i] = LayoutInflater.from(this).inflate(R.layout.tabwidget_style, null);
			TextView text = (TextView)tabsViews[i].findViewById(R.id.tab_label);
			text.setText(tabs_title[i]);
			ImageView img = (ImageView)tabsViews[i].findViewById(R.id.tab_img);
			img.setImageResource(imgs[i]);
			tabHost.addTab(tabHost.newTabSpec(tabs_title[i])
					.setIndicator(tabsViews[i]).setContent(tabIds[i]));
		}
		tabHost.setCurrentTab(0);
		// Equals tabs_title[0], the tag of tab 0, so the item handlers compare correctly before
		// any tab change.
		currentTab = "线路收藏";
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTab = tabId;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads both lists whenever the screen returns to the front; the delete dialog also
		// calls this to refresh after a removal.
		getBusFav();
		getTravelPlanFav();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both ListViews share this listener, so the active tab decides whether position indexes
		// favorites or travelPlans.
		if(currentTab.equals("线路收藏")) {
			if(!isStart){
				isStart = true;
				// Kept in a field because the handler, not this call, uses the index once the
				// request finishes.
				location = position;
				getStationByRunLineID(location);
			}
		} else {
			String begString = travelPlans.get(position).getSTARTSTATIONNAME();
			double begLat	 = travelPlans.get(position).getSTALATITUDE();
			double begLng	 = travelPlans.get(position).getSTALONGITUDE();
			String endString = travelPlans.get(position).getENDSTATIONNAME();
			double ovrLat	 = travelPlans.get(position).getENDLATITUDE();
			double ovrLng	 = travelPlans.get(position).getENDLONGITUDE();
			Intent intent = new Intent();
			intent.setClass(this, TravelPlanFavActivity.class);
			intent.putExtra("beg", begString);
			intent.putExtra("begLat", begLat);
			intent.putExtra("begLng", begLng);
			intent.putExtra("ovr", endString);
			intent.putExtra("ovrLat", ovrLat);
			intent.putExtra("ovrLng", ovrLng);
			intent.putExtra("flag", 2);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
	                               final int  position, long id) {
		// The dialog has a single option, so any selection means deleting the pressed item.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("操作选项")
		.setItems(new String[]{"删除此收藏"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(currentTab.equals("线路收藏")) {
					// position is the final parameter captured from the long press and indexes the
					// list of the tab that is showing.
					if(DataBase.deleteMyFavorete(MoreBusFavActivity.this, favorites.get(position))){
						Toast.makeText(MoreBusFavActivity.this, "删除收藏成功", Toast.LENGTH_SHORT).show();
						onResume();
					} else {
						Toast.makeText(MoreBusFavActivity.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					if(DataBase.deleteTravelPlan(MoreBusFavActivity.this, travelPlans.get(position))){
						Toast.makeText(MoreBusFavActivity.this, "删除收藏成功", Toast.LENGTH_SHORT).show();
						onResume();
					} else {
						Toast.makeText(MoreBusFavActivity.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		})
		.create();
		alertDialog.show();
		return true;
	}

	private void getBusFav() {
		this.favorites = new ArrayList<Favorite>();
		this.favorites = DataBase.queryMyFavorite(this);
		// A null or empty result clears the adapter; item listeners are attached only when there
		// is data to show.
		if(this.favorites == null || this.favorites.size() <= 0) {
			this.ls_busfav.setAdapter(null);
		} else {
			this.busFavItemAdapter = new BusFavItemAdapter(this, this.favorites, 0);
			this.ls_busfav.setAdapter(this.busFavItemAdapter);
			this.ls_busfav.setOnItemClickListener(this);
			this.ls_busfav.setOnItemLongClickListener(this);
		}
	}

	private void getTravelPlanFav(){
		this.travelPlans = new ArrayList<TravelPlan>();
		this.travelPlans = DataBase.queryTravelPlan(this, "");
		// Same rule as for line favorites: no rows means no adapter and no listeners attached.
		if(this.travelPlans == null || this.travelPlans.size() <= 0) {
			this.ls_travelplanfav.setAdapter(null);
		} else {
			this.travelPlanItemAdapter = new TravelPlanItemAdapter(this, this.travelPlans);
			this.ls_travelplanfav.setAdapter(this.travelPlanItemAdapter);
			this.ls_travelplanfav.setOnItemClickListener(this);
			this.ls_travelplanfav.setOnItemLongClickListener(this);
		}
	}

	//获取线路途经的所有站点
	private void getStationByRunLineID(final int position) {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread and reads favorites at the index that was stored in
				// location.
				String runline_id = favorites.get(position).getRUNLINEID().toString();
				String url = MainActivity.QUERY_STATIONBYRUNLINEID + "?runlineid=" + runline_id;
				String response = HttpUtil.post(url, null);
				// A null, empty or "[]" response counts as a failure and is never parsed.
				if(response == null || response.equals("[]") || response.equals("")){
					baseDateHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					stationsList = HttpUtil.getListForJson(response);
					// A parsed reply that is exactly one object with result "0" also counts as a
					// failure.
					if(stationsList == null || response.equals("[{\"result\":\"0\"}]")){
						baseDateHandler.sendEmptyMessage(LOAD_FAIL);
					} else {
						baseDateHandler.sendEmptyMessage(LOAD_SUCCESS);
					}
				}

			}
		}.start();
	}

	/**
	 * Created on the main thread, so the toasts and startActivity calls below run there even
	 * though the messages come from the worker.
	 */
	private Handler baseDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case LOAD_FAIL:
					HttpUtil.dismissProgress();
					Toast.makeText(getApplicationContext(), "该站点暂无实时数据", Toast.LENGTH_SHORT).show();
					break;
				case LOAD_SUCCESS:
					flag = 2;
					HttpUtil.dismissProgress();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("flag", flag);
					List<Map<String, Object>> selectRunLineList = new ArrayList<Map<String,Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					// Builds a one-row list keyed like a station-line record; for example,
					// ENDSTATIONNAME receives the favorite's FROMTO value.
					map.put("ID", favorites.get(location).getSTATIONID());
					map.put("STATIONNAME", favorites.get(location).getSTATIONNAME());
					map.put("ENDSTATIONNAME", favorites.get(location).getFROMTO());
					map.put("RUNLINE_ID", favorites.get(location).getRUNLINEID());
					map.put("LINENAME", favorites.get(location).getRUNLINENAME());
					selectRunLineList.add(map);
					bundle.putSerializable("runLineByStationName", (Serializable) selectRunLineList);
					bundle.putSerializable("stations", (Serializable) stationsList);
					intent.setClass(MoreBusFavActivity.this, BusInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
			}
			// Cleared after both outcomes, so the next tap on a line favorite can start a new
			// request.
			MoreBusFavActivity.this.isStart = false;
		}
	};

	//Back key closes this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the auto-repeat events that holding the key produces.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
