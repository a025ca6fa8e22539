/*
 * Handles push-SDK broadcasts by action. It logs registration ids, connection changes and
 * rich-push callbacks, and forwards custom messages to appMainView when that screen is in the
 * foreground. It shows an in-app alert when a notification arrives and opens a web page for the
 * order or message when a notification is tapped. Notification extras are read as JSON with type,
 * did and osn fields, and type picks both the alert title and the page to open. The context from
 * the latest onReceive is kept in a field for startApp.
 */
package com.cyleno.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.admin.webCommon;
import com.cyleno.app.appMainView;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.MainApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Set at the start of every onReceive so that startApp, which takes no context parameter, can
	 * build explicit intents.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {		
		this.context = context;
		context.getSharedPreferences("app_share",Context.MODE_PRIVATE);
		Bundle bundle = intent.getExtras();
		// Precondition: the intent carries an extras bundle, because printBundle reads every key
		// in it.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            try {
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Missing or malformed JSON, or a missing type, did or osn key, raises a
                // JSONException that is caught below and skips the alert.
                JSONObject extraJson = new JSONObject(extras);
                String type = extraJson.getString("type");
                String messageid = extraJson.getString("did");
                String osn = extraJson.getString("osn");
                int mtype = Integer.parseInt(type);

                // The refresh flag is raised for every notification that parses, before its type
                // is checked.
                MainApp.getInstance().refreshOrderList = true;
                // Types 0, 1 and 2 replace the pushed title with a fixed title; any other type
                // keeps the title from the push.
                if (mtype == 0) {
                    title = "下单通知";
                } else if (mtype == 1)
                    title = "系统公告";
                else if (mtype == 2)
                    title = "订单取消通知";

                String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                // type is passed on as the original string, not as the parsed int.
                MainApp.getInstance().showAlert(title, content, type, messageid, osn);



            } catch (JSONException e) {
                e.printStackTrace();
            }

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {


			try {
				String extras = bundle
						.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject extraJson = new JSONObject(extras);
				try {
					// The fields are passed by position: index 0 is type, 1 is did (the order or
					// message id), and 2 is osn.
					startApp(new String[]{extraJson.getString("type"),extraJson.getString("did"),extraJson.getString("osn")});
				}catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}





		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id and the connection flag are stored as int and boolean, so they
			// are read with their typed getters; every other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// send msg to appMainView
	private void processCustomMessage(Context context, Bundle bundle) {

		// Custom messages are dropped when appMainView is not in the foreground.
		if (appMainView.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(appMainView.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(appMainView.KEY_MESSAGE, message);
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);

					// Extras are attached only when they parse to a non-empty object; "{}" or text
					// that does not parse leaves them off, and the message is still broadcast.
					if (null != extraJson && extraJson.length() > 0) {
						msgIntent.putExtra(appMainView.KEY_EXTRAS, extras);

					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}


	/**
	 * Maps the type to a page: "0" and "2" open the order detail page in webCommon, with did as
	 * oid plus osn, and "1" opens the message detail page in webViewCommon, with did as id. Any
	 * other type does nothing. Each intent is built with the stored receiver context but started
	 * through MainApp's context.
	 */
	private void startApp(String[] mess) throws Exception {
		// An empty array returns without acting; types 0 and 2 read three entries and type 1 reads
		// two.
		if (mess != null && mess.length != 0) {

            if("0".equals(mess[0])){
                String urlString = "http://app-host.example/m/admin/order/orderDetail.html?oid="+mess[1]+"&osn="+mess[2];
                Intent intent = new Intent(context, webCommon.class);
                intent.putExtra("url", urlString);
				MainApp.getInstance().context.startActivity(intent);

            } else if ("1".equals(mess[0])) {
                String urlString = "http://app-host.example/m/messageDetail.html?id="+mess[1]+"&app=1";
                Intent intent = new Intent(context, webViewCommon.class);
                intent.putExtra("url", urlString);
				MainApp.getInstance().context.startActivity(intent);
            }
            else if ("2".equals(mess[0])) {
                String urlString = "http://app-host.example/m/admin/order/orderDetail.html?oid="+mess[1]+"&osn="+mess[2];
                Intent intent = new Intent(context, webCommon.class);
                intent.putExtra("url", urlString);
				MainApp.getInstance().context.startActivity(intent);
            }
        }
	}



}
