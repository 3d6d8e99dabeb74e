/*
 * Looks up live vehicle data by plate number, with suggestions drawn from a server list of known
 * plates. onCreate starts queryCarNumber, whose thread fills list and posts LOAD_SUCCESS; the
 * handler then wires text filtering, a clear-icon touch area and suggestion clicks to carno. The
 * query button runs LsCarGPSData on another thread and opens MoreQueryCarLineInfoActivity when
 * vehicles come back, or posts LOAD_CAR_FAILD for a toast. isStart blocks a second lookup while
 * one runs. temp_list, written by the filter, is what suggestion clicks index.
 */
package com.jallarex.changshabustrip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ListViewItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsCarGPSData;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class MoreQueryCarActivity extends Activity {
	
	// Result of the last plate lookup, replaced by the worker thread on each query.
	public List<Map<String, Object>> cars;
	private ListView carnumber_list;
	// Every plate from the server, set by the queryCarNumber thread before LOAD_SUCCESS is sent;
	// the text filter searches it.
	private List<Map<String, Object>> list ;
	// Filtered subset last shown in the suggestion list; item clicks index into it.
	private List<Map<String, Object>> temp_list;

	private TextView title;
	private Button btn_back;
	private EditText carno;
	private Button btn_carno;
	// True while a lookup thread runs; it is reset on success, on an empty result and on either
	// caught exception.
	boolean isStart = false;
	private ListViewItemAdapter listViewItemAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_querycar); 	

		title = (TextView) this.findViewById(R.id.title);
		title.setText("车牌查询");
		
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setVisibility(Button.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The handler runs on the main thread, so LOAD_SUCCESS is handled only after onCreate
		// returns and carno and carnumber_list are assigned.
		queryCarNumber();
		
		carno = (EditText) this.findViewById(R.id.query_carno);
		carnumber_list = (ListView) this.findViewById(R.id.carnumber_list);
		cars = new ArrayList<Map<String,Object>>();
		btn_carno = (Button) findViewById(R.id.btn_query);
		btn_carno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (carno.getText().toString().equals("")) {
					Toast.makeText(MoreQueryCarActivity.this, "请输入车牌号", Toast.LENGTH_SHORT).show();
				} else if(!isStart){
					isStart = true;
					new Thread() {
						public void run() {
							try {
								cars = LsCarGPSData.QueryBusLocationByPlateNumber(carno.getText().toString());
								
								if (cars != null && cars.size() > 0) {
									Intent intent = new Intent();
									intent.setClass(MoreQueryCarActivity.this,
											MoreQueryCarLineInfoActivity.class);
									intent.putExtra("plateNumber", carno.getText().toString());
									intent.putExtra("cars", (Serializable)cars);
									startActivity(intent);
									isStart = false;
								} else {
									isStart = false;
									// An empty result goes through handler so the toast is shown
									// on the main thread instead of the worker thread.
									handler.sendEmptyMessage(LOAD_CAR_FAILD);
								}
							} catch (ClientProtocolException e) {
								// Network failures only print a stack trace; the user sees no
								// message, but the button works again.
								isStart = false;
								e.printStackTrace();
							} catch (IOException e) {
								isStart = false;
								e.printStackTrace();
							}
						}

					}.start();
				}
			}
		});
	}
	
	
	/**
	 * 监听返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	// Values of msg.what: LOAD_SUCCESS and LOAD_FAILD come from loading the plate list,
	// LOAD_CAR_FAILD from a lookup with no vehicles.
	public static final int LOAD_SUCCESS = 1;
	public static final int LOAD_FAILD = 0;
	public static final int LOAD_CAR_FAILD = 2;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOAD_SUCCESS:
				// Suggestions stay hidden until the user types.
				carnumber_list.setVisibility(View.GONE);
				listViewItemAdapter = new ListViewItemAdapter(MoreQueryCarActivity.this, list);
				carnumber_list.setAdapter(listViewItemAdapter);
				
				carno.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) 
					{//s应该是最终的内容
						// Non-empty text shows the clear icon and filters list; matches replace
						// the query button with suggestions, and no match brings the button back.
						// Empty text removes the icon and hides suggestions.
						if (s.toString() != null && !s.toString().equals("")) {
							carno.setCompoundDrawablesWithIntrinsicBounds(
									null, null, getResources().getDrawable(R.drawable.txt_search_clear), null);
							temp_list = DataBase.queryPlateNumberByPlateNumber(carno.getText().toString(), list);
							if (temp_list != null && temp_list.size() > 0) {
								((ListViewItemAdapter)carnumber_list.getAdapter()).Refresh(temp_list);
								carnumber_list.setVisibility(View.VISIBLE);
								btn_carno.setVisibility(View.GONE);
							} else {
								carnumber_list.setVisibility(View.GONE);
								btn_carno.setVisibility(View.VISIBLE);
							}
						} else {
							carno.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							carnumber_list.setVisibility(View.GONE);
						}
					}
					
				});
				carno.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		                switch (event.getAction()) {
		                case MotionEvent.ACTION_UP:
		                    int eventX = (int) event.getX();
		                    // A release within 65 pixels of the right edge over non-empty text
		                    // counts as a tap on the clear icon; setText("") reruns
		                    // afterTextChanged, which hides the suggestions.
		                    if (eventX > v.getWidth()-65) {
		                        if(!TextUtils.isEmpty(carno.getText())){
		                        	carno.setText("");
		                            int cacheInputType =  carno.getInputType();// backup the input type
		                            carno.setInputType(InputType.TYPE_CLASS_NUMBER); // temporary number input type
		                            carno.onTouchEvent(event); // call native handler
		                            carno.setInputType(cacheInputType); // restore input type
		                            return true; // consume touch event
		                        }
		                    }
		                // An ACTION_UP that misses the icon, or lands on empty text, falls through
		                // to here and returns false so the EditText handles it normally.
		                default:
		                    return false;
		                }
		            }
		        });
				carnumber_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// setText reruns afterTextChanged, which may show the list again and hide
						// the button, so the two lines below must stay after it.
						carno.setText(temp_list.get(position).get("plate_number").toString());
						carnumber_list.setVisibility(View.GONE);
						btn_carno.setVisibility(View.VISIBLE);
					}
					
				});
				break;
			// If the plate list fails to load, suggestions are never wired, but the query button
			// still works.
			case LOAD_FAILD:
				break;
			case LOAD_CAR_FAILD:
				Toast.makeText(getApplicationContext(), "当前车牌暂无实时数据", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	private void queryCarNumber() {
		new Thread() {
			public void run() {
				// Asks for all plates by sending an empty platenumber parameter with no body.
				String response = HttpUtil.post(MainActivity.QUERY_PLATENUMBER +"?platenumber=", null);
				// A null or empty response, or one containing "Error Response", counts as failure.
				if (response != null && !response.equals("") && response.indexOf("Error Response") == -1) {
					list = HttpUtil.getListForJson(response);
					// A parsed response still fails if it is the literal result-0 array or an
					// empty array.
					if(list == null || response.equals("[{\"result\":\"0\"}]") || response.equals("[]")) {
						handler.sendEmptyMessage(LOAD_FAILD);
					} else {
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(LOAD_FAILD);
				}
			}
		}.start();
	}
}
