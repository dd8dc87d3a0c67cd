/*
 * Prepares the app on its launch screen and then opens the main screen. On a real device it copies
 * the bundled SQLite database into the app's databases directory if it is not there yet. It sends
 * device details to the server once, requests three layout strings, fades the view in and checks
 * the app version when the fade starts. The version check either shows an update dialog or calls
 * loadMainUI. If the user updates, a download reports to the handler, the installer opens, and the
 * main screen follows. Shared state ties these together: startTime sets the minimum display time,
 * the three layout fields are filled by async callbacks, and isUpdateChecked allows only one
 * version check.
 */
package com.pribevo.app.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.Main;
import com.pribevo.app.bean.VersionEntity;
import com.pribevo.app.db.domain.InitViewPO;
import com.pribevo.app.db.impl.InitViewDaoImpl;
import com.pribevo.app.engine.VersionEngine;
import com.pribevo.app.engine.impl.VersionEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MultithreadedDownloads;
import com.pribevo.app.util.PreferencesUtils;
import com.pribevo.app.util.SystemInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
	/**
	 * Created in getNetData and shared by all three response callbacks, which each insert their
	 * result through it.
	 */
	private InitViewDaoImpl initViewDao;
	private View view;
	/**
	 * Together with right and initbottom, set by connectionNet callbacks for names "0", "2" and
	 * "1" and read when loadMainUI builds its intent; a field stays null if its response failed or
	 * had not arrived by then.
	 */
	private String left ;
	private String right ;
	private String initbottom;
	/**
	 * Reset in onRestart; loadMainUI measures its 7000 ms minimum from this value.
	 */
	private long startTime;//记录页面打开的时间
	/**
	 * Created only when the update button is pressed; the handler and onKeyDown use it.
	 */
	private ProgressDialog pd;
	/**
	 * Set only for a forced update; after that, any key press closes the activity.
	 */
	private boolean isForceUpdate = false;
	private boolean isUpdateChecked = false;//版本只检测一次

	@Override
	protected void initTitle() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept so the delayed finish and the fade animation can use it.
		view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		
		//判断是否在模拟器中运行该程序
		if(isEmulator()){
			Toast.makeText(getApplicationContext(),"不支持在模拟器运行，程序2秒后退出" , Toast.LENGTH_SHORT).show();
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					SplashActivity.this.finish();
				}
			}, 2000);
		}else{
			//将数据库复制到执行目录下
			String path = getCacheDir().getParent() + "/databases/pribevo_common.db";
			LogUtil.info("SplashActivity", "数据库路径" + path);
			System.out.println("数据库路径" + path);
			boolean dbFile = FileUtils.isFileExist(path);
			// The copy happens only when the file is missing, so a database already holding data
			// is never overwritten; a failed copy is only logged and startup continues.
			if(!dbFile){
				LogUtil.info("SplashActivity", "开始拷贝数据库初始化文件.");
				System.out.println("开始拷贝数据库初始化文件");
				try {
					FileUtils.writeFile(path, getAssets().open("pribevo_common.db"));
				} catch (IOException e) {
					LogUtil.info("SplashActivity", "初始化数据库拷贝失败.");
					e.printStackTrace();
				}
			}else{
				LogUtil.info("SplashActivity", "数据库文件存在无需拷贝.");
				System.out.println("数据库文件存在无需拷贝");
			}
			
			SharedPreferences sp = getSharedPreferences("pribevo_config", MODE_PRIVATE);
			PreferencesUtils.getBoolean(getApplicationContext(), "pribevo_config", "firstStart", true);
			boolean isFirstStart = false;
			// Set before startNext so the time spent on network work counts toward the 7-second
			// minimum.
			startTime = System.currentTimeMillis();

			//先保存设备信息到服务端,再检测版本信息
			startNext(sp, isFirstStart);
		}
	}
	/***
	 * 判断是否在模拟器中运行该程序
	 * @return
	 */
	public boolean isEmulator() {   
        // Reports an emulator when ANDROID_ID is empty or the model is exactly "google_sdk" or
        // "sdk".
        String imei=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(imei)||"google_sdk".equals(Build.MODEL)||"sdk".equals(Build.MODEL);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("SplashActivity", "SplashActivity 页面销毁.");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// checkUpdate returns at once once isUpdateChecked is set, so coming back to this
		// activity, for example from the installer, does not repeat the version check.
		startTime = System.currentTimeMillis();
		checkUpdate();
	}
	/**
	 * 初始化主界面
	 */
	private void loadMainUI() {
		Intent intent;
		// If 2500 ms have passed, a background thread sleeps 4500 ms before starting Main; at 7000
		// ms or more, Main starts at once. Either way left is passed under the key "fenlei".
		long loadingTime = System.currentTimeMillis() - startTime;
		if(loadingTime < 7000){
			//线程休眠,保证启动页至少显示7秒
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(7000 - loadingTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getApplicationContext(), Main.class);
					intent.putExtra("fenlei", left);
					intent.putExtra("right", right);
					intent.putExtra("initbottom", initbottom);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			}).start();
		}else{
			intent = new Intent(this, Main.class);
			intent.putExtra("fenlei", left);
			intent.putExtra("right", right);
			intent.putExtra("initbottom", initbottom);
			startActivity(intent);
			this.finish();
		}
	}
	/**
	 * Handles download progress messages: 1 sets the bar maximum from "totalLength", and 2 sets
	 * progress from "totalFinish". 3 closes the dialog and opens the downloaded file as an APK
	 * with request code 100. 4 reports failure and goes on to the main UI; showUpdateDialog also
	 * sends 4 when starting the download throws.
	 */
	private Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			switch(msg.what){
			case 1:  
				int totalLength = msg.getData().getInt("totalLength");
				pd.setMax(totalLength);  
				break;  
			case 2:   	
				int totalFinish = msg.getData().getInt("totalFinish");
				pd.setProgress(totalFinish);  
				break;  
			case 3:
				pd.cancel();
				//打开下载的文件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(MultithreadedDownloads.dataFile), "application/vnd.android.package-archive");
				startActivityForResult(intent, 100);
				break;
			case 4://下载出错,进入主界面
				pd.cancel();
				Toast.makeText(getApplicationContext(), R.string.connectfail, Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100://安装界面返回后,进入主界面
			// Clears the shared download file reference, then opens the main UI whatever result
			// the installer returned.
			MultithreadedDownloads.dataFile = null;
			loadMainUI();
			break;
		default:
			break;
		}
	}

	/**
	 * 检测系统版本信息
	 */
	private void checkUpdate() {
		// Lets the check run once per activity instance, whether it is triggered by the animation
		// start or by onRestart.
		if(isUpdateChecked)
			return;
		isUpdateChecked = true;
		RequestParams param = new RequestParams();
		param.put("siteId", GloableParams.identity);
		param.put("appOs", "android");
		String url = "http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-version!getVersionByAppos.action";
		HttpUtil.get(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] binaryData) {
				try {
					VersionEngine versionEngine = new VersionEngineImpl();
					VersionEntity versionEntity = versionEngine.getVersion(new String(binaryData,"UTF-8"));
					// Any difference between the server and local version strings offers an
					// update, not only a newer server version. "1.2" local with "1.3" remote shows
					// the dialog, and so does "1.3" local with "1.2" remote. A null entity or
					// equal strings go straight to the main UI.
					if(versionEntity != null && !SystemInfo.getAppVersion().equals(versionEntity.getAndroidVersion())){
						//显示更新版本界面
						LogUtil.info(versionEntity.getAndroidVersion()+"<--服务端版本|本地版本-->"+SystemInfo.getAppVersion());
						System.out.println(versionEntity.getAndroidVersion()+"<--服务端版本|本地版本-->"+SystemInfo.getAppVersion());
						showUpdateDialog(versionEntity);
					}else{
						LogUtil.info("SplashActivity", "版本检测:版本已是最新.");
						System.out.println("SplashActivity"+"版本检测:版本已是最新.");
						loadMainUI();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch(Throwable e){
					throw e;
				}

			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// A failed version request skips updating and opens the main UI.
				LogUtil.info("SplashActivity", "版本检测:网络连接失败.");
				System.out.println("版本检测:网络连接失败");
				loadMainUI();
			}
			@Override
			public void onStart() {
				
			}
		});
		
	}
	/**
	 * 显示系统更新
	 * @param versionEntity
	 */
	private void showUpdateDialog(final VersionEntity versionEntity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with the back key, so it closes only through its buttons.
		dialog.setCancelable(false);
		dialog.setTitle("发现新版本");
		
		String androidVersion = versionEntity.getAndroidVersion();
		String androidDesc =  versionEntity.getAndroidDesc();
		
		// Missing version or description text is replaced by a space so the message never shows
		// "null".
		if(androidVersion == null)
			androidVersion = " ";
		if(androidDesc == null)
			androidDesc =  " ";
			
		dialog.setMessage("版本号:" + androidVersion + "\n" + androidDesc);
		
		if(versionEntity.isAndroidForceUpdate()){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInt) {
				}
			});
		}else
			dialog.setOnCancelListener(null);
		
		dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInt, int arg1) {
				// The progress dialog is built before the download starts so handler messages 1–3
				// always have a dialog to update.
				pd = new ProgressDialog(SplashActivity.this);
				pd.setCancelable(false);
				pd.setTitle("下载提醒");
				pd.setMessage(getResources().getString(R.string.app_name) + versionEntity.getAndroidVersion() + "  正在下载中...");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
				pd.show();
				try {//多线程下载
					System.out.println("url="+versionEntity+" -- ");
					// Downloads into the external storage root; any exception while starting is
					// turned into handler message 4.
					new MultithreadedDownloads(versionEntity.getAndroidUpdateUrl(), handler, Environment.getExternalStorageDirectory().getPath()).start();  
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		});
		//非强制更新
		if(!versionEntity.isAndroidForceUpdate()){
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadMainUI();
				}
			});
		}else{
			isForceUpdate = true;
		}
		
		dialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//强制更新
		if(isForceUpdate){
			pd.cancel();
			SplashActivity.this.finish();
			return true;
		}else
			return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * 第一次启动程序
	 * 跳转到 引导界面
	 */
	private void loadFirstStartApp(){
		// Starts the first-run guide; startNext finishes the splash right after calling this.
		Intent intent = new Intent(this, FirstStartApp.class);
		startActivity(intent);
		LogUtil.info("SplashActivity 222页面销毁...");
	}
	
	private void startNext(final SharedPreferences sp , boolean isFirstStart){
		// The device report is sent before branching, so both the first-start and normal paths
		// send it.
		sendMsgToService();
		if(isFirstStart){
			LogUtil.info("程序第一次启动:" + isFirstStart);
			PreferencesUtils.putBoolean(getApplicationContext(), "pribevo_config", "firstStart", false);
			loadFirstStartApp();
			this.finish();
		}else{
			// The layout requests start before the fade so their responses can arrive during the
			// 3500 ms animation and the 7-second minimum.
			getNetData();
			AlphaAnimation fadeIn = new AlphaAnimation(0.1f,1.0f);
			fadeIn.setDuration(3500);
			view.startAnimation(fadeIn);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					// The version check starts with the animation rather than after it, so the
					// network call overlaps the fade.
					checkUpdate();
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				
				}	
				@Override
				public void onAnimationEnd(Animation arg0) {
					
				}	
			});
		}

	}

	/**
	 * 发送设备信息到服务端
	 */
	private void sendMsgToService() {
		// Runs until one post succeeds. The callbacks store true on success and false on failure,
		// so a failed report is retried on the next launch. The JSON is also saved under "msg"
		// before posting.
		boolean isSendSucc = PreferencesUtils.getBoolean(getApplicationContext(), "pribevo_device", "success", false);
			if(!isSendSucc){
				LogUtil.info("开始发送设备信息到服务端");
				String url = "http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-client!save.action";
				RequestParams param = new RequestParams();
				String value = getDeviceMsg();
				param.put("deviceInfo", value);
				PreferencesUtils.putString(getApplicationContext(), "pribevo_device", "msg", value);
				LogUtil.info("客户端信息------------------->"+value);
				HttpUtil.post(url, param, new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						LogUtil.info("设备相关信息发送到服务端成功");
						PreferencesUtils.putBoolean(getApplicationContext(), "pribevo_device", "success", true);
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						LogUtil.info("设备相关信息发送到服务端失败");
						PreferencesUtils.putBoolean(getApplicationContext(), "pribevo_device", "success", false);
						
					}
				});
			}
	}

	/**
	 * 收集设备信息
	 * @return
	 */
	private String getDeviceMsg(){
        //获取IMEI号
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String appImei=tm.getDeviceId();
        String appUserId;
        String appUsersession;
        String appUnique;
        long tempTime = System.currentTimeMillis();
        // Uses the SIM serial, or the current millis if there is none. The session becomes
        // userId_time, for example "12345_1000", and appUnique joins the site identity and IMEI
        // with "_".
        appUserId = tm.getSimSerialNumber()==null ? String.valueOf(tempTime) : tm.getSimSerialNumber();
        appUsersession = appUserId + "_" + tempTime;
        appUnique = GloableParams.identity + "_" + appImei;
        
        // Builds the device report as a hand-made JSON object with fixed keys, mixing constant
        // values with device, app and user values gathered above.
        StringBuffer sb = new StringBuffer();
        sb.append("{")
		.append("\"siteId\":\"").append(GloableParams.identity).append("\",")
		.append("\"appKey\":\"YOUR_APP_KEY\",")
		.append("\"appImei\":\"").append(tm.getDeviceId()).append("\",")
		.append("\"appOs\":\"Android\",")
		.append("\"appOsversion\":\"").append(android.os.Build.VERSION.RELEASE).append("\",")
		.append("\"appVersion\":\"").append(SystemInfo.getAppVersion()).append("\",")
		.append("\"appSourceid\":\"").append(SystemInfo.getApplicationmetaData("appSourceid")).append("\",")
		.append("\"appVer\":\"0.1\",")
		.append("\"appUserId\":\"").append(appUserId).append("\",")
		.append("\"appUsersession\":\"").append(appUsersession).append("\",")
		.append("\"appUnique\":\"").append(appUnique).append("\"") 
		.append("}");
        
        return sb.toString();
	}
	
	private void init() {
		
	}
	

	/**
	 * 获得网络数据
	 */
	private void getNetData(){
		initViewDao = new InitViewDaoImpl();
		// The array index becomes the request name: 0 is left, 1 is bottom and 2 is right. All
		// three run in parallel and can finish in any order.
		String[] urls = {"http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-data!getLeft.action",
				"http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-data!getBottom.action",
				"http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-data!getRight.action"};
		RequestParams param = new RequestParams();
		param.put("siteId", GloableParams.identity);
		param.put("appOs", "android");
		for(int i =0;i<urls.length;i++){
			connectionNet(urls[i],param,String.valueOf(i));
		}
	}
	/**
	 * On success it stores the UTF-8 body as an InitViewPO with version 1 through enhanceInsert
	 * and sets the matching field. On failure it only logs, which leaves that field unchanged.
	 */
	private void connectionNet(String url,RequestParams param, final String name) {
		System.out.println("url ======"+url+" params="+param+"  name="+name);
		HttpUtil.get(url, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0,Header[] arg1, byte[] responseBody) {
				LogUtil.info("SplashActivity", "数据准备成功." + name);
				System.out.println("数据准备成功." + name);
				//依次作出判断
				try {
					InitViewPO iv = new InitViewPO();
					iv.setName(name);
					iv.setContent(new String(responseBody,"UTF-8"));
					iv.setVersion(1);
					if("0".equals(name)){
						LogUtil.info("左侧--网络获取...");
						left = iv.getContent();
						System.out.println("左侧--网络获取	." + left );
					}else if("2".equals(name)){
						LogUtil.info("右侧--网络获取...");
						right = iv.getContent();
					}else if("1".equals(name)){
						LogUtil.info("底部--网络获取...");
						initbottom = iv.getContent();
						System.out.println("数据准备成功." + name);
					}
					initViewDao.enhanceInsert(iv);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					LogUtil.info("SplashActivity", "初始化页面布局,从网上获取参数持久化到数据库发生错误.");
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
				LogUtil.info("SplashActivity", "联网准备数据失败." + name);
				System.out.println("联网准备数据失败." + name);
			}
		});
	}
	
}
