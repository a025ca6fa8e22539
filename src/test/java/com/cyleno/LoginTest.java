/*
 * Tests the login, registration and password-reset screens under Robolectric against a Backend
 * that answers with a fixed JSON body. The Backend records each request as the URL, a space, then
 * the form body. Each test fills fields, giving each one the window focus first, then triggers the
 * action and waits for the screen to finish or a toast to appear. It then checks the recorded
 * request, the saved preferences, result codes and broadcasts.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.accountinfo.FindPasswordController;
import com.cyleno.accountinfo.LoginView;
import com.cyleno.accountinfo.RegisterView;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.MainApp;
import com.cyleno.util.DBUtils;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String USER = "{\"status\":\"1\",\"user_id\":\"7\",\"user_name\":\"wang\",\"mobile\":\"139\","
			+ "\"email\":\"w@x\",\"type\":\"2\",\"name\":\"王\",\"idcard\":\"33\",\"address\":\"温岭\","
			+ "\"onlineMode\":\"1\",\"token\":\"tk9\"}";

	/**
	 * ids and texts pair by index, so texts needs at least as many entries as ids; focus is set
	 * before each setText.
	 */
	private static <T extends android.app.Activity> T fill(T screen, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			EditText field = (EditText) screen.findViewById(ids[i]);
			shadowOf(screen).setCurrentFocus(field);
			field.setText(texts[i]);
		}
		return screen;
	}

	/** The login screen, with the username field focused as its layout asks. */
	private static LoginView login(String name, String password) {
		LoginView view = start(new Intent(app(), LoginView.class));
		return fill(view, new int[] { R.id.password, R.id.username }, password, name);
	}

	private static String tokenId(String api) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((api + new SimpleDateFormat("yyyyMMdd").format(new Date())).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void goodLoginStoresTheUserSetsPushTagsAndCloses() throws Exception {
		try (Backend server = new Backend(USER)) {
			LoginView view = login("wang", "secret1");
			view.loginAction(null);
			waitFor(view::isFinishing);
			String request = URLDecoder.decode(server.requests.get(0), "UTF-8");
			// The password must arrive as the fixed hex digest, never as the typed text.
			assertTrue(request.startsWith("http://portal.example/app2/app_admin.php/login data={\"username\":\"wang\","
					+ "\"password\":\"e5e86212b9af265ceaa0d65f329d0f32\""));
			assertTrue(request.endsWith("&tokenid=" + tokenId("login")));
			assertEquals("7", pref("user_id"));
			assertEquals("温岭", pref("address"));
			assertEquals("tk9", pref("token"));
			// A successful login closes with result code 102.
			assertEquals(102, shadowOf(view).getResultCode());
			for (String action : new String[] { "APP_USER_LOGIN_SUCCESS", "USER_LOGIN_SUCCESS", "USER_LOGIN_SUCCESS2",
					"USER_LOGIN_SUCCESS3" }) {
				assertTrue(action, sent(action));
			}
			assertFalse(MainApp.getInstance().hasShowLoginView);
			// The push alias setting saved in the app's database must equal the JPush device id.
			assertEquals(JPushInterface.getUdid(app()), DBUtils.getInstance(app()).queryCfgValueByKey("AliasAndTag"));
		}
	}

	@Test
	public void badInputIsRefusedAndServerRefusalsAreShown() throws Exception {
		try (Backend server = new Backend("{\"status\":\"0\",\"reson\":\"账号已停用\"}")) {
			// An empty username is refused before any request is sent, so the later isEmpty check
			// covers this call too.
			login("", "secret1").loginAction(null);
			LoginView view = login("wang", "12345");
			view.loginAction(null);
			assertEquals("请输入6位以上密码", ShadowToast.getTextOfLatestToast());
			assertTrue(server.requests.isEmpty());

			// Reuses the same screen: only the password changes, to six characters, so the request
			// is sent and then refused.
			fill(view, new int[] { R.id.password }, "123456").loginAction(null);
			waitFor(() -> "账号已停用".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(pref("user_id"));

			// With status 500, the failure path must keep the screen open.
			server.status = 500;
			view.loginAction(null);
			waitFor(() -> "登录失败！请检查网络或稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(view.isFinishing());

			// Back on the login screen is swallowed with a toast instead of closing the screen.
			view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("您需要登录才可以使用本平台！", ShadowToast.getTextOfLatestToast());
			assertFalse(view.isFinishing());
		}
	}

	@Test
	public void registeringFromEitherLinkClosesTheLogin() throws Exception {
		try (Backend server = new Backend("{\"status\":\"1\"}")) {
			// Both register links must lead to the same flow.
			for (int link : new int[] { R.id.registerbtn01, R.id.registerbtn02 }) {
				LoginView view = login("", "");
				view.findViewById(link).performClick();
				Intent intent = next();
				RegisterView register = start(intent);
				int[] ids = { R.id.mobile, R.id.password, R.id.password2 };
				fill(register, ids, "13900000000", "secret1", "secret2").registerAction(null);
				assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
				// password2 is corrected only after the mismatch toast, which proves nothing was
				// sent the first time; two requests overall means one per link.
				fill(register, ids, "13900000000", "secret1", "secret1").registerAction(null);
				waitFor(register::isFinishing);
				assertEquals(2, shadowOf(register).getResultCode());
				// Delivering result code 2 back to the login screen must close it.
				shadowOf(view).receiveResult(intent, 2, new Intent());
				assertTrue(view.isFinishing());
			}
			assertEquals(2, server.requests.size());
			assertTrue(server.requests.get(0).startsWith("http://portal.example/app2/app_admin.php/register "));
		}
	}

	@Test
	public void findPasswordChangesItAndCloses() throws Exception {
		try (Backend server = new Backend("{\"status\":\"0\",\"reson\":\"手机号未注册\"}")) {
			LoginView view = login("", "");
			view.findViewById(R.id.findpasswordbtn).performClick();
			FindPasswordController find = start(next());
			int[] ids = { R.id.mobile, R.id.password };
			fill(find, ids, "13900000000", "abc").confirmAction(null);
			assertEquals("请输入6位以上密码", ShadowToast.getTextOfLatestToast());
			// The short password "abc" sent nothing, so the refused attempt is request 0 and the
			// successful one is request 1.
			fill(find, ids, "13900000000", "secret1").confirmAction(null);
			waitFor(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(find.isFinishing());
			// Changing the canned answer lets the same screen retry and succeed.
			server.answer = "{\"status\":\"1\"}";
			find.confirmAction(null);
			waitFor(find::isFinishing);
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			assertTrue(server.requests.get(1).startsWith("http://portal.example/app2/app_admin.php/findPassword "));
			assertTrue(server.requests.get(1).endsWith("&tokenid=" + tokenId("findPassword")));
		}
	}
}
