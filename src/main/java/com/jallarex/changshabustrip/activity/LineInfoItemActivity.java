/*
 * Shows a live stop board for one bus line at one station. init reads the line and station from
 * the launching Intent and checks whether that pair is a saved favorite. A worker thread then
 * fetches the line's stations over HTTP and posts LOAD_STATION_SUCCECE to the main-thread handler.
 * That handler fills the views, attaches the control listeners and starts a
 * BusLocationQueryThread. The same handler plays (0) or releases (1) the alert sound and shows the
 * arrival toast (2). The public static flags are reset in init and changed by the lifecycle
 * methods.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.jallarex.changshabustrip.adapter.BusLineInfoItemAdapter;
import com.jallarex.changshabustrip.adapter.StationGalleryAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.entity.UnitInfo;
import com.jallarex.changshabustrip.thread.BusLocationQueryThread;
import com.jallarex.changshabustrip.utils.HttpUtil;
import com.jallarex.changshabustrip.utils.Tools;
import com.jallarex.changshabustrip.widget.LsDetailDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LineInfoItemActivity extends Activity implements View.OnClickListener {
	
	private TextView runLineName_textView; //线路名称
	private TextView runLineInfo_textView; //线路详情
	private CheckBox map_CheckBox;          //线路地图
	private CheckBox favorite_CheckBox;     //线路收藏
	private Button detail_Button;           //线路详情查询按钮
	private Gallery station_Gallery;        //站牌集合
	private Station station;     //站点信息
	private RunLine runLine;     //线路信息
	private UnitInfo unitInfo;     //单位信息
	
	private BusLocationQueryThread thread;
	/**
	 * These flags are static, so every instance shares them, and init on any new instance resets
	 * all three (exit false, sleep false, first true).
	 */
	public static Boolean thread_IsExit ; //线路查询线程退出
	public static Boolean thread_IsSleep ; //线程暂停
	public static Boolean is_First; //确定线程中请求是否是第一遍进行
	private MediaPlayer mediaPlayer;
	private SharedPreferences sp;
	private Button btn_back;
	private Button btn_setting;
	/**
	 * Read only once in onCreate, so a ringtone chosen in SettingActivity takes effect only when
	 * this activity is created again.
	 */
	private String data_path = null;  //铃声路径
	private TextView title;
	private int flag=-1; //界面传来的标志,标志为2表示来自线路收藏
	
	private String  runLineName;
	private String stationName;
	private int stationID;
	private int runLineID;
	/**
	 * Position of the current station on the line: 1 for the first stop, 2 for the last and 0
	 * otherwise; it is set in the LOAD_STATION_SUCCECE case.
	 */
	private int flag_se;
	private ArrayList<Station> stationList; //站点集合
	private StationGalleryAdapter station_GalleryAdapter;
	private BusLineInfoItemAdapter businfo_ListViewAdapter;
	private ListView businfo_ListView;
	private Favorite favorites; //收藏的线路
	
	private boolean isTips = true; //当用户主动修改收藏时弹出收藏成功提示
	private boolean isOnPause = false; //检测是否退出LineInfoItemActivity
	
	private static final int  LOAD_STATION_SUCCECE = 100;
	
	// 拿到该界面对象的Handler
	public static Handler handler;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ls_lineinfo_item);
		
		sp = getSharedPreferences("refresh", Activity.MODE_PRIVATE);
		data_path = sp.getString("music_path", "");
		
		
		// init must run before the station request, because it reads runLineID from the Intent,
		// and the request URL uses it.
		init();
		
		// Created on the main thread, so handleMessage runs there and may touch views and the
		// MediaPlayer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// switch用来处理不同来源的消息
				switch (msg.what) {
				case 0:
					// 播放铃声，当查询出最近的一辆车之后
					if (isOnPause != true || is_First ==true) {

					} else {
						// 当onPause方法执行后，修改thread_IsSleep标志为true，
						thread_IsSleep = true;
					}
					// 根据设置的铃声路径播放铃声，未设置时使用默认铃声
					if (data_path != null && data_path.length() > 0) {
						// A previous player is released and a fresh one is built for each alert,
						// so each alert gets a newly prepared player from data_path.
						try {
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setAudioStreamType(
										AudioManager.STREAM_MUSIC);
								mediaPlayer.setDataSource(data_path);
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												mp.release();
											}

										});
								mediaPlayer.prepare();
							} else {
								mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setAudioStreamType(
										AudioManager.STREAM_MUSIC);
								mediaPlayer.setDataSource(data_path);
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												mp.release();
											}

										});
								mediaPlayer.prepare();
							}

						} catch (Exception e) {
							e.printStackTrace();
							mediaPlayer = MediaPlayer.create(LineInfoItemActivity.this, R.raw.laba);
						}
					} else {
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
							mediaPlayer = MediaPlayer.create(
									LineInfoItemActivity.this, R.raw.laba);
						} else {
							mediaPlayer = MediaPlayer.create(
									LineInfoItemActivity.this, R.raw.laba);
						}
					}
					
					mediaPlayer.setLooping(false);
					// The sound plays only if the musicIsPlay preference is true, and the
					// preference defaults to true, so the player is built even when it stays
					// silent.
					boolean musicIsPlay = sp.getBoolean("musicIsPlay",true);
					if(musicIsPlay){
						//开启铃声
					    mediaPlayer.start();
		            }
					break;
							
				//释放铃声
				 case 1:
					
					if(mediaPlayer!=null){
						mediaPlayer.release();
						mediaPlayer=null;
					}
					break;
					
				//查询出最近有车到站的Toast	
				 case 2:
					
					Toast.makeText(LineInfoItemActivity.this, "最近车辆即将到站", Toast.LENGTH_SHORT).show();
					break;	
				
			    //接受信息，填充电子站牌
				case LOAD_STATION_SUCCECE:
					// Runs only after getStationByRunLineID has set stationList. The destination
					// text takes the last station, so the list needs at least one entry.
					runLineName_textView.setText(runLineName);
					runLineInfo_textView.setText("开往:"+stationList.get(stationList.size()-1).getSTATIONNAME());
					// The listeners are attached here and not in init. The earlier
					// setChecked(true) on the favorite box therefore does not fire
					// favoriteCheckedChange, and the map and detail actions never see a null
					// stationList.
					map_CheckBox.setOnCheckedChangeListener(new mapCheckedChange());
					favorite_CheckBox.setOnCheckedChangeListener(new favoriteCheckedChange());
					detail_Button.setOnClickListener(new detailOnClick());
					
					// 标记当前站点是起点站(1)、终点站(2)还是中间站(0)
					for (int k = 0;k< stationList.size(); k++){
						if(stationID==stationList.get(k).getID()){
							if(k==0){flag_se=1;}
							else if(k==stationList.size()-1){flag_se=2;}
							else {flag_se=0;}
						}
						
					}
					
					station_GalleryAdapter = new StationGalleryAdapter(stationID, LineInfoItemActivity.this, stationList);
					station_Gallery.setAdapter(station_GalleryAdapter);
					station_Gallery.setSelection(4);
					
					businfo_ListViewAdapter = new BusLineInfoItemAdapter(LineInfoItemActivity.this);
					businfo_ListView.setAdapter(businfo_ListViewAdapter);
					// The query thread starts only on this path. If loading the stations fails,
					// thread stays null.
					thread = new BusLocationQueryThread( LineInfoItemActivity.this,  runLineID, stationID, stationList, flag_se,businfo_ListView,station_Gallery);
					thread.start();
		             break;
		              
			    default:
					break;
				}
			}
		};	
		// 站点请求在handler创建之后发出，其结果由该handler接收
		getStationByRunLineID();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("LineInfoItemActivity", "onResume");
		// Clears both pause markers so alerts received while visible no longer put the query to
		// sleep.
		thread_IsSleep = false;
		isOnPause = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("LineInfoItemActivity", "onPause");
		// isOnPause stays set until onResume, so a non-first alert while away sets thread_IsSleep.
		isOnPause = true;
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("LineInfoItemActivity", "onDestroy");
		// Sets the exit flag and clears the sleep flag, then frees any player that is still held.
		thread_IsSleep = false;
		thread_IsExit = true;
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	/*
	 * 初始化
	 */
	private void init() {
		
		title = (TextView) findViewById(R.id.title);
		title.setText("站牌模式");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		btn_setting = (Button) findViewById(R.id.btn_right);
		btn_setting.setVisibility(View.VISIBLE);
		btn_setting.setText("设置");
		btn_setting.setTextColor(getResources().getColor(R.color.white));
		btn_setting.setTextSize(14);
		btn_setting.setOnClickListener(this);
		
		Intent intent= getIntent();
		// A flag of 2 means the screen was opened from the favorites list, and only the title
		// changes.
		flag = intent.getIntExtra("flag", -1);
		
		if(flag==2){
			title.setText("线路收藏");
		}
		runLineName = intent.getStringExtra("runLineName");
		stationName = intent.getStringExtra("stationName");
		// IDs missing from the Intent become -1, and that value goes unchanged into the station
		// request and the favorite lookup.
		stationID = intent.getIntExtra("stationID", -1);
		runLineID = intent.getIntExtra("runLineID", -1);
		
		map_CheckBox = (CheckBox) findViewById(R.id.ls_lineinfo_btn_map);
		favorite_CheckBox = (CheckBox) findViewById(R.id.ls_lineinfo_cb_fav);
		detail_Button = (Button) findViewById(R.id.ls_lineinfo_btn_detail);
		ArrayList<Favorite> temp_favorites = new ArrayList<Favorite>();
		temp_favorites = DataBase.queryMyFavorite(this);
		favorites = new Favorite();
		
		// Stored favorites keep their IDs as strings and are compared as ints. If several entries
		// match, the last one wins. Without a match, favorites stays a fresh Favorite.
		if(temp_favorites!=null){
			for(int i=0;i<temp_favorites.size();i++){
				int temp_runLineID = Integer.valueOf(temp_favorites.get(i).getRUNLINEID());
			    int temp_stationID = Integer.valueOf(temp_favorites.get(i).getSTATIONID());
		        if(runLineID==temp_runLineID&&stationID==temp_stationID)
			    {favorites = temp_favorites.get(i);}
			
			    
			}
		}
		
		// A matched favorite starts the box checked, and isTips is turned off. After the user
		// unchecks and checks again, that first re-add shows no toast, and later adds do.
		if(favorites.getID()!=null){
			isTips = false;
			favorite_CheckBox.setChecked(true);
			
		}
		
		
		runLineName_textView = (TextView) findViewById(R.id.ls_lineinfo_txt_name);
		runLineInfo_textView = (TextView) findViewById(R.id.ls_lineinfo_txt_endsite);
		
		station_Gallery = (Gallery) findViewById(R.id.ls_lineinfo_gallery_sitelist);
		businfo_ListView = (ListView) findViewById(R.id.bus_lineinfo_listview);
		thread_IsExit = false;
		thread_IsSleep = false;
		is_First = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// 跳转到设置界面
			Intent i=new Intent(LineInfoItemActivity.this,SettingActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}

	}
	
	//根据线路runLineID获取该条线路站点
	private void getStationByRunLineID(){
		new Thread() {
			

			@Override
			public void run() {
				
				// Posts with a null body, passing the line ID as the runlineid query parameter.
				String response_line = HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID
						+ "?runlineid=" + runLineID, null);
				// An empty body, an empty JSON array or an "Error Response" text all leave the
				// screen unfilled, because no message is sent.
				if (response_line != null && !response_line.equals("[]")
						&& !response_line.equals("")
						&& response_line.indexOf("Error Response") == -1) {
					List<Map<String, Object>> list_line = HttpUtil
							.getListForJson(response_line);
					// A single result of "0" is also treated as no data.
					if (list_line != null
							&& !response_line.equals("[{\"result\":\"0\"}]")) {
						
						// stationList is assigned on this worker thread and read by the handler
						// only after the message arrives.
						stationList = LsBasicData.ListForStationBYRunLineID(list_line);
						handler.sendEmptyMessage(LineInfoItemActivity.LOAD_STATION_SUCCECE);
					}
				}

			}

		}.start();
		
		
	}
	
	
	/**
	 * 显示线路详情对话框
	 */
	public class detailOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			LsDetailDialog dd = new LsDetailDialog(LineInfoItemActivity.this, stationList, runLineName);
			dd.show();
		}
	}
	
	/**
	 * 打开线路地图界面
	 */
	public class mapCheckedChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			    //把在线程里得到的车辆信息传绐地图界面
			     ProgressDialog  progressDialog = ProgressDialog.show(LineInfoItemActivity.this, null, "获取中…");  
			try {
				 int time=3000;
			     Car bus = new Car(); 
			     Date curDate = new Date(System.currentTimeMillis());
			     
			     long diff = 0;
			     // When checkNetWorkIsConnect returns 0, the wait is skipped, and bus keeps its
			     // empty Car.
			     if(Tools.checkNetWorkIsConnect(LineInfoItemActivity.this)!=0)
			     {
			    	 // Polls thread.bus on the UI thread for up to 3000 ms. It stops early once a
			    	 // Car with a CarID appears. For example, a car found after 1200 ms gives diff
			    	 // about 1200 and breaks out.
			    	 while (bus.getCarID()==null && diff <= time) {
						 bus =  thread.bus;
						 if(bus==null||bus.getCarID()==null){ 
							 Date endDate = new Date(System.currentTimeMillis());
						  
				             diff = endDate.getTime() - curDate.getTime();}
						 
				         else{break;}
			      }
			     }
				
			     Log.d("diff", Long.toString(diff));
			     
			     progressDialog.dismiss();
			     // Even with no car found, the map still opens, with an empty Car.
			     if(bus.getCarID()==null){
				    	Toast.makeText(LineInfoItemActivity.this, "未查到最近车辆", Toast.LENGTH_SHORT).show();
			      }
			
				   Intent intent = new Intent();
				   Bundle bundle = new Bundle();
				   //把标志传到map界面
				   bundle.putInt("flag", 1);
				   bundle.putString("runLineName", runLineName);
				   bundle.putInt("runLineID", runLineID);
				   bundle.putString("stationName", stationName);
				   bundle.putInt("stationID", stationID);
				   //把站点集合传递到map界面
				   bundle.putSerializable("stationList",stationList);
				   //把车辆信息传递过去
				   bundle.putSerializable("car", bus);
				   intent.putExtras(bundle);
				   intent.setClass(LineInfoItemActivity.this,LineInfoMapActivity.class);
				   startActivity(intent);
			} catch (Exception e) {
				Car bus = new Car(); 
				progressDialog.dismiss();
				if(bus.getCarID()==null){
			    	Toast.makeText(LineInfoItemActivity.this, "未查到最近车辆", Toast.LENGTH_SHORT).show();
		      }
				
				   Intent intent = new Intent();
				   Bundle bundle = new Bundle();
				   bundle.putInt("flag", 1);
				   bundle.putString("runLineName", runLineName);
				   bundle.putInt("runLineID", runLineID);
				   bundle.putString("stationName", stationName);
				   bundle.putInt("stationID", stationID);
				   bundle.putSerializable("stationList",stationList);
				   //把车辆信息传递过去
				   bundle.putSerializable("car", bus);
				   intent.setClass(LineInfoItemActivity.this,
				   LineInfoMapActivity.class);
				   intent.putExtras(bundle);
				   startActivity(intent);
				

			}
			
				
			}
		
	}
	public class favoriteCheckedChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Favorite s_favorite = new Favorite();
			// Any record with the current favorite ID is deleted first, so re-checking never
			// leaves two rows for the same line and stop. The new row is added only when
			// deleteMyFavorete returns true.
			if(isChecked==true){
			
		    // The new favorite ID is the current time formatted down to the milliseconds.
		    // favorites takes this ID only after addMyFavorite succeeds.
		    SimpleDateFormat sDateFormat = new SimpleDateFormat( "yyyyMMddhhmmssSSSS" ); 
		    String timeID   = sDateFormat.format(new java.util.Date()); 
		    s_favorite.setID(favorites.getID());
		    if(DataBase.deleteMyFavorete(LineInfoItemActivity.this, s_favorite))
			{	
		    	favorites.setID(null);
			    //把当前线路存到favorites
			    s_favorite.setID(timeID);
				s_favorite.setRUNLINEID(Integer.toString(runLineID));
			    s_favorite.setSTATIONID(Integer.toString(stationID));
			    s_favorite.setRUNLINENAME(runLineName);
				s_favorite.setSTATIONNAME(stationName);
				s_favorite.setFROMTO(stationList.get(stationList.size()-1).getSTATIONNAME());
				s_favorite.setTYPE(0);
				if(DataBase.addMyFavorite(LineInfoItemActivity.this, s_favorite))
				{
					favorites.setID(timeID);
					if(isTips==true){
						//提示成功收藏
						Toast.makeText(LineInfoItemActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
					// Turned back on after every successful add, so only the first add after
					// opening on an existing favorite is silent.
					isTips = true;
				}
			}
		}
			else
		    {
		       //从favorites删除该条线路信息
			   s_favorite.setID(favorites.getID());
			   DataBase.deleteMyFavorete(LineInfoItemActivity.this, s_favorite);
			   favorites.setID(null);
			   
			}
		}
	}
	
	/**
	 * 重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // 捕捉返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Runs onDestroy's flag and player cleanup at once, before finish, and consumes the
			// key so the default back handling is skipped.
			onDestroy();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
