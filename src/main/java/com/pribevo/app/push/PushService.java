/*
 * A started service that, each time it is started, runs a fresh worker thread to poll a server for
 * messages. The thread posts a form through getPushMsg, and getServerMessage reads the reply into
 * a string. JsonUtil parses its "items" array, and the service then shows up to five notifications
 * that open PushMsgInfo before stopping itself. The "push_setting"/"lasttime" preference is shared
 * with UserPresentReceive. It is sent as timeStamp on every request and is rewritten whenever a
 * non-empty reply arrives.
 */
package com.pribevo.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PushService extends Service{

	/**推送的消息*/
	private PendingIntent messagePendingIntent = null;
	private NotificationManager messageNotificatioManager = null;
	
	/**开启子线程去执行消息推送**/
	private MessageThread messageThread ;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A still-running earlier thread is interrupted before being replaced. If it is sleeping, the
	 * InterruptedException in its loop clears isRunning and it exits. Otherwise, only one thread
	 * at a time is referenced here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//解锁的时候检测消息//开启子线程
		LogUtil.info("main push service run onces");
		if(messageThread!=null && messageThread.isRunning){
			LogUtil.info("PushService","main push thread is running");
			messageThread.interrupt();
		}
		messageThread = new MessageThread();
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 消息的线程
	 * 
	 */
	class MessageThread extends Thread{
		/**
		 * Written by the worker thread and read in onStartCommand on the main thread. Once false,
		 * the while loop ends after the current pass.
		 */
		public boolean isRunning = true;
		@Override
		public void run() {
			while(isRunning){
				LogUtil.info("子线程运行一次");
				try {
					// Waits 5 seconds before every request, including the first one after a start.
					Thread.sleep(5 * 1000 );
					String serverMessage = getServerMessage();
					//如果没有更新消息就等一段时间
					if(TextUtils.isEmpty(serverMessage)){
						//没有消息就等10分钟后再重新获取
						Thread.sleep(10 * 60 * 1000 );
						continue ;
					}
					//如果得到消息就更新上次更新的时间
					PreferencesUtils.putString(getApplicationContext(),"push_setting", "lasttime",String.valueOf(System.currentTimeMillis()));
					List<TypeEntity> list = JsonUtil.parse2Array(serverMessage, "items");
					if(list!=null && list.size() >= 1 ){
						messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//获取系统的通知服务
						//最多只显示5条
						for(int i = 0 ; i< ((list.size() >5)? 5 : list.size()); i++){
							//推送消息的时候加上区别,第一次组推送的消息不要和后面的消息一起
							Thread.sleep(3 * 1000 );
							TypeEntity typeEntity = list.get(i);
							Intent messageIntent = new Intent(getApplicationContext(),PushMsgInfo.class);//消息推送过去的activity
							messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							messageIntent.putExtra("title", typeEntity.getTitle());
							messageIntent.putExtra("msg", typeEntity.getBrief());
							messageIntent.putExtra("url", typeEntity.getUrl());
							//点击消息跳转 的页面
							messagePendingIntent = PendingIntent.getActivity(getApplicationContext(),i, messageIntent,	PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
							Notification messageNotification = new Notification();
							messageNotification.flags = Notification.FLAG_AUTO_CANCEL;//在通知栏上点击此通知后自动清除此通知
							messageNotification.icon = R.drawable.ic_launcher;//小图标,在电池和信号的位置显示
							messageNotification.tickerText = typeEntity.getTitle();//提醒的文字
							messageNotification.defaults = Notification.DEFAULT_ALL;//声音、震动、灯光均使用默认
							//点开之后显示的界面
							messageNotification.setLatestEventInfo(getApplicationContext(), typeEntity.getTitle(), typeEntity.getBrief(), messagePendingIntent);
							messageNotificatioManager.notify(i, messageNotification);//我们它加上的ID显示在状态栏上面
									
						}
						// After a single batch, the loop ends and the service stops; the next
						// start command runs a new thread.
						isRunning = false;
						stopSelf();
					}else{
						//list直接解析的数组为null或者长度为0,表示没有数据,所以就关闭服务
						isRunning = false;
						stopSelf();
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
					//被新的解锁打断,停止本线程
					isRunning = false;
				}
			}
		}
	}
	
	
	/**
	 * 得到服务器的推送的消息
	 * @return
	 */
	public String getServerMessage(){
		// Copies the whole response into memory in 8 KB chunks and decodes it as UTF-8. It returns
		// null when no stream came back or any exception occurred. The finally block closes the
		// stream on every path.
		String result = null;
		InputStream is = null;
		try {
			is = getPushMsg("http://192.168.123.1/ExampleService/push");
			if(is!=null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bytes  = new byte[1024*8];
				int len = 0;
				while((len = is.read(bytes))!=-1){
					bos.write(bytes,0,len);
				}
				return bos.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取推送消息的输入流
	 * @param url
	 * @return
	 */
	private InputStream  getPushMsg(String url){
		HttpClient client = new DefaultHttpClient();
		if (!TextUtils.isEmpty(GloableParams.PROXY_IP)) client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(GloableParams.PROXY_IP, GloableParams.PROXY_PORT));
		HttpPost paramPost = new HttpPost(url);
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("siteId", "76330"));
			paramList.add(new BasicNameValuePair("appOs", "android"));
			// If no lasttime has ever been stored, the current time is sent.
			paramList.add(new BasicNameValuePair("timeStamp" ,PreferencesUtils.getString(getApplicationContext(), "push_setting", 
					"lasttime", String.valueOf(System.currentTimeMillis()))));
			HttpEntity entity = new UrlEncodedFormEntity(paramList,"UTF-8");
			paramPost.setEntity(entity);
			HttpResponse response = client.execute(paramPost);
			if(response.getStatusLine().getStatusCode() == 200 ){
				return response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
