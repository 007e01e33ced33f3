/*
 * Loads two short sounds into a SoundPool and plays them for photo capture and for recording. The
 * constructor picks the audio stream type, builds the pool and queues both loads; the play methods
 * use the stored sound ids at a fixed volume, and release frees the pool.
 */
package com.brinotec.novocam.Camera;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import com.brinotec.novocam.App;
import com.brinotec.novocam.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class AudioHelper {

    public static final boolean DEBUG = App.DEBUG;
    public static final String TAG = CameraServer.class.getSimpleName();

    private SoundPool mSoundPool;
    private int mSoundPhotoId;
    private int mSoundRecId;

    public AudioHelper(Context context){
        if (DEBUG) Log.d(TAG, "loadShutterSound:");

        // モジュールによってはカメラサウンドを強制的に流すのに必要
        int soundType = 1;
        try {
            final Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            final Field sseField = audioSystemClass.getDeclaredField("STREAM_SYSTEM_ENFORCED");
            // Reads the hidden stream constant by reflection; if the class or field is not there,
            // the fallback value 1 is kept.
            soundType = sseField.getInt(null);
        } catch (final Exception e) {
            // ignore
        }
        release();
        // At most two sounds play at the same time.
        mSoundPool = new SoundPool(2, soundType, 0);
        final AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.camera_click);
        mSoundPhotoId = mSoundPool.load(context, R.raw.camera_click, 1);
        mSoundRecId = mSoundPool.load(context, R.raw.beepbeep, 1);
        try { afd.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    public void playTakePhoto() {
        // Plays once, at one fifth volume on both channels and normal rate; needs the pool from
        // the constructor, which is null after release().
        mSoundPool.play(mSoundPhotoId, 0.2f, 0.2f, 0, 0, 1.0f);
    }

    public void playRec() {
        mSoundPool.play(mSoundRecId, 0.2f, 0.2f, 0, 0, 1.0f);
    }

    public void release() {
        if (mSoundPool != null) {
            try {
                mSoundPool.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Nulling the field makes a second release() do nothing.
            mSoundPool = null;
        }
    }
}
