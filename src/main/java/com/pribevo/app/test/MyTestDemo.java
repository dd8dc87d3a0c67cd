/*
 * Device test case calling LogUtil's three info overloads and several DateUtil helpers, only
 * logging what they return and asserting nothing.
 */
package com.pribevo.app.test;

import android.test.AndroidTestCase;

import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.LogUtil;

public class MyTestDemo extends AndroidTestCase{

	public void testLogUtil(){
		LogUtil.info("日志工具类");
		LogUtil.info(this.getClass(), "工具类222");
		LogUtil.info("自定义的标题" , "工具类333");
	}
	
	public void testDate1(){
		LogUtil.info("系统当期时间:", DateUtil.getCurrentTimeSimple());
	}
	
	public void testDate2(){
		LogUtil.info("指定时间:", DateUtil.stringToString(""));
	}
	public void testDate4(){
		LogUtil.info(DateUtil.friendTime("21111111111"));
	}

	
}
