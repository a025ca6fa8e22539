/*
 * Runs the app's launch under Robolectric and prints each activity's class as it resumes. After
 * launching, it advances the clock one second at a time for ten simulated seconds, each time
 * starting every intent queued since, so chained screens come up in order.
 */
package com.cyleno;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as the launcher does it: prints each screen that comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TestApp.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				System.out.println("screen: " + activity.getClass().getName());
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		TestApp.launch();
		for (int second = 0; second < 10; second++) {
			TestApp.advance(1000);
			// Drains the queue until next returns null, starting each intent in turn.
			for (android.content.Intent next; (next = TestApp.next()) != null;) {
				TestApp.start(next);
			}
		}
	}
}
