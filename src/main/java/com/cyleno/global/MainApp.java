/*
 * Application object that holds state shared across screens, as a static instance with public
 * flags, and runs the login flow around the app_share preferences. checkIsLogin and clearUserData
 * both lead to showLoginView, which toasts and starts LoginView through the foreground context.
 * autologin posts the saved user name and token to the login call, then either rewrites the saved
 * user fields or clears them. showAlert turns a received push into a dialog whose positive button
 * rebroadcasts it as a notification-opened intent.
 */
package com.cyleno.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.accountinfo.LoginView;
import com.cyleno.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口：各界面共享的状态与登录相关操作。
 */
public class MainApp extends Application {

	/** api.getInstance() 返回的接口地址 */
	public static api api = new api();

	/** LoginView 登录成功时存入 app_share 的用户信息 */
	private static final String[] USER_FIELDS = { "user_id", "user_name", "mobile", "email", "type", "name",
			"idcard", "address", "onlineMode", "token" };

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MainApp instance;

	/** 前台界面，各界面在 onResume 中设置；对话框、广播和打开界面都经由它 */
	public Context context;
	/** 购物车数量 */
	public int cartNum = 0;
	public boolean hasShowLoginView = false;
	/** 本次是否已检查过登录，LoginView 与会员中心的 getUserData 设置 */
	public boolean hasCheckLogin = false;
	public boolean hasShowDetailView = false;
	public boolean refreshOrderList = false;
	public boolean refreshCartView = false;
	public boolean loadCartCount = false;

	public static MainApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private SharedPreferences getUserPreferences() {
		return getSharedPreferences("app_share", Context.MODE_PRIVATE);
	}

	/** 未登录时提示并打开登录界面 */
	public void checkIsLogin() {
		// A missing user_id defaults to empty and is treated as logged out.
		if (getUserPreferences().getString("user_id", "").equals("")) {
			showLoginView("请先登录您的账号");
		}
	}

	private void showLoginView(String msg) {
		// An empty message skips the toast; autologin passes an empty one when the server sends no
		// reson.
		if (!msg.equals("")) {
			Tools.showToast(context, msg);
		}
		// Nothing in this method sets the flag; the login screen is started only while the flag
		// stays false.
		if (!hasShowLoginView) {
			context.startActivity(new Intent(context, LoginView.class));
		}
	}

	/** 退出登录：清除用户信息，通知各页面，提示 msg 并打开登录界面 */
	public void clearUserData(int status, String msg) {
		SharedPreferences.Editor editor = getUserPreferences().edit();
		// Only the USER_FIELDS keys are removed; the reloadTime that autologin writes stays.
		for (String field : USER_FIELDS) {
			editor.remove(field);
		}
		editor.commit();
		sendBroadcast(new Intent("APP_USER_LOGINOUT_SUCCESS"));
		showLoginView(msg);
	}

	/** 用保存的用户名与 token 重新登录，核对登录状态 */
	public void autologin() {
		// Once a check has succeeded, later calls do nothing; a failed check leaves the flag
		// false, so a later call tries again.
		if (hasCheckLogin) {
			return;
		}
		final SharedPreferences preferences = getUserPreferences();
		AbRequestParams params = new AbRequestParams();
		params.put("data", "{\"username\":" + JSONObject.quote(preferences.getString("user_name", ""))
				+ ",\"password\":\"\",\"loginSystem\":\"" + Build.VERSION.RELEASE + "\",\"device\":\"" + Build.MODEL
				+ "\",\"phoneinfo\":\"" + Build.BRAND + "\",\"uuid\":\"" + JPushInterface.getUdid(this)
				+ "\",\"ip\":\"" + Tools.getLocalIpAddress() + "\",\"token\":"
				+ JSONObject.quote(preferences.getString("token", "")) + "}");
		params.put("tokenid", Tools.getTokenID("login"));
		AbHttpUtil.getInstance(this).post("http://portal.example/app2/app_admin.php/login", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("status").equals("1")) {
						SharedPreferences.Editor editor = preferences.edit();
						// Seconds since the epoch, stored as a string.
						editor.putString("reloadTime", String.valueOf(System.currentTimeMillis() / 1000));
						for (String field : USER_FIELDS) {
							// getString throws on any missing field, so the editor is dropped
							// before commit: nothing is saved and hasCheckLogin stays false.
							editor.putString(field, jsonObject.getString(field));
						}
						editor.commit();
						hasCheckLogin = true;
					} else {
						clearUserData(0, jsonObject.optString("reson"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	/** 收到推送通知时在前台界面提示；查看与点开通知一样打开详情 */
	public void showAlert(String title, String content, final String type, final String messageid,
			final String osn) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
						// setPackage keeps the broadcast inside this app's own receivers.
						intent.setPackage(getPackageName());
						intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + JSONObject.quote(type)
								+ ",\"did\":" + JSONObject.quote(messageid) + ",\"osn\":" + JSONObject.quote(osn) + "}");
						sendBroadcast(intent);
					}
				}).setNegativeButton("关闭", null).show();
	}
}
