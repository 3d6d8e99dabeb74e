/*
 * Polls bus locations in a loop for one line, direction and station as Car entities, and updates a
 * station gallery on the UI thread. The loop runs until LineInfoItemActivity.thread_IsExit is set
 * and parks while thread_IsSleep is set. It queries only once more than refresh_time seconds have
 * passed since the last query, and otherwise ticks once a second on the previous result.
 * Preferences are read once in the constructor. The first and second cars are kept in bus and
 * bus2. A stored plate within refresh_staNum stops causes a vibration, and a leading car within
 * one stop sends message 2 with its plate number.
 */
package com.jallarex.changshabustrip.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Gallery;
import android.widget.ListView;

import com.jallarex.changshabustrip.activity.LineInfoItemActivity;
import com.jallarex.changshabustrip.adapter.StationGalleryAdapter;
import com.jallarex.changshabustrip.data.LsCarGPSData;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

/**
 * 公交实时位置线程
 * 
 */
public class BusLocationQueryThread extends Thread implements Runnable {

	// 传入的主调Context
	private Context context;
	private Gallery station_Gallery;
	private ListView businfo_ListView;
	// 查询位置的线路ID
	private int runLineID;
	// 查询的站点ID
	private int stationID;
	// 当前线路上下行标志
	private int flag = -1;
	/**
	 * Used to look up the names of the leading car's current station and of the queried stationID.
	 */
	private ArrayList<Station> stationList;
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
	public ArrayList<Car> cars = new ArrayList<Car>();
	// 返回的车的Entity
	public Car bus = new Car();
	/**
	 * Skips the one-second end-of-iteration pause after a parked period; cleared on every
	 * iteration.
	 */
	private boolean isBreak  = false;
	private boolean first = true;
	private boolean isFirst = true;
	/*
	 * 添加的不只一辆车的情况
	 */
	private boolean isLockFirst = true;
	private  String tipedCar = "";
	/**
	 * CarID of the leading bus when message 2 was last sent; a different leading car reopens
	 * isFirst and first.
	 */
	private String carID;
	public Car bus2 = new Car();
	/*
	 * 震动
	 */
	private Vibrator vibrator = null;
	/*
	 * 刷新时间
	 */
	private int check_time = 10;
	public BusLocationQueryThread(Context context, int runLineID, int stationID,
			ArrayList<Station> stationList, int flag
			,ListView businfo_ListView,Gallery station_Gallery) {
		super();
		this.context = context;
		this.runLineID = runLineID;
		this.stationID = stationID;
		this.stationList = stationList;
		this.flag = flag;
		this.businfo_ListView = businfo_ListView;
		this.station_Gallery = station_Gallery;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		// Read only here, so changing refresh_time, refresh_staNum or the stored plates needs a
		// new thread.
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));
		staNum_remind = Integer.valueOf(sp.getString("refresh_staNum",
				"1"));
		sp_lockCarNumber = context.getSharedPreferences(
				"lockCarNumber", Context.MODE_PRIVATE);
	}

	@Override
	public void run() {
		super.run();
		Log.d(TAG, "is start");
		Log.d("thread_IsExit",
				Boolean.toString(LineInfoItemActivity.thread_IsExit));

		// 循环取车辆位置
		Date curDate = new Date(System.currentTimeMillis());
		// One millisecond past the interval, so the first pass queries at once; with check_time
		// 10, diff is 10001.
		long diff = check_time * 1000 + 1;
		while (!LineInfoItemActivity.thread_IsExit) {
			try {
				Log.d(TAG, Long.toString(diff));
				if (diff > check_time * 1000) {
					cars = LsCarGPSData.QueryBusLocation(Integer.toString(stationID), Integer.toString(runLineID), flag);
					curDate = new Date(System.currentTimeMillis());
				}

				Date endDate = new Date(System.currentTimeMillis());
				diff = endDate.getTime() - curDate.getTime();
				// For lists of size 0 or above 2, and when the query throws, bus and bus2 keep
				// their values from earlier passes.
				if (cars == null) {
					bus = null;
					bus2 = null;
				} else if (cars.size() == 1) {
					bus = cars.get(0);
					bus2 = null;
				} else if (cars.size() == 2) {
					bus = cars.get(0);
					bus2 = cars.get(1);
					// The second car is dropped when it is fewer stops away than the first; for
					// example, with bus at 3 and bus2 at 2, bus2 becomes null.
					if (bus2.getDisCount() < bus.getDisCount()) {
						bus2 = null;
					}
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A null bus or a bus without a car ID skips all UI updates and alerts for this pass.
			if (bus != null && bus.getCarID() != null) {
				// Scans every station, so the last station whose ID matches wins for each name.
				for (int i = 0; i < stationList.size(); i++) {
					if (bus.getStationID().compareTo(
							Integer.toString(stationList.get(i).getID())) == 0) {
						nextStationName = stationList.get(i).getSTATIONNAME();
					}
					if (stationID == stationList.get(i).getID()) {
						targetStationName = stationList.get(i)
								.getSTATIONNAME();
					}
				}

				if (this.businfo_ListView != null) {
					businfo_ListView.post(new Runnable() {

						@Override
						public void run() {

						}
					});
				}
				// 站点依次改变背景颜色
				if (this.station_Gallery != null) {
					station_Gallery.post(new Runnable() {

						@Override
						public void run() {
							StationGalleryAdapter adpt = (StationGalleryAdapter) station_Gallery
									.getAdapter();
							if (adpt != null) {
								// Highlighting reads cars directly, so the second car is still
								// shown even when bus2 was dropped above.
								if (cars.size() == 2) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(bus.getStationID()), Integer
											.valueOf(cars.get(1).getStationID()));

									adpt.notifyDataSetChanged();
								} else if (cars.size() == 1) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(bus.getStationID()), 0);
									adpt.notifyDataSetChanged();
								}
							}

							// 初始化站点定位位置
							if (first) {
								first = false;
								for (int i = 0; i < station_Gallery.getCount(); i++) {
									// Gallery items are Station objects, compared by ID with the
									// leading car's station.
									if (((Station) station_Gallery.getItemAtPosition(i))
											.getID() == Integer
											.valueOf(bus.getStationID()))
									{
										// Scrolls four positions past the matching station, once
										// per leading bus.
										station_Gallery.setSelection(i + 4);
										return;
									}
								}
							}
						}
					});
				}

				if (carID != null) {
					if (!carID.equals(bus.getCarID())) {
						isFirst = true;
						first = true;
					}
				}

				// 设置了不只一辆车的情况
				if (!tipedCar.equals("")) {
					// Re-arms the check if any listed plate was already alerted; the test below
					// still excludes those plates.
					for (int i = 0; i < cars.size(); i++) {
						if (tipedCar.indexOf(cars.get(i).getCarNumber()) != -1) {
							isLockFirst = true;
						}
					}
				}

				// 加锁车
				if (isLockFirst) {
					for (int i = 0; i < cars.size(); i++) {
						// For example, with staNum_remind 1 only cars at 1 stop or fewer are
						// checked against the stored plates.
						if (cars.get(i).getDisCount() <= staNum_remind) {
							lockCarNumber = this.sp_lockCarNumber
									.getString(cars.get(i).getCarNumber(), "");
							if (!lockCarNumber.equals("")
									&& (tipedCar.equals("") || tipedCar
											.indexOf(cars.get(i).getCarNumber()) == -1)) {// 显示提示
								vibrator = (Vibrator) context
										.getSystemService(Context.VIBRATOR_SERVICE);
								boolean vibrationIsPlay = sp.getBoolean(
										"vibrationIsPlay", true);
								if (vibrationIsPlay) {
									vibrator.vibrate(800);
								}
								// Recording the plate limits each plate to one vibration for the
								// life of this thread.
								tipedCar += cars.get(i).getCarNumber() + ",";
								isLockFirst = false;
							}
						}
					}
				}
				// 第一辆公交车距离不超过一站时通知handler
				if(isFirst)
				{
					if(bus.getDisCount() <= 1)
					{
						// Unlike the empty messages, this carries the leading car's plate under
						// "carNumber".
						Message msg = new Message();
						msg.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("carNumber", bus.getCarNumber());
						msg.setData(bundle);
						LineInfoItemActivity.handler.sendMessage(msg);
						carID = bus.getCarID();
						isFirst = false;
					}
				}

				Log.d("thread_IsSleep",
						Boolean.toString(LineInfoItemActivity.thread_IsSleep));
				// Parks the thread while the activity's sleep flag is set, sending message 1 every
				// second.
				while (LineInfoItemActivity.thread_IsSleep) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LineInfoItemActivity.handler.sendEmptyMessage(1);
					isBreak = true;// 为了取消线程结束后自动延时一秒的操作
				}
			}
			Log.d("isBreak", Boolean.toString(isBreak));
			if (!isBreak) {
				try {
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isBreak = false;
		}
		// Stops any vibration still running when the loop ends.
		if (vibrator != null)
			vibrator.cancel();
		Log.d(TAG, "is stop");
	}

	// 实时位置查询的线程时间间隔，单位秒
	private static final int THREAD_SLEEP_TIME = 1;
}
