/*
 * Tests the gallery screen as reached from the camera screen's gallery button. Files made through
 * MediaStore with set sizes and modification times are listed, sorted, shared, opened and deleted,
 * and a photo folder that is a plain file must yield a message. Rows are read from the
 * RecyclerView after a forced measure and layout, because only attached children can be inspected,
 * so every action that changes the list is followed by layout().
 */
package com.brinotec.novocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinotec.novocam.Util.FilesUtil;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.Activity.GalleryActivity;
import com.brinotec.novocam.View.Activity.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The gallery of both folders, opened from the camera screen. */
public class GalleryTest extends AppTest {

    /**
     * Set by openGallery; each test opens the gallery once.
     */
    private GalleryActivity gallery;
    private RecyclerView list;

    /** A media file made through MediaStore, as the app makes them, with its size and age. */
    private File media(String name, FilesUtil.TypeFile type, int bytes, long modified) throws Exception {
        // The file lies where MediaStore placed it, found through the path behind its content URI,
        // as the app's own files are.
        File file = new File(FilesUtil.getRealPathFromUri(app, FilesUtil.createMediaStore(app, name, type)));
        // Every character is 'x', one byte in UTF-8, so the file is exactly bytes long.
        FileUtils.writeStringToFile(file, new String(new char[bytes]).replace('\0', 'x'), StandardCharsets.UTF_8);
        // Milliseconds since the epoch; the tests pass values far apart so the date order is
        // clear.
        file.setLastModified(modified);
        return file;
    }

    private void openGallery() {
        MainActivity main = startApp();
        main.findViewById(R.id.btn_gallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the intent the camera screen started, so the gallery is built
        // from it here.
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        list = gallery.findViewById(R.id.ListView);
        layout();
    }

    private void layout() {
        idle();
        // Robolectric does not lay out the list on its own, and a RecyclerView creates its row
        // views only during layout. An exact 800 by 2000 px pass makes the rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Only rows attached by the last layout are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_file_name)).getText().toString());
        }
        return names;
    }

    private void click(int id) {
        gallery.findViewById(id).performClick();
        layout();
    }

    @Test
    public void galleryListsSortsSharesOpensAndDeletes() throws Exception {
        // The modification times make clip the newest, then photo, then big.
        File clip = media("clip", FilesUtil.TypeFile.VIDEO, 3000, 3_000_000_000L);
        File photo = media("photo", FilesUtil.TypeFile.PHOTO, 10, 2_000_000_000L);
        File big = media("big", FilesUtil.TypeFile.VIDEO, 2_000_000, 1_000_000_000L);
        // A folder with a video extension and a text file sit in the video folder; neither is
        // expected in the list.
        new File(MainSettings.get().getVideoFolderPath(), "folder.mp4").mkdir();
        FileUtils.writeStringToFile(new File(MainSettings.get().getVideoFolderPath(), "notes.txt"), "n", StandardCharsets.UTF_8);
        openGallery();

        List<String> newestFirst = List.of("clip.mp4", "photo.jpg", "big.mp4");
        assertEquals(newestFirst, names());
        View row = list.getChildAt(0);
        // Only the length is checked, so the host's time zone cannot change the result.
        assertEquals("1970-02-04-17-20-00".length(), ((TextView) row.findViewById(R.id.txt_file_date)).getText().length());
        // 3000 / 1024 = 2.93, shown with one decimal as 2.9 KB, and 2,000,000 / 1024² = 1.91 gives
        // 1.9 MB, the same as FileHandler.readableFileSize produces.
        assertEquals("2.9 KB", ((TextView) row.findViewById(R.id.txt_file_size)).getText().toString());
        assertEquals("1.9 MB", ((TextView) list.getChildAt(2).findViewById(R.id.txt_file_size)).getText().toString());

        // The first press on a sort sets one direction and the second reverses it: name goes A to
        // Z, then Z to A; size goes largest first, then smallest first.
        click(R.id.tb_sort_name);
        assertEquals(List.of("big.mp4", "clip.mp4", "photo.jpg"), names());
        click(R.id.tb_sort_name);
        assertEquals(List.of("photo.jpg", "clip.mp4", "big.mp4"), names());
        click(R.id.tb_sort_size);
        assertEquals(List.of("big.mp4", "clip.mp4", "photo.jpg"), names());
        click(R.id.tb_sort_size);
        assertEquals(List.of("photo.jpg", "clip.mp4", "big.mp4"), names());
        // Date sorting was newest first when the gallery opened, so pressing it gives oldest
        // first.
        click(R.id.tb_sort_date);
        assertEquals(List.of("big.mp4", "photo.jpg", "clip.mp4"), names());

        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_share).getVisibility());
        ((CheckBox) list.getChildAt(2).findViewById(R.id.photo_video_share_cb)).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_share).getVisibility());
        assertEquals("worded image", R.drawable.btn_share, shadowOf(((ImageView) gallery.findViewById(R.id.gallery_share)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_delete, shadowOf(((ImageView) gallery.findViewById(R.id.gallery_delete)).getDrawable()).getCreatedFromResId());
        click(R.id.gallery_share);
        // The share intent comes wrapped in a chooser, so the real one is its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        ArrayList<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Files are shared as content URIs under the authority the test expects, not as file
        // paths.
        assertEquals("com.quadeto.recording", shared.get(0).getAuthority());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.photo_video_share_cb)).performClick();
        click(R.id.gallery_share);
        send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Row 0 is big.mp4; a tap opens it in a viewer with read access granted on its URI.
        list.getChildAt(0).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.quadeto.recording", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // clip and photo are the checked rows. The delete goes through an intent sender request
        // with code 8829, and both files are expected gone already when it is recorded.
        click(R.id.gallery_delete);
        assertEquals(8829, shadowOf(gallery).getLastIntentSenderRequest().requestCode);
        assertFalse(clip.exists());
        assertFalse(photo.exists());
        // onActivityResult is protected, so reflection delivers the user's approval. With
        // RESULT_OK the list must reload to the one unchecked file and the delete button hide
        // again.
        ReflectionHelpers.callInstanceMethod(gallery, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 8829),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        layout();
        assertEquals(List.of("big.mp4"), names());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_delete).getVisibility());
        assertTrue(big.exists());
    }

    @Test
    public void folderThatCannotBeListedShowsAMessageAndTheOtherFolder() throws Exception {
        media("clip", FilesUtil.TypeFile.VIDEO, 10, 1_000_000_000L);
        // A plain file in the photo folder becomes the photo folder path, so listing that folder
        // cannot succeed.
        File notAFolder = new File(MainSettings.get().getPhotoFolder(), "Pictures.bin");
        FileUtils.writeStringToFile(notAFolder, "x", StandardCharsets.UTF_8);
        MainSettings.get().setPhotoFolderPath(notAFolder.getPath());
        openGallery();
        // The message is looked for from the gallery's main layout.
        assertEquals(app.getString(R.string.msg_cant_load_files), shownMessage(gallery.findViewById(R.id.main_layout)));
        assertEquals("videos listed once", List.of("clip.mp4"), names());
    }
}
