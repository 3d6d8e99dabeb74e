/*
 * Shows bus transfer plans between two points passed in through the launching Intent, and lets the
 * user favourite or unfavourite that start/end pair. onCreate reads the names and coordinates,
 * init wires the views and looks up an existing favourite, then an asynchronous bus route query is
 * started. onBusRouteSearched stores the returned paths and posts message 0 so the handler fills
 * the list. Tapping a row hands the whole path list and the tapped position to
 * ChangeInsideActivity. The ID of travelPlan holds the favourite state: null means not saved,
 * non-null is the stored record's ID that the collect button deletes.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ChangeLineAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.TravelPlan;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelPlanFavActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        RouteSearch.OnRouteSearchListener {

    // 搜索条件
    private String sWhere = "";
    /**
     * 根据ID查询，ID=beg+","+ovr
     */

    private TravelPlan travelPlan;

    private RouteSearch routeSearch;

    private LatLonPoint endLonPoint, staLonPoint;

    /**
     * Starts empty, so the collect button does nothing until a search returns at least one path. A
     * successful search replaces the whole list with the result's own list rather than adding to
     * it.
     */
    private List<BusPath> busPaths = new ArrayList<BusPath>();
    private int busMode = RouteSearch.BusDefault;// 公交驾车模式
    /**
     * 总站
     */
    private String beg, ovr;
    /**
     * start point 起点， end point 终点
     */
    private double begLat, begLng, ovrLat, ovrLng;
    /**
     * 标题、收藏按钮、返回按钮、起点和终点
     */
    private TextView title, staStation, endStation;
    private Button btn_back, btn_collect;

    private BusRouteResult busRouteResult;

    private Handler handler;
    private ListView list_buspath;
    private ChangeLineAdapter changeLineAdapter;
    /**
     * 通用标志 1-公交换乘标志
     */
    private int flag;

    /**
     * Every extra is read with an unboxing cast, so begLat, begLng, ovrLat, ovrLng and flag must
     * all be present with Double or Integer values, or onCreate throws.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelplan_fav);
        // 初始化路径规划搜索类
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.begLat = (Double) bundle.get("begLat");
        this.begLng = (Double) bundle.get("begLng");
        this.ovrLat = (Double) bundle.get("ovrLat");
        this.ovrLng = (Double) bundle.get("ovrLng");
        this.beg = (String) bundle.get("beg");
        this.ovr = (String) bundle.get("ovr");
        this.flag = (Integer) bundle.get("flag");
        // init needs beg, ovr and flag already set, because it builds sWhere and chooses the title
        // from them.
        init();
        staLonPoint = new LatLonPoint(this.begLat, this.begLng);// 首先吧路径的起始条件值写好
        endLonPoint = new LatLonPoint(this.ovrLat, this.ovrLng);
        // The query is asynchronous, and its results arrive later in onBusRouteSearched.
        searchRouteResult(staLonPoint, endLonPoint);
        // Message 0 is the only case. Each time it arrives, a fresh ChangeLineAdapter is built
        // from the current busPaths and set on the list, replacing any earlier adapter.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:
                    changeLineAdapter = new ChangeLineAdapter(TravelPlanFavActivity.this);
                    changeLineAdapter.updateAdapter(busPaths);
                    changeLineAdapter.notifyDataSetChanged();
                    list_buspath.setAdapter(changeLineAdapter);
                    break;
                }
            };
        };
    }

    /**
     * flag 1 shows the transfer title, and any other value shows the favourites title.
     * travelPlanIsCollect runs only after btn_collect has been found, because it sets that
     * button's label.
     */
    private void init() {
        title = (TextView) this.findViewById(R.id.title);
        if (flag == 1) {
            title.setText("公交换乘");
        } else {
            title.setText("乘车方案收藏");
        }
        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        btn_collect = (Button) this.findViewById(R.id.btn_right);
        btn_collect.setVisibility(View.VISIBLE);
        btn_collect.setTextColor(getResources().getColor(R.color.white));
        btn_collect.setTextSize(18);
        btn_collect.setOnClickListener(this);
        sWhere = this.beg + "," + this.ovr;
        travelPlanIsCollect(sWhere);
        staStation = (TextView) this.findViewById(R.id.staStation);
        endStation = (TextView) this.findViewById(R.id.endStation);
        staStation.setText(this.beg);
        endStation.setText(this.ovr);
        list_buspath = (ListView) this.findViewById(R.id.list_buspath);
        list_buspath.setOnItemClickListener(this);
    }

    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, "0731", 0);
        routeSearch.calculateBusRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Only rCode 0 with a non-empty path list updates busPaths and the list. An empty result,
        // code 27, code 32 and any other code each end in a toast, and busPaths and the list stay
        // as they were.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                busRouteResult = result;
                busPaths = busRouteResult.getPaths();
                handler.sendEmptyMessage(0);
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.finish();
            break;
        case R.id.btn_right:
            // Collecting needs at least one found path, so with none the tap is ignored.
            if (list_buspath == null || busPaths == null || busPaths.size() <= 0)
                break;
            TravelPlan s_travelPlan = new TravelPlan();
            // A null ID means the pair is not yet favourited. A new record is written with an ID
            // taken from the current time, and the in-memory ID and the button label switch to
            // saved only if addTravelPlan returns true.
            if (this.travelPlan.getID() == null) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSSS");
                String timeID = sDateFormat.format(new java.util.Date());
                s_travelPlan.setID(timeID);
                s_travelPlan.setSTARTSTATIONNAME(this.beg);
                s_travelPlan.setENDSTATIONNAME(this.ovr);
                s_travelPlan.setLINEPLAN("");
                s_travelPlan.setPOSITION(0);
                s_travelPlan.setSTALONGITUDE(begLng);
                s_travelPlan.setSTALATITUDE(begLat);
                s_travelPlan.setENDLONGITUDE(ovrLng);
                s_travelPlan.setENDLATITUDE(ovrLat);
                if (DataBase.addTravelPlan(this, s_travelPlan)) {
                    this.travelPlan.setID(timeID);
                    btn_collect.setText("已收藏");
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Otherwise the tap unfavourites the pair: the stored ID is deleted, and the label and
            // in-memory ID are reset without checking any result from deleteTravelPlan.
            s_travelPlan.setID(this.travelPlan.getID());
            DataBase.deleteTravelPlan(this, s_travelPlan);
            btn_collect.setText("收藏");
            this.travelPlan.setID(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ChangeInsideActivity.class);
        // The whole path list goes along with the tapped index, so the next screen selects the
        // path itself. The cast needs the list object to be Serializable at run time.
        intent.putExtra("buspth", (Serializable) busPaths);
        intent.putExtra("beg", this.beg);
        intent.putExtra("begLat", this.begLat);
        intent.putExtra("begLng", this.begLng);
        intent.putExtra("ovr", this.ovr);
        intent.putExtra("ovrLat", this.ovrLat);
        intent.putExtra("ovrLng", this.ovrLng);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Always replaces travelPlan. When the query returns any records it takes the first match;
     * otherwise it takes an empty plan with a null ID, so onClick only has to test the ID.
     */
    private void travelPlanIsCollect(String sWhere) {
        ArrayList<TravelPlan> temp_travelPlan = new ArrayList<TravelPlan>();
        this.travelPlan = new TravelPlan();
        temp_travelPlan = DataBase.queryTravelPlan(this, sWhere);
        if (temp_travelPlan != null && temp_travelPlan.size() > 0) {
            btn_collect.setText("已收藏");
            this.travelPlan = temp_travelPlan.get(0);
        } else {
            btn_collect.setText("收藏");
            this.travelPlan.setID(null);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back-key event (repeat count 0) finishes the screen. Held-key repeats and
        // all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }
}
