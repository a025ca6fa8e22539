/*
 * Tests push handling and the update download under Robolectric. Push intents carry notification
 * id 3, the alert text, and an extras JSON of type, did and osn. A received push must show an
 * alert titled by its type. Opening one, directly or through the alert's positive button, must
 * start a detail screen whose url extra is built from did and osn. The update tests start
 * UpdataService with and without a url extra, then check the queued download and that the service
 * stops itself.
 */
package com.cyleno;

import static com.cyleno.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cyleno.admin.webCommon;
import com.cyleno.app.appMainView;
import com.cyleno.dingxingAdmin.webViewCommon;
import com.cyleno.global.MainApp;
import com.cyleno.global.UpdataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTest {

	private static Intent push(String action, String type) {
		return new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3)
				.putExtra(JPushInterface.EXTRA_ALERT, "您有新的消息")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"did\":\"5\",\"osn\":\"A1\"}");
	}

	private static String detailUrl(Intent opened) {
		// Joins the class name and url extra with a space, so one string comparison checks both
		// the target screen and its address.
		return opened.getComponent().getClassName() + " " + opened.getStringExtra("url");
	}

	@Test
	public void notificationAlertsAndItsViewButtonOpensTheOrder() {
		start(new Intent(app(), appMainView.class));
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "0"));
		advance(0);
		// Type 0 also flags the order list for refreshing.
		assertTrue(MainApp.getInstance().refreshOrderList);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下单通知", shadowOf(alert).getTitle());
		assertEquals("您有新的消息", shadowOf(alert).getMessage());
		// The positive button must give the same result as opening the notification.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(0);
		assertEquals(webCommon.class.getName() + " http://app-host.example/m/admin/order/orderDetail.html?oid=5&osn=A1",
				detailUrl(next()));
	}

	@Test
	public void alertTitleAndDetailScreenFollowTheType() {
		start(new Intent(app(), appMainView.class));
		// Each row holds a type, its expected alert title, and its expected detail screen and url:
		// type 1 opens the message detail in webViewCommon, type 2 the order detail in webCommon.
		String[][] types = { { "1", "系统公告", webViewCommon.class.getName() + " http://app-host.example/m/messageDetail.html?id=5&app=1" },
				{ "2", "订单取消通知", webCommon.class.getName() + " http://app-host.example/m/admin/order/orderDetail.html?oid=5&osn=A1" } };
		for (String[] type : types) {
			app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, type[0]));
			advance(0);
			assertEquals(type[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, type[0]));
			advance(0);
			assertEquals(type[2], detailUrl(next()));
		}
	}

	@Test
	public void updateIsDownloadedThenOfferedForInstall() {
		start(new Intent(app(), appMainView.class));
		UpdataService service = Robolectric.buildService(UpdataService.class,
				new Intent().putExtra("url", "http://portal.example/app.apk")).create().startCommand(0, 1).get();
		ShadowDownloadManager downloads = shadowOf(app().getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://portal.example/app.apk", request.getUri().toString());
		// The file goes to the public Download directory under a fixed name.
		assertTrue(request.getDestination().getPath().endsWith("/Download/sichoumianliao.apk"));

		// Signals completion for download id 0; after that an install alert must show and the
		// service must stop itself.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		advance(0);
		assertEquals("下载完成！请更新至最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void updateWithoutUrlStops() {
		// With no url extra, the service must stop at once and queue nothing.
		UpdataService service = Robolectric.buildService(UpdataService.class, new Intent()).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf(app().getSystemService(DownloadManager.class)).getRequestCount());
	}
}
