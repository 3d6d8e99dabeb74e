/*
 * Offers emergency calls and a link to a photo report screen. In onClick each of the four alarm
 * views maps to a fixed number string. dialogShowOKCancel shows that number in a confirm dialog,
 * and only its positive button starts the call, so nothing is dialled without a second tap. The
 * photograph row opens MoreAlarmPhotoGraphActivity.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

public class MoreAlarmActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private LinearLayout photograph;
	private TextView title;
	private View alarm_banditpolice, alarm_trafficaccidentpolice, alarm_firepolice, alarm_medicalpolice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_alarm);

		title = (TextView) findViewById(R.id.title);
		title.setText("应急报警");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		alarm_banditpolice = findViewById(R.id.alarm_banditpolice);
		alarm_banditpolice.setOnClickListener(this);
		alarm_firepolice = findViewById(R.id.alarm_firepolice);
		alarm_firepolice.setOnClickListener(this);
		alarm_medicalpolice = findViewById(R.id.alarm_medicalpolice);
		alarm_medicalpolice.setOnClickListener(this);
		alarm_trafficaccidentpolice = findViewById(R.id.alarm_trafficaccidentpolice);
		alarm_trafficaccidentpolice.setOnClickListener(this);
		photograph = (LinearLayout) findViewById(R.id.photograph);
		photograph.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view id selects one number string or screen; the number is only passed on and
		// shown, never dialled from here.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.alarm_banditpolice:
			dialogShowOKCancel("110");
			break;
		case R.id.alarm_trafficaccidentpolice:
			dialogShowOKCancel("122");
			break;
		case R.id.alarm_firepolice:
			dialogShowOKCancel("119");
			break;
		case R.id.alarm_medicalpolice:
			dialogShowOKCancel("120");
			break;
		case R.id.photograph:
			Intent intent = new Intent(MoreAlarmActivity.this, MoreAlarmPhotoGraphActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The parameter is final so the listeners can capture it. The same string is the dialog
	 * message and the tel: URI, e.g. "119" becomes tel:119.
	 */
	private void dialogShowOKCancel(final String phoneNumber) {
		new AlertDialog.Builder(this).setMessage(phoneNumber).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes; repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
