/*
 * Lists the bus lines at chosen stations, with one row per RunLine paired with the Station at the
 * same index. Each row gets its own BusPositionQueryThread, which fills that row's three info
 * TextViews. The views, holders and threads are cached in arrays by position instead of being
 * recycled through convertView, so each row keeps its own thread and views for the adapter's life.
 * The public static maps thread_IsSleep and thread_IsExit are keyed by row index. Each new adapter
 * replaces both maps and sets every entry to false.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.activity.MainActivity;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.thread.BusPositionQueryThread;

import java.util.ArrayList;
import java.util.HashMap;

public class BusLineMsgItemAdapter extends BaseAdapter{
	private Context context;
	private RunLine[] runLines;
	private Station[] stations;
	private ArrayList<Station>[] station_lists;
	private BusPositionQueryThread[] threads;
	private ViewHolder[] viewHolders;
	public static HashMap<Integer, Boolean> thread_IsSleep;
	public static HashMap<Integer, Boolean> thread_IsExit;
	private View[] views;
	/**
	 * Holds one value per row, which the constructor sets to 0 and which is passed to the row's
	 * thread.
	 */
	private int [] flag;
	/**
	 * null means the row's fetch has not been started; getView sets it to "GET" once the thread
	 * starts.
	 */
	private String[] info;
	
	private class ViewHolder{//优化缓存适配器
		private TextView line_name;
		private TextView line_station;
		private TextView info1;
		private TextView info2;
		private TextView info3;
	}

	/**
	 * stations must have at least as many entries as runLines, or the copy loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BusLineMsgItemAdapter(Context context, RunLine[] runLines,
			Station[] stations) {
		super();
		this.runLines=new RunLine[runLines.length];
		this.stations=new Station[runLines.length];
		this.station_lists=new ArrayList[runLines.length];
		this.info=new String[runLines.length];
		for(int i=0; i<info.length; i++) info[i]=null;
		this.flag=new int[runLines.length];
		this.threads=new BusPositionQueryThread[runLines.length];
		this.viewHolders=new ViewHolder[runLines.length];
		this.views=new View[runLines.length];
		thread_IsExit=new HashMap<Integer, Boolean>();
		thread_IsSleep=new HashMap<Integer, Boolean>();
		this.context = context;
		for(int i=0; i<runLines.length; i++){
			this.runLines[i]=new RunLine();
			// The arrays end up holding the caller's own RunLine and Station objects, not copies.
			this.runLines[i]=runLines[i];
			this.stations[i]=new Station();
			this.stations[i]=stations[i];
			this.flag[i]=0;
			thread_IsExit.put(i, false);
			thread_IsSleep.put(i, false);
		}
	}

	public int getCount() {
		return runLines.length;
	}

	@Override
	public Object getItem(int position) {
		return runLines[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and each position inflates its own view once and keeps it.
		if(views[position] == null){
			views[position] = LayoutInflater.from(context).inflate(
					R.layout.layout_ls_buslinemsg_item, null);
		}
		
	    View view=views[position];
	    
			if(viewHolders[position] == null){
				viewHolders[position]=new ViewHolder();
				viewHolders[position].line_name=(TextView) view.findViewById(R.id.line_tv_busline);
				viewHolders[position].line_station=(TextView) view.findViewById(R.id.line_tv_dest);
				viewHolders[position].info1=(TextView) view.findViewById(R.id.info1);
				viewHolders[position].info2=(TextView) view.findViewById(R.id.info2);
				viewHolders[position].info3=(TextView) view.findViewById(R.id.info3);			
			}
			
			if(threads[position] == null){
				// The thread is created once per row and given that row's TextViews, so its output
				// always lands in the same row.
				threads[position]=new BusPositionQueryThread(context, runLines[position].getID(), stations[position].getID(), flag[position], position, viewHolders[position].info1, viewHolders[position].info2, viewHolders[position].info3);
			}
									
			viewHolders[position].line_name.setText(runLines[position].getLINENO());
			viewHolders[position].line_station.setText("开往："+runLines[position].getENDSTATION());
			
			// While offline, each getView call shows "无网络" and a toast again, for example on every
			// redraw while scrolling.
			if(MainActivity.receiver.hasConnection()){
			if(info[position]==null){
				viewHolders[position].info1.setText("获取中…");
				viewHolders[position].info1.setVisibility(View.VISIBLE);
				viewHolders[position].info2.setVisibility(View.GONE);
				viewHolders[position].info3.setVisibility(View.GONE);
				// start is only called on a NEW thread, because starting a thread twice throws
				// IllegalThreadStateException.
				if(threads[position].getState()==Thread.State.NEW)
					threads[position].start();
				// After this, a connected getView leaves the info views alone so the thread's text
				// is not overwritten.
				info[position]="GET";
			}
			}
			else{
				viewHolders[position].info2.setText("无网络");
				viewHolders[position].info2.setVisibility(View.VISIBLE);
				viewHolders[position].info1.setVisibility(View.GONE);
				viewHolders[position].info3.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		
		return view;
	}
	
	
}
