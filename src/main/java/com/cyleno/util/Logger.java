/*
 * Wraps android.util.Log so that every method first checks Config's log switch and returns
 * silently when logging is off. A null or empty message is replaced by an error-level "msg is
 * empty" under the fixed tag, whatever level was asked for. Otherwise the text is written at the
 * method's own level with either the given tag or the fixed tag. p prints a throwable's stack
 * trace behind the same switch.
 */
package com.cyleno.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
	/**
	 * Tag for the methods without a tag argument and for the empty-message notice.
	 */
	public static final String OpenSns = "YueMaCar";

	/** logCat错误消息输出 */
	public static void error(String TAG, String msg, Throwable doException) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			// Log.e appends the throwable's stack trace to the message.
			Log.e(TAG, msg, doException);
		}
	}

	/** logCat错误消息输出 */
	public static void error(String TAG, String msg) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.e(TAG, msg);
		}
	}

	public static void error(String msg) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.e(OpenSns, msg);
		}
	}

	/** logCat信息输出 */
	public static void debug(String TAG, String msg) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}

		if (TextUtils.isEmpty(msg)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.d(TAG, msg);
		}
	}

	/** logCat信息输出 */
	public static void debug(String msg) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}

		if (TextUtils.isEmpty(msg)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.d(OpenSns, msg);
		}
	}

	/** logCat信息输出 */
	public static void logD(String tag, String str) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.d(tag, str);
		}
	}

	/** logCat输出i **/
	public static void i(String TAG, String str) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.i(TAG, str);
		}

	}

	/** logCat输出d **/
	public static void d(String TAG, String str) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.d(TAG, str);
		}
	}

	/** logCat警告 **/
	public static void w(String TAG, String str) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.w(TAG, str);
		}

	}

	/** logCat错误 **/
	public static void e(String TAG, String str) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e(OpenSns, "msg is empty");
		} else {
			Log.e(TAG, str);
		}
	}

	/** logCat 输出 **/
	public static void p(Throwable e) {
		if (!Config.getInstance().isOpenLog()) {
			return;
		}
		// Goes to standard error through printStackTrace, not through Log, so it carries no tag.
		e.printStackTrace();
	}
}
