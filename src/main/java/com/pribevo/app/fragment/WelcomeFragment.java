/*
 * One page of the first-launch walkthrough. Each instance shows the image at the index given by
 * the "arg" argument. Only the last page shows a button, which starts SplashActivity and finishes
 * the host activity.
 */
package com.pribevo.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.SplashActivity;

/**
 * 首次启动 Fragment
 * 
 */
public class WelcomeFragment extends Fragment {
	private Activity activity;
	/**
	 * "arg" must be between 0 and 3 to index this array. Clearing it to null, as the click
	 * handler, loadMainUI and onDestroy do, makes any later onCreateView on the same instance
	 * fail.
	 */
	private int[] IMGS = {
			R.drawable.welcome_first_img_bg0,
			R.drawable.welcome_first_img_bg1,
			R.drawable.welcome_first_img_bg2,
			R.drawable.welcome_first_img_bg3 };
	public WelcomeFragment(Activity activity) {
		this.activity = activity;
	}
	/** Used by the system to re-create the page after a rotation or a process restore. */
	public WelcomeFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Makes the container fill its parent before the page is inflated into it.
		container.setLayoutParams(params);
		// 赋值
		View contextView = inflater.inflate(R.layout.activity_fragment_welcom,
				container, false);
		// 获取控件
		ImageView iv = (ImageView) contextView.findViewById(R.id.iv_imageView);
		ImageButton ib = (ImageButton) contextView
				.findViewById(R.id.ib_firststart);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入主界面
				loadMainUI();
				// The host is finished after SplashActivity has been started, so back does not
				// return to the walkthrough.
				getActivity().finish();
				IMGS=null;
			}
		});

		// 获取传递过来的数值
		int id = getArguments().getInt("arg");
		iv.setBackgroundResource(IMGS[id]);
		// With four images only arg 3 shows the button; for example, arg 1 hides it.
		if (id == IMGS.length - 1) {
			ib.setVisibility(View.VISIBLE);
		} else {
			ib.setVisibility(View.GONE);
		}
		return contextView;
	}
	@Override
	public void onDestroy() {
		IMGS=null;
		LogUtil.info("应用第一次启动子页面销毁");
		super.onDestroy();
	}
	/**
	 *  加载主界面
	 */
	private void loadMainUI() {
		IMGS=null;
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		startActivity(intent);
		System.gc();
	}
}
