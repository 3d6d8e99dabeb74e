/*
 * Shows an AMap 2D map for looking up nearby places around the user's position. onCreate and init
 * start location updates, and the first fix posts handler message 0. That message centers the map,
 * marks the user, stores staLonPoint and only then wires the search box, result list and buttons.
 * The query button runs an async POI search whose results return through onPoiSearched and message
 * 1 into the list, and picking a row pins that place. The near button opens
 * MoreNearLifeSearchActivity with staLonPoint, and onActivityResult draws the POIs it returns as
 * numbered markers.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.NearLifeLineStationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边生活地址查询页面
 */

public class MoreNearLifeActivity extends Activity implements PoiSearch.OnPoiSearchListener,
		AMapLocationListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,AMap.OnMapClickListener{
	public static final String TAG = "NearLifeSearch";
	private TextView title;
	private Button btn_back,btn_position,btn_near,btn_queryaddress; 
	private MapView mapView;
	private AMap aMap;
	/**
	 * Starts empty; onPoiSearched replaces this reference with each new result list, and list row
	 * clicks index into it by position.
	 */
	private List<PoiItem> search_poiItems = new ArrayList<PoiItem>();
	/**
	 * Both arrays are rebuilt in addPoiToMap with one slot per returned POI.
	 */
	private Marker[] poi_markers;
	private MarkerOptions[] markerOptions;
	private ListView listStation;
	private EditText searchEditText;
	/**
	 * Search keyword, read from the search box when the query button is pressed.
	 */
	private String staStation;
	private NearLifeLineStationAdapter nearLifeLineStationAdapter;
	private PoiSearch.Query query;
	/**
	 * searchLonPoint is set by a list row click and nulled on an empty query; staLonPoint is set
	 * once on the first fix, handed to the near-search screen and nulled in onDestroy.
	 */
	private LatLonPoint searchLonPoint,staLonPoint;
	/**
	 * Null until the first onLocationChanged; handler case 0 and positionListener read it.
	 */
	private AMapLocation location;
	/**
	 * Stays 0 only until the first fix, so the one-time setup in message 0 runs once.
	 */
	private int flag = 0;
	/**
	 * onPause destroys and nulls this proxy, so init and onResume each obtain a new one.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Title and snippet for the searched-place marker, filled by the list row click before
	 * addSearchMarkerToMap reads them.
	 */
	private String searchInfowinTitle = "";
	private String searchInfowinSnippet = "";
	private Marker locationMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_nearlife);
		title = (TextView) findViewById(R.id.title);
		title.setText("周边生活");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mapView = (MapView) findViewById(R.id.activity_map);
		// The MapView must receive each activity lifecycle call; the others are forwarded in
		// onResume, onPause, onDestroy and onSaveInstanceState.
		mapView.onCreate(savedInstanceState);// 创建地图
		init();
	}
	
	private void init() {
		// The map and its listeners are set up only once; setUpMap registers this activity for map
		// clicks, marker clicks, info-window clicks and as the info-window adapter.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// Starting view at zoom 14 until the first fix moves the camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901,113.014297), 14));
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		// Requests fixes with a 60*1000 ms interval and a distance threshold of 15 from the "lbs"
		// provider, with this activity as listener.
		aMapLocManager.requestLocationData("lbs", 60*1000, 15, this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// onResume also runs right after onCreate, so a fresh request with a 1000 ms interval is
		// made at startup as well as on return.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationData("lbs", 1*1000, 15, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen is paused.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		staLonPoint = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
				
	private void stopLocation(){
		// The null check lets this run again after the proxy has already been released.
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	/**
	 * 定位消息回调
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	/**
	 * 定位消息回调
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * 定位消息回调
	 */
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	/**
	 * 定位消息回调
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	/**
	 * 定位消息回调
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Every fix overwrites location, so the position button uses the latest one; only the
		// first posts message 0.
		this.location = location;
		if(flag == 0){
			flag++;
			handler.sendEmptyMessage(0);
		}	
	
	}
		
	/**
	 * Runs on the main thread. Case 0 is the one-time setup after the first fix, so the search
	 * box, list and buttons have no listeners before then. Case 1 shows the search results and
	 * depends on the adapter that case 0 creates.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 0:
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
				addLocationMarkerToMap();
				// Fixed at the first fix; later fixes do not update it.
				staLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
				searchEditText = (EditText) findViewById(R.id.et_search);
				searchEditText.setOnTouchListener(new editTextOnTouchListener());
				searchEditText.addTextChangedListener(new editTextTextWatcher());
				// Puts the cursor after any existing text.
				searchEditText.setSelection(searchEditText.length());
				listStation = (ListView) findViewById(R.id.list_station);
				// Later results reach the adapter through upDateAdapter in case 1, because
				// onPoiSearched swaps the list reference.
				nearLifeLineStationAdapter = new NearLifeLineStationAdapter(MoreNearLifeActivity.this, search_poiItems);
				listStation.setOnItemClickListener(new listStationOnItemClickListener());
				btn_position = (Button) findViewById(R.id.btn_position);
				btn_position.setOnClickListener(new positionListener());
				btn_near = (Button) findViewById(R.id.btn_near);
				btn_near.setOnClickListener(new nearListener());
				btn_queryaddress = (Button) findViewById(R.id.btn_query);
				btn_queryaddress.setOnClickListener(new queryaddressListener());
				break;
			case 1:
				listStation.setVisibility(View.VISIBLE);
				nearLifeLineStationAdapter.upDateAdapter(search_poiItems);
				nearLifeLineStationAdapter.notifyDataSetChanged();
				listStation.setAdapter(nearLifeLineStationAdapter);
				break;
			}
		}	
	};
	
	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		
		// The query is kept in a field so onPoiSearched can match results to the latest search. It
		// asks for page 0, holding at most 20 items.
		query = new PoiSearch.Query(staStation, "", "0731");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
			
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}
	
	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		Log.d(TAG, "onPoiSearched, rCode = " + rcode);
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results from an older query are dropped silently, with no toast.
				if (result.getQuery().equals(query)) {// 是否是同一条
					// A null list shows the network toast, an empty one the no-data toast, and a
					// non-empty one posts message 1.
					search_poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (search_poiItems == null) {
						Toast.makeText(MoreNearLifeActivity.this, "搜索失败,请检查网络连接！",
								Toast.LENGTH_LONG).show();
					} else if (search_poiItems.size() > 0) {			
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(MoreNearLifeActivity.this, "对不起，没有搜索到相关数据！",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(MoreNearLifeActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rcode == 27) {
			Toast.makeText(MoreNearLifeActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rcode == 32) {
			Toast.makeText(MoreNearLifeActivity.this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MoreNearLifeActivity.this,
					"未知错误，请稍后重试!错误码为" + rcode, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No result intent, as when the user backs out of the other screen, leaves the map as it
		// is.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		// Request code 1 matches the one used by nearListener.
		case 1:
			List<PoiItem> poiItems = new ArrayList<PoiItem>();
			poiItems = (List<PoiItem>)data.getSerializableExtra("poiItems");
			if (poiItems != null && poiItems.size() > 0) {
			// Clearing also removes the location marker and any searched-place pin.
			aMap.clear();//清理之前的图标
			// The overlay is used here for zoomToSpan; the visible markers come from addPoiToMap.
			PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
			poiOverlay.removeFromMap();
			addPoiToMap(poiItems);
			poiOverlay.zoomToSpan();
			// After zoomToSpan, the camera is moved again to center on the first POI at zoom 14.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()), 14));
			} else {
			Toast.makeText(this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
			}	
		break;
		
		}
	}

	/**
	 * 画poi图标信息
	 * @param poiItems
	 */
	private void addPoiToMap(List<PoiItem> poiItems){
		// The caller passes only non-empty lists, which poi_markers[0] at the end relies on.
		poi_markers = new Marker[poiItems.size()];
		markerOptions = new MarkerOptions[poiItems.size()];
		for(int i = 0; i < poiItems.size(); i++){
			// Each icon is a TextView turned into a bitmap and labeled with a 1-based index, so
			// the third POI shows "3".
			TextView textView = new TextView(getApplicationContext());
			textView.setBackgroundResource(R.drawable.poi_icon);
			textView.setText(String.valueOf(i+1));
			textView.setGravity(Gravity.CENTER);
			// The 10-pixel bottom padding lifts the number inside the background drawable.
			textView.setPadding(0, 0, 0, 10);
			textView.setTextSize(10);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.getPaint().setFakeBoldText(true);
	        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
	        markerOptions[i] = new MarkerOptions();
			markerOptions[i].position(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),
					poiItems.get(i).getLatLonPoint().getLongitude()))
					.title(poiItems.get(i).getTitle())
					.snippet(poiItems.get(i).getSnippet())
					.icon(bitmap);
			poi_markers[i] = aMap.addMarker(markerOptions[i]);
		}
		// Only the first marker's info window is opened.
		poi_markers[0].showInfoWindow();
	}
	
	/**
	 * 画我的位置的信息
	 */
	private void addLocationMarkerToMap(){
		String position_snippet = "";
		// The fix may carry no extras, and the snippet then stays empty.
		Bundle locBundle = location.getExtras();
		if(locBundle !=null){
			String location_desc = locBundle.getString("desc", "");
			// The snippet is the last space-separated word of the "desc" extra; "A B C" gives "C".
			// Without extras, or without "desc" in them, the snippet stays empty.
			String[] location_desc_result = location_desc.split(" ");
			position_snippet = location_desc_result[location_desc_result.length-1].toString();		
		}
		// Each call adds a new marker and keeps only the newest one in locationMarker.
		locationMarker = aMap.addMarker(new MarkerOptions()
					.position(new LatLng(location.getLatitude(),location.getLongitude()))
					.title("我的位置")
					.snippet(position_snippet)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_gps))
					.draggable(true));
		locationMarker.showInfoWindow();						
	}
	/**
	 * 画搜索问题的图标信息
	 */
	private void addSearchMarkerToMap(){
		// Reads searchLonPoint and the info-window strings, which must already be set by the list
		// row click.
		Marker searchmarker = aMap.addMarker(new MarkerOptions()
				.position(new LatLng(searchLonPoint.getLatitude(), searchLonPoint.getLongitude()))
				.title(searchInfowinTitle)
				.snippet(searchInfowinSnippet)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_pin))
				.draggable(true));
		searchmarker.showInfoWindow();
	}
	
	
	/**
	 * 监听amap地图中一些方法
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null here and from getInfoContents leaves the map's default info window,
		// showing title and snippet.
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		// Tapping an open info window closes it.
		arg0.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default marker-click handling.
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		
	}
	
	
	/**
	 * 监听返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen; key repeats from holding the key go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MoreNearLifeActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	class editTextTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Shows the clear icon at the right edge while there is text and removes it when the
			// box is empty.
			if (!(arg0.toString().equals("")) && arg0.toString() != null) {
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.txt_search_clear), null);
			} else {
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		
	}
	
	class editTextOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_UP:
				// 相对于EditView右边的x坐标
				int curX = (int) arg1.getX();
				// A release within 65 px of the right edge counts as tapping the clear icon; with
				// a width of 600, x above 535 qualifies. An already empty box returns false so
				// normal touch handling goes on.
				if (curX > arg0.getWidth() - 65) {
					if(TextUtils.isEmpty(searchEditText.getText())){
						return false;
					}else{
						searchEditText.setText("");
						// 重新设置输入类型，使清空内容后提示文字能重新显示
						searchEditText.onTouchEvent(arg1);
						// The current input type is saved so it can be restored after switching
						// briefly to number input.
						int inputType = searchEditText.getInputType();
						searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
						searchEditText.setInputType(inputType);
					}
					return true;
				}
				break;
			}
			return false;
		}		
	}
	
	class listStationOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the row position, matching the index in the list that case 1 gave the
			// adapter.
			if (search_poiItems != null) {
			searchLonPoint = new LatLonPoint(search_poiItems.get(arg2).getLatLonPoint().getLatitude(),
					search_poiItems.get(arg2).getLatLonPoint().getLongitude()); 
			searchEditText.setText(search_poiItems.get(arg2).getTitle());
			searchInfowinTitle = search_poiItems.get(arg2).getTitle();
			searchInfowinSnippet = search_poiItems.get(arg2).getSnippet();
			listStation.setVisibility(View.GONE);
			// Clears earlier pins and the location marker before showing the chosen place.
			aMap.clear();// 清理之前的图标
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(searchLonPoint.getLatitude(), searchLonPoint.getLongitude()), 14)); 	
			addSearchMarkerToMap();
			}		
		}
	}
	
	class nearListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreNearLifeActivity.this, MoreNearLifeSearchActivity.class);
			// Sends the first-fix point, and the chosen POIs come back to onActivityResult under
			// request code 1.
			intent.putExtra("staLonPoint", staLonPoint);
			startActivityForResult(intent, 1);
		}
		
	}
	
	class positionListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Recenters on the latest fix, not on staLonPoint, and adds a new location marker.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14)); 	
			addLocationMarkerToMap();
		}
	}
	
	class queryaddressListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			staStation = searchEditText.getText().toString();
			// Only an exactly empty string counts as empty, so text of spaces alone still starts a
			// search.
			if ("".equals(staStation)) {// 查询条件为空字符串时，清空搜索坐标
				searchLonPoint = null;
			} else {// 当查询框中又重新输入的值时，重新查询，并刷新界面
				doSearchQuery();
			}
		}
	}

	
}
