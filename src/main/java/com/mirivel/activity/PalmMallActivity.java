/*
 * Shows a web shop page in a WebView with JavaScript on, starting from homeUrl. The WebViewClient
 * keeps all navigation inside the view and shows a blocking progress dialog from each page start
 * until that page finishes.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;

public class PalmMallActivity extends ExActivity {
	private ImageView backButton;
	private TextView titleView;
	private WebView webView;
	private WebSettings webSettings;

	/**
	 * Loaded once at the end of onCreate; later pages come from navigation inside the view.
	 */
	private String homeUrl = "http://mall.example";
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.palmmall);

		backButton = findViewById(R.id.img_back);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = findViewById(R.id.tv_title);
		titleView.setText("掌上商城");

		webView = findViewById(R.id.about_us_webview);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				// A second start before finish, as on a redirect, replaces the earlier dialog.
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = ProgressDialog.show(PalmMallActivity.this, "", "请稍后");
				// Not cancelable, so only a page finish or the next page start removes it.
				progressDialog.setCancelable(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each requested URL in this same view and returns true, so the request is
				// not passed on elsewhere.
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(homeUrl);
	}
}
