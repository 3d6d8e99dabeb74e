/*
 * Shows a list of submitted advice entries, one row per map, each row giving the type name, submit
 * time, content and reply. getView inflates a row layout only when no recycled view is offered. It
 * keeps the four text views in a holder stored as the view's tag and refills them on every call
 * from the map keys TYPE_NAME, SUBMIT_DATE, CONTENT and REPLY.
 */
package com.jallarex.changshabustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

import java.util.List;
import java.util.Map;

public class MoreAdviceViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> _list;
	private Context _context;
	@Override
	public int getCount() {
		return _list.size();
	}
	
	public MoreAdviceViewAdapter(Context context,List<Map<String, Object>> list){
		 _context = context;
		 _list=list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		  // A fresh holder is made on every call, but the one from the tag replaces it when a
		  // recycled view is passed in.
		  ViewHolder viewHolder=new ViewHolder();
          if(convertView == null)
          {
        	  convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_adviceview_item, null);
        	  viewHolder.type = (TextView)convertView.findViewById(R.id.submitType);       //建议类型
        	  viewHolder.date = (TextView)convertView.findViewById(R.id.submitTime);       //建议时间
        	  viewHolder.content=(TextView)convertView.findViewById(R.id.submitcontent);   //建议内容
        	  viewHolder.reply= (TextView)convertView.findViewById(R.id.submitView);       //建议回复
        	  convertView.setTag(viewHolder);
          }
          else
          {
                  viewHolder = (ViewHolder)convertView.getTag();
          }
        viewHolder.type.setText(_list.get(position).get("TYPE_NAME").toString());   //类型名称
        
        // The last three characters are cut off, so a 19-character timestamp is shown as its first
        // 16; a value shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        String strDate=_list.get(position).get("SUBMIT_DATE").toString();
        viewHolder.date.setText(strDate.substring(0, strDate.length()-3));          //日期
        viewHolder.content.setText(_list.get(position).get("CONTENT").toString());  //建议内容
        // A missing reply is recognised only by the four-letter text null; such rows show the
        // placeholder text in red, and others show the reply in the end-station color.
        if(_list.get(position).get("REPLY").toString().equals("null")){             //暂无回复
        	viewHolder.reply.setText("暂无");
        	viewHolder.reply.setTextColor(_context.getResources().getColor(R.color.red));
        }else{
        	viewHolder.reply.setText(_list.get(position).get("REPLY").toString());  //建议回复
        	viewHolder.reply.setTextColor(_context.getResources().getColor(R.color.bus_endstation_color));
        }
		return convertView;
	}

	private final class ViewHolder {
	  private TextView type;         //建议类型
	  private TextView date;        //建议日期
	  private TextView content;      //反馈内容
	  private TextView reply;         //回复内容
	}
}
