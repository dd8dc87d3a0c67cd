/*
 * Hosts the first-run guide: a ViewPager whose adapter builds one WelcomeFragment per page and
 * tells each fragment which page it is through the "arg" argument.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.gov.bradenia.app.R;

import com.pribevo.app.fragment.WelcomeFragment;
import com.pribevo.app.util.LogUtil;

/**
 * 应用第一次启动的引导页面, 四页 WelcomeFragment, 最后一页进入应用
 */
public class FirstStartApp extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_start);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_firststart);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a position it holds no fragment for
				// yet, so each page is built once and then kept.
				Fragment fragment = new WelcomeFragment(FirstStartApp.this);
				Bundle bundle = new Bundle();
				bundle.putInt("arg", position);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				// Positions 0 to 3 reach getItem and are passed on as "arg".
				return 4;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("应用第一次启动页面销毁");
	}
}
