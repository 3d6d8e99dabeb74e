/*
 * Lists IC card recharge points in two expandable groups. onCreate shows a progress dialog and
 * starts a thread that posts the query; the thread stores the parsed rows in list and messages
 * baseDateHandler, which on the main thread either shows a failure toast or calls prepareListData,
 * builds the adapter and expands every group. Tapping a point opens MoreRechangePointMapActivity
 * with that point and the full list.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ExpandableListAdapter;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreRechangePoint extends Activity {

	private TextView title;
	private Button btn_back;	
	private static final int LOAD_FAIL = 100;
	private static final int LOAD_SUCCESS = 101;
	private List<Map<String, Object>> list;
	private ExpandableListView expListView;
	private ExpandableListAdapter listAdapter;

	private List<String> listDataHeader;
	/**
	 * Keyed by the header strings in listDataHeader, so both must be rebuilt together, as
	 * prepareListData does.
	 */
	private HashMap<String, List<Map<String, Object>>> listDataChild;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_rechangepoint);
		
		title = (TextView)findViewById(R.id.title);
		title.setText("IC卡充值点");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HttpUtil.showProgress(this, "正在加载IC卡充值点");
		
		expListView = (ExpandableListView) findViewById(R.id.ls_exp);
		expListView.setGroupIndicator(null);

		loadListData();
	}
	/**
	 * Splits list by its TYPE value: a row whose TYPE equals the bus card header goes to the first
	 * group and every other row to the second. For example, rows typed bus, phone, bus give groups
	 * of 2 and 1.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<Map<String, Object>>>();

		// Adding header data
		listDataHeader.add("公交IC卡充值点");
		listDataHeader.add("手机公交充值点");

		// Adding child data
		List<Map<String, Object>> busRechangePoint = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> phoneRechangePoint = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("TYPE").equals("公交IC卡充值点")) {
				busRechangePoint.add(list.get(i));
			} else {
				phoneRechangePoint.add(list.get(i));
			}
		}
		
		listDataChild.put(listDataHeader.get(0), busRechangePoint);
		listDataChild.put(listDataHeader.get(1), phoneRechangePoint);
	}
	/**
	 * list is written on the worker thread and read only after the handler receives LOAD_SUCCESS,
	 * so the main thread sees it once filled.
	 */
	private void loadListData() {
		new Thread() {
			@Override public void run() {
				String response = HttpUtil.post(MainActivity.QUERY_ICARD_RECHANGEPOINT, null);
				// A null, "error" or empty reply sets list to null and reports failure.
				if (response == null || response.equals("error") || response.equals("")) {
					list = null;
					baseDateHandler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				
				list = HttpUtil.getListForJson(response);
				// An unparsable reply or the single result 0 row also reports failure.
				if (list == null || response.equals("[{\"result\":\"0\"}]")) {
					baseDateHandler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				baseDateHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}.start();
	}
	// 此Handler用来处理充值点加载结果,并刷新界面
	private Handler baseDateHandler = new Handler() {
		// The handler is created in a field initializer while the activity is built on the main
		// thread, so these cases run there and may touch views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_FAIL:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "IC卡充值点加载失败", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_SUCCESS:
				prepareListData();
				HttpUtil.dismissProgress();
				listAdapter = new ExpandableListAdapter(MoreRechangePoint.this,
						listDataHeader, listDataChild);
				expListView.setAdapter(listAdapter);
				// Read right after setAdapter, before any group is expanded, so it counts only the
				// two headers and the loop expands both.
				int groupCount = expListView.getCount();
				for (int i = 0; i < groupCount; i++) {
					expListView.expandGroup(i); // 展开
				}
				expListView.setOnGroupClickListener(new onGroupClickListener());
				expListView.setOnGroupExpandListener(new onGroupExpandListener());
				expListView.setOnGroupCollapseListener(new onGroupCollapseListener());
				expListView.setOnChildClickListener(new onChildClickListener());
				break;
			}
		}
	};
	/**
	 * Returning false leaves the tap to the default expand and collapse behaviour.
	 */
	private class onGroupClickListener implements ExpandableListView.OnGroupClickListener {

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return false;
		}
	}
	private class onChildClickListener implements ExpandableListView.OnChildClickListener {

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent();
			
			// The tapped point is wrapped in a one-item ArrayList, which is Serializable, and sent
			// as address, while allAddress carries every loaded point.
			List<Map<String, Object>> current_list = new ArrayList<Map<String, Object>>();
			current_list.add(listDataChild.get(
					listDataHeader.get(groupPosition)).get(childPosition));
			
			intent.putExtra("address", (Serializable) current_list);
			intent.putExtra("allAddress", (Serializable)list);
			intent.setClass(MoreRechangePoint.this, MoreRechangePointMapActivity.class);
			startActivity(intent);
			return false;
		}
	}
	private class onGroupCollapseListener implements
			ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
		}

	}
	private class onGroupExpandListener implements
			ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; repeats fall to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
