/*
 * Fragment that inflates the error layout and shows the request address passed to it as the "url"
 * argument.
 */
package com.pribevo.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

/**
 * 异常页面 Fragment, 未知类型的栏目显示它
 */
public class ErrorFragment extends BaseFragment {

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_error, container, false);
		TextView errText = (TextView) view.findViewById(R.id.tv_errorcode);
		// Arguments must be set before the view is created; if the "url" key is missing, the text
		// reads "请求地址:null".
		errText.setText("请求地址:" + getArguments().getString("url"));
		return view;
	}
}
