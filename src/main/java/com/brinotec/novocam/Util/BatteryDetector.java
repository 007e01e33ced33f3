/*
 * Watches battery state and runs a callback whenever the battery is neither charging nor at least
 * 5 percent full. start registers the receiver for plug and battery broadcasts. The sticky battery
 * intent that registerReceiver returns gives an immediate check; if power is already low, start
 * unregisters the receiver and returns false without running the callback. After that, every
 * battery-changed broadcast is checked, and the runnable runs on each low reading until stop is
 * called. stop unregisters through the context saved by start, so start must come first, and a
 * second stop fails because the receiver is no longer registered.
 */
package com.brinotec.novocam.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.util.Pair;

import com.brinotec.novocam.App;

public class BatteryDetector extends BroadcastReceiver {
    public static final boolean DEBUG = App.DEBUG;
    public static final String TAG = BatteryDetector.class.getSimpleName();

    /**
     * Percentage threshold; a reading of exactly 5 still counts as enough power.
     */
    private static int MIN_POWER_LEVEL = 5;
    private Context mContext;
    private Runnable mRunnable;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the battery broadcast carries status and level; a plug change is followed by one.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) checkPowerLevel(intent);
    }

    public boolean start(Context context, Runnable runnable){
        if (DEBUG) Log.v(TAG, TAG +" start");
        this.mContext = context;
        this.mRunnable = runnable;
        // The return value is the current sticky battery intent, checked here at once instead of
        // waiting for the next broadcast.
        Intent intent = context.registerReceiver(this, loadBatterySection());
        if (isAvailablePower(intent)){
            return true;
        }else{
            // When power is low at start, the receiver is unregistered immediately and the
            // runnable does not run on this path.
            stop();
            return false;
        }
    }

    private void checkPowerLevel(Intent intent) {
        if (isAvailablePower(intent)) {
            if (DEBUG) Log.v(TAG, TAG +" level of power is available");
        } else {
            if (DEBUG) Log.v(TAG, TAG +" level of power is low");
            // Runs on every low reading, so the callback must cope with being called repeatedly.
            mRunnable.run();
        }
    }

    public void stop(){
        // Depends on the context stored by start; called before start, mContext is null and this
        // throws.
        mContext.unregisterReceiver(this);
        if (DEBUG) Log.v(TAG, TAG +" stop");
    }


    //---------------------private methods---------------------

    private IntentFilter loadBatterySection() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return ifilter;
    }

    private boolean isAvailablePower(Intent batteryResult) {
        Pair<Boolean, Integer> pairValue = updateBatteryData(batteryResult);
        // Charging or full overrides the level, so 2 percent while plugged in counts as enough.
        if (pairValue.first) { //if charging
            return true;
        } else {
            return pairValue.second >= MIN_POWER_LEVEL;
        }
    }
    private Pair<Boolean, Integer> updateBatteryData(Intent batteryResult) {
        // Reads the charging status; a missing extra gives -1, which counts as not charging.
        int chargePlug = batteryResult.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = chargePlug == android.os.BatteryManager.BATTERY_STATUS_CHARGING ||
                chargePlug == android.os.BatteryManager.BATTERY_STATUS_FULL;
        if (DEBUG) Log.v(TAG, TAG +" isCharging : " + isCharging);

        int level = batteryResult.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryResult.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
        // Stays 0 when level or scale is missing, so such an intent reads as low power unless the
        // device is charging.
        int pct = 0;

        if (level != -1 && scale != -1) {
            // Example: level 37 on scale 200 gives 0.185 × 100 = 18.5, truncated to 18.
            pct = (int) ((level / (float) scale) * 100.0f);
            if (DEBUG) Log.v(TAG, TAG +" Pct : " + pct + " %");
        }
        return new Pair<>(isCharging, pct);
    }

}
