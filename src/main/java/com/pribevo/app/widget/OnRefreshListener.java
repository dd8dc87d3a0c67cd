package com.pribevo.app.widget;

/**
 * 监听下拉刷新和上拉加载更多的事件回调接口。
 * */
public interface OnRefreshListener {

	/**
	 * 下拉刷新时回调。
	 * */
	public void onRefresh();

	/**
	 * 上拉加载更多时回调。
	 * */
	public void onLoadMoring();

}
