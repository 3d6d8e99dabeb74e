/*
 * Lists news items by title and creation date, and marks items whose ID appears in a list of read
 * IDs. Rather than using recycled views, the adapter keeps one inflated row and holder per
 * position. These live in two arrays sized from the list when the adapter is built, so each
 * position always returns its own view object and the list must not grow past that size.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
	private List<Map<String,Object>> _list;
	private Context _context;
	private LayoutInflater _layInflater;  
	private ViewHolder[] viewHolders;
	private View[] views;
	/**
	 * Entries are compared by their toString form against each item's ID, so a number and a string
	 * with the same text match.
	 */
	private ArrayList _readedList;
	@Override
	public int getCount() {
		return _list.size();
	}
	
	public NewsAdapter(Context context,List<Map<String,Object>> list,ArrayList readedlist){
		 _context = context;
		 _list=list;
		 _readedList = readedlist;
		 _layInflater = LayoutInflater.from(_context);  
		 
		 viewHolders = new ViewHolder[_list.size()];
		 views= new View[_list.size()];
		 
	}
	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		  if(views[position]==null){
			   views[position] =new View(_context);
			   views[position] = _layInflater.inflate(R.layout.item_news, null);
			   viewHolders[position] = new ViewHolder();
			   viewHolders[position].title = (TextView)views[position].findViewById(R.id.news_title);
			   viewHolders[position].createDate = (TextView)views[position].findViewById(R.id.news_date);
			   viewHolders[position].newsDot =(ImageView)views[position].findViewById(R.id.news_point);
		   }
	        viewHolders[position].title.setText(_list.get(position).get("TITLE").toString());
	        viewHolders[position].createDate.setText(_list.get(position).get("CREATE_DATE").toString());
	        // A match, such as read ID 40 against an item whose ID is 40, sets the focused dot and
	        // stops the scan; a null or empty read list leaves the dot as it was.
	        if(_readedList!=null&&_readedList.size()>0){
	        	for(int i=0;i<_readedList.size();i++){
	        		//判断阅读记录集合中是否存在目前的新闻id
	        		if(_readedList.get(i).toString().equals(_list.get(position).get("ID").toString())){
	        			viewHolders[position].newsDot.setImageResource(R.drawable.dot_focus);
	        			break;
	        		}
	        	}
	        }
	        
	        return views[position];
	}


	private final class ViewHolder {
	  private TextView title;
	  private TextView createDate;
	  private ImageView newsDot;
	}
}
