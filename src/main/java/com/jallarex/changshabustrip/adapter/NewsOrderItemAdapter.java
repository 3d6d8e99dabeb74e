/*
 * Lists bus lines, one row per RunLine, and shows for each whether it is in the current
 * subscription list. Each position keeps its own inflated row and holder in arrays sized from the
 * RunLine array. getView first gives every row the unsubscribed look, then switches it when a
 * NewsOrder ID matches the line ID. OnCurrentOrderChanged swaps in a new subscription list and
 * asks the list view to redraw, which reruns that matching.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.NewsOrder;
import com.jallarex.changshabustrip.entity.RunLine;

import java.util.ArrayList;

public class NewsOrderItemAdapter extends BaseAdapter{
	private ViewHolder[] viewHolders;
	private RunLine[] _runLines;
	private Context _context;
	private View[] views;
	private ArrayList<NewsOrder> _newsOrderList;
	
	/**
	 * Always returns true; the field keeps a reference to the given list, not a copy.
	 */
	public boolean OnCurrentOrderChanged(ArrayList<NewsOrder> newsOrderList) {
		_newsOrderList=newsOrderList;
		notifyDataSetChanged();
		return true;
	}
	
	public NewsOrderItemAdapter(Context context,RunLine[] runLines,ArrayList<NewsOrder> newsOrderList) {
		_context=context;
		_runLines=runLines;
		_newsOrderList =newsOrderList;
		viewHolders=new ViewHolder[_runLines.length];
		views=new View[_runLines.length];
	}
	@Override
	public int getCount() {
		return _runLines.length;
	}

	@Override
	public Object getItem(int position) {
		return _runLines[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		if(views[position]==null){
			views[position] =new View(_context);
			views[position]=LayoutInflater.from(_context).inflate(R.layout.layout_ls_newsorder_dialog_item, null);
			viewHolders[position]=new ViewHolder();
			viewHolders[position].runlineName = (TextView)views[position].findViewById(R.id.ls_runlineName);
			viewHolders[position].btn_order=(CheckBox)views[position].findViewById(R.id.btn_order);			
			viewHolders[position].img_order=(ImageView)views[position].findViewById(R.id.img_order);
			viewHolders[position].img_order1=(ImageView)views[position].findViewById(R.id.img_order2);
			viewHolders[position].img_isshow=(TextView)views[position].findViewById(R.id.img_isshow);			
		}
		viewHolders[position].runlineName.setText(_runLines[position].getLINENO().toString());  //设置线路名称    
		// Defaults are written on every call because cached rows are reused, so a line dropped
		// from the subscriptions goes back to the unsubscribed look.
		viewHolders[position].img_order.setBackgroundResource(R.drawable.addrss);  //设置默认背景
		// The text true or false is kept in this view as the row's subscribed state.
		viewHolders[position].img_isshow.setText("false");
		viewHolders[position].img_order1.setBackgroundResource(R.drawable.rss);  
		if(_newsOrderList!=null&&_newsOrderList.size()>0){
			for(int i=0;i<_newsOrderList.size();i++){
				// Order IDs are strings parsed to int, so an ID of 15 matches a line whose ID is
				// 15, and a non-numeric ID throws NumberFormatException.
				if(Integer.parseInt(_newsOrderList.get(i).getID())==_runLines[position].getID()){
					viewHolders[position].img_order.setBackgroundResource(R.drawable.rss);  //当前的线路存在订阅列表中
					viewHolders[position].img_isshow.setText("true");
					viewHolders[position].img_order1.setBackgroundResource(R.drawable.addrss);
					break;
				}
			}			
		}
		
		return views[position];
	}
	
    private class ViewHolder {  
        private TextView runlineName;  
        private CheckBox btn_order;
        private ImageView img_order;
        private ImageView img_order1;
        private TextView img_isshow;
    }  
}
