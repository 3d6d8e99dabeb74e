/*
 * Runs the bus-transfer screen: the user types a start and an end place, and each keystroke starts
 * an asynchronous place search whose matches appear in list_station. Picking a match fills the
 * field that produced the shown result and stores its coordinate in staLonPoint or endLonPoint.
 * The query button needs both coordinates; it then starts an asynchronous bus route search whose
 * plans appear in list_history. Both search callbacks only store results and post a message to
 * handler, which swaps which of the two lists is visible. Tapping a plan opens
 * ChangeInsideActivity with all plans, both names and coordinates, and the tapped index.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ChangeLineAdapter;
import com.jallarex.changshabustrip.adapter.ChangeLineStationAdapter;
import com.jallarex.changshabustrip.utils.AMapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘
 */
public class StationStationActivity extends Activity implements
		View.OnClickListener, PoiSearch.OnPoiSearchListener, 
		RouteSearch.OnRouteSearchListener{
	private TextView title;
	// 通过此对象执行路径规划相关操作,也是公交查询核心类
	private RouteSearch routeSearch;
	private EditText et_start_station, et_end_station; // 起始路段站选择
	private Button btn_switch, btn_query;// 切换和查询按钮
	private ListView list_history, list_station; // 换乘方案和路段站列表
	/**
	 * Set only by onPoiSearched when a non-empty result arrives; the start result sets isSta and
	 * clears isEnd, the end result does the reverse, so a pick fills the field whose search was
	 * shown last.
	 */
	private boolean isSta, isEnd;
	// 保存
	private String strStart, strEnd;
	// 处理结果
	private Handler handler;
	// Poi返回结果相关
	private String keyWord = "";// 输入的检索文字
	/**
	 * Kept so onPoiSearched can tell a start result from an end result by comparing it with the
	 * result's query; each new start search replaces it.
	 */
	private PoiSearch.Query startSearchQuery;// Poi起点查询条件类
	private PoiSearch.Query endSearchQuery;// Poi终点查询条件类
	/**
	 * Replaced by every start or end result with code 0 and a non-null query, and may become null
	 * when such a result has no list.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>(); // poi数据
	/**
	 * Null until a station is picked from the list for the start field, and reset to null by every
	 * start-field edit; searchRoute runs only when this and endLonPoint are both non-null.
	 */
	private LatLonPoint staLonPoint;// 起点坐标
	private LatLonPoint endLonPoint;// 终点坐标
	private ProgressDialog progDialog = null;// 搜索时进度条

	// 公交实体对象
	private BusRouteResult busRouteResult;
	// 公交路径集合
	private List<BusPath> busPaths = new ArrayList<BusPath>();

	/**
	 * Passed to every bus query built here and not reassigned in this class.
	 */
	private int busMode = RouteSearch.BusDefault;
	private ChangeLineAdapter changeLineAdapter;
	/**
	 * Created once at the end of init and reused for every station list, whereas changeLineAdapter
	 * is rebuilt for each plan result.
	 */
	private ChangeLineStationAdapter changeLineStationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationstation);
		init();
		// Both search callbacks post here instead of touching the lists directly; message 0 shows
		// the plans and message 1 shows the station matches, and each hides the other list so only
		// one is visible at a time.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // 公交换乘方案
					list_history.setVisibility(View.VISIBLE);
					list_station.setVisibility(View.GONE);
						// A fresh adapter is built from busPaths as it stands when the message is
						// handled.
						changeLineAdapter = new ChangeLineAdapter(StationStationActivity.this);
						changeLineAdapter.updateAdapter(busPaths);
						changeLineAdapter.notifyDataSetChanged();
						list_history.setAdapter(changeLineAdapter);
					break;
				case 1: // 路段站列表
					list_station.setVisibility(View.VISIBLE);
					list_history.setVisibility(View.GONE);
						// The adapter reads poiItems as it is when the message is handled, so a
						// result replaced in between is the one shown.
						changeLineStationAdapter.upDateAdapter(poiItems);
						changeLineStationAdapter.notifyDataSetChanged();
						list_station.setAdapter(changeLineStationAdapter);
					break;
				}
			}
		};

	}

	/**
	 * Binds the views and wires every listener; the text watchers start searches only on later
	 * edits, and the station adapter is ready before any result can post message 1.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("公交换乘");
		routeSearch = new RouteSearch(this);  //实例化RouteSearch对象
		// This activity receives the route results, so onBusRouteSearched is called when a bus
		// query finishes.
		routeSearch.setRouteSearchListener(this);
		et_start_station = (EditText) findViewById(R.id.txt_bus_choose_transfer_start_station_input);
		list_history = (ListView) findViewById(R.id.list_history);
		list_station = (ListView) findViewById(R.id.list_station);
		et_end_station = (EditText) findViewById(R.id.txt_bus_choose_transfer_end_station_input);

		btn_switch = (Button) findViewById(R.id.btn_switch);
		btn_query = (Button) findViewById(R.id.btn_query);

		//为起点EditText设置点击事件,有x时可以点击x进行清空
		et_start_station.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// EditText右边绘制了一个删除图标，点在删除图标上时实现清除内容操作（getWidth()表示view的宽度，单位是px类型，只在层序运行时才有效，不能在oncreat时进行初始化）
				boolean consumed = false;

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int curX = (int) event.getX();
						// The clear icon occupies the last 65 pixels of the field; for a 400 px
						// wide field, a finger lifted at x greater than 335 clears the text, and
						// only when there is text to clear.
						if (curX > v.getWidth() - 65
								&& !TextUtils.isEmpty(et_start_station.getText())) { // 坐标大于x时再判等
							et_start_station.setText("");
							// 将事件分发给系统，这样editView会给出"清除内容"操作选项，手指松开时分发事件
							et_start_station.onTouchEvent(event);
							int cacheInputType = et_start_station.getInputType(); // 设置输入方式
							et_start_station
									.setInputType(InputType.TYPE_CLASS_NUMBER);
							et_start_station.setInputType(cacheInputType);
							consumed = true;
						}
					default:
						break;
				}
				// True only when the clear was handled; any other touch is left for the EditText
				// to process normally.
				return consumed;
			}
		});
		et_start_station.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the field hides the match list so a stale list is not left open
					// under the other field.
					list_station.setVisibility(View.GONE); // 失去焦点后路段站不显示
				}
			}
		});
		et_start_station.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 输入字符为空时，不显示
				keyWord = AMapUtil.checkEditText(et_start_station);    //取得输入内容
				// Any edit drops the coordinate and hides the plans found for it, so neither
				// searchRoute nor a plan tap runs with a place other than the one shown until a
				// station is picked again from the list.
				staLonPoint = null;
				list_history.setVisibility(View.GONE);
				// When checkEditText returns "", the method stops after clearing the coordinate
				// and hiding the plans, so no search runs and the icon is left as it was.
				if ("".equals(keyWord)) {
					return;
				} else {
					if ((!s.toString().equals("")) && s.toString() != null) { //有输入
						// Shows the clear icon on the right edge, matching the 65-pixel hit zone
						// in the touch listener.
						et_start_station.setCompoundDrawablesWithIntrinsicBounds( //设置输入栏中输入x的标志,使用Drawable
								null,
								null,
								getResources().getDrawable(
										R.drawable.txt_search_clear), null);
					} else { //为空
						et_start_station.setCompoundDrawablesWithIntrinsicBounds( //不设置x标志
								null, null, null, null);
					}
					// Every text change starts a new POI search. Its result, once shown, marks the
					// start field as the one a list pick will fill.
					startSearchResult();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_start_station.setSelection(et_start_station.length());   //将光标移动到可输入区域
		et_end_station.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// EditText右边绘制了一个删除图标，点在删除图标上时实现清除内容操作（getWidth()表示view的宽度，单位是px类型，只在层序运行时才有效，不能在oncreat时进行初始化）
				boolean consumed = false;

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// Same hit test as the start field: a lift inside the rightmost 65 pixels of a
					// non-empty field clears it.
					if (curX > v.getWidth() - 65
							&& !TextUtils.isEmpty(et_end_station.getText())) {
						et_end_station.setText("");
						// 将事件分发给系统，这样editView会给出"清除内容"操作选项，手指松开时分发事件
						et_end_station.onTouchEvent(event);
						int cacheInputType = et_end_station.getInputType();
						et_end_station.setInputType(InputType.TYPE_CLASS_NUMBER);
						et_end_station.setInputType(cacheInputType);
						consumed = true;
					}
				default:
					break;
				}
				return consumed;
			}
		});
		et_end_station.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					list_station.setVisibility(View.GONE);
				}
			}
		});
		et_end_station.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 输入字符为空时，不显示
				keyWord = AMapUtil.checkEditText(et_end_station);
				// Editing the end field drops endLonPoint and the plans, as with the start field.
				endLonPoint = null;
				list_history.setVisibility(View.GONE);
				if ("".equals(keyWord)) {
					return;
				} else {
					if ((!s.toString().equals("")) && s.toString() != null) {
						et_end_station
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										getResources()
												.getDrawable(
														R.drawable.txt_search_clear),
										null);
					} else {
						et_end_station
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, null, null);
					}
					// Starts the end-place search; its result is recognised in onPoiSearched by
					// endSearchQuery and marks the end field as the one a pick fills.
					endSearchResult();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_end_station.setSelection(et_end_station.length());

		btn_switch.setOnClickListener(this);
		btn_query.setOnClickListener(this);

		// 公交换乘方案监听
		list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				Intent intent = new Intent();
				intent.setClass(StationStationActivity.this, ChangeInsideActivity.class);
				// The whole plan list is sent together with the tapped position, so the next
				// screen chooses the plan itself.
				intent.putExtra("buspth", (Serializable) busPaths);
				intent.putExtra("beg", et_start_station.getText().toString());
				// The plan list is visible only after a route search that needed both coordinates,
				// and editing either field hides it again.
				double begLat = staLonPoint.getLatitude();
				double begLng = staLonPoint.getLongitude();
				intent.putExtra("begLat", begLat);
				intent.putExtra("begLng", begLng);
				intent.putExtra("ovr", et_end_station.getText().toString());
				double ovrLat = endLonPoint.getLatitude();
				double ovrLng = endLonPoint.getLongitude();
				intent.putExtra("ovrLat", ovrLat);
				intent.putExtra("ovrLng", ovrLng);
				intent.putExtra("position", position);
				startActivity(intent);

			}
		});

		// 选择路段站设置监听
		list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row is read from the list shown, which a later search may no longer match.
				PoiItem poiItem = (PoiItem) parent.getItemAtPosition(position);
				// 判断起始路段站
				if (isSta && poiItems != null) {
					strStart = poiItem.getTitle();
					// setText fires the start field's TextWatcher, which drops staLonPoint and
					// starts another POI search for the picked title, so staLonPoint is set after.
					et_start_station.setText(strStart);
					// A new point is built from the item's latitude and longitude instead of
					// keeping the item's own point object.
					staLonPoint = new LatLonPoint(poiItem.getLatLonPoint().getLatitude(),
							poiItem.getLatLonPoint().getLongitude());
				}
				// 判断终点路段站
				if (isEnd && poiItems != null) {
					strEnd = poiItem.getTitle();
					// As with the start field, setText runs the end watcher first, which clears
					// endLonPoint and searches again, so the coordinate is assigned after it.
					et_end_station.setText(strEnd);
					endLonPoint = new LatLonPoint(poiItem.getLatLonPoint().getLatitude(),
							poiItem.getLatLonPoint().getLongitude());
				}
			}
		});

		changeLineStationAdapter = new ChangeLineStationAdapter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查询
		case R.id.btn_query:
			// 查询路径规划
			searchRoute();
			break;
		// 切换
		case R.id.btn_switch:
			String stat = et_start_station.getText().toString();
			String endt = et_end_station.getText().toString();
			// Saved before either setText, because each text change sets its own coordinate to
			// null.
			LatLonPoint up=staLonPoint;
			LatLonPoint down=endLonPoint;
			// setText runs the TextWatchers, which null both points. The coordinates are swapped
			// only after both texts are set, so the swapped values are what remain.
			et_end_station.setText(stat);
			et_start_station.setText(endt);
			staLonPoint=down;
			endLonPoint=up;
			break;
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	private void searchRoute() {
		// With either point missing, only a toast is shown and neither the dialog nor a request is
		// started.
		if (staLonPoint != null && endLonPoint != null) {
			showProgressDialog();
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(staLonPoint, endLonPoint);

			// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
					"0731", 0);
			// The answer arrives in onBusRouteSearched, which also closes the dialog opened just
			// above.
			routeSearch.calculateBusRouteAsyn(query); // 异步路径规划公交模式查询
		} else {
			Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	public void startSearchResult() {
		// The trimmed text is the keyword for the first page of up to 20 matches, filtered only by
		// the city code given below.
		strStart = et_start_station.getText().toString().trim();
		if (strStart != null || strStart.length() > 0) {
			startSearchQuery = new PoiSearch.Query(strStart, "", "0731");
			// 设置查第一页
			startSearchQuery.setPageNum(0);
			// 设置每页最多返回多少条poiitem
			startSearchQuery.setPageSize(20);

			// A new search object is made per keystroke; earlier searches may still answer, and
			// onPoiSearched accepts a result only when its query equals the current start or end
			// query.
			PoiSearch poiSearch = new PoiSearch(this, startSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 终点搜索
	 */
	public void endSearchResult() {
		strEnd = et_end_station.getText().toString().trim();
		if (strEnd != null || strEnd.length() > 0) {
			endSearchQuery = new PoiSearch.Query(strEnd, "", "0731");

			// 设置查第一页
			endSearchQuery.setPageNum(0);
			// 设置每页最多返回多少条poiitem
			endSearchQuery.setPageSize(20);

			PoiSearch poiSearch = new PoiSearch(this, endSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 按给定起点和终点进行公交路径规划
	 * @param startPoint start
	 * @param endPoint   end
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Unlike searchRoute, this shows no dialog and checks neither point before sending the
		// query.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
				"0731", 0);
		routeSearch.calculateBusRouteAsyn(query);
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused; each call resets its style and message before
		// showing it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail searchItem, int i) {
	}

	// Poi查询回调
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only code 0 can update the station list; codes 27 and 32 and all other codes only show a
		// toast and leave poiItems, the flags and the list unchanged.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// A result matching neither the current start query nor the current end query is
				// dropped silently.
				if (result.getQuery().equals(startSearchQuery)) {	//起点查询结果
					// Replaced here; message 1 hands this list to the adapter, whose rows the picks read.
					poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					// A null list shows the network-failure toast; an empty list shows the no-data
					// toast, and neither changes the flags or the visible list.
					if(poiItems==null){
						Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
					}else{
						if(poiItems.size() > 0){
							// The shown result decides which field a pick fills.
							isSta = true;
							isEnd = false;
							// The list update is posted to the handler rather than done here.
							handler.sendEmptyMessage(1);
						}else{
							Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
						}
					}

				} else if (result.getQuery().equals(endSearchQuery)) {	//终点查询结果
					poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					if(poiItems==null){
						Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
					}else{
						if (poiItems.size() > 0) {
							isEnd = true;
							isSta = false;
							handler.sendEmptyMessage(1);
						}else {
							Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// Closed first so the dialog goes away on every outcome, including errors.
		dissmissProgressDialog();
		if (rCode == 0) {
			// Plans are stored only when at least one path came back; on any other outcome
			// busPaths keeps its previous list and no message is posted.
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busRouteResult = result;
				busPaths = busRouteResult.getPaths();
				// Message 0 makes the plan list visible and hides the station list.
				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	protected void onDestroy() {
		// Runs the superclass teardown first, then clears both coordinates and closes the progress
		// dialog if one was ever created.
		super.onDestroy();

		// The coordinates are cleared on destroy, so nothing from this screen carries over to a
		// new instance; a search still running loses its dialog with the window.
		staLonPoint = null;
		endLonPoint = null;
		dissmissProgressDialog();
	}
}
