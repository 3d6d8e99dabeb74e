/*
 * Hosts the five bottom tabs as child activities inside one frame, and holds the server endpoints
 * used across the app. Every endpoint is the base address plus a fixed path, built once when the
 * class loads, so the bus.server property only takes effect if it is set before first use.
 * onCreate registers a shared connectivity receiver. Checking the first radio button then triggers
 * onCheckedChanged, which swaps the container content through showTab. A scan result arriving here
 * is routed to the station tab's activity by its tab id.
 */
package com.jallarex.changshabustrip.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.utils.Tools;

/**
 * 主界面：底部五个标签（线路、站点、换乘、资讯、更多），各标签的界面作为子Activity显示在container中
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	// 服务器地址，可由系统属性bus.server指定
	public static final String IP = System.getProperty("bus.server", "http://www.bus-service.example:38800");
	/**
	 * Each constant joins IP with a path; for example, QUERY_NEWS_DETAIL ends in /news/detail, and
	 * NewsDetailActivity appends ?id= plus the news id to it.
	 */
	public static final String CHECK_VERSION_URL = IP + "/version/check";
	public static final String QUERY_LINEBYLINENAME = IP + "/line/byLineName";
	public static final String QUERY_STATIONBYSTATIONNAME = IP + "/station/byStationName";
	public static final String QUERY_STATIONBYLINENAME = IP + "/station/byLineName";
	public static final String QUERY_LINEBYSTATIONNAME = IP + "/line/byStationName";
	public static final String QUERY_STATIONBYRUNLINEID = IP + "/station/byRunLineId";
	public static final String QUERY_LINEPOINTSBYRUNLINEID = IP + "/line/pointsByRunLineId";
	public static final String QUERY_NEAREST_CAR = IP + "/car/nearest";
	public static final String QUERY_PLATENUMBER = IP + "/car/plateNumber";
	public static final String QUERY_PLATENUMBER_REALDATA = IP + "/car/plateNumberRealData";
	public static final String QUERY_ICARD_RECHANGEPOINT = IP + "/icard/rechangePoint";
	public static final String QUERY_COMPLAINTS_OR_SUGGESTION_TYPE = IP + "/complaint/type";
	public static final String QUERY_COMPLAINTS_OR_SUGGESTION_SUBMIT = IP + "/complaint/submit";
	public static final String GET_COMPLAINTS_OR_SUGGESTION = IP + "/complaint/list";
	public static final String QUERY_NEWS_LIST = IP + "/news/list";
	public static final String QUERY_NEWS_IMAGES = IP + "/news/images";
	public static final String SUBSCRIBE_NEWS = IP + "/news/subscribe";
	public static final String QUIT_SUBSCRIBE_NEWS = IP + "/news/quitSubscribe";
	public static final String QUERY_NEWS_DETAIL = IP + "/news/detail";
	// 问卷调查页面
	public static final String RESEARCH_URL = IP + "/research";

	// 网络状态监听
	public static ConnectionReceiver receiver;

	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		container = (FrameLayout) findViewById(R.id.container);
		// The receiver starts with the state measured now, so hasConnection is right before any
		// broadcast arrives. Any non-zero checkNetWorkIsConnect result counts as connected.
		receiver = new ConnectionReceiver(Tools.checkNetWorkIsConnect(this) != 0);
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		RadioGroup rg_main_btns = (RadioGroup) findViewById(R.id.rg_main_btns);
		rg_main_btns.setOnCheckedChangeListener(this);
		// Checking the default tab here fires onCheckedChanged, which is what first fills the
		// container. The listener must therefore be set before this call.
		rg_main_btns.check(R.id.linesHomeTab);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids not listed fall through and leave the container as it is.
		switch (checkedId) {
		case R.id.linesHomeTab:
			showTab("lines", LineActivity.class);
			break;
		case R.id.stationTab:
			showTab("station", StationActivity.class);
			break;
		case R.id.stationsTab:
			showTab("stations", StationStationActivity1.class);
			break;
		case R.id.newsTab:
			showTab("news", NewsActivity.class);
			break;
		case R.id.moreTab:
			showTab("more", MoreActivity.class);
			break;
		}
	}

	// 每次选中标签都重新创建其子Activity（收藏、订阅等在别处的改动随之显示），并显示其界面
	private void showTab(String id, Class<?> cls) {
		// Removing the old tab's view first keeps exactly one child view in the frame.
		container.removeAllViews();
		View view = getLocalActivityManager().startActivity(id, new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// 扫描界面的结果交给站点标签处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK and non-null data is forwarded. The cast needs the
		// "station" tab to have been started, because getActivity returns the activity registered
		// under that id.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			((StationActivity) getLocalActivityManager().getActivity("station")).handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super pairs with the registration in onCreate. The static receiver
		// field still points at this instance's receiver afterwards.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Caches connectivity as a boolean that is refreshed on every connectivity broadcast, so
	 * callers can ask hasConnection without querying the system each time.
	 */
	public static class ConnectionReceiver extends BroadcastReceiver {
		private boolean connected;

		public ConnectionReceiver(boolean connected) {
			this.connected = connected;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			connected = Tools.checkNetWorkIsConnect(context) != 0;
		}

		public boolean hasConnection() {
			return connected;
		}
	}
}
