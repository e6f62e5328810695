/*
 * Abstract activity base that registers itself with AdsTools for banner and rect ads for as long
 * as it lives. It forwards both listener interfaces' analytics callbacks to AnalyticsCenter. It
 * passes permission results, activity results and window-focus changes on to the PermissionHelper,
 * NetworkUtil and MkSDK singletons. Subclasses that override these methods must call super to keep
 * that forwarding and the register/unregister pairing.
 */
package com.common.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.listener.AnalyticsListener;
import com.common.android.permission.PermissionHelper;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements AnalyticsListener, AdsAnalyticsListener {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so each registration stays bound to one
        // activity lifetime.
        AdsTools.registerContextForBanner(this);
        AdsTools.registerContextForRect(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsTools.unRegisterContextForBanner(this);
        AdsTools.unRegisterContextForRect(this);
    }

    @Override
    public void onAnalytics(String category, String action) {
        AnalyticsCenter.getInstace().sendEvent(category, action);
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    @Override
    public void onAdsAnalytics(HashMap<String, Object> value) {
        // Null or empty maps are dropped without sending an event.
        if (value == null || value.isEmpty()) {
            return;
        }
        // A non-empty map must hold non-null Category, Action and Label entries; if one is
        // missing, toString throws a NullPointerException.
        String category = value.get("Category").toString();
        String action = value.get("Action").toString();
        String label = value.get("Label").toString();
        // The map carries no numeric value, so -1L is sent in its place.
        AnalyticsCenter.getInstace().sendEvent(category, action, label, -1L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "-----onRequestPermissionsResult-------");
        // requestCode is not forwarded; PermissionHelper gets only the permission and grant
        // arrays.
        PermissionHelper.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three handlers in this order, so each handler must ignore
        // request codes it does not own.
        PermissionHelper.getInstance().checkPermissionsGranted(requestCode, resultCode, data);
        NetworkUtil.getInstance().handleActivityResult(requestCode, resultCode, data);
        MkSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the focus flag is passed on, after the framework has handled the change.
        NetworkUtil.getInstance().handleWindowFocusChanged(hasFocus);
    }
}
