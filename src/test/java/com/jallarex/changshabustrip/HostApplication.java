package com.jallarex.changshabustrip;

import android.app.ActivityThread;

import com.jallarex.changshabustrip.data.MyApplication;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The app under Robolectric: MyApplication plus what the host lacks for an ActivityGroup's children and for raw sounds. */
public class HostApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", getBaseContext());
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}
}
