package com.pelreza.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The in-app browser: loads the "uri" extra; Back closes it and tells the engine.
 */
public class WebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}

	@Override
	public void onBackPressed() {
		GL2JNILib.WebViewFinished();
		super.onBackPressed();
	}
}
