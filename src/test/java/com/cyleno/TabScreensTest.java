/*
 * Robolectric tests of the WebView tab screens (home, notices, commission, members, orders and
 * member centre) and of the autologin rule in MainApp. Each test signs in as a user type, starts a
 * screen as the TabHost would, with no extras, and checks the URL loaded into its WebView. It also
 * checks where tapped links lead, and which javascript: calls the screen loads in answer to
 * broadcasts, resumes and page callbacks. Where a Backend is open, it checks the login POST sent
 * after the page reports 100% and 5000 is advanced. MainApp flags and preferences carry over
 * between steps, so the order of steps inside a test matters.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyleno.accountinfo.FindPasswordController;
import com.cyleno.accountinfo.LoginView;
import com.cyleno.admin.CommonMyMessage;
import com.cyleno.admin.CommonTicheng;
import com.cyleno.admin.homeView;
import com.cyleno.admin.webCommon;
import com.cyleno.admin.webCommonMyUser;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.orderManager;
import com.cyleno.dingxingAdmin.userMainView;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.MainApp;
import com.obsessive.zbar.CaptureActivity;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tab screens, and MainApp.autologin's rule. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

	/**
	 * Requests are compared by prefix, so the trailing space must match before the body that
	 * follows.
	 */
	static final String LOGIN = "http://portal.example/app2/app_admin.php/login ";
	/**
	 * Sign-out and sign-in broadcasts; each screen answers with clearUserData or storeUserData.
	 */
	static final String OUT = "APP_USER_LOGINOUT_SUCCESS", IN = "APP_USER_LOGIN_SUCCESS";
	/**
	 * The %s takes the user type; the fixed values match the user that signIn stores: id 7, wang,
	 * the mobile and token tk.
	 */
	static final String ME = "javascript:storeUserData('7','wang','13900000000','','%s','','','','','tk')";

	/** A tab screen as the TabHost starts it: no extras. */
	static <T extends Activity> ActivityController<T> tab(Class<T> cls) {
		// setup() runs the activity through create, start and resume, so the first page load has
		// already happened on return.
		return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup();
	}

	/** The page reports 100%. */
	static void done(WebView w) {
		// Calling the chrome client directly is what lets later steps see the screen's "finished
		// loading" handling.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
	}

	static String send(WebView w, String action) {
		app().sendBroadcast(new Intent(action));
		// advance(0) lets the receivers run before the latest loaded URL is read.
		advance(0);
		return loaded(w);
	}

	/** The intent opens cls with url (null: nothing opened). */
	static void opens(Class<?> cls, String url, Intent i) {
		// A null class means the tap must have opened nothing, as for links on another host.
		if (cls == null) {
			assertNull(i);
			return;
		}
		opened(i, cls, url);
	}

	static void routes(WebView w, Object... rows) {
		// Rows come in pairs of URL then expected class; the URL is both tapped and expected in
		// the opened intent.
		for (int i = 0; i < rows.length; i += 2) {
			opens((Class<?>) rows[i + 1], (String) rows[i], tap(w, (String) rows[i]));
		}
	}

	@Test
	public void homeTabLoadsByTypeHandsUserDataAutologsInAndRoutes() throws Exception {
		String user = "user_id=7&mobile=13900000000&restore=1&user_name=wang&token=tk";
		signIn("0");
		// Type 0 loads the admin index with its type and the user query appended.
		assertEquals("http://portal.example/m/admin/index.html?type=0&target_admin_id=7&" + user,
				loaded(page(startHome())));
		signIn("4");
		ActivityController<homeView> c = tab(homeView.class);
		// The home screen's page is read only after 250 has been advanced.
		advance(250);
		WebView w = page(c.get());
		try (Backend b = new Backend("{}")) {
			String url = "http://portal.example/m/admin/order/index.html?getType=4&target_admin_id=7&" + user;
			assertEquals(url, loaded(w));
			// Type 4 gets the order list with the status selector shown.
			assertEquals(View.VISIBLE, c.get().findViewById(R.id.statusselector).getVisibility());
			c.pause().resume();
			// A resume before the page reports 100% reloads nothing.
			assertEquals("not done yet", url, loaded(w));
			done(w);
			// Reaching 100% hands the page the stored user, with type 4 in the template.
			assertEquals(String.format(ME, "4"), loaded(w));
			advance(5000);
			waitFor(() -> b.requests.size() == 1);
			String post = URLDecoder.decode(b.requests.get(0), "UTF-8");
			// The decoded body sends the stored username with an empty password; the token follows
			// at the end of the data.
			assertTrue(post, post.startsWith(LOGIN + "data={\"username\":\"wang\",\"password\":\"\""));
			assertTrue(post, post.contains("\"token\":\"tk\"}&tokenid="));
		}
		c.pause().resume();
		// Once the page has loaded, a resume refreshes the order list.
		assertEquals("javascript:refreshOrderList()", loaded(w));
		c.get().showSelectorAction(null);
		assertEquals("javascript:showmenus()", loaded(w));

		Intent scan = tap(w, "http://portal.example/m/admin/openScanView");
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan link starts the capture screen with viewType "1".
		assertEquals("1", scan.getStringExtra("viewType"));
		routes(w, "http://portal.example/m/admin/warehouse/index.html", com.cyleno.admin.webView.class,
				"http://portal.example/m/admin/order/productHome.html?c=2", webViewCommon.class,
				"http://portal.example/m/admin/order/detail.html?id=3", webCommon.class,
				"http://other.example/m/admin/order/detail.html", null);

		assertEquals("javascript:clearUserData()", send(w, OUT));
		assertEquals(String.format(ME, "4"), send(w, IN));
		signIn("3");
		// After re-signing as type 3 the type-specific login broadcast loads the checkout page and
		// hides the selector.
		assertEquals("http://portal.example/m/admin/checkout/index.html?" + user, send(w, "USER_LOGIN_SUCCESS3"));
		assertEquals(View.GONE, c.get().findViewById(R.id.statusselector).getVisibility());

		c.pause().resume();
		// Type 3 now answers a resume with the product list instead of the order refresh.
		assertEquals("type 3 lists products", "javascript:getProductList()", loaded(w));
		closes(c.get());
	}

	/**
	 * Creates the home tab and advances 250, so its page is loaded before the caller reads it.
	 */
	static homeView startHome() {
		homeView h = tab(homeView.class).get();
		advance(250);
		return h;
	}

	@Test
	public void noticesTabListsAddsRoutesAndRefreshes() {
		signIn("2");
		CommonMyMessage a = tab(CommonMyMessage.class).get();
		WebView w = page(a);
		assertEquals("http://dx.shop.example/m/admin/notic/index.html?type=1", loaded(w));
		// Actions are called with a null view, which these handlers accept.
		a.addMsgAction(null);
		opens(webCommon.class, "http://dx.shop.example/m/admin/notic/addMsg.html", next());
		routes(w, "http://dx.shop.example/m/admin/productHome.html", webViewCommon.class,
				"http://dx.shop.example/m/admin/notic/detail.html?id=4", webCommon.class,
				"http://portal.example/m/admin/notic/detail.html", null);
		// REFRESH_NOTIFICATION reloads the list on this page without reloading the URL.
		assertEquals("javascript:getList()", send(w, "REFRESH_NOTIFICATION"));
		assertEquals("javascript:clearUserData()", send(w, OUT));
		assertEquals(String.format(ME, "2"), send(w, IN));
		closes(a);
	}

	@Test
	public void commissionTabListsRoutesAndHandlesBroadcasts() {
		signIn("3");
		CommonTicheng a = tab(CommonTicheng.class).get();
		WebView w = page(a);
		assertEquals("http://dx.shop.example/m/admin/worker/adminList.html?type=1&fromApp=1", loaded(w));
		routes(w, "http://dx.shop.example/m/admin/productHome.html", webViewCommon.class,
				"http://dx.shop.example/m/admin/worker/detail.html?id=5", webCommon.class,
				"http://portal.example/m/admin/worker/detail.html", null);
		assertEquals("javascript:getList()", send(w, "REFRESH_NOTIFICATION"));
		assertEquals("javascript:clearUserData()", send(w, OUT));
		assertEquals(String.format(ME, "3"), send(w, IN));
		closes(a);
	}

	@Test
	public void membersTabListsAddsRoutesAndSuccessBackRefreshesAndCloses() {
		signIn("1");
		webCommonMyUser a = tab(webCommonMyUser.class).get();
		WebView w = page(a);
		// The member list is scoped to the signed-in id 7.
		assertEquals("http://portal.example/m/admin/user/index.html?target_id=7", loaded(w));
		a.addUserAction(null);
		opens(webCommon.class, "http://portal.example/m/admin/user/editUser.html?type=0&admin_id=7", next());
		routes(w, "http://portal.example/m/admin/order/productHome.html", webViewCommon.class,
				"http://portal.example/m/admin/user/detail.html?id=9", webCommon.class,
				"http://dx.shop.example/m/admin/user/detail.html", null);
		assertEquals("javascript:clearUserData()", send(w, OUT));
		((webCommonMyUser.JsInterface) js(w)).successBack();
		assertTrue(sent("REFRESH_NOTIFICATION"));
		assertTrue(a.isFinishing());
		advance(0);
		assertEquals("javascript:getList()", loaded(w));
		closes(a);
	}

	@Test
	public void ordersTabByTypeRoutesAndRefreshesAfterAPush() {
		signIn("0");
		orderManager o = tab(orderManager.class).get();
		WebView w = page(o);
		// For type 0 the orders tab loads the plain list with the selector shown.
		assertEquals("http://dx.shop.example/m/admin/order/index.html", loaded(w));
		assertEquals(View.VISIBLE, o.findViewById(R.id.statusselector).getVisibility());
		o.showSelectorAction(null);
		assertEquals("javascript:showmenus()", loaded(w));
		String detail = "http://dx.shop.example/m/admin/order/orderDetail.html?id=3";
		routes(w, detail, webCommon.class);

		signIn("1");
		ActivityController<orderManager> c = tab(orderManager.class);
		w = page(c.get());
		// Type 1 sees only its own orders, hence the target, source and type parameters.
		String own = "http://dx.shop.example/m/admin/order/index.html?target_admin_id=7&isFromYewu=1&getType=1";
		assertEquals(own, loaded(w));
		assertEquals(View.GONE, c.get().findViewById(R.id.statusselector).getVisibility());
		// Type 1 also gets its own title and no selector.
		assertEquals("代客下单记录", ((TextView) c.get().findViewById(R.id.title_bar_name)).getText().toString());
		Intent product = tap(w, "http://dx.shop.example/m/admin/productDetail.html?id=8");
		opens(webViewCommon.class, "http://dx.shop.example/m/admin/productDetail.html?id=8", product);
		assertEquals("产品详情", product.getStringExtra("title"));
		// Opening a product detail also sets hasShowDetailView.
		assertTrue(MainApp.getInstance().hasShowDetailView);
		routes(w, "http://dx.shop.example/m/admin/order/orderPayed.html?id=3", webCommon.class);
		// An order detail opened by type 1 gets &isFromYewu=1 added to the same URL.
		opens(webCommon.class, detail + "&isFromYewu=1", tap(w, detail));
		routes(w, "http://dx.shop.example/m/admin/cart.html", webViewCommon.class,
				"http://portal.example/m/admin/order/orderDetail.html", null);

		c.pause().resume();
		// A resume reloads the order list only while refreshOrderList is set, and clears that flag
		// when it does.
		assertEquals("no push, no refresh", own, loaded(w));
		MainApp.getInstance().refreshOrderList = true;
		c.pause().resume();
		assertEquals("javascript:refreshOrderList()", loaded(w));
		assertFalse(MainApp.getInstance().refreshOrderList);
		assertEquals("javascript:clearUserData()", send(w, OUT));
		closes(c.get());
	}

	@Test
	public void memberCentreLoadsRoutesAndRunsItsPageCalls() throws Exception {
		signIn("2");
		try (Backend b = new Backend("{}")) {
			userMainView u = tab(userMainView.class).get();
			WebView w = page(u);
			// The URL is read after advancing 250, as with the home tab.
			advance(250);
			assertEquals("http://app.example/m/admin/userIndex.html?type=2", loaded(w));
			done(w);
			advance(5000);
			waitFor(() -> b.requests.size() == 1);
			assertTrue(b.requests.get(0).startsWith(LOGIN + "data="));
			assertEquals(CaptureActivity.class.getName(),
					tap(w, "http://app.example/m/admin/openScanView").getComponent().getClassName());
			routes(w, "http://app.example/m/admin/address.html?id=1", webCommon.class,
					"http://portal.example/m/admin/address.html", null);

			userMainView.JsInterface page = (userMainView.JsInterface) js(w);
			// Arguments are token, address, idcard, name, type and email, each stored in its own
			// preference.
			page.getUserData("tk2", "Rd 1", "110", "Li", "1", "li@x");
			assertEquals("tk2 Rd 1 110 Li 1 li@x", pref("token") + " " + pref("address") + " " + pref("idcard")
					+ " " + pref("name") + " " + pref("type") + " " + pref("email"));
			assertTrue(sent(IN));
			// Storing the user also broadcasts sign-in and marks login as checked.
			assertTrue(MainApp.getInstance().hasCheckLogin);
			advance(0);
			// storeUserData receives the values in its own order: id, name, mobile, email, type,
			// name, idcard, address, an empty value, then the token.
			assertEquals("javascript:storeUserData('7','wang','13900000000','li@x','1','Li','110','Rd 1','','tk2')",
					loaded(w));

			page.openPsd();
			assertEquals(FindPasswordController.class.getName(), next().getComponent().getClassName());

			// Signing out clears the stored id and token, broadcasts the sign-out and opens the
			// login screen; the page is cleared after advance(0).
			page.loginOut();
			assertNull(pref("user_id"));
			assertNull(pref("token"));
			assertTrue(sent(OUT));
			assertEquals(LoginView.class.getName(), next().getComponent().getClassName());
			advance(0);
			assertEquals("javascript:clearUserData()", loaded(w));
			closes(u);
		}
	}

	@Test
	public void autologinStatusOneRefreshesTheUserAndNoAnswerChangesNothing() throws Exception {
		signIn("0");
		try (Backend b = new Backend("{}")) {
			// The first reply fails with 500; it must change nothing.
			b.status = 500;
			WebView w = page(startHome());
			done(w);
			advance(5000);
			waitFor(() -> b.requests.size() == 1);
			b.status = 200;
			// A status "1" reply overwrites the stored user fields and sets reloadTime.
			b.answer = "{\"status\":\"1\",\"user_id\":\"7\",\"user_name\":\"wang\",\"mobile\":\"13911111111\","
					+ "\"email\":\"w@x\",\"type\":\"2\",\"name\":\"Wang\",\"idcard\":\"11\",\"address\":\"Rd\","
					+ "\"onlineMode\":\"1\",\"token\":\"tk2\"}";
			done(w);
			advance(5000);
			waitFor(() -> MainApp.getInstance().hasCheckLogin);
			// One request per 100% report plus advance(5000), so two in all, the first failing.
			assertEquals(2, b.requests.size());
			assertEquals("tk2 13911111111 2 Wang 1", pref("token") + " " + pref("mobile") + " " + pref("type")
					+ " " + pref("name") + " " + pref("onlineMode"));
			assertNotNull(pref("reloadTime"));
			assertFalse("the failed call signed nobody out", sent(OUT));
			// Neither reply starts another screen.
			assertNull(next());
		}
	}

	@Test
	public void autologinRefusedSignsOutWithTheReasonUnlessAlreadyChecked() throws Exception {
		signIn("0");
		try (Backend b = new Backend("{\"status\":\"0\",\"reson\":\"账号已停用\"}")) {
			WebView w = page(startHome());
			// While hasCheckLogin is set, reaching 100% posts nothing.
			MainApp.getInstance().hasCheckLogin = true;
			done(w);
			advance(5000);
			MainApp.getInstance().hasCheckLogin = false;
			done(w);
			advance(5000);
			// The refusal clears the user, so the test waits until user_id is gone.
			waitFor(() -> pref("user_id") == null);
			assertEquals("only the unchecked call posts", 1, b.requests.size());
			assertNull(pref("token"));
			assertNull(pref("type"));
			// The toast shows the server's reson field as sent.
			assertEquals("账号已停用", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginView.class.getName(), next().getComponent().getClassName());
			assertTrue(sent(OUT));
			advance(0);
			assertEquals("javascript:clearUserData()", loaded(w));
			// After a refusal hasCheckLogin stays false.
			assertFalse(MainApp.getInstance().hasCheckLogin);
		}
	}
}
