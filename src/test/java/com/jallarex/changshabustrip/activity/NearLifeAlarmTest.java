/*
 * Drives the nearby-life map, the emergency call tiles, the photo report form and the survey web
 * page through the UI, the same way a user would. Each test starts the local server, installs a
 * fresh favourites database and empties Host.external, which later assertions read as the intents
 * the app sent outward. The map tests set a location fix by hand and then read back the on-screen
 * AMap markers as "title snippet" strings. The alarm tests check the call, camera and share
 * intents and the input checks. The survey test loads the page with a network and then without
 * one.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.data.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 16 (nearby life), 18 (emergency calls and photo report) and 19 (survey page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearLifeAlarmTest {

	// the 五一广场 stop on the map
	private static final double LAT = 28.192559, LNG = 112.982808;

	@Before
	public void setUp() {
		// Runs before anything else, because later calls such as the survey fetch and the place
		// searches go to this server.
		Host.startServer();
		DataBase.copyFavoriteDataBase(Host.app());
		// Calls and share intents from earlier tests would otherwise stay in the list, and tests
		// that read index 0 would see the wrong intent.
		Host.external.clear();
	}

	/** Home, the 更多 tab, then one of its rows. */
	private static void more(String row) {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.tap("更多");
		Host.tap(row);
	}

	/**
	 * Lists the markers drawn on the activity_map view, each as "title snippet", so a whole map
	 * state can be compared as one string.
	 */
	private static List<String> markers() {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : ((MapView) Host.view("activity_map")).getMap().getMapScreenMarkers()) {
			titles.add(marker.getTitle() + " " + marker.getSnippet());
		}
		return titles;
	}

	@Test
	public void nearLifeShowsPositionFindsPlacesAndMarksCategoryWithinRadius() {
		more("附近生活");
		// The description given with the fix becomes the snippet of the 我的位置 marker, as the next
		// assert shows.
		Host.fix(LAT, LNG, "湖南省 长沙市 芙蓉区 五一广场");
		assertEquals("[我的位置 五一广场]", markers().toString());
		Host.type("et_search", "影城");
		Host.tap("btn_query");
		Host.until(() -> Host.shows("长沙市芙蓉区五一大道120号"), 10);
		Host.tap("五一影城");
		assertEquals("[五一影城 长沙市芙蓉区五一大道120号]", markers().toString());
		Host.tap("我的位置");
		// The chosen place's marker keeps index 0, and 我的位置 is added after it, so my position is
		// read at index 1.
		assertEquals("我的位置 五一广场", markers().get(1));

		Host.tap("周边");
		// Radius index 0 leaves one restaurant, 湘味轩餐厅, on the map.
		Host.item("searchRadius", 0);
		Host.tap("美食");
		Host.tap("餐厅");
		Host.until(() -> Host.current() instanceof MoreNearLifeActivity, 10);
		assertEquals("[湘味轩餐厅 长沙市芙蓉区五一大道88号]", markers().toString());
		// This time no radius is picked, and the same category search marks five places instead of
		// one, with 麓山快餐 last.
		Host.tap("周边");
		Host.tap("美食");
		Host.tap("餐厅");
		Host.until(() -> Host.current() instanceof MoreNearLifeActivity, 10);
		assertEquals(5, markers().size());
		assertTrue(markers().get(4).startsWith("麓山快餐"));
	}

	@Test
	public void aFixWhoseExtrasHoldNoDescriptionShowsMyPositionWithoutText() {
		Host.open(MoreNearLifeActivity.class, new Intent());
		// With a null description the snippet is empty, so only a trailing space follows 我的位置.
		Host.fix(LAT, LNG, null);
		assertEquals("[我的位置 ]", markers().toString());
	}

	@Test
	public void radiusLabelsMapToMetres() {
		int[] found = new int[4];
		for (int i = 0; i < 4; i++) {
			// A fresh search screen for each radius index, started from the fixed point passed as
			// staLonPoint.
			Activity search = Host.open(MoreNearLifeSearchActivity.class,
					new Intent().putExtra("staLonPoint", new LatLonPoint(LAT, LNG)));
			Host.item("searchRadius", i);
			Host.type("et_search1", "超市");
			// The toast count is taken before the tap, so the wait below ends only on a toast
			// raised by this search.
			int toasts = ShadowToast.shownToastCount();
			Host.tap("btn_near1");
			// The search either finishes with a result, or stays open and shows a toast when
			// nothing was found.
			Host.until(() -> search.isFinishing() || ShadowToast.shownToastCount() > toasts, 10);
			Intent result = shadowOf(search).getResultIntent();
			// No result intent means nothing was found in range and counts as 0. Otherwise the
			// count is the number of poiItems sent back.
			found[i] = result == null ? 0 : ((List<PoiItem>) result.getSerializableExtra("poiItems")).size();
		}
		// 超市 at 1.3, 2.1, 4.9 and 6.6 km (and one at 11 km)
		assertEquals("[0, 1, 3, 4]", java.util.Arrays.toString(found));
	}

	@Test
	public void emergencyTilesCallTheirNumbers() {
		more("应急报警");
		// The tiles are tapped in this order, and the dialed numbers must come back in the same
		// order.
		for (String tile : new String[] { "匪警", "交通事故", "火警", "急救" }) {
			Host.tap(tile);
			Host.tap("呼叫");
		}
		List<String> calls = new ArrayList<String>();
		for (Intent call : Host.external) {
			assertEquals(Intent.ACTION_CALL, call.getAction());
			calls.add(call.getData().toString());
		}
		assertEquals("[tel:110, tel:122, tel:119, tel:120]", calls.toString());
	}

	@Test
	public void photoReportSendsFieldsAndTwoAlbumPhotos() throws Exception {
		// Seeds three album photos, so the grid positions 0 and 2 picked below exist.
		Host.photos(3);
		more("应急报警");
		Host.tap("拍照报警");
		Host.type("alarm_line", "1路");
		Host.type("alarm_car", "湘A12345");
		Host.type("alarm_place", "五一广场");
		Host.type("alarm_content", "车上有人打架");
		Host.type("alarm_phone", "13800138000");
		Host.tap("添加照片");
		Host.tap("相册");
		Host.item("photo_gridview", 0);
		Host.item("photo_gridview", 2);
		Host.tap("确定(2)");
		Host.tap("发送");
		// The first outward intent wraps the real send in EXTRA_INTENT, so the send is unwrapped
		// from there.
		Intent send = Host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("线路：1路\n车牌号：湘A12345\n地点：五一广场\n内容：车上有人打架\n联系电话：13800138000",
				send.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> photos = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, photos.size());
		// Grid position 2 is the file IMG_3.png, so the second attached URI comes from the third
		// seeded photo.
		assertTrue(photos.get(1).toString().endsWith("/DCIM/Camera/IMG_3.png"));
	}

	@Test
	public void reportNeedsContentAndMobilePhoneAndTakesAtMostNinePhotos() throws Exception {
		Host.photos(10);
		Host.open(MoreAlarmPhotoGraphActivity.class, new Intent());
		Host.type("alarm_phone", "13800138000");
		// An empty content field is reported first, even though the phone number is valid.
		Host.tap("发送");
		assertEquals("报警内容不能为空", ShadowToast.getTextOfLatestToast());
		Host.type("alarm_content", "车上有人打架");
		// A landline-style number fails the mobile check, and neither failed send puts an intent
		// into Host.external.
		Host.type("alarm_phone", "0731123");
		Host.tap("发送");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.external.isEmpty());

		Host.tap("添加照片");
		Host.tap("拍照");
		Intent camera = Host.external.get(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its photo to a URI from the app's own FileProvider authority.
		assertEquals("com.jallarex.changshabustrip.fileprovider",
				((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		Host.tap("添加照片");
		Host.tap("相册");
		for (int i = 0; i < 10; i++) {
			Host.item("photo_gridview", i);
		}
		// Ten selections are refused with a toast, and the bottom grid of attached photos holds
		// nine.
		Host.tap("确定(10)");
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, Host.<android.widget.GridView>view("gl_bottom").getAdapter().getCount());
	}

	@Test
	public void surveyPageOpensFromTheServerOrSaysNoNetwork() throws Exception {
		more("问卷调查");
		assertEquals(MainActivity.RESEARCH_URL, shadowOf((WebView) Host.view("research_webView")).getLastLoadedUrl());
		// Reads the same URL from the local server to confirm that it serves the survey page.
		try (InputStream page = new URL(MainActivity.RESEARCH_URL).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("长沙公交乘客满意度调查"));
		}
		Host.back();
		ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
		// With no active network reported, reopening the survey screen shows the no-network
		// message instead of loading the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.open(MoreResearchActivity.class, new Intent());
		Host.find("网络不可用，无法打开问卷调查");
	}
}
