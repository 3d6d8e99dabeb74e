/*
 * Lets the user pick a place category and subcategory from the local database, or type a keyword,
 * then runs an asynchronous AMap POI search around the point passed in by the launching intent.
 * Both paths set poiDes and call searchButton, which rejects an empty keyword and otherwise calls
 * doSearchQuery with the radius chosen in the spinner. onPoiSearched receives the answer. Items
 * from the latest query are handed back to the caller with result code 1 and the activity
 * finishes; any other outcome shows a toast and keeps the screen open.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.MapPoiAdapter;
import com.jallarex.changshabustrip.adapter.MapPoiSubAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.MapPoiItem;
import com.jallarex.changshabustrip.entity.MapPoiSubItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreNearLifeSearchActivity extends Activity implements PoiSearch.OnPoiSearchListener{
	public static final String TAG = "NearLifeSearch";
	private Button btn_back;
	private TextView title;
	private ListView listView;
	private EditText et_search;
	private Button btn_near;
	private Spinner searchRadius;
	/**
	 * poiType is the category id of the last tapped row and selects its subcategories; poiDes is
	 * the keyword sent to the search, and an empty value blocks the search.
	 */
	private String poiType = "", poiDes = "";
	
	/**
	 * Last query sent; onPoiSearched compares incoming results against it to ignore answers to
	 * earlier searches.
	 */
	private PoiSearch.Query query;
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private int currentPage = 0;
	/**
	 * Radius in meters; 3000 matches the spinner's fallback value.
	 */
	private int radius = 3000;
	private MapPoiAdapter mapPoiAdapter;
	private ArrayList<MapPoiItem> mapPoiItems;
	private ArrayList<MapPoiSubItem> mapPoiSubItems;
	private LatLonPoint staLonPoint;
	private int[] poisIcon = {R.drawable.poi_bus,
			R.drawable.poi_food,
			R.drawable.poi_play,
			R.drawable.poi_life,
			R.drawable.poi_bank,
			R.drawable.poi_house,
			R.drawable.poi_store
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_nearlife_search);
		title = (TextView)findViewById(R.id.title);
		title.setText("在我的位置附近找");
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// The launching intent must carry a LatLonPoint under "staLonPoint"; it is the center of
		// every search bound.
		staLonPoint = (LatLonPoint) intent.getExtras().get("staLonPoint");
		//加载数据
		mapPoiItems = new ArrayList<MapPoiItem>();
		mapPoiItems = DataBase.queryMapPoiItem(this);
		
		listView = (ListView)findViewById(R.id.list_mappoi);
		mapPoiAdapter = new MapPoiAdapter(this, mapPoiItems, poisIcon);
		listView.setAdapter(mapPoiAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mapPoiItems directly because the adapter was built from this
				// same list.
				poiType = mapPoiItems.get(position).getPOIID();
				mapPoiSubItems = new ArrayList<MapPoiSubItem>();
				mapPoiSubItems = DataBase.queryMapPoiSubItem(MoreNearLifeSearchActivity.this, poiType);
				// A category with no subcategory rows does nothing when tapped.
				if(mapPoiSubItems != null && mapPoiSubItems.size()>0) {
					MapPoiSubAdapter mapPoiSubAdapter = new MapPoiSubAdapter(MoreNearLifeSearchActivity.this, mapPoiSubItems);
					new AlertDialog.Builder(MoreNearLifeSearchActivity.this)
					.setTitle("请选择")
					.setAdapter(mapPoiSubAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes mapPoiSubItems, the list the dialog adapter was built
							// from.
							poiDes = mapPoiSubItems.get(which).getPOIDES();
							searchButton();
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		});
		
		et_search = (EditText)findViewById(R.id.et_search1);
		btn_near = (Button)findViewById(R.id.btn_near1);
		btn_near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiDes = et_search.getText().toString();
				searchButton();
			}
		});
		
		searchRadius = (Spinner) findViewById(R.id.searchRadius);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.searchradius, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchRadius.setAdapter(adapter);
		searchRadius.setSelection(2);
		searchRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the label text to meters, for example "5千米" to 5000; any label not listed
				// here falls back to 3000.
				String selected = (String) searchRadius.getSelectedItem();
				if (selected.equals("1千米")) {
					radius = 1000;
				} else if (selected.equals("2千米")) {
					radius = 2000;
				} else if (selected.equals("5千米")) {
					radius = 5000;
				} else if (selected.equals("10千米")) {
					radius = 10000;
				} else {
					radius = 3000;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * 点击搜索按钮
	 */
	public void searchButton() {
		// Only the exact empty string is rejected; text made of spaces is still searched.
		if("".equals(poiDes)) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
		} else {			
			doSearchQuery();
		}
	}
	
	
	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Each search starts again at page 0, and only this first page of at most 10 items is ever
		// used.
		currentPage = 0;
		query = new PoiSearch.Query(poiDes, "", "0731");//第一个参数表示搜索字符串，第二个参数表示POI搜索类型
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);//设置查询页码
		PoiSearch poiSearch = new PoiSearch(MoreNearLifeSearchActivity.this, query);
		// The radius is read when the search starts, so a spinner change affects only the next
		// search.
		poiSearch.setBound(new PoiSearch.SearchBound(staLonPoint, radius));
		poiSearch.setOnPoiSearchListener(MoreNearLifeSearchActivity.this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		// 获得POI详情查询结果,此处不使用
	}

	
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		Log.d(TAG, "onPoiSearched, rCode = " + rcode);
		// 返回poi搜索结果
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				
				// A result from an older search no longer equals query and is dropped silently, so
				// only the latest search can close the screen.
				if (result.getQuery().equals(query)) {//这个判断防止查询的是否是自己      
					poiItems = result.getPois();// 取得第一页的poiItem数据，页数从数字0开始
					
					if (poiItems != null && poiItems.size() > 0) {
						Intent intent = new Intent();
						// The cast requires the list returned by getPois to be Serializable at
						// runtime; otherwise it throws ClassCastException.
						intent.putExtra("poiItems", (Serializable)poiItems);
						// Result code 1 tells the caller that items are attached; the back key and
						// back button finish without setting a result.
						setResult(1, intent);
						finish();
					} else {
						Toast.makeText(this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rcode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rcode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rcode, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 监听返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; auto-repeat events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	} 
}
