package com.pribevo.app.push;

/** 手机解锁消息推送服务 **/
public class MyPush extends PushService{
}
