/*
 * Collects a complaint or suggestion (name, phone, type, content) and posts it with the device's
 * ANDROID_ID to the submit endpoint. onCreate binds the views and starts a background fetch of the
 * types. The fetch thread and the submit thread report back only through handler messages, so
 * spinner filling, toasts and finish() run on the thread that created the handler. The list field
 * is shared between the fetch thread and the handler. typeID is written by the spinner listener
 * and read when the request parameters are built.
 */
package com.jallarex.changshabustrip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.entity.SpinnerItem;
import com.jallarex.changshabustrip.utils.HttpUtil;
import com.jallarex.changshabustrip.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Complaint and suggestion form. The form is bound in onCreate; the type spinner is filled in the
 * LOAD_TYPE_SUCCESS branch of the handler once the types have loaded.
 */
public class MoreAdviceAdviceActivity extends Activity implements
		View.OnClickListener {
	private Button btn_back;
	private Button btn_viewreply;
	private Button btn_submitmessage;
	private TextView title;

	private EditText advice_name;
	private EditText advice_phone;
	private Spinner advice_type;
	private EditText advice_content;

	private String strname;
	private String strphone;
	private int typeID;
	private String device_id;
	private String strcontent;
	/**
	 * Parsed type rows, each expected to carry ID and NAME keys. It stays null until a fetch
	 * succeeds, and a null value is what makes onCreate and the submit button start another fetch.
	 */
	private List<Map<String, Object>> list = null;

	/**
	 * Message codes posted by the worker threads and dispatched in handleMessage.
	 */
	public static final int SUBMIT_FAIL = 0;
	public static final int SUBMIT_SUCCESS = 1;
	public static final int LOAD_TYPE_SUCCESS = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_FAIL:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
				break;
			case SUBMIT_SUCCESS:
				HttpUtil.dismissProgress();
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case LOAD_TYPE_SUCCESS:
				// The views are bound in onCreate, so the form works even when the types fail to
				// arrive; here only the type list is filled.
				List<SpinnerItem> listSpinnerItems = new ArrayList<SpinnerItem>();
				// Each row's ID goes through toString and then Integer.valueOf, so an ID that is
				// not a decimal integer throws here; a row {ID=3, NAME=x} becomes SpinnerItem(3,
				// "x").
				for (int i = 0; i < list.size(); i++) {
					SpinnerItem item = new SpinnerItem(Integer.valueOf(list.get(
							i).get("ID").toString()), list.get(i).get("NAME")
							.toString());
					listSpinnerItems.add(item);
				}
				ArrayAdapter<SpinnerItem> myaAdapter = new ArrayAdapter<SpinnerItem>(
						MoreAdviceAdviceActivity.this,
						android.R.layout.simple_spinner_item, listSpinnerItems);
				myaAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				advice_type.setAdapter(myaAdapter);
				advice_type
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Reads the item from the spinner rather than using position.
								// Until this runs, typeID keeps its default 0, and 0 is then what
								// submitMessage sends.
								typeID = ((SpinnerItem) advice_type
										.getSelectedItem()).GetID();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_advice_advice);
		title = (TextView) findViewById(R.id.title);
		title.setText("投诉建议");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		init();

		// Fetches types only when none are held; otherwise it fills the spinner from the existing
		// list through the same handler branch.
		if (list == null) {
			getAdviceType();
		} else {
			handler.sendEmptyMessage(LOAD_TYPE_SUCCESS);
		}
	}

	private void init() {
		// ANDROID_ID identifies this device to the server, and the reply screen queries with the
		// same value.
		device_id = Settings.Secure.getString(MoreAdviceAdviceActivity.this
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		advice_name = (EditText) findViewById(R.id.advice_name);
		advice_phone = (EditText) findViewById(R.id.advice_phone);
		advice_type = (Spinner) findViewById(R.id.advice_type);
		advice_content = (EditText) findViewById(R.id.advice_content);

		btn_viewreply = (Button) findViewById(R.id.btn_viewreply);
		btn_submitmessage = (Button) findViewById(R.id.btn_submitmessage);

		btn_viewreply.setOnClickListener(this);
		btn_submitmessage.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_viewreply:
			Intent intent = new Intent();
			intent.setClass(this, MoreAdviceViewActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_submitmessage:

			// Restarts the type fetch in the background if it has not yet succeeded; the
			// submission below does not wait for it.
			if (null == list) {
				getAdviceType();
			}

			// The texts are copied into fields because both checkInfo and submitMessage read them
			// from there.
			strname = advice_name.getText().toString();
			strphone = advice_phone.getText().toString();
			strcontent = advice_content.getText().toString();
			if (checkInfo()) {
				submitMessage();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Checks, in order, name present, phone present, phone format via Tools.checkMobileNumber, and
	 * content present. It stops at the first failure with a toast, so only one message shows per
	 * tap. Empty means exactly the empty string, so whitespace-only input passes.
	 */
	private boolean checkInfo() {
		if (strname.equals("")) {
			Toast.makeText(MoreAdviceAdviceActivity.this, "姓名不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (strphone.equals("")) {
			Toast.makeText(MoreAdviceAdviceActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!Tools.checkMobileNumber(strphone)) {
			Toast.makeText(MoreAdviceAdviceActivity.this, "手机号码输入有误",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (strcontent.equals("")) {
			Toast.makeText(MoreAdviceAdviceActivity.this, "内容不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void getAdviceType() {
		// The network call runs on a new thread because it blocks. A reply is usable only if it is
		// non-null, non-empty and free of the text Error Response. The literal [{"result":"0"}]
		// counts as no types, and list is reset to null so a later submit retries. On any failure
		// no message is sent, so the spinner stays empty.
		if (null == list) {
			new Thread() {
				public void run() {
					String result = HttpUtil.post(MainActivity.QUERY_COMPLAINTS_OR_SUGGESTION_TYPE, null);
					if (null != result && !result.equals("")
							&& result.indexOf("Error Response") == -1) {

						list = HttpUtil.getListForJson(result);

						if (null != list
								&& !result.equals("[{\"result\":\"0\"}]")) {
							handler.sendEmptyMessage(LOAD_TYPE_SUCCESS);
						} else {
							list = null;
						}
					}
				};
			}.start();
		}
	}

	private void submitMessage() {
		// The progress dialog shown here is dismissed in both SUBMIT branches of the handler.
		HttpUtil.showProgress(MoreAdviceAdviceActivity.this, "正在提交留言");
		// 请求参数名与参数值映射的Map对象
		final Map<String, String> params = new HashMap<String, String>();
		params.put("name", strname);
		params.put("phone", strphone);
		// The int is turned into a string, so a typeID of 3 is sent as "3".
		params.put("type", typeID + "");
		params.put("content", strcontent);
		params.put("device_id", device_id);

		new Thread() {
			public void run() {
				String result = HttpUtil
						.post(MainActivity.QUERY_COMPLAINTS_OR_SUGGESTION_SUBMIT,
								params);
				// Only the exact body success counts as accepted; any other reply, null included,
				// goes to SUBMIT_FAIL. String.valueOf keeps the log call from failing on null.
				if ("success".equals(result)) {
					// 提交成功
					handler.sendEmptyMessage(SUBMIT_SUCCESS);
				} else {
					Log.d("MoreAdviceAdviceActivity", String.valueOf(result));
					// 提交失败
					handler.sendEmptyMessage(SUBMIT_FAIL);
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back event; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
