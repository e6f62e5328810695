/*
 * Shows a full-screen WebView for the URL passed in the KEY_URL extra, with a "Close" label pinned
 * top-left that finishes the activity. Link clicks load inside the same view, the Back key walks
 * the page history before leaving, and a failed main-frame load replaces the page with
 * about:blank. An optional "or" extra locks the screen to portrait or landscape each time the
 * activity resumes.
 */
package com.common.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.android.R;
import com.common.android.moregame.JSCallJavaInterface;

@SuppressLint("SetJavaScriptEnabled")
public class InnerWebViewActivity extends Activity {
	private static final String TAG = "InnerWebViewActivity";
	public static final String KEY_URL = "KEY_URL";

	private WebView mWebView;
	/**
	 * Holds the "or" extra; the default ORIENTATION_UNDEFINED (0) means no orientation is forced.
	 */
	int orientation = Configuration.ORIENTATION_UNDEFINED;
	private String mUrl = null;

	private String testUrl = "https://services.example/more/sample_app/zh/YOUR_APP_KEY/?model=KFTHWI&sysVer=4.4.3&bundleVer=1.2&bundleID=com.example.sample_app&platform=32&title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);

		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);

		layout.addView(mWebView);
		
		// 添加关闭按钮

		TextView img = new TextView(this);
		img.setText("Close");
		img.setTextColor(Color.BLACK);

		FrameLayout.LayoutParams paramsc = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		paramsc.gravity = Gravity.TOP | Gravity.LEFT;

		// Margins are raw pixels, not dp, so the label's visual offset shrinks on denser screens.
		paramsc.topMargin = 50;
		paramsc.leftMargin = 50;

		img.setLayoutParams(paramsc);

		// 默认图标
		img.setBackgroundResource(R.drawable.com_facebook_close);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout.addView(img);

		setContentView(layout);

		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		Log.e(TAG, ws.getUserAgentString());
		mWebView.setWebViewClient(new VedioWebViewClient());

		// Pages loaded here can call the bridge object's exposed methods through the JavaScript
		// name JSCallJavaInterface.
		mWebView.addJavascriptInterface(new JSCallJavaInterface(this),
				"JSCallJavaInterface");

		// Below API 21 the view is drawn with a software layer instead of hardware acceleration.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		orientation = getIntent().getIntExtra("or",
				Configuration.ORIENTATION_UNDEFINED);

		mUrl = getIntent().getStringExtra(KEY_URL);

		// A missing or empty URL leaves the view blank; the Close label and the Back key still
		// work.
		if (!TextUtils.isEmpty(mUrl)) {
			Log.d(TAG, "final url:" + mUrl);
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only positive values lock orientation: 1 (ORIENTATION_PORTRAIT) gives portrait, and any
		// other positive value, such as 2, gives landscape.
		if (orientation > Configuration.ORIENTATION_UNDEFINED) {
			setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	private class VedioWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every navigation inside this WebView
			// rather than handing it to another app.
			if (url != null) {
				view.loadUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showShutdownDlg("Error occured, please check network");
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {

			super.onReceivedError(view, request, error);
			// Subresource failures, such as a single image, are ignored; only a failed page load
			// blanks the view.
			if (request.isForMainFrame()) {
				showShutdownDlg("Error occured, please check network");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's
		// history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		Log.d(TAG, "========call super.onKeyDown");

		// Back with no history, and every other key, gets default handling; for Back that closes
		// the activity.
		return super.onKeyDown(keyCode, event);
	}

	private void showShutdownDlg(String inputString) {

		// Only loads about:blank; the message text is not displayed.
		if (mWebView != null) {
			mWebView.loadUrl("about:blank");
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
