/*
 * Shows the live buses of one line at a chosen stop, and rings and shows a toast when a tracked
 * bus gets close. The intent extras carry the line list and the station list, which go straight
 * into LineInfoItemFromServiceAdapters. That adapter's query thread talks back only through the
 * static handler. The activity steers the thread through the adapter's static thread_IsSleep and
 * thread_IsExit flags from its lifecycle callbacks. At most one MediaPlayer is held at a time, and
 * it is released on every path that ends a ring.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.LineInfoItemFromServiceAdapters;

import java.util.List;
import java.util.Map;

/**
 * 电子站牌：一条线路在所选站点的实时车辆，由LineInfoItemFromServiceAdapters显示，
 * 其查询线程通过handler通知播放铃声(0)、释放铃声(1)和即将到站提示(2)
 */
public class BusInfoActivity extends Activity implements View.OnClickListener {

	private ListView lines_ListView;
	private LineInfoItemFromServiceAdapters lineInfoItemFromServiceAdapters;
	private List<Map<String, Object>> runLineByStationName;
	private List<Map<String, Object>> stations;
	private MediaPlayer mediaPlayer;
	/**
	 * Preferences file "refresh", holding the ringtone path under music_path and the on/off switch
	 * under musicIsPlay. Both values are read at ring time, not cached.
	 */
	private SharedPreferences sp;
	private TextView title;
	private Button btn_back;
	private Button btn_setting;
	private int flag = -1; //界面传来的标志,标志为2表示来自线路收藏

	// 查询线程通过它通知界面
	public static Handler handler;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ls_bus_info);
		sp = getSharedPreferences("refresh", Activity.MODE_PRIVATE);

		title = (TextView) findViewById(R.id.title);
		title.setText("站牌模式");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_setting = (Button) findViewById(R.id.btn_right);
		btn_setting.setVisibility(View.VISIBLE);
		btn_setting.setText("设置");
		btn_setting.setOnClickListener(this);

		// getExtras is not null-checked, so the starting intent must carry extras. A missing flag
		// leaves -1 and keeps the 站牌模式 title.
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag", -1);
		if (flag == 2) {
			title.setText("线路收藏");
		}
		runLineByStationName = (List<Map<String, Object>>) bundle.getSerializable("runLineByStationName");
		stations = (List<Map<String, Object>>) bundle.getSerializable("stations");

		// Created on the main thread, so handleMessage runs there and may touch views and the
		// player even though the messages come from a background thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 锁定的车辆进入提醒站数内，播放铃声
				case 0:
					// 设置界面改过的铃声在下次提醒时生效
					String data_path = sp.getString("music_path", "");
					// The previous player is released first, so repeated alerts never leave more
					// than one player holding audio resources.
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (data_path.length() > 0) {
						try {
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setDataSource(data_path);
							mediaPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure with the custom file, such as a deleted path or an
							// unsupported format, falls back to the bundled laba sound.
							mediaPlayer = MediaPlayer.create(BusInfoActivity.this, R.raw.laba);
						}
					} else {
						mediaPlayer = MediaPlayer.create(BusInfoActivity.this, R.raw.laba);
					}
					mediaPlayer.setLooping(false);
					// The player is still built when musicIsPlay is false, so message 1 or onPause
					// has something to release; only playback is skipped. The default of true
					// means ringing is on until the user turns it off.
					if (sp.getBoolean("musicIsPlay", true)) {
						mediaPlayer.start();
					}
					break;
				// 释放铃声
				case 1:
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					break;
				// 最近车辆即将到站
				case 2:
					Toast.makeText(BusInfoActivity.this, "最近车辆即将到站", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		lines_ListView = (ListView) findViewById(R.id.ls_businfo_list_lines);
		lineInfoItemFromServiceAdapters = new LineInfoItemFromServiceAdapters(this, runLineByStationName, stations);
		lines_ListView.setAdapter(lineInfoItemFromServiceAdapters);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LineInfoItemFromServiceAdapters.thread_IsSleep = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时查询线程挂起
		LineInfoItemFromServiceAdapters.thread_IsSleep = true;
		// Releasing here stops any ring when the user leaves, and the next message 0 builds a
		// fresh player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 先取消挂起再退出，线程才能结束
		LineInfoItemFromServiceAdapters.thread_IsSleep = false;
		LineInfoItemFromServiceAdapters.thread_IsExit = true;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// 跳转到到站提醒设置界面
			startActivity(new Intent(BusInfoActivity.this, SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
