/*
 * Base for the app's screens. post runs an action on the handler after a delay but skips it if the
 * screen is finishing by then. openActivity starts a screen, adding extras only when a bundle is
 * given.
 */
package com.cyleno.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 所有界面的基类：延时执行与打开界面。
 */
public class BaseActivity extends Activity {

	protected final Handler handler = new Handler();

	/**
	 * 延时 delayMillis 毫秒后在主线程执行 action；界面已在关闭时不再执行。
	 */
	public void post(final Runnable action, int delayMillis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!BaseActivity.this.isFinishing()) {
					action.run();
				}
			}
		}, delayMillis);
	}

	/**
	 * 打开界面，bundle 不为空时作为参数传入。
	 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
