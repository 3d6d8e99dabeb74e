/*
 * Polls a bus-location service in a loop for one line, direction and station, and posts the
 * results to the UI thread as a text summary, a refreshed bus list and highlighted stations in a
 * gallery. The loop runs until the static exit flag on LineInfoItemFromServiceAdapters is set.
 * While that class's sleep flag is set, the loop parks and sends message 1 each second to
 * BusInfoActivity.handler. A new query is made only once more than refresh_time seconds have
 * passed since the last one, so each one-second tick otherwise reuses carsList. It vibrates and
 * sends message 0 when a car whose plate is stored in the lockCarNumber preferences comes within
 * refresh_staNum stops, and sends message 2 once per leading bus_id that is within one stop.
 */
package com.jallarex.changshabustrip.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.activity.BusInfoActivity;
import com.jallarex.changshabustrip.adapter.BusLineInfoItemAdapter;
import com.jallarex.changshabustrip.adapter.LineInfoItemFromServiceAdapters;
import com.jallarex.changshabustrip.adapter.StationGalleryFromServiceAdapter;
import com.jallarex.changshabustrip.data.LsCarGPSData;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 公交实时位置线程
 * 
 */
public class BusLocationQueryFromServiceThread extends Thread implements Runnable {

	// 传入的主调Context
	private Context context;
	// 显示输出的TextView
	private TextView busDetail_TextView;
	private ListView businfo_ListView;
	private Gallery station_Gallery;
	// 查询位置的线路ID
	private int runLineID;
	// 查询的站点ID
	private int stationID;
	// 当前线路上下行标志
	private int flag = -1;
	private int position = -1;
	// 日志标签
	private static final String TAG = "BusLocationQueryThread";
	// 记录实时位置文字的缓冲
	private String output;
	private String nextStationName;
	private String targetStationName;
	private String lockCarNumber;
	private SharedPreferences sp;
	private SharedPreferences sp_lockCarNumber;
	private int staNum_remind;
	

	// 公交车信息队列
	public List<Map<String, Object>> carsList = new ArrayList<Map<String, Object>>();

	public ArrayList<Car> cars = new ArrayList<Car>();
	// 返回的车的Entity
	public Car bus = new Car();
	/**
	 * Set while the loop is parked by the sleep flag, so that iteration skips the one-second pause
	 * at its end; it is cleared again at the end of every iteration.
	 */
	private boolean isBreak  = false;
	/**
	 * True until the gallery has been scrolled to the leading car's station once; it is set again
	 * when a different bus_id takes the lead.
	 */
	private boolean first = true;
	/**
	 * Gates message 2 so that it is sent once per leading bus; reopened when carID stops matching
	 * the first car's bus_id.
	 */
	private boolean isFirst = true;
	/*
	 * 震动
	 */
	private Vibrator vibrator = null;
	/*
	 * 刷新时间
	 */
	private int check_time = 10;
	/*
	 * 添加的不只一辆车的情况
	 */
	private boolean isLockFirst = true;
	/**
	 * Comma-joined plates that have already triggered an alert; membership is tested with indexOf
	 * on this whole string.
	 */
	private  String tipedCar = "";
	/**
	 * bus_id of the first car at the time message 2 was last sent.
	 */
	private String carID;
	public Car bus2 = new Car();
	
	public BusLocationQueryFromServiceThread(Context context, int runLineID, int stationID,
			int flag , ListView busInfo_ListView,Gallery stationGallery,int position) {
		super();
		this.context = context;
		this.runLineID = runLineID;
		this.stationID = stationID;
		this.flag = flag;
		this.busDetail_TextView = busDetail_TextView;
		this.businfo_ListView = busInfo_ListView;
		this.station_Gallery = stationGallery;
		this.position = position;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		// refresh_time is stored as a string, so Integer.valueOf throws NumberFormatException if
		// it is not numeric.
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));

	}

	@Override
	public void run() {
		super.run();
		Log.d(TAG, "is start");
		Log.d("thread_IsExit",
				Boolean.toString(LineInfoItemFromServiceAdapters.thread_IsExit));
		

		// 循环取车辆位置
		Date curDate = new Date(System.currentTimeMillis());
		// Starting one millisecond past the interval forces a query on the first pass; with
		// check_time 10, diff is 10001, which is greater than 10000.
		long diff = check_time * 1000 + 1;
		while (!LineInfoItemFromServiceAdapters.thread_IsExit) {
			try {
				Log.d(TAG, Long.toString (diff));
				// Both preference values are read again on every pass, so changes take effect
				// without restarting the thread.
				staNum_remind = Integer.valueOf(sp.getString("refresh_staNum",  "1"));
				sp_lockCarNumber = context.getSharedPreferences(
						"lockCarNumber", Context.MODE_PRIVATE);
				// With check_time 10, a query runs only after diff exceeds 10000 ms; the
				// one-second ticks in between reuse the previous carsList.
				if (diff > check_time * 1000) {
					carsList = LsCarGPSData.QueryBusLocationFromService(
							Integer.toString(stationID), Integer.toString(runLineID), flag);
					curDate = new Date(System.currentTimeMillis());
				}

				Date endDate = new Date(System.currentTimeMillis());
				// diff is measured from the end of the last query, not from the start of the loop.
				diff = endDate.getTime() - curDate.getTime();
				// If the query throws, carsList keeps its earlier contents and this branch
				// reflects that older list.
				if (carsList == null || carsList.size() <= 0) {
					output = "未查到最近车辆";
					if (this.busDetail_TextView != null
							&& !LineInfoItemFromServiceAdapters.thread_IsSleep) {
						busDetail_TextView.post(new Runnable() {

							@Override
							public void run() {
								busDetail_TextView.setText(output);
							}
						});
					}
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (carsList != null && carsList.size() > 0) {
				// Only the first two entries are summarized; dis_num is shown as the number of
				// stops away.
				for(int i = 0 ;i < carsList.size();i++)
				{
					if (i == 0) {
						output = "第一辆车  约" + carsList.get(0).get("dis_num").toString() + "站";
					}
					if (i == 1) {
							output += "\n";
							output += "第二辆车 " + " 约" + carsList.get(1).get("dis_num").toString() + "站";
					}
				}
				
				if (this.busDetail_TextView != null
						&& !LineInfoItemFromServiceAdapters.thread_IsSleep) {
					busDetail_TextView.post(new Runnable() {

						@Override
						public void run() {
							busDetail_TextView.setText(output);
						}
					});
				}
				// 如果当前线程没退出,则车辆数据将自动刷新到相应的listview
				if (this.businfo_ListView != null) {
					businfo_ListView.post(new Runnable() {
						@Override
						public void run() {
							BusLineInfoItemAdapter adpt = (BusLineInfoItemAdapter) businfo_ListView.getAdapter();
							adpt.RefreshCar(carsList);
							adpt.notifyDataSetChanged();
							// 改变listView的属性，把所有的item在一屏幕显示完
							HttpUtil.setListViewHeightBasedOnChildren(businfo_ListView);
						}
					});
				}
				// 站点依次改变背景颜色
				if (this.station_Gallery != null) {
					station_Gallery.post(new Runnable() {

						@Override
						public void run() {
							StationGalleryFromServiceAdapter adpt = (StationGalleryFromServiceAdapter) station_Gallery
									.getAdapter();
							if (adpt != null) {
								// When only one car is listed, 0 is passed as the second station
								// id.
								if (carsList.size() == 2) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(carsList.get(0)
													.get("l_station_id")
													.toString()), Integer
											.valueOf(carsList.get(1)
													.get("l_station_id")
													.toString()));

									adpt.notifyDataSetChanged();
								} else if (carsList.size() == 1) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(carsList.get(0)
													.get("l_station_id")
													.toString()), 0);
									adpt.notifyDataSetChanged();
								}
							}

							// 初始化站点定位位置
							if (first) {
								first = false;
								for (int i = 0; i < station_Gallery.getCount(); i++) {
									// Each gallery item is expected to be a HashMap whose "ID"
									// value parses as an int.
									int station_id = Integer.valueOf(((HashMap) station_Gallery.getItemAtPosition(i)).get("ID").toString());
									if(station_id == Integer
											.valueOf(carsList.get(0).get("l_station_id").toString()))
									{
										// Scrolls four positions past the matching station's
										// index.
										station_Gallery.setSelection(i + 4);
										return;
									}
								}
							}
						}
					});
				}

				// When a new bus leads, both gates reopen so that message 2 and the gallery
				// re-centering can happen again for it.
				if (carID != null) {
					if (!carID.equals(carsList.get(0).get("bus_id").toString())) {
						isFirst = true;
						first = true;
					}
				}

				// 设置了不只一辆车的情况
				if (!tipedCar.equals("")) {
					// Re-arms the lock check whenever any listed plate was already alerted. The
					// inner test below still skips those plates, so only plates not yet alerted
					// can fire.
					for (int i = 0; i < carsList.size(); i++) {
						if (tipedCar.indexOf(carsList.get(i).get("plate_number").toString()) != -1) {
							isLockFirst = true;
						}
					}
				}

				// 加锁车
				if (isLockFirst) {
					for (int i = 0; i < carsList.size(); i++) {
						// For example, with staNum_remind 1 a car at dis_num 1 is checked and a
						// car at dis_num 2 is not.
						if (Integer.valueOf(carsList.get(i).get("dis_num").toString()) <= staNum_remind) {
							lockCarNumber = this.sp_lockCarNumber
									.getString(carsList.get(i).get("plate_number").toString(), "");
							// An alert needs a non-empty stored value for this plate and the plate
							// must not already be in tipedCar.
							if (!lockCarNumber.equals("")
									&& (tipedCar.equals("") || tipedCar
											.indexOf(carsList.get(i)
													.get("plate_number").toString()) == -1)) {// 显示提示
								vibrator = (Vibrator) context
										.getSystemService(Context.VIBRATOR_SERVICE);
								boolean vibrationIsPlay = sp.getBoolean(
										"vibrationIsPlay", true);
								if (vibrationIsPlay) {
									vibrator.vibrate(800);
								}
								// Appending the plate means each plate alerts at most once for the
								// life of this thread.
								tipedCar += carsList.get(i).get("plate_number").toString() + ",";
								isLockFirst = false;
								BusInfoActivity.handler.sendEmptyMessage(0);
							}
						}
					}
				}
				if(isFirst)
				{
					// Only the first car is tested; once it is within one stop, its bus_id is
					// recorded so the message is not repeated for it.
					if(Integer.valueOf(carsList.get(0).get("dis_num").toString()) <= 1)
					{
						BusInfoActivity.handler.sendEmptyMessage(2);
						carID = carsList.get(0).get("bus_id").toString();
						isFirst = false;
					}
				}

				Log.d("thread_IsSleep",
						Boolean.toString(LineInfoItemFromServiceAdapters.thread_IsSleep));
				// Parks the thread here while the sleep flag is set, sending message 1 every
				// second.
				while (LineInfoItemFromServiceAdapters.thread_IsSleep) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BusInfoActivity.handler.sendEmptyMessage(1);
					isBreak = true;// 为了取消线程结束后自动延时一秒的操作
				}
			}
			Log.d("isBreak", Boolean.toString(isBreak));
			// Paces each normal iteration to about one second.
			if (!isBreak) {
				try {
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isBreak = false;
		}
		// Stops any vibration still running when the loop exits.
		if (vibrator != null)
			vibrator.cancel();
		Log.d(TAG, "is stop");
	}

	// 实时位置查询的线程时间间隔，单位秒
	private static final int THREAD_SLEEP_TIME = 1;
}
