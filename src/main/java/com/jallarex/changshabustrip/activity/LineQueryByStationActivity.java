/*
 * Shows the stations of one bus line, named by the launching intent, split into an up and a down
 * direction, and lets the user pick a boarding station. onCreate reads the extras, builds the
 * views and the handler, then starts a worker thread that posts the line query and splits the
 * parsed reply into the two direction lists before posting LOAD_SUCCESS or LOAD_FAIL back. On
 * success the handler builds a ViewPager with one ListView per direction, or only the up list when
 * the down list is empty. Clicking a station starts a second thread that fetches all stations of
 * that station's runline. baseDateHandler then packs the chosen station, the direction's last
 * station and the fetched list into a bundle and opens BusInfoActivity, while isStart blocks
 * further clicks until that reply is handled.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.StationItemAdapter;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.RunlineStation;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 线路查询-按站点查询
 */

public class LineQueryByStationActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the flags of the launching intent, not an extra; they are passed on unchanged under
	 * "flag" to BusInfoActivity.
	 */
	private int flag = -1;
	
	private ListView listView1;
	private ListView listView2;
	private TextView title;
	private TextView textLineName;
	private TextView textInfo;
	private Button btn_back;
	private StationItemAdapter stationitemAdapter;
	
	private TextView textView1;
	private TextView textView2;
	private View text1Layout;
	private View text2Layout;
	private View transLayout;
	
	private ViewPager viewPager;//页卡内容 
	private List<View> views;// Tab页面列表
	
	private int offset = 0;// 动画图片偏移量
	private int currentIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	
	private String lineName;
	private String runTime;
	
	/**
	 * Both lists are assigned on the line-query thread before LOAD_SUCCESS is sent, so handler
	 * code reading them runs only after they exist.
	 */
	private ArrayList<RunlineStation> runlineStations_up;// 站点线路数据
	private ArrayList<RunlineStation> runlineStations_down;// 站点线路数据
	
	/**
	 * Stations of the runline fetched for the clicked station, forwarded under "stations".
	 */
	private List<Map<String, Object>> stationsList;// 站点线路数据
	private int position = 0;
	private String isused = "0";
	
	/**
	 * Message codes shared by both handlers; code 2 is used only for page changes.
	 */
	public static final int LOAD_SUCCESS = 289;
	public static final int LOAD_FAIL = 290;
	
	/**
	 * Index of the clicked row in the list named by upOrDown; both are written on the main thread
	 * before the station thread reads them.
	 */
	private int location = 0;//列表点击位置
	
	private String upOrDown = "";//上下行方向
	
	/**
	 * Set by a click and cleared at the end of baseDateHandler for either outcome, so only one
	 * station query runs at a time.
	 */
	boolean isStart = false;
	
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linequery_by_station);
		 
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		lineName = intent.getStringExtra("LineName");
		isused = intent.getStringExtra("isused");
		runTime = intent.getStringExtra("runTime");
		flag = intent.getFlags();
		
		// init writes lineName and runTime into text views, so both must be read first; runTime
		// must be non-null because init calls replace on it.
		init();
		
		// LOAD_SUCCESS builds the pager and both direction lists, LOAD_FAIL
		// reports a line with no stations, and 2 comes from a page change. The worker thread
		// started just below reports back through this handler.
		handler = new Handler() 
		{
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);

				switch(msg.what)
				{
					case LOAD_SUCCESS:
						// The page count is decided here before the tab listeners are attached.
						initViewPage();
						
						text1Layout.setOnClickListener(new MyOnClickListener(0));
						// When the down list is empty its tab is hidden, so index 1 is never
						// requested.
						text2Layout.setOnClickListener(new MyOnClickListener(1));
						
						// Each tab label shows the name of the last station in its direction's
						// list, when that list has an entry.
						if(runlineStations_up.size() > 0){
							textView1.setText(runlineStations_up.get(runlineStations_up.size() - 1).getSTATIONNAME());
						}
						if(runlineStations_down.size() > 0){
							textView2.setText(runlineStations_down.get(runlineStations_down.size() - 1).getSTATIONNAME());
						}
						stationitemAdapter = new StationItemAdapter(LineQueryByStationActivity.this, true);
						stationitemAdapter.RefreshSites(runlineStations_up);
						listView1.setAdapter(stationitemAdapter);
						
						listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Taps are ignored while a station query is still running.
								if(!isStart){
									location = position;
									upOrDown = "UP";
									isStart = true;
									getStationByRunLineID(location);
								}
							}
						});
						stationitemAdapter = new StationItemAdapter(LineQueryByStationActivity.this, true);
						stationitemAdapter.RefreshSites(runlineStations_down);
						listView2.setAdapter(stationitemAdapter);
						listView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if(!isStart){
									location = position;
									upOrDown = "DOWN";
									isStart = true;
									getStationByRunLineID(location);
								}
							}
						});;
						break;
					case LOAD_FAIL:
						Toast.makeText(getApplicationContext(), "该线路暂无站点信息", Toast.LENGTH_SHORT).show();
						break;
					// On a page change one adapter is rebuilt from the current page's list, up for
					// index 0 and down otherwise, and that same adapter is set on both list views.
					case 2:
						stationitemAdapter = new StationItemAdapter(LineQueryByStationActivity.this, true);
						if(currentIndex == 0)
						{
							stationitemAdapter.RefreshSites(runlineStations_up);
						}
						else
						{
							stationitemAdapter.RefreshSites(runlineStations_down);
						}
						stationitemAdapter.notifyDataSetChanged();
						listView1.setAdapter(stationitemAdapter);
						listView2.setAdapter(stationitemAdapter);
						break;
				}
			}
		};
		getLineInfoByLineName();
	}
	

	/**
	 * Description: 初始化页面
	 */
	private void init()
	{	
		// The list views are created in code rather than inflated and are later handed to the
		// pager as its pages.
		listView1 = new ListView(this);
		listView2 = new ListView(this);
		
		listView1.setDivider(null);
		listView2.setDivider(null);
		
		listView1.setSelector(R.color.select_blue);
		listView2.setSelector(R.color.select_blue);
		
		title = (TextView)findViewById(R.id.title);
		title.setText("选择乘车站点");
		
		textLineName = (TextView)findViewById(R.id.linename_text);
		textInfo = (TextView)findViewById(R.id.info);
		textLineName.setText(lineName);
		// Newlines in the running time are replaced by spaces so it shows on one line.
		textInfo.setText(runTime.replace('\n', ' '));
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		
		textView1 = (TextView)findViewById(R.id.text1);
		textView2 = (TextView)findViewById(R.id.text2);
		text1Layout = findViewById(R.id.text1_layout);
		text2Layout = findViewById(R.id.text2_layout);
		transLayout = findViewById(R.id.ll_trans);
		
		//监听
		btn_back.setOnClickListener(this);
		
	}
	
	/**
	 * Description: 初始化ViewPage
	 */
	private void initViewPage()
	{
		viewPager = (ViewPager)findViewById(R.id.vPager);
		
		views = new ArrayList<View>();
		// With a null or empty down list only the up page exists, and the second tab and the
		// ll_trans view are hidden.
		if(runlineStations_down != null && runlineStations_down.size() > 0){
			text2Layout.setVisibility(View.VISIBLE);
			transLayout.setVisibility(View.VISIBLE);
			views.add(listView1);
			views.add(listView2);
		}else{
			text2Layout.setVisibility(View.GONE);
			transLayout.setVisibility(View.GONE);
			views.add(listView1);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	
	/**
	 * Description: 页卡视图适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;
		
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the same view objects held in the list, so removing and re-adding them
			// never recreates them.
			container.removeView(mListViews.get(position));
		}



		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return  mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
	
	
	/**
	 * Description: 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			int one = offset * 2 +bmpW;
			new TranslateAnimation(one*currentIndex, one*arg0, 0, 0);
			// currentIndex is updated before message 2 is sent, so the handler picks the list of
			// the newly selected page.
			currentIndex = arg0;
			
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			

		} 
	}
	
	
	/**
	 * Description: 按钮监听事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 根据线路名称查询线路信息
	 */
	private void getLineInfoByLineName()
	{
		new Thread()
		{
			public void run()
			{
				// This runs off the main thread. Results go back through this screen's handler.
				String response_line = HttpUtil.post(MainActivity.QUERY_STATIONBYLINENAME + "?linename=" + lineName, null);
				// A null, empty or "[]" reply, or one containing "Error Response", counts as
				// failure.
				if(response_line == null || response_line.equals("[]") || response_line.equals("")
						|| response_line.indexOf("Error Response") != -1)
				{
					handler.sendEmptyMessage(LOAD_FAIL);
				}else{
					List<Map<String, Object>> list_line = HttpUtil.getListForJson(response_line);

					// A reply that fails to parse, or equals the single-entry list with result
					// "0", is also treated as failure.
					if(list_line==null || response_line.equals("[{\"result\":\"0\"}]"))
					{
						handler.sendEmptyMessage(LOAD_FAIL);
					}
					else
					{
						runlineStations_up = new ArrayList<RunlineStation>();
						runlineStations_down = new ArrayList<RunlineStation>();
						
						// The same parsed list is split by direction tag "UP" and "DOWN"; these
						// results replace the empty lists created just above.
						runlineStations_up = LsBasicData.ListForRunLineStationByLineName(list_line, "UP");
						runlineStations_down = LsBasicData.ListForRunLineStationByLineName(list_line, "DOWN");
						
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 线路下所有站点信息
	 */
	private void getStationByRunLineID(final int position)
	{
		new Thread()
		{
			public void run()
			{	
				// The index comes from the location field, which the click listener set to the
				// same value it passed as position.
				String runline_id = "";
				
				if(upOrDown.equals("UP"))
				{
					// Appending "" turns the runline id into the string used in the query.
					runline_id = runlineStations_up.get(location).getRUNLINEID() + "";
				}
				else
				{
					runline_id = runlineStations_down.get(location).getRUNLINEID() + "";
				}
				
				String response = HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID + "?runlineid=" + runline_id, null);
				
				if(response == null || response.equals("[]") || response.equals(""))
				{
					// Replies go to baseDateHandler rather than the line handler, so LOAD_SUCCESS
					// here opens bus info instead of rebuilding the pager.
					LineQueryByStationActivity.this.baseDateHandler.sendEmptyMessage(LOAD_FAIL);
				}else{
					stationsList = HttpUtil.getListForJson(response);
					
					// Success needs both a parsed list and a reply other than the single-entry
					// result "0" list.
					if(stationsList != null && !response.equals("[{\"result\":\"0\"}]"))
					{
						LineQueryByStationActivity.this.baseDateHandler.sendEmptyMessage(LOAD_SUCCESS);
					}
					else
					{
						LineQueryByStationActivity.this.baseDateHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Description: Tab按钮监听
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public MyOnClickListener(int i){
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
		
	}
	
	/**
	 * Created in the field initializer, so it is bound to the main thread when the activity is
	 * constructed.
	 */
	private Handler baseDateHandler = new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case LOAD_SUCCESS:
					// The two branches differ only in which direction list they read.
					if(upOrDown.equals("UP"))
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("flag", flag);
						
						List<Map<String, Object>> selectRunLineList = new ArrayList<Map<String, Object>>();
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("ID", runlineStations_up.get(location).getSTATIONID());
						map.put("STATIONNAME", runlineStations_up.get(location).getSTATIONNAME());
						// The end station is the direction's last entry; for an up list of 12
						// stations and location 3, ID comes from index 3 and ENDSTATIONID from
						// index 11.
						map.put("ENDSTATIONID", runlineStations_up.get(runlineStations_up.size()-1).getSTATIONID());
						map.put("ENDSTATIONNAME", runlineStations_up.get(runlineStations_up.size()-1).getSTATIONNAME());
						map.put("RUNLINE_ID", runlineStations_up.get(location).getRUNLINEID());
						map.put("LINENAME", lineName);
						
						selectRunLineList.add(map);
						
						
						
						// ArrayList implements Serializable, so this cast holds for
						// selectRunLineList.
						bundle.putSerializable("runLineByStationName", (Serializable)selectRunLineList);
						
						bundle.putSerializable("stations", (Serializable)stationsList);
						intent.setClass(LineQueryByStationActivity.this, BusInfoActivity.class);					
						intent.putExtras(bundle);
						
						LineQueryByStationActivity.this.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("flag", flag);
						
						List<Map<String, Object>> selectRunLineList = new ArrayList<Map<String, Object>>();
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("ID", runlineStations_down.get(location).getSTATIONID());
						map.put("STATIONNAME", runlineStations_down.get(location).getSTATIONNAME());
						map.put("ENDSTATIONID", runlineStations_down.get(runlineStations_down.size()-1).getSTATIONID());
						map.put("ENDSTATIONNAME", runlineStations_down.get(runlineStations_down.size()-1).getSTATIONNAME());
						map.put("RUNLINE_ID", runlineStations_down.get(location).getRUNLINEID());
						map.put("LINENAME", lineName);
						
						selectRunLineList.add(map);
						
						bundle.putSerializable("runLineByStationName", (Serializable)selectRunLineList);
						
						bundle.putSerializable("stations", (Serializable)stationsList);
						intent.setClass(LineQueryByStationActivity.this, BusInfoActivity.class);					
						intent.putExtras(bundle);
						
						LineQueryByStationActivity.this.startActivity(intent);
					}
					
					break;
				case LOAD_FAIL:
					HttpUtil.dismissProgress();
					Toast.makeText(getApplicationContext(), "该站点暂无实时数据", Toast.LENGTH_SHORT).show();
					break;
			}
			
			// Reset after both outcomes so the lists accept clicks again.
			isStart = false;
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean bResult = false;
        // Only the first back press finishes the screen; repeats from a held key and all other
        // keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK )&&(event.getRepeatCount() == 0))
        {
        	finish();
        	bResult = true;
        }
        else
        {
        	bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

}
