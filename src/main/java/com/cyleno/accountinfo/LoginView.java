/*
 * Runs the login screen: it collects a user name and password, checks connectivity and input
 * locally, then posts the credentials and device details as one JSON string to the login endpoint.
 * On a status of "1", the returned profile is saved to the "app_share" preferences, login
 * broadcasts are sent, MainApp flags are updated, push tags are registered and the activity
 * finishes with result 102. The order matters because initPush reads the "type" value that the
 * success handler commits just before it. While the screen is open, a hidden WebView loads a
 * preload page.
 */
package com.cyleno.accountinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.DBUtils;
import com.cyleno.util.Tools;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseActivity implements View.OnClickListener {
	
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Holds the session profile written after a successful login; initPush reads "type" back from
	 * it.
	 */
	public SharedPreferences mSharedPreferences = null; //创建SharedPreferences
	
	private InputMethodManager imm ;
	private EditText username,password;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_loginview);
		// Marks the login screen as shown; the success path clears this flag again.
		MainApp.getInstance().hasShowLoginView=true;
		//设置SharedPreferences属性
		mSharedPreferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		mAbHttpUtil = AbHttpUtil.getInstance(LoginView.this);
		//输入法管理器
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		TextView registerbtn01 = (TextView)findViewById(R.id.registerbtn01);
		registerbtn01.setOnClickListener(this);
		TextView registerbtn02 = (TextView)findViewById(R.id.registerbtn02);
		registerbtn02.setOnClickListener(this);	
		TextView findpasswordbtn = (TextView)findViewById(R.id.findpasswordbtn);
		findpasswordbtn.setOnClickListener(this);		
		
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
	
		// The keyboard is shown from a timer task 100 after creation, not at once, and the timer
		// cancels itself after its one run so its thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
		      public void run(){ 
		    	  imm.showSoftInput(username, 0); 
		    	  timer.cancel();
		      }
		}, 100);
		
		// The WebView preload is deferred through BaseActivity's post with a 1500 delay, so the
		// login screen appears before the page starts loading.
		post(new Runnable(){ 
			public void run() {  
				preloadData();
			} 
		 }, 1500);
	}
	
	/**
	 * Loads a page into an invisible WebView with JavaScript, DOM storage and the application
	 * cache enabled, so its resources are cached in the app's cache directory.
	 */
	public void preloadData(){
		WebView webView;
	    WebSettings webSettings;
		webView = (WebView)findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The cache cap is 1024*1024*8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.loadUrl("http://portal.example/m/admin/preload.html"); 
	}
	
	//返回
	public void backbtn(View v) { this.finish();}
	
	//加入购物车
	public void addMyCartAction(View v) {	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both register buttons start RegisterView with request code 2, and a result code of 2
		// from it closes this screen as well.
		if(resultCode == 2){   //注册成功返回
			finish();
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden first, whichever view was clicked.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    switch (v.getId()) {
	       case R.id.registerbtn01:
	    	     Intent intent = new Intent(LoginView.this, RegisterView.class);
		    	 startActivityForResult(intent, 2);
				 break;
	       case R.id.registerbtn02:
	    	     Intent intent2 = new Intent(LoginView.this, RegisterView.class);
	    	     startActivityForResult(intent2, 2);
			     break;
	       case R.id.findpasswordbtn:
			     openActivity(FindPasswordController.class, null);
				 break;
	       case R.id.backbtn:
 			    finish();
 				break;
	    	
	     }
	}
	
	
	
	//登录操作
	public void loginAction(View v) {
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);//获取网络服务
		NetworkInfo info = conn.getActiveNetworkInfo();//获取网络的连接情况
		// With no active network, or one that is not connected, only a toast is shown and nothing
		// is sent.
		if (!(info!=null && info.isConnected())){
			Toast ts = Toast.makeText (this, "当前网络不可用！", Toast.LENGTH_LONG);
			ts.show();
		
		}else{ 	
			// trim and then replaceAll remove every whitespace character, so "ab c" becomes "abc";
			// refreshTask repeats the same cleanup on its own.
			String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
			String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
			
			if (textField01_t.equals("")) {
				username.requestFocus();
				imm.showSoftInput(username, 0);
				return ;
			}
			
			// The length check runs on the stripped text, so "12 34 5" becomes "12345", which has
			// length 5 and is rejected.
			if (textField02_t.equals("") || textField02_t.length()<6) {
				password.requestFocus();
				imm.showSoftInput(password, 0);
				Toast.makeText(LoginView.this,"请输入6位以上密码",Toast.LENGTH_SHORT).show();
				return ;
			}
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// The dialog cannot be cancelled by the user; the request listener hides or dismisses
			// it.
			progressDialog=ProgressDialog.show(LoginView.this, null, "正在登录", true, false);  
			progressDialog.show();
			refreshTask();
		}
	}

	
	
	//发送登录请求
	public void refreshTask() {
		final String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
		final String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
		final String url = "http://portal.example/app2/app_admin.php/login";		

        // 创建参数列表
        AbRequestParams params = new AbRequestParams();
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The user name is escaped with JSONObject.quote, while the password is sent only as the
        // output of Tools.MD5 and never as typed text.
        params.put("data", "{\"username\":"+JSONObject.quote(textField01_t)+",\"password\":\""+Tools.MD5(textField02_t)+"\",\"loginSystem\":\""+android.os.Build.VERSION.RELEASE+"\",\"device\":\""+android.os.Build.MODEL+"\",\"phoneid\":\""+tm+"\",\"phoneinfo\":\""+android.os.Build.BRAND+"\",\"uuid\":\""+JPushInterface.getUdid(getApplicationContext())+"\",\"ip\":\""+Tools.getLocalIpAddress()+"\",\"token\":\""+""+"\"}");
		params.put("tokenid",Tools.getTokenID("login"));
        // 创建异步请求
    	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
			}
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only a "status" of "1" counts as success; any other value shows the
						// server's "reson" text, or a default message when that text is empty.
						if(jsonObject.getString("status").equals("1")){	
							    try{
									 // Every getString below throws if its key is missing, which
									 // jumps to the catch before any broadcast is sent or commit
									 // is made, so no partial profile is saved.
									 SharedPreferences.Editor editor = mSharedPreferences.edit();
									 //登录成功,存入自动更新时间
									 Long tsLong = System.currentTimeMillis()/1000;
									 String reloadTime = String.valueOf(tsLong);
									 
									 editor.putString("reloadTime",reloadTime );
									 editor.putString("user_id",jsonObject.getString("user_id"));
									 editor.putString("user_name",jsonObject.getString("user_name"));
									 editor.putString("mobile",jsonObject.getString("mobile"));
									 editor.putString("email",jsonObject.getString("email"));
									 editor.putString("type",jsonObject.getString("type"));
									 editor.putString("name",jsonObject.getString("name"));
									 editor.putString("idcard",jsonObject.getString("idcard"));
									 editor.putString("address",jsonObject.getString("address"));
									 editor.putString("onlineMode",jsonObject.getString("onlineMode"));	
									 editor.putString("token",jsonObject.getString("token"));
									 Intent mIntent = new Intent("APP_USER_LOGIN_SUCCESS");
								     getApplicationContext().sendBroadcast(mIntent);
								     Intent mIntent2 = new Intent("USER_LOGIN_SUCCESS");
								     getApplicationContext().sendBroadcast(mIntent2);
								     Intent mIntent3 = new Intent("USER_LOGIN_SUCCESS2");
								     getApplicationContext().sendBroadcast(mIntent3);
								     Intent mIntent4 = new Intent("USER_LOGIN_SUCCESS3");
								   	 getApplicationContext().sendBroadcast(mIntent4);
								    
								   	 MainApp.getInstance().hasCheckLogin=true;
								   	 MainApp.getInstance().hasShowLoginView=false;
								   	 // The commit must come before initPush, which reads "type"
								   	 // from these preferences to choose push tags.
								   	 editor.commit();
								     Tools.showToast(LoginView.this,"登录成功");
									 Intent intent = new Intent();
							 		 // Result 102 tells the calling activity that the login
							 		 // succeeded.
							 		 setResult(102, intent);
							 		 MainApp.getInstance().refreshCartView=true;
							 		 initPush();
							 		 finish();	
								
								} catch(Exception e){	
									 progressDialog.hide();
									Toast.makeText(LoginView.this,"登录失败！请检查用户名或密码是否正确",Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
						    }else{
						    	Toast.makeText(LoginView.this,jsonObject.getString("reson").equals("")?"登录失败！请检查用户名或密码是否正确":jsonObject.getString("reson"),Toast.LENGTH_LONG).show();
						    }

					} catch (JSONException e1) {
						progressDialog.hide();
						Toast.makeText(LoginView.this,"登录失败！请检查用户名或密码是否正确",Toast.LENGTH_LONG).show();
						e1.printStackTrace();
					}
			       
					
			}
			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				progressDialog.hide();
				Toast.makeText(LoginView.this,"登录失败！请检查网络或稍后重试",Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});	
		
	}
	
	//Push
	public void initPush(){
		 // A missing "type" defaults to "0" and takes the admin branch.
		 String user_type = mSharedPreferences.getString("type", "0");
		 JPushInterface.init(getApplicationContext());
		 Set<String> set = new HashSet<String>();
		 // Type "0" subscribes to 12 tags: "admin", "admin1" to "admin10" and "user". Any other
		 // type, for example "3", gives only {"user", "admin3"}.
		 if(user_type.equals("0")){
		 	set.add("admin");
		 	set.add("admin1");
		 	set.add("admin2");
		 	set.add("admin3");
		 	set.add("admin4");
		 	set.add("admin5");
		 	set.add("admin6");
		 	set.add("admin7");
		 	set.add("admin8");
		 	set.add("admin9");
		 	set.add("admin10");
		 	set.add("user");
		 }else{
		 	set.add("user");	
		    set.add("admin"+user_type);
		 }
		 
		 // The alias is the device's JPush UDID. The alias is saved under "AliasAndTag" in the
		 // DBUtils config only when the callback reports status 0.
		 JPushInterface.setAliasAndTags(this,JPushInterface.getUdid(getApplicationContext()),set,new TagAliasCallback(){
							@Override
							public void gotResult(int status, String arg1, Set<String> arg2) {
								if(status==0){						
								   DBUtils.getInstance(getApplicationContext()).insertCfg("AliasAndTag",arg1);
								}
							}
		  });

	}

	

	/**
	 * The back key returns false and shows a toast saying that login is required. Every other key
	 * returns true without calling super, so this method consumes it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   boolean bRet = true;	 
	   switch(keyCode) {  		   
	   default:  
	       		if (keyCode == KeyEvent.KEYCODE_BACK) {
	                bRet = false;
	                Tools.showToast(getApplicationContext(), "您需要登录才可以使用本平台！");
	            }
		        break;
	   }  
	   return bRet;  
	   
	}  
	
	
}
