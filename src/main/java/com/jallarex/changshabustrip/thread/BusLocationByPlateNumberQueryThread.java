/*
 * Polls the live position of one bus, found by its plate number, on a worker thread and pushes
 * each result to a list and a station gallery on the UI thread. Each pass queries LsCarGPSData
 * about once every check_time seconds and keeps the result in cars. It then posts an adapter
 * refresh and, while MoreQueryCarLineInfoActivity.isChangeGallery is set, reloads the gallery's
 * stations on another thread. Start, stop and pause come from static flags on
 * MoreQueryCarLineInfoActivity, which this thread both reads and sets.
 */
package com.jallarex.changshabustrip.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.widget.Gallery;
import android.widget.ListView;

import com.jallarex.changshabustrip.activity.LineInfoItemActivity;
import com.jallarex.changshabustrip.activity.MainActivity;
import com.jallarex.changshabustrip.activity.MoreQueryCarLineInfoActivity;
import com.jallarex.changshabustrip.adapter.PlateNumberLineInfoItemAdapter;
import com.jallarex.changshabustrip.adapter.StationGalleryAdapter;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.data.LsCarGPSData;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 根据车牌号查询公交线路详细信息线程
 * 
 */
public class BusLocationByPlateNumberQueryThread extends Thread implements Runnable
{
	private final static String TAG = "BusLocationByPlateNumberQueryThread";
	private final static int THREAD_SLEEP_TIME = 1;// 线程休眠时间
	private Context context;
	private String platenumber;// 根据车牌查询车辆位置
	private ListView businfo_ListView;
	private Gallery station_Gallery;// 站点控件
	private boolean isChangeGallery=true;
	private String runlineID;
	private boolean isBreak=false;
	private boolean first=true;
	private SharedPreferences sp;
	private int check_time=10;
	
	public BusLocationByPlateNumberQueryThread(Context context,String platenumber, ListView businfo_ListView,
			Gallery station_Gallery)
	{
		this.context = context;
		this.platenumber = platenumber;
		this.businfo_ListView = businfo_ListView;
		this.station_Gallery = station_Gallery;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE); 
		// The refresh interval in seconds comes from the "refresh" preferences and is 10 when
		// unset. A stored value that is not an integer makes Integer.valueOf throw, so the
		// constructor fails.
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));
	}
	public List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
	ArrayList<Station> arrayListStations=new ArrayList<Station>();

	@Override
	public void run()
	{
		super.run();
		Log.d(TAG, "is start");
		Log.d("thread_IsExit", Boolean.toString(MoreQueryCarLineInfoActivity.thread_IsExit));
		Date curDate=new Date(System.currentTimeMillis());
		Date endDate;
		// This starts one millisecond past the interval so the first pass queries at once. With
		// check_time 10, diff is 10001, which is greater than 10000.
		long diff=check_time*1000+1;
		// 由程序控制线程启动或关闭
		while (!MoreQueryCarLineInfoActivity.thread_IsExit)
		{

			try
			{
				Log.d(TAG, Long.toString(diff));
				// Passes come about once a second, so a new query runs only once diff exceeds the
				// interval. Between queries, cars keeps its last list and the views are refreshed
				// with it again.
				if(diff>check_time*1000){
					cars = LsCarGPSData.QueryBusLocationByPlateNumber(platenumber);// 查询线路实时信息
					curDate=new Date(System.currentTimeMillis());
				}
				endDate=new Date(System.currentTimeMillis());
				diff=endDate.getTime()-curDate.getTime();
				// A null result ends run without setting thread_IsExit or refreshing the views.
				if(cars==null){
					return;
				}
				// 到达终点
				if(cars.get(0).get("dis_num").toString().equals( "0"))
				{
					// A dis_num of "0" in the first entry ends the trip. The shared flag is set so
					// that this loop and any other reader of the flag stop.
					MoreQueryCarLineInfoActivity.thread_IsExit=true;
					return; 
				}
				
				

			}
			catch (ClientProtocolException e)
			{
				// After a network error, cars keeps its previous list and the views below are
				// refreshed with that list.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// 公交车信息
			if (businfo_ListView != null)
			{
				businfo_ListView.post(new Runnable()
				{

					@Override
					public void run()
					{
						// This runs on the UI thread and reads the cars field when it runs, not
						// when it was posted, so it may see a newer list.
						PlateNumberLineInfoItemAdapter adpt = (PlateNumberLineInfoItemAdapter) businfo_ListView
								.getAdapter(); // 得到原adapter
						adpt.RefreshCar(cars); // 刷新adapter中的车辆列表
						adpt.notifyDataSetChanged();
					}
				});
			}

			if (station_Gallery != null)
			{

				station_Gallery.post(new Runnable()
				{
					@Override
					public void run()
					{
						StationGalleryAdapter adpt = (StationGalleryAdapter) station_Gallery
								.getAdapter();
						if(isChangeGallery){
							// Stations are downloaded off the UI thread, where Android forbids
							// network calls. They come back through
							// MoreQueryCarLineInfoActivity.handler as message 0, with obj left
							// null when no list was parsed.
							new Thread(){
								@Override
								public void run() {
									if(MoreQueryCarLineInfoActivity.isChangeGallery){
										String response_line= HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID+"?runlineid="+cars.get(0).get("runlineid"),null);
										List<Map<String, Object>> list_line=HttpUtil.getListForJson(response_line);
										arrayListStations=LsBasicData.ListForStationBYRunLineID(list_line);
											Message msg=new Message();
											msg.what=0;
											if(arrayListStations != null){
												msg.obj=arrayListStations;
											}										
											MoreQueryCarLineInfoActivity.handler.sendMessage(msg);
							        }
								}
							}.start();
						}
						if (adpt != null )
						{
							// The highlighted station moves only when exactly one car came back,
							// using that car's l_station_id.
							if(cars.size() == 1)
							{
								adpt.OnCurrentBusSiteChanged(Integer.valueOf(cars.get(0).get("l_station_id").toString()), 0);
								adpt.notifyDataSetChanged();
							}
						} 
						if (first)
						{
							first = false;
							for (int i = 0; i < station_Gallery.getCount(); i++)
							{
								Station item = (Station) station_Gallery.getItemAtPosition(i); // 得到站点
								if (item.getID() == Integer.valueOf(cars.get(0).get("l_station_id").toString()))
								{
									// On the first UI refresh only, the gallery selects the slot
									// four positions past the matching station.
									station_Gallery.setSelection(i + 4);
									break;
								}
							}
						}

						
					}
				});

			}
			
			// 线路变化时刷新站点
			if(MoreQueryCarLineInfoActivity.plateNumberRunLineID!=null){
				// If the bus's run line differs from the stored one, this flags a gallery reload.
				if(!MoreQueryCarLineInfoActivity.plateNumberRunLineID.equals(cars.get(0).get("runlineid").toString())){
					MoreQueryCarLineInfoActivity.isChangeGallery=true;				
				}
			}
			Log.d("thread_IsSleep", Boolean.toString(MoreQueryCarLineInfoActivity.thread_IsSleep));
			// While paused, the thread sleeps in one-second steps and sends message 1 to
			// LineInfoItemActivity.handler each second. Setting isBreak then skips the normal
			// sleep below.
			while (MoreQueryCarLineInfoActivity.thread_IsSleep)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// 睡眠计数
				LineInfoItemActivity.handler.sendEmptyMessage(1);
				isBreak=true;
			}
			Log.d("isBreak", Boolean.toString(isBreak));
			if(isBreak==false){
				// 查询完睡眠时间
				try
				{
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// Resetting isBreak makes the next pass sleep normally unless it pauses again.
			isBreak=false;
		}
		Log.d(TAG, "is stop");
	}
}
