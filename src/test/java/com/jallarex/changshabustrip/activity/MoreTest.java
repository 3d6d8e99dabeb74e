/*
 * Exercises the More tab and the screens it opens under Robolectric against the test server: the
 * menu's eight rows, saved lines and plans, bus search by plate with its line and map views,
 * recharge points grouped by type, the complaint form with its checks and reply list, and the
 * tips. Each test starts the server and clears DataBase.isLoad. Most reach the screens through
 * more(), which launches the app and taps 更多, or plateSearch(), which also waits for the plate
 * suggestions. Saved data is written straight into DataBase so the favourite screens have known
 * rows.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.Favorite;
import com.jallarex.changshabustrip.entity.TravelPlan;
import com.jallarex.changshabustrip.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 13, 14, 15, 17, 20 and 21: the More menu and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		// complaintFormSubmitsEvenWhenItsTypesFailToLoad stops the server and restarts it in
		// finally, so every test begins with it running.
		Host.startServer();
		DataBase.isLoad = false;
	}

	private static List<Marker> markers() {
		// Markers of the map on whatever screen is current, found by the activity_map id.
		return ((MapView) Host.view("activity_map")).getMap().getMapScreenMarkers();
	}

	/** Home, then the 更多 tab. */
	private static void more() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("更多");
	}

	@Test
	public void menuOpensEachRow() {
		more();
		String[] rows = { "车辆查询", "个人巴士", "附近生活", "充值点", "应急报警", "问卷调查", "投诉建议", "注意事项" };
		// rows and screens are parallel: row i must open screens[i], and the row text is the
		// assertion message, so a failure names the row.
		Class<?>[] screens = { MoreQueryCarActivity.class, MoreBusFavActivity.class, MoreNearLifeActivity.class,
				MoreRechangePoint.class, MoreAlarmActivity.class, MoreResearchActivity.class,
				MoreAdviceAdviceActivity.class, MoreTipsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Host.tap(rows[i]);
			assertEquals(rows[i], screens[i], Host.current().getClass());
			// Back must land on MainActivity each time, or the next tap would reach the wrong
			// screen.
			Host.back();
			assertTrue(Host.current() instanceof MainActivity);
		}
	}

	@Test
	public void savedLineAndPlanOpenAndALongPressDeletesOne() {
		more();
		// Both tables are emptied so the only favourite and plan are the two added here.
		DataBase.deleteTable(Host.app(), "bus_favorite");
		DataBase.deleteTable(Host.app(), "travel_plan");
		Favorite line = new Favorite();
		line.setID("20240501120000");
		line.setRUNLINEID("11");
		line.setRUNLINENAME("1路");
		line.setSTATIONID("1006");
		line.setSTATIONNAME("五一广场");
		line.setFROMTO("长沙火车站");
		DataBase.addMyFavorite(Host.app(), line);
		TravelPlan plan = new TravelPlan();
		plan.setID("20240501120001");
		plan.setSTARTSTATIONNAME("桐梓坡");
		plan.setENDSTATIONNAME("书院路");
		plan.setSTALATITUDE(28.212);
		plan.setSTALONGITUDE(112.925);
		plan.setENDLATITUDE(28.170);
		plan.setENDLONGITUDE(112.990);
		DataBase.addTravelPlan(Host.app(), plan);
		Host.tap("个人巴士");
		Host.tap("五一广场");
		// The favourite opens the board, titled 线路收藏.
		Host.until(() -> Host.current() instanceof BusInfoActivity && Host.shows("线路收藏"), 10);
		Host.back();
		// The long press offers deletion; afterwards the row is gone and queryMyFavorite returns
		// null.
		Host.longTap("五一广场");
		Host.tap("删除此收藏");
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.shows("五一广场"));
		assertEquals(null, DataBase.queryMyFavorite(Host.app()));
		Host.tap("换乘收藏");
		Host.tap("桐梓坡");
		assertTrue(Host.current() instanceof TravelPlanFavActivity);
		assertTrue(Host.shows("乘车方案收藏"));
		// The plan is removed here because the screen never deletes it.
		DataBase.deleteTravelPlan(Host.app(), plan);
	}

	/** 更多 → 车辆查询, once its plate list has come (tab 线路 loads the lines' data on the way). */
	private static ListView plateSearch() {
		more();
		Host.tap("车辆查询");
		ListView suggestions = Host.current().findViewById(R.id.carnumber_list);
		// The list gets its adapter only once plates have loaded, so later getCount calls are not
		// made on null.
		Host.until(() -> suggestions.getAdapter() != null, 10);
		return suggestions;
	}

	@Test
	public void busFoundByPlateIsFollowedOnItsLineAndMap() {
		plateSearch();
		// Typing part of a plate and picking the first suggestion fills the field with the whole
		// plate.
		Host.type("query_carno", "1234");
		Host.item("carnumber_list", 0);
		assertEquals("湘A·12345", ((TextView) Host.view("query_carno")).getText().toString());
		Host.tap("查询");
		Host.until(() -> Host.current() instanceof MoreQueryCarLineInfoActivity, 10);
		Host.until(() -> Host.shows("湘江中路") && Host.shows("湘A·12345"), 10);
		assertTrue(Host.shows("1路"));
		assertTrue(Host.shows("长沙火车站"));
		assertTrue(Host.shows("6"));

		Host.tap("地图");
		assertTrue(Host.current() instanceof LineInfoMapActivity);
		List<Marker> markers = markers();
		assertEquals(12, markers.size());
		// The bus marker is the last of the 12, index 11, and its info window is already open.
		Marker bus = markers.get(11);
		assertEquals("车辆当前位置", bus.getTitle());
		assertEquals("湘江中路", bus.getSnippet());
		assertTrue(bus.isInfoWindowShown());
		Host.back();

		Host.tap("详情");
		assertTrue(Host.shows("从桐梓坡"));
		Host.back();
		Host.tap("投诉");
		Host.tap("确定");
		assertEquals("tel:0731-84123001", Host.external.get(0).getData().toString());
		Host.back();
		// Leaving the line screen sets its static thread_IsExit.
		assertTrue(MoreQueryCarLineInfoActivity.thread_IsExit);
	}

	@Test
	public void plateSuggestionsFollowWhatIsTyped() {
		ListView suggestions = plateSearch();
		Host.type("query_carno", "2000");
		// 2000 matches four plates, each containing it, and while suggestions show, the query
		// button is hidden.
		assertEquals(4, suggestions.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(((Map<?, ?>) suggestions.getAdapter().getItem(i)).get("plate_number").toString().contains("2000"));
		}
		View query = Host.current().findViewById(R.id.btn_query);
		assertFalse(query.isShown());
		// With no match the list hides and the button returns; an empty field hides the list too.
		Host.type("query_carno", "9999");
		assertFalse(suggestions.isShown());
		assertTrue(query.isShown());
		Host.type("query_carno", "");
		assertFalse(suggestions.isShown());
	}

	@Test
	public void unknownPlateIsToldAndABusAtItsTerminusIsNotFollowed() {
		plateSearch();
		Host.type("query_carno", "湘A·99999");
		Host.tap("查询");
		Host.until(() -> "当前车牌暂无实时数据".equals(ShadowToast.getTextOfLatestToast()), 10);
		// Written without the dot, this plate still opens the line screen, but its bus list stays
		// empty and the thread exits.
		Host.type("query_carno", "湘A20003");
		Host.tap("查询");
		Host.until(() -> Host.current() instanceof MoreQueryCarLineInfoActivity, 10);
		Host.until(() -> Host.shows("2路") && MoreQueryCarLineInfoActivity.thread_IsExit, 10);
		assertEquals(0, ((ListView) Host.view("bus_lineinfo_listview")).getAdapter().getCount());
	}

	@Test
	public void rechargePointsAreGroupedAndOneOpensOnTheMap() {
		Host.open(MoreRechangePoint.class, new Intent());
		Host.until(() -> Host.shows("芙蓉中路芙蓉广场公交服务中心"), 10);
		Host.tap("芙蓉中路芙蓉广场公交服务中心");
		assertTrue(Host.current() instanceof MoreRechangePointMapActivity);
		List<Marker> markers = markers();
		// Eight markers, and only the tapped point's info window is open.
		assertEquals(8, markers.size());
		int shown = 0;
		for (Marker marker : markers) {
			if (marker.isInfoWindowShown()) {
				shown++;
				assertEquals("芙蓉中路芙蓉广场公交服务中心", marker.getSnippet());
			}
		}
		assertEquals(1, shown);
		Host.back();
		assertTrue(Host.current() instanceof MoreRechangePoint);
	}

	@Test
	public void eachGroupHoldsThePointsOfItsType() {
		Host.open(MoreRechangePoint.class, new Intent());
		ExpandableListView list = Host.view("ls_exp");
		Host.until(() -> list.getExpandableListAdapter() != null, 10);
		// The server's full list is fetched again; every point must land in one of the two groups,
		// so the counts match.
		List<Map<String, Object>> all = HttpUtil.getListForJson(HttpUtil.post(MainActivity.QUERY_ICARD_RECHANGEPOINT, null));
		String[] groups = { "公交IC卡充值点", "手机公交充值点" };
		int count = 0;
		for (int g = 0; g < groups.length; g++) {
			assertEquals(groups[g], list.getExpandableListAdapter().getGroup(g));
			assertTrue(list.isGroupExpanded(g));
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++, count++) {
				Map<?, ?> point = (Map<?, ?>) list.getExpandableListAdapter().getChild(g, c);
				// A child is in group 0 exactly when its TYPE is 公交IC卡充值点.
				assertEquals(g == 0, "公交IC卡充值点".equals(point.get("TYPE")));
			}
		}
		assertEquals(all.size(), count);
	}

	@Test
	public void complaintIsSubmittedAndReadBackWithItsReplyState() {
		Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		Host.type("advice_name", "王女士");
		Host.type("advice_phone", "13812345678");
		Host.type("advice_content", "书院路站的站牌被树挡住了。");
		// Row 2 of advice_type is the type the reply list later shows as 车辆设施.
		Host.item("advice_type", 2);
		Host.tap("提交");
		Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10);
		// On success the form closes.
		assertFalse(Host.current() instanceof MoreAdviceAdviceActivity);

		Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		Host.tap("查看回复");
		assertTrue(Host.current() instanceof MoreAdviceViewActivity);
		ListView list = Host.view("advicereply_list");
		Host.until(() -> list.getAdapter() != null, 10);
		// Four complaints, the first carrying the new one's type; the list shows its text with 暂无
		// and another's reply with its time.
		assertEquals(4, list.getAdapter().getCount());
		Map<?, ?> mine = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("车辆设施", mine.get("TYPE_NAME"));
		assertTrue(Host.shows("书院路站的站牌被树挡住了。"));
		assertTrue(Host.shows("暂无"));
		assertTrue(Host.shows("已核实并对驾驶员进行了安全教育，谢谢监督。"));
		assertTrue(Host.shows("2024-05-08 18:30"));
	}

	@Test
	public void complaintFormSubmitsEvenWhenItsTypesFailToLoad() {
		// With the server down, the form's types cannot load and no type is picked; submitting
		// still runs and ends in 提交失败.
		Host.stopServer();
		try {
			Host.open(MoreAdviceAdviceActivity.class, new Intent());
			Host.type("advice_name", "王女士");
			Host.type("advice_phone", "13812345678");
			Host.type("advice_content", "站牌被树挡住了。");
			Host.tap("提交");
			Host.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 10);
		} finally {
			Host.startServer();
		}
	}

	@Test
	public void complaintFormChecksNameThenPhoneThenContent() {
		MoreAdviceAdviceActivity form = Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		// Each step sets one field and submits; the toasts show the checks run name, phone
		// present, phone format, content, and the first failure is reported.
		String[][] steps = { { "advice_phone", "", "姓名不能为空" }, { "advice_name", "张三", "手机号码不能为空" },
				{ "advice_phone", "23800000000", "手机号码输入有误" }, { "advice_phone", "13800000000", "内容不能为空" } };
		for (String[] step : steps) {
			Host.type(step[0], step[1]);
			Host.tap("提交");
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// No failed check lets the form finish.
		assertFalse(form.isFinishing());
	}

	@Test
	public void tipsListTheThirteenHints() {
		Host.open(MoreTipsActivity.class, new Intent());
		ListView list = Host.view("tips_list");
		// Thirteen hints, under the 小贴士 title.
		assertEquals(13, list.getAdapter().getCount());
		assertTrue(Host.shows("可在输入框中输入线路、站点、地点等任意模糊信息"));
		assertTrue(Host.shows("小贴士"));
	}
}
