/*
 * Opens the server's questionnaire page in an embedded WebView, or shows the noresearch text
 * instead when no network is found at creation. The check runs only once, so connecting later
 * means reopening the screen.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.utils.Tools;

/**
 * 问卷调查：在页面中打开服务器上的问卷，没有网络时显示提示
 */
public class MoreResearchActivity extends Activity {
	private TextView title, noresearch;
	private Button btn_back;
	private WebView research_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_research);
		title = (TextView) findViewById(R.id.title);
		title.setText("问卷调查");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		research_webView = (WebView) findViewById(R.id.research_webView);
		noresearch = (TextView) findViewById(R.id.noresearch);
		// A result of 0 from checkNetWorkIsConnect is treated as no connection, as in
		// MainActivity. In that case the page is never loaded.
		if (Tools.checkNetWorkIsConnect(this) == 0) {
			research_webView.setVisibility(View.GONE);
			noresearch.setVisibility(View.VISIBLE);
		} else {
			// 提交问卷后的页面也留在本页中
			research_webView.setWebViewClient(new WebViewClient());
			research_webView.loadUrl(MainActivity.RESEARCH_URL);
		}
	}
}
