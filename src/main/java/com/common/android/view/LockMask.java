/*
 * Keeps one process-wide mask that blocks touches on an activity by laying a full-size clickable
 * view over its content area. showMask closes any mask on another activity, then inflates or
 * reuses the view with id screen_mask and adds it as the top child. closeMask finds that view by
 * id and removes it. The activity holding the mask is the state that both synchronized methods
 * read and write, while a separate list records registered activities. destroy drops the
 * singleton, so the next getInstance starts fresh.
 */
package com.common.android.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.android.R;
import com.common.android.ads.tools.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockMask {
    private static final String TAG = "LockMask";
    private static LockMask instance;
    private PopupWindow mask;
    private WindowManager mWindowManager;
    private Activity activity;
    /**
     * Registered activities; changeCurActivity only switches to one that is listed here.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private boolean bRegistedActivityLifecycleCallbacks = false;

    /**
     * Layout resource used by the latest showMask, after the sentinel values are mapped.
     */
    private int curLayoutId = -1;
    private Map<Integer, PopupWindow> maskMap = new HashMap<Integer, PopupWindow>();

    public static final int DEFAULT_UI_1 = -1000;// 图标+文本
    public static final int DEFAULT_UI_2 = -999;// 透明

    private LockMask() {
    }

    /**
     * 双检锁检查，当第一次调用getInstance()时才会去实例化单例对象。
     */
    public static LockMask getInstance() {
        if (instance == null) {
            synchronized (LockMask.class) {
                if (instance == null) {
                    instance = new LockMask();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates are ignored, so registering an activity twice keeps a single entry.
     */
    public void registerActivity(Activity activity) {
        if (activity == null)
            return;
        if (activities != null && !activities.contains(activity)) {
            TLog.d(TAG, "+++register activity = " + activity);
            activities.add(activity);
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activity == null)
            return;
        if (!activities.isEmpty() && activities.contains(activity)) {
            TLog.d(TAG, "---unregister activity = " + activity);
            activities.remove(activity);
        }
    }

    private PopupWindow getCurMask() {
        if (mask != null) {
            return mask;
        } else {
            return null;
        }
    }

    public Activity getCurActivity() {
        return this.activity;
    }

    private void changeCurActivity(Activity activity) {
        if (this.activity == activity) {
            return;
        }
        if (!activities.isEmpty() && activities.contains(activity)) {
            this.activity = activity;
            TLog.d(TAG, "current activity = " + this.activity);
        }
    }

    public synchronized void showMask(@NonNull Activity curActivity, @NonNull int layoutId, int minSDKVersion) {
        // A second call for the same activity does nothing while that activity is recorded as
        // holding the mask.
        if (this.activity != null && this.activity == curActivity) {
            TLog.d(TAG, "Mask is showing maybe! ");
            return;
        }
        closeMask();
        this.activity = curActivity;
        // The two negative sentinels map to built-in layouts; any other value is used directly as
        // a layout resource id.
        if (layoutId == DEFAULT_UI_1) {
            this.curLayoutId = R.layout.layout_lock_mask_default1;
        } else if (layoutId == DEFAULT_UI_2) {
            this.curLayoutId = R.layout.layout_lock_mask_default2;
        } else {
            this.curLayoutId = layoutId;
        }

        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (decorView != null) {
            View maskView = decorView.findViewById(R.id.screen_mask);
            // An existing mask is removed and re-added, so it becomes the last, topmost child
            // instead of being inflated a second time.
            if (maskView != null) {
                decorView.removeView(maskView);
            } else {
                // The inflated root view must carry the id screen_mask, or later calls cannot find
                // and remove it.
                maskView = LayoutInflater.from(curActivity).inflate(curLayoutId, decorView, false);
            }
            // 设置拦截Touch事件
            maskView.setClickable(true);
            // Match-parent size stretches the mask over the whole content area, whatever size the
            // inflated layout declared.
            decorView.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isMaskRefercenIsNull() {
        return activity == null ||
                activity.getWindow() == null ||
                activity.getWindow().getDecorView() == null;
    }

    public synchronized void closeMask() {
        if (activity == null)
            return;
        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (decorView != null) {
            View maskView = decorView.findViewById(R.id.screen_mask);
            // The current activity is cleared only when the mask view is found, so with no mask
            // present it stays recorded.
            if (maskView != null) {
                decorView.removeView(maskView);
                this.activity = null;
            }
        }
    }

    public void release() {
        this.maskMap.clear();
        this.maskMap = null;
    }

    /**
     * Clears every field and the static reference; a later getInstance builds a new instance with
     * empty collections.
     */
    public static void destroy() {
        if (instance != null) {
            if (instance.activities != null) {
                instance.activities.clear();
                instance.activities = null;
            }
            if (instance.maskMap != null) {
                instance.maskMap.clear();
                instance.maskMap = null;
            }
            instance.mask = null;
            instance.activity = null;
        }
        instance = null;
    }
}
