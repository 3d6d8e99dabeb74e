/*
 * Shows one news article by loading the detail endpoint, with the id from the newsId extra, into a
 * WebView.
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

/**
 * 资讯详情：用WebView打开服务器的资讯页面
 */
public class NewsDetailActivity extends Activity {
	private TextView title;
	private Button btn_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		title = (TextView) findViewById(R.id.title);
		title.setText("资讯详情");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String newsId = getIntent().getStringExtra("newsId");
		webView = (WebView) findViewById(R.id.details_webView1);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		// The id is appended as given; for example, newsId 15 loads QUERY_NEWS_DETAIL + "?id=15".
		webView.loadUrl(MainActivity.QUERY_NEWS_DETAIL + "?id=" + newsId);
	}
}
