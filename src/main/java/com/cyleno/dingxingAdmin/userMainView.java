/*
 * Shows the admin home page in a pull-to-refresh WebView and passes user account data between the
 * "app_share" preferences and the page's JavaScript. onCreate resets two MainApp flags, registers
 * a broadcast receiver, sets up the WebView and may open the login screen, then schedules init to
 * load the page. Login and logout broadcasts push stored fields into the page through JsInterface.
 * The page can call getUserData, which stores fields and broadcasts APP_USER_LOGIN_SUCCESS, and
 * that broadcast then sends every stored field back to the page. The receiver is registered on the
 * application context and unregistered in onDestroy.
 */
package com.cyleno.dingxingAdmin;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.accountinfo.FindPasswordController;
import com.cyleno.accountinfo.LoginView;
import com.cyleno.admin.webCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;
import com.stay.pull.lib.PullToRefreshWebView;

public class userMainView extends BaseActivity {

    private static final String FILE_USERINFO = "setting_file_user_info";

	private static final String TAG = "userMainView";
	private Intent intent;
    /**
     * Bridge object with two roles: page scripts call it as "JSInterface", and native code uses it
     * to run page functions.
     */
    private  JsInterface JSInterface2;

    LinearLayout loadingview;
    PullToRefreshWebView mPullRefreshWebView;


	public String requetUrl;

	private ProgressBar bar = null;
	private WebView webView = null;
	/**
	 * The "app_share" store. The receiver reads it, getUserData writes it, and init reads the
	 * "type" key from it.
	 */
	public SharedPreferences preferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getUserData sets hasCheckLogin back to true once the page reports user data.
		MainApp.getInstance().hasCheckLogin = false;
        MainApp.getInstance().loadCartCount = false;
        // The receiver reads JSInterface2 and preferences, which are assigned further down.
        // Receivers run on the main thread, so no broadcast is handled before onCreate returns.
        registerBoradcastReceiver();

		setContentView(R.layout.dx_ucview);

        bar = (ProgressBar) findViewById(R.id.progressBar);

		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);

        // The settings, JS bridge and clients below all go on this inner WebView, not on the
        // pull-to-refresh wrapper.
        webView = mPullRefreshWebView.getRefreshableView();
        JSInterface2 = new JsInterface(webView);
        webView.addJavascriptInterface(JSInterface2, "JSInterface");

        // Stays hidden behind loadingview until the first progress callback.
        mPullRefreshWebView.setVisibility(View.INVISIBLE);
        loadingview = (LinearLayout) findViewById(R.id.loadingview);

        WebSettings webSettings = webView.getSettings();
        // 设置为true才能启用本地缓存
        webSettings.setAppCacheEnabled(true);
        // 设置本地缓存的路径
        String cachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cachePath);
        // 设置本地缓存的大小, 为5MB
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Example load reporting 10, 50 and 100: at 10 the bar appears, at 50 the refresh spinner
        // closes, and at 100 the bar hides and the page is shown.
        webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100){

                    loadingview.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.INVISIBLE);
                    mPullRefreshWebView.setVisibility(View.VISIBLE);
					mPullRefreshWebView.onRefreshComplete();

                    // Schedules autologin only when a non-empty user_id is stored.
                    if( preferences.getString("user_id", null)==null || preferences.getString("user_id", "").equals("") ) {
                    }else{
                        // 五秒钟以后重新检测登录
                        post(new Runnable() {
                            public void run() {
								MainApp.getInstance().autologin();
                            }
                        }, 5000);

                        post(new Runnable() {
                            public void run() {
                            }
                        }, 1000);

                    }



				}else{
                    // Tested by equality, so a load that skips exactly 50 keeps the refresh
                    // spinner until 100.
                    if( newProgress == 50 ){
                        mPullRefreshWebView.onRefreshComplete();
                    }
                    // Only the first update after the bar was hidden swaps the views. Later
                    // updates just advance the bar.
                    if(View.INVISIBLE == bar.getVisibility()){
                        mPullRefreshWebView.setVisibility(View.VISIBLE);
                        loadingview.setVisibility(View.INVISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        webView.setVerticalScrollBarEnabled(true);
					}
                    bar.setProgress(newProgress);
				}
                super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成
			}

			// Because this always returns true, the WebView never follows a link itself. Matching
			// URLs go either to the scanner or to webCommon, and all other URLs are dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当WebView非正常方式被要求加载一个url，例如通过服务器端重定向   请求，则此回调被调用

				if (url.contains("app.example")) {

					// Checked before the general case, so scan links never reach webCommon.
					if (url.contains("openScanView")) {// 打开扫码界面

						showQRView(null);

					}else{

						Intent intent = new Intent(userMainView.this,
								webCommon.class);

						intent.putExtra("url", url);
						// Request code 0, which onActivityResult does not handle.
						startActivityForResult(intent, 0);

					}

				}


				return true;// 所有链接都由本页面拦截处理
			}
		});


        // Asks for login only when no user id is stored and MainApp has not marked the login view
        // as shown. Result code 102 is handled in onActivityResult.
        if( (preferences.getString("user_id", null)==null || preferences.getString("user_id", "").equals("")) && (!MainApp.getInstance().hasShowLoginView)){
            Tools.showToast(this, "请先登录您的账号");
            Intent intent = new Intent(this, LoginView.class);
            startActivityForResult(intent, 102);
        }



		// init runs after a short delay instead of directly inside onCreate.
		post(new Runnable() {
			public void run() {

					init();

			}
		}, 250);
	}

	private void init() {

        // Adds the stored type as a query parameter, or "0" when none is stored.
        // USER_LOGIN_SUCCESS2 calls this again so a changed type takes effect.
        requetUrl = "http://app.example/m/admin/userIndex.html?type="+preferences.getString("type", "0");
        webView.loadUrl(requetUrl);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only the login screen's code 102 has a case here.
		switch (requestCode) {
		case 102:
			post(new Runnable() {
				public void run() {
				}
			}, 500);
			break;
		}

	}


	/**
	 * The View argument is not read, so the link handler passes null.
	 */
	public void showQRView(View v) {
		Intent intent=new Intent(this,CaptureActivity.class);
		// Starts the scanner with viewType "1" and request code 1.
		intent.putExtra("viewType", "1");
		startActivityForResult(intent, 1);
	}


    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
        myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
        myIntentFilter.addAction("CHANGE_CART_COUNT");
        myIntentFilter.addAction("USER_LOGIN_SUCCESS2");
        // 注册广播
        getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    /**
     * Each action is checked with its own if. Only APP_USER_LOGIN_SUCCESS,
     * APP_USER_LOGINOUT_SUCCESS and USER_LOGIN_SUCCESS2 do anything here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if( action.equals("APP_USER_LOGIN_SUCCESS") ){

                    // Sends all ten stored fields, with any missing key sent as an empty string.
                    JSInterface2.storeUserData(preferences.getString("user_id", ""),
                            preferences.getString("user_name", ""),
                            preferences.getString("mobile", ""),
                            preferences.getString("email", ""),
                            preferences.getString("type", ""),
                            preferences.getString("name", ""),
                            preferences.getString("idcard", ""),
                            preferences.getString("address", ""),
                            preferences.getString("onlineMode", ""),
                            preferences.getString("token", ""));

            }

            if( action.equals("APP_USER_LOGINOUT_SUCCESS") ){

                JSInterface2.clearUserData();

            }
            if( action.equals("USER_LOGIN_SUCCESS2") ){
                init();
            }
        }
    };

	@Override
	protected void onResume() {
		MainApp.getInstance().context = this;


        // Re-syncs the page with stored user data each time the screen returns to the foreground.
        JSInterface2.reloadUserAllData();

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
		// Uses the application context because registration was done on that context.
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}














	public class JsInterface {
		private WebView mWebView;
		public JsInterface(WebView webView) {
			mWebView=webView;
		}

		// 转义反斜杠、单引号和换行，避免破坏 JS 字符串
		private String escapeJs(String value) {
			// String.valueOf turns null into "null". Backslashes are escaped first so the escapes
			// added next are not doubled. For example, O'Neil becomes O\'Neil.
			return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}

		@JavascriptInterface
        public  void clearUserData(){
			mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}

        @JavascriptInterface
        public  void storeUserData( final String user_id, final String user_name, final String mobile, final String email, final String type, final String name, final String idcard, final String address, final String onlineMode, final String token ){
            // Wraps each argument in single quotes after escaping, so quotes or line breaks in a
            // value cannot end the JS string early.
            mWebView.loadUrl("javascript:storeUserData('"+escapeJs(user_id)+"','"+escapeJs(user_name)+"','"+escapeJs(mobile)+"','"+escapeJs(email)+"','"+escapeJs(type)+"','"+escapeJs(name)+"','"+escapeJs(idcard)+"','"+escapeJs(address)+"','"+escapeJs(onlineMode)+"','"+escapeJs(token)+"')");
        }

        @JavascriptInterface
        public  void reloadUserAllData() {
            mWebView.loadUrl(String.format("javascript:reloadUserData(0)"));
        }

        @JavascriptInterface
        public  void loginOut() {
 			MainApp.getInstance().clearUserData(0, "");
        }


        @JavascriptInterface
        public  void getUserData( final String token, final String address, final String idcard, final String name, final String type, final String email ) {


            SharedPreferences.Editor editor = preferences.edit();
            Long tsLong = System.currentTimeMillis()/1000;
            String currentTime = String.valueOf(tsLong);
            editor.putString("reloadTime", currentTime);
            editor.putString("token",token);

            editor.putString("address",address);
            editor.putString("idcard", idcard);
            editor.putString("name", name);
            editor.putString("type", type);
            editor.putString("email", email);
            editor.commit();

            Intent mIntent = new Intent("APP_USER_LOGIN_SUCCESS");
            getApplicationContext().sendBroadcast(mIntent);
            MainApp.getInstance().hasCheckLogin=true;

        }

        @JavascriptInterface
        public  void openPsd(){


            // Opens password recovery with startActivity, so no result comes back.
            Intent intent = new Intent(userMainView.this, FindPasswordController.class);
            startActivity(intent);

        }
	}



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed, so it never closes this screen or goes back in the WebView
        // history. Other keys go to the default handling.
        boolean isTrue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.setVerticalScrollBarEnabled(true);
            isTrue = true;
        }
        if (isTrue)
            return isTrue;
        else
            return super.onKeyDown(keyCode, event);
    }







}
