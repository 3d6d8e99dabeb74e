package com.jallarex.changshabustrip;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amap.api.maps2d.MapView;
import com.jallarex.changshabustrip.activity.WelcomeActivity;
import com.amap.api.maps2d.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The README's start: runs the bus server replacement and the app in its host, Robolectric, shows the
 * splash and then the home screen, and takes a user's commands from standard input. Kept out of the
 * test run by its name. With -Dlaunch.script=FILE it reads the commands from that file instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private static final String HELP = "命令: tap <文字或id> | long <文字或id> | item <id> <行号> | type <id> <文字> | back | wait [秒] | show | png [文件] | fix <纬度> <经度> [地址] | photos [张数] | scan <二维码文字> | touch <id> <横向比例> <纵向比例> | swipe <id> [left|right] | quit";

	public static void main(String[] args) {
		if (System.getProperty("bus.server") == null) {
			System.setProperty("bus.server", "http://localhost:38800");
		}
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private int shots;
	private int toasts;

	@Test
	public void session() throws Exception {
		Host.startServer();
		Host.launch();
		show();
		Host.until(() -> !(Host.current() instanceof WelcomeActivity) || Host.shows("发现新版本"), 60);
		Host.settle();
		show();
		System.out.println(HELP);
		String script = System.getProperty("launch.script", "");
		BufferedReader in = new BufferedReader(new InputStreamReader(
				script.isEmpty() ? System.in : new FileInputStream(script), StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!script.isEmpty()) {
				System.out.println("> " + line);
			}
			String[] words = line.trim().split("\\s+", 3);
			try {
				switch (words[0]) {
				case "tap":
					Host.tap(rest(line, 1));
					break;
				case "long":
					Host.longTap(rest(line, 1));
					break;
				case "item":
					Host.item(words[1], Integer.parseInt(words[2]));
					break;
				case "type":
					Host.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "back":
					Host.back();
					break;
				case "wait":
					Host.settle(words.length > 1 ? (long) (Double.parseDouble(words[1]) * 1000) : 2000);
					break;
				case "show":
					break;
				case "png":
					Host.screenshot(new File(words.length > 1 ? words[1] : "target/screen-" + (++shots) + ".png"));
					continue;
				case "fix":
					String[] fix = rest(line, 1).split("\\s+", 3);
					Host.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix.length > 2 ? fix[2] : null);
					break;
				case "photos":
					Host.photos(words.length > 1 ? Integer.parseInt(words[1]) : 2);
					break;
				case "scan":
					Host.scan(rest(line, 1));
					break;
				case "touch":
					String[] at = line.trim().split("\\s+");
					Host.touch(at[1], Float.parseFloat(at[2]), Float.parseFloat(at[3]));
					break;
				case "swipe":
					Host.swipe(words[1], words.length < 3 || !"right".equals(words[2]));
					break;
				case "quit":
					return;
				case "":
					continue;
				default:
					System.out.println(HELP);
					continue;
				}
			} catch (AssertionError | RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			show();
			if (Host.current() == null) {
				return;
			}
		}
	}

	private static String rest(String line, int words) {
		return line.trim().split("\\s+", words + 1)[words];
	}

	private void show() throws Exception {
		if (Host.current() == null) {
			System.out.println("== 程序已退出");
			return;
		}
		System.out.println("== " + Host.current().getClass().getSimpleName());
		for (String text : Host.texts()) {
			System.out.println("  " + text);
		}
		showUndrawn(Host.current().getWindow().getDecorView());
		for (int i = toasts; i < ShadowToast.shownToastCount(); i++) {
			System.out.println("  (提示) " + ShadowToast.getTextOfLatestToast());
		}
		toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < Host.external.size(); i++) {
			System.out.println("  (交给其他程序) " + Host.external.get(i));
		}
		Host.external.clear();
		File png = new File("target/screen-" + (++shots) + ".png");
		Host.screenshot(png);
		System.out.println("  (截图) " + png);
	}

	/** What the stand-ins hold but don't draw: a map's markers (in the order added, * = info window open) and a web view's page. */
	private static void showUndrawn(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof MapView) {
			List<Marker> markers = ((MapView) view).getMap().getMapScreenMarkers();
			for (int i = 0; i < markers.size(); i++) {
				Marker marker = markers.get(i);
				System.out.println("  (地图标记" + (i + 1) + (marker.isInfoWindowShown() ? "*" : "") + ") " + marker.getTitle() + " " + marker.getSnippet());
			}
		}
		if (view instanceof WebView) {
			System.out.println("  (网页) " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showUndrawn(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
