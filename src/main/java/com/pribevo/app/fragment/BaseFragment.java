/*
 * Base for fragments that also handle clicks: each subclass must supply its own onClick for the
 * views it registers.
 */
package com.pribevo.app.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 接口类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public abstract void onClick(View v);
}
