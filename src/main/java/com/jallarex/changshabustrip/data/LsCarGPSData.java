/*
 * Queries a web service for live bus positions and turns its replies into data. Each method
 * appends query parameters to a service path held in MainActivity, sends the request with
 * HttpUtil.post, and compares the raw reply against fixed sentinel strings; any other reply is
 * parsed with HttpUtil.getListForJson. QueryBusLocation also converts the rows to Car objects
 * through LsBasicData.ListForCar, while the other two return the raw maps. On a sentinel match
 * each method returns null rather than an empty list, so callers must check for null; network
 * errors propagate as IOException.
 */
package com.jallarex.changshabustrip.data;

import android.util.Log;

import com.jallarex.changshabustrip.activity.MainActivity;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

// 业务类，通过网络服务查找车辆位置的业务类
public class LsCarGPSData {
	private static String strUrl = MyApplication.BASEURL;

	// 根据线路ID和站点ID查询到达车辆的信息
	public static ArrayList<Car> QueryBusLocation(String StationID,
			String RunLineID, int flag) throws ClientProtocolException,
			IOException {
		ArrayList<Car> busList = new ArrayList<Car>();
		// Both IDs are wrapped in single quotes inside the query, and carnum is always 2.
		String httpUrl = MainActivity.QUERY_NEAREST_CAR + "?stationid='"
				+ StationID + "'&runlineid='" + RunLineID + "'&carnum=2";

		String info = HttpUtil.post(httpUrl, null);

		// The exact reply [{"result":"0"}] is treated as failure and "1" as no matching car; both
		// give null. Any other text, including "[]", is parsed.
		if (info.equals("[{\"result\":\"0\"}]")) {
			Log.d("QueryBusLocation", "查询失败");
			return null;
		} else {
			if (info.equals("1")) {
				Log.d("QueryBusLocation", "本次无符合条件车辆");
				return null;
			} else {
				busList = LsBasicData.ListForCar(HttpUtil.getListForJson(info));
				return busList;
			}
		}
	}

	// 根据车牌号查询车辆的实时信息
	public static List<Map<String, Object>> QueryBusLocationByPlateNumber(
			String platenumber) throws ClientProtocolException, IOException {
		List<Map<String, Object>> busList = new ArrayList<Map<String, Object>>();
		String httpUrl = MainActivity.QUERY_PLATENUMBER_REALDATA + "?platenumber="
				+ platenumber;
		String info = HttpUtil.post(httpUrl, null);
 
		// Only an empty JSON array counts as failure here; the plate number is appended without
		// quotes, unlike the IDs in the other queries.
		if (info.equals("[]")) {
			Log.d("QueryBusLocation", "查询失败");
			return null;
		} else {

			busList = HttpUtil.getListForJson(info);

			return busList;
		}
	}

	// 根据线路ID和站点ID查询到达车辆的信息
	public static List<Map<String, Object>> QueryBusLocationFromService(
			String StationID, String RunLineID, int flag)
			throws ClientProtocolException, IOException {
		List<Map<String, Object>> busList = new ArrayList<Map<String, Object>>();
		String httpUrl = MainActivity.QUERY_NEAREST_CAR + "?stationid='"
				+ StationID + "'&runlineid='" + RunLineID + "'&carnum=2";
		String info = HttpUtil.post(httpUrl, null);

		// Sends the same request as QueryBusLocation, but an empty array also counts as failure,
		// and rows are returned without conversion to Car.
		if (info.equals("[{\"result\":\"0\"}]") || info.equals("[]")) {
			Log.d("QueryBusLocation", "查询失败");
			return null;
		} else {
			if (info.equals("1")) {
				Log.d("QueryBusLocation", "本次无符合条件车辆");
				return null;
			} else {

				busList = HttpUtil.getListForJson(info);

				return busList;
			}
		}
	}

}
