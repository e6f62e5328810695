/*
 * Lazily created process-wide singleton that holds the application plus weak references to the top
 * and main activities. It also keeps the class name of the activity that paused last.
 * resumeFromInAppActivity checks that name against the app's manifest activity list, loaded on
 * first use, to tell whether the user is coming back from another of the app's own screens. For
 * this to work, setPausedActivity must run when the previous activity pauses, before the check on
 * resume. destroy drops the instance, so the next getInstance starts with empty state.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomActivityManager {
    private static final String TAG = "CustomActivityManager";
    /**
     * Weak references let finished activities be collected, so the getters can return null even
     * after a setter has run.
     */
    private WeakReference<Activity> topActivity;
    private WeakReference<Activity> mainActivity;
    private Application mApplication;
    private List<String> inAppActivities = new ArrayList<>();
    private String lastActivityName;
    private static CustomActivityManager customActivityManager;

    private CustomActivityManager() {

    }

    public static CustomActivityManager getInstance() {
        if (customActivityManager == null) {
            // The lock is taken only while the instance is null, and the second check inside stops
            // two racing threads from each creating one.
            synchronized (CustomActivityManager.class) {
                if (customActivityManager == null) {
                    customActivityManager = new CustomActivityManager();
                }
            }
        }
        return customActivityManager;
    }

    public Activity getTopActivity() {
        if (topActivity != null) {
            return topActivity.get();
        }
        return null;
    }

    public void setPausedActivity(Activity activity) {
        // The activity must be non-null. Its fully qualified name is stored so it can match the
        // manifest names from getActivitiesClass.
        lastActivityName = activity.getClass().getName();
        Log.d(TAG, "current activity was changed,pre-activity name = " + lastActivityName);
    }

    public void setTopActivity(Activity activity) {
        // getLocalClassName is used only for this log line; the weak reference replaces any
        // earlier top activity.
        Log.d(TAG, "current activity  name =====> " + activity.getLocalClassName());
        topActivity = new WeakReference<Activity>(activity);
    }

    public void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<Activity>(activity);

    }

    public Activity getMainActivity() {
        if (mainActivity != null) {
            return mainActivity.get();
        }
        return null;
    }

    public boolean isMainActivity(Activity activity) {
        // Compares by reference identity, and is false when no main activity was set or it has
        // been collected.
        return mainActivity != null && mainActivity.get() == activity;
    }

    public boolean resumeFromInAppActivity(Activity curActivity) {
        // The manifest list is loaded once and then cached; if the load yields nothing, it is
        // tried again on every call.
        if (inAppActivities.isEmpty()) {
            inAppActivities = getActivitiesClass(curActivity, curActivity.getPackageName());
        }

        // The cached list is copied so removing the current class below never changes it.
        List<String> cacheActivities = new ArrayList<>();
        if (inAppActivities.isEmpty() || curActivity == null) {
            return false;
        }
        for (String activity : inAppActivities) {
            cacheActivities.add(activity);
        }
        List<String> tmp = new ArrayList<>();
        tmp.add(curActivity.getClass().getName());
        // Example: the manifest holds A and B and the current activity is A. If the last paused
        // activity was B, the result is true; if it was A, the result is false, because A was
        // removed from the copy.
        cacheActivities.removeAll(tmp);

        // Also false when no activity has paused yet and lastActivityName is still null.
        return !TextUtils.isEmpty(lastActivityName) && cacheActivities.contains(lastActivityName);
    }


    public String getLastActivityName() {
        return lastActivityName;
    }

    /**
     * Loads and initializes each class named in the manifest and keeps only Activity subclasses.
     * Names that cannot be loaded are skipped. An unknown package gives an empty list.
     */
    public static final List<String> getActivitiesClass(Context context, String packageName) {
        List<String> activitiesClass = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi.activities != null) {
                Log.d(TAG, "Found " + pi.activities.length + " activity in the AndrodiManifest.xml");
                for (ActivityInfo ai : pi.activities) {

                    try {
                        Class<?> t = Class.forName(ai.name);
                        if (Activity.class.isAssignableFrom(t)) {
                            activitiesClass.add(ai.name);
                            Log.d(TAG, ai.name + "...OK");
                        }

                    } catch (ClassNotFoundException e) {
                        Log.d(TAG, "Class Not Found:"+ai.name);
                    }
                }
                Log.d(TAG, "Filter out, left " + activitiesClass.size() + " activity," + Arrays.toString(activitiesClass.toArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activitiesClass;
    }



    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * Falls back from the application to the main activity and then the top activity; it returns
     * null only when none of them is available.
     */
    public Context getApplicationContext(){
        if(getApplication() != null){
            return getApplication().getApplicationContext();
        }
        if(getMainActivity() != null){
            return getMainActivity().getApplicationContext();
        }
        if(getTopActivity() != null){
            return  getTopActivity().getApplicationContext();
        }
        return null;
    }


    /**
     * Clears the cached activity list before dropping the instance; the weak references and the
     * application go with it.
     */
    public static void destroy(){
        if(customActivityManager != null) {
            customActivityManager.inAppActivities.clear();
        }
        customActivityManager = null;
    }


}
