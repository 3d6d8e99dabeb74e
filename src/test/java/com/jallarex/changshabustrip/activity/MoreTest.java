package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.jallarex.changshabustrip.Host;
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
		Host.startServer();
	}

	private static List<Marker> markers() {
		return ((MapView) Host.view("activity_map")).getMap().getMapScreenMarkers();
	}

	@Test
	public void rechargePointsAreGroupedAndOneOpensOnTheMap() {
		Host.open(MoreRechangePoint.class, new Intent());
		Host.until(() -> Host.shows("芙蓉中路芙蓉广场公交服务中心"), 10);
		Host.tap("芙蓉中路芙蓉广场公交服务中心");
		assertTrue(Host.current() instanceof MoreRechangePointMapActivity);
		List<Marker> markers = markers();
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
		List<Map<String, Object>> all = HttpUtil.getListForJson(HttpUtil.post(MainActivity.QUERY_ICARD_RECHANGEPOINT, null));
		String[] groups = { "公交IC卡充值点", "手机公交充值点" };
		int count = 0;
		for (int g = 0; g < groups.length; g++) {
			assertEquals(groups[g], list.getExpandableListAdapter().getGroup(g));
			assertTrue(list.isGroupExpanded(g));
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++, count++) {
				Map<?, ?> point = (Map<?, ?>) list.getExpandableListAdapter().getChild(g, c);
				assertEquals(g == 0, "公交IC卡充值点".equals(point.get("TYPE")));
			}
		}
		assertEquals(all.size(), count);
	}

	@Test
	public void complaintIsSubmittedAndReadBackWithItsReplyState() {
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "demo0001");
		Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		Host.type("advice_name", "王女士");
		Host.type("advice_phone", "1381234");
		Host.type("advice_content", "书院路站的站牌被树挡住了。");
		Host.item("advice_type", 2);
		Host.tap("提交");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.current() instanceof MoreAdviceAdviceActivity);
		Host.type("advice_phone", "13812345678");
		Host.tap("提交");
		Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(Host.current() instanceof MoreAdviceAdviceActivity);

		Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		Host.tap("查看回复");
		assertTrue(Host.current() instanceof MoreAdviceViewActivity);
		ListView list = Host.view("advicereply_list");
		Host.until(() -> list.getAdapter() != null, 10);
		assertEquals(4, list.getAdapter().getCount());
		Map<?, ?> mine = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("车辆设施", mine.get("TYPE_NAME"));
		assertTrue(Host.shows("书院路站的站牌被树挡住了。"));
		assertTrue(Host.shows("暂无"));
		assertTrue(Host.texts().toString(), Host.shows("已核实并对驾驶员进行了安全教育，谢谢监督。"));
		assertTrue(Host.shows("2024-05-08 18:30"));
	}

	@Test
	public void complaintFormChecksNameThenPhoneThenContent() {
		MoreAdviceAdviceActivity form = Host.open(MoreAdviceAdviceActivity.class, new Intent());
		Host.until(() -> Host.shows("服务投诉"), 10);
		String[][] steps = { { "advice_phone", "", "姓名不能为空" }, { "advice_name", "张三", "手机号码不能为空" },
				{ "advice_phone", "23800000000", "手机号码输入有误" }, { "advice_phone", "13800000000", "内容不能为空" } };
		for (String[] step : steps) {
			Host.type(step[0], step[1]);
			Host.tap("提交");
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(form.isFinishing());
	}

	@Test
	public void tipsListTheThirteenHints() {
		Host.open(MoreTipsActivity.class, new Intent());
		ListView list = Host.view("tips_list");
		assertEquals(13, list.getAdapter().getCount());
		assertTrue(Host.shows("可在输入框中输入线路、站点、地点等任意模糊信息"));
		assertTrue(Host.shows("小贴士"));
	}
}
