/*
 * Shows a bus-line search screen. On creation it lists saved favourites from the local database
 * and starts a background thread that asks the server for lines, sending an empty line name and
 * isused=1. The thread parses the reply into the shared LsBasicData.base_runLine and signals the
 * handler. On success the handler fills the result list and only then wires up the search button
 * and both list click handlers; on failure it shows a text view that retries when tapped.
 * Searching filters lines by name into lsRunLines. Tapping a result or a favourite opens
 * LineQueryByStationActivity with the line number, formatted run times and the isused value.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.BusFavItemAdapter;
import com.jallarex.changshabustrip.adapter.LineItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路查询activity
 * 
 */
public class LineActivity extends Activity {
	/**
	 * Message codes the loading thread sends to the handler: LOAD_FAIL swaps the list for the
	 * retry text view, and LOAD_SUCCESS shows the list.
	 */
	public static final int LOAD_FAIL = 0;
	public static final int LOAD_SUCCESS = 1;
	private EditText editText;
	private ListView listView;
	private ListView ls_busfav;
	private TextView textView;
	/**
	 * Lines currently shown, indexed by list position. They are replaced by each successful load
	 * and by each search, so click positions must match this array.
	 */
	private RunLine lsRunLines[];
	private ArrayList<RunLine> arrayRunLines;
	private ArrayList<Favorite> favorites;
	private LineItemAdapter lineItemAdapter;
	private BusFavItemAdapter busFavItemAdapter;
	private Button btnSearch;
	private TextView title;
	/**
	 * Set to 0 before each launch and passed to Intent.setFlags, so the started intent carries no
	 * flags.
	 */
	private int flag = -1;

	/**
	 * Built on the main thread along with the Activity, so handleMessage runs on the UI thread
	 * even though loadLineFromServer sends from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:				
				HttpUtil.dismissProgress();
				listView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				break;
			case LOAD_SUCCESS:
				HttpUtil.dismissProgress();				
				lsRunLines = LsBasicData.base_runLine;
				listView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				lineItemAdapter.RefreshLines(lsRunLines);
				listView.setAdapter(lineItemAdapter);
				// Listeners are attached only here, so the search button and list taps do nothing
				// until a load succeeds; every later success attaches fresh ones.
				btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = editText.getText().toString();
						// This call reassigns lsRunLines, and the adapter is then refreshed with
						// it; with empty text the array stays as the full line list.
						getLineInfo(s);
						((LineItemAdapter)(listView.getAdapter()))
								.RefreshLines(lsRunLines);
						((LineItemAdapter)(listView.getAdapter())).notifyDataSetChanged();
						listView.invalidate();
					}
				});
				ls_busfav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A favourite is looked up among all lines, not only the last search's.
						RunLine[] lsRunLines = LsBasicData.base_runLine;
						// If no line number equals the favourite's name, the loop ends without
						// starting anything.
						for (int i = 0; i < lsRunLines.length; i++) {
							RunLine runLine = lsRunLines[i];
							if (favorites.get(position).getRUNLINENAME()
									.equals(lsRunLines[i].getLINENO())) {
								flag = 0;

								String runTime = new String();
								if (lsRunLines[i].getBEGINENDTIME().indexOf(
										"@@") != -1) {
									runTime = lsRunLines[i].getBEGINENDTIME()
											.replace("@@", "  ");

								} else {
									runTime = lsRunLines[i].getBEGINENDTIME();
								}
								// For example, "06:00@@22:00" becomes "06:00  22:00" and then
								// "06:00\n22:00", putting start and end times on separate lines.
								runTime = runTime.replace("  ", "\n")
										.replace("  ", "\n");
								Intent intent = new Intent();
								intent.setFlags(flag);// 设置flag
								 intent.putExtra("position",0);
								 intent.putExtra("LineName",lsRunLines[i].getLINENO());
								 intent.putExtra("runTime", runTime);
								 intent.putExtra("isused", lsRunLines[i].getISUSED());
								 intent.setClass(LineActivity.this,
								 LineQueryByStationActivity.class);
								 startActivity(intent);
								break;
							}
						}
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						flag = 0;

						String runTime = new String();
						// The position indexes lsRunLines, which must be the same array last given
						// to the adapter, or the wrong line or an out-of-range index results.
						if (lsRunLines[position].getBEGINENDTIME().indexOf("@@") != -1) {
							runTime = lsRunLines[position].getBEGINENDTIME()
									.replace("@@", "  ");
						} else {
							runTime = lsRunLines[position].getBEGINENDTIME();
						}
						runTime = runTime.replace("  ", "\n");
						Intent intent = new Intent();
						intent.setFlags(flag);// 设置flag
						intent.putExtra("position", 0);
						intent.putExtra("LineName", lsRunLines[position].getLINENO());
						intent.putExtra("runTime", runTime);
						intent.putExtra("isused", lsRunLines[position].getISUSED());
						intent.setClass(LineActivity.this,
								LineQueryByStationActivity.class);
						startActivity(intent);
					}
				});

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reloads favourites from the database; on a null or empty result the adapter is cleared, so
	 * the favourites list shows nothing.
	 */
	private void getBusFav() {
		favorites = new ArrayList<Favorite>();
		favorites = DataBase.queryMyFavorite(LineActivity.this);
		if (null != favorites && favorites.size() > 0) {
			busFavItemAdapter = new BusFavItemAdapter(LineActivity.this, favorites,
					1);
			ls_busfav.setAdapter(busFavItemAdapter);

		} else {
			ls_busfav.setAdapter(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);
		title = (TextView) findViewById(R.id.title);
		title.setText("线路查询");
		editText = (EditText) findViewById(R.id.query_by_line_edittext);
		listView = (ListView) findViewById(R.id.query_by_line_listview);
		textView = (TextView) findViewById(R.id.query_by_line_textview);
		btnSearch = (Button) findViewById(R.id.btn_search);
		ls_busfav = (ListView) this.findViewById(R.id.list_line_fav);
		getBusFav();
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setVisibility(View.GONE);
				HttpUtil.showProgress(LineActivity.this, "正在加载线路列表");
				// The retry shows a progress dialog first; the handler dismisses it on either
				// outcome.
				loadLineFromServer();
			}
		});
		lineItemAdapter = new LineItemAdapter(LineActivity.this);
		// The first load starts without a progress dialog; the handler still calls dismissProgress
		// on either outcome.
		loadLineFromServer();
	}

	/**
	 * 获取线路信息
	 * 
	 */
	private void getLineInfo(String s) {
		lsRunLines = LsBasicData.base_runLine;
		// The full list has not loaded yet, so the retry view is shown instead of searching.
		if (null == lsRunLines || lsRunLines.length == 0) {
			listView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			return;
		}
		if (s.equals(""))
			return;
		arrayRunLines = new ArrayList<RunLine>();
		arrayRunLines = DataBase.queryLinesByName(s);
		// The database result is copied into a fresh array; no matches give a zero-length array
		// and an empty list.
		lsRunLines = new RunLine[arrayRunLines.size()];
		for (int i = 0; i < arrayRunLines.size(); i++) {
			lsRunLines[i] = new RunLine();
			lsRunLines[i] = arrayRunLines.get(i);
		}
	}

	/**
	 * 处理线路信息方法。
	 */
	private void loadLineFromServer() {
		new Thread() {
			@Override
			public void run() {
				String url = MainActivity.QUERY_LINEBYLINENAME + "?linename=" + ""
						+ "&isused=" + "1";
				String response_line = HttpUtil.post(url, null);
				// A null or empty reply, or one containing "Error Response", counts as a failed
				// load.
				if (response_line == null || response_line.equals("") || response_line.indexOf("Error Response") != -1) {
					handler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				List<Map<String, Object>> list_line = HttpUtil.getListForJson(response_line);
				// A reply of exactly [{"result":"0"}] is treated as failure even when it parses.
				if (null == list_line
						|| response_line.equals("[{\"result\":\"0\"}]")) {
					handler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				// Stores the parsed lines in the static base_runLine, which the handler and
				// getLineInfo read afterwards.
				LsBasicData.ListForRunLine(list_line);
				handler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and skips Activity's own onKeyDown handling.
		return false;
	}
}
