/*
 * Drives the camera screen end to end on top of AppTest. It covers connecting, surviving a
 * recreate and disconnecting, a refused permission and a foreign USB device, the resolution panel
 * restarting the camera, the zoom and white balance controls, and CameraDetector's filtering.
 * State the UI does not show is read with the field helper, which walks the class chain by
 * reflection.
 */
package com.brinotec.novocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotec.novocam.Camera.CameraDetector;
import com.brinotec.novocam.Util.MainSettings;
import com.quadeto.hidextlib.HIDEXT;
import com.serenegiant.usb.USBMonitor;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Connect and disconnect, resolution, zoom and white balance, the camera detector. */
public class CameraTest extends AppTest {

    /**
     * Controls that need a camera: enabled while one is connected, disabled otherwise.
     */
    private static final int[] CAMERA_BUTTONS = {R.id.btn_pref, R.id.btn_rec, R.id.btn_photo, R.id.btn_mic};

    @Test
    public void cameraConnectsWithPermissionAndDisconnectsOnDetach() throws Exception {
        startAndConnect();
        assertEquals(View.GONE, root.findViewById(R.id.camera_placeholder).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_view_adjust).getVisibility());
        for (int id : CAMERA_BUTTONS) assertTrue(root.findViewById(id).isEnabled());
        assertTrue(server().checkCamera());
        // The surface is reached through two private fields; the test expects it to be set once
        // the preview has started.
        assertNotNull("preview on the fragment's surface", field(field(server(), "mCameraManager"), "mSurface"));
        assertEquals("HIDEXT initialised with the device", 0, HIDEXT.Get_DevicePermission_Status(new Boolean[1]));

        // recreate destroys this activity and builds a new one, so root must be looked up again;
        // the old view tree no longer reflects changes.
        main.recreate();
        root = main.get().findViewById(android.R.id.content);
        idle();
        assertEquals("a recreated screen comes back connected", View.GONE, root.findViewById(R.id.camera_placeholder).getVisibility());
        // Unplugging must reverse every connected-state check made above.
        detach(camera());
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_placeholder).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.camera_view_adjust).getVisibility());
        for (int id : CAMERA_BUTTONS) assertFalse(root.findViewById(id).isEnabled());
        assertFalse(server().checkCamera());
    }

    @Test
    public void refusedPermissionCancelsAndOtherDevicesAreIgnored() {
        activity = startApp();
        root = activity.findViewById(android.R.id.content);
        // A device that is not the camera, attached with permission already held, must leave the
        // controls disabled.
        attach(usbDevice("/dev/bus/usb/001/009", 0x1234, 0x0001, 0), true);
        assertFalse(root.findViewById(R.id.btn_rec).isEnabled());

        attach(camera(), false);
        // The refusal, as the system broadcasts it: the app should show its cancel message and
        // stay without a camera.
        answerPermission(camera(), false);
        assertEquals(app.getString(R.string.msg_camera_oncancel), shownMessage(root));
        assertFalse(root.findViewById(R.id.btn_rec).isEnabled());
        assertFalse(server().checkCamera());
    }

    @Test
    public void resolutionPanelSavesTheSizeAndRestartsTheCamera() throws Exception {
        startAndConnect();
        // The monitor's identity tells whether the camera restarted, because a restart replaces
        // the USBMonitor object.
        Object monitor = field(server(), "mUSBMonitor");
        chooseResolution(2); // 720p
        assertEquals(1280, MainSettings.get().getWidth());
        assertEquals(720, MainSettings.get().getHeight());
        assertNotSame(monitor, field(server(), "mUSBMonitor"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_view_zoom_container).getVisibility());
        assertTrue("reconnected after the restart", root.findViewById(R.id.btn_rec).isEnabled());

        chooseResolution(0); // 4K
        assertTrue(MainSettings.get().is4k());
        // At 4K the zoom slider is expected hidden, while at 720p it is shown.
        assertEquals(View.GONE, root.findViewById(R.id.camera_view_zoom_container).getVisibility());

        monitor = field(server(), "mUSBMonitor");
        chooseResolution(0); // 4K again: only the message
        // assertSame compares identity, so any restart, even one to the same size, would fail
        // here.
        assertSame(monitor, field(server(), "mUSBMonitor"));
        assertEquals(app.getString(R.string.msg_resolution_changed, 2160), shownMessage(root));
    }

    private void chooseResolution(int option) {
        // Opens the settings panel; the first master entry is the one that fills the detail list
        // with resolutions.
        root.findViewById(R.id.btn_pref).performClick();
        ViewGroup master = root.findViewById(R.id.panel_master);
        master.getChildAt(0).performClick();
        ((ViewGroup) root.findViewById(R.id.panel_detail)).getChildAt(option).performClick();
        // Lets delayed tasks posted by the choice run before the caller checks.
        idleFor(600);
    }

    @Test
    public void zoomAndWhiteBalanceControlsDriveTheCamera() {
        startAndConnect();
        SeekBar zoom = root.findViewById(R.id.seekbar_zoom);
        // The slider's range comes from the camera, so the test reads the maximum rather than
        // fixing it.
        assertEquals(server().getZoomMax(), zoom.getMax());
        drag(zoom, 50);
        assertEquals(50, server().getZoom());
        // The expected label is built from the real maximum; with a maximum of 100 it would read
        // (50/100).
        assertEquals("(50/" + zoom.getMax() + ")", ((TextView) root.findViewById(R.id.seek_zoom_tv)).getText().toString());

        CheckBox auto = root.findViewById(R.id.checkbox_wb_auto);
        assertTrue(auto.isChecked());
        // Moving the white balance slider must turn auto off both in the camera and on the
        // checkbox.
        drag(root.findViewById(R.id.seekbar_wb), 30);
        assertEquals(30, server().getWB());
        assertFalse(server().isWBAuto());
        assertFalse(auto.isChecked());
        auto.performClick();
        assertTrue(server().isWBAuto());

        View hold = root.findViewById(R.id.btn_hold_wb);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // Each press toggles holding and shows the matching message.
        hold.performClick();
        assertTrue(server().isHoldingWhiteBalance());
        assertEquals(app.getString(R.string.msg_wb_locked), shownMessage(root));
        hold.performClick();
        assertFalse(server().isHoldingWhiteBalance());
        assertEquals(app.getString(R.string.msg_wb_unlocked), shownMessage(root));
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress alone reports the change with fromUser false. The explicit call with true,
        // between the start and stop of tracking, is what a handler that acts only on user moves
        // sees in a real drag.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void detectorListsMatchingCamerasAndAsksOnlyWithoutPermission() {
        List<UsbDevice> connected = new ArrayList<>();
        // A bare monitor that records every device it connects to; a permission request that ended
        // in a connection would show up in this list.
        USBMonitor monitor = new USBMonitor(app, new USBMonitor.OnDeviceConnectListener() {
            public void onAttach(UsbDevice device) { }
            public void onDettach(UsbDevice device) { }
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock block, boolean createNew) { connected.add(device); }
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock block) { }
            public void onCancel(UsbDevice device) { }
        });
        // Both devices hold permission, so the list can differ only by which device matches the
        // camera's identity.
        attach(usbDevice("/dev/bus/usb/001/009", 0x1234, 0x0001, 0), true);
        attach(camera(), true);
        CameraDetector detector = new CameraDetector(monitor);
        List<UsbDevice> cameras = detector.getCameraList(app);
        assertEquals(1, cameras.size());
        assertEquals(camera().getDeviceName(), cameras.get(0).getDeviceName());

        // Permission is already held, so no request and no connection are expected.
        detector.getPermission(cameras.get(0));
        assertTrue("no request while permission is held", connected.isEmpty());
    }

    /**
     * Searches the owner's class and then each superclass for a declared field of that name, so
     * private inherited fields are found too. Once the chain runs past Object, the last
     * NoSuchFieldException is rethrown.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }
}
