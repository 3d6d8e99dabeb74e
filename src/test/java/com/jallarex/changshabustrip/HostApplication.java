/*
 * Extends the app's own start-up for tests. After MyApplication.onCreate runs, it points the
 * current ActivityThread's system context at this application's base context and gives every
 * MediaPlayer data source fixed media info. It then sets the device id and empties FileProvider's
 * static root cache.
 */
package com.jallarex.changshabustrip;

import android.app.ActivityThread;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.jallarex.changshabustrip.data.MyApplication;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The app under Robolectric: MyApplication plus what the host lacks for an ActivityGroup's children, for raw sounds and for the device's id. */
public class HostApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// mSystemContext is private to ActivityThread, so it is set by reflection.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", getBaseContext());
		// Any data source reports duration 500 and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// a real device always has an ANDROID_ID; this is the one whose complaints the bus server's complaints.tsv holds
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "demo0001");
		// FileProvider keeps the roots it read in a static cache, but each test has its own external storage
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}
}
