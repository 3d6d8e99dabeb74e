/*
 * Shows one bus line on an AMap 2D map, built from the car, station list, current station ID,
 * station name and flag carried by the launching intent. onCreate shifts every station position
 * and the car position by the same latitude and longitude offsets. It then adds one marker per
 * station and, when the car has an ID, one car marker whose info window opens at once. Camera
 * framing waits for the onMapLoaded callback, which reads station_LatLng (set while station
 * markers are built) and car_LatLng. Each MapView lifecycle call is forwarded from the matching
 * activity callback.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.GPSPoint;
import com.jallarex.changshabustrip.entity.Station;

import java.util.ArrayList;

public class LineInfoMapActivity extends Activity implements View.OnClickListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener {

	private Button btn_back;
	private TextView title;

	private MapView mapView;
	private AMap aMap;
	private double[] lat;
	private double[] lng;
	private ArrayList<Station> stationList;
	private LatLng[] station_latLngs;
	private Marker[] station_markers;
	private MarkerOptions[] markerOptions;
	private Car car;
	private MarkerOptions car_MarkerOptions;
	private LatLng car_LatLng;
	private Marker car_Marker;

	private LatLng station_LatLng;
	private String car_id;
	private int stationID;
	private int runLineID;
	private String runLineName;

	private String stationName;
	private int flag;

	private ArrayList<GPSPoint> between_points;
	private ArrayList<GPSPoint> runLine_points;
	private LatLng[] line_LatLng;
	private LatLng[] runLine_latLngs;
	private Polyline polyline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ls_lineinfo_map);
		mapView = (MapView) findViewById(R.id.activity_map);
		// init reads the map from this view, so the view must receive onCreate before init runs.
		mapView.onCreate(savedInstanceState);

		init();
		Intent intent = getIntent();
		// flag defaults to 1, and only the value 2 changes the car marker text. stationID defaults
		// to -1, so when it is absent no station matches and station_LatLng stays null.
		flag = intent.getIntExtra("flag", 1);
		car = (Car) intent.getSerializableExtra("car");
		runLineName = intent.getStringExtra("runLineName");
		stationName = intent.getStringExtra("stationName");
		stationID = intent.getIntExtra("stationID", -1);
		runLineID = intent.getIntExtra("runLineID", -1);
		stationList = (ArrayList<Station>) intent.getSerializableExtra("stationList");
		title = (TextView) findViewById(R.id.title);
		title.setText("地图模式");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		// The car position is computed only when the car has an ID; addCarToMap and onMapLoaded
		// test the same condition, so car_LatLng is set whenever they read it.
		if (car.getCarID() != null) {
			/**
			 * 对经纬度做固定偏移修正后再添加到地图
			 */
			car_LatLng = new LatLng(car.getLatitude() - (float) 0.003441,
					car.getLongitude() + (float) 0.005808);
			car_id = car.getCarID();
		}

		// A null or empty list adds no station markers and leaves station_LatLng null, which sends
		// onMapLoaded to a later branch.
		if (stationList != null && stationList.size() > 0) {

			station_latLngs = new LatLng[stationList.size()];
			for (int i = 0; i < stationList.size(); i++) {
				// The car uses the same offsets, so the car and station markers stay aligned. For
				// example, a latitude of 28.200000 becomes about 28.196559.
				Float Lat = stationList.get(i).getLATITUDE()
						- (float) 0.003441;
				Float Lng = stationList.get(i).getLONGITUDE()
						+ (float) 0.005808;
				station_latLngs[i] = new LatLng(Lat, Lng);
			}
			addMarkersToMap();
		} 
		if (car.getCarID() != null) {
			addCarToMap();
		}

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check keeps the listeners from being registered twice if init is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnInfoWindowClickListener(this);// 设置点击InfoWindow事件监听器
		aMap.setOnMapClickListener(this);// 设置点击普通地图事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
	}

	private void addMarkersToMap() {
		// Both arrays are sized to the station list, so index i refers to the same stop in
		// stationList, station_latLngs and station_markers.
		station_markers = new Marker[stationList.size()];
		markerOptions = new MarkerOptions[stationList.size()];
		for (int i = 0; i < stationList.size(); i++) {
			markerOptions[i] = new MarkerOptions();
			markerOptions[i].position((station_latLngs[i]));
			markerOptions[i].title(stationList.get(i).getSTATIONNAME());
			markerOptions[i].draggable(true);// 设置Marker可拖动
			// stationID is tested before the first and last indices, so the current station is
			// marked and sets station_LatLng even when it is the first or last stop.
			if (stationList.get(i).getID() == stationID) {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_icon));
				station_LatLng = station_latLngs[i];
				markerOptions[i].title("当前站点");
				markerOptions[i].snippet(stationList.get(i).getSTATIONNAME());
			} else if (i == 0) {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.start));
			} else if (i == stationList.size() - 1) {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.end));
			} else {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bus));
			}
			station_markers[i] = aMap.addMarker(markerOptions[i]);
		}

	}

	private void addCarToMap() {

		car_MarkerOptions = new MarkerOptions();
		car_MarkerOptions.position((car_LatLng));
		car_MarkerOptions.title("最近车辆");
		// With a count above 1 and flag 2, the snippet names the car's station. With any other
		// flag, a station "X" and a count of 3 give "距X3站". With a count of 1 or less, the title
		// stays the one set just above and the snippet says the bus is about to arrive.
		if (car.getDisCount() > 1) {
			if(flag==2){
				car_MarkerOptions.title("车辆当前位置");
				car_MarkerOptions.snippet(car.getStationName());
			}else{
				car_MarkerOptions.title("最近车辆");
				car_MarkerOptions.snippet("距"+stationName+car.getDisCount()+"站");
			}
		} else {
			car_MarkerOptions.snippet("即将到站");
		}
		car_MarkerOptions.draggable(true);// 设置Marker可拖动
		car_MarkerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.bus_location_icon));
		car_Marker = aMap.addMarker(car_MarkerOptions);
		// The info window can only be shown on the marker that addMarker returned, so this comes
		// after the add.
		car_Marker.showInfoWindow();
	}

	/**
	 * 对地图加载完成后回调接口
	 */
	@Override
	public void onMapLoaded() {
		if (car.getCarID() != null) {

			// When a current station was matched, the camera bounds hold both that station and the
			// car, with 150 pixels of padding. Otherwise the bounds hold only the car position.
			if (station_LatLng != null) {
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(station_LatLng).include(car_LatLng).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
			} else {
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(car_LatLng).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
			}

		} else if (runLine_points != null && runLine_points.size() > 0) {
			// 移动地图，显示路线的起点和终点
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(
							new LatLng(lat[0], lng[0]))
					.include(
							new LatLng(lat[lat.length - 1], lng[lng.length - 1]))
					.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		} else if (station_LatLng != null) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(station_LatLng).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		} else {

			// Reached when there is no car ID and no current station was matched; the camera is
			// centred on fixed coordinates at zoom level 14.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					28.194901, 113.014297), 14));

		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so its ID is the only case handled.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is told to resume and pause in step with the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state is stored in the same bundle that onCreate later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false does not consume the click, so the map's default marker handling still
		// runs.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		// Tapping an open info window closes it.
		arg0.hideInfoWindow();
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen. Repeated key events and all other keys go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
