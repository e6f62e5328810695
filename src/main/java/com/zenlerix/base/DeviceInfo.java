/*
 * Computes the screen's diagonal size from the display metrics of the current Cocos2dx activity.
 */
package com.zenlerix.base;

import android.util.DisplayMetrics;

import com.common.android.LaunchActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceInfo {
    // Screen diagonal in inches, derived from pixel size and density.
    public static float getDiagonal(){
        // The context must be a LaunchActivity, otherwise this cast throws.
        DisplayMetrics dm = ((LaunchActivity)Cocos2dxActivity.getContext()).getResources().getDisplayMetrics();
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        // For 1080x1920 pixels at 480 dpi, sqrt(1166400+3686400) is about 2203, giving roughly
        // 4.59.
        float diagonal = (float) (Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2))))/dm.densityDpi;
        return diagonal;
    }
}
