/*
 * Shows the admin order list web page in a pull-to-refresh WebView and routes the page's links to
 * other activities. onCreate reads the app_share preferences and picks requetUrl from the stored
 * user type before calling init, because init loads that URL. init also registers a broadcast
 * receiver that pushes login or logout state into the page through JsInterface, which runs page
 * functions by loading javascript: URLs. onResume reloads the list once when the app-wide
 * refreshOrderList flag is set, and onDestroy unregisters the receiver that init registered.
 */
package com.cyleno.dingxingAdmin;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.admin.webCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.stay.pull.lib.PullToRefreshWebView;

import java.io.File;

public class orderManager extends BaseActivity{

	PullToRefreshWebView mPullRefreshWebView;
	
	private ProgressBar bar = null;
	private WebView webView = null;
	LinearLayout  loadingview;
	private static final String TAG = "webCommon";
	private JsInterface JSInterface;
	/**
	 * Loaded by init and checked for print2.html once loading finishes, so it must be set before
	 * init runs.
	 */
	public String requetUrl ;
	/**
	 * The app_share store, read for the user type, the id and the login fields; onCreate assigns
	 * it before init or the receiver can use it.
	 */
	public SharedPreferences preferences = null;
	private Intent intent;
	private static final String FILE_USERINFO = "setting_file_user_info";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dx_webview4);
		
		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		
		// Type "1" (a missing key counts as "0") gets the proxy order view, with the stored
		// user_id as target_admin_id; for example, user_id 42 gives
		// target_admin_id=42&isFromYewu=1&getType=1.
		if(preferences.getString("type", "0").equals("1"))
		{
			requetUrl  = "http://dx.shop.example/m/admin/order/index.html?target_admin_id="+preferences.getString("user_id", "0")+"&isFromYewu=1&getType=1";
			
		}
		else
		{
			requetUrl  = "http://dx.shop.example/m/admin/order/index.html";
		}

		init();
		// For type 1 the status selector is hidden and the title names the orders placed on
		// customers' behalf.
		if(preferences.getString("type", "0").equals("1"))
		{
		 
			((ImageButton) findViewById(R.id.statusselector)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.title_bar_name)).setText("代客下单记录");
		   
		}
	}
	
	/**
	 * Click handler that asks the page to open its status menu; it relies on init having created
	 * JSInterface.
	 */
	public void showSelectorAction(View v)
	{
		JSInterface.showSelectorAction();
	}
	
	@SuppressLint("JavascriptInterface")
	private void init() {
		
		
		mPullRefreshWebView  = (PullToRefreshWebView)findViewById(R.id.pull_refresh_webview);
		webView  = mPullRefreshWebView.getRefreshableView();
		// Stays hidden until the page reports progress; onProgressChanged reveals it.
		mPullRefreshWebView.setVisibility(View.INVISIBLE);
		
		loadingview = (LinearLayout)findViewById(R.id.loadingview);
		
		// The receiver is registered on the application context, so onDestroy must unregister it.
		registerBoradcastReceiver();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		webView.getSettings().setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes of app cache, stored under the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		
		JSInterface = new JsInterface(webView);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// Exposed to page scripts under the name JSInterface; on newer API levels only its
		// @JavascriptInterface methods are callable from the page.
		webView.addJavascriptInterface(JSInterface, "JSInterface");
		webView.loadUrl(requetUrl);
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the loading views hide, the page shows and the pull-to-refresh gesture is
				// completed.
				if(newProgress == 100){
					
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
			    	webView.setVisibility(View.VISIBLE);
			    	
			    	// A page whose URL contains print2.html opens the print dialog once it has
			    	// fully loaded.
			    	if(requetUrl.contains("print2.html"))
			    	{
			    		Tools.showPrintDialog(requetUrl);
			    	}
			    	
					mPullRefreshWebView.setVisibility(View.VISIBLE);
			    	mPullRefreshWebView.onRefreshComplete();
			     	
			     	
				}else {
					// At 50 the refresh spinner ends early; at 60, 70 or 80 the page is shown over
					// the loading view, and any other value shows the progress bar.
					if(newProgress == 50)
					{
					     mPullRefreshWebView.onRefreshComplete(); 
					}
					if(newProgress == 60||newProgress == 70)
					{
				    	webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}
					else if(newProgress == 80)
					{
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}
					else
					{
						bar.setVisibility(View.VISIBLE);
					}
					  
					// Re-shows the bar and refresh view while the bar is still hidden, for example
					// after an earlier load reached 100 and hid them.
					if(View.INVISIBLE == bar.getVisibility()){
						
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
		// Returning true stops the WebView from navigating for every URL, so shop-host links open
		// a new activity chosen by keyword and all other URLs do not load.
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            	
            };
            
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	 if(url.contains("dx.shop.example"))
            	 {
            	        // The checks run in order, so a URL containing both productDetail and
            	        // orderDetail opens the product page.
            	        if(url.contains("productDetail"))
            		    {
            	        	// Records in the app-wide state that a detail view has been opened.
            	        	MainApp.getInstance().hasShowDetailView = true;
            	        
            		        Intent intent = new Intent(orderManager.this,webViewCommon.class);														  
          	                intent.putExtra("url",url);
          	                intent.putExtra("title","产品详情");
          	                startActivityForResult(intent, 0);
            		    }
            		    else if(url.contains("orderPayed"))
            		    {
            		         Intent intent = new Intent(orderManager.this,webCommon.class);														  
          	                 intent.putExtra("url",url);
          	                 startActivityForResult(intent, 0);
            		    }
            	        else if(url.contains("orderDetail"))
          		       {
            	        	MainApp.getInstance().hasShowDetailView = true;
            		        
            		         Intent intent = new Intent(orderManager.this,webCommon.class);
            		         
            		         // Proxy users get &isFromYewu=1 appended, which expects the URL to
            		         // already carry a query string.
            		         if(preferences.getString("type", "0").equals("1"))
            			     {
            		        	intent.putExtra("url",url+"&isFromYewu=1");
            			     }
            		         else
            		         {
            		        	 intent.putExtra("url",url);
            		         }
          	                 startActivityForResult(intent, 0);
          		       }
            		    else
            		    {
        		         // Any other shop URL opens in the generic web view activity without a
        		         // title extra.
        		         Intent intent = new Intent(orderManager.this,webViewCommon.class);														  
      	                 intent.putExtra("url",url);
      	                 startActivityForResult(intent, 0);
            		    }
            	 }
              
                return true;
            }
        });
		
	}

	/**
	 * Returns result code 102 and closes; because onKeyDown consumes the back key, this is the
	 * exit path.
	 */
	public void backAction(View v)
	{
		Intent intent = new Intent();
		setResult(102, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	}

	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			
			return true;
		}
	}

	/**
	 * Login copies ten stored fields (an empty string when a field is missing) into the page's
	 * storeUserData; logout calls clearUserData.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("APP_USER_LOGIN_SUCCESS")) {

				JSInterface.storeUserData(
						preferences.getString("user_id", ""),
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

			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {

				JSInterface.clearUserData();
			}

		}
	};

	
	 /**
	  * Uses the application context, so it must be paired with the unregister in onDestroy.
	  */
	 public void registerBoradcastReceiver() {
		 
		  IntentFilter myIntentFilter = new IntentFilter();
		     
		  myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		  myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		
		  getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
		 
	  
	}
	
	/**
	 * Each method runs a page function by loading a javascript: URL into the WebView it holds.
	 */
	public class  JsInterface { 
		
		private WebView mWebView; 

		public JsInterface(WebView webView) { 
			this.mWebView = webView; 
		
		} 
		
		public void clearUserData()
		{
			mWebView.loadUrl(String.format("javascript:clearUserData()")); 
		}
		
		@JavascriptInterface 
		public void storeUserData(String user_id,String user_name,String mobile,String email,String type,String name,String idcard,String address,String onlineMode,String token) { 
			// Each value is escaped and single-quoted, so O'Neil arrives as 'O\'Neil'.
			mWebView.loadUrl("javascript:storeUserData('"+jsEscape(user_id)+"','"+jsEscape(user_name)+"','"+jsEscape(mobile)+"','"+jsEscape(email)+"','"+jsEscape(type)+"','"+jsEscape(name)+"','"+jsEscape(idcard)+"','"+jsEscape(address)+"','"+jsEscape(onlineMode)+"','"+jsEscape(token)+"')"); 
		} 

		// Escapes a value for use inside a single-quoted JavaScript string literal
		private String jsEscape(String value) {
			// The caller wraps this text in quotes, so null reaches the page as the string 'null',
			// not a JavaScript null.
			if (value == null) {
				return "null";
			}
			// Backslashes are doubled first so the escapes added after them are not doubled again;
			// for example, a\b becomes a\\b.
			return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}

		@JavascriptInterface 
			
		public void showSelectorAction() {
			mWebView.loadUrl(String.format("javascript:showmenus()")); 

		}
		
		@JavascriptInterface 
		
	
		public void refreshOrderList() {
			mWebView.loadUrl(String.format("javascript:refreshOrderList()")); 

		}
		
	} 
	
	@Override
	protected void onResume() {
		
		// Publishes this activity as the app-wide current context.
		MainApp.getInstance().context = this;
		
		// The flag is cleared before reloading, so the list refreshes once each time the flag is
		// set.
		if(MainApp.getInstance().refreshOrderList)
		{
			MainApp.getInstance().refreshOrderList = false;
			
			JSInterface.refreshOrderList();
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
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private boolean isInstallByread(String packageName) {
		// Treats a package as installed when its data directory exists.
		return new File("/data/data/" + packageName).exists();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
	         return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
