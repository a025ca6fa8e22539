/*
 * Static helpers. MD5 makes hex digests, which getTokenID uses to build each request's daily
 * tokenid. The rest find the first IPv4 address, make a digits-only timestamp, show short toasts,
 * and offer a print dialog that loads a page into a WebView that is never shown and prints it once
 * loaded.
 */
package com.cyleno.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cyleno.global.MainApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class Tools {

	/** 小写十六进制的 MD5 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive and %02x pads to two digits, so
				// -1 gives "ff" and 10 gives "0a"; the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** 本机第一个非回环 IPv4 地址，没有时为 null */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in enumeration order, so with several networks
			// the first match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logger.p(e);
		}
		return null;
	}

	/** 当前时间，只含数字 */
	public static String getCurrentTime() {
		// Seventeen digits: year, month, day, hour, minute, second and milliseconds.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** 接口调用的 tokenid：接口名加当天日期 (yyyyMMdd) 的 MD5 */
	public static String getTokenID(String api) {
		// Uses the device's local date, so the value changes at local midnight.
		return MD5(api + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 在前台界面询问是否打印 url 页面，确认后交给系统打印 */
	public static void showPrintDialog(final String url) {
		final Context context = MainApp.getInstance().context;
		new AlertDialog.Builder(context).setTitle("打印").setMessage("是否打印该页面？")
				.setPositiveButton("打印", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WebView webView = new WebView(context);
						webView.setWebViewClient(new WebViewClient() {
							public void onPageFinished(WebView view, String pageUrl) {
								PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
								// The page that finished loading is printed, with its own URL as
								// the job name.
								printManager.print(pageUrl, view.createPrintDocumentAdapter(pageUrl), null);
							}
						});
						webView.loadUrl(url);
					}
				}).setNegativeButton("取消", null).show();
	}
}
