/*
 * Declares the camera operations the app drives (preview, recording, photos and resolution
 * changes), each returning whether it was carried out. Only startRec throws, reporting low storage
 * or low battery before recording begins. EMPTY refuses every call, returning false or an empty
 * path, and logs the call when DEBUG is on, except changeResolutionAndRestartCamera, which logs
 * nothing.
 */
package com.brinotec.novocam.Camera;

import android.util.Log;

import androidx.core.util.Pair;

import com.brinotec.novocam.App;
import com.brinotec.novocam.Data.CustomException.LowPowerException;
import com.brinotec.novocam.Data.CustomException.LowSpaceException;

public interface ICameraManage {

    String TAG = ICameraManage.class.getSimpleName();
    boolean DEBUG = App.DEBUG;

    boolean startPreview();
    boolean stopPreview();
    boolean startRec(boolean isVoice) throws LowSpaceException, LowPowerException;
    String stopRec();
    boolean takePicture();
    boolean changeResolution(Pair<Integer,Integer> size);
    boolean changeResolutionAndRestartCamera();

    ICameraManage EMPTY = new ICameraManage(){

        @Override
        public boolean startPreview() {
            if (DEBUG) Log.v(TAG, "empty startPreview");
            return false;
        }

        @Override
        public boolean stopPreview() {
            if (DEBUG) Log.v(TAG, "empty stopPreview");
            return false;
        }

        @Override
        public boolean startRec(boolean type) {
            if (DEBUG) Log.v(TAG, "empty startRec");
            return false;
        }

        @Override
        public String stopRec() {
            if (DEBUG) Log.v(TAG, "empty stopRec");
            return "";
        }

        @Override
        public boolean takePicture() {
            if (DEBUG) Log.v(TAG, "empty takePicture");
            return false;
        }

        @Override
        public boolean changeResolution(Pair<Integer, Integer> size) {
            if (DEBUG) Log.v(TAG, "empty changeResolution");
            return false;
        }

        @Override
        public boolean changeResolutionAndRestartCamera() {
            return false;
        }

    };
}
