/*
 * Shows the portal's user list for the stored user_id in a pull-to-refresh WebView. onCreate
 * builds the list URL and calls init, which configures the WebView, registers the receiver and
 * JsInterface, and loads the page. Portal links and the add-user button open other screens, while
 * the receiver pushes or clears user data and calls the page's getList on REFRESH_NOTIFICATION.
 * The page can call successBack, which broadcasts REFRESH_NOTIFICATION and closes this screen.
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

public class webCommonMyUser extends BaseActivity
{
	private static final String TAG = "webCommonMyUser";
	private static final String FILE_USERINFO                    = "setting_file_user_info";
	private JsInterface JSInterface;
	Intent	it;
	private ProgressBar bar = null;
	LinearLayout loadingview;
    private WebView webView = null;
    public SharedPreferences preferences = null;
    public String requetUrl;
    private Intent	intent;
    PullToRefreshWebView mPullRefreshWebView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx_webview5);
        preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
    	it=this.getIntent();
		// target_id falls back to "-1" when no user_id is stored.
		requetUrl = "http://portal.example/m/admin/user/index.html?target_id="+preferences.getString("user_id", "-1");
		
        init();
    }
    
    //添加用户
    public void addUserAction(View v)
    {
		// Opens the edit page in add mode (type=0), with admin_id defaulting to "0", under request
		// code 101.
		String urlString = "http://portal.example/m/admin/user/editUser.html?type=0&admin_id="+preferences.getString("user_id", "0");
		Intent intent = new Intent(webCommonMyUser.this, webCommon.class);
		intent.putExtra("url", urlString);
		startActivityForResult(intent,101);
    }
    
    @SuppressLint("JavascriptInterface")
	private void init()
    {
    	mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
    	
        //取得WebView
        webView= mPullRefreshWebView.getRefreshableView();
    	mPullRefreshWebView.setVisibility(View.INVISIBLE);
        //取得LinearLayout
        loadingview = (LinearLayout) findViewById(R.id.loadingview);
        // The receiver is registered here rather than in onCreate and is unregistered in
        // onDestroy.
        registerBoradcastReceiver();
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebView keeps only the last client set, so the client installed below replaces this
        // one.
        webView.setWebViewClient(new SampleWebViewClient());
        //提供数据库存储支持
        webView.getSettings().setDomStorageEnabled(true);
        //设置应用缓存大小，最大8兆
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        //获得应用缓存路径
        String appCachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
        //设置应用缓存路径
        webView.getSettings().setAppCachePath(appCachePath);
        //是否允许文件数据，默认允许
        webView.getSettings().setAllowFileAccess(true);
        //打开应用缓存
        webView.getSettings().setAppCacheEnabled(true); 
        JSInterface=new JsInterface(webView);        
        bar = (ProgressBar) findViewById(R.id.progressBar);
        //注册JS接口
        webView.addJavascriptInterface(JSInterface, "JSInterface");
		//打开页面
        webView.loadUrl(requetUrl);
    	webView.setWebChromeClient(new WebChromeClient() 
    	{
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress==100)
				{
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
					// This tests the URL fixed in onCreate, not the URL of the page currently
					// shown.
					if(requetUrl.contains("print2.html"))
					{
						Tools.showPrintDialog(requetUrl);
					}
		            mPullRefreshWebView.setVisibility(View.VISIBLE);
		            mPullRefreshWebView.onRefreshComplete(); 
				}
				else
	        	{
					if (newProgress==50)
					{
						mPullRefreshWebView.onRefreshComplete(); 
					}
					// At exactly 60, 70 or 80 the page is revealed early and the loading view is
					// hidden. Any other value below 100 shows the bar.
					if((newProgress==60||newProgress==70||newProgress==80))
					{
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}
					else
					{
						bar.setVisibility(View.VISIBLE);
					}
					if (View.INVISIBLE==bar.getVisibility())
		            {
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
    	
        webView.setWebViewClient(new WebViewClient()
        {
            //页面加载完成
            public void onPageFinished(WebView view, String url)
            {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every URL is consumed by returning true. Portal URLs containing "productHome"
            	// open webViewCommon, other portal URLs open webCommon, and other URLs are
            	// ignored.
            	if (url.contains("portal.example"))
            	{
            		if(url.contains("productHome"))
            		{
                		Intent intent = new Intent(webCommonMyUser.this, webViewCommon.class);
                		intent.putExtra("url", url);
                		startActivityForResult(intent,0);
            		}
            		else
            		{
                		Intent intent = new Intent(webCommonMyUser.this, webCommon.class);
                		intent.putExtra("url", url);
                		startActivityForResult(intent,0);
            		}
    			}

            	return true;
            }
        });
    }
    
	//转义为JS单引号字符串内容，并保护String.format中的%
	private static String escapeJs(String value)
	{
		if (value == null)
		{
			return "null";
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%%");
	}
    
    public class JsInterface
	{
		//WebView
		private WebView mWebView;
		public JsInterface(WebView webView)
		{
			this.mWebView=webView;			
		}
		
		//清空用户信息
		public void clearUserData()
		{
			mWebView.loadUrl(String.format("javascript:clearUserData()")); 
		}
		
        //更新通知状态
        public void getList()
        {
	        mWebView.loadUrl(String.format("javascript:getList()"));            	
        }
        
		//登录成功保存用户信息
		@JavascriptInterface
		public void storeUserData(String user_id,String user_name,String mobile,String email,String type,String name,String idcard,String address,String onlineMode,String token)
		{
			mWebView.loadUrl(String.format("javascript:storeUserData('"+escapeJs(user_id)+"','"+escapeJs(user_name)+"','"+escapeJs(mobile)+"','"+escapeJs(email)+"','"+escapeJs(type)+"','"+escapeJs(name)+"','"+escapeJs(idcard)+"','"+escapeJs(address)+"','"+escapeJs(onlineMode)+"','"+escapeJs(token)+"')")); 
		}	
		@JavascriptInterface
		public void successBack()
		{
			// The broadcast reaches this activity's own receiver, which asks the page to reload
			// its list just before finish closes the screen.
			Intent mIntent = new Intent("REFRESH_NOTIFICATION");
    		getApplicationContext().sendBroadcast(mIntent);
    		finish();
		}
	}
    
    public void backAction(View v)
    {
    	Intent intent = new Intent();
    	// Returns result code 102 to the caller before closing.
    	setResult(102, intent);
		finish();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 102:
			{
				break;
			}
		}
	}
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		myIntentFilter.addAction("REFRESH_NOTIFICATION");
		getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("APP_USER_LOGIN_SUCCESS")) {
                JSInterface.storeUserData(preferences.getString("user_id", ""), 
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
			
			if (action.equals("REFRESH_NOTIFICATION")) 
			{
                JSInterface.getList();
			}
		}
	};
	@Override
	protected void onResume() 
	{
		MainApp.getInstance().context = this;
		super.onResume();
		JPushInterface.onResume(this);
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
	private boolean isInstallByread(String packageName) 
	{
		// Reports whether a directory named after the package exists under /data/data.
		return new File("/data/data/" + packageName).exists();
	}
    //当按键按下
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean ret = true;
        
        // Back is consumed and does nothing, so this screen closes through backAction or
        // successBack.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
        }
        else
        {
        	ret=super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
	/**
	 * Loads every requested URL in the same view and reports it as handled.
	 */
	private static class SampleWebViewClient extends WebViewClient 
	{

		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) 
		  {
			  view.loadUrl(url);
			  
			  return true;
		  }
	}
}
