/*
 * Stand-in for the push service's Android client (cn.jpush.android.api), which no registry here
 * serves. The push service is a remote server that commands devices, so this client connects to
 * nothing: a push reaches the app as a broadcast of one of the ACTION_ names below, with the EXTRA_
 * names as its extras (the manifest registers com.cyleno.jpush.JPushReceiver for them).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String PREFIX = "cn.jpush.android.api.";

	public static final String ACTION_REGISTRATION_ID = PREFIX + "ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = PREFIX + "ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = PREFIX + "ACTION_NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = PREFIX + "ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = PREFIX + "ACTION_CONNECTION_CHANGE";

	public static final String EXTRA_REGISTRATION_ID = PREFIX + "EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = PREFIX + "EXTRA_MESSAGE";
	public static final String EXTRA_EXTRA = PREFIX + "EXTRA_EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = PREFIX + "EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = PREFIX + "EXTRA_NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = PREFIX + "EXTRA_ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = PREFIX + "EXTRA_CONNECTION_CHANGE";

	public static void init(Context context) {
	}

	/** A stable id of this device, made once and kept. */
	public static String getUdid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("push_device", Context.MODE_PRIVATE);
		String udid = preferences.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	/** No server to tell: answers at once that the alias and tags were set. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
