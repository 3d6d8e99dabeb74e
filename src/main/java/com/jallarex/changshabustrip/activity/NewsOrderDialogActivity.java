/*
 * Lists bus lines for a subscription dialog where tapping a line subscribes to or unsubscribes
 * from its news, changing the local database only after the server confirms. A tap reads the row's
 * img_isshow text to pick the action, stores the line's ID and name in fields, closes the
 * isThreadFinish gate and starts a background request keyed by the device's ANDROID_ID. handler
 * reopens the gate, writes or deletes the local record for that same line, reloads the
 * subscriptions into the adapter and shows a toast. Any touch the list does not consume closes the
 * activity.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.NewsOrderItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.NewsOrder;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.util.ArrayList;

public class NewsOrderDialogActivity extends Activity{
	private ListView listView;
	private RunLine[] runLines;
	/**
	 * Subscriptions from the database, reloaded after each confirmed change and given to the
	 * adapter.
	 */
	private ArrayList<NewsOrder> newsOrderList;
	private NewsOrderItemAdapter newsOrderItemAdapter;
	private String lineID;//线路id
	private String android_phoneID;//手机唯一标示
	private String lineName;
	/**
	 * Gate against overlapping requests: false from the start of a request until handler receives
	 * its reply.
	 */
	private boolean isThreadFinish=true;
	protected static final int SUBMIT_FALDED = 0;
	protected static final int SUBMIT_SUCCEED = 1;
	protected static final int QUIT_FALDED = 2;
	protected static final int QUIT_SUCCEED = 3;
	//异步线程结果处理
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Reopened first for every message, so a failed request also lets the user tap again.
			isThreadFinish=true;
			switch (msg.what) {
			case SUBMIT_SUCCEED:
				HttpUtil.dismissProgress();
				NewsOrder newsOrder=new NewsOrder();
				newsOrder.setID(lineID);
				newsOrder.setORDERNEWS(lineName);
				// If the local insert fails, no toast is shown and the list is left as it was.
				if (DataBase.addNewsOrder(NewsOrderDialogActivity.this, newsOrder)) {
					newsOrderList=DataBase.queryNewsOrder(NewsOrderDialogActivity.this,  "");
					((NewsOrderItemAdapter)(listView.getAdapter())).OnCurrentOrderChanged(newsOrderList);
					listView.invalidate();
					Toast.makeText(getApplicationContext(), "订阅成功",Toast.LENGTH_LONG).show();
				}
				break;
			case SUBMIT_FALDED:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "订阅失败",Toast.LENGTH_SHORT).show();
				break;
			case QUIT_SUCCEED:
				HttpUtil.dismissProgress();
				if (DataBase.deleteNewsOrder(NewsOrderDialogActivity.this, lineID)) {
					newsOrderList=DataBase.queryNewsOrder(NewsOrderDialogActivity.this,  "");
					((NewsOrderItemAdapter)(listView.getAdapter())).OnCurrentOrderChanged(newsOrderList);
					listView.invalidate();
					Toast.makeText(getApplicationContext(), "取消订阅成功",Toast.LENGTH_LONG).show();
				}
				break;
			case QUIT_FALDED:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "取消订阅失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				HttpUtil.dismissProgress();
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsorder_dialog);
		listView=(ListView) findViewById(R.id.ls_newsorder_dialog);
		android_phoneID = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		// When base_runLine is null no adapter or click listener is set, so the list stays empty.
		runLines=LsBasicData.base_runLine;
		if (runLines!=null) {
			newsOrderList = new ArrayList<NewsOrder>();
			newsOrderList=DataBase.queryNewsOrder(this, "");
			newsOrderItemAdapter = new NewsOrderItemAdapter(this, runLines, newsOrderList);
			listView.setAdapter(newsOrderItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (isThreadFinish) {
						TextView img_isshow = (TextView) view.findViewById(R.id.img_isshow);
						// The text "true" means the line is already subscribed and leads to
						// unsubscribing; any other text subscribes.
						String str_imgIsShow = img_isshow.getText().toString();
						// position indexes runLines, the same array given to the adapter.
						lineID=String.valueOf(runLines[position].getID());
						lineName=runLines[position].getLINENO();
						if (isOrder(lineID, lineName, str_imgIsShow)) {
						}
					}
				}
			});
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches no child view consumed.
		finish();
		return true;
	}
	/**
	 * 订阅或者取消订阅，并反馈给服务器
	 */
	private Boolean isOrder(String lineID,String lineName,String imgIsShow){
		// Returns true in every case, after starting one of the two requests.
		if (imgIsShow.equals("true")) {
			quitOrderMessage(lineID);
		}else{
			submitOrderMessage(lineID,lineName);
		}
		return true;
	}
	/**
	 * 提交订阅信息
	 */
	private void submitOrderMessage(final String lineID,final String lineName) {
		HttpUtil.showProgress(NewsOrderDialogActivity.this, "正在订阅");
		// The gate closes before the thread starts, so a second quick tap cannot pass it.
		isThreadFinish=false;
		new Thread(){
			public void run() {
				String fullUrl=MainActivity.SUBSCRIBE_NEWS + "?device_id=" + android_phoneID + "&line_id=" + lineID;
				String s = HttpUtil.post(fullUrl, null);
				// Only the exact reply "success" counts; any other text or null is logged and
				// reported as failure.
				if("success".equals(s)){
					handler.sendEmptyMessage(SUBMIT_SUCCEED);
				}else{
					Log.d("NewsOrderDialogActivity",String.valueOf(s));
					handler.sendEmptyMessage(SUBMIT_FALDED);
				}
			}
		}.start();
	}
	/**
	 * 提交取消订阅信息
	 */
	private void quitOrderMessage(final String lineID) {
		HttpUtil.showProgress(NewsOrderDialogActivity.this, "正在取消订阅");
		isThreadFinish=false;
		new Thread(){
			public void run() {
				String fullUrl=MainActivity.QUIT_SUBSCRIBE_NEWS + "?device_id=" + android_phoneID + "&line_id=" + lineID;
				String s = HttpUtil.post(fullUrl, null);
				// Same exact-match rule; the local record is deleted only after this reply.
				if("success".equals(s)){
					handler.sendEmptyMessage(QUIT_SUCCEED);
				}else{
					Log.d("NewsOrderDialogActivity",String.valueOf(s));
					handler.sendEmptyMessage(QUIT_FALDED);
				}
			}
		}.start();
	}
}
