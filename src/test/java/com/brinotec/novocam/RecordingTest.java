/*
 * Drives the camera screen through Robolectric to check photo capture, recording start and stop,
 * refusals and stops for low space or battery, the save screen that renames a recording and writes
 * an XML metadata file, the swipe screen lock, and how the camera service reacts when its task is
 * removed or it is destroyed. Most tests begin with startAndConnect from the shared base class,
 * which leaves activity, root and the service controller pointing at a running screen with a
 * camera attached. Assertions then read the files in the folders MainSettings names, the message
 * the screen shows and the server's recording state. File-level helpers fake a finished recording,
 * register a duration for it with the metadata retriever shadow and read the XML written for it.
 */
package com.brinotec.novocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.Activity.SaveRecordActivity;
import com.brinotec.novocam.View.Activity.SplashActivity;
import com.brinotec.novocam.View.CustomView.AlertDialogPickAction;
import com.brinotec.novocam.View.CustomView.MilliChronometer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Photo, recording, saving a recording, the screen lock, the service's life. */
public class RecordingTest extends AppTest {

    /**
     * Counts only regular files. listFiles returns null when the folder is missing or can't be
     * read, so the empty array lets length checks run before anything has been written.
     */
    private static File[] files(String folder) {
        File[] files = new File(folder).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /**
     * The on-screen photo button and the hardware camera key must each write their own non-empty
     * .jpg, and the button also shows the saved message.
     */
    @Test
    public void photoButtonAndCameraKeySaveAJpegInThePhotoFolder() {
        startAndConnect();
        root.findViewById(R.id.btn_photo).performClick();
        File[] photos = files(MainSettings.get().getPhotoFolderPath());
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertTrue(photos[0].length() > 0);
        assertEquals(app.getString(R.string.msg_photo_saved), shownMessage(root));

        // The first photo is removed so that the later count of one can only come from the key
        // press.
        photos[0].delete();
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(1, files(MainSettings.get().getPhotoFolderPath()).length);
    }

    /**
     * The camera is plugged in with permission granted, but it was never opened, so a photo
     * request must show the connect message and write nothing.
     */
    @Test
    public void photoWithoutAnOpenCameraAsksToConnectIt() {
        // startApp is used instead of startAndConnect so that no camera is opened, and root is set
        // by hand because shownMessage reads from it.
        activity = startApp();
        root = activity.findViewById(android.R.id.content);
        // Plugged in with permission, but the monitor has not opened it yet.
        shadowOf((android.hardware.usb.UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera(), true);
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(app.getString(R.string.msg_check_connect_to_camera), shownMessage(root));
        assertEquals(0, files(MainSettings.get().getPhotoFolderPath()).length);
    }

    /**
     * Follows one recording from the record button to the save screen, checking the UI state, the
     * foreground notification and the handover of the file path.
     */
    @Test
    public void recordingRunsWithItsNotificationUntilStoppedThenOpensTheSaveScreen() {
        startAndConnect();
        root.findViewById(R.id.btn_rec).performClick();
        assertEquals(app.getString(R.string.msg_start_record), shownMessage(root));
        assertTrue(server().isRecording());
        // The recording file exists as soon as recording starts, so exactly one video is present
        // now, and its path is kept to compare with the save screen's extra.
        File[] videos = files(MainSettings.get().getVideoFolderPath());
        assertEquals(1, videos.length);
        // While recording, both side panels are gone, the chronometer is visible and running, and
        // the block_screen overlay is shown.
        assertEquals(View.GONE, root.findViewById(R.id.left_panel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.right_panel).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_chronometer).getVisibility());
        assertTrue(((MilliChronometer) root.findViewById(R.id.camera_chronometer)).isStarted());
        assertEquals(View.VISIBLE, root.findViewById(R.id.block_screen).getVisibility());
        // The service's foreground notification must use channel "7821", carry the app name as its
        // title and open SplashActivity when tapped.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("7821", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Stopping must end the foreground state, leave no notification, show the stop message and
        // start SaveRecordActivity with the same file path in EXTRA_PATH.
        root.findViewById(R.id.btn_stop_rec).performClick();
        assertFalse(server().isRecording());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(app.getString(R.string.msg_stop_record), shownMessage(root));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveRecordActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(videos[0].getPath(), save.getStringExtra(SaveRecordActivity.EXTRA_PATH));
    }

    /**
     * Sends only an ACTION_DOWN straight to the activity; the tests expect each call to toggle
     * recording on or off.
     */
    private void pressRecordKey() {
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_RECORD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_RECORD));
    }

    /**
     * With the disable-preview setting on, recording shows the placeholder and the camera
     * manager's mSurface field is null, read by reflection through CameraTest.field.
     */
    @Test
    public void recordKeyTogglesAndPreviewStopsWhenTheSettingSaysSo() throws Exception {
        // Stored before the screen starts, so it is already in place when the recording begins.
        MainSettings.get().setDisabledPreviewOnRecord(true);
        startAndConnect();
        pressRecordKey();
        assertTrue(server().isRecording());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_preview_disabled_placeholder).getVisibility());
        assertNull("preview stopped", CameraTest.field(CameraTest.field(server(), "mCameraManager"), "mSurface"));

        pressRecordKey();
        assertFalse(server().isRecording());
    }

    /**
     * Covers the space and battery gates in sequence: 299 MB free is refused and 1000 MB is
     * accepted, 4 % discharging is refused and 4 % charging is accepted, and conditions that fall
     * during a recording end it.
     */
    @Test
    public void lowSpaceOrLowBatteryRefusesOrEndsTheRecording() {
        startAndConnect();
        setFreeSpaceMb(299);
        root.findViewById(R.id.btn_rec).performClick();
        assertEquals(app.getString(R.string.error_low_space), shownMessage(root));
        assertFalse(server().isRecording());
        // After a refused start, a battery drop must not replace the low-space message, which
        // shows that the refused attempt left no battery watcher behind.
        setBattery(4, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("no detector left from the refusal", app.getString(R.string.error_low_space), shownMessage(root));
        // Battery goes back to 80 % so that only the space level decides the next start.
        setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);

        setFreeSpaceMb(1000);
        pressRecordKey();
        assertTrue("record key starts after a refusal", server().isRecording());
        pressRecordKey();
        assertFalse(server().isRecording());

        setBattery(4, BatteryManager.BATTERY_STATUS_DISCHARGING);
        root.findViewById(R.id.btn_rec).performClick();
        assertEquals(app.getString(R.string.error_low_power), shownMessage(root));
        assertFalse(server().isRecording());

        // Charging makes 4 % acceptable, and switching the same level to discharging while
        // recording stops the recording.
        setBattery(4, BatteryManager.BATTERY_STATUS_CHARGING);
        root.findViewById(R.id.btn_rec).performClick();
        assertTrue("charging counts as enough power", server().isRecording());
        setBattery(4, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse("unplugged at 4 %", server().isRecording());

        setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        pressRecordKey();
        assertTrue("record key starts after an automatic stop", server().isRecording());
        // A charger-connected broadcast during a recording must not stop it; idle lets the main
        // looper deliver the broadcast first.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue("plugging in the charger", server().isRecording());
        // Free space falling to 100 MB mid-recording must end it within 10 s of idle time, so
        // space is watched during the recording and not only when it starts.
        setFreeSpaceMb(100);
        idleFor(10_000);
        assertFalse("space ran low", server().isRecording());
    }

    /**
     * Runs SaveRecordActivity through Robolectric's setup with the intent that getInstance builds
     * for the given path.
     */
    private SaveRecordActivity saveScreenFor(File video) {
        return Robolectric.buildActivity(SaveRecordActivity.class, SaveRecordActivity.getInstance(app, video.getPath())).setup().get();
    }

    /**
     * Writes a small non-empty file in the video folder that stands for a finished recording, so
     * the save tests need no camera.
     */
    private File recordedVideo() throws Exception {
        File video = new File(MainSettings.get().getVideoFolderPath(), "2026-12-16-10-00-00.mp4");
        FileUtils.writeStringToFile(video, "video", StandardCharsets.UTF_8);
        return video;
    }

    /**
     * The duration is keyed by the file's Uri, so it must be registered for the path the save
     * screen reads, which after a rename is the new path.
     */
    private static void setDuration(File video, String ms) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(
                org.robolectric.RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
    }

    /**
     * The metadata file lives in the XML folder and is named after the video file plus ".xml";
     * reading it throws if it was never written.
     */
    private static String xmlOf(File video) throws Exception {
        File xml = new File(MainSettings.get().getXmlFolderPath(), video.getName() + ".xml");
        return FileUtils.readFileToString(xml, StandardCharsets.UTF_8);
    }

    /**
     * Saving under a new name must move the file, hand the new path to the media scanner, write
     * the XML and return a result that the main screen turns into a message.
     */
    @Test
    public void savingRenamesTheRecordingAndWritesItsMetadata() throws Exception {
        startAndConnect();
        root.findViewById(R.id.btn_rec).performClick();
        root.findViewById(R.id.btn_stop_rec).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        File video = new File(started.getStringExtra(SaveRecordActivity.EXTRA_PATH));
        File renamed = new File(MainSettings.get().getVideoFolderPath(), "Harbour inspection.mp4");
        // Only the new path gets a duration, yet the XML must show 4200, so the duration is read
        // after the file has been moved.
        setDuration(renamed, "4200");

        SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, started).setup().get();
        EditText name = save.findViewById(R.id.edt_name);
        // The name field starts out holding the recording's current file name.
        assertEquals(video.getName(), name.getText().toString());
        name.setText("Harbour inspection");
        ((EditText) save.findViewById(R.id.edt_description)).setText("North pier");
        save.findViewById(R.id.btn_save).performClick();

        assertFalse(video.exists());
        assertTrue(renamed.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));
        String xml = xmlOf(renamed);
        assertTrue(xml, xml.contains("<Author>Field tablet</Author>"));
        assertTrue(xml, xml.contains("<Comment>North pier</Comment>"));
        assertTrue(xml, xml.contains("<VideoPath>" + renamed.getPath() + "</VideoPath>"));
        assertTrue(xml, xml.contains("<Duration>4200</Duration>"));
        // (?s) lets .* cross line breaks, and the Id must be 36 characters of hex digits and
        // hyphens, the shape of a UUID string.
        assertTrue(xml, xml.matches("(?s).*<Recording><Id>[0-9a-f-]{36}</Id>.*<RecordingDate>[0-9T:.-]+</RecordingDate>.*"));

        assertTrue(save.isFinishing());
        Intent result = shadowOf(save).getResultIntent();
        // Hands the save screen's result intent back to the main activity, which shows its
        // message.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.msg_record_save_with_rename), shownMessage(root));
    }

    /**
     * Saving under the unchanged name or a blank one leaves the file in place, and a file with no
     * readable duration reports that the XML was not saved.
     */
    @Test
    public void keptOrEmptyNameLeavesTheFileWhereItIs() throws Exception {
        File video = recordedVideo();
        setDuration(video, "1000");
        SaveRecordActivity save = saveScreenFor(video);
        save.findViewById(R.id.btn_save).performClick();
        assertTrue(video.exists());
        assertTrue(xmlOf(video).contains("<VideoPath>" + video.getPath() + "</VideoPath>"));

        // A name made only of spaces counts as no change: the file stays, the folder still holds
        // one file, and the result message is the same as for a rename.
        save = saveScreenFor(video);
        ((EditText) save.findViewById(R.id.edt_name)).setText("  ");
        save.findViewById(R.id.btn_save).performClick();
        assertTrue(video.exists());
        assertEquals(1, files(MainSettings.get().getVideoFolderPath()).length);
        assertEquals(app.getString(R.string.msg_record_save_with_rename),
                shadowOf(save).getResultIntent().getStringExtra(SaveRecordActivity.RESULT_MESSAGE));

        // An empty file with no registered duration yields the XML-not-saved message.
        File noDuration = new File(video.getParent(), "empty.mp4");
        FileUtils.writeStringToFile(noDuration, "", StandardCharsets.UTF_8);
        save = saveScreenFor(noDuration);
        save.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.msg_xml_didnt_save),
                shadowOf(save).getResultIntent().getStringExtra(SaveRecordActivity.RESULT_MESSAGE));
    }

    /**
     * Back is ignored, and the close button asks for confirmation: cancel keeps both the file and
     * the screen, while OK deletes the recording.
     */
    @Test
    public void closingAsksBeforeDeletingAndBackDoesNothing() throws Exception {
        File video = recordedVideo();
        SaveRecordActivity save = saveScreenFor(video);
        save.onBackPressed();
        assertFalse(save.isFinishing());

        save.findViewById(R.id.btn_close).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(video.exists());
        assertFalse(save.isFinishing());

        save.findViewById(R.id.btn_close).performClick();
        idle();
        // Confirming with OK removes the recording file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(video.exists());

        // Shown directly with a null listener to check that the title and message passed in reach
        // the AlertDialog.
        AlertDialogPickAction.show(save.getFragmentManager(), "Delete?", "It can't be undone.", null);
        idle();
        android.app.AlertDialog asked = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete?", shadowOf(asked).getTitle().toString());
        assertEquals("It can't be undone.", shadowOf(asked).getMessage().toString());
        assertTrue(save.isFinishing());
        assertEquals(app.getString(R.string.msg_recording_deleted),
                shadowOf(save).getResultIntent().getStringExtra(SaveRecordActivity.RESULT_MESSAGE));
    }

    /**
     * Kept across calls so that MOVE and UP events share the down time of their ACTION_DOWN, as
     * events of one real gesture do.
     */
    private long downTime;

    /**
     * Builds a single-pointer event at x and y = 300 and dispatches it to the view. The event is
     * recycled afterwards, and 20 ms of idle time lets the handlers posted by the touch run before
     * the next step.
     */
    private void touch(View view, int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idleFor(20);
    }

    /**
     * While recording, the buttons stay hidden until a rightward swipe across the wipe panel
     * unlocks them; a tap only shows the track and hides it again after 3 s.
     */
    @Test
    public void screenLockShowsTheTrackOnTapAndUnlocksOnARightSwipe() throws Exception {
        startAndConnect();
        root.findViewById(R.id.btn_rec).performClick();
        View wipe = root.findViewById(R.id.panel_wipe);
        View track = root.findViewById(R.id.swipe_layout);
        View buttons = root.findViewById(R.id.panel_buttons);
        View circle = root.findViewById(R.id.swipe_circle);
        assertEquals(View.INVISIBLE, buttons.getVisibility());

        touch(wipe, MotionEvent.ACTION_DOWN, 100);
        touch(wipe, MotionEvent.ACTION_UP, 100);
        assertEquals(View.VISIBLE, track.getVisibility());
        assertEquals(app.getString(R.string.msg_screenlock), shownMessage(root));
        // The wall clock and the looper clock are both moved past 3 s, so the hide is checked
        // whichever clock its timeout is measured on.
        Thread.sleep(3100);
        idleFor(3100);
        assertEquals("hidden after 3 s without touch", View.GONE, track.getVisibility());

        // Dragging right moves the circle off zero, and dragging back to the left returns it to x
        // = 0.
        touch(wipe, MotionEvent.ACTION_DOWN, 100);
        touch(wipe, MotionEvent.ACTION_MOVE, 200);
        assertTrue(circle.getX() > 0);
        touch(wipe, MotionEvent.ACTION_MOVE, 150);
        assertEquals("a leftward drag resets the track", 0f, circle.getX(), 0f);
        touch(wipe, MotionEvent.ACTION_UP, 150);

        // A drag from 100 to 700 in rightward steps unlocks the screen.
        touch(wipe, MotionEvent.ACTION_DOWN, 100);
        touch(wipe, MotionEvent.ACTION_MOVE, 300);
        touch(wipe, MotionEvent.ACTION_MOVE, 500);
        touch(wipe, MotionEvent.ACTION_UP, 700);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // btn_block hides the buttons again, and stopping still works while the screen is locked.
        root.findViewById(R.id.btn_block).performClick();
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        root.findViewById(R.id.btn_stop_rec).performClick();
        assertFalse(server().isRecording());
    }

    /**
     * Removing the task during a recording keeps it running; destroying the service ends the
     * recording and releases the camera.
     */
    @Test
    public void serviceKeepsTheCameraForARecordingWhenTheTaskGoesAndReleasesItOnDestroy() {
        startAndConnect();
        root.findViewById(R.id.btn_rec).performClick();
        service.get().onTaskRemoved(new Intent());
        assertTrue(server().isRecording());

        service.destroy();
        assertFalse(server().isRecording());
        assertFalse(server().checkCamera());
    }

    /**
     * Removing the task while idle releases the camera, and a later permission answer no longer
     * opens it, so the USB monitor is gone as well.
     */
    @Test
    public void serviceReleasesTheIdleCameraWhenTheTaskGoes() {
        startAndConnect();
        service.get().onTaskRemoved(new Intent());
        assertFalse(server().checkCamera());
        answerPermission(camera(), true);
        assertFalse("monitor unregistered", server().checkCamera());
    }
}
