/*
 * Base class for the app's Robolectric tests. setUpHost runs before each test and makes the host
 * look like a device: one shared storage root, reset statics, granted permissions, free space,
 * battery state, a device name and a media provider. The helpers then act as the user and the
 * system would. startApp must run before server() or the activity fields are used, and
 * startAndConnect builds on it. USB attach, detach and permission answers change the UsbManager
 * shadow, send the matching broadcast and then run the main looper, so receivers have acted before
 * the test checks.
 */
package com.brinotec.novocam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotec.novocam.Camera.CameraServer;
import com.brinotec.novocam.Service.CameraService;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.Activity.MainActivity;
import com.brinotec.novocam.View.Activity.SplashActivity;
import com.google.android.material.snackbar.Snackbar;
import com.quadeto.hidextlib.HIDEXT;
import com.serenegiant.usb.USBMonitor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import standin.MediaProviderStandIn;

/**
 * Sets up the host as Android would have it (permissions, storage, battery, device name, the media
 * provider stand-in) and starts the app the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ServiceController<CameraService> service;
    protected ActivityController<MainActivity> main;
    /**
     * activity and root are set only by startAndConnect or by a test itself; service and main are
     * set by startApp and are null before it.
     */
    protected MainActivity activity;
    protected View root;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One shared storage as on a device: Robolectric gives the public folders another root.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0");
        // Only a path was resolved above; this creates the folders so files can be written under
        // them.
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Statics outlive a test in Robolectric's sandbox: start each test from a fresh process state.
        setStatic(MainSettings.class, "ourInstance", null);
        // Re-initialised right after the singleton is cleared, so MainSettings.get works against
        // this test's application.
        MainSettings.init(app);
        // Each HIDEXT static goes back to the value the tests treat as a fresh start, so a device
        // opened in one test is not seen as open in the next.
        setStatic(HIDEXT.class, "isUSBManagerInitialized", false);
        setStatic(HIDEXT.class, "usbhandle", null);
        setStatic(HIDEXT.class, "DeviceAvalable", 0);
        setStatic(HIDEXT.class, "detachcall", 0);
        setStatic(HIDEXT.class, "blockframe", 1);
        setStatic(HIDEXT.class, "openedDeviceID", 0);
        setStatic(HIDEXT.class, "openedUVC", 0);
        setStatic(HIDEXT.class, "mDeviceListener", null);
        setStatic(HIDEXT.class, "running", false);
        setStatic(HIDEXT.class, "mFrameListenerThread", null);
        // Registers the test media provider under the authority "media", which MediaStore content
        // URIs use, so inserts and queries on them resolve.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        // Granted before the app starts, so its runtime permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Must come after MainSettings.init, because setFreeSpaceMb reads the video folder path
        // from MainSettings.
        setFreeSpaceMb(1000);
        setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // ResHandler.getUsername reads this setting; without it the name would fall back to the
        // device model.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Field tablet");
    }

    /** Launcher to MainActivity with CameraFragment, the service created and bound as Android does. */
    protected MainActivity startApp() {
        // The service is created by hand and its binder registered for the CameraService
        // component, so a bind to that component is answered with this binder.
        service = Robolectric.buildService(CameraService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CameraService.class), service.get().onBind(new Intent()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so MainActivity is
        // built from the intent the splash screen started and then taken through create, start and
        // resume.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Runs what startup posted to the main looper before the caller looks at the screen.
        idle();
        return main.get();
    }

    /** startApp with a preview surface, then the camera plugged in and permitted when asked. */
    protected void startAndConnect() {
        activity = startApp();
        root = activity.findViewById(android.R.id.content);
        ((TextureView) root.findViewById(R.id.camera_surface_view)).setSurfaceTexture(new SurfaceTexture(0));
        // Attached without permission first, so the app takes its request path; the granted answer
        // then arrives as the system's broadcast.
        attach(camera(), false);
        answerPermission(camera(), true);
        // Advances the main looper's clock by 600 ms, so tasks posted with a delay up to that also
        // run before the test checks.
        idleFor(600);
    }

    protected CameraServer server() {
        // Reads the service's mCameraServer field directly; only valid after startApp has created
        // the service.
        return service.get().mCameraServer;
    }

    /** The HID camera (vendor 0x2560, product 0xC130, a UVC video-class device). */
    protected static UsbDevice camera() {
        return usbDevice("/dev/bus/usb/001/002", 0x2560, 0xC130, 239);
    }

    protected static UsbDevice usbDevice(String name, int vendor, int product, int clazz) {
        // Only name, vendor, product and class differ between the tests' devices. Every other
        // value is the same for all of them, with no configurations.
        return new UsbDevice.Builder(name, vendor, product, clazz, 2, 1, "maker", "cam", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, true).build(new IUsbSerialReader.Default());
    }

    /** Plugs the device in, with or without the permission held, and sends the attach broadcast. */
    protected void attach(UsbDevice device, boolean permission) {
        // The shadow's permission flag decides what UsbManager.hasPermission answers for this
        // device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Delivers the broadcast to receivers on the main looper before returning.
        idle();
    }

    protected void detach(UsbDevice device) {
        // Removed from the device list before the broadcast, so a receiver that queries UsbManager
        // no longer finds it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /** The user's answer to the permission dialog, as the system broadcasts it. */
    protected void answerPermission(UsbDevice device, boolean granted) {
        // Keeps hasPermission in step with the answer, so a granted broadcast is backed by a held
        // permission and a refused one is not.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }

    protected void setFreeSpaceMb(int mb) {
        // ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MB: 1000 MB registers 256000
        // total, free and available blocks for the video folder. mb * 256 is int arithmetic and
        // overflows above about 8.3 million MB.
        ShadowStatFs.registerStats(MainSettings.get().getVideoFolderPath(), mb * 256, mb * 256, mb * 256);
    }

    protected void setBattery(int level, int status) {
        // Sent sticky, so a receiver registered later still gets the last state. The level is out
        // of a scale of 100, so 80 means 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    protected static void idle() {
        // Runs every task already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs each delayed task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text of the message bar shown last under the given view's window, or null. */
    protected static String shownMessage(View anyView) {
        // Pending main-looper work runs first, because showing a message bar can be posted rather
        // than done at once.
        idle();
        // The search starts from the window's root view, so any view on the screen can be passed
        // in.
        View message = find(anyView.getRootView(), Snackbar.SnackbarLayout.class);
        if (message == null) return null;
        TextView text = message.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * Depth-first over the whole tree. A later match overwrites an earlier one, so the result is
     * the last matching view in child order, or the view itself when nothing below it matches, or
     * null.
     */
    private static View find(View view, Class<?> type) {
        View found = null;
        if (type.isInstance(view)) found = view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), type);
                if (child != null) found = child;
            }
        }
        return found;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Only fields declared on the type itself are found, not inherited ones. setAccessible
        // opens private fields, the null owner marks a static, and a primitive field takes a boxed
        // value such as 0 or false.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
