/*
 * Converts rows of parsed service data, each a map from column name to value, into the app's
 * entity objects. ListForRunLine and ListForStation fill the shared static fields base_runLine and
 * base_station, replacing what was there, so later lookups can use local data. The other
 * converters return fresh lists and touch no shared state. Every converter reads fixed keys and
 * calls toString on them, so a missing key throws NullPointerException, and numeric fields go
 * through parseInt or valueOf, which throw on non-numeric text. getPinYin is a separate helper
 * that upper-cases a pinyin rendering of its input.
 */
package com.jallarex.changshabustrip.data;

import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.RunlineStation;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.utils.HanziToPinyin;
import com.jallarex.changshabustrip.utils.Pinyin4j;
import com.jallarex.changshabustrip.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LsBasicData {

	// 基础数据，公交线路数据
	public static RunLine[] base_runLine;
	// 基础数据，公交站点数据
	public static ArrayList<Station> base_station;

	// 公交线路列表，存放到静态数组，供后续查询时本地数据提供数据支持
	public static boolean ListForRunLine(
			List<Map<String, Object>> listMaps) {

		// Each call allocates a new array sized to the input, so an empty list leaves base_runLine
		// as a zero-length array rather than null.
		base_runLine = new RunLine[listMaps.size()];
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			base_runLine[i] = new RunLine();
			base_runLine[i].setID(Integer.parseInt(tempMap.get("ID")
					.toString()));
			base_runLine[i].setLINENO(tempMap.get("LINENO").toString());
			base_runLine[i].setBEGINSTATION(tempMap
					.get("BEGINSTATION").toString());
			base_runLine[i]
					.setENDSTATION(tempMap.get("ENDSTATION").toString());
			// ISUSED is always set to "1", whatever the row holds.
			base_runLine[i].setISUSED("1");
			base_runLine[i].setTICKET(tempMap.get("TICKETPRICE").toString());
			base_runLine[i].setBEGINENDTIME(tempMap.get("RUNTIME").toString());
			base_runLine[i].setUNITNAME(tempMap.get("COMPANYNAME").toString());
			base_runLine[i].setCOMPLAINT_CALL(tempMap.get("COMPLAINT_CALL")
					.toString());
		}
		// The result is always true; any failure surfaces only as an exception thrown from the
		// loop.
		return true;
	}

	// 业务函数，公交站点列表，存放到静态列表，供后续查询时本地数据提供数据支持
	public static boolean ListForStation(List<Map<String, Object>> listMaps) {
		// base_station is replaced by a fresh list on each call, and stations are appended in
		// input order without sorting.
		base_station = new ArrayList<Station>();
		Station[] temp = new Station[listMaps.size()];
		String pinyin;// 中文转拼音的变量
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			temp[i] = new Station();
			temp[i].setSTATIONNAME(tempMap.get("STN_NAME").toString());
			// Only element 0 of the array returned by getPinyin is used.
			pinyin = Pinyin4j.getPinyin(tempMap.get("STN_NAME").toString())[0];

			// 当汉字未转换成功的时候，得到的是源字符串，进行对应处理

			String sta_name = temp[i].getSTATIONNAME().substring(0, 1);
			// A name whose first character is 长 is forced to the pinyin "chang", overriding what
			// element 0 held.
			if (sta_name.equals("长")) {
				pinyin = "chang";
			}
			// A leading digit overrides the check above: for a name beginning with a digit, the
			// pinyin becomes "#" and so does its sort letter.
			if (Tools.isNumeric(sta_name.substring(0, 1))) {
				pinyin = "#";
			}

			// Only the first character of the pinyin, upper-cased, becomes the index letter; an
			// empty pinyin string would throw here.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				temp[i].setSortLetters(sortString);
			} else {
				// Any other first character, such as "#" or text that was not transliterated, is
				// filed under "#".
				temp[i].setSortLetters("#");
			}

			base_station.add(temp[i]);
		}

		return true;
	}

	// 将输入字符串转换为大写拼音，类型为2的标记取拼音，其余取原文
	public static String getPinYin(String input) {
		// Tokens of type PINYIN contribute their target text and all other tokens their source
		// text, so parts that were not converted keep their original form before the whole string
		// is upper-cased.
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
				.get(input);
		StringBuilder sb = new StringBuilder();
		// A null or empty token list yields an empty string.
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (token.type == HanziToPinyin.Token.PINYIN) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}

			}
		}
		return sb.toString().toUpperCase();
	}

	// 业务函数，根据上下行标志，返回该线路的上行或下行站点
	public static ArrayList<RunlineStation> ListForRunLineStationByLineName(
			List<Map<String, Object>> listMaps, String upDown) {

		// Rows are split by their UPDOWN value: only the exact text "UPRUN" goes to the up list,
		// and every other value is treated as down.
		List<Map<String, Object>> upRunMap = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> downRunMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listMaps.size(); i++) {
			if (listMaps.get(i).get("UPDOWN").toString().equals("UPRUN")) {
				upRunMap.add(listMaps.get(i));
			} else {
				downRunMap.add(listMaps.get(i));
			}
		}

		ArrayList<RunlineStation> runlineStations = new ArrayList<RunlineStation>();
		// upDown must equal "UP" exactly to get the up stations; any other argument returns the
		// down stations. Input order is kept within each direction, and SORTID is copied but never
		// used to reorder.
		if (upDown.equals("UP")) {
			RunlineStation[] temp = new RunlineStation[upRunMap.size()];
			for (int i = 0; i < upRunMap.size(); i++) {
				Map<String, Object> tempMap = upRunMap.get(i);
				temp[i] = new RunlineStation();
				temp[i].setRUNLINEID(Integer.valueOf(tempMap.get("RUNLINEID")
						.toString()));
				temp[i].setSTATIONID(Integer.valueOf(
						tempMap.get("STATIONID").toString()));
				temp[i].setSTATIONNAME(tempMap.get("STATIONNAME").toString());
				temp[i].setSORTID(Integer.valueOf(tempMap.get("SORTID")
						.toString()));
				runlineStations.add(temp[i]);
			}
		} else {
			RunlineStation[] temp = new RunlineStation[downRunMap.size()];
			for (int i = 0; i < downRunMap.size(); i++) {
				Map<String, Object> tempMap = downRunMap.get(i);
				temp[i] = new RunlineStation();
				temp[i].setRUNLINEID(Integer.valueOf(tempMap.get("RUNLINEID")
						.toString()));
				temp[i].setSTATIONID(Integer.valueOf(
						tempMap.get("STATIONID").toString()));
				temp[i].setSTATIONNAME(tempMap.get("STATIONNAME").toString());
				temp[i].setSORTID(Integer.valueOf(tempMap.get("SORTID")
						.toString()));
				runlineStations.add(temp[i]);
			}
		}

		return runlineStations;
	}

	// 公交线路列表传输框架，将从网络服务查询到的数据传输到指定格式数组
	public static ArrayList<RunLine> ListForRunLineReturnArray(
			List<Map<String, Object>> listMaps) {
		// Unlike ListForRunLine, this reads RUNLINE_ID, LINENAME and ENDSTATIONNAME, and leaves
		// the begin station, fare, run time, company and complaint number unset.
		ArrayList<RunLine> runlineByStationName = new ArrayList<RunLine>();
		RunLine[] temp = new RunLine[listMaps.size()];
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			temp[i] = new RunLine();
			temp[i].setID(Integer.parseInt(tempMap.get("RUNLINE_ID").toString()));
			temp[i].setLINENO(tempMap.get("LINENAME").toString());
			temp[i].setENDSTATION(tempMap.get("ENDSTATIONNAME").toString());
			temp[i].setISUSED("1");
			runlineByStationName.add(temp[i]);
		}
		return runlineByStationName;
	}

	// 公交站点列表传输框架，将从网络服务查询到数据传输到指定格式的数组
	public static ArrayList<Station> ListForStationReturnArray(
			List<Map<String, Object>> listMaps) {
		// Only ID and STATIONNAME are mapped, and nothing is added to base_station.
		ArrayList<Station> stations = new ArrayList<Station>();
		Station[] temp = new Station[listMaps.size()];
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			temp[i] = new Station();
			temp[i].setID(Integer.parseInt(tempMap.get("ID").toString()));
			temp[i].setSTATIONNAME(tempMap.get("STATIONNAME").toString());
			stations.add(temp[i]);

		}
		return stations;
	}

	// 公交站点列表传输框架，将从网络服务查询到数据传输到指定格式的数组
	public static ArrayList<Station> ListForStationBYRunLineID(
			List<Map<String, Object>> listMaps) {
		ArrayList<Station> stationByRunLineID = new ArrayList<Station>();
		Station[] temp = new Station[listMaps.size()];
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			temp[i] = new Station();
			temp[i].setID(Integer.parseInt(tempMap.get("ID").toString()));
			temp[i].setSTATIONNAME(tempMap.get("STATIONNAME").toString());
			// Coordinates come from the LNG and LAT columns parsed as Float and are stored as
			// parsed.
			temp[i].setLONGITUDE(Float.valueOf(tempMap.get("LNG").toString()));
			temp[i].setLATITUDE(Float.valueOf(tempMap.get("LAT").toString()));
			stationByRunLineID.add(temp[i]);

		}
		return stationByRunLineID;
	}

	// 返回最近的车辆数据框架
	public static ArrayList<Car> ListForCar(List<Map<String, Object>> listMaps) {
		// Car rows use lowercase keys; dis_num, distance and speed must be integer text and lon
		// and lat float text, or parsing throws and no list is returned.
		ArrayList<Car> cars = new ArrayList<Car>();
		Car[] temp = new Car[listMaps.size()];
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, Object> tempMap = listMaps.get(i);
			temp[i] = new Car();
			temp[i].setCarID(tempMap.get("bus_id").toString());
			temp[i].setStationID(tempMap.get("l_station_id").toString());
			temp[i].setStationName(tempMap.get("l_station_name").toString());
			temp[i].setCarNumber(tempMap.get("plate_number").toString());
			temp[i].setDisCount(Integer.parseInt(tempMap.get("dis_num")
					.toString()));
			temp[i].setDistance(Integer.parseInt(tempMap.get("distance")
					.toString()));
			temp[i].setSpeed(Integer.parseInt(tempMap.get("speed").toString()));
			temp[i].setLongitude(Float.valueOf(tempMap.get("lon").toString()));
			temp[i].setLatitude(Float.valueOf(tempMap.get("lat").toString()));
			cars.add(temp[i]);

		}
		return cars;
	}

}
