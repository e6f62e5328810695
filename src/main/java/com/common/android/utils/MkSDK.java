/*
 * Sets up app-wide SDK state. init stores the configured Builder as the shared instance and hands
 * the Builder's Application to CustomActivityManager. It also registers lifecycle callbacks, so
 * each resumed activity becomes the top activity and each paused one becomes the paused activity.
 * preProcess then marks the game activity as both main and top. Static helpers read the manifest's
 * application meta-data for a debug flag and a platform code, and fall back to false and 0.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MkSDK {
    private static MkSDK instance;
    private Builder mBuilder;

    private MkSDK(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Call this before getInstance or preProcess. Each call builds a new instance and registers
     * one more set of callbacks. The Builder's Application must be set, because it is dereferenced
     * here.
     */
    public static void init(Builder builder) {
        instance = new MkSDK(builder);
        CustomActivityManager.getInstance().setApplication(builder.application);
        builder.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Android pauses the outgoing activity before resuming the next one, so when B opens
            // over A, A is recorded as paused and then B becomes top.
            @Override
            public void onActivityResumed(Activity activity) {
                CustomActivityManager.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                CustomActivityManager.getInstance().setPausedActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns null until init has run.
     */
    public static MkSDK getInstance() {
        return instance;
    }

    /**
     * Makes the game activity the main and top activity.
     */
    public void preProcess(Activity activity) {
        CustomActivityManager.getInstance().setMainActivity(activity);
        CustomActivityManager.getInstance().setTopActivity(activity);
    }

    public static boolean getDebugMode(Context context) {
        Bundle metaData = getMetaData(context);
        // This is false when the meta-data can't be read or has no DebugMode entry, since
        // Bundle.getBoolean defaults to false.
        return metaData != null && metaData.getBoolean("DebugMode");
    }

    /**
     * 32为GooglePlay 33为亚马逊
     */
    public static int getPlatformCode(Context context) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt yields 0 for a missing PlatformCode, so having no meta-data and having no
        // key both give 0.
        return metaData == null ? 0 : metaData.getInt("PlatformCode");
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no application meta-data, and callers
            // treat that the same as a failed lookup.
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fluent options for init. Each setter stores its value and returns the same Builder so calls
     * can chain. Options left unset keep Java defaults: false, 0 or null.
     */
    public static class Builder {
        private Context context;
        private Application application;
        private boolean alphaTest;
        private int appPlatform;
        private int appStoreCode;
        private boolean checkNetwork;
        private boolean needShowNetwrokCheckingProgress;
        private boolean debugMode;
        private boolean needDataSync;
        private boolean needIAP;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder alphaTest(boolean alphaTest) {
            this.alphaTest = alphaTest;
            return this;
        }

        public Builder appPlatform(int appPlatform) {
            this.appPlatform = appPlatform;
            return this;
        }

        public Builder appStoreCode(int appStoreCode) {
            this.appStoreCode = appStoreCode;
            return this;
        }

        public Builder checkNetwork(boolean checkNetwork) {
            this.checkNetwork = checkNetwork;
            return this;
        }

        public Builder needShowNetwrokCheckingProgress(boolean needShowNetwrokCheckingProgress) {
            this.needShowNetwrokCheckingProgress = needShowNetwrokCheckingProgress;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder needDataSync(boolean needDataSync) {
            this.needDataSync = needDataSync;
            return this;
        }

        public Builder needIAP(boolean needIAP) {
            this.needIAP = needIAP;
            return this;
        }
    }
}
