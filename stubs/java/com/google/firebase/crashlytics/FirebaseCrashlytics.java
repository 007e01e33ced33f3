package com.google.firebase.crashlytics;

/**
 * Stand-in for the crash reporting service's client, which no registry here serves: one instance,
 * reporting nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}
