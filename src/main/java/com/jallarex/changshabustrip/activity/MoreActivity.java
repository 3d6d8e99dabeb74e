/*
 * Menu screen of eight rows, each opening another activity when tapped. init finds each row in
 * activity_more and registers this activity as its click listener. onClick then picks the target
 * class by the tapped view's ID. onKeyDown returns false without calling super, so Activity's
 * default key handling, including its Back handling, does not run on this screen.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;

public class MoreActivity extends Activity implements View.OnClickListener{
	
	private TextView title;
	
	private LinearLayout query_carno;//查询车辆
	private LinearLayout busfav;//个人巴士
	private LinearLayout nearlife;//附近生活
	private LinearLayout rechangepoint;//充值点
	private LinearLayout alarm;//闹铃提醒
	private LinearLayout research;//问卷调查
	private LinearLayout advice;//投诉建议
	private LinearLayout tips;//注意事项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
	}
	
	/**
	 * Must run after setContentView, since every findViewById here looks up the activity_more
	 * layout.
	 */
	private void init(){
		title=(TextView) findViewById(R.id.title);
		title.setText("更多");
		
		query_carno = (LinearLayout) findViewById(R.id.query_carno);
		busfav = (LinearLayout) findViewById(R.id.busfav);
		nearlife = (LinearLayout) findViewById(R.id.nearlife);
		rechangepoint = (LinearLayout) findViewById(R.id.rechangepoint);
		alarm = (LinearLayout) findViewById(R.id.alarm);
		research = (LinearLayout) findViewById(R.id.research);
		advice = (LinearLayout) findViewById(R.id.advice);
		tips = (LinearLayout)findViewById(R.id.tips);
		
		query_carno.setOnClickListener(this);
		busfav.setOnClickListener(this);
		nearlife.setOnClickListener(this);
		rechangepoint.setOnClickListener(this);
		alarm.setOnClickListener(this);
		research.setOnClickListener(this);
		advice.setOnClickListener(this);
		tips.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, and each case only sets its target class before starting
		// it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.query_carno://到车号查询
			intent.setClass(MoreActivity.this, MoreQueryCarActivity.class);
			startActivity(intent);
			break;
		case R.id.busfav://到个人巴士
			intent.setClass(MoreActivity.this, MoreBusFavActivity.class);
			startActivity(intent);
			break;
		case R.id.rechangepoint://充值点
			intent.setClass(MoreActivity.this, MoreRechangePoint.class);
			startActivity(intent);
			break;
		case R.id.nearlife://到附近生活
			intent.setClass(MoreActivity.this, MoreNearLifeActivity.class);
			startActivity(intent);
			break;
		case R.id.alarm://到闹铃提醒
			intent.setClass(MoreActivity.this,MoreAlarmActivity.class);
			startActivity(intent);
			break;
		case R.id.research://到问卷调查
			intent.setClass(MoreActivity.this,MoreResearchActivity.class);
			startActivity(intent);
			break;
		case R.id.advice://到投诉建议
			// The advice row opens MoreAdviceAdviceActivity directly, not MoreAdviceActivity.
			intent.setClass(MoreActivity.this,MoreAdviceAdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.tips://到注意事项
			intent.setClass(MoreActivity.this, MoreTipsActivity.class);
			startActivity(intent);
			break;
		// Clicks from any other view start nothing.
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	

}
