/*
 * Downloads an update package through the system DownloadManager when started with a "url" extra.
 * Once the completion broadcast arrives, it shows a dialog that offers to install the downloaded
 * file or to open the app's page in an app store. onStartCommand reads the URL and either queues
 * the download or stops the service. initDownManager queues the download and registers the inner
 * receiver, the receiver calls stopSelf, and onDestroy unregisters the receiver. The manager and
 * receiver fields are shared with the inner class, so the receiver resolves file URIs through the
 * manager set up by the latest start.
 */
package com.cyleno.global;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

public class UpdataService extends Service {
	/**
	 * URL for the current download, replaced on every start command; it is null when the start
	 * intent is null or has no "url" extra.
	 */
	String downloadUrl = "";

	DownloadManager manager;

	DownloadCompleteReceiver receiver;

	private void initDownManager() {

		manager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);

		// On a repeated start the earlier receiver is unregistered before a new one is created, so
		// only one receiver stays registered.
		if (receiver != null)
			unregisterReceiver(receiver);
		receiver = new DownloadCompleteReceiver();

		// 设置下载地址
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downloadUrl));

		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);

		// 下载时，通知栏显示途中
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

		// 显示下载界面
		down.setVisibleInDownloadsUi(true);

		// 设置下载后文件存放的位置
		down.setDestinationInExternalFilesDir(UpdataService.this,
				Environment.DIRECTORY_DOWNLOADS, "sichoumianliao.apk");

		// 将下载请求放入队列
		manager.enqueue(down);

		// 注册下载广播
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an empty URL ends the service without queuing anything.
		downloadUrl = intent != null ? intent.getStringExtra("url") : null;
		if (downloadUrl != null && !downloadUrl.equals("")) {
			initDownManager();
		} else {
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// 注销下载广播
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 接受下载完成后的intent
	class DownloadCompleteReceiver extends BroadcastReceiver {

		/**
		 * The download id falls back to -1 when the extra is missing, and that id is passed on to
		 * getUriForDownloadedFile unchanged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断是否下载完成的广播
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// 获取下载的文件id
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// 弹窗提示安装apk
				installAPK(manager.getUriForDownloadedFile(downloadId));

				// 停止服务并关闭广播
				UpdataService.this.stopSelf();

			}

		}

		// 安装apk
		private void installAPK(final Uri apkUri) {



			// The dialog is built on the application-wide context held by MainApp, not on the
			// context passed to this receiver.
			AlertDialog.Builder alert = new AlertDialog.Builder(MainApp.getInstance().context);
			alert.setTitle("下载完成！请更新至最新版本");
			alert.setMessage("为了获得更好的使用体验，请将软件更新到最新版本。如下载完成后无法自动安装，请打开应用下载完成更新！");
			alert.setPositiveButton("立即安装更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intents = new Intent();
					intents.setAction(Intent.ACTION_VIEW);
					// NEW_TASK lets startActivity succeed when the MainApp context is not an
					// Activity.
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intents.setDataAndType(apkUri,
							"application/vnd.android.package-archive");
					 MainApp.getInstance().context.startActivity(intents);
				}
			});
			alert.setNegativeButton("打开应用宝", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the app's store details page, limited to one fixed market package so
					// that no other app handles the link.
					Uri uri=Uri.parse("market://details?id=com.cyleno.dingxingAdmin");
					intent.setData(uri);
					intent.setPackage("com.tencent.android.qqdownloader");
					MainApp.getInstance().context.startActivity(intent);
				}
			});
			alert.show();
		}
	}

}
