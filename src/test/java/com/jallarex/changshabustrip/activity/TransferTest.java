/*
 * Tests transfer planning on the 换乘 tab: place suggestions, swapping, querying, paging through
 * plan details, and saving or removing plans in the favourites database. A place counts as chosen
 * only when it is picked from the suggestion list. Typing after a pick makes the query find
 * nothing. The detail tests build AMap BusPath objects by hand, to check the per-ride stop counts,
 * the summary line and the direct or walk-only wording without any server route.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;
import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.ChangeLineAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.TravelPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: transfer planning on tab 换乘. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	private static final String START = "txt_bus_choose_transfer_start_station_input";
	private static final String END = "txt_bus_choose_transfer_end_station_input";

	@Before
	public void setUp() {
		Host.startServer();
	}

	private static String text(String key) {
		return ((TextView) Host.view(key)).getText().toString();
	}

	/** Types into a field and picks the first suggestion once the given one shows. */
	private static void pick(String field, String typed, String shown) {
		// The suggestion waited for need not be row 0. Here waiting for 溁湾镇洗衣店 still picks
		// 溁湾镇(公交站), the first row.
		Host.type(field, typed);
		Host.until(() -> Host.shows(shown), 10);
		Host.item("list_station", 0);
	}

	@Test
	public void userPicksPlacesSwapsQueriesPagesThePlansAndSavesThem() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("换乘");
		pick(START, "汽车东站", "汽车东站(公交站)");
		pick(END, "溁湾镇", "溁湾镇洗衣店");
		// Swapping moves both picked places, and both stay picked, so the query can run right
		// after.
		Host.tap("交换");
		assertEquals("溁湾镇(公交站)", text(START));
		assertEquals("汽车东站(公交站)", text(END));
		Host.tap("查询");
		Host.until(() -> Host.shows("10路→102路"), 20);
		assertTrue(Host.shows("1路→102路"));
		Host.item("list_buspath", 0);
		Host.until(() -> Host.shows("方案1"), 10);
		// Opening a plan from the list shows its detail page, with the transfers, distance and
		// total stops.
		assertEquals("换乘1次/距离约11.6公里/共11站", text("text_msg"));
		Host.swipe("change_viewPager", true);
		assertEquals("方案2", text("title"));
		assertEquals("换乘1次/距离约14.3公里/共12站", text("text_msg"));
		Host.back();
		Host.tap("收藏");
		assertTrue(Host.shows("已收藏"));
		// Saved plans are looked up by the start and end names joined with a comma, in their
		// swapped order.
		assertEquals(1, DataBase.queryTravelPlan(Host.app(), "溁湾镇(公交站),汽车东站(公交站)").size());
	}

	@Test
	public void aPlaceEditedAfterItsPickIsNotQueriedAndAStaleSuggestionStillPicks() {
		Host.open(StationStationActivity1.class, new Intent());
		pick(START, "汽车东站", "汽车东站(公交站)");
		pick(END, "溁湾镇", "溁湾镇洗衣店");
		// Editing the start after its pick means the query finds nothing and the screen stays
		// open.
		Host.type(START, "汽车东");
		Host.tap("查询");
		assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.current() instanceof StationStationActivity1);
		// the rows of "汽车东" stay shown when "无此地" finds nothing
		Host.type(START, "无此地");
		// No suggestions come back for 无此地, so the 汽车东 rows stay, and row 0 picks 汽车东站(公交站) again.
		// The query then goes ahead.
		Host.item("list_station", 0);
		assertEquals("汽车东站(公交站)", text(START));
		Host.tap("查询");
		Host.until(() -> Host.current() instanceof TravelPlanFavActivity, 10);
	}

	@Test
	public void queryWithoutAPickedStartOrEndGivesTheScreensPrompt() {
		Host.open(StationStationActivity1.class, new Intent());
		Host.tap("查询");
		assertEquals("请输入起点站", ShadowToast.getTextOfLatestToast());
		Host.type(START, "桐梓坡");
		Host.tap("查询");
		assertEquals("请输入终点站", ShadowToast.getTextOfLatestToast());
		// Typed but unpicked names pass the empty-field prompts and then fail with the no-data
		// toast.
		Host.type(END, "汽车东站");
		Host.tap("查询");
		assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.current() instanceof StationStationActivity1);
	}

	private static BusStep ride(String walkTo, String line, int stops, String arrival) {
		// A null walkTo gives a step with no walk, and a null line gives a walk-only step.
		RouteBusWalkItem walk = walkTo == null ? null
				: new RouteBusWalkItem(new ArrayList<WalkStep>(Arrays.asList(new WalkStep("步行到达" + walkTo, 120))));
		return new BusStep(walk, line == null ? null : new RouteBusLineItem(line, stops, new BusStationItem(arrival)));
	}

	@Test
	public void eachRideRowCountsItsOwnLineAndTheSummaryTheWholePlan() {
		DataBase.copyFavoriteDataBase(Host.app());
		List<BusPath> paths = new ArrayList<BusPath>();
		// Plan 1 rides 1路 for 5 stops, then 2路 for 7 stops, then walks, over 8450 m. Its summary
		// shows 1 transfer, 12 stops in total and 8.4 km.
		paths.add(new BusPath(Arrays.asList(ride("甲站", "1路(甲站--乙站)", 5, "乙站"), ride(null, "2路(乙站--丙站)", 7, "丙站"),
				ride("目的地", null, 0, null)), 8450));
		// A plan with only a walk is summarised as 步行.
		paths.add(new BusPath(Arrays.asList(ride("目的地", null, 0, null)), 0));
		// A single ride is summarised as 直达. Its 5120 m shows as 5.1 km.
		paths.add(new BusPath(Arrays.asList(ride("甲站", "3路", 4, "丙站")), 5120));
		Intent intent = new Intent().putExtra("buspth", (Serializable) paths).putExtra("beg", "甲").putExtra("ovr", "丙")
				.putExtra("begLat", 28.2).putExtra("begLng", 112.9).putExtra("ovrLat", 28.3).putExtra("ovrLng", 113.0)
				.putExtra("position", 0);
		Host.open(ChangeInsideActivity.class, intent);
		// Each ride row counts only its own line's stops, and the part of the line name in
		// brackets is dropped.
		assertTrue(Host.shows("乘坐  1路 公交车 (共5)站"));
		assertTrue(Host.shows("乘坐  2路 公交车 (共7)站"));
		assertFalse(Host.shows("(共12)站"));
		assertEquals("换乘1次/距离约8.4公里/共12站", text("text_msg"));
		Host.swipe("change_viewPager", true);
		assertEquals("步行", text("text_msg"));
		Host.swipe("change_viewPager", true);
		assertEquals("直达/距离约5.1公里/共4站", text("text_msg"));
		assertTrue(Host.shows("乘坐  3路 公交车 (共4)站"));
		ChangeLineAdapter rows = new ChangeLineAdapter(Host.app());
		rows.updateAdapter(paths);
		// A line name with no brackets is shown unchanged in the list row.
		View row = rows.getView(2, null, null);
		assertEquals("3路", ((TextView) row.findViewById(R.id.tv_bus_transfer_online_content)).getText().toString());
	}

	@Test
	public void tappingASavedPlanAgainRemovesIt() {
		DataBase.copyFavoriteDataBase(Host.app());
		TravelPlan plan = new TravelPlan();
		plan.setID("1");
		plan.setSTARTSTATIONNAME("桐梓坡(公交站)");
		plan.setENDSTATIONNAME("汽车东站(公交站)");
		// Saves the plan before the screen opens. Flag 2 opens the favourites screen for this
		// start and end, so it shows as already saved.
		DataBase.addTravelPlan(Host.app(), plan);
		Intent intent = new Intent().putExtra("beg", "桐梓坡(公交站)").putExtra("ovr", "汽车东站(公交站)")
				.putExtra("begLat", 28.208559).putExtra("begLng", 112.930808).putExtra("ovrLat", 28.216559)
				.putExtra("ovrLng", 113.045808).putExtra("flag", 2);
		Host.open(TravelPlanFavActivity.class, intent);
		assertEquals("乘车方案收藏", text("title"));
		Host.until(() -> Host.shows("1路→102路"), 20);
		Host.tap("已收藏");
		assertEquals("收藏", text("btn_right"));
		// A second tap deletes the saved row, and the lookup then returns null.
		assertNull(DataBase.queryTravelPlan(Host.app(), "桐梓坡(公交站),汽车东站(公交站)"));
	}
}
