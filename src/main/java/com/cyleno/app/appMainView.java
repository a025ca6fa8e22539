/*
 * Hosts the main tabbed screen, whose tabs depend on the signed-in user's type. onCreate registers
 * two receivers and reads the "app_share" preferences. If a user_id is stored, loadView builds the
 * tabs after a 2000 ms delay. If not, LoginView is opened for result, and the tabs are built when
 * a USER_LOGIN_SUCCESS broadcast arrives. Each tab layout writes its labels into the static
 * TAB_ITEM fields and uses them as tab tags, which onCheckedChanged and selectTab then use to
 * switch tabs. Back must be pressed twice within 2000 ms to leave the screen.
 */
package com.cyleno.app;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyleno.accountinfo.LoginView;
import com.cyleno.admin.CommonMyMessage;
import com.cyleno.admin.CommonTicheng;
import com.cyleno.admin.homeView;
import com.cyleno.admin.webCommonMyUser;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.dingxingAdmin.orderManager;
import com.cyleno.dingxingAdmin.productView;
import com.cyleno.dingxingAdmin.userMainView;
import com.cyleno.global.MainApp;
import com.cyleno.jpush.ExampleUtil;
import com.cyleno.util.DBUtils;
import com.cyleno.util.Tools;

import java.util.Set;

public class appMainView extends TabActivity implements
		OnCheckedChangeListener {

	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press is always more than 2000 ms after it.
	 */
	private long mExitTime;
	/**
	 * Static so that the static selectTab can reach it. Each loadAdminView method assigns it, so
	 * one of them must run before selectTab is called.
	 */
	private static TabHost tabHost;
	/**
	 * Each TAB_ITEM value is both a radio button's text and the tag of its tab, so the strings in
	 * one layout must differ for setCurrentTabByTag to tell the tabs apart. They stay empty until
	 * a layout is loaded.
	 */
	public static String TAB_ITEM_1 = "";
	public static String TAB_ITEM_2 = "";
	public static String TAB_ITEM_3 = "";
	public static String TAB_ITEM_4 = "";
	/**
	 * Private "app_share" preferences, read for "user_id" to decide between tabs and login, and
	 * for "type" to pick the tab layout.
	 */
	public SharedPreferences preferences = null;
	private RadioGroup group;
	/**
	 * Created while the activity is constructed, so delayed runnables from post run on that
	 * thread's looper.
	 */
	protected final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerBoradcastReceiver();
		setContentView(R.layout.a_tabbar);
		preferences = this.getSharedPreferences("app_share",
				Activity.MODE_PRIVATE);
		// Paired with the unregisterReceiver call in onDestroy.
		registerMessageReceiver(); // used for receive msg
		init();

		// Both a missing and an empty user_id count as not signed in.
		if (preferences.getString("user_id", null) != null
				&& !preferences.getString("user_id", "").equals("")) {
			post(new Runnable() {
				@Override
				public void run() {
					loadView();
				}
			}, 2000);
		} else {
			// LoginView is started only while MainApp's hasShowLoginView is false.
			// onActivityResult acts on no request code, so after login the tabs come from
			// mBroadcastReceiver, not from result code 102.
			if (!MainApp.getInstance().hasShowLoginView) {
				post(new Runnable() {
					@Override
					public void run() {
						Intent w = new Intent(appMainView.this, LoginView.class);
						appMainView.this.startActivityForResult(w, 102);
					}
				}, 2000);
			}
		}
	}

	/**
	 * Rebuilds the tabs through loadView when the USER_LOGIN_SUCCESS action arrives.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("USER_LOGIN_SUCCESS")) {
				loadView();

			}
		}
	};

	private BroadcastReceiver endbroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Registers mBroadcastReceiver on the application context rather than on this activity;
	 * onDestroy unregisters it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("USER_LOGIN_SUCCESS");

		getApplicationContext().registerReceiver(mBroadcastReceiver,
				myIntentFilter);
	}

	/**
	 * Wraps the action so that it is dropped if the activity is finishing when the delay ends. For
	 * example, if the user leaves during the 2000 ms splash, neither loadView nor LoginView runs.
	 * delayMillis is in milliseconds.
	 */
	public void post(final Runnable action, int delayMillis) {
		Runnable activityAction = new Runnable() {
			public void run() {
				if (!appMainView.this.isFinishing()) {
					action.run();
				}
			}
		};
		handler.postDelayed(activityAction, delayMillis);
	}

	/**
	 * "type" defaults to "0", so a missing value loads loadAdminView. Values "1" to "4" select
	 * loadAdminView1 to loadAdminView4. Any other string, such as "5", builds no tabs.
	 */
	public void loadView() {

		if (preferences.getString("type", "0").equals("1")) {
			loadAdminView1();
		} else if (preferences.getString("type", "0").equals("2")) {
			loadAdminView2();
		} else if (preferences.getString("type", "0").equals("3")) {
			loadAdminView3();
		} else if (preferences.getString("type", "0").equals("4")) {
			loadAdminView4();
		} else if (preferences.getString("type", "0").equals("0")) {
			loadAdminView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}

	/**
	 * Splash image, hidden by every tab layout once the tabs are built.
	 */
	ImageView holder;

	/**
	 * Three-tab layout: home, messages (CommonMyMessage) and userMainView. radio_button3 is hidden
	 * and TAB_ITEM_3 is not reassigned, so it keeps its earlier value. No third tab exists to
	 * match it.
	 */
	public void loadAdminView4() {
		holder = (ImageView) this.findViewById(R.id.splash_image);
		holder.setVisibility(View.GONE);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setVisibility(View.VISIBLE);
		group.setOnCheckedChangeListener(this);
		// getTabHost comes from TabActivity. The static field is overwritten each time a layout is
		// loaded.
		tabHost = getTabHost();

		TAB_ITEM_1 = "首页";
		TAB_ITEM_2 = "信息公告";
		TAB_ITEM_4 = "会员中心";

		RadioButton rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb1.setText(TAB_ITEM_1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb2.setText(TAB_ITEM_2);

		RadioButton rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb3.setVisibility(View.GONE);

		RadioButton rb4 = (RadioButton) this.findViewById(R.id.radio_button4);
		rb4.setText(TAB_ITEM_4);

		// The tag equals the label, so onCheckedChanged can find each tab through the TAB_ITEM
		// fields.
		TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
		TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, homeView.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, CommonMyMessage.class));
		tab4.setIndicator(TAB_ITEM_4).setContent(
				new Intent(this, userMainView.class));

		// Tabs are added in radio-button order. The listener was attached above, so checking
		// radio_button1 next reaches the first tab through onCheckedChanged.
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab4);
		((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
	}

	/**
	 * Four-tab layout: home, messages, CommonTicheng and userMainView. radio_button3 is made
	 * visible again in case the button was hidden.
	 */
	public void loadAdminView3() {
		holder = (ImageView) this.findViewById(R.id.splash_image);
		holder.setVisibility(View.GONE);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setVisibility(View.VISIBLE);
		group.setOnCheckedChangeListener(this);
		tabHost = getTabHost();

		TAB_ITEM_1 = "首页";
		TAB_ITEM_2 = "信息公告";
		TAB_ITEM_3 = "提成发放";
		TAB_ITEM_4 = "会员中心";

		RadioButton rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb1.setText(TAB_ITEM_1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb2.setText(TAB_ITEM_2);

		RadioButton rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb3.setText(TAB_ITEM_3);
		rb3.setVisibility(View.VISIBLE);

		RadioButton rb4 = (RadioButton) this.findViewById(R.id.radio_button4);
		rb4.setText(TAB_ITEM_4);

		TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
		TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
		TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, homeView.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, CommonMyMessage.class));
		tab3.setIndicator(TAB_ITEM_3).setContent(
				new Intent(this, CommonTicheng.class));
		tab4.setIndicator(TAB_ITEM_4).setContent(
				new Intent(this, userMainView.class));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
	}

	/**
	 * Four-tab layout: home, productView, messages and userMainView. The messages screen is third
	 * here rather than second.
	 */
	public void loadAdminView2() {
		holder = (ImageView) this.findViewById(R.id.splash_image);
		holder.setVisibility(View.GONE);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setVisibility(View.VISIBLE);
		group.setOnCheckedChangeListener(this);
		tabHost = getTabHost();

		TAB_ITEM_1 = "首页";
		TAB_ITEM_2 = "代客下单";
		TAB_ITEM_3 = "信息公告";
		TAB_ITEM_4 = "会员中心";

		RadioButton rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb1.setText(TAB_ITEM_1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb2.setText(TAB_ITEM_2);

		RadioButton rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb3.setText(TAB_ITEM_3);
		rb3.setVisibility(View.VISIBLE);

		RadioButton rb4 = (RadioButton) this.findViewById(R.id.radio_button4);
		rb4.setText(TAB_ITEM_4);

		TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
		TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
		TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, homeView.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, productView.class));
		tab3.setIndicator(TAB_ITEM_3).setContent(
				new Intent(this, CommonMyMessage.class));
		tab4.setIndicator(TAB_ITEM_4).setContent(
				new Intent(this, userMainView.class));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
	}

	/**
	 * Four-tab layout with no home tab. The tabs are productView, webCommonMyUser, orderManager
	 * and userMainView.
	 */
	public void loadAdminView1() {
		holder = (ImageView) this.findViewById(R.id.splash_image);
		holder.setVisibility(View.GONE);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setVisibility(View.VISIBLE);
		group.setOnCheckedChangeListener(this);
		tabHost = getTabHost();

		// The first label is the same string that loadAdminView and loadAdminView2 use for the
		// productView tab, in a different position.
		TAB_ITEM_1 = "代客下单";
		TAB_ITEM_2 = "我的会员";
		TAB_ITEM_3 = "下单记录";
		TAB_ITEM_4 = "会员中心";

		RadioButton rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb1.setText(TAB_ITEM_1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb2.setText(TAB_ITEM_2);

		RadioButton rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb3.setText(TAB_ITEM_3);
		rb3.setVisibility(View.VISIBLE);

		RadioButton rb4 = (RadioButton) this.findViewById(R.id.radio_button4);
		rb4.setText(TAB_ITEM_4);

		TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
		TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
		TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, productView.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, webCommonMyUser.class));
		tab3.setIndicator(TAB_ITEM_3).setContent(
				new Intent(this, orderManager.class));
		tab4.setIndicator(TAB_ITEM_4).setContent(
				new Intent(this, userMainView.class));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);

		((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
	}

	/**
	 * Layout for type "0" or a missing type: home, orderManager, productView and userMainView.
	 */
	public void loadAdminView() {
		holder = (ImageView) this.findViewById(R.id.splash_image);
		holder.setVisibility(View.GONE);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setVisibility(View.VISIBLE);
		group.setOnCheckedChangeListener(this);
		tabHost = getTabHost();

		TAB_ITEM_1 = "首页";
		TAB_ITEM_2 = "订单管理";
		TAB_ITEM_3 = "代客下单";
		TAB_ITEM_4 = "会员中心";

		RadioButton rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb1.setText(TAB_ITEM_1);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb2.setText(TAB_ITEM_2);

		RadioButton rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb3.setText(TAB_ITEM_3);
		rb3.setVisibility(View.VISIBLE);

		RadioButton rb4 = (RadioButton) this.findViewById(R.id.radio_button4);
		rb4.setText(TAB_ITEM_4);

		TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
		TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
		TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, homeView.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, orderManager.class));
		tab3.setIndicator(TAB_ITEM_3).setContent(
				new Intent(this, productView.class));
		tab4.setIndicator(TAB_ITEM_4).setContent(
				new Intent(this, userMainView.class));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
	}

	/**
	 * Converts the checked radio button id into the tab tag held in the matching TAB_ITEM field.
	 * Ids other than the four buttons are ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			tabHost.setCurrentTabByTag(TAB_ITEM_1);
			break;
		case R.id.radio_button2:
			tabHost.setCurrentTabByTag(TAB_ITEM_2);
			break;
		case R.id.radio_button3:
			tabHost.setCurrentTabByTag(TAB_ITEM_3);
			break;
		case R.id.radio_button4:
			tabHost.setCurrentTabByTag(TAB_ITEM_4);
			break;

		}
	}

	/**
	 * Same mapping as onCheckedChanged, but static, so other code can switch tabs without an
	 * instance. It changes the tab only and leaves the radio button states as they are.
	 */
	public static void selectTab(int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			tabHost.setCurrentTabByTag(TAB_ITEM_1);
			break;
		case R.id.radio_button2:
			tabHost.setCurrentTabByTag(TAB_ITEM_2);
			break;
		case R.id.radio_button3:
			tabHost.setCurrentTabByTag(TAB_ITEM_3);
			break;
		case R.id.radio_button4:
			tabHost.setCurrentTabByTag(TAB_ITEM_4);
			break;

		}
	}

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Action string that MessageReceiver's filter and its own check both use. The KEY_ constants
	 * name the intent extras.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.cyleno.huaqiao.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * True between onResume and onPause. It is public static, so it can be read without an
	 * instance.
	 */
	public static boolean isForeground = false;

	/**
	 * Initializes JPush and sets the device UDID from JPush as the alias with no tags. When the
	 * callback reports responseCode 0, the alias is stored in DBUtils config under "AliasAndTag".
	 */
	private void init() {
		// 初始化 JPush
		JPushInterface.init(getApplicationContext());
		JPushInterface.setAliasAndTags(this,
				JPushInterface.getUdid(getApplicationContext()), null,
				new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias,
							Set<String> tags) {
						if (responseCode == 0) {
							DBUtils.getInstance(getApplicationContext())
									.insertCfg("AliasAndTag", alias);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// Hands this activity to MainApp as its current context each time the screen returns to
		// the foreground.
		MainApp.getInstance().context = this;
		reloadMeg();
		isForeground = true;
		super.onResume();
		// JPush's resume and pause hooks are called as a pair from onResume and onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the receivers registered by registerMessageReceiver and, on the application
		// context, by registerBoradcastReceiver. It must run before super.onDestroy.
		unregisterReceiver(mMessageReceiver);
		getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Builds a new MessageReceiver and registers it on this activity. Priority 1000 places it
	 * ahead of lower-priority receivers when the broadcast is ordered.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Acts only on MESSAGE_RECEIVED_ACTION. It reads the message and extras from the intent and
	 * ends by showing a toast through setCostomMsg.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge);
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("\n").append(extras);
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	/**
	 * Shows msg as a short toast on this activity.
	 */
	private void setCostomMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void reloadMeg() {
		preferences.getString("user_id", null);
	}

	/**
	 * First back press, or one more than 2000 ms after the last toast: shows the toast and stores
	 * the time. A second press within 2000 ms finishes the activity. Example: mExitTime 0, press
	 * at 10000 gives a toast and mExitTime 10000; a press at 11500 is 1500 ms later, so the
	 * activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Tools.showToast(getApplicationContext(), "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consuming the back key keeps the default handling from also closing the activity.
			// Other keys go to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
