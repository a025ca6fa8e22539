/*
 * Drives the admin web screen, webCommon, under Robolectric through the TestApp helpers, and
 * checks what each page address, link, button and JavaScript callback leads to. Tests share state
 * through the signed-in user that signIn stores in preferences and through fields of the MainApp
 * singleton, so each test sets the ones it asserts on. The photo test also registers Media as the
 * device's media store and runs a local Backend as the HTTP proxy, so the upload's images and
 * request can be inspected.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyleno.admin.webCommon;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.MainApp;
import com.cyleno.util.Tools;
import com.obsessive.zbar.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebCommonTest {
	/**
	 * Every admin page here lies under this base; the upload test reaches a server only through
	 * Backend's proxy properties, whichever host is named.
	 */
	static final String H = "http://app.example/m/admin/";

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_bar_name)).getText().toString();
	}

	/**
	 * Reduces an intent to "SimpleClassName url" so one assertEquals checks both; for example
	 * webViewCommon opened on X gives "webViewCommon X".
	 */
	static String screen(Intent i) {
		String c = i.getComponent().getClassName();
		return c.substring(c.lastIndexOf('.') + 1) + " " + i.getStringExtra("url");
	}

	@Test
	public void pageLoadsWithTitleAndRoutesLinks() {
		signIn("0");
		// The title extra is shown until the page reports its own title.
		webCommon a = start(new Intent(app(), webCommon.class).putExtra("url", H + "order/index.html")
				.putExtra("title", "订单"));
		WebView wv = page(a);
		assertEquals(H + "order/index.html", loaded(wv));
		assertEquals("订单", title(a));
		// The page's title replaces the one from the intent, checked once loading reaches 100.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "订单列表");
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals("订单列表", title(a));
		// Only print pages ask to print at 100; see the print test.
		assertNull("no print dialog", ShadowAlertDialog.getLatestAlertDialog());

		// A tel: link becomes an ACTION_CALL intent on the same number.
		Intent call = tap(wv, "tel:13900000000");
		assertEquals(Intent.ACTION_CALL + " tel:13900000000", call.getAction() + " " + call.getDataString());
		assertEquals("webViewCommon " + H + "order/productHome.html?c=1",
				screen(tap(wv, H + "order/productHome.html?c=1")));
		// A product detail outside the admin pages opens webViewCommon titled 产品详情 and sets
		// hasShowDetailView.
		Intent detail = tap(wv, "http://app.example/m/productDetail.html?id=3");
		assertEquals(webViewCommon.class.getName(), detail.getComponent().getClassName());
		assertEquals("产品详情", detail.getStringExtra("title"));
		assertTrue(MainApp.getInstance().hasShowDetailView);
		// This link starts no screen (tap gives null) and is loaded in the same WebView instead.
		assertNull(tap(wv, H + "product/addChildProduct.html?isNow=1"));
		assertEquals(H + "product/addChildProduct.html?isNow=1", loaded(wv));
		assertEquals("webCommon " + H + "order/detail.html?id=5", screen(tap(wv, H + "order/detail.html?id=5")));
		// A link to another host starts no screen.
		assertNull(tap(wv, "http://elsewhere.example/x.html"));
		// closes asserts the screen's receiver is registered before destroy and gone after it.
		closes(a);
	}

	@Test
	public void buttonsFollowAddressAndUserTypeAndOpenTheirPages() {
		// Order matters: the first word of a row's third column is an index into this array.
		int[] ids = { R.id.statusselector, R.id.shareBtn, R.id.adduserbtn, R.id.addmsg, R.id.addmsg2,
				R.id.adduserbtn2 };
		// Each row is user type, page under H, expected buttons. "" shows none, because "".split("
		// ") gives [""], which equals no index. "0" shows only statusselector. "k path" shows only
		// button k, and clicking it must open webCommon on H+path. For example, type 1 on
		// worker/adminList.html shows adduserbtn (index 2), which opens
		// worker/addAdminUser.html?type=0. The same order/index.html shows the selector for type 0
		// but not for type 1, and clearBtn=1 hides it.
		String[][] rows = { { "0", "order/index.html", "0" }, { "1", "order/index.html", "" },
				{ "0", "order/index.html?clearBtn=1", "" }, { "1", "worker/adminList.html", "2 worker/addAdminUser.html?type=0" },
				{ "2", "notic/index.html", "3 notic/addMsg.html" }, { "1", "notic/articleDetail.html", "" },
				{ "4", "user/index.html", "5 user/editUser.html?type=0" },
				{ "3", "user/userMessage.html", "4 user/addMsg.html" }, { "4", "user/userMessage.html", "" } };
		for (String[] row : rows) {
			// Overwrites the stored type, so each row's screen reads its own user type.
			signIn(row[0]);
			webCommon a = start(webCommon.class, H + row[1]);
			String[] shown = row[2].split(" ");
			for (int i = 0; i < ids.length; i++) {
				// The message names page and index, so a failure points at the row and button.
				assertEquals(row[1] + " " + i, String.valueOf(i).equals(shown[0]),
						a.findViewById(ids[i]).getVisibility() == View.VISIBLE);
			}
			if (shown.length == 2) {
				a.findViewById(ids[Integer.parseInt(shown[0])]).performClick();
				IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
				// Every add button starts its page for result with request code 101.
				assertEquals(101, add.requestCode);
				assertEquals("webCommon " + H + shown[1], screen(add.intent));
			} else if (shown[0].equals("0")) {
				// The selector runs the page's own menu script rather than opening a screen.
				a.findViewById(R.id.statusselector).performClick();
				assertEquals("javascript:showmenus()", loaded(page(a)));
			}
		}
	}

	@Test
	public void successCallbacksCloseThePageAndRefreshTheOneBeneath() throws Exception {
		signIn("0");
		// The list screen is started first, so each form sits on top of it.
		webCommon list = start(webCommon.class, H + "notic/index.html");
		webCommon.JsInterface listPage = (webCommon.JsInterface) js(page(list));
		// Each row is the callback name, the script the list page must then load, and the toast
		// expected or null.
		String[][] backs = { { "successBack", "getList()", null }, { "successBack2", "showmenus()", null },
				{ "successBack_orderChange", "refreshOrderData()", null },
				{ "successBack_noRefresh", "showmenus()", "订单删除成功" },
				{ "successBack_noRefresh2", "showmenus()", "订单更新成功" } };
		for (String[] b : backs) {
			// A fresh form every round, since each callback must finish its form.
			webCommon form = start(webCommon.class, H + "notic/addMsg.html");
			listPage.showSelectorAction();
			// Reset to 3 every round so the check below tells successBack2, which zeroes it, apart
			// from the rest, which leave it.
			MainApp.getInstance().cartNum = 3;
			// Invoked by name so one loop covers all five callbacks the page's JavaScript would
			// call.
			webCommon.JsInterface.class.getMethod(b[0]).invoke(js(page(form)));
			// Runs what the callback posted to the main looper before checking finish and reload.
			advance(0);
			assertTrue(b[0], form.isFinishing());
			assertEquals(b[0], "javascript:" + b[1], loaded(page(list)));
			assertEquals(b[0].equals("successBack2") ? 0 : 3, MainApp.getInstance().cartNum);
			// Only the two noRefresh callbacks show a toast.
			if (b[2] != null) {
				assertEquals(b[2], ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void scanResultReachesThePageOnceAndMapsNeedTheirApps() {
		webCommon a = start(webCommon.class, H + "order/index.html");
		WebView wv = page(a);
		webCommon.JsInterface jsi = (webCommon.JsInterface) js(wv);
		jsi.scanAction();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started for result with request code 105 and viewType "1".
		assertEquals(105 + " 1", scan.requestCode + " " + scan.intent.getStringExtra("viewType"));
		next(); // the scanner
		// count what reaches the page: each loadUrl reports its address as the title
		List<String> loads = new ArrayList<String>();
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		wv.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView v, String t) {
				loads.add(t);
			}
		});
		// Three results follow: a code containing a quote, an empty code, and a cancel. Only the
		// first may reach the page.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "69\"01"));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", "1"));
		advance(0);
		// The Java literal is javascript:searchAction("69\"01"): the quote in the code arrives
		// escaped inside the script string.
		assertEquals(Arrays.asList("javascript:searchAction(\"69\\\"01\")"), loads);

		// Index i ties together dialog item i, the toast when its app is missing, the package that
		// is then installed, and the query key that carries the address.
		String[] maps = { "您未安装百度地图客户端", "您未安装高德地图客户端", "您未安装谷歌地图客户端" };
		String[] apps = { "com.baidu.BaiduMap", "com.autonavi.minimap", "com.google.android.apps.maps" };
		String[] keys = { "address", "poiname", "q" };
		for (int i = 0; i < 3; i++) {
			jsi.mapNavAction("人民路1号", "公司");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(maps[i], ShadowToast.getTextOfLatestToast());
			// With the app missing, only the toast appears and no screen starts.
			assertNull(next());
			PackageInfo installed = new PackageInfo();
			installed.packageName = apps[i];
			shadowOf(app().getPackageManager()).installPackage(installed);
			// The #, & and digits check that the address comes back whole as one decoded query
			// value.
			jsi.mapNavAction("人民路1号#2&3", "公司");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals("人民路1号#2&3", next().getData().getQueryParameter(keys[i]));
		}
	}

	/** Test stand-in for the device's media store: each inserted image is a temp file, DATA is its path. */
	public static class Media extends ContentProvider {
		/**
		 * A file's index in this list is the id appended to its uri, counting from 0.
		 */
		final List<File> files = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Uses the current size as the id, so the first insert gets 0 and matches files.get(0)
			// in the test.
			Uri image = ContentUris.withAppendedId(uri, files.size());
			try {
				files.add(File.createTempFile("media", ".jpg"));
				files.get(files.size() - 1).deleteOnExit();
				// the image's bytes go to its file (a ParcelFileDescriptor can't be closed on JDK 17 without --add-opens)
				shadowOf(app().getContentResolver()).registerOutputStream(image, new FileOutputStream(file(image)));
			} catch (IOException e) {
				// Turns the checked IOException into an unchecked one, as insert cannot declare
				// it.
				throw new IllegalStateException(e);
			}
			return image;
		}

		File file(Uri uri) {
			// An id without a file throws IndexOutOfBoundsException.
			return files.get((int) ContentUris.parseId(uri));
		}

		/**
		 * Ignores projection, selection and order, and always returns one row holding the file's
		 * path in DATA.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		/**
		 * Reports one row changed without changing anything.
		 */
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 1;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	static String size(File f) {
		// Decodes the written file, so the sizes are those the app actually stored, as "WxH", for
		// example "1024x256".
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void photoPickedOrTakenIsScaledUploadedAndInsertedOrRefused() throws Exception {
		signIn("0");
		// "media" is MediaStore's authority, so the app's image inserts land in this provider.
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		webCommon a = start(webCommon.class, H + "user/editUser.html");
		// Robolectric's MediaStore.Images.Media.getBitmap reads no bytes: it makes a bitmap of the hinted size
		Uri photo = Uri.parse("content://gallery/photo/1");
		// 400x100 is a 4:1 image; its stored copies, checked below, are 1024x256 and 200x50,
		// widths 1024 and 200 with the ratio kept.
		ShadowBitmapFactory.provideWidthAndHeightHints(photo, 400, 100);
		webCommon.JsInterface jsi = (webCommon.JsInterface) js(page(a));
		jsi.showSelectImageView();
		// Item 0 picks from the gallery with request code 1; item 1 takes a photo with request
		// code 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/* 1", pick.intent.getAction() + " " + pick.intent.getType()
				+ " " + pick.requestCode);
		jsi.showSelectImageView();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 0", camera.intent.getAction() + " " + camera.requestCode);
		// The camera writes to image.jpg; the test later creates that file in external storage
		// before answering the camera.
		assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/image.jpg"));

		// Status "1" with an avatar means success; the page is then given that avatar name.
		try (Backend server = new Backend("{\"status\":\"1\",\"avatar\":\"a7.jpg\"}")) {
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
			// (the server records a request after answering it)
			waitFor(() -> loaded(page(a)).startsWith("javascript:insertImage") && server.requests.size() == 1);
			assertEquals("javascript:insertImage(\"a7.jpg\")", loaded(page(a)));
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
			// Files 0 and 1 are the large and small copies made from the picked photo.
			assertEquals("1024x256 200x50", size(media.files.get(0)) + " " + size(media.files.get(1)));
			String req = server.requests.get(0);
			// The upload goes to app2/app_admin.php/uploadAvatar, not under H.
			assertTrue(req, req.startsWith("http://app.example/app2/app_admin.php/uploadAvatar "));
			// user_id and username come from the stored user: id 7, and the mobile number as name.
			assertTrue(req, req.contains("{\"user_id\":\"7\",\"username\":\"13900000000\",\"isAdd\":\"1\",\"image\":\"13900000000_"));
			assertTrue(req, req.contains(Tools.getTokenID("uploadAvatar")));
			// The two parts file and file2 carry the two inserted images by their file names.
			assertTrue(req, req.contains("name=\"file\"; filename=\"" + media.files.get(0).getName()));
			assertTrue(req, req.contains("name=\"file2\"; filename=\"" + media.files.get(1).getName()));

			// a taken photo (a real 300x150 image), refused by the server
			try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
				// 300x150 is 2:1, so the copies must come out 1024x512 and 200x100.
				Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Status "0": the reson text must appear as a toast and the image is not inserted.
			server.answer = "{\"status\":\"0\",\"reson\":\"图片过大\"}";
			// No data: the camera result is read from the EXTRA_OUTPUT file.
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
			waitFor(() -> "图片过大".equals(ShadowToast.getTextOfLatestToast()) && server.requests.size() == 2);
			// Files 2 and 3 are the second upload's pair.
			assertEquals("1024x512 200x100", size(media.files.get(2)) + " " + size(media.files.get(3)));
			// An HTTP 500 takes the failure path, which shows the network message.
			server.status = 500;
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
			waitFor(() -> "上传失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
			// Neither the refused nor the failed upload changes the page; it still shows the first
			// avatar.
			assertEquals("javascript:insertImage(\"a7.jpg\")", loaded(page(a)));
		}
	}

	@Test
	public void printPageSharesAndAsksToPrintOnceWhenDone() {
		String url = "http://app.example/print2.php?id=9";
		webCommon a = start(webCommon.class, url);
		// Starting the screen makes it MainApp's current context.
		assertSame(a, MainApp.getInstance().context);
		// Share sends the page address as plain text.
		a.findViewById(R.id.shareBtn).performClick();
		Intent send = next();
		assertEquals(Intent.ACTION_SEND + " text/plain " + url,
				send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		WebView wv = page(a);
		// At 80 percent nothing is asked; only 100 asks to print.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 80);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		AlertDialog print = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(print.isShowing());
		assertEquals("是否打印该页面？", shadowOf(print).getMessage().toString());
		print.dismiss();
		// A second 100 after dismissing shows no new dialog: the latest dialog is still the same
		// one.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertSame(print, ShadowAlertDialog.getLatestAlertDialog());
	}
}
