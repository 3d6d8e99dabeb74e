/*
 * Displays a fixed help list: a titled screen with a back button and a ListView whose
 * TipsItemAdapter receives two parallel arrays of icons and tip texts.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.TipsItemAdapter;

public class MoreTipsActivity extends Activity {
	private ListView listView;
	private TextView title;
	private Button btn_back;
	private TipsItemAdapter tipsItemAdapter;
	/**
	 * Icons and texts are listed in matching order, 13 each, so entry i of one array belongs with
	 * entry i of the other; a new tip needs an entry in both arrays at the same position.
	 */
	private int[] tipsIcon = { R.drawable.mymap1, R.drawable.tips_ico_start,
			R.drawable.tips_ico_end, R.drawable.tips_maps,
			R.drawable.tips_favorite1, R.drawable.tips_menu,
			R.drawable.tips_menurss, R.drawable.tips_nrss1,
			R.drawable.tips_rss1, R.drawable.tips_exchange1,
			R.drawable.poi_search, R.drawable.poi_target, R.drawable.poi_sign };
	private String[] tipsContent = { "可在输入框中输入线路、站点、地点等任意模糊信息",
									"可在输入框中，输入汉字，例如：'火车'，系统将自动弹出包含该输入的全部站点供选择",
									"可在输入框中，输入拼音首字母，例如：'hc'，系统将自动弹出首拼音字母包含该输入的全部站点供选择",
									"按左边这个按钮打开地图模式", "按左边这个按钮收藏线路", 
									"按左边这个按钮查看线路详情", "按左边这个按钮打开线路订阅", 
									"按左边这个按钮订阅线路", "按左边这个按钮取消订阅线路",
									"按左边这个按钮将起点和终点的输入对换", 
									"按左边这个按钮地图定位到输入的地名或站名", 
									"按左边这个按钮地图定位到我的位置", "按左边这个按钮打开在我的位置附近找周边服务" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_tips);
		title = (TextView) findViewById(R.id.title);
		title.setText("小贴士");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.tips_list);
		tipsItemAdapter = new TipsItemAdapter(MoreTipsActivity.this, tipsIcon,
				tipsContent);
		listView.setAdapter(tipsItemAdapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back-key event closes the screen; held-key repeats and other keys use the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
