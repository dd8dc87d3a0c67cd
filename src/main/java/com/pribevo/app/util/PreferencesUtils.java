/*
 * Reads and writes single string or boolean values in a named SharedPreferences file, opened in
 * private mode on each call. The put methods use commit, so they write synchronously and return
 * whether the write succeeded.
 */
package com.pribevo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	
	/**
	 * Returns defValue when the key is absent.
	 */
	public static String getString(Context context,String sp_name,String key,String defValue){
		SharedPreferences sp = context.getSharedPreferences(sp_name,Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	public static boolean getBoolean(Context context, String sp_name, String key, Boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public static boolean putBoolean(Context context, String sp_name, String key, Boolean value) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.edit().putBoolean(key, value).commit();
	}
	
	public static boolean putString(Context context, String sp_name, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}
}
