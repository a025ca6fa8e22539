/*
 * An activity that shows one web page in a WebView and links it with native code both ways. The
 * page comes from the launching intent's "url" extra. Most links the page tries to follow are not
 * loaded in place; they open as a new instance of this activity, or of webCommon, for a result, so
 * each page gets its own screen. Native events reach the page as broadcasts: mBroadcastReceiver
 * turns them into JsInterface calls that run javascript: URLs. The page calls back through the
 * same object, exposed as "JSInterface", to change the cart count held in MainApp, send reload
 * broadcasts or close the screen. The search box and the barcode scanner both lead to a product
 * search.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.admin.webCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class webViewCommon extends BaseActivity {
    private static final String TAG = "webViewCommon";
    private static final String FILE_USERINFO = "setting_file_user_info";
    /**
     * The launching intent, kept so later code can read its "title" and "type" extras again.
     */
    Intent it;
    public String requetUrl;
    private ProgressBar bar=null;
    private WebView webView=null;
    public SharedPreferences preferences = null;
    /**
     * Set true in onPause and false in onResume. While it is true, shouldOverrideUrlLoading
     * ignores link clicks but still returns true, so nothing loads.
     */
    public boolean hasshoworderview=false;
    LinearLayout loadingview;
    private JsInterface JSInterface;
    private InputMethodManager imm;
    EditText searchtext;
	public TextView messagecount;
    String searchString="";
    private AbHttpUtil mAbHttpUtil = null;
    private ProgressDialog progressDialog;
    String scanResString;
    public RelativeLayout searchTopView;
    public TextView title_bar_name;
    /**
     * Maps each action registered in registerBoradcastReceiver to one page-side JavaScript call.
     * The receiver sits on the application context, so broadcasts reach every open instance of
     * this screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("APP_USER_LOGIN_SUCCESS")){
                // After login, the stored user fields are pushed into the page. Keys missing from
                // the "app_share" preferences are passed as empty strings.
                JSInterface.storeUserData(preferences.getString("user_id",""),preferences.getString("user_name",""),preferences.getString("mobile",""),preferences.getString("email",""),preferences.getString("type",""),preferences.getString("name",""),preferences.getString("idcard",""),preferences.getString("address",""),preferences.getString("onlineMode",""),preferences.getString("token",""));
            }
            if(action.equals("APP_USER_LOGINOUT_SUCCESS")){
                JSInterface.clearUserData();
            }
            if(action.equals("RELOAD_ADDRESS_DATA")){
                JSInterface.loadDefaultAddress();
            }
            if(action.equals("RELOAD_ADDRESS")){
                JSInterface.loadAddress();
            }
            if(action.equals("REFRESH_ORDER_NOTIFICATION")){
                JSInterface.refreshOrderData();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dx_webview2);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        preferences = this.getSharedPreferences("app_share", Context.MODE_PRIVATE);
        it=this.getIntent();
        // init calls contains on this value, so the activity must be started with a "url" extra.
        requetUrl=it.getStringExtra("url");
        init();
	}
	@SuppressLint("JavascriptInterface")
	private void init(){
        searchTopView=(RelativeLayout)findViewById(R.id.searchTopView);
        title_bar_name=(TextView)findViewById(R.id.title_bar_name);
        ImageView scanbtn=(ImageView)findViewById(R.id.scanbtn);
        // A "title" extra selects a fixed title bar. Without it, the search bar is shown, and the
        // title later follows the page's own title.
        if(it.getStringExtra("title")!=null){
            searchTopView.setVisibility(View.GONE);
            title_bar_name.setVisibility(View.VISIBLE);
            title_bar_name.setText(it.getStringExtra("title"));
        }else{
            searchTopView.setVisibility(View.VISIBLE);
            title_bar_name.setVisibility(View.GONE);
        }
        this.messagecount=(TextView) findViewById(R.id.messagecount);
        messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
        ImageView messageicon=(ImageView)findViewById(R.id.messageicon);
        // Product pages also show the scan button and the cart icon with its count. Other pages
        // keep the visibility set in the layout.
        if(requetUrl.contains("productHome") || requetUrl.contains("productList") || requetUrl.contains("productSearchList") || requetUrl.contains("productDetail")){
            scanbtn.setVisibility(View.VISIBLE);
            this.messagecount.setVisibility(View.VISIBLE);
            messageicon.setVisibility(View.VISIBLE);
        }
        this.webView=(WebView)findViewById(R.id.webview);
        // Kept hidden behind the loading view until onProgressChanged reveals it.
        webView.setVisibility(View.INVISIBLE);
        loadingview=(LinearLayout)findViewById(R.id.loadingview);
        // Registered before the page loads so broadcasts sent during loading still reach the
        // bridge. It is unregistered in onDestroy.
        this.registerBoradcastReceiver();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new SampleWebViewClient());
        this.webView.getSettings().setDomStorageEnabled(true);
        // App cache limit of 1024*1024*8 = 8,388,608 bytes.
        this.webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath=this. getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
        this.webView.getSettings().setAppCachePath(appCachePath);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        JSInterface = new JsInterface(webView);
        this.bar = (ProgressBar) findViewById(R.id.progressBar);
        // Added before loadUrl so page scripts can call the bridge under the name "JSInterface"
        // from the first load.
        this.webView.addJavascriptInterface(JSInterface, "JSInterface");
        this.webView.loadUrl(requetUrl);
        webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the placeholder and the bar are hidden and the page is shown.
				if (progress == 100) {
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
				} else {
					// The page is revealed early only when progress is exactly 60, 70 or 80. For
					// example, 70 shows the WebView and hides the loading view, while 65 only
					// makes the bar visible.
					if(progress==60 || progress==70 || progress==80){
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}else{
						bar.setVisibility(View.VISIBLE);
					}
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the header text only when no fixed title was passed in.
                if(it.getStringExtra("title")==null){
                    title_bar_name.setText(title);
                }
            }
		});
		this.webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link handling runs only while this screen is in the foreground.
				if(hasshoworderview==false){
					// Only URLs containing this host are handled. Any other URL is dropped,
					// because the method returns true either way.
					if(url.contains("shop.example")){
                        if(url.contains("selectAddress")){
                            // The address picker opens in a new screen with a fixed title, which
                            // hides the search bar there.
                            Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "选择地址");
                            webViewCommon.this.startActivityForResult(intent,0);
                        }else if(url.contains("selectUserAction")){
                            // User selection and product editing open in webCommon instead of this
                            // activity.
                            Intent intent = new Intent(webViewCommon.this, webCommon.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "选择下单用户");
                            webViewCommon.this.startActivityForResult(intent,0);
                        }else if(url.contains("warehouse/editProduct")){
                            Intent intent = new Intent(webViewCommon.this, webCommon.class);
                            intent.putExtra("url", url);
                            webViewCommon.this.startActivityForResult(intent, 0);
                        }else if(url.contains("productDetail")){
                            // The flag tells setCartData in the detail screen to close itself once
                            // the page reports a new cart count.
                            MainApp.getInstance().hasShowDetailView=true;
                            String did="";
                            // The id is the text after the first "=" and up to the next "&". For
                            // example, "...?id=42" splits into 2 parts, giving "42".
                            // "...?id=42&sku=7" splits into 3 parts: "42&sku" is split again on
                            // "&", still giving "42". A URL with no "=" leaves did empty.
                            String[] uarr=url.split("=");
                            if(uarr.length==2){
                                did=uarr[1];
                            }else if(uarr.length>2){
                                String[] uarr2=uarr[1].split("&");
                                did=uarr2[0];
                            }
                            Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
                            intent.putExtra("url", url);
                            intent.putExtra("viewType", 1);
                            intent.putExtra("id", did);
                            intent.putExtra("title","产品详情");
                            webViewCommon.this.startActivityForResult(intent,0);
                        }else if(url.contains("paySuccess") || url.contains("comfirmOrder")){
                            // Payment success and order confirmation load in this same WebView
                            // instead of a new screen.
                            webView.loadUrl(url);
                            if(url.contains("paySuccess")) {
                                // After a successful payment the cart count is reset locally and
                                // in MainApp. CHANGE_CART_COUNT is broadcast so other screens
                                // update too.
                                MainApp.getInstance().cartNum = 0;
                                messagecount.setText("0");
                                Intent mIntent = new Intent("CHANGE_CART_COUNT");
                                MainApp.getInstance().context.sendBroadcast(mIntent);
                            }
                        }else{
                            // Any other shop URL opens a new screen with a placeholder title.
                            Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title","载入中..");
                            webViewCommon.this.startActivityForResult(intent,0);
                        }
					}
				}
				// Always true, so the WebView never navigates by itself; only the explicit loadUrl
				// call above changes this page.
				return true;
			}
		});
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.searchtext=(EditText)findViewById(R.id.searchtext);
        this.searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A send action from the keyboard, or an Enter key event, starts the search.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });
	}
    public void onSearch() {
        // All whitespace is removed, not only the ends, so " red  tea " becomes "redtea". An
        // all-blank entry becomes "" and starts no search.
        searchString=this.searchtext.getText().toString().trim().replaceAll("\\s+","");
        imm.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
        searchtext.clearFocus();
        if(!searchString.equals("")){
            // Type "1" marks a screen that is already a search list, so the term goes to the
            // page's getProductList. Otherwise a new search-list screen opens with the key
            // URL-encoded and type "1", so later searches there stay on that screen.
            if(it.getStringExtra("type")!=null && it.getStringExtra("type").equals("1")){
                JSInterface.searchData(searchString);
            }else{
                String urlString="http://shop.example/m/admin/order/productSearchList.html?app=1&key="+Uri.encode(searchString);
                Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
                intent.putExtra("url", urlString);
                intent.putExtra("type", "1");
                startActivityForResult(intent,0);
            }
        }
    }
    /**
     * Request code 105 routes the scan result to the matching case in onActivityResult.
     */
    public void showScanView(View v){
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("viewType", "2");
        startActivityForResult(intent, 105);
    }
    /**
     * Returns result code 102 with an empty intent to whichever screen opened this one.
     */
    public void backAction(View v){
        Intent intent = new Intent();
        setResult(102, intent);
        finish();
    }
    public void showCartView(View v){
        // checkIsLogin is called first, but the cart screen opens whatever it decides.
        MainApp.getInstance().checkIsLogin();
        String urlString = "http://shop.example/m/admin/order/myCart.html";
        Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
        intent.putExtra("url", urlString);
        intent.putExtra("title","购物清单");
        startActivityForResult(intent, 102);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request is handled; results from the other requests this screen starts are
        // ignored.
        switch (requestCode) {
            case 105:
                // 扫码取消时没有返回数据
                scanResString = data == null ? null : data.getStringExtra("SCAN_RESULT");
                if(scanResString != null && !scanResString.equals("")){
                    // The dialog cannot be cancelled by the user; it is dismissed in onFinish of
                    // the lookup request.
                    progressDialog = ProgressDialog.show(this, null, "正在搜索", true, false);
                    progressDialog.show();
                    dealSearchData(scanResString);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Posts the scanned barcode with an admin flag. The tokenid comes from Tools.getTokenID keyed
     * by the endpoint name. On success the product detail opens in a new screen.
     */
    public void dealSearchData(String code){
        String url="http://shop.example/app2/app_content.php/getSearchUrl?key=&code=";
        AbRequestParams params=new AbRequestParams();
        params.put("barcode", code);
        params.put("admin", "1");
        String tokenID= Tools.getTokenID("getSearchUrl");
        params.put("tokenid", tokenID);
        mAbHttpUtil.post(url,params,new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
                Tools.showToast(getApplicationContext(),"搜索失败，请检查网络连接");
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Only status "1" with a "url" field opens the product, and return skips the
                    // toast below. Any other status, a missing field or invalid JSON falls through
                    // to the "not found" message.
                    if (jsonObject.getString("status").equals("1")) {
                        try {
                            String urlString="http://shop.example/"+jsonObject.getString("url");
                            Intent intent = new Intent(webViewCommon.this, webViewCommon.class);
                            intent.putExtra("url", urlString);
                            intent.putExtra("title","产品详情");
                            startActivityForResult(intent, 101);
                            return;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Tools.showToast(getApplicationContext(),"查找不到商品");
            }
            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog shown for the scan always
                // closes.
                progressDialog.dismiss();
            }
        });
    }
	/**
	 * Loads every requested URL in the same WebView and reports it as handled.
	 */
	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
    /**
     * Listens for five actions on the application context; mBroadcastReceiver maps each one to a
     * bridge call.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
        myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
        myIntentFilter.addAction("RELOAD_ADDRESS_DATA");
        myIntentFilter.addAction("RELOAD_ADDRESS");
        myIntentFilter.addAction("REFRESH_ORDER_NOTIFICATION");
        this.getApplicationContext().registerReceiver(mBroadcastReceiver,myIntentFilter);
    }
    @Override
    protected void onResume() {
        // Clears the pause flag so links work again, and makes this screen MainApp's current
        // context. Broadcasts sent through that context, such as those from setDefaultAddress,
        // then go out from the visible screen. The page is asked to reload the user, and the cart
        // count is refreshed because another screen may have changed it.
        this.hasshoworderview=false;
        MainApp.getInstance().context=this;
        JSInterface.loadDefaultUser();
		if(this.messagecount!=null){
			messagecount.setText(String.valueOf(MainApp.getInstance().cartNum));
		}
        super.onResume();
        JPushInterface.onResume(this);
    }
    @Override
    protected void onPause() {
        // Set before the pause finishes so links clicked while another screen covers this one are
        // ignored.
        hasshoworderview=true;
        super.onPause();
        JPushInterface.onPause(this);
    };
    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    /**
     * Bridge object used both ways. Native code calls methods that run page functions through
     * javascript: URLs, and page scripts call the annotated methods directly. loadAddress and
     * loadDefaultAddress both run the page's loadDefaultAddress().
     */
    public class JsInterface {
        private WebView mWebView;
        public JsInterface(WebView webView) {
            mWebView = webView;
        }
        @JavascriptInterface
        public void loadAddress(){
            mWebView.loadUrl(String.format("javascript:loadDefaultAddress()"));
        }
        @JavascriptInterface
        public void clearUserData() {
            mWebView.loadUrl(String.format("javascript:clearUserData()"));
        }
        @JavascriptInterface
        public void storeUserData(String user_id,String user_name,String mobile,String email,String type,String name,String idcard,String address,String onlineMode,String token) {
            // values are quoted as JS string literals so quotes in them cannot break out of the call
            mWebView.loadUrl("javascript:storeUserData("+JSONObject.quote(user_id)+","+JSONObject.quote(user_name)+","+JSONObject.quote(mobile)+","+JSONObject.quote(email)+","+JSONObject.quote(type)+","+JSONObject.quote(name)+","+JSONObject.quote(idcard)+","+JSONObject.quote(address)+","+JSONObject.quote(onlineMode)+","+JSONObject.quote(token)+")");
        }
        @JavascriptInterface
        public void searchData(String searchString) {
            // JSONObject.quote wraps and escapes the term, so ab"c is passed as "ab\"c".
            mWebView.loadUrl("javascript:getProductList("+JSONObject.quote(searchString)+")");
        }
        @JavascriptInterface
        public void loadDefaultAddress(){
            mWebView.loadUrl(String.format("javascript:loadDefaultAddress()"));
        }
        @JavascriptInterface
        public void hideSelectView(){
            mWebView.loadUrl(String.format("javascript:hideSelectView()"));
        }
        @JavascriptInterface
        public void setCartData(final String num){
            // On a product detail screen, adding to the cart closes the screen, and the flag is
            // cleared so only one screen closes.
            if(MainApp.getInstance().hasShowDetailView){
                MainApp.getInstance().hasShowDetailView=false;
                webViewCommon.this.finish();
            }
            MainApp.getInstance().refreshCartView=true;
            MainApp.getInstance().cartNum=Integer.parseInt(num);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messagecount.setText(num);
                }
            });
        }
        @JavascriptInterface
        public void setDefaultAddress(){
            // RELOAD_ADDRESS_DATA makes every open instance call the page's loadDefaultAddress()
            // before this screen closes.
            Intent mIntent = new Intent("RELOAD_ADDRESS_DATA");
            MainApp.getInstance().context.sendBroadcast(mIntent);
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void changePasswordSuccess(){
            Tools.showToast(getApplicationContext(),"密码修改成功");
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void successBack_orderChange(){
            // Every open instance then runs the page's refreshOrderData(); this screen closes
            // right after sending.
            Intent mIntent = new Intent("REFRESH_ORDER_NOTIFICATION");
            webViewCommon.this.getApplicationContext().sendBroadcast(mIntent);
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void editAddressSuccess(){
            // RELOAD_ADDRESS reaches loadAddress in the other open instances, which refreshes
            // their address lists.
            Intent mIntent = new Intent("RELOAD_ADDRESS");
            webViewCommon.this.getApplicationContext().sendBroadcast(mIntent);
            Tools.showToast(getApplicationContext(),"地址修改成功");
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void addAddressSuccess(){
            Intent mIntent = new Intent("RELOAD_ADDRESS");
            webViewCommon.this.getApplicationContext().sendBroadcast(mIntent);
            Tools.showToast(getApplicationContext(),"地址添加成功");
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void paySuccessed(){
            // Only marks the cart view for refresh; the count itself is changed when a paySuccess
            // URL is intercepted.
            MainApp.getInstance().refreshCartView=true;
        }
        @JavascriptInterface
        public void finishAddAddress(){
            // Same broadcast as setDefaultAddress: open screens reload the default address and
            // this one closes.
            Intent mIntent = new Intent("RELOAD_ADDRESS_DATA");
            MainApp.getInstance().context.sendBroadcast(mIntent);
            webViewCommon.this.finish();
        }
        @JavascriptInterface
        public void refreshOrderData(){
            mWebView.loadUrl(String.format("javascript:refreshOrderData()"));
        }
        @JavascriptInterface
        public void loadDefaultUser(){
            mWebView.loadUrl(String.format("javascript:loadDefaultUser()"));
        }
    }
}
