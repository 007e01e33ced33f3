/*
 * Shows the media files from the video and photo folders as one list, sorted by one of three
 * toggles, and lets the user share, open or delete them. getFiles collects both folders,
 * sortContent sorts the list in place, and the list is then handed to VideoGalleryAdapter. The
 * adapter reports the current selection through onClickShare, which stores it and shows the share
 * and delete buttons. After a delete the list is rebuilt: at once on older Android, or in
 * onActivityResult once the system delete dialog returns OK on Android 11 and up.
 */
package com.brinotec.novocam.View.Activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotec.novocam.App;
import com.brinotec.novocam.Data.FileGallery;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.ClickListener;
import com.brinotec.novocam.Util.FilesUtil;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.Util.VideoPhotoFormat;
import com.brinotec.novocam.adapter.VideoGalleryAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Галерея снятых видео и фото
 */
public class GalleryActivity extends AbstractActivity
        implements CompoundButton.OnCheckedChangeListener, ClickListener {
    /**
     * Matches the answer of the MediaStore delete dialog in onActivityResult.
     */
    private static final int REQUEST_DELETE_CODE = 8829;

    private VideoGalleryAdapter mAdapter;
    /**
     * Rebuilt on each reload and sorted in place whenever a sort toggle changes.
     */
    private List<FileGallery> mDataset = new ArrayList<>();
    private ConstraintLayout mainLayout;
    private ImageButton mBtnClose;
    private ToggleButton mTbSortName, mTbSortDate, mTbSortSize;
    private AppCompatImageView shareButton, deleteButton;
    /**
     * Files picked in the adapter; emptied on each reload, replaced by onClickShare, and read by
     * share and deleteContent.
     */
    private List<File> listOfSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_gallery);
        RecyclerView recyclerview = findViewById(R.id.ListView);

        mainLayout = findViewById(R.id.main_layout);

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTbSortName = findViewById(R.id.tb_sort_name);
        mTbSortDate = findViewById(R.id.tb_sort_date);
        mTbSortSize = findViewById(R.id.tb_sort_size);

        shareButton = findViewById(R.id.gallery_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        deleteButton = findViewById(R.id.gallery_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContent();
            }
        });

        mTbSortName.setOnCheckedChangeListener(this);
        mTbSortDate.setOnCheckedChangeListener(this);
        mTbSortSize.setOnCheckedChangeListener(this);

        recyclerview.setAdapter(mAdapter = new VideoGalleryAdapter(this));

        // Loading comes first so the list exists when the date toggle is checked. If that call
        // changes the toggle's state, onCheckedChanged marks it active and sorts newest first.
        updateDataAdapter();
        mTbSortDate.setChecked(true);
    }

    private void updateDataAdapter() {
        // Video files come first, then photo files; the sort below sets the final order.
        mDataset = getFiles(new File(MainSettings.get().getVideoFolderPath()));
        mDataset.addAll(getFiles(new File(MainSettings.get().getPhotoFolderPath())));
        // A reload drops any selection, so the buttons that act on it are hidden.
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        listOfSelected = new ArrayList<>();

        // Re-sorts by the last pressed toggle, using its current checked state as the direction.
        sortContent(getSortType());
        mAdapter.setData(mDataset);
    }

    private CompoundButton getSortType() {
       // Activated marks the toggle pressed last, while checked only sets the direction; when no
       // toggle is activated, date is used.
       if (mTbSortName.isActivated())  return mTbSortName;
       if (mTbSortSize.isActivated())  return mTbSortSize;
       return mTbSortDate;
    }

    public List<FileGallery> getFiles(File directory) {
        List<FileGallery> fileList = new ArrayList<>();
        try {
            // Keeps only names with a known media extension. If the folder cannot be listed, the
            // catch shows a message and the folder adds no files.
            List<File> fileFromDirectory = new ArrayList<>(Arrays.asList(directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File path) {
                    return VideoPhotoFormat.isContain(path.getName());
                }
            })));
            for (Iterator<File> i = fileFromDirectory.iterator(); i.hasNext(); ) {
                File file = i.next();
                // A folder whose name ends in a media extension, such as one called trip.mp4,
                // passes the name filter and is dropped here.
                if (file.isDirectory()){
                    i.remove();
                    continue;
                }
                fileList.add(new FileGallery(file));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            App.getInfoMessage().Show(this, 3,
                    getResources().getString(R.string.msg_cant_load_files));

            fileList = new ArrayList<>();
        } finally {
            return fileList;
        }
    }

    @Override
    public View getViewForMessage() {
        return mainLayout;
    }

    /**
     * после нажатия на любой тогл, сбрасываем остальные
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only one toggle is active at a time: all are cleared, then the pressed one is set, which
        // getSortType relies on.
        mTbSortName.setActivated(false);
        mTbSortDate.setActivated(false);
        mTbSortSize.setActivated(false);
        buttonView.setActivated(true);

        // Sorts the existing list in place, then tells the adapter to redraw all rows.
        sortContent(buttonView, isChecked);
        mAdapter.notifyDataSetChanged();
    }

    private void sortContent(final CompoundButton buttonView) {
        sortContent(buttonView, buttonView.isChecked());
    }

    private void sortContent(final CompoundButton buttonView, final boolean isChecked) {
        Comparator<FileGallery> comparator = new Comparator<FileGallery>() {
            @Override
            public int compare(FileGallery v1, FileGallery v2) {
                // Checked sorts name A to Z, date newest first and size largest first, and
                // unchecked reverses each. Example with size checked: v1 of 5 MB and v2 of 2 MB
                // give Long.compare(2 MB, 5 MB) = -1, so the 5 MB file comes first.
                switch (buttonView.getId()) {
                    case R.id.tb_sort_name:
                        if (isChecked)
                            return v1.getFile().getName().compareToIgnoreCase(v2.getFile().getName());
                        else return v2.getFile().getName().compareToIgnoreCase(v1.getFile().getName());
                    case R.id.tb_sort_date:
                        if (isChecked)
                            return Long.compare(v2.getFile().lastModified(), v1.getFile().lastModified());
                        else return Long.compare(v1.getFile().lastModified(), v2.getFile().lastModified());
                    case R.id.tb_sort_size:
                        if (isChecked)
                            return Long.compare(v2.getFile().length(), v1.getFile().length());
                        else return Long.compare(v1.getFile().length(), v2.getFile().length());
                    // Reached only for a button that is none of the three toggles.
                    default: //default by name
                        return v1.getFile().getName().compareToIgnoreCase(v2.getFile().getName());
                }
            }
        };

        Collections.sort(mDataset, comparator);
    }

    @Override
    public void onClickShare(List<File> filesSelected) {
        Log.d(GalleryActivity.class.getSimpleName(), "SHARE : " + filesSelected.size());
        // Both buttons appear only while at least one file is selected.
        shareButton.setVisibility(filesSelected.size() > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(filesSelected.size() > 0 ? View.VISIBLE : View.GONE);
        listOfSelected = filesSelected;
    }

    @Override
    public void onClickOpen(File file) {
        Log.d(GalleryActivity.class.getSimpleName(), "OPEN");

        // The file is wrapped in a FileProvider content URI, and the read grant lets the receiving
        // viewer open it.
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(
                this,
                "com.quadeto.recording",
                file));
        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(mediaIntent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt only when the user confirmed; a cancelled dialog leaves the list and
        // selection as they were.
        if (requestCode == REQUEST_DELETE_CODE && resultCode == RESULT_OK){
            updateDataAdapter();
        }
    }

    private void deleteContent() {
        // On API 30 and up, files are deleted through a system confirmation dialog built from the
        // URIs that FilesUtil makes for the selected files. The answer comes back to
        // onActivityResult with REQUEST_DELETE_CODE.
        if (Build.VERSION.SDK_INT >= 30){
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(),
                    FilesUtil.getUriFromFile(this, listOfSelected));
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_DELETE_CODE,
                        null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the dialog cannot be started, only the stack trace is printed and nothing is
                // reloaded.
                e.printStackTrace();
            }
        } else {
            // Older versions delete directly, and the list is reloaded only when the helper
            // reports success.
            if (FilesUtil.deleteFilesForOldAndroid(this, listOfSelected)){
                updateDataAdapter();
            }
        }
    }

    private void share(){
        ArrayList<Uri> filesUri = new ArrayList<>();
        String mimeType = "*/*";
        for (File selected : listOfSelected) {
            if (listOfSelected.size() == 1 ) {
                if (VideoPhotoFormat.isVideo(selected.getName())) {
                    mimeType = "video/*";
                } else if (VideoPhotoFormat.isPhoto(selected.getName())){
                    mimeType = "image/*";
                }
            }
            // From Android 7 on, file URIs may not leave the app, so a FileProvider URI with the
            // package name as authority is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filesUri.add(FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName(), selected));
            } else {
                filesUri.add(Uri.fromFile(selected));
            }
        }
        Intent share = new Intent();
        // The multiple-send action is used even for one file, so the receiver always gets
        // EXTRA_STREAM as a list.
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, filesUri);
        startActivity(Intent.createChooser(share, "Share file"));
    }
}
