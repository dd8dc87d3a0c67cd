/*
 * On each broadcast it starts MyPush only when the "push_setting"/"open" flag is true; each start
 * replaces the service's polling thread. switchPush flips that flag and returns the new value.
 */
package com.pribevo.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.PreferencesUtils;

/** 手机解锁的广播,如果打开改情况的话,就开启解锁服务 **/
public class UserPresentReceive extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.info("UserPresentReceive","收到手机解锁的广播消息");
		//用户设置了手机解锁获取消息推送的的时候再将服务开启
		if(PreferencesUtils.getBoolean(context, "push_setting","open", false)){
			Intent servIntent = new Intent(context, MyPush.class);
			context.startService(servIntent);
		}
	}

	/** 设置页的"消息推送": 切换开关并返回新的状态, 开启时记下当前时间, 从此时起获取推送的消息 **/
	public static boolean switchPush(Context context) {
		// Turning the flag on also records the current time as lasttime, so PushService's first
		// request sends that time.
		boolean open = !PreferencesUtils.getBoolean(context, "push_setting", "open", false);
		PreferencesUtils.putBoolean(context, "push_setting", "open", open);
		if (open) {
			PreferencesUtils.putString(context, "push_setting", "lasttime", String.valueOf(System.currentTimeMillis()));
		}
		return open;
	}

}
