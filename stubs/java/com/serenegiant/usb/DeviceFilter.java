package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the USB camera library's device filter (not served here): one usb-device entry of a
 * filter XML. A field that the entry leaves out (-1) matches any value; class and subclass match
 * the device's own or one of its interfaces'.
 */
public class DeviceFilter {

    private final int mVendorId;
    private final int mProductId;
    private final int mClass;
    private final int mSubclass;

    public DeviceFilter(int vendorId, int productId, int clazz, int subclass) {
        mVendorId = vendorId;
        mProductId = productId;
        mClass = clazz;
        mSubclass = subclass;
    }

    /** Reads every usb-device entry of the XML resource, in order. */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        try (android.content.res.XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser.getAttributeIntValue(null, "vendor-id", -1),
                            parser.getAttributeIntValue(null, "product-id", -1),
                            parser.getAttributeIntValue(null, "class", -1),
                            parser.getAttributeIntValue(null, "subclass", -1)));
                }
            }
        } catch (Exception e) {
            Log.e("DeviceFilter", "can't read the device filter", e);
        }
        return filters;
    }

    public boolean matches(UsbDevice device) {
        if (mVendorId != -1 && device.getVendorId() != mVendorId) return false;
        if (mProductId != -1 && device.getProductId() != mProductId) return false;
        if (matchesClass(device.getDeviceClass(), device.getDeviceSubclass())) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (matchesClass(device.getInterface(i).getInterfaceClass(), device.getInterface(i).getInterfaceSubclass())) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesClass(int clazz, int subclass) {
        return (mClass == -1 || clazz == mClass) && (mSubclass == -1 || subclass == mSubclass);
    }
}
