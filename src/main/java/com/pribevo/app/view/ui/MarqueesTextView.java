/*
 * A single-line text view whose text scrolls as a marquee repeating forever; TextView runs its
 * marquee only while focused, so isFocused always reports true.
 */
package com.pribevo.app.view.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题栏中滚动显示的TextView: it reports itself focused, so its marquee runs without focus.
 */
public class MarqueesTextView extends TextView {

	public MarqueesTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
