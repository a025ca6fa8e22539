/*
 * Shows a web list page inside a pull-to-refresh view and relays app-wide events to it. onCreate
 * sets a fixed address, then init configures the WebView, registers a receiver on the application
 * context, exposes JsInterface to the page, installs progress and link handlers, and starts the
 * load. Broadcasts for login, logout and refresh become javascript: calls into the page, and the
 * page can call successBack to broadcast a refresh and close. onDestroy undoes the receiver
 * registration made in init.
 */
package com.cyleno.admin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.stay.pull.lib.PullToRefreshWebView;

import java.io.File;

public class CommonTicheng extends BaseActivity {
	private ProgressBar bar = null;
	private WebView webView = null;
	/**
	 * Read only by the receiver; each key falls back to an empty string when absent.
	 */
	public SharedPreferences preferences = null;
	private JsInterface JSInterface;
	private static final String TAG = "webCommonMyUser";
	private static final String FILE_USERINFO = "setting_file_user_info";
	private Intent intent;
	Intent it;
	public String requetUrl;
	LinearLayout loadingview;
	PullToRefreshWebView mPullRefreshWebView;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dx_webview7);
		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);

		it = this.getIntent();
		// Assigned before init, which loads this address immediately and whose progress callback
		// checks it for print2.html.
		requetUrl = "http://dx.shop.example/m/admin/worker/adminList.html?type=1&fromApp=1";
		init();
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		webView = mPullRefreshWebView.getRefreshableView();
		// Hidden at start; the progress callback shows it once progress reaches 60, 70, 80 or 100.
		mPullRefreshWebView.setVisibility(View.INVISIBLE);
		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		// 广播
		registerBoradcastReceiver();

		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		webView.getSettings().setDomStorageEnabled(true);
		// Allows 8,388,608 bytes (8 MB) of app cache in the app's cache directory, alongside DOM
		// storage for page scripts.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext()
				.getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		JSInterface = new JsInterface(webView);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// Registered before loadUrl so the first page load can already reach JSInterface.
		webView.addJavascriptInterface(JSInterface, "JSInterface");
		webView.loadUrl(requetUrl);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Completion hides every loading indicator and releases the refresh gesture; a
				// pull refresh that never reported 50 ends here.
				if (newProgress == 100) {

					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
					if (requetUrl.contains("print2.html")) {
	                	/* 获取打印服务对象 */
						Tools.showPrintDialog(requetUrl);
					}

					mPullRefreshWebView.setVisibility(View.VISIBLE);
					mPullRefreshWebView.onRefreshComplete();

				} else {
					if (newProgress == 50) {
						// 下拉控件关闭
						mPullRefreshWebView.onRefreshComplete();
					}
					if (newProgress == 60 || newProgress == 70
							|| newProgress == 80) {

						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					} else {

						bar.setVisibility(View.VISIBLE);
					}
					// After a load reaches 100 the bar is invisible; if a reload first reports 80,
					// this branch shows the bar and pull view again before setProgress(80).
					if (View.INVISIBLE == bar.getVisibility()) {
						// 下拉控件开启

						mPullRefreshWebView.setVisibility(View.VISIBLE);
						bar.setVisibility(View.VISIBLE);
					}

					bar.setProgress(newProgress);

				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}


		});
		// Overrides the SampleWebViewClient set earlier in init, so only this client routes links.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			}

			// Returns true for every URL, so nothing navigates in place. Host links open
			// webViewCommon for productHome and webCommon otherwise, and other links are ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站链接在新页面中打开
				if (url.contains("dx.shop.example")) {
					if (url.contains("productHome")) {
						Intent intent;
						intent = new Intent(CommonTicheng.this,
								webViewCommon.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 0);
					} else {
						Intent intent;
						intent = new Intent(CommonTicheng.this,
								webCommon.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 0);
					}
				}
				return true;
			}

		});

	}

	/**
	 * Result code 102 tells the caller the screen was left through this button.
	 */
	public void backAction(View v) {
		Intent intent = new Intent();
		setResult(102, intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Registration on the application context keeps the receiver alive past configuration changes,
	 * until onDestroy removes it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 用户登录
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		// 用户退出
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		myIntentFilter.addAction("REFRESH_NOTIFICATION");

		// 注册广播
		getApplicationContext().registerReceiver(mBroadcastReceiver,
				myIntentFilter);
	}

	@Override
	protected void onResume() {

		// Set before super.onResume so shared code addresses this activity while it is in front.
		MainApp.getInstance().context = this;
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}
	@Override
	protected void onDestroy() {
		// Removes the registration made in init before the activity is torn down.
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	public class JsInterface {
		private WebView mWebView;

		public JsInterface(WebView webView) {
			this.mWebView = webView;
		}

		public void clearUserData() {
			mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}
		public void getList() {
			mWebView.loadUrl(String.format("javascript:getList()"));
		}

		// 转义引号等字符，防止拼接进JS字符串时被注入
		private String escapeJs(String value) {
			if (value == null) {
				return null;
			}
			// Backslashes are escaped before quotes so they are not doubled twice; a\b becomes
			// a\\b and a line break becomes \n.
			return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}

		@JavascriptInterface
		public void storeUserData(String user_id, String user_name,
				String mobile, String email, String type, String name,
				String idcard, String address, String onlineMode, String token) {

			// The ten values are passed as single-quoted strings in declaration order, matching
			// the page's storeUserData signature.
			mWebView.loadUrl("javascript:storeUserData('" + escapeJs(user_id)+ "','" + escapeJs(user_name)+ "','" + escapeJs(mobile) + "','" + escapeJs(email) + "','" + escapeJs(type) + "','"
					+ escapeJs(name) + "','" + escapeJs(idcard) + "','" + escapeJs(address) + "','"+ escapeJs(onlineMode) + "','"+escapeJs(token)+"'"+")");

		}
		@JavascriptInterface
		public void successBack() {
			// The broadcast reaches every screen registered for REFRESH_NOTIFICATION, each
			// reloading its list through getList, before this screen finishes.
			Intent mIntent = new Intent("REFRESH_NOTIFICATION");
			getApplicationContext().sendBroadcast(mIntent);
			CommonTicheng.this.finish();

		}

	}

	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Login pushes the stored profile into the page, logout clears it, and a refresh reloads the
	 * list.
	 */
	private android.content.BroadcastReceiver mBroadcastReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 用户登陆
			if (action
					.equals("APP_USER_LOGIN_SUCCESS")) {
				// 获取用户信息
				JSInterface.storeUserData(preferences.getString("user_id", ""), preferences.getString("user_name", ""),
						preferences.getString("mobile", ""),
						preferences.getString("email", ""), preferences.getString("type", ""),
						preferences.getString("name", ""),
						preferences.getString("idcard", ""), preferences.getString("address", ""),preferences.getString("onlineMode", ""),preferences.getString("token", ""));
			}
			// 用户退出
			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {

				// 清除用户信息
				JSInterface.clearUserData();
			}

			if (action.equals("REFRESH_NOTIFICATION")) {

				JSInterface.getList();
			}

		}
	};
	// 判断是否已安装指定APP
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is swallowed, so only backAction or successBack leave this screen.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
