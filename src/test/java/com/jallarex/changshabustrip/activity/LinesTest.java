/*
 * Drives the line screens end to end under Robolectric against the test bus server. Each test
 * starts the server and resets the favourite table, opens screens through Host, waits for data and
 * checks views, toasts, preferences, the map and saved favourites. openBoard builds the intent the
 * stop list sends, so the board, map and settings tests start from one known stop.
 * stopBoardThreads ends the board's query threads so none carries into the next test. The last
 * test calls LsBasicData directly with hand-built rows.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.LineInfoItemFromServiceAdapters;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.RunlineStation;
import com.jallarex.changshabustrip.thread.BusLocationQueryFromServiceThread;
import com.jallarex.changshabustrip.utils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 3 to 7: lines, a line's stops, the station board, the line map and the reminder settings. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {

	@Before
	public void setUp() {
		Host.startServer();
		// isLoad is static, so a value left by an earlier test in the same JVM would otherwise
		// carry over.
		DataBase.isLoad = false;
		// Copying the database and emptying bus_favorite means each test starts with no
		// favourites, so get(0) later is the one just saved.
		DataBase.copyFavoriteDataBase(Host.app());
		DataBase.deleteTable(Host.app(), "bus_favorite");
		// A fresh ConnectionReceiver replaces whatever an earlier test left in the static
		// MainActivity.receiver.
		MainActivity.receiver = new MainActivity.ConnectionReceiver(true);
	}

	/** The board's query thread outlives a test otherwise. */
	@After
	public void stopBoardThreads() throws InterruptedException {
		// These statics are shared with the adapter's query threads; the exit flag lets each
		// BusLocationQueryFromServiceThread end, and the loop below waits for it.
		LineInfoItemFromServiceAdapters.thread_IsSleep = false;
		LineInfoItemFromServiceAdapters.thread_IsExit = true;
		// The test holds no reference to the board's thread, so all live threads are scanned; each
		// gets at most 5000 ms, and one still running after that is left alone.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof BusLocationQueryFromServiceThread) {
				thread.join(5000);
			}
		}
	}

	/** Opens the board of 1路 at 五一广场 (run line 11, stop 1006) as the line's stop list does. */
	private static BusInfoActivity openBoard() {
		// The run-line list is loaded into LsBasicData before the board opens.
		LsBasicData.ListForRunLine(HttpUtil.getListForJson(HttpUtil.post(MainActivity.QUERY_LINEBYLINENAME + "?linename=&isused=1", null)));
		Map<String, Object> stop = new HashMap<String, Object>();
		stop.put("ID", 1006);
		stop.put("STATIONNAME", "五一广场");
		stop.put("ENDSTATIONNAME", "长沙火车站");
		stop.put("RUNLINE_ID", 11);
		stop.put("LINENAME", "1路");
		List<Map<String, Object>> row = new ArrayList<Map<String, Object>>();
		row.add(stop);
		Intent intent = new Intent();
		// The cast only satisfies putExtra; ArrayList and HashMap both implement Serializable.
		intent.putExtra("runLineByStationName", (Serializable) row);
		intent.putExtra("stations", (Serializable) HttpUtil.getListForJson(HttpUtil.post(MainActivity.QUERY_STATIONBYRUNLINEID + "?runlineid=11", null)));
		BusInfoActivity board = Host.open(BusInfoActivity.class, intent);
		// Waiting for plate 湘A·12346 means the bus list has arrived before callers look up lock
		// boxes.
		Host.until(() -> Host.shows("湘A·12346"), 20);
		return board;
	}

	/** The lock box in the bus list row of a plate. */
	private static CheckBox lockOf(String plate) {
		// Host.find gives the view showing the plate; its parent is the row that holds the lock
		// box.
		return (CheckBox) ((View) Host.find(plate).getParent()).findViewById(R.id.ls_businfo_cb_lock);
	}

	private static long vibrated() {
		// Total vibration time the shadow Vibrator has recorded.
		return shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private static void pickStop(String list, int row) {
		Host.item(list, row);
		// Tapping a row starts BusInfoActivity; the wait makes Host.current() the board before
		// callers read its intent.
		Host.until(() -> Host.current() instanceof BusInfoActivity, 10);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> boardStop() {
		// Reads back the first row of the list the board was started with.
		return ((List<Map<String, Object>>) Host.current().getIntent().getSerializableExtra("runLineByStationName")).get(0);
	}

	@Test
	public void job3ListsAndSearchesLinesAndShowsAFavouriteAddedOnABoard() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity && Host.shows("夏6:30-22:00"), 30);
		Host.tap("1路");
		Host.until(() -> Host.shows("1."), 10);
		// Row 5 of the first direction is 五一广场, the stop saved as a favourite and tapped again
		// below.
		pickStop("vPager", 5);
		Host.tap("收藏");
		// The first back leaves the board, the second leaves the stop list.
		Host.back();
		Host.back();
		// the tab shows the favourite once it is picked again
		Host.tap("站点");
		Host.tap("线路");
		Host.tap("五一广场");
		Host.until(() -> Host.current() instanceof LineQueryByStationActivity && Host.shows("1."), 10);
		assertEquals("1路", ((TextView) Host.view("linename_text")).getText().toString());
		Host.back();
		ListView lines = Host.view("query_by_line_listview");
		// Five lines without a filter; typing 10 narrows them to 10路 and 102路.
		assertEquals(5, lines.getCount());
		Host.type("query_by_line_edittext", "10");
		Host.tap("查询");
		assertEquals(2, lines.getCount());
		assertEquals("10路 102路", ((RunLine) lines.getItemAtPosition(0)).getLINENO() + " " + ((RunLine) lines.getItemAtPosition(1)).getLINENO());
		// the favourite's line is not among the search's
		Host.tap("五一广场");
		Host.until(() -> Host.current() instanceof LineQueryByStationActivity, 10);
		assertEquals("1路", ((TextView) Host.view("linename_text")).getText().toString());
	}

	@Test
	public void job4ShowsUpAndDownStopsAndPicksOne() {
		// runTime holds the summer and winter hours joined by a newline.
		Host.open(LineQueryByStationActivity.class, new Intent().putExtra("LineName", "1路").putExtra("runTime", "夏6:30-22:00\n冬6:50-21:30"));
		// text2 showing the other terminus marks the stops as loaded.
		Host.until(() -> ((TextView) Host.view("text2")).getText().toString().equals("桐梓坡"), 10);
		assertEquals("长沙火车站", ((TextView) Host.view("text1")).getText().toString());
		pickStop("vPager", 5);
		assertEquals(11, boardStop().get("RUNLINE_ID"));
		assertEquals(1006, boardStop().get("ID"));
		assertEquals("长沙火车站", boardStop().get("ENDSTATIONNAME"));
		Host.back();
		Host.tap("text2");
		pickStop("vPager", 5);
		assertEquals(12, boardStop().get("RUNLINE_ID"));
		assertEquals("桐梓坡", boardStop().get("ENDSTATIONNAME"));
	}

	@Test
	public void job5BoardShowsBusesLocksAPlateShowsTheDetailAndCalls() {
		openBoard();
		View passed = (View) Host.find("湘江中路").getParent();
		assertEquals(View.VISIBLE, passed.findViewById(R.id.ls_siteinfo_img_busstat).getVisibility());
		assertTrue(ShadowToast.showedToast("最近车辆即将到站"));
		// Locking a plate vibrates for 800 and stores the plate under its own key in the
		// lockCarNumber preferences.
		lockOf("湘A·12345").performClick();
		Host.until(() -> vibrated() == 800, 10);
		assertEquals("湘A·12345", Host.app().getSharedPreferences("lockCarNumber", 0).getString("湘A·12345", ""));
		Host.tap("详情");
		assertTrue(Host.shows("从桐梓坡") && Host.shows("0731-84123001"));
		Host.back();
		Host.tap("投诉");
		Host.tap("确定");
		// The last intent in Host.external must dial the number the detail page showed.
		assertEquals("tel:0731-84123001", Host.external.get(Host.external.size() - 1).getDataString());
	}

	@Test
	public void job6MapShowsStopsRouteBusAndTraffic() {
		openBoard();
		Host.tap("地图");
		Host.until(() -> Host.current() instanceof MapFromServiceActivity, 10);
		AMap map = ((MapView) Host.view("activity_map")).getMap();
		// Markers are read only once a polyline exists, so the route has been drawn.
		Host.until(() -> !map.getPolylines().isEmpty(), 10);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMapScreenMarkers()) {
			titles.add(marker.getTitle() + " " + marker.getSnippet());
		}
		// Twelve markers, among them the current stop and the nearest bus one stop away.
		assertEquals(12, titles.size());
		assertTrue(titles.contains("当前站点 五一广场"));
		assertTrue(titles.contains("最近车辆 距五一广场1站"));
		Host.tap("实时路况");
		assertTrue(map.isTrafficEnabled());
	}

	@Test
	public void job7ReminderSettingsAreUsedByTheBoard() {
		BusInfoActivity board = openBoard();
		Host.tap("设置");
		// Sets a reminder distance of 4 stops and flips the music switch before the board is used
		// again.
		Host.tap("more_staNum");
		Host.tap("4站");
		Host.tap("more_music_switch");
		assertEquals("4", ((TextView) Host.view("textView_sta_num")).getText().toString());
		// a picked sound whose provider gives no cursor (10: the ringtone request) leaves the settings as they are
		shadowOf(Host.current()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/audio/1")));
		assertEquals("", Host.app().getSharedPreferences("refresh", 0).getString("music_path", ""));
		Host.back();
		lockOf("湘A·12346").performClick();
		// With the music switch on, locking a plate makes the board create mediaPlayer;
		// HostApplication's media info lets it reach PREPARED.
		Host.until(() -> ReflectionHelpers.getField(board, "mediaPlayer") != null, 10);
		MediaPlayer player = ReflectionHelpers.getField(board, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
	}

	@Test
	public void favouriteIsAddedAndDeletedFromTheBoard() {
		openBoard();
		Host.tap("收藏");
		assertTrue(ShadowToast.showedToast("收藏成功"));
		Favorite saved = DataBase.queryMyFavorite(Host.app()).get(0);
		// Joined in order: run line, stop id, line name, stop name, terminus.
		assertEquals("11 1006 1路 五一广场 长沙火车站", saved.getRUNLINEID() + " " + saved.getSTATIONID() + " "
				+ saved.getRUNLINENAME() + " " + saved.getSTATIONNAME() + " " + saved.getFROMTO());
		Host.back();
		// Reopening the board shows the box checked; tapping 收藏 again removes the only favourite,
		// so queryMyFavorite returns null.
		openBoard();
		assertTrue(((CheckBox) Host.view("ls_lineinfo_cb_fav")).isChecked());
		Host.tap("收藏");
		assertNull(DataBase.queryMyFavorite(Host.app()));
	}

	@Test
	public void stopsAreSplitIntoUpAndDownRunsInTheirOrder() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Two UPRUN rows and one DOWNRUN row, all with SORTID 1; ids are strings here and come
		// back as ints.
		String[][] data = { { "UPRUN", "11", "1001", "桐梓坡" }, { "DOWNRUN", "12", "1002", "望月湖" }, { "UPRUN", "11", "1002", "望月湖" } };
		for (String[] d : data) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("UPDOWN", d[0]);
			row.put("RUNLINEID", d[1]);
			row.put("STATIONID", d[2]);
			row.put("STATIONNAME", d[3]);
			row.put("SORTID", "1");
			rows.add(row);
		}
		ArrayList<RunlineStation> up = LsBasicData.ListForRunLineStationByLineName(rows, "UP");
		ArrayList<RunlineStation> down = LsBasicData.ListForRunLineStationByLineName(rows, "DOWN");
		assertEquals("桐梓坡 望月湖", up.get(0).getSTATIONNAME() + " " + up.get(1).getSTATIONNAME());
		assertEquals(11, up.get(1).getRUNLINEID());
		assertEquals(1, down.size());
		assertEquals(12, down.get(0).getRUNLINEID());
	}
}
