/*
 * Hosts the admin home page in a pull-to-refresh WebView and loads a role-specific portal page
 * built from the user stored in the "app_share" preferences. onCreate resets two app-wide flags,
 * registers a broadcast receiver and defers init through post with 250, so the WebView and
 * JsInterface do not exist until then. Native code pushes data into the page by loading
 * javascript: URLs through JsInterface. Progress callbacks switch between the loading view, the
 * progress bar and the page, and a finished load pushes the stored user and may schedule an
 * autologin. Taps on portal links open other activities instead of navigating here, and login
 * broadcasts update or rebuild the page.
 */
package com.cyleno.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.obsessive.zbar.CaptureActivity;
import com.stay.pull.lib.PullToRefreshWebView;

public class homeView extends BaseActivity
{
	private static final String TAG = "homeView";
	private static final String FILE_USERINFO                    = "setting_file_user_info";
	private Intent	intent;
	LinearLayout loadingview;
	//JS接口
	private JsInterface JSInterface2;
	private ProgressDialog progressDialog;
	//进度条
    private ProgressBar bar = null;
    //html页面显示视图
    private WebView webView = null;
    //保存SharedPreferences
    public SharedPreferences preferences = null;
    //是否执行过返回键
    public boolean onback = false;
    //请求URL
    public String requetUrl;
    //HttpClient
    private AbHttpUtil mAbHttpUtil = null;
    //下拉刷新视图
    PullToRefreshWebView mPullRefreshWebView;
    
    WebSettings webSettings;
    /**
     * Becomes true at the first load that reaches 100 and is never reset, so onResume only calls
     * page functions once a page has existed.
     */
    private boolean finishLoad = false;
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApp.getInstance().hasCheckLogin = false;
        MainApp.getInstance().loadCartCount  = false;
		//注册广播
		registerBoradcastReceiver();
        //加载页面
        setContentView(R.layout.dx_homeview);
      //取得AbHttpUtil实例
        mAbHttpUtil = AbHttpUtil.getInstance(this);
       
        //取得进度条组件
        bar = (ProgressBar) findViewById(R.id.progressBar);
        //取得SharedPreferences
        preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
        // Anything that touches webView or JSInterface2, such as showSelectorAction, setStoreUser
        // or onKeyDown, needs this deferred init to have run first.
        post(new Runnable() {
			@Override
			public void run() {
				// 首期加载Webview
		        init();
			}
		}, 250);
    }
    
    //点击选择按钮
    public void showSelectorAction(View v)
    {
    	JSInterface2.showSelectorAction();
    }
    
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@JavascriptInterface
    private void init()
    {
    	mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        //取得WebView
        webView= mPullRefreshWebView.getRefreshableView();
        //创建JS接口
        JSInterface2=new JsInterface(webView);
        //注册JS接口
        webView.addJavascriptInterface(JSInterface2, "JSInterface");
    	// The page is shown only by the first progress callback, so the loading view covers it
    	// until loading starts.
    	mPullRefreshWebView.setVisibility(View.INVISIBLE);
        //取得LinearLayout
        loadingview = (LinearLayout) findViewById(R.id.loadingview);
        //取得WebSettings
        webSettings= webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        // 设置缓存路径
        String appCachePath=  getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 设置缓冲大小，我设的是5M
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        //创建WebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
            	// Only an exact 100 counts as finished: the stored user is pushed into the page,
            	// finishLoad is set, and the loading view and bar give way to the page.
            	if (newProgress==100)
            	{
            		setStoreUser();
	            	finishLoad = true;
            		loadingview.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.INVISIBLE);
                    mPullRefreshWebView.setVisibility(View.VISIBLE);
                    mPullRefreshWebView.onRefreshComplete(); 
                    // Runs only when a non-empty user_id is stored, and then schedules MainApp's
                    // autologin for 5000 after the load.
                    if(preferences.getString("user_id", null)!=null&&!preferences.getString("user_id", "").equals(""))
                    {
                        post(new Runnable() {
							@Override
							public void run() {
								MainApp.getInstance().autologin();
							}
						}, 5000);
	                    post(new Runnable() {
							@Override
							public void run() {
							}
						}, 1000);
                    }
            	}
            	else
	        	{
            		// Only an exact 50 ends the refresh indicator early; if progress skips 50, it
            		// stays until 100.
            		if (newProgress==50) {
            			mPullRefreshWebView.onRefreshComplete(); 
            		}
	        		// After a finished load the bar is invisible, so the first callback of the
	        		// next load shows the page and bar again and hides the loading view.
	        		if (View.INVISIBLE==bar.getVisibility())
	                {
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
        //创建WebViewClient对象
        webView.setWebViewClient(new WebViewClient()
        {
            //页面加载完成
            public void onPageFinished(WebView view, String url)
            {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// The method returns true for every URL, so the WebView never navigates by itself.
            	// Non-portal URLs are ignored, and portal URLs open another screen. The checks run
            	// in order: a URL containing both "openScanView" and "warehouse/index" opens the
            	// scanner.
            	if (url.contains("portal.example"))
            	{
            		if (url.contains("openScanView"))
            		{
                		showQRView(null);
            		}
            		else if(url.contains("warehouse/index"))
            		{
                		Intent intent = new Intent(homeView.this, webView.class);
                		intent.putExtra("url", url);
                		startActivityForResult(intent,0);
            		}
            		else if(url.contains("m/admin/order/productHome"))
            		{
                		Intent intent = new Intent(homeView.this, webViewCommon.class);
                		intent.putExtra("url", url);
                		startActivityForResult(intent,0);
            		}
            		else
            		{
                		Intent intent = new Intent(homeView.this, webCommon.class);
                		intent.putExtra("url", url);
                		startActivityForResult(intent,0);
            		}
    			}

            	return true;
            }
        });
        // Called after both clients are installed, so the first load reports progress through the
        // handler above.
        loadUrl();
    }
    
    /**
     * Forwards ten stored profile values to the page, with an empty string for each missing key.
     */
    public void setStoreUser()
    {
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
    
    public void loadUrl()
    {
		// Type "3" opens the checkout page and type "4" opens the order list. Any other type,
		// including a missing one (default "0"), opens the admin index with that type. For
		// example, type "4" with user_id "12" gives target_admin_id=12&user_id=12.
		if(preferences.getString("type", "0").equals("3"))
		{
            requetUrl = "http://portal.example/m/admin/checkout/index.html?user_id="+
        			preferences.getString("user_id", "0")+"&mobile="+preferences.getString("mobile", "0")+
        			"&restore=1&user_name="+preferences.getString("user_name", "0")+"&token="+preferences.getString("token", "0");
		}
		else if(preferences.getString("type", "0").equals("4"))
		{
			requetUrl = "http://portal.example/m/admin/order/index.html?getType=4&target_admin_id="+
					preferences.getString("user_id", "0")+"&user_id="+
        			preferences.getString("user_id", "0")+"&mobile="+preferences.getString("mobile", "0")+
        			"&restore=1&user_name="+preferences.getString("user_name", "0")+"&token="+preferences.getString("token", "0");
		}
		else
		{
	        requetUrl = "http://portal.example/m/admin/index.html?type="+preferences.getString("type", "0")+"&target_admin_id="+
		        			preferences.getString("user_id", "0")+"&user_id="+
	        			preferences.getString("user_id", "0")+"&mobile="+preferences.getString("mobile", "0")+
	        			"&restore=1&user_name="+preferences.getString("user_name", "0")+"&token="+preferences.getString("token", "0");
		}
		
		ImageButton statusselector = (ImageButton)findViewById(R.id.statusselector);
		// Only the type "4" URL contains "admin/order/index", so the status selector button is
		// shown for that role alone.
		if(requetUrl.contains("admin/order/index"))
		{
			statusselector.setVisibility(View.VISIBLE);
		}
		else
		{
			statusselector.setVisibility(View.GONE);
		}
			
		//打开页面
        webView.loadUrl(requetUrl);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 102 is matched, so the scanner's 105 and the 0 used for link screens
		// fall through.
		switch (requestCode)
		{
			case 102:
			{
				post(new Runnable() {
					@Override
					public void run() {
					}
				}, 500);
				break;
			}
		}
	}
    public void showQRView(View v)
    {
		Intent intent = new Intent(homeView.this, CaptureActivity.class);
		intent.putExtra("viewType", "1");
		// The scanner is opened with viewType "1" and request code 105.
		startActivityForResult(intent, 105);
    }
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		myIntentFilter.addAction("CHANGE_CART_COUNT");
		myIntentFilter.addAction("USER_LOGIN_SUCCESS3");
		// The receiver is registered on the application context, so onDestroy must unregister it
		// from the same context.
		getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// init 之前页面尚未创建，init 会载入当前用户
			if (JSInterface2 == null) return;
			// Each action is tested separately. CHANGE_CART_COUNT is in the filter but matches no
			// branch, so it is ignored.
			if (action.equals("APP_USER_LOGIN_SUCCESS")) {
        		setStoreUser();
			}
			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {
                JSInterface2.clearUserData();
			}
			if(action.equals("USER_LOGIN_SUCCESS3"))
			{
				// Rebuilds the URL from the current preferences, which lets a changed user type
				// switch pages.
				loadUrl();
			}
		}
	};
	@Override
	protected void onResume() 
	{
		MainApp.getInstance().context = this;
		super.onResume();
		JPushInterface.onResume(this);
		// On return to this screen, type "3" refreshes the product list and type "4" refreshes the
		// order list.
		if (finishLoad) {
			if(preferences.getString("type", "0").equals("3"))
			{
				JSInterface2.getProductList();
			}
			if(preferences.getString("type", "0").equals("4"))
			{
				JSInterface2.refreshOrderList();
			}
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy()
	{
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
    //当按键按下
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean ret = true;
        
        // Back is consumed by returning true, so it never closes the home screen; it only sets
        // onback and re-enables the scrollbar.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
        	onback=true;
        	webView.setVerticalScrollBarEnabled(true);
        }
        else
        {
        	ret=super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
    
	//转义为JS单引号字符串内容，并保护String.format中的%
	private static String escapeJs(String value)
	{
		// A null value returns the text null, which the caller wraps in quotes, so the page
		// receives the string 'null'.
		if (value == null)
		{
			return "null";
		}
		// Backslashes are escaped first so the backslashes added later are not doubled. For
		// example, it's 5% becomes it\'s 5%%, and String.format then turns %% back into %.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%%");
	}
    
	//JS接口
	public class JsInterface
	{
		//WebView
		private WebView mWebView;
		public JsInterface(WebView webView)
		{
			this.mWebView=webView;			
		}
		
		//清空用户信息
		@JavascriptInterface
		public void clearUserData()
		{
			mWebView.loadUrl(String.format("javascript:clearUserData()")); 
		}
		
		//登录成功保存用户信息
		@JavascriptInterface
		public void storeUserData(String user_id,String user_name,String mobile,String email,String type,String name,String idcard,String address,String onlineMode,String token)
		{
			// String.format has no arguments here; its only effect is collapsing the %% produced
			// by escapeJs.
			mWebView.loadUrl(String.format("javascript:storeUserData('"+escapeJs(user_id)+"','"+escapeJs(user_name)+"','"+escapeJs(mobile)+"','"+escapeJs(email)+"','"+escapeJs(type)+"','"+escapeJs(name)+"','"+escapeJs(idcard)+"','"+escapeJs(address)+"','"+escapeJs(onlineMode)+"','"+escapeJs(token)+"')")); 
		}
		
        //获得商品列表
        @JavascriptInterface
        public void getProductList()
        {
	        mWebView.loadUrl(String.format("javascript:getProductList()"));            	
        }
        
        @JavascriptInterface
        public void showSelectorAction()
        {
        	mWebView.loadUrl(String.format("javascript:showmenus()"));            	
        }
        
        @JavascriptInterface
        public void refreshOrderList()
        {
        	mWebView.loadUrl(String.format("javascript:refreshOrderList()"));            	
        }
	}

}
