package standin;

import android.hardware.usb.UsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native part of UsbDevice's id, which Robolectric leaves at 0: as on Android, a
 * device named /dev/bus/usb/BBB/DDD has the id BBB * 1000 + DDD. Registered for the runs in
 * robolectric.properties.
 */
@Implements(UsbDevice.class)
public class ShadowUsbDeviceId {

    @Implementation
    protected static int native_get_device_id(String name) {
        String[] parts = name.split("/");
        return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }
}
