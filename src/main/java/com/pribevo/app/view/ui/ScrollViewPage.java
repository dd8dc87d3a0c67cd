/*
 * ViewPager that stops its parent from intercepting a gesture once it receives touch events.
 */
package com.pribevo.app.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPage extends ViewPager {

    public ScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewPage(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // 通知父层的滑动控件不要盗取事件，由自己来处理
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return handled;
    }

}
