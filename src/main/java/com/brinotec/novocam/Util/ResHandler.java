package com.brinotec.novocam.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Resources and device facts read through the application context.
 */
public class ResHandler {

    private final Context mContext;

    public ResHandler(Context context) {
        mContext = context;
    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * The name the user gave the device, which needs no permission; the model name if none is set.
     */
    public String getUsername() {
        String name = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }
}
