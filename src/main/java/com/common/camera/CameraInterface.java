/*
 * Lazily created shared instance that keeps the Activity given to setUp. Each setUp call replaces
 * the stored Activity.
 */
package com.common.camera;

import android.app.Activity;

public class CameraInterface {
    private static CameraInterface instance;
    private Activity mActivity;

    private CameraInterface() {
    }

    public static CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    public void setUp(Activity activity) {
        mActivity = activity;
    }
}
