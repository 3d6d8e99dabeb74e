/*
 * Lists this device's complaints and suggestions with their replies. onCreate binds the views and
 * starts getAdviceView, which fetches on a background thread using the device's ANDROID_ID as a
 * query parameter. It stores the parsed rows in list and posts one of three codes. The handler
 * then, on the UI thread, does one of three things: builds MoreAdviceViewAdapter over that list,
 * shows an empty-state toast, or shows a failure toast and closes the screen.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.adapter.MoreAdviceViewAdapter;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.util.List;
import java.util.Map;

public class MoreAdviceViewActivity extends Activity {
	private Button btn_back;
	private TextView title;

	private String device_id;
	private List<Map<String, Object>> list;
	private ListView listView;
	private MoreAdviceViewAdapter adviceViewAdapter;

	public static final int LOAD_SUCCESS = 1;
	public static final int LOAD_FAILD = 0;
	public static final int LIST_IS_EMPTY = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				adviceViewAdapter = new MoreAdviceViewAdapter(
						MoreAdviceViewActivity.this, list);
				listView.setAdapter(adviceViewAdapter);
				break;
			case LOAD_FAILD:
				Toast.makeText(MoreAdviceViewActivity.this
						.getApplicationContext(), "投诉建议与回复获取失败", Toast.LENGTH_LONG)
						.show();
				// Failure closes the screen, while an empty result keeps it open with an empty
				// list.
				finish();
				break;
			case LIST_IS_EMPTY:
				Toast.makeText(MoreAdviceViewActivity.this
						.getApplicationContext(), "暂无投诉建议内容", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_advice_view);

		device_id = Settings.Secure.getString(MoreAdviceViewActivity.this
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		title = (TextView) findViewById(R.id.title);
		title.setText("投诉建议及回复");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.advicereply_list);

		getAdviceView();
	}

	private void getAdviceView() {
		new Thread() {
			public void run() {
				String result = null;
				// device_id is appended unencoded, e.g. the base URL plus "?device_id=abc". The
				// request is a POST with no body parameters.
				String urlPath = MainActivity.GET_COMPLAINTS_OR_SUGGESTION
						+ "?device_id=" + device_id;
				result = HttpUtil.post(urlPath, null);
				// Null, empty or a reply containing Error Response is a failure. A parse returning
				// null, the literal [{"result":"0"}] or [] means no entries. Anything else is
				// displayed.
				if (null != result && !result.equals("")
						&& result.indexOf("Error Response") == -1) {

					list = HttpUtil.getListForJson(result);
					if (null != list && !result.equals("[{\"result\":\"0\"}]")
							&& !result.equals("[]")) {
						handler.sendEmptyMessage(LOAD_SUCCESS);
					} else {
						handler.sendEmptyMessage(LIST_IS_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(LOAD_FAILD);
				}
			};
		}.start();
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
