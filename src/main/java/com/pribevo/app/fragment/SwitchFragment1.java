/*
 * Embeds a whole activity inside a fragment. A LocalActivityManager starts the activity given by
 * SwitchIntent, and that activity's decor view is returned as the fragment's view. The "url"
 * argument is forwarded to it as an intent extra. Destroying the fragment finishes the host
 * activity and then destroys the embedded activity.
 */
package com.pribevo.app.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.util.LogUtil;

public class SwitchFragment1 extends Fragment {
	private LocalActivityManager localActivityManager;
	private Bundle bundle;
	private Intent tempIntent;
	private int type;
	private String url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// The manager has to receive the create dispatch before startActivity, or it cannot bring
		// the embedded activity to the created state.
		localActivityManager.dispatchCreate(savedInstanceState);
		bundle=getArguments();
		LogUtil.info("SwitchFragment-Url="+bundle.getString("url"));
		LogUtil.info("SwitchFragment-type="+bundle.getInt("type"));
		int type = 102;
		tempIntent=SwitchIntent.getStartIntent(getActivity(), type);
		tempIntent.putExtra("url", bundle.getString("url"));
		// "SearchView" is the id the manager tracks this embedded activity under.
		View mainView = localActivityManager.startActivity("SearchView", tempIntent).getDecorView();
		tempIntent=null;
		return mainView;
	}
	@Override
	public void onDestroy() {
		LogUtil.info("SwitchFragment--页面销毁");
		getActivity().finish();
		// Passing true destroys the embedded activities as finishing, not as a temporary teardown.
		localActivityManager.dispatchDestroy(true);
		super.onDestroy();
	}
}
