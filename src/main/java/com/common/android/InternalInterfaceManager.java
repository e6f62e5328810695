/*
 * Lazily created shared holder of a Context and a rate-us-dialog flag, which is set through its
 * setter.
 */
package com.common.android;

import android.content.Context;

public class InternalInterfaceManager {
    private static InternalInterfaceManager instance;
    private Context mContext;
    private boolean needRateUsDlg;

    private InternalInterfaceManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept, because later calls return the existing instance and
     * ignore their argument.
     */
    public static InternalInterfaceManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternalInterfaceManager(context);
        }
        return instance;
    }

    public void setNeedRateUsDlg(boolean needRateUsDlg) {
        this.needRateUsDlg = needRateUsDlg;
    }
}
