package com.common.android.moregame;

import android.app.Activity;

/**
 * The object that a web page in InnerWebViewActivity reaches as "JSCallJavaInterface".
 */
public class JSCallJavaInterface {
    private Activity mActivity;

    public JSCallJavaInterface(Activity activity) {
        mActivity = activity;
    }
}
