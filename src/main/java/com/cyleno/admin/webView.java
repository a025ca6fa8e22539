/*
 * Hosts a pull-to-refresh WebView that loads the URL passed in the launching intent, keeps it
 * behind a loading view until the page is far enough along, and bridges native code and page
 * JavaScript. Native-to-page calls go through JsInterface, which builds javascript: URLs, while
 * the page calls back into the two @JavascriptInterface methods exposed as "JSInterface". Login,
 * logout and address broadcasts become page calls, the search box sends its text to the page, and
 * a barcode scan is posted to the server to open the matching product page. Link clicks are
 * intercepted: tel: links place a call and two URL patterns open other activities.
 */
package com.cyleno.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;
import com.stay.pull.lib.PullToRefreshWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class webView extends BaseActivity {

	private static final String TAG = "webViewCommon";

	private ProgressBar bar = null;
	private WebView webView_2 = null;
	/**
	 * Read by addFav: 1 calls the page's add function, and any other value, including the default
	 * 0, calls its delete function.
	 */
	public int handleTag=0;
	public SharedPreferences preferences = null;

	private final static String FILE_USERINFO = "setting_file_user_info";
	String scanResString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dx_webview);

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// The broadcast receiver reads the stored user fields from these preferences when a login
		// broadcast arrives.
		preferences = getSharedPreferences("app_share", Activity.MODE_PRIVATE);
		// requetUrl must be read before init(), because init() loads it straight away; it is null
		// if the intent has no "url" extra.
		it = getIntent();
		requetUrl = it.getStringExtra("url");
		init();
	}
	PullToRefreshWebView mPullRefreshWebView;

	LinearLayout loadingview;
	private JsInterface JSInterface;
	@SuppressLint("JavascriptInterface")
	private void init() {
			mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
			webView_2 = mPullRefreshWebView.getRefreshableView();
			// The page stays hidden until onProgressChanged reveals it, so only the loading view
			// shows at first.
			mPullRefreshWebView.setVisibility(View.INVISIBLE);
			loadingview = (LinearLayout) findViewById(R.id.loadingview);
			findViewById(R.id.cartview).setVisibility(View.GONE);
			// The receiver is registered on the application context, so onDestroy must unregister
			// it from that same context.
			registerBoradcastReceiver();
			
			webView_2.getSettings().setJavaScriptEnabled(true);
			webView_2.setWebViewClient(new SampleWebViewClient());
			
			webView_2.getSettings().setDomStorageEnabled(true);
			// 1024 * 1024 * 8 gives an 8,388,608-byte (8 MiB) application cache.
			webView_2.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = getApplicationContext().getApplicationContext()
					.getCacheDir().getAbsolutePath();
			webView_2.getSettings().setAppCachePath(appCachePath);
			webView_2.getSettings().setAllowFileAccess(true);
			webView_2.getSettings().setAppCacheEnabled(true);
			// 实例化接口
			JSInterface = new JsInterface(webView_2);
			bar = (ProgressBar) findViewById(R.id.progressBar);
			// From API 17 on, the page can reach only the methods marked @JavascriptInterface,
			// which are setCartData and setDefaultAddress.
			webView_2.addJavascriptInterface(JSInterface, "JSInterface");
			webView_2.loadUrl(requetUrl);
			webView_2.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
 
					// At 100 every loading indicator is hidden, the page is shown and the
					// pull-to-refresh spinner is stopped.
					if (newProgress == 100) {
						loadingview.setVisibility(View.INVISIBLE);
						// 网页加载完成
						bar.setVisibility(View.INVISIBLE);
						webView_2.setVisibility(View.VISIBLE);
						mPullRefreshWebView.setVisibility(View.VISIBLE);
						mPullRefreshWebView.onRefreshComplete(); 
					} else {
						// The refresh spinner is stopped at exactly 50, before the load ends.
						if(newProgress==50){
							 mPullRefreshWebView.onRefreshComplete();
						}
						// At 60, 70 or 80 the page is shown early; other values show the bar. For
						// example, progress 30 shows only the bar, and progress 70 also reveals
						// the page.
						if (newProgress == 60 || newProgress == 70 || newProgress == 80) {
							webView_2.setVisibility(View.VISIBLE);
							loadingview.setVisibility(View.INVISIBLE);
						} else {
							bar.setVisibility(View.VISIBLE);
						}
 
						// This is true only when the bar was still hidden, as after an earlier
						// load reached 100 and a new load jumps straight to 60, 70 or 80; the
						// container and bar are then made visible again.
						if (View.INVISIBLE == bar.getVisibility()) {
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
			// Returning true for every URL stops the WebView from navigating on its own; links
			// matching none of the three patterns do nothing.
			webView_2.setWebViewClient(new WebViewClient() { 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Only the part between the first and second colon is dialled, so "tel:12345"
					// calls 12345. ACTION_CALL dials straight away and needs the CALL_PHONE
					// permission.
					if(url.contains("tel:")){
						String []uarr=url.split(":");
						Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+uarr[1]));
						startActivity(phoneIntent);
					}else if(url.contains("m/admin/order/productHome")) {
						Intent intent = new Intent(webView.this, webViewCommon.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 0);
					}else if(url.contains("shop.example")) {
						Intent intent = new Intent(webView.this, webCommon.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 0);
					} 
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
				}
			});
			
			imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			searchtext=findViewById(R.id.searchtext);
			
			searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
			        // The search runs on the keyboard's Send action or on an Enter key event; any
			        // other action returns false so default handling goes on.
			        if (actionId == EditorInfo.IME_ACTION_SEND
			                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			            onSearch();
			            handled = true;
			        }
			        return handled;
				}
			});
	}
	
	Intent it;
	public String requetUrl;
	private ProgressDialog progressDialog;
	private InputMethodManager imm;
	EditText searchtext;
	public void onSearch(){
		// Trimming and then removing all whitespace turns " ab c " into "abc"; the result is kept
		// in the searchString field.
		searchString=searchtext.getText().toString().trim().replaceAll("\\s+", "");
		
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		
		searchtext.clearFocus();
		// Input that is empty after stripping sends nothing to the page.
		if(!searchString.equals("")){
			JSInterface.searchAction(searchString);
		}
	}

	/**
	 * Each plain method runs a page function by loading a javascript: URL into the wrapped
	 * WebView.
	 */
	public class JsInterface {

		private WebView mWebView;

		public JsInterface(WebView webView) {

			this.mWebView = webView;
		}

		public void clearUserData() {
			mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}

		// 参数作为 JS 字符串字面量传入
		public void storeUserData(String password, String user_id,
				String nickname, String mobile, String jifen,String telphone,String contact,String company,String province,String city,String email,String user_degree,
				String regin,String avatar,String address,String sex,String onlineMode,String token) {
			// JSONObject.quote wraps each value in double quotes with escaping, so each one
			// becomes a valid JS string literal; the argument order must match the page function's
			// parameter order.
			mWebView.loadUrl("javascript:storeUserData(" + JSONObject.quote(password)+","
					+ JSONObject.quote(user_id) + "," + JSONObject.quote(nickname) + ","+JSONObject.quote(mobile) + "," + JSONObject.quote(jifen) + ","+JSONObject.quote(telphone)+","+JSONObject.quote(contact)+","+JSONObject.quote(company)+","+JSONObject.quote(province)+","+JSONObject.quote(city)+","+JSONObject.quote(email)+","+JSONObject.quote(user_degree)+","+JSONObject.quote(regin)+","+JSONObject.quote(avatar)+","+JSONObject.quote(address)
					+","+JSONObject.quote(sex)+","+JSONObject.quote(onlineMode)+","+JSONObject.quote(token)+")");
		}

		public void searchData(String searchString) {
			mWebView.loadUrl("javascript:searchData("+JSONObject.quote(searchString)+")");
		}
		
		public void addFav() {
			// The favourite id comes from the launching intent's "id" extra and is passed as the
			// second argument after 0.
			if(handleTag==1){
				mWebView.loadUrl(String.format("javascript:addFav(0,"+it.getStringExtra("id")+")"));
			}else{
				mWebView.loadUrl(String.format("javascript:deteleMyFav2(0,"+it.getStringExtra("id")+")"));
			}
		}
		
		public void loadDefaultAddress() {
			mWebView.loadUrl(String.format("javascript:loadDefaultAddress()"));
		}

		public void hideSelectView() {
			mWebView.loadUrl(String.format("javascript:hideSelectView()"));
		}
		
		// 搜索
		public void searchAction(String searchString) {
			mWebView.loadUrl("javascript:searchAction("+JSONObject.quote(searchString)+")");
		}

		@JavascriptInterface
		public void setCartData(String num) {
			MainApp.getInstance().refreshCartView = true;
			MainApp.getInstance().cartNum=Integer.parseInt(num);
			if (MainApp.getInstance().hasShowDetailView) {
				// 商品界面退出
				MainApp.getInstance().hasShowDetailView = false;
				webView.this.finish();
			}
	   
		}
		
		@JavascriptInterface
		public void setDefaultAddress() {
			// This activity's own receiver also listens for this action, and the broadcast is sent
			// through the context saved in onResume.
			Intent mIntent = new Intent("RELOAD_ADDRESS_DATA");
			MainApp.getInstance().context.sendBroadcast(mIntent);
			webView.this.finish();
		}
	}

	public void backAction(View v){
		Intent intent = new Intent();
		// 设置result
		setResult(101, intent);
		finish();
	}

	public void showScanView(View v) {
		Intent intent = new Intent(webView.this, CaptureActivity.class);
		intent.putExtra("viewType", "2");
		// Request code 105 is the only one onActivityResult acts on; results from the 0 and 101
		// requests are ignored.
		startActivityForResult(intent, 105);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 105:
			// 扫码取消时没有返回数据
			scanResString = data == null ? null : data.getStringExtra("SCAN_RESULT");
			if(scanResString != null && !scanResString.equals("")){
				// The dialog is dismissed in the HTTP listener's onFinish.
				progressDialog = ProgressDialog.show(webView.this, null, "正在搜索", true, false);
				progressDialog.show();
				dealSearchData(scanResString);
			}
			break;
			default:
				break;
		}
	}

	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Maps each of the three registered actions to a call on the page through JsInterface.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("APP_USER_LOGIN_SUCCESS")) {
				// Each value defaults to an empty string; the mobile argument gets the "username"
				// preference.
				JSInterface.storeUserData(preferences.getString("password", ""), preferences.getString("user_id", ""), preferences.getString("nickname", ""),
						preferences.getString("username",""), preferences.getString("jifen",""),preferences.getString("telphone", ""),preferences.getString("contact", ""),preferences.getString("company",""),preferences.getString("province",""),preferences.getString("city",""),
						preferences.getString("email",""), preferences.getString("user_degree", ""),preferences.getString("regin",""),preferences.getString("avatar",""),
						preferences.getString("address",""),preferences.getString("sex",""),preferences.getString("onlineMode",""),preferences.getString("token",""));
			}

			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {
				JSInterface.clearUserData();
			}

			if (action.equals("RELOAD_ADDRESS_DATA")) {
				JSInterface.loadDefaultAddress();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		myIntentFilter.addAction("RELOAD_ADDRESS_DATA");

		getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}


	private static class SampleWebViewClient extends WebViewClient {  

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onResume() {
		// setDefaultAddress sends its broadcast through this saved context, so it points at
		// whichever activity resumed last.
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
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	String searchString="";
	public void dealSearchData(String code){
		// The barcode goes in the POST body as "barcode", along with admin "1" and a token from
		// Tools.getTokenID.
		String url="http://shop.example/app2/app_content.php/getSearchUrl2?key=&code=";		
		AbRequestParams params = new AbRequestParams();
		params.put("barcode", code);
		params.put("admin", "1");
		params.put("tokenid", Tools.getTokenID("getSearchUrl"));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {				
				@Override
				public void onSuccess(int statusCode, String content) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("status").equals("1")) {
							try {
								String urlString="http://shop.example/"+jsonObject.getString("url");
								Intent intent = new Intent(webView.this, webCommon.class);
								intent.putExtra("url", urlString);
								startActivityForResult(intent, 101);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Tools.showToast(getApplicationContext(), "查询不到相关产品，请重新扫码");
				}
				
				@Override
				public void onStart() { 
				}
				
				@Override
				public void onFinish() {
					// This closes the progress dialog opened in onActivityResult before the post.
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Tools.showToast(getApplicationContext(), "搜索失败，请检查网络连接");
				}
			 
			});     
	 }
}
