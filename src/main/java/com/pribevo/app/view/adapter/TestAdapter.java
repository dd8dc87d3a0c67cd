/*
 * Serves 100 fixed text labels built once in the constructor. getView creates a new TextView for
 * every call and ignores convertView.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TestAdapter extends BaseAdapter {

	private String[] labels = new String[100];
	private Context context;

	public TestAdapter(Context context) {
		super();
		this.context = context;
		// Fills indices 0 to 99, each label ending in its own index.
		for (int i = 0; i < 100; i++)
			labels[i] = "要填充的条目:" + i;
	}

	@Override
	public int getCount() {

		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		tv.setText(labels[position]);
		return tv;
	}
}
