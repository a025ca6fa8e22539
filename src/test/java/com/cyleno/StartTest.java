/*
 * Robolectric tests of the launch flow. The splash screen hands off to the main tabbed screen,
 * which asks for login when nobody is signed in. The main screen builds its four tabs from the
 * signed-in user's type, or on a login broadcast, needs two back presses to close, and turns
 * custom push messages into toasts. Each test starts activities through the static helpers of
 * TestApp, moves time with advance, and checks the intent returned by next, so a check only holds
 * once enough time has been advanced for posted work to run.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.accountinfo.LoginView;
import com.cyleno.app.DefaultView;
import com.cyleno.app.appMainView;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenAfterTwoSeconds() {
		Activity splash = launch();
		assertTrue(splash instanceof DefaultView);
		// Splitting the wait as 1900 then 100 pins the hand-off: nothing is started at 1900, and
		// the main screen is started once the total reaches 2000.
		advance(1900);
		assertNull(next());
		advance(100);
		assertEquals(appMainView.class.getName(), next().getComponent().getClassName());
		// The splash must finish as it hands off, not merely start the next screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenAsksForLoginOnceWhenNobodyIsSignedIn() {
		start(new Intent(app(), appMainView.class));
		advance(2000);
		Intent login = next();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		// Starting the returned login intent makes LoginView the running screen, which the second
		// main screen below relies on.
		start(login);

		start(new Intent(app(), appMainView.class));
		advance(2000);
		// With LoginView already running, a second main screen given the same 2000 must start
		// nothing.
		assertNull("LoginView already shows", next());
	}

	/** Labels and screens of the four tab layouts, by user type. */
	private static final String[][] TABS = {
			{ "0", "首页 homeView", "订单管理 orderManager", "代客下单 productView", "会员中心 userMainView" },
			{ "1", "代客下单 productView", "我的会员 webCommonMyUser", "下单记录 orderManager", "会员中心 userMainView" },
			{ "2", "首页 homeView", "代客下单 productView", "信息公告 CommonMyMessage", "会员中心 userMainView" },
			{ "3", "首页 homeView", "信息公告 CommonMyMessage", "提成发放 CommonTicheng", "会员中心 userMainView" },
			{ "4", "首页 homeView", "信息公告 CommonMyMessage", null, "会员中心 userMainView" } };

	@Test
	public void tabsFollowTheUsersType() {
		// Each TABS row holds the user type, then one "label screen" entry per radio button in
		// this order, with null where that button is hidden (type 4 keeps only three).
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };
		for (String[] row : TABS) {
			signIn(row[0]);
			appMainView main = start(new Intent(app(), appMainView.class));
			advance(2000);
			// After 2000 the splash image is hidden and the radio bar shown, whatever the type.
			assertEquals(View.GONE, main.findViewById(R.id.splash_image).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_radio).getVisibility());
			TabHost tabHost = main.getTabHost();
			for (int i = 0; i < 4; i++) {
				RadioButton button = (RadioButton) main.findViewById(buttons[i]);
				if (row[i + 1] == null) {
					assertEquals(View.GONE, button.getVisibility());
					continue;
				}
				// The label in tab[0] doubles as the TabHost tag, and tab[1] is the simple class
				// name of the screen.
				String[] tab = row[i + 1].split(" ");
				assertEquals(tab[0], button.getText().toString());
				button.setChecked(true);
				assertEquals(tab[0], tabHost.getCurrentTabTag());
				// The content intent is read back from the spec registered under the tag, so the
				// check covers what the TabHost would start, not only the checked button.
				Intent screen = shadowOf(shadowOf(tabHost).getSpecByTag(tab[0])).getContentAsIntent();
				// Matching "." plus the name rejects classes whose names merely end in the same
				// letters; the message names type and label to locate a failing row.
				assertTrue(row[0] + " " + tab[0], screen.getComponent().getClassName().endsWith("." + tab[1]));
			}
		}
	}

	@Test
	public void loginBroadcastBuildsTheTabs() {
		appMainView main = start(new Intent(app(), appMainView.class));
		signIn("0");
		app().sendBroadcast(new Intent("USER_LOGIN_SUCCESS"));
		// No 2000 wait is needed: the broadcast alone builds the tabs, and advance(0) runs only
		// work already queued.
		advance(0);
		assertEquals(View.GONE, main.findViewById(R.id.splash_image).getVisibility());
		// Type 0's first label is the current tab right after building.
		assertEquals("首页", main.getTabHost().getCurrentTabTag());
		closes(main);
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		appMainView main = start(new Intent(app(), appMainView.class));
		// The first back press only shows the prompt toast; the second, with no time advanced in
		// between, finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void customPushMessageShowsAToastOnTheMainScreen() {
		start(new Intent(app(), appMainView.class));
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "库存不足");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"did\":\"5\"}");
		app().sendBroadcast(push);
		advance(0);
		// The message and the extra are joined by a newline in the toast.
		assertEquals("库存不足\n{\"did\":\"5\"}", ShadowToast.getTextOfLatestToast());

		// An extra of one space counts as empty, so the toast shows the message alone.
		push.putExtra(JPushInterface.EXTRA_EXTRA, " ");
		app().sendBroadcast(push);
		advance(0);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertNotNull(MainApp.getInstance().context);
	}
}
