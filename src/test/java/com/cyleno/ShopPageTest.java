/*
 * Tests the shop web screens (webView, webViewCommon, webViewp, productView) under Robolectric. It
 * checks which URLs each page loads, where tapped links lead and with which title, id and viewType
 * extras, and how search and barcode scans become JavaScript calls, new screens or lookup
 * requests. It also checks how each page's JavaScript bridge updates the shared cart count, the
 * badge and the MainApp flags.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyleno.accountinfo.LoginView;
import com.cyleno.admin.webCommon;
import com.cyleno.admin.webView;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.productView;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.dingxingAdmin.webViewp;
import com.cyleno.global.MainApp;
import com.obsessive.zbar.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {
	/**
	 * FOUND is a lookup answer with status 1 and a relative url, which the screens are expected to
	 * resolve against their own host.
	 */
	static final String SHOP = "http://shop.example/", DX = "http://dx.shop.example/", ORDER = SHOP + "m/admin/order/",
			FOUND = "{\"status\":\"1\",\"url\":\"m/p.html?id=5\"}";

	/** A page's call as WebView makes it: on its JavaBridge thread (a looper thread), then the main thread catches up. */
	static void bridge(Runnable call) throws InterruptedException {
		// A one-element array, because the lambda can't assign a local; anything the call throws
		// is rethrown as an AssertionError after join, so it fails the test thread.
		Throwable[] thrown = { null };
		Thread t = new Thread(() -> {
			// Gives the bridge thread a Looper, so code that creates a Handler there doesn't
			// throw.
			Looper.prepare();
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		t.start();
		t.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
		advance(0);
	}

	/** Gives v the window's focus (Robolectric's getCurrentFocus() answers only what the test sets). */
	static void focus(Activity a, View v) {
		shadowOf(a).setCurrentFocus(v);
		v.requestFocus();
	}

	/** Types into the search box (which takes the focus) and presses the keyboard's send key. */
	static void search(Activity a, String text) {
		EditText box = a.findViewById(R.id.searchtext);
		focus(a, box);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	static Intent opened(Intent i, Class<?> cls, String url, String title) {
		// A null title asserts that no title extra was passed.
		assertEquals(title, TestApp.opened(i, cls, url).getStringExtra("title"));
		return i;
	}

	/** Answers the scanner the screen started with code; the screen opened for the answer, or null. */
	static Intent scan(Activity a, String code) {
		Intent s = next();
		assertEquals(CaptureActivity.class.getName(), s.getComponent().getClassName());
		shadowOf(a).receiveResult(s, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		// Once the latest dialog stops showing, the lookup has been answered, so any resulting
		// screen is already queued.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return next();
	}

	/** The first request the server recorded (it records a request after answering it). */
	static String first(Backend server) {
		waitFor(() -> !server.requests.isEmpty());
		return server.requests.get(0);
	}

	static String badge(Activity a) {
		return ((TextView) a.findViewById(R.id.messagecount)).getText().toString();
	}

	@Test
	public void productSearchPageSearchesScansAndRoutes() throws Exception {
		String url = ORDER + "productSearchList.html?key=a&isCode=0&app=1";
		webView a = start(webView.class, url);
		WebView page = page(a);
		assertEquals(url, loaded(page));
		// Spaces inside and around the query are all removed, as the expected searchAction call
		// shows.
		search(a, " 灯 泡 ");
		assertEquals("javascript:searchAction(\"灯泡\")", loaded(page));
		// Order-path pages open webViewCommon and other shop pages open webCommon. Tel links
		// produce an intent carrying the tel URI, and foreign hosts open no screen at all.
		opened(tap(page, ORDER + "productHome.html?cid=2"), webViewCommon.class, ORDER + "productHome.html?cid=2", null);
		opened(tap(page, SHOP + "m/news.html"), webCommon.class, SHOP + "m/news.html", null);
		assertEquals("tel:10086", tap(page, "tel:10086").getData().toString());
		assertNull(tap(page, "http://other.example/"));
		try (Backend server = new Backend(FOUND)) {
			a.showScanView(null);
			opened(scan(a, "6901"), webCommon.class, SHOP + "m/p.html?id=5", null);
			// The scan lookup from this screen uses getSearchUrl2 and sends admin=1 and a tokenid.
			assertTrue(first(server).startsWith(SHOP + "app2/app_content.php/getSearchUrl2?key=&code= barcode=6901&admin=1&tokenid="));
		}
		webView other = start(webView.class, url);
		// setDefaultAddress, called from a second screen's page, closes that screen and reloads
		// the address in the first screen's page.
		bridge(() -> ((webView.JsInterface) js(page(other))).setDefaultAddress());
		assertTrue(other.isFinishing());
		assertEquals("javascript:loadDefaultAddress()", loaded(page));
		webView.JsInterface js = (webView.JsInterface) js(page);
		bridge(() -> js.setCartData("4"));
		// Without hasShowDetailView, the cart update only records the count and flags the cart
		// view for refresh; with it, the screen closes and the flag is cleared.
		assertEquals(4, MainApp.getInstance().cartNum);
		assertTrue(MainApp.getInstance().refreshCartView);
		assertFalse(a.isFinishing());
		MainApp.getInstance().hasShowDetailView = true;
		bridge(() -> js.setCartData("5"));
		assertTrue(a.isFinishing());
		assertFalse(MainApp.getInstance().hasShowDetailView);
		assertFalse("no cart here", a.findViewById(R.id.messagecount).isShown());
		webView third = start(webView.class, url);
		// Every shown button of a fresh screen must either queue a screen or close it.
		tapEveryButton(third, (ViewGroup) third.getWindow().getDecorView());
		assertTrue(third.isFinishing());
		closes(third);
	}

	/** Clicks each shown button under group: each opens a screen or closes the page, and none throws. */
	static void tapEveryButton(Activity a, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				tapEveryButton(a, (ViewGroup) v);
			} else if (v instanceof Button || v instanceof ImageButton) {
				if (v.isShown()) {
					v.performClick();
					// next returning null is accepted only if the click finished the activity.
					assertTrue(next() != null || a.isFinishing());
				}
			}
		}
	}

	@Test
	public void orderForACustomerTab() throws Exception {
		signIn("1");
		productView a = start(productView.class, null);
		// With a user signed in, the tab must queue no login screen on start.
		assertNull(next());
		WebView page = page(a);
		// The start page loads only after a 250 ms delay, with the signed-in user's id, mobile,
		// name and token appended as query parameters.
		advance(250);
		assertEquals(SHOP + "/m/admin/order/productHome.html?app=1&user_id=7&mobile=13900000000&restore=1&user_name=wang&token=tk",
				loaded(page));
		focus(a, a.findViewById(R.id.searchtext));
		assertEquals("javascript:showHolder()", loaded(page));
		// With the search box focused, back is consumed: it runs closeAction instead of closing
		// the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:closeAction()", loaded(page));
		assertFalse(a.isFinishing());
		search(a, "灯 泡");
		// Here the search opens webView with the URL-encoded key, instead of calling into the
		// page.
		opened(next(), webView.class, ORDER + "productSearchList.html?key=" + Uri.encode("灯泡") + "&isCode=0&app=1", null);
		try (Backend server = new Backend(FOUND)) {
			a.showQRView(null);
			opened(scan(a, "6901"), webView.class, SHOP + "m/p.html?id=5", null);
			// The QR lookup from productView uses getSearchUrl, unlike webView's getSearchUrl2,
			// and opens webView.
			assertTrue(first(server).startsWith(SHOP + "app2/app_content.php/getSearchUrl?key=&code= barcode=6901&admin=1&tokenid="));
		}
		a.showCartView(null);
		opened(next(), webViewCommon.class, ORDER + "myCart.html?app=1", "购物清单");
		bridge(() -> ((productView.JsInterface) js(page)).setCartData("3"));
		assertEquals(3, MainApp.getInstance().cartNum);
		assertEquals("3", badge(a));
		closes(a);
	}

	@Test
	public void shopPageRoutesSearchesScansAndCountsTheCart() throws Exception {
		String url = ORDER + "productList.html?cid=3";
		// Built step by step, so the page can be checked after create and before the later
		// lifecycle steps run loadDefaultUser.
		ActivityController<webViewCommon> made = Robolectric.buildActivity(webViewCommon.class,
				new Intent(app(), webViewCommon.class).putExtra("url", url)).create();
		WebView page = page(made.get());
		assertEquals(url, loaded(page));
		webViewCommon a = made.start().postCreate(null).resume().visible().get();
		assertEquals("javascript:loadDefaultUser()", loaded(page));
		// Each route fixes both the target screen and its title extra; a null title means none is
		// passed.
		opened(tap(page, SHOP + "m/selectAddress.html"), webViewCommon.class, SHOP + "m/selectAddress.html", "选择地址");
		opened(tap(page, SHOP + "m/selectUserAction"), webCommon.class, SHOP + "m/selectUserAction", "选择下单用户");
		opened(tap(page, SHOP + "m/warehouse/editProduct.html?id=2"), webCommon.class, SHOP + "m/warehouse/editProduct.html?id=2", null);
		opened(tap(page, ORDER + "list.html"), webViewCommon.class, ORDER + "list.html", "载入中..");
		assertNull(tap(page, "http://other.example/"));
		// Order confirmation stays in this page: no screen opens, and the same WebView loads the
		// link.
		assertNull(tap(page, ORDER + "comfirmOrder.html"));
		assertEquals(ORDER + "comfirmOrder.html", loaded(page));
		MainApp.getInstance().cartNum = 9;
		// Payment success also loads in place. It also resets the cart to 0, updates the badge,
		// and sends CHANGE_CART_COUNT as the first broadcast.
		assertNull(tap(page, ORDER + "paySuccess.html"));
		assertEquals(ORDER + "paySuccess.html", loaded(page));
		assertEquals(0, MainApp.getInstance().cartNum);
		assertEquals("0", badge(a));
		assertEquals("CHANGE_CART_COUNT", shadowOf(app()).getBroadcastIntents().get(0).getAction());

		search(a, "灯 泡");
		Intent found = opened(next(), webViewCommon.class, ORDER + "productSearchList.html?app=1&key=" + Uri.encode("灯泡"), null);
		// The search-result screen is marked type 1. Searching from it calls getProductList in its
		// page instead of opening another screen.
		assertEquals("1", found.getStringExtra("type"));
		webViewCommon list = start(found);
		search(list, "灯");
		assertEquals("javascript:getProductList(\"灯\")", loaded(page(list)));
		try (Backend server = new Backend(FOUND)) {
			a.showScanView(null);
			// From webViewCommon, the scanned product opens titled as a product detail, and the
			// lookup uses getSearchUrl.
			opened(scan(a, "6901"), webViewCommon.class, SHOP + "m/p.html?id=5", "产品详情");
			assertTrue(first(server).startsWith(SHOP + "app2/app_content.php/getSearchUrl?key=&code= barcode=6901&admin=1&tokenid="));
		}
		a.showCartView(null);
		// The cart url here has no app=1 parameter, unlike the ones from productView and webViewp.
		opened(next(), webViewCommon.class, ORDER + "myCart.html", "购物清单");

		Intent detail = tap(page, ORDER + "productDetail.html?id=12&cid=3");
		opened(detail, webViewCommon.class, ORDER + "productDetail.html?id=12&cid=3", "产品详情");
		// The id extra is the link's id query value, and viewType is 1.
		assertEquals("12", detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("viewType", 0));
		webViewCommon d = start(detail);
		// Setting the cart from the detail screen closes that screen and updates its badge.
		bridge(() -> ((webViewCommon.JsInterface) js(page(d))).setCartData("7"));
		assertTrue(d.isFinishing());
		assertEquals(7, MainApp.getInstance().cartNum);
		assertEquals("7", badge(d));
		webViewCommon edit = start(webViewCommon.class, SHOP + "m/editAddress.html");
		// A successful address edit toasts, closes the edit screen and reloads the address in the
		// list page.
		bridge(() -> ((webViewCommon.JsInterface) js(page(edit))).editAddressSuccess());
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals("javascript:loadDefaultAddress()", loaded(page));
		closes(a);
	}

	@Test
	public void dxShopPageRoutesSearchesScansAndCountsTheCart() throws Exception {
		String url = DX + "m/admin/order/productList.html?cid=3";
		webViewp a = start(webViewp.class, url);
		WebView page = a.findViewById(R.id.webview);
		assertEquals(url, loaded(page));
		search(a, "灯 泡");
		// webViewp passes the search text in single quotes, unlike webView's double quotes.
		assertEquals("javascript:searchAction('灯泡')", loaded(page));
		// Links on the dx host gain app=1, joined with ? or & depending on whether a query is
		// already present; links to the main shop host open nothing.
		opened(tap(page, DX + "m/list.html"), webViewCommon.class, DX + "m/list.html?app=1", null);
		opened(tap(page, DX + "m/list.php?p=2"), webViewCommon.class, DX + "m/list.php?p=2&app=1", null);
		assertNull(tap(page, SHOP + "m/list.html"));
		assertEquals("tel:10086", tap(page, "tel:10086").getData().toString());
		MainApp.getInstance().cartNum = 9;
		// Payment success loads in place with app=1 appended, and resets the cart.
		assertNull(tap(page, DX + "m/paySuccess.html?o=1"));
		assertEquals(DX + "m/paySuccess.html?o=1&app=1", loaded(page));
		assertEquals("0", badge(a));
		assertEquals(0, MainApp.getInstance().cartNum);
		try (Backend server = new Backend(FOUND)) {
			a.showScanView(null);
			opened(scan(a, "6901"), webViewp.class, DX + "m/p.html?id=5", null);
			// The exact match shows that webViewp's lookup sends no admin flag or tokenid.
			assertEquals(DX + "app2/app_content.php/getSearchUrl?key=&code= barcode=6901", first(server));
		}
		a.showCartView(null);
		opened(next(), webViewCommon.class, DX + "m/admin/order/myCart.html?app=1", "购物清单");
		bridge(() -> ((webViewp.JsInterface) js(page)).setCartData("6"));
		assertEquals(6, MainApp.getInstance().cartNum);
		assertEquals("6", badge(a));
		assertTrue(a.findViewById(R.id.messagecount).isShown());
		closes(a);
	}

	@Test
	public void scanWithNothingFoundToastsAndAFailedOrCancelledScanOpensNothing() throws Exception {
		// Status 0 means nothing was found; each screen type has its own toast for that.
		try (Backend server = new Backend("{\"status\":\"0\"}")) {
			webView a = start(webView.class, ORDER + "productSearchList.html");
			a.showScanView(null);
			assertNull(scan(a, "1"));
			assertEquals("查询不到相关产品，请重新扫码", ShadowToast.getTextOfLatestToast());
			webViewCommon c = start(webViewCommon.class, ORDER + "productHome.html");
			c.showScanView(null);
			assertNull(scan(c, "1"));
			assertEquals("查找不到商品", ShadowToast.getTextOfLatestToast());
			// A 500 answer gives the network-error toast and opens nothing.
			server.status = 500;
			c.showScanView(null);
			assertNull(scan(c, "2"));
			assertEquals("搜索失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
			// Kept to prove that the cancelled scans below start no new lookup dialog.
			Dialog last = ShadowDialog.getLatestDialog();
			c.showScanView(null);
			shadowOf(c).receiveResult(next(), Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", ""));
			a.showScanView(null);
			shadowOf(a).receiveResult(next(), Activity.RESULT_CANCELED, null);
			c.showScanView(null);
			shadowOf(c).receiveResult(next(), Activity.RESULT_CANCELED, null);
			assertSame(last, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void shopPageShowsTitleOrSearchBarAndCartAndScanOnProductPagesOnly() {
		MainApp.getInstance().cartNum = 8;
		for (String name : new String[] { "productHome", "productList", "productSearchList", "productDetail", "myCart" }) {
			webViewCommon a = start(webViewCommon.class, ORDER + name + ".html");
			// Only the cart page itself hides the scan button, the cart icon and the badge.
			int shown = name.equals("myCart") ? View.GONE : View.VISIBLE;
			for (int id : new int[] { R.id.scanbtn, R.id.messageicon, R.id.messagecount }) {
				assertEquals(name, shown, a.findViewById(id).getVisibility());
			}
			assertEquals("8", badge(a));
		}
		// Without a title extra, the search bar replaces the title, yet the page's own title is
		// still written into the hidden title view.
		webViewCommon bar = start(webViewCommon.class, SHOP + "m/a.html");
		TextView title = bar.findViewById(R.id.title_bar_name);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.searchTopView).getVisibility());
		assertEquals(View.GONE, title.getVisibility());
		shadowOf(page(bar)).getWebChromeClient().onReceivedTitle(page(bar), "页");
		assertEquals("页", title.getText().toString());
		// With a title extra, the title bar shows it and the page's title doesn't replace it.
		webViewCommon titled = start(new Intent(app(), webViewCommon.class).putExtra("url", SHOP + "m/a.html").putExtra("title", "购物清单"));
		title = titled.findViewById(R.id.title_bar_name);
		assertEquals(View.GONE, titled.findViewById(R.id.searchTopView).getVisibility());
		assertEquals(View.VISIBLE, title.getVisibility());
		shadowOf(page(titled)).getWebChromeClient().onReceivedTitle(page(titled), "页");
		assertEquals("购物清单", title.getText().toString());
	}

	@Test
	public void productDetailLinksPassTheFirstQueryValueAsId() {
		signIn("0");
		WebView common = page(start(webViewCommon.class, ORDER + "productList.html"));
		// The id extra is the first query value; a path-style link with no query gives an empty id
		// on every screen type checked.
		assertEquals("12", tap(common, ORDER + "productDetail.html?id=12").getStringExtra("id"));
		assertTrue(MainApp.getInstance().hasShowDetailView);
		assertEquals("", tap(common, ORDER + "productDetail/12").getStringExtra("id"));
		assertEquals("", tap(page(start(productView.class, null)), ORDER + "productDetail/12").getStringExtra("id"));
		WebView dx = start(webViewp.class, DX + "m/list.html").findViewById(R.id.webview);
		Intent one = tap(dx, DX + "m/productDetail.html?id=9");
		// On the dx host, app=1 is appended to detail links as well.
		opened(one, webViewCommon.class, DX + "m/productDetail.html?id=9&app=1", null);
		assertEquals("9", one.getStringExtra("id"));
		Intent two = tap(dx, DX + "m/productDetail.php?id=8&c=1");
		opened(two, webViewCommon.class, DX + "m/productDetail.php?id=8&c=1&app=1", null);
		assertEquals("8", two.getStringExtra("id"));
		assertEquals(1, two.getIntExtra("viewType", 0));
		assertEquals("", tap(dx, DX + "m/productDetail/7").getStringExtra("id"));
	}

	@Test
	public void customerTabAsksNobodySignedInToLogInOnce() {
		// Nobody is signed in here, so starting the tab toasts and queues the login screen.
		productView a = start(productView.class, null);
		assertEquals("请先登录您的账号", ShadowToast.getTextOfLatestToast());
		Intent login = next();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		advance(250);
		assertTrue(loaded(page(a)).contains("?app=1&user_id=0&"));
		a.showCartView(null);
		opened(next(), webViewCommon.class, ORDER + "myCart.html?app=1", "购物清单");
		// Opening the cart while signed out queues the login screen again, after the cart screen.
		assertEquals(LoginView.class.getName(), next().getComponent().getClassName());
		// Once the login screen has been started, a new tab shows no toast and queues nothing, so
		// the prompt appears only once.
		start(login);
		ShadowToast.reset();
		start(productView.class, null);
		assertNull(next());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
