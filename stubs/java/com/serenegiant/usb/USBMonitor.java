/*
 * Devices come from UsbManager and pass through the filter list. register hooks mReceiver for
 * attach, detach and permission broadcasts, then reports each matching device that is already
 * attached. requestPermission, or a broadcast granting permission, opens the device into mBlocks,
 * keyed by device name; a device that already has a block reuses it and is reported with createNew
 * false. A detach broadcast removes and reports that device's block, closes it, and then calls
 * onDettach. Broadcasts for devices that no filter matches are dropped, and destroy unregisters
 * and closes every block.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the USB camera library's monitor (not served here), working over Android's
 * UsbManager: reports attached devices that match the filters, asks permission for them, opens
 * them and reports their detach.
 */
public final class USBMonitor {

    public static final String ACTION_USB_PERMISSION = "com.serenegiant.usb.USB_PERMISSION";

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final List<DeviceFilter> mFilters = new ArrayList<>();
    /** Opened devices by device name. */
    private final Map<String, UsbControlBlock> mBlocks = new HashMap<>();
    private boolean mRegistered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public void setDeviceFilter(List<DeviceFilter> filters) {
        mFilters.clear();
        mFilters.addAll(filters);
    }

    /** Listens for attach, detach and permission answers, then reports the devices already attached. */
    public void register() {
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public void unregister() {
        if (!mRegistered) return;
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock block : mBlocks.values()) {
            block.close();
        }
        mBlocks.clear();
    }

    public int getDeviceCount() {
        return getDeviceList().size();
    }

    /** Attached devices that match any filter (every device when there is no filter). */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (isWanted(device)) devices.add(device);
        }
        return devices;
    }

    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (filter == null || filter.matches(device)) devices.add(device);
        }
        return devices;
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && mUsbManager.hasPermission(device);
    }

    /** Opens the device when permission is held, else asks the user; the answer comes as a broadcast. */
    public void requestPermission(UsbDevice device) {
        if (hasPermission(device)) {
            connect(device);
        } else {
            mUsbManager.requestPermission(device,
                    PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0));
        }
    }

    /** True when a matching device is attached with permission; asks permission for the others. */
    public boolean checkUSB() {
        for (UsbDevice device : getDeviceList()) {
            if (hasPermission(device)) return true;
            requestPermission(device);
        }
        return false;
    }

    private boolean isWanted(UsbDevice device) {
        if (mFilters.isEmpty()) return true;
        for (DeviceFilter filter : mFilters) {
            if (filter.matches(device)) return true;
        }
        return false;
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block = mBlocks.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            block = new UsbControlBlock(device, mUsbManager.openDevice(device));
            mBlocks.put(device.getDeviceName(), block);
        }
        mListener.onConnect(device, block, createNew);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !isWanted(device)) return;
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect(device);
                else mListener.onCancel(device);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block = mBlocks.remove(device.getDeviceName());
                if (block != null) {
                    mListener.onDisconnect(device, block);
                    block.close();
                }
                mListener.onDettach(device);
            }
        }
    };

    /** An opened device and its connection. */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }
}
