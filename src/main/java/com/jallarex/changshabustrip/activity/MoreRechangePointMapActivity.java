/*
 * Shows IC-card top-up points as markers on a 2D AMap map. onCreate reads two serialized lists
 * from the launching Intent: "allAddress" holds every point, and the first entry of "address" is
 * the selected one. Each point's LAT/LON is shifted by fixed offsets and drawn as a marker, and
 * the camera centres on the selected point. Location updates start in initMap, are requested again
 * in onResume and are stopped in onPause. A POI search path (doSearchQuery, onPoiSearched,
 * handler) writes results into address_latLngs through the shared count.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jallarex.changshabustrip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreRechangePointMapActivity extends Activity implements AMapLocationListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener{
	public static final String TAG = "MoreRechangePointMapActivity";
	private MapView mapView;
	private AMap aMap;
	private List<Map<String,Object>> address;
	private TextView title;
	private Button btn_back;
	private String currentAddress = "";
	private PoiSearch.Query query;
	private List<PoiItem> search_poiItems=new ArrayList<PoiItem>();// poi数据
	private LatLonPoint searchLonPoint;
	private List<Map<String,Object>> allAddress;
	/**
	 * One position per allAddress entry, at the same index; filled in onCreate, and overwritten
	 * from index count onward by POI search results.
	 */
	private LatLng[] address_latLngs;
	private Marker address_markers[];
	private MarkerOptions[] markerOptions;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Next slot in address_latLngs for a POI result; when it reaches allAddress.size(), message 1
	 * is sent.
	 */
	private int count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_rechangepoint_map);
		title=(TextView)findViewById(R.id.title);
		title.setText("IC卡充值点");
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mapView=(MapView)findViewById(R.id.activity_map);
		mapView.onCreate(savedInstanceState);
		initMap();
		Intent intent=this.getIntent();
		// Both extras must be present and address must be non-empty, or onCreate throws before any
		// marker is drawn.
		address=(List<Map<String,Object>>)intent.getSerializableExtra("address");
		currentAddress=address.get(0).get("ADDRESS").toString();
		allAddress=(List<Map<String,Object>>)intent.getSerializableExtra("allAddress");
		address_latLngs=new LatLng[allAddress.size()];
		for (int i=0;i<allAddress.size();i++) {
			// Each value is parsed through its string form and shifted by a fixed offset, in float
			// precision; for example LAT "28.2" becomes about 28.196559 and LON "113.0" about
			// 113.005808.
			Float lat=Float.valueOf(allAddress.get(i).get("LAT").toString())-0.003441f;
			Float lng=Float.valueOf(allAddress.get(i).get("LON").toString())+0.005808f;
			address_latLngs[i]=new LatLng(lat, lng);
		}
		addMarkersToMap();
	}
	
	/**
	 * Gets the map once, wires the listeners, sets a starting camera that addMarkersToMap later
	 * replaces, and requests "lbs" updates every 60 s or 15 m, delivered to this activity.
	 */
	private void initMap(){
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		 aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901 , 113.014297),14));
		 aMapLocManager = LocationManagerProxy.getInstance(this);
		 aMapLocManager.setGpsEnable(true);
		 // 参数依次为定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
		 aMapLocManager.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	private void setUpMap() {
		aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
		aMap.setOnMarkerClickListener(this);// 对amap添加单击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 对amap添加单击infowindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		 // The proxy is fetched again because onPause sets it to null; this request uses a 1 s
		 // interval.
		 aMapLocManager.requestLocationData("lbs", 1 * 1000, 15, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		stopLocation();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Unregisters this listener before destroying the proxy, then clears the field so onResume
	 * starts again from getInstance.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
		 aMapLocManager.removeUpdates(this);
		 aMapLocManager.destory();
		 }
		 aMapLocManager = null;
		}

	@Override
	public void onMapClick(LatLng arg0) {
		
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}

	/**
	 * Returning null from both adapter methods leaves the SDK's default info window in use.
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation arg0) {
		
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}
	
	/**
	 * Only a reply whose query equals the latest one from doSearchQuery is used. rCode 0 is
	 * success; 27 and 32 get their own messages, and any other code is shown in the toast.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.d(TAG, "onPoiSearched, rCode = " + rCode);
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					search_poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					// A null list is reported as a network failure; an empty list stores nothing
					// and does not advance count.
					if (search_poiItems == null) {
						Toast.makeText(MoreRechangePointMapActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG)
								.show();
					}else{
						if (search_poiItems.size() > 0) {
							address_latLngs[count++]=new LatLng(search_poiItems.get(0).getLatLonPoint().getLatitude(),
									search_poiItems.get(0).getLatLonPoint().getLongitude());
							// Message 2 has no case in handleMessage, so it falls to default and
							// does nothing.
							handler.sendEmptyMessage(2);
						}
						if (count==allAddress.size()) {
							handler.sendEmptyMessage(1);// 地图中心
						}
					}
				}
			} else {
				Toast.makeText(MoreRechangePointMapActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(MoreRechangePointMapActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(MoreRechangePointMapActivity.this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MoreRechangePointMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for one POI (page size 1, page 0) by keyword, with an empty type and "0731" as the
	 * third Query argument; the reply arrives later in onPoiSearched. Each call replaces query, so
	 * a reply to an earlier call fails the equals check there.
	 */
	protected void doSearchQuery(String address_TYPE) {
		query = new PoiSearch.Query(address_TYPE, "", "0731");
		query.setPageSize(1);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * searchLonPoint must be set first, which only message 1 does; the marker takes its text from
	 * the selected entry and opens its info window at once.
	 */
	private void addSearchMarkerToMap(){
		Marker m=aMap.addMarker((new MarkerOptions())
				.position(new LatLng(searchLonPoint.getLatitude(), searchLonPoint.getLongitude()))
				.title(address.get(0).get("TYPE").toString())
				.snippet(address.get(0).get("ADDRESS").toString())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_gps)).draggable(true));
		m.showInfoWindow();
	}
	
	
	/**
	 * k starts at 0 and ends on the last entry whose ID equals the selected ID. For example, with
	 * three entries and a match at index 1, the camera centres on address_latLngs[1] at zoom 14
	 * and that marker's window opens; with no match, entry 0 is used. allAddress must be
	 * non-empty, since address_markers[k] is read.
	 */
	private void addMarkersToMap() {
		int k=0;
		address_markers=new Marker[allAddress.size()];
		markerOptions=new MarkerOptions[allAddress.size()];
		for (int i=0;i<allAddress.size();i++) {
			markerOptions[i] = new MarkerOptions();
			markerOptions[i].position(address_latLngs[i]);
			markerOptions[i].title(allAddress.get(i).get("TYPE").toString());
			markerOptions[i].snippet(allAddress.get(i).get("ADDRESS").toString());
			markerOptions[i].draggable(true);
			markerOptions[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_icon));
			if (allAddress.get(i).get("ID").toString().equals(address.get(0).get("ID").toString())) {
				k=i;
			}
			address_markers[i]=aMap.addMarker(markerOptions[i]);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(address_latLngs[k], 14));
		address_markers[k].showInfoWindow();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back-key event finishes the activity; repeats from a held key and all
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Case 1 reads the first item of search_poiItems, so it relies on onPoiSearched having stored
	 * a non-empty list just before sending it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						(new LatLng(search_poiItems.get(0).getLatLonPoint()
								.getLatitude(), search_poiItems.get(0).getLatLonPoint().getLongitude())), 14));
				searchLonPoint=new LatLonPoint(search_poiItems.get(0).getLatLonPoint().getLatitude(),search_poiItems.get(0).getLatLonPoint().getLongitude());  
				addSearchMarkerToMap();
				break;
			default:
				break;
			}
		}
	};
}
