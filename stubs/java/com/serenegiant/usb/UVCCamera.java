package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

/**
 * Stand-in for the UVC camera device of the USB camera library (not served here; a device is not
 * rebuilt): it holds the open device and the camera's settings, with zoom and white balance kept within its range.
 */
public class UVCCamera {

    private static final int MAX_ZOOM = 200;
    private static final int MAX_WHITE_BALANCE = 6500;

    private UsbDevice mDevice;
    private int mZoom;
    private int mWhiteBalance = 4600;
    private boolean mAutoWhiteBalance = true;
    private boolean mHoldWhiteBalance;

    public void openWithSize(USBMonitor.UsbControlBlock ctrlBlock, int width, int height) {
        mDevice = ctrlBlock.getDevice();
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public String getDeviceName() {
        return mDevice != null ? mDevice.getDeviceName() : null;
    }

    public void updateCameraParams() {
    }

    public void setPreviewDisplay(Surface surface) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void stopCapture() {
    }

    public void close() {
        mDevice = null;
    }

    public void destroy() {
        close();
    }

    public void setZoomWithoutPercent(int zoom) {
        mZoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
    }

    public int getZoom() {
        return mZoom;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    /** Raw value, 0 to getMaxWhiteBalance(). */
    public int getWhiteBlance() {
        return mWhiteBalance;
    }

    public int getMaxWhiteBalance() {
        return MAX_WHITE_BALANCE;
    }

    /** Takes a percentage of the range. */
    public void setWhiteBlance(int percent) {
        mWhiteBalance = Math.max(0, Math.min(100, percent)) * MAX_WHITE_BALANCE / 100;
    }

    public boolean getAutoWhiteBlance() {
        return mAutoWhiteBalance;
    }

    public void setAutoWhiteBlance(boolean auto) {
        mAutoWhiteBalance = auto;
    }

    public boolean supportsHoldWhiteBalance() {
        return true;
    }

    public void setHoldWhiteBalance(boolean hold) {
        mHoldWhiteBalance = hold;
    }

    public boolean isHoldingWhiteBalance() {
        return mHoldWhiteBalance;
    }
}
