/*
 * Complaint and advice screen with two rows, one opening MoreAdviceAdviceActivity and one opening
 * MoreAdviceServiceActivity, plus a back button that finishes it. onCreate wires all three views
 * to the activity's onClick. The Back key closes the screen through onKeyDown.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

/**
 * 投诉建议界面
 */
public class MoreAdviceActivity extends Activity implements View.OnClickListener{

	private TextView title;//标题
	private Button btn_back;//返回
	
	private LinearLayout layoutAdvice;//投诉建议
	private LinearLayout layoutService;//服务评价
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_advice);
		
		title=(TextView) findViewById(R.id.title);
		title.setText("投诉建议");
		
		btn_back=(Button) findViewById(R.id.btn_back);
		// The shared title bar's back button is made visible and routed to onClick.
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		layoutAdvice = (LinearLayout) findViewById(R.id.advice);
		layoutService = (LinearLayout)findViewById(R.id.service);
		
		layoutAdvice.setOnClickListener(this);
		layoutService.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.advice:
			intent.setClass(MoreAdviceActivity.this, MoreAdviceAdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.service:
			intent.setClass(MoreAdviceActivity.this, MoreAdviceServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first Back press (repeat count 0) finishes the screen and is consumed; held-key
		// repeats and all other keys go to Activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
