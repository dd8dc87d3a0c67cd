/*
 * Reads the application label, meta-data and version name through the global
 * GloableParams.CONTEXT, which must be set before any of these are called. It also launches the
 * system installer for an APK file.
 */
package com.pribevo.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pribevo.app.GloableParams;

import java.io.File;

public class SystemInfo{
	/**应用名称
	 * @return String
	 * */
	public static String getApplication(){
		ApplicationInfo applicationInfo = GloableParams.CONTEXT.getApplicationInfo();
		return applicationInfo.loadLabel(GloableParams.CONTEXT.getPackageManager()).toString();
	}
	
	/**读取应用的meta-data值
	 * @param metaName meta-data键名
	 * @return String
	 * */
	public static String getApplicationmetaData(final String metaName){
		// "gov" is kept only when the lookup throws, for instance when the app declares no
		// meta-data at all. A missing key on its own returns null from the bundle.
		String defaultString="gov";
		try {
			ApplicationInfo info = GloableParams.CONTEXT.getPackageManager().getApplicationInfo(GloableParams.CONTEXT.getPackageName(), PackageManager.GET_META_DATA);
			defaultString  = info.metaData.getString(metaName);
		} catch (Exception e) {
		}
		return defaultString;
	}
	
	/**应用的版本--
	 * @return String
	 * */
	public static String getAppVersion() {
		PackageManager manager = GloableParams.CONTEXT.getPackageManager();
		// "-1" is returned if the package lookup fails.
		String versionName = "-1";
		try {
			PackageInfo info = manager.getPackageInfo(GloableParams.CONTEXT.getPackageName(), PackageManager.GET_ACTIVITIES);
			LogUtil.info("程序版本号:"+info.versionName);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**安装Package
	 * @param context 上下文
	 * @param apkFile Apk文件*/
	public static void installNewApp(Context context,File apkFile){
		Intent intent = new Intent(Intent.ACTION_VIEW); //激活系统安装配置文件
		Uri uri = Uri.fromFile(apkFile); //指定URI
		// The APK MIME type makes the system route the file to its package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");//安装类型
		context.startActivity(intent);//启动intent
	} 
}
