/*
 * Wraps one static AsyncHttpClient. Each get or post first calls applyProxy so the client matches
 * the proxy recorded in GloableParams, then hands the request and its handler to the client.
 */
package com.pribevo.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pribevo.app.GloableParams;

import org.apache.http.conn.params.ConnRoutePNames;

/**
 * 网络请求工具类: every request of the app goes through the one shared client.
 */
public class HttpUtil {
	/**
	 * Shared by every caller, so a proxy set here applies to all later requests until applyProxy
	 * changes it.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	private HttpUtil(){}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		applyProxy();
		client.get(url, params, handler);
	}

	/**
	 * The request is tagged with context, so client.cancelRequests(context, true) cancels it.
	 */
	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		applyProxy();
		client.get(context, url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		applyProxy();
		client.post(url, params, handler);
	}

	/**
	 * Uses the proxy recorded in GloableParams (see NetUtil) as it stands at this request.
	 */
	private static void applyProxy() {
		if (!TextUtils.isEmpty(GloableParams.PROXY_IP) && GloableParams.PROXY_PORT > 0) {
			client.setProxy(GloableParams.PROXY_IP, GloableParams.PROXY_PORT);
		} else {
			// Removing the route parameter undoes an earlier setProxy; without this, a proxy that
			// has since gone away would still be used.
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
