/*
 * Covers the news tab: its list and rotating banner, the article page, the read marks stored in
 * the favourites database, and line subscriptions that narrow the list. setUp clears the static
 * loaded flag and the cached line list, and deletes the favourites database file before copying it
 * again, so read marks and subscriptions start empty in every test. The helpers find list rows by
 * title and build each row through the adapter, so a row can be checked even when it is not on
 * screen. Subscriptions change the list only when the news screen is created again.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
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
import com.jallarex.changshabustrip.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Jobs 11 and 12: news list, banner, article page, line subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		Host.startServer();
		// These statics outlive a single test, so they are reset here or the data a previous test
		// loaded would be reused.
		DataBase.isLoad = false;
		LsBasicData.base_runLine = null;
		// Deleting the file first forces the copy below to install a clean database, with no read
		// news and no subscriptions.
		new File(DataBase.DATABASE_PATH + DataBase.fvName).delete();
		DataBase.copyFavoriteDataBase(Host.app());
	}

	/** The news tab opened on its own, waited until its list shows. */
	private static NewsActivity openNews() {
		NewsActivity news = Host.open(NewsActivity.class, new Intent());
		// The list loads from the server after the screen opens, so the helper returns only after
		// at least one row exists.
		Host.until(() -> rows() > 0, 20);
		return news;
	}

	private static int rows() {
		ListView list = Host.view("news_list");
		// Before the first load the adapter is null, and this counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row of the news with this title, as the list draws it. */
	private static View row(String title) {
		ListView list = Host.view("news_list");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row with a null convertView, so this works whatever the ListView has
			// laid out. It returns null when no title matches.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.news_title)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	private static boolean marked(String title) {
		ImageView dot = (ImageView) row(title).findViewById(R.id.news_point);
		// A row counts as marked read when its dot image was created from dot_focus.
		return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_focus;
	}

	/** LsBasicData.base_runLine filled the way tab 线路 fills it. */
	private static void loadLines() {
		// Asks for all in-use lines with an empty line name, then fills LsBasicData.base_runLine
		// the way the 线路 tab does. This matters because this test opens the news screen on its
		// own, without the home screen.
		String s = HttpUtil.post(MainActivity.QUERY_LINEBYLINENAME + "?linename=&isused=1", null);
		LsBasicData.ListForRunLine(HttpUtil.getListForJson(s));
	}

	private static void waitToast(String text) {
		Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	@Test
	public void bannerRotationStopsWhenTheScreenCloses() {
		NewsActivity news = openNews();
		Handler rotation = ReflectionHelpers.getField(news, "switchHandler");
		// Message 100 is the pending banner switch. The wait makes sure rotation has started
		// before the screen closes.
		Host.until(() -> rotation.hasMessages(100), 20);
		Host.back();
		// Closing the screen must remove the pending switch, so no rotation message is left
		// behind.
		assertFalse(rotation.hasMessages(100));
	}

	@Test
	public void newsTabShowsListAndBannerWithImages() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("资讯");
		// All 12 news items show when no line is subscribed.
		Host.until(() -> rows() == 12, 20);
		assertTrue(Host.shows("新闻资讯"));
		ViewPager pager = Host.view("viewPager_traffic");
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) Host.view("gallery_point_linear")).getChildCount());
		// Waits until every banner page has its image drawable, and at least one page exists.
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
		// Whatever page the rotation has reached, the caption must match the title of that page's
		// news.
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
		assertEquals(MainActivity.IP + "/news/detail?id=4", shadowOf((WebView) Host.view("details_webView1")).getLastLoadedUrl());
		Host.back();
		assertTrue(Host.current() instanceof NewsActivity);
		// The found title's grandparent is the row view, and the row holds the read dot.
		ImageView dot = (ImageView) ((View) Host.find("1路湘江中路站临时迁移").getParent().getParent()).findViewById(R.id.news_point);
		assertEquals(R.drawable.dot_focus, shadowOf(dot.getDrawable()).getCreatedFromResId());
		assertEquals(1, DataBase.queryNewsReaded(Host.app()).size());
	}

	@Test
	public void bannerImageOpensItsArticleAndReadMarksComeFromTheDatabase() {
		// Marks news 12 as read before the screen opens, so the marks must come from the database
		// and not from taps.
		DataBase.addNewsReaded(Host.app(), "12");
		openNews();
		// marks follow news_readed by id: only news 12 so far
		assertTrue(marked("文明乘车倡议"));
		assertFalse(marked("1路首班车时间调整"));
		ViewPager pager = Host.view("viewPager_traffic");
		Host.until(() -> pager.getChildCount() > 0, 20);
		// The first banner page belongs to news 3, as the opened article URL shows.
		pager.getChildAt(0).performClick();
		Host.settle();
		assertTrue(Host.current() instanceof NewsDetailActivity);
		assertEquals(MainActivity.IP + "/news/detail?id=3",
				shadowOf((WebView) Host.view("details_webView1")).getLastLoadedUrl());
	}

	@Test
	public void subscribingToALineAsksTheListForItsNewsWhenTheTabIsPickedAgain() {
		Host.launch();
		// Waits for the line times on the home screen, so the line list is loaded before the
		// subscription dialog opens.
		Host.until(() -> Host.current() instanceof MainActivity && Host.shows("夏6:30-22:00"), 30);
		Host.tap("资讯");
		Host.until(() -> rows() == 12, 20);
		Host.tap("btn_right");
		assertTrue(Host.current() instanceof NewsOrderDialogActivity);
		Host.tap("1路");
		waitToast("订阅成功");
		// The subscription is stored under line id 1.
		assertEquals("1", DataBase.queryNewsOrder(Host.app(), "").get(0).getID());
		Host.back();
		Host.tap("线路");
		// Going to another tab and back creates the news list again with the subscription applied.
		// Without that switch, the list keeps its 12 rows.
		Host.tap("资讯");
		// no-line news (6) plus 1路's news 3 and 4
		Host.until(() -> rows() == 8, 20);
		assertNotNull(row("1路湘江中路站临时迁移"));
		assertNull(row("2路新增空调车"));
	}

	@Test
	public void unsubscribingBringsBackTheWholeList() {
		NewsOrder order = new NewsOrder();
		order.setID("1");
		order.setORDERNEWS("1路");
		// Seeds a subscription to 1路 directly, so the list opens already narrowed to 8 rows.
		DataBase.addNewsOrder(Host.app(), order);
		loadLines();
		openNews();
		assertEquals(8, rows());
		Host.tap("btn_right");
		Host.tap("1路");
		waitToast("取消订阅成功");
		// With no subscriptions left, the query returns null and not an empty list.
		assertNull(DataBase.queryNewsOrder(Host.app(), ""));
		Host.back();
		// picking the tab again creates the list afresh
		openNews();
		assertEquals(12, rows());
	}
}
