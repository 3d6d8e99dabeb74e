/*
 * Lets the user pick a start and an end place by keyword search, then opens TravelPlanFavActivity
 * with both titles and coordinates. Each edit in either field drops that field's stored point and
 * starts an asynchronous POI search. onPoiSearched matches the answer to the field whose query it
 * carries, stores the items in the shared poiItems, sets isSta or isEnd, and sends message 1 so
 * the handler shows the list. A row picked from that list fills the flagged field and stores its
 * point. The query button needs both texts and both points; the switch button swaps them.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ChangeLineStationAdapter;
import com.jallarex.changshabustrip.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘的界面
 *
 */
public class StationStationActivity1 extends Activity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * Created in onCreate; message 1 is the only one it acts on, and it shows the current poiItems
     * in the list.
     */
    private Handler handler;

    private ListView list_station;

    private ChangeLineStationAdapter changeLineStationAdapter;

    private EditText et_start_station,et_end_station;

    private Button btn_switch,btn_query;

    private TextView title;

    // poi查询
    private PoiSearch.Query startSearchQuery;// Poi查询条件类
    private PoiSearch.Query endSearchQuery;// Poi查询条件类

    /**
     * Set only by a list pick or by the switch button; null after any edit of the matching field.
     * The query button stops while either is null.
     */
    private LatLonPoint staLonPoint,endLonPoint;

    /**
     * Each holds the trimmed text last searched for, or the title last picked, for its field.
     */
    private String strStart,strEnd;// 要输入的poi搜索关键字
    /**
     * Shared by both watchers, so it holds the value for whichever field changed last; it only
     * decides whether a search starts.
     */
    private String keyWord = "";

    private ProgressDialog progDialog = null;

    /**
     * Replaced by every answered search for either field, even with null; the handler and the row
     * click listener both read it.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();// poi数据

    /**
     * Exactly one of these is true once a result has been shown. They follow the result shown
     * last, and decide which field a list pick fills in.
     */
    private boolean isSta,isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationstation1);

        init();
        // A Handler built without a Looper binds to the looper of the thread creating it, here the
        // main thread, so the list is updated on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 有兴趣点
                    case 1:
                        list_station.setVisibility(View.VISIBLE);
                        // The adapter gets the current poiItems and is set on the list every time,
                        // so the first answer also attaches it.
                        changeLineStationAdapter.upDateAdapter(poiItems);
                        changeLineStationAdapter.notifyDataSetChanged();
                        list_station.setAdapter(changeLineStationAdapter);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /*
     * 初始化数据
     */
    private void init() {
        title = (TextView)findViewById(R.id.title);
        title.setText("公交换乘");

        et_start_station = (EditText) findViewById(R.id.txt_bus_choose_transfer_start_station_input);

        list_station = (ListView) findViewById(R.id.list_station);

        et_end_station = (EditText) findViewById(R.id.txt_bus_choose_transfer_end_station_input);

        btn_switch = (Button) findViewById(R.id.btn_switch);
        btn_query = (Button) findViewById(R.id.btn_query);

        et_start_station.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        // 点击在右侧清除图标区域
                        if (curX > v.getWidth() - 65) {

                            if (!TextUtils.isEmpty(et_start_station.getText())) {
                                // Clearing runs the text watcher, which drops the start point; no
                                // search follows because startSearchResult ignores empty text.
                                et_start_station.setText("");
                                isConsume = et_start_station.onTouchEvent(event);

                                // 弹起软键盘
                                int cacheInputType = et_start_station.getInputType();// backup the input type
                                et_start_station.setInputType(InputType.TYPE_CLASS_NUMBER); // switch the input type briefly
                                et_start_station.setInputType(cacheInputType); // restore input type
                                // Forced to true so the touch counts as handled here even if
                                // onTouchEvent declined it.
                                isConsume = true;
                            }
                        }
                        break;
                }
                return isConsume;
            }
        });

        // Leaving either field hides the list; it shows again only when a later search returns
        // items.
        et_start_station.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    list_station.setVisibility(View.GONE);
                }
            }
        });

        et_start_station.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Non-empty text shows the clear icon on the right, the area the touch listener
                // checks; empty text keeps only the start icon.
                if (!s.toString().equals("") && s.toString() != null) {
                    et_start_station.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tips_ico_start),
                            null, getResources().getDrawable(R.drawable.txt_search_clear), null);
                } else {
                    et_start_station.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tips_ico_start), null, null,
                            null);
                }

                keyWord = AMapUtil.checkEditText(et_start_station);
                // Any edit drops the stored point, so an edited or cleared field cannot reach the
                // query with an old position; a list pick sets it again after its text.
                staLonPoint = null;
                if (!"".equals(keyWord)) {
                    startSearchResult();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Puts the cursor after any text the field already holds.
        et_start_station.setSelection(et_start_station.length());

        // Same clear-icon handling as the start field, applied to the end field.
        et_end_station.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        // 点击在右侧清除图标区域
                        if (curX > v.getWidth() - 65) {

                            if (!TextUtils.isEmpty(et_end_station.getText())) {
                                et_end_station.setText("");
                                isConsume = et_end_station.onTouchEvent(event);

                                // 弹起软键盘
                                int cacheInputType = et_end_station.getInputType();// backup the input type
                                et_end_station.setInputType(InputType.TYPE_CLASS_NUMBER); // switch the input type briefly
                                et_end_station.setInputType(cacheInputType); // restore input type
                                isConsume = true;
                            }
                        }
                        break;
                }
                return isConsume;
            }
        });

        et_end_station.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    list_station.setVisibility(View.GONE);
                }
            }
        });

        // Mirrors the start watcher for the end field, using the end icon, endLonPoint and
        // endSearchResult.
        et_end_station.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!s.toString().equals("") && s.toString() != null) {
                    et_end_station.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tips_ico_end), null,
                            getResources().getDrawable(R.drawable.txt_search_clear), null);
                } else {
                    et_end_station.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tips_ico_end), null, null,
                            null);
                }

                keyWord = AMapUtil.checkEditText(et_end_station);
                endLonPoint = null;
                if (!"".equals(keyWord)) {
                    endSearchResult();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_end_station.setSelection(et_end_station.length());


        btn_switch.setOnClickListener(this);
        btn_query.setOnClickListener(this);

        // item点击事件
        list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a row sets the text, then stores the coordinates. The text fires the
                // watcher, which drops the point and starts a fresh search, so the point is set
                // after it. The row is read from the list shown, which a later search may no
                // longer match.
                PoiItem poiItem = (PoiItem) parent.getItemAtPosition(position);
                // Only the field named by the flags is filled; if neither flag is set, a pick
                // changes nothing.
                if (isSta && poiItems != null) {
                    strStart = poiItem.getTitle();
                    et_start_station.setText(strStart);
                    // A new LatLonPoint is built from the item's latitude and longitude.
                    staLonPoint = new LatLonPoint(
                            poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                }
                if (isEnd && poiItems != null) {
                    strEnd = poiItem.getTitle();
                    et_end_station.setText(strEnd);
                    endLonPoint = new LatLonPoint(
                            poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                }
            }
        });

        // Created at the end of init; the handler uses it only after a search has answered.
        changeLineStationAdapter = new ChangeLineStationAdapter(this);
    }

    /**
     * 响应点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                String beg = et_start_station.getText().toString();
                String ovr = et_end_station.getText().toString();
                // Checks run in order: empty start, empty end, then a missing point. Text typed
                // but never picked from the list therefore stops at the third toast.
                if (beg == null || beg.equals("")) {
                    Toast.makeText(this, "请输入起点站", Toast.LENGTH_SHORT).show();
                    return;
                } else if (ovr == null || ovr.equals("")) {
                    Toast.makeText(this, "请输入终点站", Toast.LENGTH_SHORT).show();
                    return;
                } else if(staLonPoint == null || endLonPoint == null){
                    Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The extras carry each title with its latitude and longitude as doubles under the
                // keys below, plus flag set to 1.
                Intent intent = new Intent();
                intent.setClass(this, TravelPlanFavActivity.class);
                intent.putExtra("beg", beg);//起点标题
                double begLat = staLonPoint.getLatitude();
                double begLng = staLonPoint.getLongitude();
                intent.putExtra("begLat", begLat);//起点坐标位置X
                intent.putExtra("begLng", begLng);//起点坐标位置Y
                intent.putExtra("ovr", ovr);//终点标题
                double ovrLat = endLonPoint.getLatitude();
                double ovrLng = endLonPoint.getLongitude();
                intent.putExtra("ovrLat", ovrLat);//终点坐标位置X
                intent.putExtra("ovrLng", ovrLng);//终点坐标位置Y
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.btn_switch:
                // Example: start "A" at point P and end "B" at point Q become start "B" with Q and
                // end "A" with P.
                String stat = et_start_station.getText().toString();
                String endt = et_end_station.getText().toString();
                LatLonPoint up = staLonPoint;
                LatLonPoint down = endLonPoint;
                // The text is swapped before the points because each setText runs that field's
                // watcher, which clears its point and, for non-empty text, starts a new search.
                // Assigning the saved points afterwards keeps them from being lost. The search
                // answered last decides the list afterwards.
                et_end_station.setText(stat);
                et_start_station.setText(endt);
                staLonPoint = down;
                endLonPoint = up;
            default:
                break;
        }
    }

    /*
     *根据输入的关键字，从第1页开始搜索
     */
    public void startSearchResult() {
        // Reads the field directly rather than keyWord and trims it. It builds a new query for
        // page 0 with at most 20 items; the new object replaces startSearchQuery, which
        // onPoiSearched compares answers against.
        strStart = et_start_station.getText().toString().trim();

        if (strStart != null && strStart.length() > 0) {//判断str是否为""或者为null;
            startSearchQuery = new PoiSearch.Query(strStart, "", "0731");
            startSearchQuery.setPageNum(0);
            startSearchQuery.setPageSize(20);

            // A new PoiSearch is made for each change, so several may be in flight, and each
            // answer reaches onPoiSearched on this activity.
            PoiSearch poiSearch = new PoiSearch(this, startSearchQuery);
            poiSearch.setOnPoiSearchListener(this);

            poiSearch.searchPOIAsyn();
        }
    }

    public void endSearchResult() {
        // Same steps as startSearchResult, for the end field, storing its query in endSearchQuery.
        strEnd = et_end_station.getText().toString().trim();

        if (strEnd != null && strEnd.length() > 0) {//判断str是否为""或者为null;
            endSearchQuery = new PoiSearch.Query(strEnd, "", "0731");
            endSearchQuery.setPageNum(0);
            endSearchQuery.setPageSize(20);

            PoiSearch poiSearch = new PoiSearch(this, endSearchQuery);
            poiSearch.setOnPoiSearchListener(this);

            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // Creates the dialog once and reuses it; the user cannot cancel it, so it stays until
        // dissmissProgressDialog runs.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dissmissProgressDialog() {
        // Does nothing if the dialog was never created.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 0 reads the result; 27 and 32 each get their own message, and any other code
        // gets a generic one.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果

                // The answer goes to a field by comparing its query with the latest start query
                // first, then the end query; an answer matching neither shows nothing.
                if (result.getQuery().equals(startSearchQuery)) {

                    // poiItems is replaced before it is checked, so a null or empty answer also
                    // replaces the list that the row click listener checks.
                    poiItems = result.getPois();// 取得第一页的poiitem数据

                    if (poiItems == null) {
                        Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
                    } else if (poiItems != null && poiItems.size() > 0) {

                        // The flags are set before message 1 is sent, so a row picked from this
                        // list fills the start field.
                        isSta = true;
                        isEnd = false;
                        handler.sendEmptyMessage(1);

                    } else {
                        Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG)
                                .show();
                    }

                }else if (result.getQuery().equals(endSearchQuery)) {

                    poiItems = result.getPois();// 取得第一页的poiitem数据


                    if (poiItems == null) {
                        Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
                    } else if (poiItems != null && poiItems.size() > 0) {

                        // Same handling as the start branch, but flags the end field for the next
                        // pick.
                        isEnd = true;
                        isSta = false;
                        handler.sendEmptyMessage(1);

                    } else {
                        Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG)
                                .show();
                    }

                }
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG)
                        .show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Required by the listener interface; this activity starts only keyword searches, so it has
     * nothing to do here.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Activity's own key
        // handling does not run from this method.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops both stored points once the activity is destroyed.
        super.onDestroy();
        staLonPoint = null;
        endLonPoint = null;
    }

}
