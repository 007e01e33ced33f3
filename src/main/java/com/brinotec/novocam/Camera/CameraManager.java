/*
 * Drives a UVC USB camera through a RendererHolder that copies each camera frame to an on-screen
 * preview surface, an encoder input surface and still captures. The constructor builds the
 * renderer at the configured size; openCamera connects the device, and startPreviewForRec points
 * the camera output at the renderer's input surface while addSurface and removeSurface attach or
 * detach one view. handleStartRecording builds a muxer with a surface video encoder and an
 * optional audio encoder; the encoder listener attaches the encoder input surface once prepared
 * and detaches it when stopped, and onFrameAvailable wakes the encoder. mMuxer serves as the
 * recording flag; zoom and white balance calls go straight to the camera.
 */
package com.brinotec.novocam.Camera;

import android.content.Context;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.core.util.Pair;

import com.quadeto.hidextlib.HIDEXT;
import com.brinotec.novocam.App;
import com.brinotec.novocam.Util.FilesUtil;
import com.brinotec.novocam.Util.MainSettings;
import com.serenegiant.encoder.MediaAudioEncoder;
import com.serenegiant.encoder.MediaEncoder;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.encoder.MediaSurfaceEncoder;
import com.serenegiant.glutils.RenderHolderCallback;
import com.serenegiant.glutils.RendererHolder;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.utils.FileUtils;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class CameraManager {

    private static final boolean DEBUG = App.DEBUG;
    public static final String TAG = CameraManager.class.getSimpleName();
    /**
     * Created in the constructor and set to null by closeCamera, so addSurface, removeSurface,
     * takePhoto, resize and startPreviewForRec need a manager that has not been closed.
     */
    private RendererHolder mRendererHolder;
    private final UVCCamera camera = new UVCCamera();
    /**
     * Non-null from the start of handleStartRecording until handleStopRecording; while set, a
     * further start is ignored.
     */
    private MediaMuxerWrapper mMuxer;
    /**
     * The single view surface attached via addSurface, null when none is attached.
     */
    private Surface mSurface;
    /**
     * The surface the camera currently draws into, kept so stopPreview can release it.
     */
    private Surface mSaveSurface;
    private MediaSurfaceEncoder mVideoEncoder;
    /**
     * Set true when any encoder is prepared and false when the video encoder stops.
     */
    private boolean mIsRecording;
    /**
     * Renderer keys are the surfaces' hash codes; both ids are reset to -1 when their surface is
     * removed.
     */
    private int mEncoderSurfaceId;
    private int mPreviewSurfaceId;

    public CameraManager() {
        if (DEBUG) Log.d(TAG, "constructor");
        // The renderer size comes from MainSettings at construction; later size changes go through
        // resize.
        mRendererHolder = new RendererHolder(getWidth(), getHeight(), mRenderHolderCallback);
    }

    public void openCamera(final USBMonitor.UsbControlBlock ctrlBlock) throws IOException {
        if (DEBUG) Log.d(TAG, "openCamera");

        try {
            camera.openWithSize(ctrlBlock, getWidth(), getHeight());
            camera.updateCameraParams();
        } catch (final UnsupportedOperationException e) {
            // Turns the library's unchecked failure into the checked IOException that callers of
            // openCamera already handle.
            throw new IOException("Can't open camera");
        }
    }

    public boolean isDeviceConnected(){
        return camera.getDevice() != null;
    }

    /**
     * close and release UVCCamera
     */
    public void closeCamera() {
        if (DEBUG) Log.d(TAG, "closeCamera");
        camera.close();
        camera.destroy();

        stopPreview();
        // The renderer is not rebuilt, so closeCamera ends this manager's use.
        if(mRendererHolder != null) {
            mRendererHolder.release();
            mRendererHolder = null;
        }

        // The HID library teardown may throw; the error is printed and swallowed so closing still
        // finishes.
        try {
            HIDEXT.DeInitHID();
            HIDEXT.DeInitialize_USBManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startPreview(Surface preview){
        if (DEBUG) Log.d(TAG, "startPreview");

        mSaveSurface = preview;
        previewOn();
    }

    public void addSurface(Surface preview){
        if (DEBUG) Log.d(TAG, "addSurface");

        // Only one view surface at a time; a second call is ignored until removeSurface clears
        // mSurface.
        if(mSurface != null)
            return;

        // The same id is what removeSurface later passes to the renderer.
        mPreviewSurfaceId = preview.hashCode();
        mRendererHolder.addSurface(mPreviewSurfaceId, preview, false);
        mSurface = preview;
    }

    public void removeSurface(){
        if (DEBUG) Log.d(TAG, "removeSurface");

        mRendererHolder.removeSurface(mPreviewSurfaceId);
        if(mSurface != null){
            // Paints the surface black before releasing it, so the last camera frame is not left
            // showing on it.
            clearSurface(mSurface);
            mSurface.release();
            if (DEBUG) Log.d(TAG, " mSurface.release()");
            mPreviewSurfaceId = -1;
            mSurface = null;
        }
    }

    public void startPreviewForRec(){
        if (DEBUG) Log.d(TAG, "startPreviewForRec");

        // The camera draws into the renderer's own input surface, from which the renderer copies
        // to the view, the encoder and still captures.
        startPreview(mRendererHolder.getSurface());
    }

    /**
     * stop camera preview
     */
    public void stopPreview() {
        if (DEBUG) Log.d(TAG, "stopPreview");

        camera.stopPreview();

        // On the recording path this releases the renderer's input surface.
        if (mSaveSurface != null) {
            mSaveSurface.release();
        }
    }

    private void previewOn(){
        if (DEBUG) Log.d(TAG, "previewOn");

        // The display surface is set before the preview starts.
        camera.setPreviewDisplay(mSaveSurface);
        camera.startPreview();
    }

    /**
     * capture still image
     */
    public void takePhoto(Context context){

        String pathCapture;

        // From API 29 the photo gets a MediaStore entry whose real path is used; older versions
        // write a timestamped .jpg into the configured photo folder.
        if(Build.VERSION.SDK_INT >= 29){
            Uri capture = FilesUtil.createMediaStore(context, FileUtils.getDateTimeString(), FilesUtil.TypeFile.PHOTO);

            pathCapture = FilesUtil.getRealPathFromUri(context, capture);
        }
        else {
            pathCapture = MediaMuxerWrapper.getCaptureFilePath(MainSettings.get().getPhotoFolderPath(), ".jpg").toString();
        }

        // The still is taken from the renderer's frames, not from a separate camera capture.
        mRendererHolder.captureStill(pathCapture);
    }

    /**
     * callback from RendererHolder
     */
    private final RenderHolderCallback mRenderHolderCallback
            = new RenderHolderCallback() {

        @Override
        public void onCreate(final Surface surface) {
            if (DEBUG) Log.d(TAG, "RenderHolderCallback -> onCreate");
        }

        @Override
        public void onFrameAvailable() {
            // mVideoEncoder is null unless recording; errors are printed and swallowed so the
            // renderer's frame loop keeps running.
            if (mVideoEncoder != null) {
                try {
                    mVideoEncoder.frameAvailableSoon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDestroy() {
            if (DEBUG) Log.d(TAG, "RenderHolderCallback -> onDestroy");
        }
    };

    /**
     * callback listener from MediaEncoder / MediaMuxerWrapper
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener
            = new MediaEncoder.MediaEncoderListener() {

        /**
         * call when MediaMuxerWrapper#prepare finished
         */
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (DEBUG) Log.d(TAG, "onPrepared:encoder=" + encoder);
            mIsRecording = true;

            // Only the video encoder has an input surface; a prepared audio encoder just sets the
            // recording flag.
            if (encoder instanceof MediaSurfaceEncoder) {
                try {
                    mVideoEncoder = (MediaSurfaceEncoder) encoder;
                    final Surface encoderSurface = mVideoEncoder.getInputSurface();
                    mEncoderSurfaceId = encoderSurface.hashCode();
                    // From here the renderer also draws each frame into the encoder's input
                    // surface.
                    mRendererHolder.addSurface(mEncoderSurfaceId, encoderSurface, true);
                } catch (final Exception e) {
                    Log.e(TAG, "onPrepared:", e);
                }
            }
        }

        /**
         * call when an encoder has stopped; only the video encoder is handled here
         */
        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (DEBUG) Log.v(TAG, "onStopped:encoder=" + encoder);
            if (encoder instanceof MediaSurfaceEncoder) {
                try {
                    mIsRecording = false;
                    // The id is -1 after a removal, so a repeated stop callback skips the renderer
                    // call.
                    if (mEncoderSurfaceId > 0) {
                        try {
                            mRendererHolder.removeSurface(mEncoderSurfaceId);
                        } catch (final Exception e) {
                            Log.w(TAG, e);
                        }
                    }
                    mEncoderSurfaceId = -1;
                    if (camera != null) {
                        camera.stopCapture();
                    }
                    mVideoEncoder = null;

                    // The output path is only logged here; handleStopRecording returns the muxer's
                    // path to callers.
                    String outputPath = encoder.getOutputPath();
                    Log.v(TAG, "file paht = " +outputPath);

                } catch (final Exception e) {
                    Log.e(TAG, "onPrepared:", e);
                }
            }
        }
    };

    private int getWidth(){
        return MainSettings.get().getWidth();
    }
    private int getHeight(){
        return MainSettings.get().getHeight();
    }
    private int getWidthPreview(){
        return  MainSettings.get().getWidthPreview();
    }
    private int getHeightPreview(){
        return  MainSettings.get().getHeightPreview();
    }

    /**
     * start recording
     */
    public void handleStartRecording(Context context, boolean usesMic) {
        if (DEBUG) Log.d(TAG, "handleStartRecording:");
        try {
            // A non-null muxer means a recording is already running, so the call returns without
            // starting another.
            if ((camera == null)
                    || (mMuxer != null)) return;

            String path = "";

            // From API 29 the muxer gets the real path of a new MediaStore video entry; older
            // versions pass the configured video folder.
            if(Build.VERSION.SDK_INT >= 29){
                Uri capture = FilesUtil.createMediaStore(context, FileUtils.getDateTimeString(), FilesUtil.TypeFile.VIDEO);

                path = FilesUtil.getRealPathFromUri(context, capture);
            }
            else {
                path = MainSettings.get().getVideoFolderPath();
            }

            Log.d(TAG, " path: "+ path);

            mMuxer = new MediaMuxerWrapper(path, ".mp4");
            // Both encoders are built with the muxer and the shared listener, whose onPrepared
            // then attaches the video surface.
            MediaSurfaceEncoder videoEncoder = new MediaSurfaceEncoder(mMuxer, getWidth(), getHeight(), mMediaEncoderListener);
            if (usesMic) {
                MediaAudioEncoder audioEncoder = new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
            }
            // prepare() comes before startRecording(); the listener's comment ties onPrepared to
            // prepare finishing.
            mMuxer.prepare();
            mMuxer.startRecording();
        } catch (final IOException e) {
            Log.e(TAG, "startCapture:", e);
            // No recording runs, so the next start may begin one.
            mMuxer = null;
        }
    }

    /**
     * stop recording and return the output path
     */
    public String handleStopRecording() {
        if (DEBUG) Log.d(TAG, "handleStopRecording:mMuxer=" + mMuxer);

        String outputPath = "";
        // With no recording running, the empty string is returned.
        if (mMuxer != null) {
            if (camera != null) {
                camera.stopCapture();
            }
            // Stopped at least once, also when the encoders have not started the muxer yet.
            do {
                mMuxer.stopRecording();
                // The path is read after each stop, so the value after the final stop is returned.
                outputPath = mMuxer.getOutputPath();
            } while(mMuxer.isStarted());
            // Clearing the muxer makes isRecording false and lets the next start run.
            mMuxer = null;
        }
        return outputPath;
    }


    /**
     * True from the start call until the stop call, also before any encoder is prepared.
     */
    public boolean isRecording() {
        return mMuxer != null;
    }

    /**
     * clear the given surface to black
     */
    private void clearSurface(final Surface tex) {
        // Builds a throwaway EGL display, context and window surface only to clear the given
        // surface, and tears all of them down at the end.
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(dpy, null);
        final int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,      // placeholder for recordable [@-3]
                EGL10.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] numConfigs = new int[1];
        // Only the first matching config is asked for and used.
        egl.eglChooseConfig(dpy, attribList, configs, configs.length,
                numConfigs);
        final EGLConfig config = configs[0];
        final EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        });
        final EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, tex,
                new int[]{
                        EGL10.EGL_NONE
                });
        // The context is made current, the colour buffer cleared to opaque black and swapped onto
        // the surface before teardown.
        egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(dpy, eglSurface);
        egl.eglDestroySurface(dpy, eglSurface);
        // The context is unbound before it is destroyed and the display terminated.
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(dpy, context);
        egl.eglTerminate(dpy);
    }

    public void resize(Pair<Integer, Integer> sizeScreen){
        // The pair's first value is the width and its second the height.
        mRendererHolder.resize(sizeScreen.first, sizeScreen.second);
    }

    public boolean supportsHoldWhiteBalance (){
        return camera.supportsHoldWhiteBalance();
    }

    public void setHoldWhiteBalance(boolean hold){
        camera.setHoldWhiteBalance(hold);
    }

    public boolean isHoldingWhiteBalance (){
        return camera.isHoldingWhiteBalance();
    }

    public void setZoom(int zoom){
        // Sets the camera's raw zoom value, whose upper end getZoomMax reports.
        camera.setZoomWithoutPercent(zoom);
    }

    public int getZoom(){
        return camera.getZoom();
    }

    public int getZoomMax(){
        return camera.getMaxZoom();
    }

    public int getWB() {
        int wbVal = 0;
        try{
            // Scales the current value to a percentage of the maximum with integer division, e.g.
            // value 2800 with max 6500 gives 280000 / 6500 = 43; any exception, such as a zero
            // maximum, yields 0.
            wbVal = 100 * camera.getWhiteBlance() / camera.getMaxWhiteBalance();
        }
        catch (Exception e){
            wbVal = 0;
        }
        return wbVal;
    }

    public void whiteBalance(int percent){
        // Auto mode is left before the value is written; the argument reaches the camera
        // unchanged.
        setNoAutoWhiteBalance();
        camera.setWhiteBlance(percent);
    }

    public void setAutoWhiteBalance(){
        // Writes the control only when the auto state differs from the one wanted.
        if (!(camera.getAutoWhiteBlance()))
            camera.setAutoWhiteBlance(true);
    }

    public void setNoAutoWhiteBalance(){
        if (camera.getAutoWhiteBlance())
            camera.setAutoWhiteBlance(false);
    }

    public boolean isWBAuto(){
        return camera.getAutoWhiteBlance();
    }
}
