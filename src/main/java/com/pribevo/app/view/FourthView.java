/*
 * Settings menu screen: a fixed array of eight labels is rendered by an inner adapter, and each
 * row position triggers one action, such as clearing the image cache, opening another screen,
 * switching push, checking for a new version or exiting. The update check sends siteId and appOs
 * and treats any returned Android version string that differs from the installed one as an update.
 * It then offers a download dialog. MultithreadedDownloads reports back through the shared handler
 * with what codes 1 to 4 (max, progress, done, error), and code 0 ends cache clearing. The pd
 * field is shared by the check spinner and the download bar, and onDestroy nulls it so later
 * download messages are dropped.
 */
package com.pribevo.app.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.VersionEntity;
import com.pribevo.app.engine.VersionEngine;
import com.pribevo.app.engine.impl.VersionEngineImpl;
import com.pribevo.app.push.UserPresentReceive;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MultithreadedDownloads;
import com.pribevo.app.util.PromptManager;
import com.pribevo.app.util.SystemInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class FourthView extends BaseActivity {

	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Held as a field so the adapter, the listener and the dialogs can use it; cleared in
	 * onDestroy.
	 */
	private Context context = this;
	protected void init() {
		listView = (ListView) findViewById(R.id.list_middle);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		setListener();
	}

	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fourthview);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null pd is what makes the handler drop download messages after the screen is gone.
		pd = null;
		listView = null;
		context = null ;
		menuItems = null;
		adapter = null;
		// dataFile is static on MultithreadedDownloads, so clearing it drops the file reference
		// kept across instances.
		MultithreadedDownloads.dataFile = null;
		handler = null;
	}

	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private Intent intent ;
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.info("点击了条目:" + position + "=" + id);	
					// Positions 0 to 7 map one-to-one onto menuItems, so reordering the array
					// means reordering these cases; default only fires if more labels are added.
					switch (position) {
					case 0:
						showClearCacheDialog();
						break;
					case 1:
						// 我的收藏
						intent = new Intent(context, UserFavorites.class);
						context.startActivity(intent);
						break;
					case 2:
						// 检测更新 ,显示进度条,并进行网络连接
						pd = new ProgressDialog(context);
						pd.setMessage("版本检测中...");// 显示
						pd.show();
						checkUpdate();
						break;
					case 3:
						// 用户反馈 
						intent = new Intent(context, Feedback.class);
						context.startActivity(intent);					
						break;
					case 4:
						intent = new Intent(context, AttentionUs.class);
						context.startActivity(intent);
						break;
					case 5:
						// 关于我们
						intent = new Intent(context, AboutUs2.class);
						context.startActivity(intent);											
						break;
					case 6:
						// 消息推送
						Toast.makeText(context, UserPresentReceive.switchPush(context) ? "消息推送已开启" : "消息推送已关闭", Toast.LENGTH_SHORT).show();
						break;
					case 7:
						// 退出应用
						PromptManager.showExitSystem(FourthView.this);
						break;
					default:			
						Toast.makeText(context, "功能还在完善中",Toast.LENGTH_SHORT).show();
						break;
					}
					// Cleared so the listener holds no Intent between taps.
					intent = null ;
				}
			});
	}

	/**
	 * Both the row count and the row labels come from this array.
	 */
	private String[] menuItems = { "清理缓存", "我的收藏", "检查更新", "意见反馈", "关注我们", "关于我们",
			"消息推送", "退出应用" };

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return menuItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycles convertView when one is given; only the title text is bound again.
			if (convertView == null) {
				view = View.inflate(context,
						R.layout.activity_fourthview_item, null);
			} else {
				view = convertView;
			}
			TextView title = (TextView) view.findViewById(R.id.text_title);
			title.setText(menuItems[position]);
			return view;
		}

	}

    private void showClearCacheDialog(){
    	new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("确定要清理缓存").
    	setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清理缓存
				GloableParams.imageLoader.clearCache();
				// The progress dialog opens after clearCache returns and is closed by the what 0
				// message 1500 ms later.
				PromptManager.showProgressDialog(context, "正在清除缓存...");
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessageDelayed(msg, 1500);
			}
		}).setNegativeButton("取消", null).show();
    }
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁(pd已置空)后, 下载线程的消息不再处理
			if (pd == null && msg.what != 0) {
				return;
			}
			switch (msg.what) {
			
			// 更新进度条
			case 1:
				// Max comes from totalLength and progress from totalFinish in the message Bundle;
				// max 1000 with progress 250 shows a quarter-filled bar.
				pd.setMax(msg.getData().getInt("totalLength"));
				break;
			case 2:

				pd.setProgress(msg.getData().getInt("totalFinish"));

				break;
			case 3:
				// Closes the bar, then installs the file recorded in dataFile.
				pd.cancel();
				// 文件下载完毕,调用系统自带的安装程序
				SystemInfo.installNewApp(FourthView.this,
						MultithreadedDownloads.dataFile);
				break;
			case 4:
				// 下载出错
				pd.cancel();
				Toast.makeText(getApplicationContext(), R.string.connectfail, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				/** 清除缓存 */
				PromptManager.closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.clearcachesuccess,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private ProgressDialog pd;
	private void checkUpdate() {
		RequestParams params = new RequestParams();
		// siteId comes from GloableParams.identity.
		params.put("siteId", GloableParams.identity);
		params.put("appOs", "android");
		String url = "http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-version!getVersionByAppos.action";

		HttpUtil.get(FourthView.this, url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					VersionEngine versionEngine = new VersionEngineImpl();
					// A null entity falls through to the up-to-date toast; an older server version
					// also counts as an update, because only inequality is tested.
					VersionEntity entity = versionEngine.getVersion(new String(
							responseBody, "UTF-8"));
					/** 和手机中的版本进行比较 */
					if (entity != null&& !entity.getAndroidVersion().equals(SystemInfo.getAppVersion())) {
						/** 有新版本 */
						LogUtil.info(entity.getAndroidVersion() + "=="+ SystemInfo.getAppVersion());
						showUpdateDialog(entity);
					} else {
						Toast.makeText(getApplicationContext(), R.string.isnew, Toast.LENGTH_SHORT).show();
					}
					// The spinner closes after either the dialog or the toast.
					pd.cancel();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				Toast.makeText(getApplicationContext(), R.string.connectfail,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 显示版本更新界面
	 */
	private void showUpdateDialog(final VersionEntity version) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(FourthView.this);
		dialog.setTitle("有新版本");
		dialog.setMessage("版本号:" + version.getAndroidVersion() + "\n"
				+ version.getAndroidDesc());// 版本号+desc
		// For a forced update the dialog cannot be cancelled and gets no negative button, so "更新"
		// is the only way out.
		if (version.isAndroidForceUpdate()) {// 强制更新
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		} else {
			dialog.setOnCancelListener(null);
		}
		dialog.setPositiveButton("更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 使用多线程下载APK 进行更新 */
						// 显示进度条
						pd = new ProgressDialog(FourthView.this);
						pd.setCancelable(false);
						pd.setTitle("下载提醒");
						pd.setMessage("示例科技" + version.getAndroidVersion()+ "正在下载中...");
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.show();
						try {
							// Saves into the external storage root; if starting the download
							// throws, what 4 closes the bar and shows the failure toast.
							new MultithreadedDownloads(version.getAndroidUpdateUrl(), handler,Environment
									.getExternalStorageDirectory().getPath()).start();
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}

				});
		// 非强制更新才可取消
		if (!version.isAndroidForceUpdate()) {
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
		}
		dialog.show();
	}
}
