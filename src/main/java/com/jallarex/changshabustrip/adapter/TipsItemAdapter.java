/*
 * Shows a list of tips, each pairing an icon resource from one array with the text at the same
 * index in a second array. Rows are inflated only when no recycled view is passed in; otherwise
 * they are bound through the holder in the view's tag.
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

public class TipsItemAdapter extends BaseAdapter {
	private Context _context;
	private int[] _tipsIcon;                 //图片资源
	private String[] _tipsContent;                //图标名称

	public TipsItemAdapter(Context context,int[] tipsIcon,String[] tipsConten){
		_context = context;
		 _tipsIcon=tipsIcon;    //图片资源
		 _tipsContent=tipsConten;    //图标名称
	}
	@Override
	public int getCount() {
		// The count comes from the icon array alone, so the text array must be at least as long or
		// getView throws ArrayIndexOutOfBoundsException.
		return _tipsIcon.length;
	}
	@Override
	public Object getItem(int position) {
		// Returns the icon's resource ID, boxed as an Integer, rather than the tip text.
		return _tipsIcon[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder viewHolder=new ViewHolder();
          if(convertView == null)
          {
        	  convertView = LayoutInflater.from(_context).inflate(R.layout.layout_ls_tips_item, null);
        	  viewHolder.tipsIcon = (ImageView)convertView.findViewById(R.id.tipsicon);
        	  viewHolder.tipsContent = (TextView)convertView.findViewById(R.id.tipscontent);
        	  convertView.setTag(viewHolder);
          }
          else
          {
                  viewHolder = (ViewHolder)convertView.getTag();
          }
          viewHolder.tipsIcon.setBackgroundResource(_tipsIcon[position]);
          viewHolder.tipsContent.setText(_tipsContent[position].toString());
		return convertView;
	}

	private final class ViewHolder {
	  private ImageView tipsIcon;         //图标
	  private TextView tipsContent;        //图标名称
	}
}
