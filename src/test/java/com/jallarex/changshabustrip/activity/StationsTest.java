/*
 * Exercises the station tab and the lines-through-a-station screen against the local server. It
 * checks the pinyin-sorted list with its letter headers and sidebar, the name search, the QR scan
 * with its beep and vibration, the stops-away and arrived states, and the extras passed to the bus
 * board. The last two tests check LsBasicData.ListForStation and PinyinComparator directly,
 * without any screen. setUp clears DataBase.isLoad, so station data is loaded again for each test.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ListView;

import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.QueryStationItemAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.utils.PinyinComparator;
import com.jallarex.changshabustrip.zxing.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 8 and 9: the station list with its pinyin index and QR scan, and the lines through a station. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	@Before
	public void setUp() {
		Host.startServer();
		DataBase.isLoad = false;
	}

	private static void stationTab() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("站点");
		// Returns once the list has loaded, which is when 长沙火车站 shows.
		Host.until(() -> Host.shows("长沙火车站"), 20);
	}

	private static void lines(String station) {
		// The lines screen is opened straight from an intent, skipping the station tab. The static
		// receiver is replaced first, so the screen sees one built with true rather than one left
		// by an earlier test.
		MainActivity.receiver = new MainActivity.ConnectionReceiver(true);
		Host.open(PassByStationBusMsgActivity.class, new Intent().putExtra("station", station).putExtra("flag", 1));
	}

	@Test
	public void stationsSortedByPinyinJumpNarrowAndScan() {
		stationTab();
		List<String> texts = Host.texts();
		// Section headers appear inline, so letter C is followed by its station, then header D and
		// its station.
		assertEquals(Arrays.asList("C", "长沙火车站", "D", "东塘"), texts.subList(texts.indexOf("C"), texts.indexOf("C") + 4));
		ListView list = Host.view("station_query_by_station_listview");
		List<Station> shown = new ArrayList<Station>();
		for (int i = 0; i < list.getCount(); i++) {
			shown.add((Station) list.getItemAtPosition(i));
		}
		List<Station> sorted = new ArrayList<Station>(shown);
		Collections.sort(sorted, new PinyinComparator());
		assertEquals(30, shown.size());
		// The shown order must equal the comparator's order for the same 30 stations.
		assertEquals(sorted, shown);
		// The touch height is 22.5/27 of the sidebar, the middle of slot 22 when its height is
		// split into 27 equal slots. The list must jump to the first position of section W.
		Host.touch("sidrbar", 0.5f, 22.5f / 27);
		assertEquals(((QueryStationItemAdapter) list.getAdapter()).getPositionForSection('W'), list.getFirstVisiblePosition());
		assertTrue(Host.shows("望月湖"));

		Host.type("station_query_by_station_edittext", "广场");
		Host.tap("btn_search");
		assertEquals(2, list.getCount());
		assertTrue(Host.shows("芙蓉广场") && Host.shows("五一广场") && !Host.shows("长沙火车站"));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer the scan screen creates, so the beep's source can be checked
		// after the scan.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Host.tap("btn_right");
		assertTrue(Host.current() instanceof MipcaActivityCapture);
		Host.scan("五一广场");
		Host.until(() -> Host.current() instanceof PassByStationBusMsgActivity, 10);
		assertTrue(Host.shows("五一广场"));
		assertEquals(R.raw.beep, shadowOf(players.get(0)).getSourceResId());
		// A successful scan also vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void scanOfAnUnknownNameOrBackStaysOnTheList() {
		stationTab();
		Host.tap("btn_right");
		// Backing out of the scanner without a scan returns to the station list.
		Host.tap("返回");
		assertTrue(Host.current() instanceof MainActivity);
		Host.tap("btn_right");
		// A scanned name that is not a known station shows a toast and leaves the list open.
		Host.scan("梅溪湖");
		assertTrue(Host.current() instanceof MainActivity);
		assertEquals("暂无该站点", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.shows("梅溪湖"));
	}

	@Test
	public void linesThroughAStationShowStopsAwayAndOpenTheBoard() {
		stationTab();
		Host.type("station_query_by_station_edittext", "五一");
		Host.tap("btn_search");
		Host.tap("五一广场");
		Host.until(() -> Host.shows("未查到"), 20);
		List<String> texts = Host.texts();
		int up = texts.indexOf("开往：长沙火车站");
		// For the direction toward 长沙火车站, the 1路 row shows one stop remaining as "剩余 01 站".
		assertEquals(Arrays.asList("1路", "开往：长沙火车站", "剩余", "01", "站"), texts.subList(up - 1, up + 4));
		// The other direction has no bus on its way, so it shows 未查到.
		assertEquals("未查到", texts.get(texts.indexOf("开往：汽车北站") + 1));

		Host.tap("开往：长沙火车站");
		Host.until(() -> Host.current() instanceof BusInfoActivity && Host.shows("湘A·12345"), 10);
		// The board receives the picked row of line and station ids, and the 11 stops of that
		// direction.
		List<Map<String, Object>> picked = extra("runLineByStationName");
		assertEquals("11", picked.get(0).get("RUNLINE_ID").toString());
		assertEquals("1006", picked.get(0).get("ID").toString());
		assertEquals(11, ((List<?>) extra("stations")).size());
	}

	@Test
	public void aBusAtTheStopShowsArrived() {
		lines("天心阁");
		Host.until(() -> Host.shows("已到站"), 20);
		List<String> texts = Host.texts();
		int row = texts.indexOf("已到站");
		// The line name sits two texts before the 已到站 label in the row.
		assertEquals("10路", texts.get(row - 2));
	}

	@SuppressWarnings("unchecked")
	private static <T> T extra(String name) {
		Serializable value = Host.current().getIntent().getSerializableExtra(name);
		return (T) value;
	}

	@Test
	public void sortLettersComeFromPinyinWithChangAsCAndDigitsAsHash() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "长沙火车站", "五一广场", "8号码头", "（临时）站" }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("STN_NAME", name);
			rows.add(row);
		}
		// Builds LsBasicData.base_station from bare rows that carry only a name.
		LsBasicData.ListForStation(rows);
		List<String> letters = new ArrayList<String>();
		for (Station station : LsBasicData.base_station) {
			letters.add(station.getSortLetters());
		}
		// 长 is read as C, and a name starting with a digit or a bracket gets #.
		assertEquals(Arrays.asList("C", "W", "#", "#"), letters);
	}

	@Test
	public void comparatorOrdersByLetterWithHashLast() {
		List<Station> stations = new ArrayList<Station>();
		for (String letter : new String[] { "#", "W", "C", "#", "A", "W" }) {
			Station station = new Station();
			station.setSortLetters(letter);
			// Each name is its letter plus its input position, so the sorted output shows how ties
			// were kept.
			station.setSTATIONNAME(letter + stations.size());
			stations.add(station);
		}
		Collections.sort(stations, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (Station station : stations) {
			names.add(station.getSTATIONNAME());
		}
		// Letters sort alphabetically with # last. Equal letters keep their input order (W1 before
		// W5, #0 before #3), since Collections.sort is stable.
		assertEquals(Arrays.asList("A4", "C2", "W1", "W5", "#0", "#3"), names);
	}
}
