/*
 * Marked deprecated: a BaseView built from a context and a bundle, with empty init and setListener
 * hooks, that reports an id of 0.
 */
package com.pribevo.app.view;

import android.content.Context;
import android.os.Bundle;

import com.pribevo.app.view.manager.BaseView;

@Deprecated
public class MyLocationBase extends BaseView {

    public MyLocationBase(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected void init() {

    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    protected void setListener() {

    }
}
