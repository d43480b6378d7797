/*
 * Shows a bundled HTML page from the app's assets in a WebView with JavaScript enabled. It exposes
 * a bridge object through which the page can step back in WebView history or close the activity.
 */
package com.lorvotia.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;

public class CustomWebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_web);
		initView();
		initListener();
	}

	private void initView() {
		mWebView = (WebView) find(R.id.mWebView);
		readHtmlFormAssets();
	}

	private void initListener() {
	}

	@Override
	public void onClick(View v) {
	}

	private void readHtmlFormAssets() {

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Wide viewport with overview mode applies the page's own viewport width and starts zoomed
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("test", "onPageFinished, url = " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("test", url);
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}
		});

		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		// Page scripts reach the bridge as window.android, e.g. android.back().
		mWebView.addJavascriptInterface(myJavaScriptInterface, "android");

		String url = getIntent().getStringExtra("url");
		mWebView.loadUrl("file:///android_asset/web/" + url + ".html");
	}

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		
		@JavascriptInterface
		public void back() {
			// Bridge calls arrive off the UI thread while WebView must be driven from the UI
			// thread, hence the post.
			runOnUiThread(new Runnable() {
				public void run() {
					// Steps back through page history first and finishes the activity only when
					// there is none left.
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				}
			});
		}
	}
}
