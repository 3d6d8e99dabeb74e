package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.NewsOrder;
import com.jallarex.changshabustrip.entity.RunLine;
import com.jallarex.changshabustrip.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12: news list, banner, article page, line subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		Host.startServer();
		DataBase.isLoad = false;
		LsBasicData.base_runLine = null;
		new File(DataBase.DATABASE_PATH + DataBase.fvName).delete();
		DataBase.copyFavoriteDataBase(Host.app());
	}

	/** The news tab opened on its own, waited until its list shows. */
	private static NewsActivity openNews() {
		NewsActivity news = Host.open(NewsActivity.class, new Intent());
		Host.until(() -> rows() > 0, 20);
		return news;
	}

	private static int rows() {
		ListView list = Host.view("news_list");
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row of the news with this title, as the list draws it. */
	private static View row(String title) {
		ListView list = Host.view("news_list");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.news_title)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	private static boolean marked(String title) {
		ImageView dot = (ImageView) row(title).findViewById(R.id.news_point);
		return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_focus;
	}

	/** LsBasicData.base_runLine filled the way tab 线路 fills it. */
	private static void loadLines() {
		String s = HttpUtil.post(MainActivity.QUERY_LINEBYLINENAME + "?linename=&isused=1", null);
		LsBasicData.ListForRunLine(HttpUtil.getListForJson(s));
	}

	private static void waitToast(String text) {
		Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	@Test
	public void newsTabShowsListAndBannerWithImages() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("资讯");
		Host.until(() -> rows() == 12, 20);
		assertTrue(Host.shows("新闻资讯"));
		ViewPager pager = Host.view("viewPager_traffic");
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) Host.view("gallery_point_linear")).getChildCount());
		Host.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() > 0;
		}, 20);
		// banners of news 3, 7, 1 and 2; the title follows the page shown
		String[] titles = { "1路首班车时间调整", "102路延长运营时间", "长沙公交实时查询服务上线", "五一假期公交运营安排" };
		assertEquals(titles[pager.getCurrentItem()], ((TextView) Host.view("image_title")).getText().toString());
		// the images are kept for the next start
		assertTrue(new File(Environment.getExternalStorageDirectory(), "gpsdownload/banner3.png").length() > 0);
	}

	@Test
	public void listRowOpensArticlePageAndComesBackMarkedRead() {
		openNews();
		assertFalse(marked("1路湘江中路站临时迁移"));
		Host.tap("1路湘江中路站临时迁移");
		assertTrue(Host.current() instanceof NewsDetailActivity);
		assertTrue(Host.shows("资讯详情"));
		String url = shadowOf((WebView) Host.view("details_webView1")).getLastLoadedUrl();
		assertEquals(MainActivity.IP + "/news/detail?id=4", url);
		String page = HttpUtil.post(url, null);
		assertTrue(page.contains("1路湘江中路站临时迁移") && page.contains("因道路施工"));
		Host.back();
		Host.until(() -> Host.current() instanceof NewsActivity && marked("1路湘江中路站临时迁移"), 20);
		assertFalse(marked("2路新增空调车"));
	}

	@Test
	public void bannerImageOpensItsArticleAndReadMarksComeFromTheDatabase() {
		DataBase.addNewsReaded(Host.app(), "12");
		openNews();
		// marks follow news_readed by id: only news 12 so far
		assertTrue(marked("文明乘车倡议"));
		assertFalse(marked("1路首班车时间调整"));
		ViewPager pager = Host.view("viewPager_traffic");
		Host.until(() -> pager.getChildCount() > 0, 20);
		pager.getChildAt(0).performClick();
		Host.settle();
		assertTrue(Host.current() instanceof NewsDetailActivity);
		assertEquals(MainActivity.IP + "/news/detail?id=3",
				shadowOf((WebView) Host.view("details_webView1")).getLastLoadedUrl());
		Host.tap("btn_back");
		Host.until(() -> Host.current() instanceof NewsActivity && marked("1路首班车时间调整"), 20);
		assertTrue(marked("文明乘车倡议"));
		assertEquals(2, DataBase.queryNewsReaded(Host.app()).size());
	}

	@Test
	public void subscribingToALineAsksTheListForItsNews() {
		loadLines();
		openNews();
		Host.tap("btn_right");
		assertTrue(Host.current() instanceof NewsOrderDialogActivity);
		Host.tap("1路");
		waitToast("订阅成功");
		assertEquals("1", DataBase.queryNewsOrder(Host.app(), "").get(0).getID());
		Host.back();
		// no-line news (6) plus 1路's news 3 and 4
		Host.until(() -> Host.current() instanceof NewsActivity && rows() == 8, 20);
		assertNotNull(row("1路湘江中路站临时迁移"));
		assertNull(row("2路新增空调车"));
	}

	@Test
	public void unsubscribingBringsBackTheWholeList() {
		NewsOrder order = new NewsOrder();
		order.setID("1");
		order.setORDERNEWS("1路");
		DataBase.addNewsOrder(Host.app(), order);
		loadLines();
		openNews();
		assertEquals(8, rows());
		Host.tap("btn_right");
		Host.tap("1路");
		waitToast("取消订阅成功");
		assertNull(DataBase.queryNewsOrder(Host.app(), ""));
		Host.back();
		Host.until(() -> Host.current() instanceof NewsActivity && rows() == 12, 20);
	}

	@Test
	public void subscriptionRowsFollowNewsOrderAndAFailedRequestChangesNothing() {
		// without the lines from tab 线路 the list stays empty
		Host.open(NewsOrderDialogActivity.class, new Intent());
		assertNull(((ListView) Host.view("ls_newsorder_dialog")).getAdapter());
		Host.back();

		loadLines();
		RunLine unknown = new RunLine();
		unknown.setID(999);
		unknown.setLINENO("999路");
		List<RunLine> lines = new ArrayList<RunLine>(List.of(LsBasicData.base_runLine));
		lines.add(unknown);
		LsBasicData.base_runLine = lines.toArray(new RunLine[0]);
		Host.open(NewsOrderDialogActivity.class, new Intent());
		Host.tap("10路");
		waitToast("订阅成功");
		ListView list = Host.view("ls_newsorder_dialog");
		for (int i = 0; i < LsBasicData.base_runLine.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean on = LsBasicData.base_runLine[i].getLINENO().equals("10路");
			assertEquals(String.valueOf(on), ((TextView) row.findViewById(R.id.img_isshow)).getText().toString());
			int left = shadowOf(row.findViewById(R.id.img_order).getBackground()).getCreatedFromResId();
			int right = shadowOf(row.findViewById(R.id.img_order2).getBackground()).getCreatedFromResId();
			assertEquals(on ? R.drawable.rss : R.drawable.addrss, left);
			assertEquals(on ? R.drawable.addrss : R.drawable.rss, right);
		}
		// the server refuses an unknown line: no local record
		Host.tap("999路");
		waitToast("订阅失败");
		assertEquals(1, DataBase.queryNewsOrder(Host.app(), "").size());
	}
}
