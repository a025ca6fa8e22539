/*
 * Stand-in for AndBase's HTTP library (com.ab.http), which no registry here serves: posts with the
 * platform's HttpURLConnection off the main thread and answers the listener on the main thread.
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbHttpUtil {

	private static final int CONNECT_TIMEOUT = 12000;
	private static final int READ_TIMEOUT = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AbHttpUtil getInstance(Context context) {
		return new AbHttpUtil();
	}

	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		listener.onStart();
		new Thread(new Runnable() {
			public void run() {
				int status = 0;
				String content = null;
				IOException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					params.writeTo(conn);
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						AbRequestParams.copy(in, body);
						in.close();
						content = body.toString("UTF-8");
					}
					conn.disconnect();
				} catch (IOException e) {
					error = e;
				}
				answer(listener, status, content, error);
			}
		}).start();
	}

	private void answer(final AbStringHttpResponseListener listener, final int status, final String content,
			final IOException error) {
		handler.post(new Runnable() {
			public void run() {
				if (error == null && status / 100 == 2) {
					listener.onSuccess(status, content);
				} else {
					listener.onFailure(status, content, error);
				}
				listener.onFinish();
			}
		});
	}
}
