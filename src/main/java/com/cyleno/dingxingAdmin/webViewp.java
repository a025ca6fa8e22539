/*
 * Hosts a shop web page in a WebView and bridges page events with app state. onCreate reads the
 * "url" extra and then calls init, which wires the WebView, its progress display, link routing,
 * the search box and a broadcast receiver. The receiver and onSearch push data into the page
 * through the JsInterface held in JSInterface. Shop links open new webViewCommon screens, except
 * payment and order-confirm pages, which load in place. A scanned barcode is posted to a search
 * endpoint, and its reply opens another instance of this activity. The cart count is shared
 * through MainApp's cartNum and mirrored in messagecount.
 */
package com.cyleno.dingxingAdmin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class webViewp extends BaseActivity {
	
	private static final String TAG = "webViewCommon";
	
	private static final String FILE_USERINFO = "setting_file_user_info";
	/**
	 * Intent that started this screen, kept so addFav can read its "id" extra later.
	 */
	Intent it;
	
	//loading animation start
	LinearLayout loadingview;
	//loading animation end
	
	// Cart Count start
	public TextView messagecount;
	// Cart Count end
	
	// 二维码扫描 start
	String scanResString;
	/**
	 * Shown while a barcode lookup runs and dismissed in the HTTP listener's onFinish, so it must
	 * be created before dealSearchData is called.
	 */
	private ProgressDialog progressDialog;
	// 二维码扫描 end

	private ProgressBar bar = null;
	private WebView webView = null;
	/**
	 * addFav adds a favourite when this is 1 and deletes one for any other value, including the
	 * default 0.
	 */
	public int handleTag = 0;

	public SharedPreferences preferences = null;
	
	String searchString = "";
	
	/**
	 * Loaded once in init; it is null if the starting intent carried no "url" extra.
	 */
	public String requetUrl;
	
	//搜索功能 start
	private InputMethodManager imm;
	EditText searchtext;
	//搜索功能 end

	private AbHttpUtil mAbHttpUtil = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dx_webview);
		
		//获取AbHttpUtil实例
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		preferences = this.getSharedPreferences("app_share", MODE_PRIVATE);
		
		it = getIntent();
		requetUrl = it.getStringExtra("url");

		// init needs preferences and requetUrl to be set first.
		init();
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		
		// cart count start
		messagecount = (TextView) this.findViewById(R.id.messagecount);
		// Shows the app-wide count at creation; onResume refreshes it on return.
		messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
		// cart count end
		
		// loading view start
		webView = (WebView) this.findViewById(R.id.webview);
		// Kept hidden until onProgressChanged reveals it, so the loading view is seen first.
		webView.setVisibility(View.INVISIBLE);
		loadingview = (LinearLayout) this.findViewById(R.id.loadingview);
		// loading view end
		
		// initialize broad cast
		registerBoradcastReceiver();
	
		webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		// Replaced by the routing client set further down, which is the one in effect.
		webView.setWebViewClient(new SampleWebViewClient()); // 设置WebViewClient对象
		webView.getSettings().setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes, an 8 MiB cap for the app cache.
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		// Added before loadUrl so the page can reach window.JSInterface on its first load.
		JSInterface = new JsInterface(webView); // 创建一个js调用window对象的接口实例
		bar = (ProgressBar) this.findViewById(R.id.progressBar);
		// 为window添加该对象,在js中以JSInterface引用
		webView.addJavascriptInterface(JSInterface, "JSInterface");
		webView.loadUrl(this.requetUrl); // 加载url
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) { // 加载进度回调
				if (newProgress == 100) {
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
				} else {
					// The page is only revealed early at exactly 60, 70 or 80; a load that skips
					// those values keeps the loading view until 100.
					if(newProgress == 60 || newProgress == 70 || newProgress == 80){
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}else{
						bar.setVisibility(View.VISIBLE);
					}
					// The bar ends up visible for every progress value below 100.
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) { // 接收到的页面标题
				super.onReceivedTitle(view, title);
			}

		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For "tel:123", splitting on ":" gives ["tel","123"], so "123" is dialled with
				// ACTION_CALL, which calls directly rather than opening the dialer.
				if (url.contains("tel:")) {
					String[] uarr = url.split(":");
					
					Intent phoneIntent = new Intent("android.intent.action.CALL", 
							Uri.parse("tel:" + uarr[1]));
					//启动
					startActivity(phoneIntent);
				}else if(url.contains("dx.shop.example")){
					if(url.contains("productDetail")){
						// The flag is set before the detail screen opens; setCartData clears it
						// and finishes the activity it runs in.
						MainApp.getInstance().hasShowDetailView = true;
						
						// "…/a.html" becomes "…/a.html?app=1", while "…/a.html?id=5" becomes
						// "…/a.html?id=5&app=1".
						String urlString = "" + url + "?app=1";
						if(url.contains("html?") || url.contains("php?")){
							urlString = "" + url + "&app=1";
						}
						
						String did = "";
						// "x.html?id=5" splits into 2 parts, so did = "5"; "x.html?id=5&s=2" gives
						// ["x.html?id","5&s","2"], and "5&s" split on "&" gives "5". With no "=",
						// did stays "".
						String[] uarr = url.split("=");
						if(uarr.length==2){
							did = uarr[1];
						}else if(uarr.length>2){
							String[] uarr2 = uarr[1].split("&");
							did = uarr2[0];
						}
						Intent intent = new Intent(webViewp.this, webViewCommon.class);  
						intent.putExtra("url", urlString);
						intent.putExtra("viewType", 1);
						intent.putExtra("id", did);
						webViewp.this.startActivityForResult(intent, 0);  
					}else {
						// Payment-success and order-confirm pages load in this WebView instead of
						// a new screen.
						if(url.contains("paySuccess") || 
								url.contains("comfirmOrder")){
							String urlString = "" + url + "?app=1";
							if(url.contains("html?") || url.contains("php?")){
								urlString = "" + url + "&app=1";
							}
							webView.loadUrl(urlString);
							
							// After payment the cart is reset locally, and CHANGE_CART_COUNT tells
							// other screens to do the same.
							if(url.contains("paySuccess")){
								MainApp.getInstance().cartNum = 0;
								messagecount.setText("0");
								
								Intent mIntent = new Intent("CHANGE_CART_COUNT");
								MainApp.getInstance().context.sendBroadcast(mIntent);
							}
						}else{
							String urlString = "" + url + "?app=1";
							if(url.contains("html?") || url.contains("php?")){
								urlString = "" + url + "&app=1";
							}
							Intent intent = new Intent(webViewp.this, webViewCommon.class);  
							intent.putExtra("url", urlString);
							webViewp.this.startActivityForResult(intent, 0); 
						}
					}

				}
				// Every URL is consumed, so links that are neither tel: nor on the shop host do
				// not navigate at all.
				return true;
			}
		});
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchtext = (EditText)findViewById(R.id.searchtext);
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            boolean flag = false;  
	            // event is null for IME actions, hence the null check before reading the key code.
	            if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
	                flag = true;  
	                onSearch();  
	            }  
	            return flag;  
	        }  
	    });  
	}
	
	public void onSearch() { 
		// All whitespace is dropped, so " red  shoe " becomes "redshoe".
		searchString = searchtext.getText().toString().trim().replaceAll("\\s+", "");
        //隐藏软键盘    
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        searchtext.clearFocus();
        
        // An empty query is never sent to the page.
        if(!searchString.equals("")){
        	JSInterface.searchAction(searchString);
        }
	}
	
	public void backAction(View v) {
		Intent intent = new Intent();  
        // The caller receives result code 101 when the user goes back.
        this.setResult(101, intent);  
        finish();
	}
	
	public void showScanView(View v){
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("viewType", "2");  
		
		// Request code 105 matches the case handled in onActivityResult.
		this.startActivityForResult(intent, 105);
	}
	
	//显示购物车
	public void showCartView(View v){
		MainApp.getInstance().checkIsLogin();
		
		String urlString = "http://dx.shop.example/m/admin/order/myCart.html?app=1";

		Intent intent = new Intent(this, webViewCommon.class);  
        intent.putExtra("url", urlString);
        intent.putExtra("title", "购物清单");
        // Request code 102 has no case in onActivityResult and falls to default.
        this.startActivityForResult(intent, 102); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 105:
			// 扫描被取消时没有返回数据
			if (data == null) {
				break;
			}
			scanResString = data.getStringExtra("SCAN_RESULT");
			if(scanResString != null && !scanResString.equals("")){
				// The dialog is indeterminate and not cancelable, so it stays until the HTTP
				// listener's onFinish.
				progressDialog = ProgressDialog.show(this, null, "正在搜索", true, false);
				progressDialog.show();
				dealSearchData(scanResString);
			}
			break;
		default:
			break;
		}
	}
	
	public void registerBoradcastReceiver(){  
	    IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");  
	    myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
	    myIntentFilter.addAction("RELOAD_ADDRESS_DATA");

	  
	    //注册广播        
	    this.getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * 监听登录、退出登录及地址更新的广播，并通知页面。
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	
			String action = intent.getAction();
			// Each field defaults to ""; the argument order must match storeUserData's parameter
			// order.
			if (action.equals("APP_USER_LOGIN_SUCCESS")) {
				JSInterface.storeUserData(preferences.getString("password", ""), 
						preferences.getString("user_id", ""), 
						preferences.getString("nickname", ""), 
						preferences.getString("username", ""), 
						preferences.getString("jifen", ""), 
						preferences.getString("telphone", ""), 
						preferences.getString("contact", ""), 
						preferences.getString("company", ""), 
						preferences.getString("province", ""), 
						preferences.getString("city", ""), 
						preferences.getString("email", ""), 
						preferences.getString("user_degree", ""), 
						preferences.getString("regin", ""), 
						preferences.getString("avatar", ""), 
						preferences.getString("address", ""), 
						preferences.getString("sex", ""), 
						preferences.getString("onlineMode", ""), 
						preferences.getString("token", ""));
			}
			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {
				JSInterface.clearUserData();
			}
			if (action.equals("RELOAD_ADDRESS_DATA")) {
				JSInterface.loadDefaultAddress();
			}
		}
	};
			
	@Override
	protected void onResume() {
		// Makes broadcasts sent through MainApp's context come from the screen currently in front.
		MainApp.getInstance().context = this;
		if(messagecount!=null){
			messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
		}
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
		// Unregistered from the same application context used at registration.
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	public void dealSearchData(String code) {
		// The code travels as the POST parameter "barcode", while the query keys in the URL stay
		// empty.
		String url = "http://dx.shop.example/app2/app_content.php/getSearchUrl?key=&code=";
				
		AbRequestParams params = new AbRequestParams();
		params.put("barcode", code);
	
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A missing "status" throws JSONException, which is caught; any status other
					// than "1" opens nothing.
					if (jsonObject.getString("status").equals("1")) {
						try {
							String urlString = "http://dx.shop.example/" + jsonObject.getString("url");
							Intent intent = new Intent(webViewp.this, webViewp.class);  
							intent.putExtra("url", urlString);
							webViewp.this.startActivityForResult(intent, 101); 
						}catch (Exception e) {
							e.printStackTrace();
						}
					} 
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Tools.showToast(getApplicationContext(), "搜索失败，请检查网络连接");
			}
		});
	}

	private JsInterface JSInterface;

	/**
	 * Loads every URL inside the same WebView; this client is only active until init replaces it.
	 */
	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	public class JsInterface {
		private WebView mWebView;

		public JsInterface(WebView webView) {
			mWebView = webView;
		}

		/**
		 * 转义后放入js单引号字符串
		 */
		private String escapeJs(String value) {
			// Inside the quotes, null becomes the text "null"; "O'Neil" becomes "O\'Neil", so the
			// quote cannot end the JS string.
			if (value == null) {
				return "null";
			}
			return value.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}

		/**
		 * Returns true for dx.shop.example or any subdomain such as m.dx.shop.example.
		 * "otherdx.shop.example" fails because endsWith requires the leading dot.
		 */
		private boolean isShopPage() {
			String current = mWebView.getUrl();
			if (current == null) {
				return false;
			}
			String host = Uri.parse(current).getHost();
			return host != null && (host.equals("dx.shop.example") || host.endsWith(".dx.shop.example"));
		}

		/**
		 * 退出登录
		 */
		public void clearUserData() {
			mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}
		
		/**
		 * 将用户信息传给页面
		 */
		public void storeUserData(String password, String user_id,
								  String nickname, String mobile, String jifen, 
								  String telphone, String contact, String company, 
								  String province, String city, String email, 
								  String user_degree, String regin, String avatar, 
								  String address, String sex, String onlineMode, String token) {
			// User data is only handed to a page whose current host passes isShopPage.
			if (!isShopPage()) {
				return;
			}
			mWebView.loadUrl("javascript:storeUserData('" + escapeJs(password) + 
								"','" + escapeJs(user_id) + "','" + escapeJs(nickname) + 
								"','" + escapeJs(mobile) + "','" + escapeJs(jifen) + 
								"','" + escapeJs(telphone) + "','" + escapeJs(contact) + 
								"','" + escapeJs(company) + "','" + escapeJs(province) + 
								"','" + escapeJs(city) + "','" + escapeJs(email) +
								"','" + escapeJs(user_degree) + "','" + escapeJs(regin) +
								"','" + escapeJs(avatar) + "','" + escapeJs(address) +
								"','" + escapeJs(sex) + "','" + escapeJs(onlineMode) +"','"+escapeJs(token)+ "')");
		}
		
		/**
		 * 返回搜索数据
		 */
		public void searchData(String searchString) {mWebView.loadUrl("javascript:searchData('" + escapeJs(searchString) + "')");}
		
		/**
		 * 返回更新购物车数据
		 */
		@JavascriptInterface
		public void setCartData(final String num) {
			// parseInt throws NumberFormatException for non-numeric input, leaving cartNum
			// unchanged.
			MainApp.getInstance().refreshCartView = true;
			MainApp.getInstance().cartNum = Integer.parseInt(num);
			// Bridge calls arrive off the UI thread, so the TextView update is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messagecount.setText(num);
				}
			});
			
			if(MainApp.getInstance().hasShowDetailView){
				MainApp.getInstance().hasShowDetailView = false;
				finish();
			}
		}
		
		/**
		 * 添加或删除收藏
		 */
		public void addFav() {
			if (handleTag == 1 ) {
				// The "id" extra is inserted unquoted as the second JS argument.
				mWebView.loadUrl(String.format("javascript:addFav(0," + it.getStringExtra("id") + ")"));
			} else {
				mWebView.loadUrl(String.format("javascript:deteleMyFav2(0," + it.getStringExtra("id") + ")"));
			}
		}
		
		@JavascriptInterface
		public void setDefaultAddress() {
			//广播地址更新
			Intent mIntent = new Intent("RELOAD_ADDRESS_DATA");
			// This broadcast also reaches this activity's own receiver, which calls
			// loadDefaultAddress, before finish closes the screen.
			MainApp.getInstance().context.sendBroadcast(mIntent);
			
			finish();
		}
		
		/**
		 * 刷新默认地址
		 */
		public void loadDefaultAddress() {
			mWebView.loadUrl(String.format("javascript:loadDefaultAddress()"));
		}
		
		/**
		 * 隐藏选择面板
		 */
		public void hideSelectView() {
			mWebView.loadUrl(String.format("javascript:hideSelectView()"));
		}
		
		public void searchAction(String str) {
			// The query is escaped like other string arguments before entering the javascript:
			// URL.
			mWebView.loadUrl("javascript:searchAction('" + escapeJs(str) + "')");
		}
		
	}
}
