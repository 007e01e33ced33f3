/*
 * Wraps a USB camera behind ICameraManage and routes USB device events, preview, recording and
 * photos to a CameraManager. InitCamera must run first: it creates and registers the USBMonitor,
 * whose listener asks for permission when a device is attached, opens a fresh CameraManager and
 * starts its preview on connect, and closes the camera on detach. Preview, recording and photo
 * calls first pass through checkCamera, which refuses when no device is connected and, unless
 * silenced, shows a connect message. Recording starts space and battery detectors that call
 * stopRec when they fire, and each stop path unregisters them. The attached view and client
 * callback fall back to empty objects when set to null.
 */
package com.brinotec.novocam.Camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;

import androidx.core.util.Pair;

import com.quadeto.hidextlib.HIDEXT;
import com.brinotec.novocam.App;
import com.brinotec.novocam.Data.CustomException.LowPowerException;
import com.brinotec.novocam.Data.CustomException.LowSpaceException;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.BatteryDetector;
import com.brinotec.novocam.Util.InfoMessage;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.Util.SpaceDetector;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Manages the USB camera<br/>
 * Handles USB device events, preview, recording and taking photos<br/>
 */
public class CameraServer implements ICameraManage {

    public static final boolean DEBUG = App.DEBUG;
    public static final String TAG = CameraServer.class.getSimpleName();

    /**
     * Null until InitCamera; every InitCamera builds a new monitor, so checkUsbPermission,
     * updateDeviceStatus and ReleaseCamera need it to have run first.
     */
    protected USBMonitor mUSBMonitor;
    /**
     * Replaced by a new instance on each device connection; the initial instance lets the
     * delegating getters and setters run before any camera is opened.
     */
    protected CameraManager mCameraManager = new CameraManager();
    protected ICameraClientCallback mCameraClientCallback = ICameraClientCallback.EMPTY;
    protected AttachedView mAttachedView = EMPTY_VIEW;
    protected ICameraRecordCallback mRecordCallback = ICameraRecordCallback.EMPTY;
    /**
     * Both detectors run only while recording: started in startRec and stopped through
     * unregisterDetectors or when a start is refused.
     */
    private SpaceDetector mSpaceDetector = new SpaceDetector();
    private BatteryDetector mBatteryDetector = new BatteryDetector();

    /**
     * Created in InitCamera and released in ReleaseCamera; it plays the shutter sound for photos
     * and the record sound at both start and stop.
     */
    protected AudioHelper audioHelper;
    private Context mContext;

    public CameraServer(Context context) {
        mContext = context;
    }

    public void setRecordCallback(ICameraRecordCallback recordCallback) {
        mRecordCallback = recordCallback;
    }

    public boolean checkUsbPermission() {
        return mUSBMonitor.checkUSB();
    }

    /**
     * Takes any device count above zero as connected and reports that state again to the client
     * callback.
     */
    public void updateDeviceStatus(){
        if (mUSBMonitor.getDeviceCount() > 0) {
            mCameraClientCallback.onConnect();
        } else {
            mCameraClientCallback.onDisconnect();
        }
    }

    /**
     * A null view resets to EMPTY_VIEW and detaches the preview; stopPreview checks silently, so
     * this shows no message even when no camera is connected.
     */
    public void setAttachedView(AttachedView view) {
        if (view != null) {
            mAttachedView = view;
        } else {
            mAttachedView = EMPTY_VIEW;
            stopPreview();
        }
    }

    public void setCameraClientCallback(ICameraClientCallback callback) {
        if (callback != null) {
            mCameraClientCallback = callback;
        } else {
            mCameraClientCallback = ICameraClientCallback.EMPTY;
        }
    }

    /**
     * Creates the USB monitor with the device filter, registers it and sets up the audio helper
     */
    public void InitCamera() {
        if(DEBUG) Log.v(TAG, "InitCamera");

        // The listener is a field initializer, so it is already built by the time the constructor
        // finishes and this line runs.
        mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
        // Only devices that match the filters in the device_filter XML resource are reported to
        // the listener.
        final List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
        mUSBMonitor.setDeviceFilter(filters);
        mUSBMonitor.register(); // register the necessary for receiving USB device intent
        audioHelper = new AudioHelper(mContext);
    }

    /**
     * Disconnection of the camera, unregistration of the receiver, etc.<br/>
     */
    public void ReleaseCamera() {
        if(DEBUG) Log.v(TAG, "ReleaseCamera");
        // The camera is closed and any recording stopped before the monitor is torn down.
        switchOFFCamera();
        mUSBMonitor.unregister();
        mUSBMonitor.destroy();
        audioHelper.release();
    }

    @Override
    public boolean startPreview() {
        if (!checkCamera(false)) return false;
        // With no view attached, the empty view hands over a new off-screen surface.
        mCameraManager.addSurface(mAttachedView.getSurface());
        return true;
    }

    @Override
    public boolean stopPreview() {
        if(DEBUG) Log.v(TAG, "stopPreview");

        if (!checkCamera(true)) return false;
        mCameraManager.removeSurface();
        return true;
    }

    @Override
    public boolean startRec(boolean isVoice) throws LowSpaceException, LowPowerException {
        if (!checkCamera(false)) return false;
       // Handed to both detectors, so low space or low battery ends the recording through the
       // normal stopRec path.
       Runnable stopRecordingTask = new Runnable() {
            @Override
            public void run() {
                stopRec();
            }
        };

        boolean isFreeSpace = mSpaceDetector.start(new File(MainSettings.get().getVideoFolderPath()), stopRecordingTask, 10L);
        boolean isAvailablePower = mBatteryDetector.start(mContext, stopRecordingTask);
        // Both detectors are started before either result is checked; an exception here comes
        // before recording starts, so onRecordStart is not called. A refused start stops the
        // space detector and the battery detector that is still registered.
        if (!isFreeSpace || !isAvailablePower) {
            mSpaceDetector.stop();
            if (isAvailablePower) mBatteryDetector.stop();
        }
        if (!isFreeSpace)
            throw new LowSpaceException();
        if (!isAvailablePower)
            throw new LowPowerException();

        // The recorder starts only after both checks pass; the record callback and the sound
        // follow it.
        mCameraManager.handleStartRecording(mContext, isVoice);
        mRecordCallback.onRecordStart();
        audioHelper.playRec();
        return true;
    }

    public boolean isRecording(){
        // Uses the non-silent check, so asking this with no camera connected also shows the
        // connect message.
        if (!checkCamera(false)) return false;
        return mCameraManager.isRecording();
    }

    @Override
    public String stopRec() {
        // Without a camera it returns an empty path and notifies no one.
        if (!checkCamera(false)) return "";
        String path = mCameraManager.handleStopRecording();
        mRecordCallback.onRecordStop();
        // Only this path passes the finished file path to the client; stopRecForce does not.
        mCameraClientCallback.onStopRecord(path);
        unregisterDetectors();
        audioHelper.playRec();
        return path;
    }

    public boolean supportsHoldWhiteBalance(){ return mCameraManager.supportsHoldWhiteBalance();}

    public void setHoldWhiteBalance(boolean value){ mCameraManager.setHoldWhiteBalance(value);}

    public boolean isHoldingWhiteBalance() {
        return mCameraManager.isHoldingWhiteBalance();
    }

    /**
     * Stops recording during shutdown without checking the connection or showing a message, and
     * tells only the record callback, not the client. It always returns true, even when nothing
     * was recording.
     */
    private boolean stopRecForce() {
        if (mCameraManager.isRecording()) {
            mCameraManager.handleStopRecording();
            mRecordCallback.onRecordStop();
            unregisterDetectors();
            audioHelper.playRec();
        }
        return true;
    }

    /**
     * An exception from either detector is printed and swallowed; if the space detector throws,
     * the battery detector is not stopped.
     */
    private void unregisterDetectors(){
        try {
            mSpaceDetector.stop();
            mBatteryDetector.stop();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean takePicture() {
        if (!checkCamera(false)) return false;
        mCameraManager.takePhoto(mContext);
        audioHelper.playTakePhoto();
        return  true;
    }

    /**
     * Public form of the check that shows the connect message when it fails.
     */
    public boolean checkCamera(){
        return checkCamera(false);
    }

    @Override
    public boolean changeResolution(Pair<Integer, Integer> size) {
        // No connection check is made here, and the result is always true.
        mCameraManager.resize(size);
        return true;
    }

    @Override
    public boolean changeResolutionAndRestartCamera() {
        // A full restart: the camera is closed and the monitor and audio helper rebuilt; the
        // camera opens again only when the new monitor's listener receives onConnect.
        ReleaseCamera();
        InitCamera();
        return true;
    }

    private boolean checkCamera(boolean isSilence) {
        if(DEBUG) Log.v(TAG, "checkCamera");

        // Both a missing manager and one without a connected device count as no camera.
        if (mCameraManager == null || !mCameraManager.isDeviceConnected()){
            if (!isSilence) App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                    3, App.getResHandler().getString(R.string.msg_check_connect_to_camera));
            return false;
        }

        return true;
    }

    /**
     * The actual operation of the camera when the USB device is selected.<br/>
     * existing USB camera device is released first.<br/>
     */
    private void switchOnCamera(USBMonitor.UsbControlBlock ctrlBlock) {
        if(DEBUG) Log.v(TAG, "switchOnCamera");

        // Ends any recording and closes the previous camera before its manager is replaced.
        switchOFFCamera();
        mCameraManager = new CameraManager();
        try {
            mCameraManager.openCamera(ctrlBlock);
            mCameraManager.startPreviewForRec();
        } catch (IOException e) {
            App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                    3, e.getMessage());
        }
    }

    /**
     * Stops any recording and the preview and closes the camera.<br/>
     */
    private void switchOFFCamera() {
        if(DEBUG) Log.v(TAG, "switchOFFCamera");
        // Recording is stopped before the preview surface is removed and the camera closed.
        stopRecForce();
        if (mCameraManager != null) {
            stopPreview();
            mCameraManager.closeCamera();
        }
    }

    /**
     * Receives USB events from mUSBMonitor; in release builds only onAttach, onConnect, onDettach
     * and onCancel take action.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            if (DEBUG) {
                Log.v(TAG, "OnDeviceConnectListener#onAttach:");
                App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                        2, App.getResHandler().getString(R.string.msg_camera_onattach));
            }
            // Asks the user for USB access; the listener's onConnect or onCancel follows from this
            // request.
            mUSBMonitor.requestPermission(device);
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            if (DEBUG) {
                Log.v(TAG, "OnDeviceConnectListener#onConnect:");
                App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                        2, App.getResHandler().getString(R.string.msg_camera_onconnect));
            }
            // The camera is opened before the client is told, so the client's onConnect sees a
            // camera that is ready.
            switchOnCamera(ctrlBlock);
            mCameraClientCallback.onConnect();

            // A failure to set up the HID extension is printed and ignored; the camera stays open.
            try {
                HIDEXT.Initialize_USBManager(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            // Nothing beyond the debug message happens here; the camera is closed in onDettach.
            if (DEBUG) {
                Log.v(TAG, "OnDeviceConnectListener#onDisconnect:");
                App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                        2, App.getResHandler().getString(R.string.msg_camera_ondisconnect));
            }
        }

        @Override
        public void onDettach(final UsbDevice device) {
            if (DEBUG) {
                Log.v(TAG, "OnDeviceConnectListener#onDettach:");
                App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                        2, App.getResHandler().getString(R.string.msg_camera_ondettach));
            }
            // The client is told first; switchOFFCamera then stops any recording without reporting
            // onStopRecord.
            mCameraClientCallback.onDisconnect();
            switchOFFCamera();
        }

        @Override
        public void onCancel(final UsbDevice device) {
            if (DEBUG) {
                Log.v(TAG, "OnDeviceConnectListener#onCancel:");
                App.getInfoMessage().Show(mAttachedView.getMessageHolder(),
                        2, App.getResHandler().getString(R.string.msg_camera_oncancel));
            }
            mCameraClientCallback.onCancel();
        }
    };

    /**
     * These controls pass straight to whichever manager the latest connection created.
     */
    public void setZoom(int val){
        mCameraManager.setZoom(val);
    }

    public int getZoom(){
        return mCameraManager.getZoom();
    }

    public int getZoomMax(){
        return mCameraManager.getZoomMax();
    }

    public void setWitheBalanceManual(int val){
        mCameraManager.whiteBalance(val);
    }

    public int getWB(){ return mCameraManager.getWB(); }

    public boolean isWBAuto(){return mCameraManager.isWBAuto();}

    public void setWBAuto(boolean isAuto){
        // Switching auto off calls the manager's own method instead of setting a manual value;
        // setWitheBalanceManual sets one.
        if (isAuto) mCameraManager.setAutoWhiteBalance();
        else mCameraManager.setNoAutoWhiteBalance();
    }

    /**
     * Used when no view is attached: it gives a null message holder and builds a new Surface on a
     * new SurfaceTexture on every call.
     */
    private static AttachedView EMPTY_VIEW = new AttachedView(){
        @Override
        public InfoMessage.MessageViewHolder getMessageHolder() {
            return null;
        }

        @Override
        public Surface getSurface() {
            return new Surface(new SurfaceTexture(1));
        }
    };

    /**
     * Gives the server a surface to render the preview on and a holder where it shows user
     * messages.
     */
    public interface AttachedView {

        InfoMessage.MessageViewHolder getMessageHolder();
        Surface getSurface();
    }
}
