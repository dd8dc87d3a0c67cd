/*
 * Checks connectivity and, as a side effect, records the system's default proxy in GloableParams
 * for HttpUtil to apply to later requests.
 */
package com.pribevo.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pribevo.app.GloableParams;

/**
 * 网络工具类
 */
public class NetUtil {
	private NetUtil(){}

	/**
	 * 检查网络: whether a network is connected. It also records the device's HTTP proxy in
	 * GloableParams.PROXY_IP / PROXY_PORT ("" and 0 without one), which HttpUtil goes through.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkNetWork(Context context) {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// A missing host or a port of 0 or below counts as no proxy, which also clears any proxy
		// recorded by an earlier call.
		if (TextUtils.isEmpty(host) || port <= 0) {
			GloableParams.PROXY_IP = "";
			GloableParams.PROXY_PORT = 0;
		} else {
			GloableParams.PROXY_IP = host;
			GloableParams.PROXY_PORT = port;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}
}
