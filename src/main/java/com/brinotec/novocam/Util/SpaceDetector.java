/*
 * Polls the free space on the volume that holds a given file and runs a callback once it drops
 * under 300 MB. start checks once right away, then queues a delayed message. Each message checks
 * again and either queues the next one or runs the callback and stops polling. stop only sets a
 * flag, so a message already queued still arrives but returns without checking.
 */
package com.brinotec.novocam.Util;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.brinotec.novocam.App;

import java.io.File;

public class SpaceDetector extends Handler {
    public static final boolean DEBUG = App.DEBUG;
    private static int WHAT = 0;
    private static int MIN_SPACE_MB = 300;

    public static final String TAG = SpaceDetector.class.getSimpleName();
    private long mDelay = 1000;
    private File mTarget;
    private Runnable mRunnable;
    /** флаг остановки проверки */
    private boolean stop = true;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (WHAT == msg.what) checkFreeSpace();
    }

    public boolean start(File file, Runnable ifMinSpace, long delay_sec){
        stop = false;
        mTarget = file;
        mRunnable = ifMinSpace;
        // The delay arrives in seconds and is kept in milliseconds: 5 becomes 5000.
        mDelay = delay_sec * 1000;

        if (isAvailableFreeSpace()) {
            // A check still queued from an earlier start is dropped, so one chain polls.
            removeMessages(WHAT);
            sendEmptyMessageDelayed(WHAT, mDelay);
            return true;
        }
        // Already under the limit: nothing is queued and the callback is not run.
        return false;
    }

    public void stop() {
        stop = true;
    }

    private void checkFreeSpace(){
        if(stop){
            if (DEBUG) Log.v(TAG, "stop");
            return;
        }

        if (!isAvailableFreeSpace()){
            if (DEBUG) Log.v(TAG, "low disk storage space, will stop recording");
            // No new message is queued after this, so the callback runs once per start.
            mRunnable.run();
        } else {
            sendEmptyMessageDelayed(WHAT, mDelay);
        }
    }

    /** проверяет, хватает ли доступного пространства для создания файлов */
    private boolean isAvailableFreeSpace() {
        float availableSpace = getFreeSpace();

        if (availableSpace < MIN_SPACE_MB) {
            return false;
        }
        return true;
    }

    private float getFreeSpace() {
        StatFs stat = new StatFs(mTarget.getAbsolutePath());

        // Both factors are widened to long before multiplying, so large volumes don't overflow an
        // int. For example, 4096-byte blocks times 76800 free blocks is 314572800 bytes, which
        // divided by 1048576 is exactly 300 MB and so still passes.
        long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        float megAvailable = bytesAvailable / 1048576f;
        if (DEBUG) Log.v(TAG,"path="+mTarget.getAbsolutePath()+", space="+megAvailable);

        return megAvailable;
    }
}
