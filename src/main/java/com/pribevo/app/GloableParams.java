/*
 * Static fields shared across activities; HeBeiApplication.onCreate fills imageLoader and CONTEXT.
 */
package com.pribevo.app;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

/**
 * 全局参数 包含向上提升的一些参数--例如:每个activity会用的变量在这里做记录
 *
 *
 */
public class GloableParams {

	public static String USENAME = "";
	/**
	 * Stays null until the application's onCreate runs.
	 */
	public static FinalBitmap imageLoader;

	/*以下是代理配置数据*/
	public static String PROXY_IP = "";
	public static int PROXY_PORT = 0;

	// 当前应用的上下文
	public static Context CONTEXT;
	//全局使用的站点标识
	public static String identity="11061428";

}
