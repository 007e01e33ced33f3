/*
 * Opens the settings screen from the main screen to check the folder labels, the preview-on-record
 * checkbox, the folder picker activity, the FolderChooser dialog, the permission gate before
 * picking and the info screen. The folder lists are RecyclerViews that are laid out by hand in
 * rows before their row texts are read. tap and doubleTap then find a row by its text. Choices are
 * written straight into MainSettings, which the tests read back, and picker results are handed to
 * SettingActivity through receiveResult.
 */
package com.brinotec.novocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.Activity.InfoActivity;
import com.brinotec.novocam.View.Activity.MainActivity;
import com.brinotec.novocam.View.Activity.SelectFolderActivity;
import com.brinotec.novocam.View.Activity.SettingActivity;
import com.brinotec.novocam.View.CustomView.FolderChooser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Settings and folder choice, the folder chooser dialog, the info screen. */
public class SettingsTest extends AppTest {

    /**
     * The main screen the settings were opened from; openSettings and the info test both set it.
     */
    private MainActivity main;

    /**
     * Builds SettingActivity from the exact intent the settings button started, so the screen gets
     * the same extras a user's tap would give it.
     */
    private SettingActivity openSettings() {
        main = startApp();
        main.findViewById(R.id.btn_settings_app).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the list in an 800×2000 box so the RecyclerView binds its rows, then
     * reads each child's text in screen order. Every row must be a TextView, or the cast throws.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    /**
     * A row that isn't shown gives indexOf -1, getChildAt then returns null and the click throws.
     */
    private static void tap(RecyclerView list, String row) {
        list.getChildAt(rows(list).indexOf(row)).performClick();
    }

    /** Two taps on one row before the new list is laid out. */
    private static void doubleTap(RecyclerView list, String row) {
        // The same row view is clicked twice before any relayout, and the tests expect the list to
        // go down only one level.
        View view = list.getChildAt(rows(list).indexOf(row));
        view.performClick();
        view.performClick();
    }

    /**
     * Builds two storage roots and a Site A/Day 1 tree in the video folder, then walks the picker
     * down, up and down again, and saves Site A as the video folder.
     */
    @Test
    public void settingsShowFoldersSaveThePreviewSettingAndChangeTheVideoFolder() {
        ShadowEnvironment.addExternalDir("storage/emulated/0");
        // Keeps the part of the returned path before its first "Android", so Movies is made at
        // that storage root.
        new File(ShadowEnvironment.addExternalDir("storage/1234-5678").getPath().split("Android")[0], "Movies").mkdirs();
        File site = new File(MainSettings.get().getVideoFolderPath(), "Site A");
        // The last name of the video folder's path, which is the row expected inside internal
        // storage.
        String appFolder = new File(MainSettings.get().getVideoFolderPath()).getName();
        new File(site, "Day 1").mkdirs();

        SettingActivity settings = openSettings();
        assertEquals(MainSettings.get().getVideoFolderPath(), text(settings, R.id.txt_video_storage));
        assertEquals(MainSettings.get().getPhotoFolderPath(), text(settings, R.id.txt_photo_storage));
        CheckBox previewOff = settings.findViewById(R.id.checkbox_preview_record);
        assertFalse(previewOff.isChecked());
        // A click on the checkbox stores the setting at once, with no save step.
        previewOff.performClick();
        assertTrue(MainSettings.get().isDisabledPreviewOnRecord());

        settings.findViewById(R.id.btn_change_video_path).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertEquals(List.of("Internal storage", "SD card"), rows(list));
        doubleTap(list, "Internal storage");
        assertEquals(List.of("..", appFolder), rows(list));
        tap(list, appFolder);
        assertEquals(List.of("..", "Site A"), rows(list));
        tap(list, "Site A");
        assertEquals(List.of("..", "Day 1"), rows(list));
        // Three ".." taps climb from Site A to the app folder, then to internal storage, then to
        // the list of roots.
        tap(list, "..");
        tap(list, "..");
        tap(list, "..");
        assertEquals("back at the roots", List.of("Internal storage", "SD card"), rows(list));
        tap(list, "Internal storage");
        tap(list, appFolder);
        tap(list, "Site A");
        // Day 1 is deleted after it was listed, so tapping it must leave the picker in Site A, and
        // saving then stores Site A.
        new File(site, "Day 1").delete();
        tap(list, "Day 1");
        assertEquals("a folder that can't be listed is not entered", List.of("..", "Day 1"), rows(list));
        picker.findViewById(R.id.btn_save).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(site.getPath(), MainSettings.get().getVideoFolderPath());

        // Passes the picker's result back, after which the label shows the new folder.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(site.getPath(), text(settings, R.id.txt_video_storage));
    }

    /**
     * Setting the video folder to the photo folder is refused and leaves the old value. Closing
     * the picker, or saving before entering any folder, leaves the photo folder unchanged.
     */
    @Test
    public void videoFolderElsewhereFallsBackAndClosingChangesNothing() {
        SettingActivity settings = openSettings();
        String before = MainSettings.get().getVideoFolderPath();
        MainSettings.get().setVideoFolderPath(MainSettings.get().getPhotoFolderPath());
        assertEquals(before, MainSettings.get().getVideoFolderPath());

        settings.findViewById(R.id.btn_change_photo_path).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The storage root is added after the picker intent exists but before the picker is built.
        ShadowEnvironment.addExternalDir("storage/emulated/0");
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_close).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(MainSettings.get().getPhotoFolderPath(), text(settings, R.id.txt_photo_storage));

        String photos = MainSettings.get().getPhotoFolderPath();
        picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_save).performClick();
        assertTrue("save before entering a folder", picker.isFinishing());
        assertEquals(photos, MainSettings.get().getPhotoFolderPath());
    }

    /**
     * With write permission denied, the change button starts only the permission request, for
     * exactly one permission, and no picker.
     */
    @Test
    public void withoutPermissionNoPickerOpens() {
        SettingActivity settings = openSettings();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.btn_change_video_path).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(1, shadowOf(settings).getLastRequestedPermission().requestedPermissions.length);
    }

    /**
     * The FolderChooser dialog starts at START_PATH and offers no ".." there. Cancel changes
     * nothing, while OK stores the folder shown and updates the label whose id was passed to
     * newInstance.
     */
    @Test
    public void folderChooserHandsTheShownFolderToSettings() throws Exception {
        File storage = android.os.Environment.getExternalStorageDirectory();
        new File(storage, "Movies/Site B").mkdirs();
        new File(storage, "Movies/Gone").mkdirs();
        // START_PATH is replaced through setStatic so the dialog opens at the external storage
        // root.
        setStatic(FolderChooser.class, "START_PATH", storage.getPath());
        SettingActivity settings = openSettings();
        String before = MainSettings.get().getVideoFolderPath();
        FolderChooser.newInstance("Video folder", R.id.txt_video_storage).show(settings.getSupportFragmentManager(), "cancelled");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel changes nothing", before, MainSettings.get().getVideoFolderPath());

        FolderChooser.newInstance("Video folder", R.id.txt_video_storage).show(settings.getSupportFragmentManager(), "chooser");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        assertTrue(rows(list).contains("Movies"));
        assertFalse("no way above external storage", rows(list).contains(".."));
        doubleTap(list, "Movies");
        assertEquals("..", rows(list).get(0));
        // Gone is deleted after it was listed, so tapping it leaves the dialog in Movies, and ".."
        // then goes up to the start folder.
        new File(storage, "Movies/Gone").delete();
        tap(list, "Gone");
        tap(list, "..");
        assertTrue("up from the folder shown", rows(list).contains("Movies"));
        tap(list, "Movies");
        tap(list, "Site B");
        // Site B is the folder shown when OK is pressed, so it becomes the video folder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String chosen = new File(storage, "Movies/Site B").getPath();
        assertEquals(chosen, MainSettings.get().getVideoFolderPath());
        assertEquals(chosen, text(settings, R.id.txt_video_storage));
    }

    /**
     * The info button opens InfoActivity, which shows the version text and finishes when closed.
     */
    @Test
    public void infoScreenShowsTheVersionAndCloses() {
        main = startApp();
        main.findViewById(R.id.btn_info).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("v0.51", text(info, R.id.txt_version));
        info.findViewById(R.id.btn_close).performClick();
        assertTrue(info.isFinishing());
    }
}
