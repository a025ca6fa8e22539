package com.cyleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.stay.pull.lib.PullToRefreshWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens under Robolectric as Android would, and serves its HTTP calls. */
public final class TestApp {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher's start: the app's launch intent. */
	public static Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, String url) {
		Intent intent = new Intent(app(), cls);
		if (url != null) {
			intent.putExtra("url", url);
		}
		return start(intent);
	}

	/** The screen asked for last, or null. */
	public static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Checks that the intent opens cls with url, and hands it on. */
	public static Intent opened(Intent i, Class<?> cls, String url) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		return i;
	}

	/** Closes the screen as Android does: the receiver it put on the application goes with it. */
	public static void closes(Activity a) {
		Object receiver = ReflectionHelpers.getField(a, "mBroadcastReceiver");
		BooleanSupplier registered = () -> shadowOf(app()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver == receiver);
		assertTrue(registered.getAsBoolean());
		new Instrumentation().callActivityOnDestroy(a);
		assertFalse(registered.getAsBoolean());
	}

	public static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Stores a signed-in user of the given type, as LoginView does. */
	public static void signIn(String type) {
		app().getSharedPreferences("app_share", Context.MODE_PRIVATE).edit().putString("user_id", "7")
				.putString("user_name", "wang").putString("mobile", "13900000000").putString("type", type)
				.putString("token", "tk").commit();
	}

	public static String pref(String key) {
		return app().getSharedPreferences("app_share", Context.MODE_PRIVATE).getString(key, null);
	}

	/** The page's WebView: the pull-to-refresh holder's, or the plain one. */
	public static WebView page(Activity activity) {
		PullToRefreshWebView pull = (PullToRefreshWebView) activity
				.findViewById(com.cyleno.dingxingAdmin.R.id.pull_refresh_webview);
		return pull != null ? pull.getRefreshableView()
				: (WebView) activity.findViewById(com.cyleno.dingxingAdmin.R.id.webview);
	}

	public static String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** A link tapped in the page: the screen it opens, or null. */
	public static Intent tap(WebView webView, String url) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		return next();
	}

	public static Object js(WebView webView) {
		return shadowOf(webView).getJavascriptInterface("JSInterface");
	}

	/** A broadcast with this action was sent. */
	public static boolean sent(String action) {
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Runs the main looper until the condition holds, for answers from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app's server, reached as the JVM's HTTP proxy; records each request as "url body". */
	public static final class Backend implements AutoCloseable {
		public final List<String> requests = new CopyOnWriteArrayList<String>();
		public volatile int status = 200;
		public volatile String answer = "{}";
		private final HttpServer server;

		public Backend(String answer) throws IOException {
			this.answer = answer;
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = exchange.getRequestBody()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
				}
				int code = status;
				byte[] out = this.answer.getBytes(StandardCharsets.UTF_8);
				requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
				exchange.sendResponseHeaders(code, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}

		@Override
		public void close() {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private TestApp() {
	}
}
