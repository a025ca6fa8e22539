/*
 * Hosts the admin product home page in a WebView and links it to native screens. Page navigations
 * are intercepted and turned into activities by URL keyword, while a native search box and a
 * barcode scanner lead to search pages; a scanned code is first resolved through an HTTP post.
 * Native code drives the page by loading javascript: URLs through the inner JsInterface, which is
 * also exposed to the page as JSInterface so scripts can call back, for example to set the cart
 * badge. User data from the app_share preferences is pushed into the page when loading completes
 * and on login broadcasts, and is cleared on logout. The flags hasShowSearchHolder and onback are
 * shared by the focus listener, the back key and the bridge so the search overlay does not reopen
 * while it is being closed.
 */
package com.cyleno.dingxingAdmin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.accountinfo.LoginView;
import com.cyleno.admin.webCommon;
import com.cyleno.admin.webView;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class productView extends BaseActivity {
	private static final String FILE_USERINFO = "setting_file_user_info";// 用户信息
	private static final String TAG = "homeView";
	private ProgressBar bar = null;// 进度条
	private WebView webView = null;
	private InputMethodManager imm;
	/**
	 * True while the page's search overlay is shown; the focus listener skips reopening it while
	 * this is set.
	 */
	private boolean hasShowSearchHolder = false;
	EditText searchtext;
	String searchString = "";
	public SharedPreferences preferences = null;
	/**
	 * Set by the back key just before the search box loses focus, so the focus listener ignores
	 * that change; hideSelectView resets it.
	 */
	public boolean onback = false;
	public String requetUrl;
	private JsInterface JSInterface2;
	TextView messagecount ;
	private ProgressDialog progressDialog;

	private AbHttpUtil mAbHttpUtil = null;

	String scanResString;
	LinearLayout loadingview;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared app flags are reset each time this screen is created.
		MainApp.getInstance().hasCheckLogin = false;
		MainApp.getInstance().loadCartCount = false;
		mAbHttpUtil = AbHttpUtil.getInstance(productView.this);

		registerBoradcastReceiver();
		this.setContentView(R.layout.dx_productview);

		bar = (ProgressBar) findViewById(R.id.progressBar);
		preferences = getSharedPreferences("app_share",
				Context.MODE_PRIVATE);

		messagecount = (TextView) findViewById(R.id.messagecount);
		// 输入法隐藏
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 加载webView
		webView = (WebView) findViewById(R.id.webview);
		// The bridge is registered before any page loads, so page scripts can reach it from their
		// first run.
		JSInterface2 = new JsInterface(webView);
		webView.addJavascriptInterface(JSInterface2, "JSInterface");
		// The WebView stays hidden behind the loading view until progress first reports.
		webView.setVisibility(View.INVISIBLE);

		// 加载提示
		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		// 缓存设置
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(true);
		String cachePath = this.getApplicationContext()
				.getDir("cache", MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(cachePath);
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 检测搜索框
		searchtext = (EditText) findViewById(R.id.searchtext);
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Both the IME send action and a hardware Enter key start a search; other actions
				// return false so the system handles them.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					onSearch();
					handled = true;
				}
				return handled;
			}
		});
		searchtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 也可以根据键盘状态进行判断，但该方式受软键盘影响
				if (hasShowSearchHolder || onback) {

				} else {
					hasShowSearchHolder = true;
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0); // 隐藏

					webView.setVerticalScrollBarEnabled(false);
					JSInterface2.showSearchHolder();
				}
			}
		});
		// 进度条设置
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the loading view and bar are hidden and stored user data is injected;
				// this runs again on every later load that reaches 100.
				if (newProgress == 100) {
					setStoreUser();
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
				} else {
					// Only the first progress report of a load finds the bar invisible, so the
					// layout swap and search reset happen once per load.
					if (View.INVISIBLE == bar.getVisibility()) {
						// 打开界面的布局
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
						bar.setVisibility(View.VISIBLE);
						// 隐藏软键盘
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0); // 隐藏
						// 取消焦点
						searchtext.clearFocus();
						hasShowSearchHolder = false;
						webView.setVerticalScrollBarEnabled(true);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never navigates itself; URLs without the
				// shop host are dropped.
				if (url.contains("shop.example")) {

					if (url.contains("selectUserAction")) {
						Intent intent = new Intent(productView.this,
								webCommon.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "选择下单用户");
						startActivityForResult(intent, 0);
					} else if (url.contains("openScanView")) {
						showQRView(null);

					} else if (url.contains("productSearchList")) {
						String urlString = url + "&isCode=0&app=1";
						Intent intent = new Intent(productView.this,
								webView.class);
						intent.putExtra("url", urlString);
						startActivityForResult(intent, 0);
					} else if (url.contains("closeSearchAction")) {
						hasShowSearchHolder = false;
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0); // 隐藏
						// 取消焦点
						searchtext.clearFocus();
						webView.setVerticalScrollBarEnabled(true);
						JSInterface2.closeAction();
					} else if (url.contains("productDetail")){
						MainApp.getInstance().hasShowDetailView = true;
						// The app flag is appended with ? unless the URL already has a query, e.g.
						// detail.html?id=5 becomes detail.html?id=5&app=1.
						String urlString = url + "?app=1";
						if (url.contains("html?") || url.contains("php?")) {
							urlString = url + "&app=1";
						}
						// The id is the text after the first '=' up to any '&': ...?id=42 splits
						// into 2 parts giving 42, and ...?id=42&x=1 splits into 3 parts, where
						// "42&x" is cut at '&' to give 42; with no '=' the id stays empty.
						String[] uarr = url.split("=");
						String did = "";
						if(uarr.length==2){
							did=uarr[1];
						}
						else if(uarr.length>2){
							String[] uarr2 = uarr[1].split("&");
							did = uarr2[0];
						}
						Intent intent = new Intent(productView.this,
								webViewCommon.class);
						intent.putExtra("url", urlString);
						intent.putExtra("viewType", 1);
						intent.putExtra("id", did);
						startActivityForResult(intent, 0);
					}else {
						String urlString = url + "?app=1";
						if (url.contains("html?") || url.contains("php?")) {
							urlString = url + "&app=1";
						}
						Intent intent = new Intent(productView.this,
								webViewCommon.class);
						intent.putExtra("url", urlString);
						startActivityForResult(intent, 0);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		// A missing or empty user_id opens the login screen, unless the app already marks it as
		// shown; request code 102 routes its result to onActivityResult.
		if ((preferences.getString("user_id", null) == null || preferences
				.getString("user_id", "").equals(""))
				&& !MainApp.getInstance().hasShowLoginView) {
			Tools.showToast(this, "请先登录您的账号");
			Intent intent = new Intent(this, LoginView.class);
			startActivityForResult(intent, 102);
		}
		// init is scheduled through the base activity's post with a 250 delay rather than run
		// directly in onCreate.
		post(new Runnable() {
			public void run() {
				init();
			}
		}, 250);

	}

	/**
	 * Builds the home URL from stored credentials, using "0" for any missing preference, and loads
	 * it.
	 */
	private void init() {
		String userName = preferences.getString("user_name", "0");
		String userMobile = preferences.getString("mobile", "0");
		String userUserId = preferences.getString("user_id", "0");
		String token = preferences.getString("token", "0");
		requetUrl = "http://shop.example/"
				+ "/m/admin/order/productHome.html?app=1&user_id="
				+ userUserId + "&mobile=" + userMobile + "&restore=1"
				+ "&user_name=" + userName + "&token=" + token;

		webView.loadUrl(requetUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request codes: 102 for login and cart, 105 for the scanner, 101 for search pages; code 0
		// navigations get no handling.
		case 102:
			post(new Runnable() {
				public void run() {
				}
			}, 500);
			break;
		case 105:
			// 扫码取消时没有返回数据
			scanResString = data == null ? null : data.getStringExtra("SCAN_RESULT");
			if (scanResString != null && !scanResString.equals("")) {
				progressDialog = ProgressDialog.show(this, null, "正在搜索", true,
						false);
				progressDialog.show();
				dealSearchData(scanResString);
			}
			break;
		case 101:
			// Returning from a search page asks the page script to reload its history.
			JSInterface2.reloadHistoryActionAction();
			break;

		default:
			break;
		}
	}

	/**
	 * Removes all whitespace from the typed text, so " ab c " becomes "abc", then URL-encodes it;
	 * an empty result launches nothing.
	 */
	public void onSearch() {
		searchString = searchtext.getText().toString().trim()
				.replaceAll("\\s+", "");
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0); // 隐藏
		// 取消焦点
		searchtext.clearFocus();
		
		if (!searchString.equals("")) {
			String urlString = "http://shop.example"
					+ "/m/admin/order/productSearchList.html?key=" + Uri.encode(searchString)
					+ "&isCode=0&app=1";
			Intent intent = new Intent(this, webView.class);
			intent.putExtra("url", urlString);
			// Request code 101 makes onActivityResult reload the page's search history on return.
			startActivityForResult(intent, 101);
		}
	}

	public void showCartView(View view) {
		// 未登錄的跳轉至登錄界面
		MainApp.getInstance().checkIsLogin();
		String urlString = "http://shop.example"
				+ "/m/admin/order/myCart.html?app=1";
		Intent intent = new Intent(this, webViewCommon.class);
		intent.putExtra("url", urlString);
		intent.putExtra("title", "购物清单");
		startActivityForResult(intent, 102);
	}

	/**
	 * Reads ten user fields, each defaulting to an empty string, and passes them to the page
	 * script in this fixed order.
	 */
	public void setStoreUser() {
		String  user_id=preferences.getString("user_id",  "");
		String  user_name=preferences.getString("user_name",  "");
		String mobile=preferences.getString("mobile",  "");
		String email=preferences.getString("email",  "");
		String type=preferences.getString("type",  "");
		String name=preferences.getString("name",  "");
		String idcard=preferences.getString("idcard",  "");
		String address=preferences.getString("address",  "");
		String onlineMode=preferences.getString("onlineMode",  "");
		String token=preferences.getString("token",  "");
		JSInterface2.storeUserData(user_id,user_name,mobile,email,type,name,idcard,address,onlineMode,token);
	}

	public void showQRView(View view) {

		Intent intent = new Intent(this, CaptureActivity.class);
		// Request code 105 makes onActivityResult read the SCAN_RESULT extra from the returned
		// data.
		intent.putExtra("viewType", "1");
		startActivityForResult(intent, 105);

	}
	
	/***
	 * 
	 * 获取注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");

		myIntentFilter.addAction("CHANGE_CART_COUNT");
		// Registered on the application context and unregistered in onDestroy, so each register
		// must be paired with that call.
		getApplicationContext().registerReceiver(mBroadcastReceiver,myIntentFilter);
    }
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Login success pushes the stored user into the page; logout asks the page to clear
            // its copy.
            if (action.equals("APP_USER_LOGIN_SUCCESS")) {
                setStoreUser();
            }
			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {
				
                JSInterface2.clearUserData();
            }
        }
	};
	private BroadcastReceiver mBroadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
    protected void onResume() {
		// The shared app context is pointed at this activity on every resume.
		MainApp.getInstance().context = this;
		JSInterface2.loadDefaultUser();
        super.onResume();
    	if(messagecount!=null){
    		// The badge is refreshed from the shared cartNum, which setCartData updates.
    		messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
    	}
        // Forwards the resume and pause lifecycle to the JPush SDK.
        JPushInterface.onResume(this);
    }
	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
	//监听回退按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {	
			// onback must be set before clearFocus so the focus listener ignores the loss of
			// focus; hideSelectView clears it again afterwards.
			onback = true;
			hasShowSearchHolder = false;
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0); // 隐藏
			// 取消焦点
			searchtext.clearFocus();
			webView.setVerticalScrollBarEnabled(true);
			JSInterface2.hideSelectView();
			// The back key is always consumed here, so it closes the page's overlays and never
			// finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each method either runs a named function in the page through a javascript: URL or updates
	 * shared state; page scripts can call them through the JSInterface name.
	 */
	public class JsInterface {
		private WebView mWebView;

		public JsInterface(WebView webView) {
			this.mWebView = webView;
		}

		@JavascriptInterface
		public void clearUserData() {
			this.mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}
		// 用户数据作为转义后的字符串字面量传入脚本
		@JavascriptInterface
		public void storeUserData(String user_id,String user_name,String mobile,String email,String type,String name,String idcard,String address,String onlineMode,String token) {
			// JSONObject.quote wraps and escapes each value, so a"b is sent as "a\"b".
			this.mWebView.loadUrl("javascript:storeUserData("+JSONObject.quote(user_id)+","+JSONObject.quote(user_name)+","+JSONObject.quote(mobile)+","+JSONObject.quote(email)+","+JSONObject.quote(type)+","+JSONObject.quote(name)+","+JSONObject.quote(idcard)+","+JSONObject.quote(address)+","+JSONObject.quote(onlineMode)+","+JSONObject.quote(token)+")");
		}
		@JavascriptInterface
		public void showSearchHolder() {
			// Sets the flag before telling the page, matching what the focus listener expects.
			hasShowSearchHolder = true;
			this.mWebView.loadUrl(String.format("javascript:showHolder()"));
		}
		@JavascriptInterface
		public void closeAction() {
			hasShowSearchHolder = false;
			this.mWebView.loadUrl(String.format("javascript:closeAction()"));
		}
		@JavascriptInterface
		public void reloadHistoryActionAction() {
			this.mWebView.loadUrl(String.format("javascript:reloadHistoryActionAction()"));
		}
		@JavascriptInterface
		public void hideSelectView() {
			onback = false;
			// Two script calls are queued: the select view is hidden, then the search overlay is
			// closed.
			this.mWebView.loadUrl(String.format("javascript:hideSelectView()"));
			this.mWebView.loadUrl(String.format("javascript:closeAction()"));
		}
		@JavascriptInterface
		public void setCartData(String cartCount) {
			MainApp.getInstance().refreshCartView =true;
			// cartCount must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException otherwise.
			MainApp.getInstance().cartNum = Integer.parseInt(cartCount);
			// Bridge calls arrive on a WebView background thread, so the badge TextView is updated
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
				}
			});
		}
		@JavascriptInterface
		public void loadDefaultUser() {
			this.mWebView.loadUrl(String.format("javascript:loadDefaultUser()"));
		}
	 
	}

	/**
	 * Posts the scanned code as barcode with admin=1 and a token for getSearchUrl; progressDialog
	 * must already be assigned, since onFinish dismisses it.
	 */
	public void dealSearchData(final String code) {
		String url = "http://shop.example/app2/app_content.php/getSearchUrl?key="
				+ "&code=";

		AbRequestParams params = new AbRequestParams();
		params.put("barcode", code);
		params.put("admin", "1");
		params.put("tokenid", Tools.getTokenID("getSearchUrl"));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only status "1" opens a page, built from the shop host plus the returned
					// url; other statuses and unparsable replies only end the dialog.
					if (jsonObject.getString("status").equals("1")) {
						// 获取搜索URL
						try {
							String url = "http://shop.example/"
									+ jsonObject.getString("url");
							Intent intent = new Intent(productView.this,
									webView.class);
							intent.putExtra("url", url);
							startActivityForResult(intent, 101);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures show a toast; onFinish still dismisses the dialog.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 请求失败
				Tools.showToast(getApplicationContext(), "搜索失败，请检查网络连接");
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

		});

	}

}
