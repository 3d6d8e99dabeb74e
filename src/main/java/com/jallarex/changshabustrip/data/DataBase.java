/*
 * Manages two SQLite files under DATABASE_PATH on external storage: the line and station database
 * (dbName), copied again from a raw resource on each copyDataBase call, and the favorites database
 * (fvName), copied only when absent. Each query or write opens its file by absolute path, runs one
 * statement, and closes it again. Most queries map rows to entity objects and return null rather
 * than an empty list when nothing matches. The name searches filter in-memory data from
 * LsBasicData. In this class only queryLinesByName assigns the static runLine cache, which
 * queryRunLinesByStationID and queryLineByID read afterwards.
 */
package com.jallarex.changshabustrip.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.Car;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.GPSPoint;
import com.jallarex.changshabustrip.entity.MapPoiItem;
import com.jallarex.changshabustrip.entity.MapPoiSubItem;
import com.jallarex.changshabustrip.entity.NewsOrder;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.entity.Station;
import com.jallarex.changshabustrip.entity.TravelPlan;
import com.jallarex.changshabustrip.entity.UnitInfo;
import com.jallarex.changshabustrip.utils.CharacterParser;
import com.jallarex.changshabustrip.utils.Pinyin4j;
import com.jallarex.changshabustrip.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataBase {
	public static final String dbName = "bt.sqlite";
	/**
	 * Favorites file; copyFavoriteDataBase never overwrites it, so rows added at runtime persist
	 * across launches.
	 */
	public static final String fvName = "bt_favorite.sqlite";
	/**
	 * Evaluated once when the class loads; it ends with "/" so the file names above can be
	 * appended directly.
	 */
	public static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/gps/";
	/**
	 * Cache of all lines, assigned from LsBasicData.base_runLine by queryLinesByName;
	 * queryRunLinesByStationID and queryLineByID read its length and throw NullPointerException if
	 * it is still null.
	 */
	public static RunLine[] runLine;
	public static ArrayList<Station> station;
	public static boolean isLoad = false;

	/**
	 * 将数据库复制到sdcard卡指定目录下
	 * 
	 * @param con
	 *            上下文
	 * @return 是否复制成功
	 */
	public static boolean copyFavoriteDataBase(Context con) {

		// Stays false when the file already exists, so false means "nothing copied" and not only a
		// failed copy.
		boolean bRet = false;
		try {
			// 获取需要复制数据的路径
			String outFileName = DATABASE_PATH+fvName;
			// 获取路径，检测目录文件
			File f = new File(DATABASE_PATH);
			// mkdirs creates every missing parent; if the directory still cannot be made, the
			// FileOutputStream below throws FileNotFoundException, which is caught and logged.
			if (!f.exists()) {
				f.mkdirs();
			}
			File fl = new File(DATABASE_PATH+fvName);
			// Copy only when the file is absent, so a favorites database already on the card is
			// kept as is.
			if (!fl.exists()) {
				OutputStream myOutput = new FileOutputStream(outFileName);
				InputStream myInput = con.getResources().openRawResource(
						R.raw.bt_favorite);
				int length;
				byte[] buffer = new byte[8 * 1024];// 加大缓冲区
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// bytes actually read.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
				bRet = true;
			}
		} catch (SQLiteException e) {

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 检测数据库是否存在
	 */
	public static boolean checkFavoriteDataBase() {
		File database = new File(DATABASE_PATH, fvName);
		return database.exists();
	}

	/**
	 * 将数据库复制到sdcard卡指定目录下
	 * 
	 * @param con
	 *            上下文
	 * @return 是否复制成功
	 */
	public static boolean copyDataBase(Context con) {

		// Unlike the favorites copy, this returns true after every copy that completes.
		boolean bRet = false;
		try {
			// 获取需要复制数据的路径
			String outFileName = DATABASE_PATH+dbName;
			// 获取路径，检测目录文件
			File f = new File(DATABASE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			File fl = new File(DATABASE_PATH+dbName);
			// The existing file is deleted first, so each call replaces the database with the
			// bundled resource and discards anything written to it since.
			if(fl.exists()){
				fl.delete();
			}
				OutputStream myOutput = new FileOutputStream(outFileName);
				InputStream myInput = con.getResources().openRawResource(
						R.raw.bt);
				int length;
				byte[] buffer = new byte[8 * 1024];// 加大缓冲区
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
				bRet = true;
		} catch (SQLiteException e) {

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 检测数据库是否存在
	 */
	public static boolean checkDataBase() {
		File database = new File(DATABASE_PATH, dbName);
		return database.exists();
	}

	/**
	 * Returns every bus_favorite row ordered by ID as Favorite objects, or null when the table is
	 * empty; callers must check for null before iterating.
	 */
	public static ArrayList<Favorite> queryMyFavorite(Context context) {
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cursor_favorite = database.rawQuery("select * from bus_favorite order by ID",null);
		if (cursor_favorite.getCount() > 0) {
			// The cursor starts before the first row; moveToFirst plus getCount moveToNext calls
			// visits each row exactly once.
			cursor_favorite.moveToFirst();
			for (int i = 0; i < cursor_favorite.getCount(); i++) {
				Favorite favorite = new Favorite();
				// Columns are looked up by name, so column order does not matter, but a missing
				// column gives index -1 and the getter then throws.
				favorite.setID(cursor_favorite.getString(cursor_favorite.getColumnIndex("ID")));
				favorite.setTYPE(cursor_favorite.getInt(cursor_favorite.getColumnIndex("TYPE")));
				favorite.setRUNLINEID(cursor_favorite.getString(cursor_favorite.getColumnIndex("RUNLINEID")));
				favorite.setSTATIONID(cursor_favorite.getString(cursor_favorite.getColumnIndex("STATIONID")));
				favorite.setSTATIONNAME(cursor_favorite.getString(cursor_favorite.getColumnIndex("STATIONNAME")));
				favorite.setRUNLINENAME(cursor_favorite.getString(cursor_favorite.getColumnIndex("RUNLINENAME")));
				favorite.setFROMTO(cursor_favorite.getString(cursor_favorite.getColumnIndex("FROMTO")));
				favorites.add(favorite);
				cursor_favorite.moveToNext();
			}
			cursor_favorite.close();
			database.close();
			return favorites;
		}
		cursor_favorite.close();
		database.close();
		return null;
	}
	/**
	 * Returns true once insert returns without throwing; the row id that insert returns is not
	 * checked.
	 */
	public static boolean addMyFavorite(Context context,Favorite favorite) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			ContentValues cv = new ContentValues();  
			cv.put("ID", favorite.getID());
			cv.put("TYPE", favorite.getTYPE());
			cv.put("RUNLINEID", favorite.getRUNLINEID());
			cv.put("STATIONID", favorite.getSTATIONID());
			cv.put("STATIONNAME", favorite.getSTATIONNAME());
			cv.put("RUNLINENAME", favorite.getRUNLINENAME());
			cv.put("FROMTO", favorite.getFROMTO());
	        database.insert("bus_favorite", null, cv );  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Deletes every row whose ID equals the favorite's ID, bound as a parameter; deleting an ID
	 * that does not exist still returns true.
	 */
	public static boolean deleteMyFavorete(Context context,Favorite favorite) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			database.delete("bus_favorite", "ID = ?", new String[] { String.valueOf(favorite.getID()) });  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Returns the NEWSID strings of news_readed ordered by ID, or null when no news has been
	 * marked read.
	 */
	public static ArrayList queryNewsReaded(Context context) {
		ArrayList newsReadeds = new ArrayList();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cursor_newsReaded = database.rawQuery("select * from news_readed order by ID",null);
		if (cursor_newsReaded.getCount() > 0) {
			cursor_newsReaded.moveToFirst();
			for (int i = 0; i < cursor_newsReaded.getCount(); i++) {
				newsReadeds.add(cursor_newsReaded.getString(cursor_newsReaded.getColumnIndex("NEWSID")));
				cursor_newsReaded.moveToNext();
			}
			cursor_newsReaded.close();
			database.close();
			return newsReadeds;
		}
		cursor_newsReaded.close();
		database.close();
		return null;
	}
	/**
	 * Marks a news item read. The delete runs first, so calling twice with the same id, say "42",
	 * still leaves one row, with ID and NEWSID both "42".
	 */
	public static boolean addNewsReaded(Context context,String id) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			database.delete("news_readed", "ID = ?", new String[] { String.valueOf(id) });  
			ContentValues cv = new ContentValues();  
			cv.put("ID", id);
			cv.put("NEWSID", id);
	        database.insert("news_readed", null, cv );  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * An empty or null newsID selects all news_order rows; otherwise only rows with that ID,
	 * passed as a bound argument. Returns null on no rows.
	 */
	public static ArrayList<NewsOrder> queryNewsOrder(Context context,String newsID) {
		ArrayList<NewsOrder> newsOrders = new ArrayList<NewsOrder>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from news_order  ";
		String[] args = null;
		if(newsID!=null && !newsID.equals("")){
			sql = sql + " where  ID=?";
			args = new String[] { newsID };
		}
		sql = sql+"  order by ID";
		Cursor cursor_newsOrder = database.rawQuery(sql,args);
		if (cursor_newsOrder.getCount() > 0) {
			cursor_newsOrder.moveToFirst();
			for (int i = 0; i < cursor_newsOrder.getCount(); i++) {
				NewsOrder newsOrder = new NewsOrder();
				newsOrder.setID(cursor_newsOrder.getString(cursor_newsOrder.getColumnIndex("ID")));
				// The ORDERNEWSID column is stored through setORDERNEWS.
				newsOrder.setORDERNEWS(cursor_newsOrder.getString(cursor_newsOrder.getColumnIndex("ORDERNEWSID")));
				newsOrders.add(newsOrder);
				cursor_newsOrder.moveToNext();
			}
			cursor_newsOrder.close();
			database.close();
			return newsOrders;
		}
		cursor_newsOrder.close();
		database.close();
		return null;
	}
	/**
	 * Plain insert with no prior delete, unlike addNewsReaded, so repeated calls with the same ID
	 * are governed only by the table's own constraints.
	 */
	public static boolean addNewsOrder(Context context,NewsOrder newsOrder) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			ContentValues cv = new ContentValues();  
			cv.put("ID", newsOrder.getID());
			cv.put("ORDERNEWSID", newsOrder.getORDERNEWS());
	        database.insert("news_order", null, cv );  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Removes every news_order row with this ID, whatever its ORDERNEWSID.
	 */
	public static boolean deleteNewsOrder(Context context,String newsID) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			database.delete("news_order", " ID = ?", new String[] { String.valueOf(newsID) });  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * sWhere is either "" for all plans or "start,end". For example, "A,B" is split at the comma
	 * and binds A to STARTSTATIONNAME and B to ENDSTATIONNAME. A null sWhere or one with no comma
	 * throws. Returns null on no rows.
	 */
	public static ArrayList<TravelPlan> queryTravelPlan(Context context,String sWhere) {
		ArrayList<TravelPlan> travelPlans = new ArrayList<TravelPlan>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		// The constant "where 1=1" lets the optional filter be appended with "and" in either case.
		String sql = "select * from travel_plan  where 1=1 ";
		String[] args = null;
		if(!sWhere.equals("")){
			String[] str_where = sWhere.split(",");
			sql = sql +" and STARTSTATIONNAME=? and ENDSTATIONNAME=?";
			args = new String[] { str_where[0], str_where[1] };
		}
		sql = sql+" order by ID";
		Cursor cursor_travelplan = database.rawQuery(sql, args);
		if (cursor_travelplan.getCount() > 0) {
			cursor_travelplan.moveToFirst();
			for (int i = 0; i < cursor_travelplan.getCount(); i++) {
				TravelPlan travelPlan = new TravelPlan();
				travelPlan.setID(cursor_travelplan.getString(cursor_travelplan.getColumnIndex("ID")));
				travelPlan.setSTARTSTATIONNAME(cursor_travelplan.getString(cursor_travelplan.getColumnIndex("STARTSTATIONNAME")));
				travelPlan.setENDSTATIONNAME(cursor_travelplan.getString(cursor_travelplan.getColumnIndex("ENDSTATIONNAME")));
				travelPlan.setLINEPLAN(cursor_travelplan.getString(cursor_travelplan.getColumnIndex("LINEPLAN")));
				travelPlan.setPOSITION(cursor_travelplan.getInt(cursor_travelplan.getColumnIndex("POSITION")));
				// Coordinates are read as doubles here, while the line-point queries below read
				// coordinates as floats.
				travelPlan.setSTALATITUDE(cursor_travelplan.getDouble(cursor_travelplan.getColumnIndex("STALATITUDE")));
				travelPlan.setSTALONGITUDE(cursor_travelplan.getDouble(cursor_travelplan.getColumnIndex("STALONGITUDE")));
				travelPlan.setENDLATITUDE(cursor_travelplan.getDouble(cursor_travelplan.getColumnIndex("ENDLATITUDE")));
				travelPlan.setENDLONGITUDE(cursor_travelplan.getDouble(cursor_travelplan.getColumnIndex("ENDLONGITUDE")));
				travelPlans.add(travelPlan);
				cursor_travelplan.moveToNext();
			}
			cursor_travelplan.close();
			database.close();
			return travelPlans;
		}
		cursor_travelplan.close();
		database.close();
		return null;
	}
	/**
	 * Inserts one travel_plan row; like the other add methods, true only means no exception was
	 * thrown.
	 */
	public static boolean addTravelPlan(Context context,TravelPlan travelplan) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			ContentValues cv = new ContentValues();  
			cv.put("ID", travelplan.getID());
			cv.put("STARTSTATIONNAME", travelplan.getSTARTSTATIONNAME());
			cv.put("ENDSTATIONNAME", travelplan.getENDSTATIONNAME());
			cv.put("LINEPLAN", travelplan.getLINEPLAN());
			cv.put("POSITION", travelplan.getPOSITION());
			cv.put("STALONGITUDE", travelplan.getSTALONGITUDE());
			cv.put("STALATITUDE", travelplan.getSTALATITUDE());
			cv.put("ENDLONGITUDE", travelplan.getENDLONGITUDE());
			cv.put("ENDLATITUDE", travelplan.getENDLATITUDE());
	        database.insert("travel_plan", null, cv );  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Deletes by the plan's ID only; the station names and coordinates are not compared.
	 */
	public static boolean deleteTravelPlan(Context context,TravelPlan travelplan) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			database.delete("travel_plan", "ID = ?", new String[] { String.valueOf(travelplan.getID()) });  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Reads every map_poiitem row ordered by sortid, keeping only POIID and POIDES; null when the
	 * table is empty.
	 */
	public static ArrayList<MapPoiItem> queryMapPoiItem(Context context) {
		ArrayList<MapPoiItem> mapPoiItems = new ArrayList<MapPoiItem>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from map_poiitem order by sortid ";
		Cursor cursor_mapPoiItem = database.rawQuery(sql,null);
		if (cursor_mapPoiItem.getCount() > 0) {
			cursor_mapPoiItem.moveToFirst();
			for (int i = 0; i < cursor_mapPoiItem.getCount(); i++) {
				MapPoiItem mapPoiItem = new MapPoiItem();
				mapPoiItem.setPOIID(cursor_mapPoiItem.getString(cursor_mapPoiItem.getColumnIndex("POIID")));
				mapPoiItem.setPOIDES(cursor_mapPoiItem.getString(cursor_mapPoiItem.getColumnIndex("POIDES")));
				mapPoiItems.add(mapPoiItem);
				cursor_mapPoiItem.moveToNext();
			}
			cursor_mapPoiItem.close();
			database.close();
			return mapPoiItems;
		}
		cursor_mapPoiItem.close();
		database.close();
		return null;
	}
	/**
	 * Returns the map_poisubitem rows whose parentid equals the argument, or null when none match.
	 */
	public static ArrayList<MapPoiSubItem> queryMapPoiSubItem(Context context,String parentid) {
		ArrayList<MapPoiSubItem> mapPoiItems = new ArrayList<MapPoiSubItem>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from map_poisubitem where parentid=?";
		Cursor cursor_mapPoiItem = database.rawQuery(sql,new String[] { String.valueOf(parentid) });
		if (cursor_mapPoiItem.getCount() > 0) {
			cursor_mapPoiItem.moveToFirst();
			for (int i = 0; i < cursor_mapPoiItem.getCount(); i++) {
				MapPoiSubItem mapPoiItem = new MapPoiSubItem();
				mapPoiItem.setPOIID(cursor_mapPoiItem.getString(cursor_mapPoiItem.getColumnIndex("POIID")));
				mapPoiItem.setPARENTID(cursor_mapPoiItem.getString(cursor_mapPoiItem.getColumnIndex("PARENTID")));
				mapPoiItem.setPOIDES(cursor_mapPoiItem.getString(cursor_mapPoiItem.getColumnIndex("POIDES")));
				mapPoiItems.add(mapPoiItem);
				cursor_mapPoiItem.moveToNext();
			}
			cursor_mapPoiItem.close();
			database.close();
			return mapPoiItems;
		}
		cursor_mapPoiItem.close();
		database.close();
		return null;
	}
	
	/**
	 * Empties the named table in the favorites database but keeps the table itself; TabName is
	 * pasted into the SQL, so it must be a plain table name.
	 */
	public static boolean deleteTable(Context context,String TabName) {
		boolean result = false;
		try {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+fvName, SQLiteDatabase.OPEN_READWRITE, null);
			database.execSQL("delete from "+TabName);  
			database.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}


	/**
	 * Substring match on LINENO, and an empty LineName matches every line; for example, "1"
	 * matches "1", "11" and "101". Also refreshes the static runLine cache as a side effect.
	 */
	public static ArrayList<RunLine> queryLinesByName(String LineName) {
		runLine = LsBasicData.base_runLine;
		ArrayList<RunLine> runLines = new ArrayList<RunLine>();
		for (int i = 0; i < runLine.length; i++) {
			if (runLine[i].getLINENO().indexOf(LineName)>=0 || 
					LineName.length()==0) {
				runLines.add(runLine[i]);
			}
		}
		try {
			// If sorting throws, the stack trace is printed and the list is returned in cache
			// order.
			Tools.listSort(runLines);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runLines;
	}

	/**
	 * Same substring rule as queryLinesByName, over LsBasicData.base_station; results keep the
	 * base list order and are not sorted.
	 */
	public static ArrayList<Station> queryStationByName(String StationName) {
		station = LsBasicData.base_station;
		ArrayList<Station> stations = new ArrayList<Station>();
		for (int i = 0; i < station.size(); i++) {
			if (station.get(i).getSTATIONNAME().indexOf(StationName)>=0 ||
					StationName.length()==0) {
				stations.add(station.get(i));
			}
		}
		return stations;
	}

	/**
	 * Each map must hold a non-null "plate_number" value, or toString throws. Matching maps are
	 * added to the result as the same instances, not copies, and an empty plateNumber returns all
	 * of them.
	 */
	public static List<Map<String, Object>> queryPlateNumberByPlateNumber(
			String plateNumber, List<Map<String, Object>> listMap) {
		List<Map<String, Object>> queryPlateNumbers = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listMap.size(); i++) {
			if (listMap.get(i).get("plate_number").toString()
					.indexOf(plateNumber) >= 0
					|| plateNumber.length() == 0) {
				queryPlateNumbers.add(listMap.get(i));
			}
		}
		return queryPlateNumbers;
	}
	
	/**
	 * Reads the first temp_bus_unitinfo row for the line; the ID is compared as a quoted literal.
	 * Returns null when the line has no row.
	 */
	public static UnitInfo queryUnitInfoByRunLineID(int runLineID, Context context) {
		UnitInfo unitInfo = new UnitInfo();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+dbName,SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cursor_unitinfo = database.rawQuery("select * from temp_bus_unitinfo where RUNLINEID = '"+runLineID+"'",null);
		if(cursor_unitinfo.getCount()>0) {
			cursor_unitinfo.moveToFirst();
			unitInfo.setRUNLINEID(cursor_unitinfo.getInt(cursor_unitinfo.getColumnIndex("RUNLINEID")));
			unitInfo.setUNITNAME(cursor_unitinfo.getString(cursor_unitinfo.getColumnIndex("UNITNAME")));
			unitInfo.setBEGINENDTIME(cursor_unitinfo.getString(cursor_unitinfo.getColumnIndex("BEGINENDTIME")));
			unitInfo.setTICKET(cursor_unitinfo.getString(cursor_unitinfo.getColumnIndex("TICKET")));
			unitInfo.setSTATIONCOUNT(cursor_unitinfo.getString(cursor_unitinfo.getColumnIndex("STATIONCOUNT")));
			cursor_unitinfo.close();
			database.close();
		} else {
			cursor_unitinfo.close();
			database.close();
			unitInfo = null;
		}
		return unitInfo;
	}
	/**
	 * Builds the station list for an indexed picker: "group by STATIONNAME" yields one row per
	 * distinct name, the optional filter matches names containing stationName, and each station
	 * gets an A–Z or "#" sort letter. Returns null when nothing matches.
	 */
	public static ArrayList<Station> queryAllStationsNoRepeat(Context context,String stationName) {
		ArrayList<Station> stations = new ArrayList<Station>();		
		CharacterParser.getInstance();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+dbName,SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from temp_bus_station ";
		String[] args = null;
		if(!stationName.equals("")){
			sql = sql + " where STATIONNAME like ?";
			args = new String[] { "%" + stationName + "%" };
		}
		sql = sql+"  group by STATIONNAME order by ID";
		Cursor cursor_station = database.rawQuery(sql,args);
		if(cursor_station.getCount()>0) {
			cursor_station.moveToFirst();
			for(int i=0;i<cursor_station.getCount();i++) {
				Station station = new Station();
				station.setID(cursor_station.getInt(cursor_station.getColumnIndex("ID")));
				station.setSTATIONNAME(cursor_station.getString(cursor_station.getColumnIndex("STATIONNAME")));
				station.setLONGITUDE(cursor_station.getFloat(cursor_station.getColumnIndex("LONGITUDE")));
				station.setLATITUDE(cursor_station.getFloat(cursor_station.getColumnIndex("LATITUDE")));
				
				// Takes element 0 of the array that Pinyin4j.getPinyin returns for the full
				// station name.
				String pinyin = Pinyin4j.getPinyin(cursor_station.getString(cursor_station.getColumnIndex("STATIONNAME")))[0];
				// First character of the name; an empty station name makes substring throw here.
				String sta_name = station.getSTATIONNAME().substring(0, 1);
				// Names starting with "长" have their spelling set to "chang" whatever getPinyin
				// returned.
				if(sta_name.equals("长")){
				    pinyin = "chang";
				}
				// A leading digit overrides the spelling to "#", so numbered stations group
				// together.
				if(Tools.isNumeric(sta_name.substring(0, 1))){
					pinyin = "#";
				}
				// Only the upper-cased first letter is kept. For example, "chang" gives "C", which
				// matches [A-Z], while "#" or a non-Latin first character falls to "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();   
				if(sortString.matches("[A-Z]")){
					station.setSortLetters(sortString);
				}else{
					station.setSortLetters("#");
				}
				stations.add(station);
				cursor_station.moveToNext();
			}
			cursor_station.close();
			database.close();
			return stations;
		}
		cursor_station.close();
    	database.close();
		return null;
	}
	/**
	 * Reads the RUNLINEID values linked to the station, then copies each line's details from the
	 * static runLine cache by matching ID. IDs missing from the cache are skipped, so this can
	 * return an empty list; null only when the link table has no rows.
	 */
	public static ArrayList<RunLine> queryRunLinesByStationID(int stationID, Context context) {
		ArrayList<RunLine> runLines = new ArrayList<RunLine>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+dbName,SQLiteDatabase.OPEN_READWRITE,null);
		Cursor cursor_runline_station = database.rawQuery("select * from temp_bus_runline_station where STATIONID = '"+stationID+"' order by RUNLINEID",null);
		if(cursor_runline_station.getCount()>0) {
			cursor_runline_station.moveToFirst();
			for(int i=0;i<cursor_runline_station.getCount();i++) {
				RunLine runLine = new RunLine();
				runLine.setID(cursor_runline_station.getInt(cursor_runline_station.getColumnIndex("RUNLINEID")));
				// Scans the whole cache; if the cache held the same ID twice, the same RunLine
				// object would be added twice.
				for(int j=0;j<DataBase.runLine.length;j++) {
					if(DataBase.runLine[j].getID() == runLine.getID()) {
						runLine.setLINENO(DataBase.runLine[j].getLINENO());
						runLine.setBEGINSTATION(DataBase.runLine[j].getBEGINSTATION());
						runLine.setENDSTATION(DataBase.runLine[j].getENDSTATION());
						runLine.setFAVORITE(DataBase.runLine[j].getFAVORITE());
						runLine.setISUSED(DataBase.runLine[j].getISUSED());
						runLines.add(runLine);
					}
				}
				cursor_runline_station.moveToNext();
			}
			cursor_runline_station.close();
			database.close();
			return runLines;
		}
		cursor_runline_station.close();
		database.close();
		return null;
	}
	/**
	 * Returns the line's shape points in SORTID order, each named by its SORTID as text, or null
	 * when the line has no points.
	 */
	public static ArrayList<GPSPoint> queryRunLinePoints(Context context, int runLineID) {
		ArrayList<GPSPoint> points = new ArrayList<GPSPoint>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+dbName,SQLiteDatabase.OPEN_READWRITE,null);
		Cursor cursor_line_points = database.rawQuery("select * from temp_bus_line_points where RUNLINEID = '"+runLineID+"' order by SORTID",null);
		if(cursor_line_points.getCount()>0) {
			cursor_line_points.moveToFirst();
			for(int i=0;i<cursor_line_points.getCount();i++) {
				GPSPoint point = new GPSPoint();
				point.setName(Integer.toString(cursor_line_points.getInt(cursor_line_points.getColumnIndex("SORTID"))));
				point.setLatitude(cursor_line_points.getFloat(cursor_line_points.getColumnIndex("LATITUDE")));
				point.setLongitude(cursor_line_points.getFloat(cursor_line_points.getColumnIndex("LONGITUDE")));
				points.add(point);
				cursor_line_points.moveToNext();
			}
			cursor_line_points.close();
			database.close();
			return points;
		}
		cursor_line_points.close();
		database.close();
		return null;
	}
	/**
	 * Selects the points whose MEASURED value lies between the car's begin distance and begin plus
	 * distance, both ends included. For example, begin 1200 and distance 300 select 1200 to 1500.
	 * Results are ordered by ID, not SORTID, and the list is null when no point falls in range.
	 */
	public static ArrayList<GPSPoint> queryBetweenPoints(Context context, int RunLineID, Car car) {
		ArrayList<GPSPoint> points = new ArrayList<GPSPoint>();
		SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_PATH+dbName,SQLiteDatabase.OPEN_READWRITE,null);
		Cursor cursor_line_points = database.rawQuery("select * from temp_bus_line_points where RUNLINEID = '"+RunLineID+"' and MEASURED between '"+car.getBegindistance()+"' and '"+(car.getBegindistance() + car.getDistance())+"' order by ID",null);
		if(cursor_line_points.getCount()>0) {
			cursor_line_points.moveToFirst();
			for(int i=0;i<cursor_line_points.getCount();i++) {
				GPSPoint point = new GPSPoint();
				point.setName(Integer.toString(cursor_line_points.getInt(cursor_line_points.getColumnIndex("SORTID"))));
				point.setLatitude(cursor_line_points.getFloat(cursor_line_points.getColumnIndex("LATITUDE")));
				point.setLongitude(cursor_line_points.getFloat(cursor_line_points.getColumnIndex("LONGITUDE")));
				points.add(point);
				cursor_line_points.moveToNext();
			}
			cursor_line_points.close();
			database.close();
			return points;
		}
		cursor_line_points.close();
		database.close();
		return null;
	}
	/**
	 * Linear scan of the static cache in which a later match overwrites an earlier one. With no
	 * match, it returns a new empty RunLine instead of null, so callers cannot tell "not found"
	 * from the result being null.
	 */
	public static RunLine queryLineByID(int runLineID) {
		RunLine runLine = new RunLine();
		for(int i=0;i<DataBase.runLine.length;i++) {
			if(DataBase.runLine[i].getID()==runLineID) {
				runLine = DataBase.runLine[i];
			}
		}
		return runLine;
	}

}
