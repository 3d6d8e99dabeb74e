/*
 * Shows the route of a bus found by plate number: the route's stops in a gallery and live bus
 * details in a list, with buttons for a map, a detail dialog and a complaint call. onCreate builds
 * a main-thread Handler, then init reads the plate number and car records from the Intent and
 * starts a background download of the route's stops. When that download succeeds it sends
 * LOAD_STATION_SUCCECE, and the handler fills the views, wires the buttons and starts a
 * BusLocationByPlateNumberQueryThread. The public static flags and the static handler are state
 * other classes can reach, and onDestroy raises thread_IsExit.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.PlateNumberLineInfoItemAdapter;
import com.jallarex.changshabustrip.adapter.StationGalleryAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.entity.UnitInfo;
import com.jallarex.changshabustrip.thread.BusLocationByPlateNumberQueryThread;
import com.jallarex.changshabustrip.utils.HttpUtil;
import com.jallarex.changshabustrip.utils.Tools;
import com.jallarex.changshabustrip.widget.LsDetailDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MoreQueryCarLineInfoActivity extends Activity {

	private TextView title;
	private Button btn_back;
	private String plateNumber;
	private List<Map<String, Object>> cars;

	/** 车牌所在线路的ID */
	public static String plateNumberRunLineID;
	/**
	 * is_First, thread_IsExit, thread_IsSleep and isChangeGallery are static, so one set of values
	 * is shared by every instance of this screen; init sets is_First to true and the other three
	 * to false.
	 */
	public static Boolean is_First;
	/** 站点gallery的线程是否手动退出 */
	public static Boolean thread_IsExit;
	/** 手动设置线程sleep */
	public static Boolean thread_IsSleep;
	/** 是否gallery移动 改变选属性变换 */
	public static Boolean isChangeGallery;

	/** 线路经过的站点 */
	private ArrayList<Station> stationList;

	/**
	 * Created only after the stop list loads; mapCheckedChange reads its cars field for the bus
	 * position.
	 */
	private BusLocationByPlateNumberQueryThread thread;

	private Button detail_Button;
	private Button carInMap_Button;
	private com.jallarex.changshabustrip.entity.UnitInfo unitInfo;
	private Favorite favorites;
	private String complaint_call;

	boolean isOpen = false;
	boolean isInit = false;

	/** station */
	private StationGalleryAdapter station_GalleryAdapter;
	/** businfoListview */
	private PlateNumberLineInfoItemAdapter businfo_ListViewAdapter;
	/** 地图 */
	private CheckBox map_CheckBox;
	/** gallery */
	private Gallery station_Gallery;
	/** listview */
	private ListView businfo_ListView;

	private CheckBox favorite_CheckBox;
	/** 线路名称 */
	private TextView runLineName_textView;
	/** 线路信息 */
	private TextView runLineInfo_textView;
	/** 投诉 */
	private Button tousu_Button;
	/** 详细*/
	private Button runLineDetail_Button;

	private static final int LOAD_STATION_SUCCECE = 100;

	/**
	 * Static and replaced in each onCreate, so it refers to the handler of the most recently
	 * created instance.
	 */
	public static Handler handler = null;
	private boolean isTips = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ls_plate_lineinfo_item);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// 跟新gallery
				super.handleMessage(msg);
				// Messages are handled on the main thread, so view and adapter updates here are
				// allowed; what 0 carries a replacement stop list in obj, while
				// LOAD_STATION_SUCCECE means the download thread has already filled stationList.
				switch (msg.what) {
				case 0:

					// thread_IsExit is held true only while the gallery adapter swaps in the new
					// list, then lowered again, and isChangeGallery is cleared.
					thread_IsExit = true;
					stationList = (ArrayList<Station>) msg.obj;
					station_GalleryAdapter.ReFreshStationList(stationList);
					station_GalleryAdapter.notifyDataSetChanged();
					isChangeGallery = false;
					thread_IsExit = false;
					break;
				case LOAD_STATION_SUCCECE:
					// Both texts come from the first car record, as every lookup of route data in
					// this class does.
					runLineName_textView.setText(cars.get(0).get("lineno").toString());
					runLineInfo_textView.setText(cars.get(0).get("endstation").toString());
					
					map_CheckBox.setOnCheckedChangeListener(new mapCheckedChange()); 
					detail_Button.setOnClickListener(new detailOnClick());
					station_GalleryAdapter = new StationGalleryAdapter(0, MoreQueryCarLineInfoActivity.this, stationList);
					station_Gallery.setAdapter(station_GalleryAdapter);
					station_Gallery.setSelection(4);

					businfo_ListViewAdapter = new PlateNumberLineInfoItemAdapter(MoreQueryCarLineInfoActivity.this);
					businfo_ListView.setAdapter(businfo_ListViewAdapter);

					tousu_Button.setOnClickListener(new tousuOnClick());

					// The position query starts only here, after the stop list exists, so it never
					// runs for a route whose stops failed to load.
					thread = new BusLocationByPlateNumberQueryThread(MoreQueryCarLineInfoActivity.this, plateNumber,
							businfo_ListView, station_Gallery);
					thread.start();
					break;

				default:
					break;
				}
			}
		};
		// init starts the stops' download, whose answer goes to this handler
		init();

	}

	private void init() {

		title = (TextView) findViewById(R.id.title);
		title.setText("车牌查询");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		plateNumber = intent.getStringExtra("plateNumber");
		cars = (List<Map<String, Object>>) intent.getSerializableExtra("cars");
		// The Intent must hold a non-empty cars list whose first record has runlineid; otherwise
		// this line throws.
		plateNumberRunLineID = cars.get(0).get("runlineid").toString();
		
		// The download starts before the views below are looked up, which works because its reply
		// is handled on the main thread only after onCreate returns, when every view field is set.
		getStationByRunLineID(); 

		map_CheckBox = (CheckBox) findViewById(R.id.ls_lineinfo_btn_map);
		favorite_CheckBox = (CheckBox) findViewById(R.id.ls_lineinfo_cb_fav);
		favorite_CheckBox.setVisibility(View.GONE);
		detail_Button = (Button) findViewById(R.id.ls_lineinfo_btn_detail);

		runLineName_textView = (TextView) findViewById(R.id.ls_lineinfo_txt_name);
		runLineInfo_textView = (TextView) findViewById(R.id.ls_lineinfo_txt_endsite);
		station_Gallery = (Gallery) findViewById(R.id.ls_lineinfo_gallery_sitelist);
		businfo_ListView = (ListView) findViewById(R.id.bus_lineinfo_listview);
		tousu_Button = (Button) findViewById(R.id.tousu);

		thread_IsExit = false;
		thread_IsSleep = false;
		is_First = true;
		isChangeGallery = false;

	}
	/**
	 * Fetches the stops of the first car's route on a plain thread; on success stationList is set
	 * and LOAD_STATION_SUCCECE is sent, while any failure returns without a message, leaving the
	 * screen unfilled.
	 */
	private void getStationByRunLineID() {
		
		new Thread() {
			@Override
			public void run() {
				String response_line = HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID + "?runlineid=" + cars.get(0).get("runlineid"), null);
				// A missing reply, an empty JSON array, an empty string or a body containing
				// "Error Response" all count as failure.
				if (response_line == null || response_line.equals("[]") || response_line.equals("")
						|| response_line.indexOf("Error Response") != -1) {
					return;
				}
				
				List<Map<String, Object>> list_line = HttpUtil.getListForJson(response_line);
				// A parse result of null or the one-element result 0 reply also ends the thread
				// without a message.
				if (list_line == null || response_line.equals("[{\"result\":\"0\"}]")) {
					return;
				}
				stationList = LsBasicData.ListForStationBYRunLineID(list_line);
				handler.sendEmptyMessage(LOAD_STATION_SUCCECE);
				
			}
		}.start();

	}
    
    @Override  
    protected void onResume()   
    {      
        super.onResume();      
        Log.d("MoreQueryCarLineInfoActivity", "onResume");
        // Clears the shared sleep flag each time the screen comes to the front.
        thread_IsSleep = false;
    }  
    @Override  
    protected void onPause()   
    {      
        super.onPause();   
        Log.d("MoreQueryCarLineInfoActivity", "onPause");
    }  
    @Override  
    protected void onDestroy()   
    {      
        super.onDestroy();      
        Log.d("MoreQueryCarLineInfoActivity", "onDestroy");	
        // Clearing sleep and raising exit through the shared flags is how the end of this screen
        // is signalled to code that reads them.
        thread_IsSleep = false;
        thread_IsExit = true;
    }   

	/**
	 * 
	 * 弹出询问对话框
	 * 
	 */
	public void showDialogCall(String title, final String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage("是否拨打投诉电话 " + phoneNum);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * Opens LineInfoMapActivity with flag 2, the route name and ID, the stop list and one Car
	 * built from the first record of the position thread's cars.
	 */
	public class mapCheckedChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			ProgressDialog progressDialog = ProgressDialog.show(MoreQueryCarLineInfoActivity.this, null, "获取中…");
			try {
				List<Map<String, Object>> bus = new ArrayList<Map<String, Object>>();
				Car busCar = new Car();
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				long diff = 0;

				// When the network check returns nonzero, the loop reads the first bus record and
				// leaves once a car ID is set; diff, measured from curDate, bounds the retries, so
				// a pass ending 3100 ms after the start stops the loop.
				if (Tools.checkNetWorkIsConnect(MoreQueryCarLineInfoActivity.this) != 0) {
					while (busCar.getCarID() == null && diff <= 3000) {
						bus = thread.cars;
						busCar.setCarID(bus.get(0).get("bus_id").toString());
						busCar.setLatitude(Float.valueOf(bus.get(0).get("lat").toString()));
						busCar.setLongitude(Float.valueOf(bus.get(0).get("lon").toString()));
						busCar.setDisCount(Integer.valueOf(bus.get(0).get("dis_num").toString()));
						busCar.setStationName(bus.get(0).get("l_station_name").toString());

						if (busCar != null && busCar.getCarID() != null) {
							break;
						}
						Date endDate = new Date(System.currentTimeMillis());
						diff = endDate.getTime() - curDate.getTime();
					}
				}
				Log.d("diff", Long.toString(diff));

				// With no network the loop is skipped, diff stays 0 and busCar is sent empty.
				progressDialog.dismiss();
				// 进入线路地图界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);// 2为车牌查询页面进入线路地图
				bundle.putString("runLineName", cars.get(0).get("lineno").toString());
				bundle.putInt("runLineID", Integer.valueOf(cars.get(0).get("runlineid").toString()));
				bundle.putSerializable("stationList", stationList);
				bundle.putSerializable("car", busCar);

				intent.putExtras(bundle);
				intent.setClass(MoreQueryCarLineInfoActivity.this, LineInfoMapActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				Car bus = new Car();
				progressDialog.dismiss();
				// 进入线路地图界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);// 2为车牌查询页面进入线路地图
				bundle.putString("runLineName", cars.get(0).get("lineno").toString());
				bundle.putInt("runLineID", Integer.valueOf(cars.get(0).get("runlineid").toString()));
				bundle.putSerializable("stationList", stationList);
				bundle.putSerializable("car", bus);

				intent.setClass(MoreQueryCarLineInfoActivity.this, LineInfoMapActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

	/**
	 * Scans every known route and keeps the complaint number of the last one whose line number
	 * matches the first car's; with no match complaint_call keeps its earlier value.
	 */
	public class tousuOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			for (int i = 0; i < LsBasicData.base_runLine.length; i++) {
				if (LsBasicData.base_runLine[i].getLINENO().equals(cars.get(0).get("lineno").toString())) {
					complaint_call = LsBasicData.base_runLine[i].getCOMPLAINT_CALL();
				}
			}
			showDialogCall("", complaint_call);
		}
	}

	/**
	 * Shows LsDetailDialog with the current stop list and the line number.
	 */
	public class detailOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LsDetailDialog dd = new LsDetailDialog(MoreQueryCarLineInfoActivity.this,stationList,cars.get(0).get("lineno").toString());
			dd.show();
		}

	}

	/**
	 * On check, deletes the favorite stored under favorites' current ID and, only if that delete
	 * reports success, adds a new one whose ID is the current time formatted as
	 * yyyyMMddhhmmssSSSS, naming the last stop as its destination. On uncheck it deletes the
	 * stored favorite and clears the ID. The success toast shows only while isTips is true, and
	 * isTips is set back to true after each add.
	 */
	public class favoriteCheckedChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Favorite s_favorite = new Favorite();
			if (isChecked) {

				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSSS");
				String timeID = sDateFormat.format(new java.util.Date());
				s_favorite.setID(favorites.getID());
				if (DataBase.deleteMyFavorete(MoreQueryCarLineInfoActivity.this, s_favorite)) {
					favorites.setID(null);
					s_favorite.setID(timeID);

					s_favorite.setRUNLINEID(cars.get(0).get("runlineid").toString());
					s_favorite.setRUNLINENAME(cars.get(0).get("lineno").toString());
					s_favorite.setFROMTO(stationList.get(stationList.size() - 1).getSTATIONNAME());
					s_favorite.setTYPE(0);

					if (DataBase.addMyFavorite(MoreQueryCarLineInfoActivity.this, s_favorite)) {

						favorites.setID(timeID);
						if (isTips == true) {
							Toast.makeText(MoreQueryCarLineInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						}
						isTips = true;
					}
				}
			} else {
				s_favorite.setID(favorites.getID());
				DataBase.deleteMyFavorete(MoreQueryCarLineInfoActivity.this, s_favorite);
				favorites.setID(null);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; held-key repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
