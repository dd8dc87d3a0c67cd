/*
 * Shows a settings menu as a list of eight fixed entries. A tap on an entry opens another screen,
 * clears the image cache, toggles push messages, exits, or starts an update check. The update
 * check shows a spinner dialog and sends a GET request with the site id and OS. It parses the
 * reply into a VersionEntity and offers an update dialog whenever the server's version differs
 * from the installed one. Accepting the update replaces the shared pd field with a horizontal
 * progress dialog and starts MultithreadedDownloads. The downloader reports back to handler, which
 * sizes and fills pd and then installs the downloaded file or reports an error.
 */
package com.pribevo.app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.pribevo.app.view.AboutUs;
import com.pribevo.app.view.AttentionUs;
import com.pribevo.app.view.Feedback;
import com.pribevo.app.view.UserFavorites;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Fragment401 extends BaseFragment {
    private Context context;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * The array order fixes which switch case in onItemClick handles each row. Reordering the
     * entries or inserting one means renumbering the cases to match.
     */
    private String[] items = new String[]{"清理缓存", "我的收藏", "检查更新", "意见反馈",
            "关注我们", "关于我们", "消息推送", "退出应用"};

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info("Fragment401", "Fragment401创建成功:不需要url");
        View view = inflater.inflate(R.layout.activity_fourthview, null);
        listView = (ListView) view.findViewById(R.id.list_middle);
        // The application context launches the item screens and inflates rows, so neither holds
        // the activity. Activity-bound work such as dialogs uses getActivity() instead.
        context = getActivity().getApplicationContext();
        init();
        return view;
    }


    @Override
    public void onDestroy() {
        LogUtil.info("Fragment401", "Fragment401页面销毁");
        // dataFile is static and holds the file that handler case 3 installs. Clearing it here
        // drops the last download when the menu goes away.
        MultithreadedDownloads.dataFile = null;
        super.onDestroy();
    }

    protected void init() {
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        setListener();
    }

    protected void setListener() {
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The intent is shared by all branches and reset to null after each click so
                    // that no launched intent stays referenced.
                    private Intent intent = null;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        LogUtil.info("点击了条目:" + position + "=" + id);
                        switch (position) {
                            case 0:
                                // 清理缓存
                                showClearCacheDialog();
                                break;
                            case 1:
                                // 我的收藏
                                intent = new Intent(context, UserFavorites.class);
                                startActivity(intent);
                                break;
                            case 2:
                                // 检查更新
                                pd = new ProgressDialog(getActivity());
                                pd.setMessage("版本检测中...");
                                pd.show();
                                checkUpdate();
                                break;
                            case 3:
                                // 意见反馈
                                intent = new Intent(context, Feedback.class);
                                startActivity(intent);
                                break;
                            case 4:
                                // 关注我
                                intent = new Intent(context, AttentionUs.class);
                                startActivity(intent);
                                break;
                            case 5:
                                // 关于我们
                                intent = new Intent(context, AboutUs.class);
                                startActivity(intent);
                                break;
                            case 6:
                                // 消息推送
                                Toast.makeText(GloableParams.CONTEXT, UserPresentReceive.switchPush(context) ? "消息推送已开启" : "消息推送已关闭", Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                // 退出
                                PromptManager.showExitSystem(getActivity());
                                break;
                            // Reached only if the list holds more than the eight positions handled
                            // above.
                            default:
                                Toast.makeText(GloableParams.CONTEXT, "功能还在完善中", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        intent = null;
                    }


                });
    }


    /**
     * Receives the download thread's progress. what=1 carries the total and sets pd's maximum, 2
     * carries the amount done so far, 3 means finished and triggers the install, and 4 means
     * failure. The handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 页面已销毁后, 下载线程的消息不再处理
            if (getActivity() == null) {
                // Once the fragment is detached, pd and the activity must not be touched, so late
                // messages are dropped.
                return;
            }
            switch (msg.what) {
                case 1:
                    int totalLength = msg.getData().getInt("totalLength");
                    // Together with case 2 this scales the bar. For example, a total of 2000
                    // followed by a finished count of 500 shows a quarter-filled bar.
                    pd.setMax(totalLength);
                    break;
                case 2:
                    int totalFinish = msg.getData().getInt("totalFinish");
                    pd.setProgress(totalFinish);
                    break;
                case 3:
                    pd.cancel();
                    // The path installed is the static dataFile, which onDestroy resets to null.
                    SystemInfo.installNewApp(getActivity(), MultithreadedDownloads.dataFile);
                    break;
                case 4:
                    // 下载出错
                    pd.cancel();
                    Toast.makeText(GloableParams.CONTEXT, R.string.connectfail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Holds the spinner during the version check and then the download dialog, because the update
     * button's listener replaces it. Whichever dialog is current is the one closed by the
     * callbacks and handler.
     */
    private ProgressDialog pd;

    private void checkUpdate() {
        // 发送GET请求

        String url = "http://portal.example/eportal/ui?moduleId=1&struts.portlet.action=/app/app-version!getVersionByAppos.action";
        // siteId comes from GloableParams.identity, and appOs is fixed to "android" so the server
        // answers with the Android release.
        RequestParams params = new RequestParams();
        params.put("siteId", GloableParams.identity);//地市
        params.put("appOs", "android");
        //请求数据
        HttpUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // 如果获得数据成功 调用解析
                try {
                    try {
                        VersionEngine versionEngine = new VersionEngineImpl();
                        // The body is decoded as UTF-8 before parsing. A null result from
                        // getVersion is treated below the same as being up to date.
                        VersionEntity versionEntity = versionEngine.getVersion(new String(responseBody, "UTF-8"));
                        if (versionEntity != null) {
                            // The check is plain inequality, not a newer-than test. For example, a
                            // server version "2.1" against an installed "2.0" opens the dialog,
                            // and so would "1.9", while an equal string shows the up-to-date
                            // toast.
                            if (!versionEntity.getAndroidVersion().equals(SystemInfo.getAppVersion())) {
                                LogUtil.info(versionEntity.getAndroidVersion() + "==" + SystemInfo.getAppVersion());
                                // 需要更新
                                showUpdateDialog(versionEntity);
                            } else {
                                // 已经是最新版本
                                Toast.makeText(GloableParams.CONTEXT, R.string.isnew, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 已经是最新版本
                            Toast.makeText(GloableParams.CONTEXT, R.string.isnew, Toast.LENGTH_SHORT).show();
                        }
                        // The check spinner closes after the dialog or toast. The download dialog
                        // is created only later, when the user taps update, so it is not closed
                        // here.
                        if (pd != null) {
                            pd.cancel();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } finally {

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Network failure closes the spinner and shows the same connection-failure text
                // that handler case 4 uses.
                if (pd != null) {
                    pd.cancel();
                }
                Toast.makeText(GloableParams.CONTEXT, R.string.connectfail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });

    }

    private void showClearCacheDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("确定要清理缓存")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the image loader's cache is cleared; the toast follows
                                // right after the call.
                                GloableParams.imageLoader.clearCache();
                                Toast.makeText(GloableParams.CONTEXT, R.string.clearcachesuccess, Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", null).show();

    }


    private void showUpdateDialog(final VersionEntity versionEntity) {
        // The reply can arrive after the fragment has left its activity. Building a dialog then
        // would have no activity, so nothing is shown.
        if (getActivity() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("有新版本");
            dialog.setMessage("版本号:" + versionEntity.getAndroidVersion() + "\n"
                    + versionEntity.getAndroidDesc());
            // 是否强制升级
            if (versionEntity.isAndroidForceUpdate()) {
                // A forced update cannot be dismissed with back or by tapping outside, and it gets
                // no cancel button below, so the only choice left is to update.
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
                            // 启动进度条
                            pd = new ProgressDialog(getActivity());
                            pd.setCancelable(false);
                            pd.setTitle("下载提醒");
                            pd.setMessage(new StringBuilder().append(getString(R.string.app_name)).append(versionEntity.getAndroidVersion()).append("正在下载中...").toString());
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd.show();
                            try {
                                // The downloader saves into the external storage root and reports
                                // its progress, completion or failure to handler.
                                new MultithreadedDownloads(
                                        versionEntity.getAndroidUpdateUrl(), handler, Environment.getExternalStorageDirectory().getPath()
                                ).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure to start the download takes the same error path as a
                                // download failure, closing pd and showing the toast.
                                handler.sendEmptyMessage(4);
                            }
                        }

                    });
            // 非强制更新才可取消
            if (!versionEntity.isAndroidForceUpdate()) {
                // The listener is empty because AlertDialog buttons dismiss the dialog on their
                // own. This leaves the current version in place.
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
            }

            dialog.show();
        }
    }

    // 适配
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }


        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. The title is set on every
            // call because a recycled row still shows its previous text.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.activity_fourthview_item, null);
            }
            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.text_title);
            tvTitle.setText(items[position]);
            return convertView;
        }
    }
}
