/*
 * Base for screen views that an activity swaps in: the constructor stores the context and incoming
 * bundle, then calls the subclass's init and setListener in that order. Subclasses supply
 * showView, which getView hands out with full-size layout params and findViewById searches.
 * MyHttpTask wraps AsyncTask so a request starts only when NetUtil reports a network.
 */
package com.pribevo.app.view.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pribevo.app.net.NetUtil;
import com.pribevo.app.util.PromptManager;

/**
 * <p/>
 * 所有视图的基类
 * 
 * 所有的实现类需要实现init和setListener，由构造方法调用
 * 
 */
public abstract class BaseView implements View.OnClickListener {

    /**
     * 当前视图关联的Activity
     */
    protected Context context;

    /**
     * 加载当前视图的基础View
     */
    protected ViewGroup showView;

    /**
     * 上一个视图传入的参数
     */
    protected Bundle bundle;

    /**
     * 用户所需数据请求的abstract对象
     * 
     */
    protected abstract class MyHttpTask<Params> extends
            AsyncTask<Params, Void, Object> {

        /**
         * 有网络时执行任务，否则提示无网络并返回null
         */
        public final AsyncTask<Params, Void, Object> executeProxy(
                Params... params) {
            // When no network is found the task is never started and the caller gets null instead
            // of the task, so callers must check the return value.
            if (NetUtil.checkNetWork(context)) {
                return super.execute(params);
            } else {
                PromptManager.showNoNetWork(context);
                return null;
            }
        };

    }

    /**
     * 视图视图的启动参数
     * 
     * @param context
     *            视图所指视图的Activity
     * @param bundle
     *            上一个视图传入的初始化参数
     */
    public BaseView(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        // This runs inside the base constructor, before any subclass field initializers, so init
        // and setListener must not depend on fields assigned there.
        init();
        setListener();
    }

    protected abstract void init();

    protected abstract void setListener();

    @Override
    public void onClick(View v) {
    }

    /**
     * 当前视图获得焦点的处理，运行在处理UI当中
     */
    public void onResume() {
    }

    /**
     * 当前视图失去焦点的处理，运行在处理UI当中
     */
    public void onPause() {
    }

    /**
     * 获取共用的FindViewById方法
     * 
     * @param id
     *            需要查找的控件
     * @return 通过查找得到的最终的控件
     */
    public View findViewById(int id) {
        return showView.findViewById(id);
    }

    /**
     * 获得当前需要显示的视图
     */
    public View getView() {
        // MATCH_PARENT params are filled in only when none are set, so params a subclass assigns
        // itself are kept.
        if (showView.getLayoutParams() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            showView.setLayoutParams(params);
        }
        return showView;
    }

    /**
     * 允许对当前视图传入的启动参数进行修改
     * 
     * @param bundle
     *            当前视图的启动参数
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 获取当前视图的唯一标示
     * 
     * @return 当前视图的唯一标示
     */
    public abstract int getId();
}
