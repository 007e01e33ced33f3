/*
 * Application subclass that keeps process-wide helpers in static fields, reached through static
 * getters. InfoMessage and HandlerApp exist from class load, while FileHandler and ResHandler are
 * built in onCreate with the application context, so their getters return null until onCreate has
 * run.
 */
package com.brinotec.novocam;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brinotec.novocam.Util.FileHandler;
import com.brinotec.novocam.Util.HandlerApp;
import com.brinotec.novocam.Util.InfoMessage;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.Util.ResHandler;

public class App extends Application {

    public static final boolean DEBUG = BuildConfig.DEBUG;
    private static FileHandler mFileHandler;
    private static ResHandler mResHandler;
    private static InfoMessage mInfoMessage = new InfoMessage();
    private static HandlerApp mHandlerApp = new HandlerApp();

    public static InfoMessage getInfoMessage(){return mInfoMessage;}
    public static HandlerApp getHandlerApp(){return mHandlerApp;}
    public static FileHandler getFileHandler(){return mFileHandler;}
    public static ResHandler getResHandler(){return mResHandler;}

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance();
        mFileHandler = new FileHandler(this);
        mResHandler = new ResHandler(this);
        // Settings are initialised only after both handlers exist.
        MainSettings.init(this);
    }
}
