/*
 * Drives the HIDEXT static API the way a client does. Initialize_USBManager takes a context that
 * is also a DeviceListener and FrameListener, InitHID enables the control calls, InitUVC starts
 * frames, and the DeInit calls undo each step. Every call returns an int status, 0 on success, and
 * values come back through one-element arrays or a FW_Version_Info. The tests pin the negative
 * statuses for calls made out of order, missing arrays and values out of range. The camera device
 * comes from the base class's camera() and is registered with the USB manager shadow.
 */
package com.quadeto.hidextlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.brinotec.novocam.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The HID extension library driven through its public calls, as a caller drives it. */
public class HidextTest extends AppTest {

    /** A caller's context that takes both kinds of events, as the camera service does. */
    static class Caller extends ContextWrapper implements DeviceListener, FrameListener {
        /**
         * Synchronized because listener callbacks add to it while the test thread reads it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Atomic because frame callbacks increment it while the test thread polls it.
         */
        final AtomicInteger frames = new AtomicInteger();

        Caller(Context base) {
            super(base);
        }

        /**
         * Each device event is stored as text with the device id, so a test can match one string.
         */
        public void OnPermission(Integer id, Boolean hasPerm) { events.add("permission " + id + " " + hasPerm); }
        public void OnAttached(Integer id) { events.add("attached " + id); }
        public void OnDetached(Integer id) { events.add("detached " + id); }
        /**
         * Only frames whose buffer has capacity are counted.
         */
        public void OnFrameAvailable(Integer id, ByteBuffer frame) { if (frame.capacity() > 0) frames.incrementAndGet(); }
    }

    /**
     * Registers the camera with or without permission, then initializes with a new Caller; 0 is
     * expected both when permission is held and when it has to be asked for.
     */
    private Caller connect(boolean permission) {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera(), permission);
        Caller caller = new Caller(app);
        assertEquals("permission held or asked", 0, HIDEXT.Initialize_USBManager(caller));
        return caller;
    }

    /**
     * Follows one session: permission check, InitHID, each setter read back through its getter,
     * name and firmware version, the frame stream, then detach and teardown.
     */
    @Test
    public void cameraIsControlledFromInitToDeInit() throws Exception {
        Caller caller = connect(true);
        Boolean[] permission = new Boolean[1];
        assertEquals(0, HIDEXT.Get_DevicePermission_Status(permission));
        assertTrue(permission[0]);
        assertEquals(0, HIDEXT.InitHID());

        int[] value = new int[1];
        assertEquals(0, HIDEXT.SetFlip(1));
        assertEquals(0, HIDEXT.GetFlip(value));
        assertEquals(1, value[0]);
        assertEquals(0, HIDEXT.SetMirror(1));
        assertEquals(0, HIDEXT.GetMirror(value));
        assertEquals(1, value[0]);
        assertEquals(0, HIDEXT.SetAutoMaticFlicker(2));
        assertEquals(0, HIDEXT.GetAutoMaticFlicker(value));
        assertEquals(2, value[0]);
        // InitHID leaves authentication mode at 1 before any explicit set.
        assertEquals(0, HIDEXT.GetAuthenticationMode(value));
        assertEquals("InitHID authenticates", 1, value[0]);
        assertEquals(0, HIDEXT.SetAuthenticationMode(0));
        assertEquals(0, HIDEXT.GetAuthenticationMode(value));
        assertEquals(0, value[0]);
        assertEquals(0, HIDEXT.SetDenoise(15));
        assertEquals(0, HIDEXT.GetDenoise(value));
        assertEquals(15, value[0]);
        for (int effect = 1; effect <= 5; effect++) {
            assertEquals(0, HIDEXT.SetSpecialEffect(effect));
            assertEquals(0, HIDEXT.GetSpecialEffect(value));
            assertEquals(effect, value[0]);
        }
        String[] name = {"Harbour camera 2"};
        assertEquals(0, HIDEXT.SetCameraName(name));
        String[] read = new String[1];
        assertEquals(0, HIDEXT.GetCameraName(read));
        assertEquals("Harbour camera 2", read[0]);
        FW_Version_Info version = new FW_Version_Info();
        assertEquals(0, HIDEXT.GetFirmwareVersion(version));
        assertArrayEquals(new int[]{1, 2, 3, 51},
                new int[]{version.majorVersion, version.minorVersion, version.SDKVersion, version.SVNVersion});

        // After DeInitUVC, 100 ms covers any frame still being delivered, and the count must then
        // stay flat for another 200 ms.
        assertEquals(0, HIDEXT.InitUVC());
        assertFramesKeepComing(caller);
        assertEquals(0, HIDEXT.DeInitUVC());
        Thread.sleep(100);
        int stopped = caller.frames.get();
        Thread.sleep(200);
        assertEquals("no frames after DeInitUVC", stopped, caller.frames.get());

        // The detach broadcast must reach the listener. Afterwards control calls return -3, and
        // once DeInitialize_USBManager has run, Set_DevicePermission returns -1 as it does before
        // initialization.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera()));
        idle();
        assertTrue(caller.events.toString(), caller.events.contains("detached " + camera().getDeviceId()));
        assertEquals("closed on detach", -3, HIDEXT.GetFlip(value));
        assertEquals(0, HIDEXT.DeInitialize_USBManager());
        assertEquals(-1, HIDEXT.Set_DevicePermission());
    }

    /**
     * Polls every 20 ms for up to 3 s until at least three frames beyond the count at entry have
     * arrived, and fails if they haven't.
     */
    private static void assertFramesKeepComing(Caller caller) throws InterruptedException {
        int before = caller.frames.get();
        long until = System.currentTimeMillis() + 3000;
        while (caller.frames.get() < before + 3 && System.currentTimeMillis() < until) Thread.sleep(20);
        assertTrue("frames keep coming", caller.frames.get() >= before + 3);
    }

    /**
     * Refused setters (a null name, and authentication after DeInitHID) must not stop the frames,
     * and DeInitUVC must not return before the frame thread has ended.
     */
    @Test
    public void refusedSettersKeepFramesComingAndDeInitUVCWaitsForTheFrameThread() throws Exception {
        Caller caller = connect(true);
        assertEquals(0, HIDEXT.InitHID());
        assertEquals(0, HIDEXT.InitUVC());
        assertEquals(-2, HIDEXT.SetCameraName(null));
        assertFramesKeepComing(caller);
        assertEquals(0, HIDEXT.DeInitHID());
        assertEquals(-4, HIDEXT.SetAuthenticationMode(1));
        assertFramesKeepComing(caller);

        // Read by reflection while the stream is still running, so the same thread can be checked
        // after DeInitUVC returns.
        Thread frameThread = ReflectionHelpers.getStaticField(HIDEXT.class, "mFrameListenerThread");
        assertEquals(0, HIDEXT.DeInitUVC());
        assertFalse("frame thread ended before the native close", frameThread.isAlive());
    }

    /**
     * Without permission, InitUVC is refused with -79. A grant broadcast under the library's
     * permission action then reaches the listener as a "true" event, after which asking again
     * returns -89.
     */
    @Test
    public void permissionIsAskedAndTheAnswerReachesTheListener() {
        Caller caller = connect(false);
        Boolean[] permission = new Boolean[1];
        assertEquals(0, HIDEXT.Get_DevicePermission_Status(permission));
        assertFalse(permission[0]);
        assertEquals(0, HIDEXT.Set_DevicePermission());
        assertEquals(-79, HIDEXT.InitUVC());

        UsbDevice device = camera();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.quadeto.USB_DEVICE_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertEquals("permission " + device.getDeviceId() + " true", caller.events.get(caller.events.size() - 1));
        assertEquals(-89, HIDEXT.Set_DevicePermission());
    }

    /**
     * A null context gives -2 and no registered device gives -5, and neither leaves a permission
     * receiver behind. Calls before a successful initialization return -1, and control calls after
     * it but before InitHID return -4.
     */
    @Test
    public void callsOutOfOrderAreRefused() {
        int[] value = new int[1];
        assertEquals(-2, HIDEXT.Initialize_USBManager(null));
        assertEquals(-5, HIDEXT.Initialize_USBManager(new Caller(app)));
        assertTrue("no receivers left without a device", shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction("com.quadeto.USB_DEVICE_PERMISSION")));
        assertEquals(-1, HIDEXT.Set_DevicePermission());
        assertEquals(-1, HIDEXT.Reg_DeviceListener_CB(new Caller(app)));
        assertEquals(-1, HIDEXT.GetFlip(value));
        assertEquals(-1, HIDEXT.InitUVC());

        connect(true);
        assertEquals(-4, HIDEXT.GetFlip(value));
        assertEquals(-4, HIDEXT.SetDenoise(3));
        assertEquals(-4, HIDEXT.GetFirmwareVersion(new FW_Version_Info()));
        assertEquals(-4, HIDEXT.DeInitHID());
    }

    /**
     * Denoise accepts 0 to 15 and refuses 16 and -1 with -78; special effect 6 gets -78 and 0 gets
     * -2. A camera name of 50 characters is accepted while 51 is refused, and null arrays or
     * objects return -2.
     */
    @Test
    public void valuesOutOfRangeAndMissingArraysAreRefused() {
        connect(true);
        assertEquals(0, HIDEXT.InitHID());
        assertEquals(0, HIDEXT.SetDenoise(0));
        assertEquals(-78, HIDEXT.SetDenoise(16));
        assertEquals(-78, HIDEXT.SetDenoise(-1));
        assertEquals(-2, HIDEXT.SetSpecialEffect(0));
        assertEquals(-78, HIDEXT.SetSpecialEffect(6));
        // new String(new char[50]) holds fifty NUL chars, and replace turns them into fifty 'a's.
        assertEquals(0, HIDEXT.SetCameraName(new String[]{new String(new char[50]).replace('\0', 'a')}));
        assertEquals(-78, HIDEXT.SetCameraName(new String[]{new String(new char[51]).replace('\0', 'a')}));
        assertEquals(-2, HIDEXT.SetCameraName(null));
        assertEquals(-2, HIDEXT.GetFlip(null));
        assertEquals(-2, HIDEXT.GetDenoise(null));
        assertEquals(-2, HIDEXT.GetCameraName(null));
        assertEquals(-2, HIDEXT.GetFirmwareVersion(null));
        assertEquals(-2, HIDEXT.Get_DevicePermission_Status(null));
        assertEquals(-2, HIDEXT.Reg_GetFrame_CB(null));
        // After DeInitHID, control calls return -4 again, just as they do before InitHID.
        assertEquals(0, HIDEXT.DeInitHID());
        assertEquals("closed", -4, HIDEXT.GetFlip(new int[1]));
    }
}
