/*
 * Displays one news page in a WebView under the custom title bar. The page address comes from the
 * "url" extra, and the back area finishes the activity.
 */
package com.landavia.suizhen.android.patient.info;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

/**
 * 资讯详情：在WebView中显示extra "url"指向的页面
 */
public class InfoDetailActivity extends BaseMenuActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		// The title layout exists only after this call, so the lookups below must follow it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.menuNews);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {// 返回事件
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Passing a client keeps link navigation inside this WebView instead of handing it to an
		// external browser.
		webView = (WebView) findViewById(R.id.webview);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
