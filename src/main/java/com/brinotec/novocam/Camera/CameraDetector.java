/*
 * Lists the attached USB cameras that match the app's device filter and asks for USB permission
 * for a chosen one, both through a USBMonitor supplied by the caller.
 */
package com.brinotec.novocam.Camera;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.brinotec.novocam.R;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.util.List;

public class CameraDetector {

    protected USBMonitor mUSBMonitor;

    public CameraDetector(USBMonitor usb){
        mUSBMonitor = usb;
    }

    public List<UsbDevice> getCameraList(Context context){
        List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(context, R.xml.device_filter);
        // Only the first filter in the resource is used, so the resource must define at least one.
        return mUSBMonitor.getDeviceList(filter.get(0));
    }

    public void getPermission(UsbDevice dev){
        boolean perm = mUSBMonitor.hasPermission(dev);
        if(!perm)
            mUSBMonitor.requestPermission(dev);
    }

}
