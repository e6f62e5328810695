/*
 * Lazily created shared instance that holds the Activity passed to init; each init call replaces
 * the one stored before.
 */
package com.common.alumn;

import android.app.Activity;

public class AlumnAdapter {
    private static AlumnAdapter instance;
    private Activity mActivity;

    private AlumnAdapter() {
    }

    public static AlumnAdapter getInstance() {
        if (instance == null) {
            instance = new AlumnAdapter();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
}
