package com.jallarex.changshabustrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import busserver.BusServer;

import com.sun.net.httpserver.HttpServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Drives the app under Robolectric as a user does: starts the manifest's LAUNCHER activity, follows the
 * activities it starts and their results, taps, types and reads what the screen shows. Used by the
 * tests and by AppLauncher.
 */
public class Host {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private static final List<Entry> stack = new ArrayList<Entry>();
	/** Intents the app handed to other apps (dialer, installer, camera, chooser ...), oldest first. */
	public static final List<Intent> external = new ArrayList<Intent>();

	private static HttpServer server;

	/** Starts the bus server replacement on the port that bus.server names, once per JVM. */
	public static void startServer() {
		try {
			server = BusServer.start(URI.create(System.getProperty("bus.server")).getPort());
		} catch (BindException e) {
			// already running
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the bus server replacement, so that every request to it fails until startServer. */
	public static void stopServer() {
		server.stop(0);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the LAUNCHER activity and runs until the screen settles. */
	public static Activity launch() {
		stack.clear();
		external.clear();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		push(main, -1);
		return current();
	}

	/** Opens one screen directly, as if another screen had started it. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		push(intent.setClass(app(), cls), -1);
		settle();
		return cls.cast(current());
	}

	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	private static void push(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for two seconds of app time. */
	public static void settle() {
		settle(2000);
	}

	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	/** Runs the looper until the condition holds; fails after the given seconds of real time. */
	public static void until(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen did not reach the expected state; it shows: " + texts());
			}
			step();
		}
	}

	private static void step() {
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
		followStarts();
		removeFinished();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void followStarts() {
		IntentForResult started;
		while ((started = shadowOf(app()).getNextStartedActivityForResult()) != null) {
			shadowOf(app()).getNextStartedActivity();
			Intent intent = started.intent;
			if (intent.getComponent() == null) {
				ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
				if (info != null && info.activityInfo.packageName.equals(app().getPackageName())) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				}
			}
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
				push(intent, started.requestCode);
			} else {
				external.add(intent);
			}
		}
	}

	private static void removeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			entry.controller.pause().stop().destroy();
			if (top && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
				below.restart();
				if (entry.requestCode >= 0) {
					shadowOf(below.get()).callOnActivityResult(entry.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				below.resume();
			}
		}
	}

	/** The showing dialogs, newest first, then the current screen. */
	private static List<View> roots() {
		List<View> roots = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	private static void collect(View view, List<View> out) {
		if (!view.isShown()) {
			return;
		}
		out.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private static List<View> shownViews() {
		List<View> views = new ArrayList<View>();
		for (View root : roots()) {
			collect(root, views);
		}
		return views;
	}

	private static String idName(View view) {
		try {
			return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The first shown view whose id name or text is the key, dialogs first. */
	public static View find(String key) {
		for (View view : shownViews()) {
			if (key.equals(idName(view)) || view instanceof TextView
					&& key.equals(((TextView) view).getText().toString().trim())) {
				return view;
			}
		}
		throw new AssertionError("no \"" + key + "\" on the screen; it shows: " + texts());
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(String key) {
		return (T) find(key);
	}

	/** Taps a view: a list row through its list, anything else through its own click. */
	public static void tap(String key) {
		View view = find(key);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		settle();
	}

	/** Long-presses a view: a list row through its list's long-click listener. */
	public static void longTap(String key) {
		View view = find(key);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.isLongClickable()) {
				v.performLongClick();
				break;
			}
		}
		settle();
	}

	/** Picks row n of a list or spinner, or of the list on a pager's current page. */
	public static void item(String key, int position) {
		View view = find(key);
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			for (int i = 0; i < pager.getChildCount(); i++) {
				if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
					view = pager.getChildAt(i);
				}
			}
		}
		AdapterView<?> list = (AdapterView<?>) view;
		if (list instanceof Spinner) {
			list.setSelection(position);
		} else {
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (row == null) {
				row = list.getAdapter().getView(position, null, list);
			}
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	public static void type(String key, String text) {
		EditText edit = view(key);
		edit.setText(text);
		settle(500);
	}

	/** Back: closes the top dialog, else presses back on the screen. */
	public static void back() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				dialogs.get(i).cancel();
				settle();
				return;
			}
		}
		current().onBackPressed();
		settle();
	}

	/** What the screen shows: the shown texts, dialogs first. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View view : shownViews()) {
			if (view instanceof TextView) {
				String text = ((TextView) view).getText().toString().trim();
				if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
					text = "[" + ((EditText) view).getHint() + "]";
				}
				if (!text.isEmpty()) {
					texts.add(text);
				}
			}
		}
		return texts;
	}

	public static boolean shows(String text) {
		for (String shown : texts()) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Saves a PNG of the current window as drawn by Robolectric's native graphics. */
	public static void screenshot(File file) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A location fix from the device (network provider), with extras that hold the place's description as "desc" when given. */
	public static void fix(double lat, double lng, String desc) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		if (desc != null) {
			extras.putString("desc", desc);
		}
		fix.setExtras(extras);
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
		settle(500);
	}

	/**
	 * Puts n pictures in the device's album: image files under DCIM/Camera and a MediaStore that lists them
	 * with the album's columns (name, path, longitude, id, bucket id, bucket name).
	 */
	public static void photos(int n) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		final List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 1; i <= n; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.HSVToColor(new float[] { i * 70 % 360, 0.6f, 0.9f }));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			rows.add(new Object[] { file.getName(), file.getPath(), null, i, 1, "Camera" });
		}
		ContentProviderController.of(new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				for (Object[] row : rows) {
					cursor.addRow(row);
				}
				return cursor;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			// a picture's thumbnail: the file itself (decoded under native graphics, as in the launcher)
			public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
				int id = Integer.parseInt(uri.getLastPathSegment());
				return ParcelFileDescriptor.open(new File((String) rows.get(id - 1)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		}).create("media");
	}

	/** The camera of the screen on top sees a QR code holding the text: its preview surface appears, then one NV21 frame shows the code. */
	public static void scan(String text) {
		SurfaceView preview = view("preview_view");
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(current(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		settle();
	}

	/** A finger presses a view at a point given as fractions of its width and height, then lifts. */
	public static void touch(String key, float x, float y) {
		View view = find(key);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		settle();
	}

	/** Swipes a view (a pager) by a finger drag across it: to the left shows the next page, to the right the one before. */
	public static void swipe(String key, boolean left) {
		View view = find(key);
		float y = view.getHeight() / 2f, from = view.getWidth() * (left ? 0.9f : 0.1f), to = view.getWidth() * (left ? 0.1f : 0.9f);
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, to, y, 0));
		settle();
	}
}
