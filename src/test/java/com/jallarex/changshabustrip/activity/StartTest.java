/*
 * Walks the start-up path from the splash screen to the home screen: the first-run install of the
 * favourites database and the launcher shortcut, leaving the splash early, the five home tabs, and
 * the update offer for an older installed version. setUp starts the local server and clears the
 * static DataBase.isLoad flag, so each test starts up as if for the first time.
 */
package com.jallarex.changshabustrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.jallarex.changshabustrip.Host;
import com.jallarex.changshabustrip.data.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Jobs 1 and 2: the start path to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.startServer();
		DataBase.isLoad = false;
	}

	@Test
	public void firstStartInstallsFavouritesAndShortcutAndReachesHome() {
		Host.launch();
		assertTrue(Host.current() instanceof WelcomeActivity);
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		assertTrue(new File(DataBase.DATABASE_PATH + DataBase.fvName).exists());
		List<Intent> broadcasts = shadowOf(Host.app()).getBroadcastIntents();
		// The launcher shortcut install is the first broadcast sent on first start.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
	}

	@Test
	public void leavingTheSplashEarlyOpensNoScreenAfterwards() {
		Host.launch();
		Host.back();
		// Waits six seconds of wall time after backing out of the splash, so any delayed jump to
		// home would have happened by then.
		long end = System.currentTimeMillis() + 6000;
		Host.until(() -> System.currentTimeMillis() > end, 10);
		assertNull(Host.current());
	}

	@Test
	public void homeShowsEachOfItsFiveTabs() {
		Host.launch();
		Host.until(() -> Host.current() instanceof MainActivity, 30);
		Host.until(() -> Host.shows("线路查询"), 10);
		// Each pair is a tab label and the title that tab must show. The 线路 tab comes last to
		// return to the starting tab.
		String[][] tabs = { { "站点", "选择乘车站点" }, { "换乘", "公交换乘" }, { "资讯", "新闻资讯" }, { "更多", "更多" }, { "线路", "线路查询" } };
		for (String[] tab : tabs) {
			Host.tap(tab[0]);
			Host.until(() -> Host.view("title") instanceof TextView && ((TextView) Host.view("title")).getText().toString().equals(tab[1]), 10);
		}
	}

	@Test
	public void olderVersionIsOfferedTheUpdateAndDownloadsIt() {
		// Forces the installed version name to 0.9, so the start-up check offers an update.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionName = "0.9";
		Host.launch();
		Host.until(() -> Host.shows("发现新版本，现在更新吗？"), 30);
		Host.tap("确认");
		Host.tap("确定");
		// The download runs in the background, and the install intent appears in Host.external
		// only once the file is saved.
		Host.until(() -> !Host.external.isEmpty(), 30);
		Intent install = Host.external.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "changshabustrip.apk").length() > 0);
	}
}
