/*
 * Lets a listener follow recording start and stop; CameraServer calls these around starting and
 * stopping the recorder, and EMPTY only logs each event when DEBUG is on.
 */
package com.brinotec.novocam.Camera;

import android.util.Log;

import com.brinotec.novocam.App;

public interface ICameraRecordCallback {

    String TAG = ICameraRecordCallback.class.getSimpleName();
    boolean DEBUG = App.DEBUG;

    ICameraRecordCallback EMPTY = new ICameraRecordCallback(){

        @Override
        public void onRecordStart() {
            if (DEBUG) Log.v(TAG, "empty onRecordStart");
        }

        @Override
        public void onRecordStop() {
            if (DEBUG) Log.v(TAG, "empty onRecordStop");
        }

    };

    void onRecordStart();
    void onRecordStop();

}
