/*
 * Shows one bus line on an AMap 2D map with a marker per station, a marker for the nearest car,
 * and the line's route once it comes back from the server. onCreate reads the car, the
 * current-station rows and the station rows from the intent. It shifts every coordinate by the
 * same fixed offset, adds the station markers, starts a background fetch of the route points, and
 * adds the car marker when the car has an ID. The fetch thread stores its rows in list and posts a
 * message, and baseDateHandler then builds runLine_latLngs and draws the route on the main thread.
 * When the map finishes loading, onMapLoaded frames the current station and the car.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.amap.api.maps2d.model.PolylineOptions;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.GPSPoint;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图
 */
public class MapFromServiceActivity extends Activity implements
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView title;
	private Button back;
	
	private CheckBox btn_openRoadTraffic;
	
	/**
	 * Message codes the fetch thread sends to baseDateHandler; only LOAD_SUCCESS has a case in its
	 * switch.
	 */
	private static final  int LOAD_FAIL = 100;
	private static final  int LOAD_SUCCESS = 101;

	private MapView mapView;
	private AMap aMap;

	private LatLng[] station_latLngs; // 站点地理位置
	private LatLng[] runLine_latLngs; // 线路经过的点的地理位置
	private LatLng station_LatLng; // 站点地理位置
	private LatLng car_LatLng; // 车的地理位置
	private LatLng[] line_LatLng; // 车位置到站点的路线上的点的地理位置

	/**
	 * Route point rows written by the fetch thread and read by baseDateHandler after LOAD_SUCCESS;
	 * each row needs "LAT" and "LON" entries.
	 */
	private List<Map<String, Object>> list;
	
	private String car_id;
	/**
	 * ID of the current station, taken from the first row of runLineByStationName; addMarkersToMap
	 * compares each station's ID with it.
	 */
	private String station = "";

	private Polyline polyline;

	private Marker[] station_markers; // 站点标记
	private Marker car_Marker; // 车标记

	private MarkerOptions[] markerOptions;
	private MarkerOptions car_MarkerOptions;

	private List<Map<String, Object>> stations;
	private List<Map<String, Object>> runLineByStationName;
	
	private RunLine runLine;
	private Car car;
	private int runline_id;
	
	private ArrayList<GPSPoint> runLine_points; // 线路经过的点
	private ArrayList<GPSPoint> between_points; // 车位置到站点之间的点
	
	private double lat[];
	private double lng[];

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ls_lineinfo_map);
		mapView = (MapView) findViewById(R.id.activity_map);
		// The MapView must get onCreate before init calls getMap; the lifecycle overrides below
		// forward the remaining calls.
		mapView.onCreate(savedInstanceState);
		init();
		
		Bundle bundle = this.getIntent().getExtras();
		car = (Car) bundle.getSerializable("car");
		runLineByStationName =new ArrayList<Map<String,Object>>();
		runLineByStationName =(List<Map<String, Object>>) bundle.getSerializable("runLineByStationName");
		// Only the first row of runLineByStationName is read, for the station ID, run line ID and
		// line name, so an empty list throws here.
		station = runLineByStationName.get(0).get("ID").toString();
		runline_id=Integer.valueOf(runLineByStationName.get(0).get("RUNLINE_ID").toString());
		stations=new ArrayList<Map<String,Object>>();
		stations=(List<Map<String, Object>>) bundle.getSerializable("stations");
		
		// A car without an ID gets no position and no marker, and car_LatLng stays null.
		if(car.getCarID()!=null){
		// Same shift as the stations and route points so all of them line up: latitude minus
		// 0.003441, longitude plus 0.005808.
		car_LatLng =new LatLng(car.getLatitude()+-0.003441f, car.getLongitude()+0.005808f);
		}
		
		title=(TextView) findViewById(R.id.title);
		title.setText(runLineByStationName.get(0).get("LINENAME").toString());
		
		back=(Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		btn_openRoadTraffic = (CheckBox) findViewById(R.id.btn_openRoadTraffic);
		btn_openRoadTraffic.setOnCheckedChangeListener(this);
		
		// Starting view only; onMapLoaded moves the camera again once the map is ready.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901,
				113.014297), 15));
		
		station_latLngs = new LatLng[stations.size()];
		for (int i = 0; i < stations.size(); i++) {
			float Lat;
			float Lng;
			// 3441f/1000000f is 0.003441 and 5808f/1000000f is 0.005808, the same shift used for
			// the car.
			Lat=Float.valueOf(stations.get(i).get("LAT").toString())-3441f/1000000f;
			Lng=Float.valueOf(stations.get(i).get("LNG").toString())+5808f/1000000f;
			station_latLngs[i]=new LatLng(Lat,Lng);
		}
		// Must follow the loop above, since addMarkersToMap reads station_latLngs and sets
		// station_LatLng, which onMapLoaded needs.
		addMarkersToMap(); // 往地图上添加站点的标记
		
		// Returns at once; the route line is drawn later, when baseDateHandler receives
		// LOAD_SUCCESS.
		loadListData();// 得到车的线路
		
		if(car.getCarID()!=null){
		addCarToMap(); // 往地图上添加车的标记
		}
		
	}

	/**
	 * Gets the map and registers the listeners only while aMap is still null, so a second call
	 * changes nothing.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 地图加载完成回调
		aMap.setOnMarkerClickListener(this);// 点击marker事件
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	/**
	 * Icon priority is current station, then start, then end, then plain stop, so station_LatLng
	 * is set for the current station wherever it lies on the line.
	 */
	private void addMarkersToMap() {
		// One marker and one options object per station, indexed the same as stations and
		// station_latLngs.
		station_markers = new Marker[stations.size()];
		markerOptions = new MarkerOptions[stations.size()];
		for (int i = 0; i < stations.size(); i++) {
			markerOptions[i] = new MarkerOptions();
			markerOptions[i].position(station_latLngs[i]);
			markerOptions[i].title(stations.get(i).get("STATIONNAME").toString());
			markerOptions[i].draggable(true);
			if(stations.get(i).get("ID").toString().equals(station)){
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_icon));// 改变单个标记的图标
				station_LatLng = station_latLngs[i]; // 当前站点地理位置
				// The current station gets a fixed title and shows its real name in the snippet.
				markerOptions[i].title("当前站点");
				markerOptions[i].snippet(stations.get(i).get("STATIONNAME").toString());
				
			} else if (i == 0) {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.start));// 改变单个标记的图标
			} else if (i == stations.size() - 1) {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.end));// 改变单个标记的图标
			}else {
				markerOptions[i].icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bus));// 改变单个标记的图标
			}
			station_markers[i] = aMap.addMarker(markerOptions[i]);
		}

	}

	/**
	 * Draws runLine_latLngs as one 8-pixel opaque blue line (76, 144, 249); it is called only from
	 * baseDateHandler after the array is filled.
	 */
	private void addLinesToMap() {
		polyline = aMap.addPolyline((new PolylineOptions())
				.add((runLine_latLngs)).width(8).color(
						Color.argb(255, 76, 144, 249)));

	}
	
	private void addCarToMap() {
		car_MarkerOptions = new MarkerOptions();
		car_MarkerOptions.position(car_LatLng);
		car_MarkerOptions.title("最近车辆");
		// Builds the snippet from the current station's name and car.getDisCount(); for example, a
		// count of 3 gives "距" + name + "3站".
		car_MarkerOptions.snippet("距"+runLineByStationName.get(0).get("STATIONNAME").toString()+car.getDisCount()+"站");
		car_MarkerOptions.draggable(true);
		car_MarkerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.bus_location_icon));// 改变单个标记的图标
		car_Marker = aMap.addMarker(car_MarkerOptions);
		// Opens the car's info window right away, so the distance is shown without a tap.
		car_Marker.showInfoWindow();// 立刻显示InfoWindow
	}

	/**
	 * Draws a red line from the car through between_points to the current station, with the same
	 * shift on each point; with no points it draws a straight car-to-station segment.
	 */
	private void addBetweenLineToMap() {
		if (between_points == null || between_points.size() <= 0) {
			LatLng[] between_latLngs = { car_LatLng, station_LatLng };
			aMap.addPolyline((new PolylineOptions()).add((between_latLngs))
							.width(8).color(Color.argb(255, 255, 0, 0)));
			return;
		}

		line_LatLng = new LatLng[between_points.size()];

		for (int i = 0; i < between_points.size(); i++) {
			line_LatLng[i] = new LatLng(
					between_points.get(i).getLatitude()+-0.003441f,
					between_points.get(i).getLongitude()+0.005808f);
		}

		// Two extra slots hold the car at index 0 and the station at the last index; for example,
		// 3 points give length 5, and indexes 1 to 3 take line_LatLng[0] to [2].
		LatLng[] between_latLngs = new LatLng[between_points.size() + 2];
		for (int i = 0; i < between_latLngs.length; i++) {
			if (i == 0) {
				between_latLngs[i] = car_LatLng;
			} else if (i == between_latLngs.length - 1) {
				between_latLngs[i] = station_LatLng;
			} else {
				between_latLngs[i] = line_LatLng[i-1];
			}
		}

		aMap.addPolyline((new PolylineOptions())
				.add((between_latLngs))
				.width(8).color(Color.argb(255, 255, 0, 0)));
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Returning null from both adapter methods leaves AMap to draw its default info window from
	 * the title and snippet.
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
	public void onInfoWindowClick(Marker arg0) {
		// Tapping an open info window closes it.
		arg0.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves AMap's default marker-click handling in place.
		return false;
	}

	@Override
	public void onMapLoaded() {
		// With a car, both the station and the car are fitted with 150 pixels of padding; this
		// needs station_LatLng, which is set only if some station ID matched station.
		if(car.getCarID()!=null){
			LatLngBounds bounds = new LatLngBounds.Builder().include(station_LatLng)
					.include(car_LatLng).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		}else if(station_LatLng!=null){
			LatLngBounds bounds = new LatLngBounds.Builder().include(station_LatLng)
					.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		}else 
			if(lat!=null){
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(new LatLng(lat[0],lng[0])).include(new LatLng(lat[lat.length-1],lng[lng.length-1])).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
			}else{
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901,
						113.014297), 14));
			}
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs there and may touch the map
	 * after the worker thread's fetch.
	 */
	private Handler baseDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				// A null or empty list draws nothing.
				if (null != list && list.size() > 0) {
					runLine_latLngs=new LatLng[list.size()];
					for(int i=0;i<list.size();i++){
						// Route rows use the key "LON" instead of "LNG" and get the same shift as
						// the stations.
						Float Lat = Float.valueOf(list.get(i).get("LAT").toString())-3441f/1000000f;
						Float Lng = Float.valueOf(list.get(i).get("LON").toString())+5808f/1000000f;
						runLine_latLngs[i]=new LatLng(Lat,Lng);
					}
					addLinesToMap();
				}
				
				break;
			}
		}

	};  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 得到车的行驶线路
	 */
	private void loadListData() {
		// The network call runs off the main thread, and its result returns through
		// baseDateHandler.
		new Thread(){
			public void run() {
				String urlStr =MainActivity.QUERY_LINEPOINTSBYRUNLINEID+"?runlineid="+runline_id;
				 String response = com.jallarex.changshabustrip.utils.HttpUtil
						.post(urlStr, null);
				// A null, "error" or empty body counts as failure: list is cleared and LOAD_FAIL
				// is sent.
				if (response == null || response.equals("error")||response.equals("")) {
					list=null;
					baseDateHandler
							.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				list = HttpUtil.getListForJson(response);
				
				// A parse that gives null, or a body of exactly [{"result":"0"}], also counts as
				// failure.
				if (list == null||response.equals("[{\"result\":\"0\"}]")) {
					baseDateHandler
							.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				baseDateHandler
						.sendEmptyMessage(LOAD_SUCCESS);
			};
		}.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The traffic layer follows the checkbox state directly.
		if (isChecked) {// 显示实时交通状况

			aMap.setTrafficEnabled(true);

		} else {

			aMap.setTrafficEnabled(false);

		}
	}

}
