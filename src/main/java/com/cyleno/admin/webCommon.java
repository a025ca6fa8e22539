/*
 * Hosts one admin web page in a pull-to-refresh WebView and links it to native features. onCreate
 * reads the page URL and title from the launching intent and shows the toolbar buttons that match
 * URL fragments and the stored user type. init then sets up the WebView, registers the broadcast
 * receiver and loads the page. Links the page opens are routed into phone calls, new activities or
 * in-place reloads. JsInterface exposes methods that page script calls and also pushes javascript:
 * calls back into the page. Picked or captured photos come back through onActivityResult, are
 * scaled, stored in the media store, uploaded, and the server's image name is inserted into the
 * page.
 */
package com.cyleno.admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.BaseActivity;
import com.cyleno.global.MainApp;
import com.cyleno.util.ImageTools;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;
import com.stay.pull.lib.PullToRefreshWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class webCommon extends BaseActivity {
	private static final String TAG = "webCommon";

	/**
	 * Request codes passed to startActivityForResult: 0 is used for the camera and also for child
	 * pages opened from links, 1 for the gallery picker, 101 for toolbar-started pages and 105 for
	 * the barcode scanner.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int SCALE = 2;

	private static final String FILE_USERINFO = "setting_file_user_info";

	/**
	 * Created in init; the receiver, showSelectorAction and onActivityResult all call into it, so
	 * they rely on init having run.
	 */
	private JsInterface JSInterface;

	private ProgressDialog progressDialog;

	private ProgressBar bar = null;

	private WebView webView = null;

	/**
	 * Holds the logged-in user's fields under keys such as user_id, mobile and type; type decides
	 * which buttons appear, and the fields are pushed into the page on login.
	 */
	public SharedPreferences preferences = null;

	/**
	 * URL of the page shown here; it is replaced when an addChildProduct link loads in place, and
	 * shareAction sends whatever value it holds.
	 */
	public String requetUrl;

	Intent it;

	TextView title_bar_name;

	private Intent intent;

	PullToRefreshWebView mPullRefreshWebView;
	LinearLayout loadingview;

	/**
	 * Keeps the print dialog from opening again when progress reaches 100 on a later reload such
	 * as a pull-to-refresh.
	 */
	boolean hasShowPrint = false;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dx_webview3);
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		it = getIntent();
		// The launching intent must carry a url extra, since every check below calls contains on
		// this value.
		requetUrl = it.getStringExtra("url");
		ImageButton statusselector = (ImageButton) findViewById(R.id.statusselector);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		ImageButton adduserbtn = (ImageButton) findViewById(R.id.adduserbtn);
		ImageButton addmsg = (ImageButton) findViewById(R.id.addmsg);
		ImageButton addmsg2 = (ImageButton) findViewById(R.id.addmsg2);
		ImageButton adduserbtn2 = (ImageButton) findViewById(R.id.adduserbtn2);

		// Buttons are only ever made visible here, each for the page it applies to; an order list
		// URL without clearBtn, for example, gets the status selector.
		if (requetUrl.contains("admin/order/index") && !requetUrl.contains("clearBtn"))
			statusselector.setVisibility(View.VISIBLE);
		if (requetUrl.contains("print2.php"))
			shareBtn.setVisibility(View.VISIBLE);
		if (requetUrl.contains("admin/worker/index") || requetUrl.contains("admin/worker/adminList"))
			adduserbtn.setVisibility(View.VISIBLE);
		// The message button also needs a user type of 0, 2 or 3; a missing type defaults to 0 and
		// so counts as allowed.
		if (requetUrl.contains("admin/notic/index") || requetUrl.contains("admin/notic/articleDetail"))
			if (preferences.getString("type", "0").equals("0") || preferences.getString("type", "0").equals("2")
					|| preferences.getString("type", "0").equals("3"))
				addmsg.setVisibility(View.VISIBLE);

		if (requetUrl.contains("admin/user/index"))
			adduserbtn2.setVisibility(View.VISIBLE);
		if (requetUrl.contains("admin/user/userMessage"))
			if (preferences.getString("type", "0").equals("0") || preferences.getString("type", "0").equals("2")
					|| preferences.getString("type", "0").equals("3"))
				addmsg2.setVisibility(View.VISIBLE);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		// An intent title shows until the page's own title arrives in onReceivedTitle and replaces
		// it.
		if (it.getStringExtra("title") != null)
			title_bar_name.setText(it.getStringExtra("title"));

		/************* 判断用户是否有统计权限 ***************/

		if (preferences.getString("type", "0").equals("1"))
			statusselector.setVisibility(View.GONE);

		// Runs after requetUrl is read, because init loads that URL; for type 1 users the status
		// selector has already been hidden, overriding the order-page rule above.
		init();
	}

	/**
	 * Opens the user message form in a new instance of this activity; request code 101 has no case
	 * in onActivityResult, so its result is ignored.
	 */
	public void addMsgAction2(View v)
	{
		String urlString = "http://app.example/m/admin/user/addMsg.html";
		Intent intent = new Intent(this, webCommon.class);
		intent.putExtra("url", urlString);
		startActivityForResult(intent, 101);
	}

	/**
	 * Same pattern as addMsgAction2, opening the user edit form.
	 */
	public void addUserAction2(View v)
	{
		String urlString = "http://app.example/m/admin/user/editUser.html?type=0";
		Intent intent = new Intent(this, webCommon.class);
		intent.putExtra("url", urlString);
		startActivityForResult(intent, 101);
	}

	/**
	 * Same pattern, opening the notice message form.
	 */
	public void addMsgAction(View v)
	{
		String urlString = "http://app.example/m/admin/notic/addMsg.html";
		Intent intent = new Intent(this, webCommon.class);
		intent.putExtra("url", urlString);
		startActivityForResult(intent, 101);
	}

	/**
	 * Same pattern, opening the admin user form.
	 */
	public void addUserAction(View v)
	{
		String urlString = "http://app.example/m/admin/worker/addAdminUser.html?type=0";
		Intent intent = new Intent(this, webCommon.class);
		intent.putExtra("url", urlString);
		startActivityForResult(intent, 101);
	}

	/**
	 * Sends the current page URL as plain text to any app that accepts ACTION_SEND.
	 */
	public void shareAction(View v)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, requetUrl);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Toolbar handler that asks the page to open its own menu through showmenus().
	 */
	public void showSelectorAction(View v)
	{
		JSInterface.showSelectorAction();
	}

	/**
	 * 初始化事件
	 */
	@SuppressLint("JavascriptInterface")
	private void init() {

		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		webView = mPullRefreshWebView.getRefreshableView();
		
		// The wrapper stays invisible until onProgressChanged reveals it.
		mPullRefreshWebView.setVisibility(View.INVISIBLE);
		
		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		// Registered on the application context, which is why onDestroy unregisters it from that
		// same context.
		registerBoradcastReceiver();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		webView.getSettings().setDomStorageEnabled(true);
		// App cache is capped at 8 MB (1024 * 1024 * 8 bytes) and stored in the app's cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		JSInterface = new JsInterface(webView);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// Page script reaches the bridge object under the name JSInterface; on newer platforms
		// only methods annotated @JavascriptInterface are callable from script.
		webView.addJavascriptInterface(JSInterface, "JSInterface");
		webView.loadUrl(requetUrl);
		webView.setWebChromeClient(new WebChromeClient() {
			// At 100 the whole view is shown and refreshing ends. Below 100, a value of 50 ends
			// the refresh spinner, 60, 70 and 80 reveal the page early and hide the loading view,
			// and any other value shows the bar. For example, 30 shows the bar and sets it to 30.
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					loadingview.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
					// Opens the print dialog once, on the first full load of a print page.
					if (requetUrl.contains("print2.php") && !hasShowPrint) {
						hasShowPrint = true;
						Tools.showPrintDialog(requetUrl);
					}
					mPullRefreshWebView.setVisibility(View.VISIBLE);
					mPullRefreshWebView.onRefreshComplete();
				} else {
					if (newProgress == 50) {
						mPullRefreshWebView.onRefreshComplete();
					}
					if (newProgress == 60 || newProgress == 70 || newProgress == 80) {
						webView.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					} else {
						bar.setVisibility(View.VISIBLE);
					}
					// After a finished load has hidden the bar, the next load reveals it and the
					// wrapper again; a first event of 70 therefore still shows the bar set to 70.
					if (View.INVISIBLE == bar.getVisibility()) {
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

				title_bar_name.setText(title);

			}

		});
		// Replaces SampleWebViewClient set above. Every link is consumed by returning true, so a
		// link that matches none of the cases does nothing.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links dial at once with ACTION_CALL, which needs the call permission. The
				// number is the text after the first colon, so tel:123 gives 123.
				if (url.contains("tel:")) {
					String[] uarr = url.split(":");
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + uarr[1]));
					startActivity(phoneIntent);
				} else if (url.contains("m/admin/order/productHome")) {
					Intent intent = new Intent(webCommon.this, webViewCommon.class);
					intent.putExtra("url", url);
					startActivityForResult(intent, TAKE_PICTURE);
				} else if (url.contains("productDetail")) {
					// Sets a flag on the app singleton, then opens the detail page with a fixed
					// title.
					MainApp.getInstance().hasShowDetailView = true;
					Intent intent = new Intent(webCommon.this, webViewCommon.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "产品详情");
					startActivityForResult(intent, TAKE_PICTURE);
				} else if (url.contains("addChildProduct.html?isNow")) {
					requetUrl = url;
					webView.loadUrl(requetUrl);
				} else if (url.contains("app.example")) {
					Intent intent = new Intent(webCommon.this, webCommon.class);
					intent.putExtra("url", url);
					startActivityForResult(intent, TAKE_PICTURE);
				}

				return true;
			}
		});
	}

	public void backAction(View v) {
		Intent intent = new Intent();
		// Result code 102 is not RESULT_OK, so the onActivityResult below skips results sent this
		// way.
		setResult(102, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, picker or scanner does nothing.
		if (resultCode == RESULT_OK) { // 如果返回码是可以用的
			switch (requestCode) {
			case TAKE_PICTURE:
				// The camera intent in showSelectImageView wrote its output to image.jpg in
				// external storage.
				Bitmap bitmap = BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory() + "/" + "image.jpg");// 取得相片
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// The height-to-width ratio keeps the aspect when scaling. A 3000x4000 photo has
				// ratio 1.333, which gives a 1024x1365 copy and a 200x266 thumbnail.
				Float bili = (float) h / w;
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, 1024, (int) (1024 * bili));
				Bitmap newBitmap2 = ImageTools.zoomBitmap(bitmap, 200, (int) (200 * bili));
				// Both copies go into the media store so that uploadAction can resolve them to
				// file paths.
				Uri tempUri = getImageUri(getApplicationContext(), newBitmap);
				// 通过这个bitmap获取此图片的地址
				Uri tempUri3 = getImageUri(getApplicationContext(), newBitmap2);
				// The original is recycled only after both scaled copies exist.
				bitmap.recycle();
				uploadAction(tempUri, tempUri3);
				break;
			case CHOOSE_PICTURE: // 直接从相册获取
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (photo != null) {
						int w2 = photo.getWidth();
						int h2 = photo.getHeight();
						Float bili2 = (float) h2 / w2;
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo, 1024, (int) (1024 * bili2));
						Bitmap smallBitmap2 = ImageTools.zoomBitmap(photo, 200, (int) (200 * bili2));
						Uri tempUri2 = getImageUri(getApplicationContext(), smallBitmap);
						// 通过这个bitmap获取此图片的地址
						Uri tempUri4 = getImageUri(getApplicationContext(), smallBitmap2);
						photo.recycle();
						uploadAction(tempUri2, tempUri4);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Result of scanAction; an empty scan is not passed to the page.
			case 105: // 条形码返回
				scanResString = data.getStringExtra("SCAN_RESULT");
				if (!scanResString.equals(""))
					JSInterface.dealSearchData(scanResString);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Last barcode result, held between reading it from the scanner intent and passing it to the
	 * page.
	 */
	String scanResString;
	/**
	 * Loads every link in the same view instead of handing it to another app.
	 */
	private static class SampleWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Inserts the bitmap into the media store under the title Title and returns its content URI,
	 * or null when the insert fails.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	/**
	 * Reads the DATA column, which holds the file path, from the media store row behind a content
	 * URI; null input returns null.
	 */
	public String getRealPathFromURI(Uri uri) {
		if (uri == null) return null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	// 判断文件是否存在
	public boolean fileIsExists(String filepath) {
		try {
			File f = new File(filepath);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under the given name at the root of external
	 * storage, creating the file first.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both names start with the stored mobile and the current time; the full-size name ends in
	 * .jpg and the thumbnail in _thumb.jpg. The upload starts only if the full-size URI resolves
	 * to an existing file.
	 */
	public void uploadAction(Uri tempUri, Uri tempUri2) {
		String FilePath = preferences.getString("mobile", null) + "_" + Tools.getCurrentTime() + ".jpg";
		String FilePath2 = preferences.getString("mobile", null) + "_" + Tools.getCurrentTime() + "_thumb.jpg";
		if (fileIsExists(getRealPathFromURI(tempUri))) {
			// Modal and not cancelable; onFinish and onFailure both dismiss it.
			progressDialog = ProgressDialog.show(webCommon.this, null, "正在上传", true, false);
			progressDialog.show();
			String url = "http://app.example/app2/app_admin.php/uploadAvatar";
			AbRequestParams params = new AbRequestParams();
			// 上传参数
			try {

				// The data field is a hand-built JSON string that carries the user id, the mobile,
				// an isAdd flag of 1 and both file names.
				params.put("data", "{\"user_id\":\"" + preferences.getString("user_id", null) + "\",\"username\":\""
						+ preferences.getString("mobile", null) + "\",\"isAdd\":\"1\",\"image\":\"" + FilePath
						+ "\",\"image2\":\"" + FilePath2 + "\"}");
				// tokenid is built by Tools for the uploadAvatar action.
				params.put("tokenid", Tools.getTokenID("uploadAvatar"));
				File file1 = new File(getRealPathFromURI(tempUri));
				params.put("file", file1);
				File file2 = new File(getRealPathFromURI(tempUri2));
				params.put("file2", file2);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Status 1 inserts the returned avatar into the page through JSInterface. Any other
			// status shows the server's reson text, or a default message when it is empty. JSON
			// that does not parse shows a retry toast.
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				public void onStart() {

				}

				public void onFinish() {
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					progressDialog.dismiss();
					Toast.makeText(webCommon.this, "上传失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (Integer.parseInt(jsonObject.getString("status")) == 1) {
							Tools.showToast(webCommon.this, "上传成功");
							String av = jsonObject.getString("avatar");
							JSInterface.insertImage(av);
						} else
							Tools.showToast(webCommon.this,
									jsonObject.getString("reson").equals("") ? "上传失败！" : jsonObject.getString("reson"));
					} catch (JSONException e1) {
						Tools.showToast(webCommon.this, "上传失败，请重试");
						e1.printStackTrace();
					}

				}
			});
		} else {
			Toast.makeText(this, "上传图片失败，请重试", Toast.LENGTH_LONG).show();
		}
	}

	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// successBack and successBack_orderChange send two of these actions, so finishing one page
		// refreshes the other instances still open.
		myIntentFilter.addAction("APP_USER_LOGIN_SUCCESS");
		myIntentFilter.addAction("APP_USER_LOGINOUT_SUCCESS");
		myIntentFilter.addAction("REFRESH_NOTIFICATION");
		myIntentFilter.addAction("REFRESH_ORDER_NOTIFICATION");
		// 注册广播
		getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On login the stored user fields are pushed into the page, with any missing field
			// sent as an empty string.
			if (action.equals("APP_USER_LOGIN_SUCCESS")) {
				JSInterface.storeUserData(preferences.getString("user_id", ""), preferences.getString("user_name", ""),
						preferences.getString("mobile", ""), preferences.getString("email", ""),
						preferences.getString("type", ""), preferences.getString("name", ""),
						preferences.getString("idcard", ""), preferences.getString("address", ""),
						preferences.getString("onlineMode", ""), preferences.getString("token", ""));
			}
			if (action.equals("APP_USER_LOGINOUT_SUCCESS")) {
				JSInterface.clearUserData();
			}
			if (action.equals("REFRESH_NOTIFICATION")) {
				JSInterface.getList();
			}
			if (action.equals("REFRESH_ORDER_NOTIFICATION")) {
				JSInterface.refreshOrderData();
			}
		}
	};

	/**
	 * Methods without the annotation only push script into the page. Annotated methods can also be
	 * called from page script, which runs them on a WebView background thread; that is why the
	 * dialogs are shown through runOnUiThread.
	 */
	public class JsInterface {

		private WebView mWebView;

		public JsInterface(WebView webView) {
			mWebView = webView;
		}

		public void clearUserData() {
			// String.format with no arguments returns the text unchanged, as in the other calls of
			// this form.
			mWebView.loadUrl(String.format("javascript:clearUserData()"));
		}

		public void getList() {
			mWebView.loadUrl(String.format("javascript:getList()"));
		}

		@JavascriptInterface
		public void storeUserData(String user_id, String user_name, String mobile, String email, String type,
				String name, String idcard, String address, String onlineMode, String token) {
			// JSONObject.quote turns each value into a quoted, escaped JavaScript string literal,
			// so a value a"b becomes "a\"b" and cannot end the argument early.
			mWebView.loadUrl("javascript:storeUserData(" + JSONObject.quote(user_id) + "," + JSONObject.quote(user_name)
					+ "," + JSONObject.quote(mobile) + "," + JSONObject.quote(email) + "," + JSONObject.quote(type) + ","
					+ JSONObject.quote(name) + "," + JSONObject.quote(idcard) + "," + JSONObject.quote(address)
					+ "," + JSONObject.quote(onlineMode) + "," + JSONObject.quote(token) + ")");
		}

		@JavascriptInterface
		public void successBack() {
			// Sends REFRESH_NOTIFICATION so that open pages call getList(), then closes this page.
			Intent mIntent = new Intent("REFRESH_NOTIFICATION"); // itent就是我们要发送的内容
			webCommon.this.getApplicationContext().sendBroadcast(mIntent);
			webCommon.this.finish();
		}

		@JavascriptInterface
		public void successBack2() {

			// Resets the app-wide cart count and closes this page without broadcasting anything.
			MainApp.getInstance().cartNum = 0;
			webCommon.this.finish();
		}

		@JavascriptInterface
		public void successBack_orderChange() {
			// Sends REFRESH_ORDER_NOTIFICATION so that open pages run refreshOrderData(), then
			// closes this page.
			Intent mIntent = new Intent("REFRESH_ORDER_NOTIFICATION"); // itent就是我们要发送的内容
			webCommon.this.getApplicationContext().sendBroadcast(mIntent);
			webCommon.this.finish();
		}

		@JavascriptInterface
		public void successBack_noRefresh() {
			// Shows a toast and closes this page without refreshing any other page.
			Tools.showToast(webCommon.this.getApplicationContext(), "订单删除成功");
			webCommon.this.finish();
		}

		@JavascriptInterface
		public void successBack_noRefresh2() {
			Tools.showToast(webCommon.this.getApplicationContext(), "订单更新成功");
			webCommon.this.finish();
		}

		@JavascriptInterface
		public void showSelectorAction() {
			mWebView.loadUrl(String.format("javascript:" + "showmenus()"));
		}

		@JavascriptInterface
		public void dealSearchData(String ss) {
			// 扫描结果作为转义后的JS字符串传入
			mWebView.loadUrl("javascript:" + "searchAction(" + JSONObject.quote(ss) + ")");
		}

		@JavascriptInterface
		public void refreshOrderData() {
			mWebView.loadUrl(String.format("javascript:" + "refreshOrderData()"));
		}

		@JavascriptInterface
		public void insertImage(String image) {
			mWebView.loadUrl("javascript:" + "insertImage(" + JSONObject.quote(image) + ")");
		}

		@JavascriptInterface
		public void scanAction() {
			Intent intent = new Intent(webCommon.this, CaptureActivity.class);
			intent.putExtra("viewType", "1"); // 简易版
			// The result comes back to onActivityResult under code 105.
			webCommon.this.startActivityForResult(intent, 105); // 页面传值
		}

		@JavascriptInterface
		public void showSelectImageView() {
			AlertDialog.Builder builder3 = new AlertDialog.Builder(webCommon.this);
			// Item 0 opens the gallery (CHOOSE_PICTURE) and item 1 the camera writing to image.jpg
			// (TAKE_PICTURE); any other index does nothing.
			builder3.setItems(getResources().getStringArray(R.array.picArray), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (arg1 == 0) {
						Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
						openAlbumIntent.setType("image/*");
						startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					} else {
						if (arg1 == 1) {
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imageUri = Uri.fromFile((new File(Environment.getExternalStorageDirectory(), "image.jpg")));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(openCameraIntent, TAKE_PICTURE);
						}
					}
				}
			});
			// Script calls arrive off the main thread, so the dialog is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					builder3.show();
				}
			});
		}

		@JavascriptInterface
		public void mapNavAction(final String address, final String companyname) {
			AlertDialog.Builder builder3 = new AlertDialog.Builder(webCommon.this);
			// Items 0, 1 and 2 each choose a map app, launched only if its package is installed,
			// otherwise a toast is shown; the address is URI-encoded into each link.
			builder3.setItems(getResources().getStringArray(R.array.mapArr), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (arg1 == 0) {
						try {
							if (isInstallByread("com.baidu.BaiduMap")) {
								// Assigns the activity's intent field, unlike the local variables
								// in the other branches.
								intent = Intent.getIntent("intent://map/geocoder?address=" + Uri.encode(address) + "&src="
										+ "yourCompanyName|yourAppName" + "#Intent;" + "scheme=bdapp;"
										+ "package=com.baidu.BaiduMap;" + "end");

								startActivity(intent);
							} else {
								Tools.showToast(getApplicationContext(), "您未安装百度地图客户端");
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else {
						if (arg1 == 1) {
							try {
								if (isInstallByread("com.autonavi.minimap")) {
									Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=示例应用&poiname="
											+ Uri.encode(address) + "&dev=0");
									startActivity(intent);
								} else {
									Tools.showToast(getApplicationContext(), "您未安装高德地图客户端");
								}
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						} else {
							if (arg1 == 2) {
								if (isInstallByread("com.google.android.apps.maps")) {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri
											.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + Uri.encode(address)));
									i.addFlags(0);
									i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
									startActivity(i);
								} else {
									Tools.showToast(getApplicationContext(), "您未安装谷歌地图客户端");
								}
							}
						}
					}
				}
			});
			runOnUiThread(new Runnable() {
				public void run() {
					builder3.show();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Marks this activity as the app's current context before resuming; the JPush resume here
		// pairs with the pause in onPause.
		MainApp.getInstance().context = this;
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Unregisters from the application context, where registerBoradcastReceiver registered it.
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * turned into false.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
