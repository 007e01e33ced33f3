/*
 * Bound Android service that owns a CameraServer for its whole lifetime: onCreate initializes the
 * camera and registers the service as its record callback, and onDestroy releases the camera.
 * Clients bind, obtain the service object through CameraBinder and reach the camera through the
 * public mCameraServer field. Recording events drive foreground state: onRecordStart posts a
 * notification and moves the service to the foreground, and onRecordStop leaves the foreground and
 * cancels the notification. If the app's task is removed while nothing is recording, the camera is
 * released early. The device and frame listener callbacks have empty bodies.
 */
package com.brinotec.novocam.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quadeto.hidextlib.DeviceListener;
import com.quadeto.hidextlib.FrameListener;
import com.brinotec.novocam.App;
import com.brinotec.novocam.Camera.CameraServer;
import com.brinotec.novocam.Camera.ICameraRecordCallback;
import com.brinotec.novocam.R;
import com.brinotec.novocam.View.Activity.SplashActivity;

import java.nio.ByteBuffer;

public class CameraService extends Service implements ICameraRecordCallback,
        DeviceListener, FrameListener
{
    public static final boolean DEBUG = App.DEBUG;
    public static final String TAG = CameraService.class.getSimpleName();
    /**
     * Channel id used both to create the notification channel and to build notifications on API 26
     * and above.
     */
    private static final String CHANNEL_ID = "7821";
    /**
     * Created during construction with this service as its argument, before onCreate has run.
     */
    public  CameraServer mCameraServer = new CameraServer(this);
    private NotificationManager mNotificationManager;
    private final IBinder mBinder = new CameraBinder();
    /**
     * A string resource id reused as the notification id. startForeground gets the same value, so
     * both calls address one notification.
     */
    private static final int NOTIFICATION = R.string.app_name;

    public CameraService() {
        if (DEBUG) Log.v(TAG, "constructor");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (DEBUG) Log.v(TAG, "onTaskRemoved");
        // Releasing only when idle keeps a recording running after the user swipes the app away.
        if (!mCameraServer.isRecording()){
            mCameraServer.ReleaseCamera();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        if (DEBUG) Log.v(TAG, "onCreate");
        super.onCreate();
        mCameraServer.InitCamera();
        // Registering the callback lets CameraServer report record start and stop back to this
        // service.
        mCameraServer.setRecordCallback(this);
        // This reference is nulled by onRecordStop, and showNotification fetches it again, so each
        // recording gets a fresh manager.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.v(TAG, "onDestroy");
        mCameraServer.ReleaseCamera();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Log.v(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG) Log.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRecordStart() {
        showNotification(getString(R.string.app_name));
    }

    @Override
    public void onRecordStop() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION);
            // Nulling the reference makes a second stop skip the cancel. showNotification sets it
            // again for the next recording.
            mNotificationManager = null;
        }
    }

    private void showNotification(CharSequence text) {
        if (DEBUG) Log.v(TAG, "showNotification:" + text);
        // On API 26 and above a notification needs its channel to exist first. Creating a channel
        // with an existing id again is allowed.
        createNotificationChannelIfNeeded();

        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder;
        // Below API 26 channels do not exist, so the builder is created without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.ic_service)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.app_name))
                .setContentText("recording")
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE)
                );

        // startForeground posts the notification under the same id as NOTIFICATION, so the notify
        // call below replaces it instead of adding a second one.
        startForeground(R.string.app_name, builder.build());

        mNotificationManager.notify(NOTIFICATION, builder.build());
    }

    /**
     * Does nothing below API 26.
     */
    private void createNotificationChannelIfNeeded() {
        final String name = "CAMERA";
        String description = "Channel for Camera service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Local binder that hands back the live service object, so it is usable only by clients in the
     * same process.
     */
    public class CameraBinder extends Binder{
        public CameraService getService(){
            return CameraService.this;
        }
    }

    @Override
    public void OnAttached(Integer deviceID) {

    }

    @Override
    public void OnDetached(Integer deviceID) {

    }

    @Override
    public void OnFrameAvailable(Integer deviceID, ByteBuffer frame) {

    }

    @Override
    public void OnPermission(Integer deviceId, Boolean permissionStatus){}
}
