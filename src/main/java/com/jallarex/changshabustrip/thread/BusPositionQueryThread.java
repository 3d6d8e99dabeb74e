/*
 * Polls bus positions for one line and station on a background thread and writes the result into
 * three TextViews of one list row. The row's position indexes BusLineMsgItemAdapter.thread_IsExit,
 * which ends the loop, and thread_IsSleep, which pauses polling and blocks UI updates. Each query
 * goes through LsCarGPSData.QueryBusLocation. The first returned car becomes bus, and its
 * remaining stop count, an arrival message or a not-found message is posted to the views so that
 * setText runs on the UI thread.
 */
package com.jallarex.changshabustrip.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jallarex.changshabustrip.adapter.BusLineMsgItemAdapter;
import com.jallarex.changshabustrip.data.LsCarGPSData;
import com.jallarex.changshabustrip.entity.Car;

import java.util.ArrayList;

// 查看车位的线程
public class BusPositionQueryThread extends Thread implements Runnable {

	public BusPositionQueryThread(Context context, int runLineID, int stationID, int flag,
			int position, TextView info1, TextView info2, TextView info3) {
		this.context = context;
		this.runLineID = runLineID;
		this.stationID = stationID;
		this.flag = flag;
		this.position = position;
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		// The polling interval in seconds is stored as a string in the "refresh" preferences, with
		// "10" as the default; a non-numeric value makes Integer.valueOf throw here.
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));
	}

	private int flag = -1;
	private int stationID;
	private int position = -1;
	private int runLineID;
	private static final int THREAD_SLEEP_TIME = 1;
	private String nextStationName;
	/**
	 * Shared with the posted Runnables, which read it when they run on the UI thread rather than
	 * when they are posted.
	 */
	private String output;
	/**
	 * Set once the pause loop has run, so that pass skips its extra one-second sleep; it is reset
	 * at the end of every pass.
	 */
	private boolean isBreak = false;
	private TextView info1;
	private TextView info2;
	private TextView info3;
	private int check_time = 10;

	private Context context;
	public ArrayList<Car> cars = new  ArrayList<Car>();
	public Car bus = new Car();
	private SharedPreferences sp;

	@Override
	public void run() {

		super.run();

		// 开始时的时间
		java.util.Date curDate = new java.util.Date(System.currentTimeMillis());

		// 两次查询的时间间隔判定
		long diff = (check_time * 1000) + 1;

		// With no entry for this row the thread ends before polling, since unboxing a missing
		// entry in the loop condition would throw.
		if (BusLineMsgItemAdapter.thread_IsExit.get(this.position) == null)
			return;

		// 判断线程是否处于未中断状态
		while (!BusLineMsgItemAdapter.thread_IsExit.get(this.position)) {
			
			// Any exception in a pass, such as a failed query or a missing thread_IsSleep entry,
			// is swallowed and the loop goes on.
			try {
				// 定时查询
				if (diff > (check_time * 1000)) {
					// 查询公交车的位置信息
					cars = LsCarGPSData.QueryBusLocation(
									Integer.toString(this.stationID),
									Integer.toString(this.runLineID), this.flag);
									
					// 获取查询的时间
					curDate = new java.util.Date(System.currentTimeMillis());

					// A null result clears bus, and one or two cars take the first; any other size
					// keeps the bus from the previous query.
					if(cars == null)
					{
						bus = null;

					}
					else if(cars.size()==1)
					{
						bus = cars.get(0);
					}
					else if (cars.size()==2) {
						
						bus = cars.get(0);
					}
					
					if (bus == null) {
						
						output = "未查到";
						// The views are touched only when all three exist and the row is not
						// paused.
						if (this.info1 != null && this.info2 != null
								&& this.info3 != null) {
							if (!BusLineMsgItemAdapter.thread_IsSleep
									.get(this.position)) {
								this.info1.post(new Runnable() {
									public void run() {
										info1.setVisibility(View.GONE);
									}
								});
								this.info2.post(new Runnable() {
									public void run() {
										info2.setVisibility(View.VISIBLE);
										info2.setText(output);
									}
								});
								this.info3.post(new Runnable() {
									public void run() {
										info3.setVisibility(View.GONE);
									}
								});
							}
						}
					}
					// 刷新UI
					// 存在车辆
					if (bus != null && bus.getCarID() != null) {
						// 能够查到车身位置
						if (bus.getDisCount() > 0) {
							
							System.out.println("-------"+bus.getDisCount()+"");
							String dis = null;
							// Counts below ten are zero-padded, so 5 becomes "05" and 12 stays
							// "12".
							if (bus.getDisCount() < 10) {
								dis = "0" + String.valueOf(bus.getDisCount());
							} else
								dis = String.valueOf(bus.getDisCount());
							// 仅当其所处于第一次查看的线程不被挂起的情况才可刷新UI
							if (this.info1 != null && this.info2 != null
									&& this.info3 != null) {
								if (!BusLineMsgItemAdapter.thread_IsSleep
										.get(this.position)) {
									this.info1.post(new Runnable() {
										public void run() {
											info1.setVisibility(View.VISIBLE);
											info1.setText("剩余");
										}
									});
									final String dis1 = dis;
									this.info2.post(new Runnable() {
										public void run() {
											info2.setVisibility(View.VISIBLE);
											info2.setText(dis1);
										}
									});
									this.info3.post(new Runnable() {
										public void run() {
											info3.setVisibility(View.VISIBLE);
											info3.setText("站");
										}
									});
								}
							}
						} else {
							// A count of zero or less is shown as arrival, with only info2
							// visible.
							output = "已到站";
							// 已经到达另一种显示方式
							if (this.info1 != null && this.info2 != null
									&& this.info3 != null) {
								if (!BusLineMsgItemAdapter.thread_IsSleep
										.get(this.position)) {
									this.info1.post(new Runnable() {
										public void run() {
											info1.setVisibility(View.GONE);
										}
									});
									this.info2.post(new Runnable() {
										public void run() {
											info2.setVisibility(View.VISIBLE);
											info2.setText(output);
										}
									});
									this.info3.post(new Runnable() {
										public void run() {
											info3.setVisibility(View.GONE);
										}
									});
								}
							}
						}

						// 是否已暂停
						Log.d(Long.toString(this.getId()),
								BusLineMsgItemAdapter.thread_IsSleep.get(
										this.position).toString());
						// While the row is paused, polling stops and the flag is rechecked each
						// second; the exit flag is not read until the pause ends.
						while (BusLineMsgItemAdapter.thread_IsSleep
								.get(this.position)) {
							try {
								Thread.sleep(THREAD_SLEEP_TIME * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							this.isBreak = true;
						}
					}
				}
				// 获取目前的时间
				java.util.Date endDate = new java.util.Date(
						System.currentTimeMillis());

				// 刷新目前的时间差
				diff = endDate.getTime() - curDate.getTime();
				
			} catch (Exception e) {
				
			}
			// Each pass sleeps one second so the exit flag is checked often; diff grows by about a
			// second per pass until it passes check_time*1000 and triggers the next query.
			if (!this.isBreak) {
				// 每次停顿1秒钟，方便退出
				try {
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.isBreak = false;
		}
	}

}
