/*
 * Robolectric tests that pin down what the app expects of HttpUtil and Tools: posting to the
 * server Host starts, JSON arrays read as lists of maps, RunLine sorting, number checks, and the
 * connection type read from a shadowed ConnectivityManager. Only the first test needs the server,
 * and it starts it before its first post.
 */
package com.jallarex.changshabustrip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.activity.MainActivity;
import com.jallarex.changshabustrip.entity.RunLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules of HttpUtil and Tools that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void postEncodesQueryValuesSendsFormsAndGivesEmptyTextOnFailure() {
		Host.startServer();
		// The station name goes into the URL unencoded, so finding it again in STN_NAME shows that
		// post encodes query values itself.
		String stations = HttpUtil.post(MainActivity.QUERY_STATIONBYSTATIONNAME + "?stationname=五一广场", null);
		assertEquals("五一广场", HttpUtil.getListForJson(stations).get(0).get("STN_NAME"));
		String nearest = HttpUtil.post(MainActivity.QUERY_NEAREST_CAR + "?stationid='1006'&runlineid='11'&carnum=2", null);
		assertEquals("湘A·12345", HttpUtil.getListForJson(nearest).get(0).get("plate_number"));
		// Failure gives the empty string rather than null or an exception: first a path the server
		// lacks, then a refused connection.
		assertEquals("", HttpUtil.post(MainActivity.IP + "/no/such/path", null));
		assertEquals("", HttpUtil.post("http://localhost:1/refused", null));
	}

	@Test
	public void jsonRowsKeepWholeNumbersWholeAndNullAsText() {
		// Whole numbers print with no fraction (12 as "12", not "12.0"), 2.5 keeps its own, and a
		// JSON null becomes the text "null".
		Map<String, Object> row = HttpUtil.getListForJson("[{\"a\":12,\"b\":2.5,\"c\":null,\"d\":\"x\"}]").get(0);
		assertEquals("12", row.get("a").toString());
		assertEquals("2.5", row.get("b").toString());
		assertEquals("null", row.get("c"));
		assertEquals("x", row.get("d"));
		// A bare number, empty text and null all give null rather than an empty list.
		assertNull(HttpUtil.getListForJson("1"));
		assertNull(HttpUtil.getListForJson(""));
		assertNull(HttpUtil.getListForJson(null));
	}

	@Test
	public void linesSortByTheirNumber() {
		ArrayList<RunLine> lines = new ArrayList<RunLine>();
		// The expected order follows the number in the name, so 2, 10, 102 rather than text order,
		// and the line with no digits goes last.
		for (String no : new String[] { "102路", "旅游专线", "10路", "2路" }) {
			RunLine line = new RunLine();
			line.setLINENO(no);
			lines.add(line);
		}
		Tools.listSort(lines);
		List<String> sorted = new ArrayList<String>();
		for (RunLine line : lines) {
			sorted.add(line.getLINENO());
		}
		assertEquals(List.of("2路", "10路", "102路", "旅游专线"), sorted);
	}

	@Test
	public void numbersAndMobileNumbers() {
		assertTrue(Tools.isNumeric("7"));
		assertFalse(Tools.isNumeric("长"));
		// An 11-digit number beginning 13 passes, while a second digit of 2, ten digits or a
		// hyphenated landline number fail.
		assertTrue(Tools.checkMobileNumber("13800000001"));
		assertFalse(Tools.checkMobileNumber("12800000001"));
		assertFalse(Tools.checkMobileNumber("1380000000"));
		assertFalse(Tools.checkMobileNumber("0731-8412300"));
	}

	@Test
	public void networkStateIsNoneWifiOrMobile() {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's active network decides the result: Wi-Fi gives 1, mobile gives 2, and none
		// (null) gives 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, Tools.checkNetWorkIsConnect(Host.app()));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, Tools.checkNetWorkIsConnect(Host.app()));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Tools.checkNetWorkIsConnect(Host.app()));
	}
}
