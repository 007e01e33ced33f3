/*
 * Lets the user walk the device's folders and pick one as the video or photo storage folder. The
 * list starts on storage roots from FilesUtil.getStartFilesPathArray; tapping a row enters that
 * folder and lists only its subfolders, with a ".." row for going up. The activity's mDataset,
 * mCurPath, isStart and isRoot are shared state that the inner adapter reads and rewrites on each
 * tap before it redraws the whole list. Save writes mCurPath into MainSettings for the mode
 * received in the intent and returns RESULT_OK.
 */
package com.brinotec.novocam.View.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.FilesUtil;
import com.brinotec.novocam.Util.MainSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectFolderActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * The request code that SettingActivity uses for this screen.
     */
    public static final int CHANGE_PATH = 19;
    public static final String TAG = SelectFolderActivity.class.getSimpleName();
    public static final String EXTRA_PATH = "EXTRA_PATH";

    protected LinearLayout mMainLayout;
    protected ImageButton mBtnClose;
    protected Button mBtnSave;

    protected RecyclerView mRecyclerView;
    /**
     * Rows currently shown; the adapter reads it by position, and updateListFiles either refills
     * it in place or replaces it with a new list.
     */
    private List<File> mDataset = new ArrayList<File>();

    /**
     * Holds the view id passed by SettingActivity. The default 0 matches neither id, so saving
     * then changes no setting.
     */
    private int mPathType;

    /**
     * Folder whose subfolders are listed; null until the first row is tapped.
     */
    private File mCurPath;
    private String startFilesPathArray[];
    /**
     * Marker row for going up: a relative File compared by equality with new File(".."), never a
     * real parent path.
     */
    public static String UP_PATH = "..";
    /**
     * True while the storage-root list is shown; getFiles adds the ".." row only when it is false.
     */
    private boolean isStart;
    /**
     * Set only in onCreate and on a ".." tap, from FilesUtil.isParentRoot.
     */
    private boolean isRoot;

    /**
     * The mode is a view id, R.id.txt_video_storage or R.id.txt_photo_storage, stored under
     * EXTRA_PATH as an int.
     */
    public static Intent getInstance(Context context, int mode) {
        Intent intent = new Intent(context, SelectFolderActivity.class);
        intent.putExtra(EXTRA_PATH, mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);

        mPathType = getIntent().getIntExtra(EXTRA_PATH, 0);

        mMainLayout = findViewById(R.id.main_layout);

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);

        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The flag is true only in video mode, so photo mode and an unknown mode share one set of
        // roots.
        startFilesPathArray = FilesUtil.getStartFilesPathArray(this, mPathType == R.id.txt_video_storage );



        isStart = true;
        isRoot = true;

        //заполняем файлами
        fillFiles();
    }

    /**
     * Sets a new adapter, whose constructor loads the start list.
     */
    protected void fillFiles() {

        FileListAdapter adapter = new FileListAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View getViewForMessage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_save:

                // Saves the directory currently listed, not a tapped row. Before any folder is
                // entered there is none, and the settings stay as they are.
                if (mCurPath != null && mPathType == R.id.txt_video_storage) {
                    MainSettings.get().setVideoFolderPath(mCurPath.getAbsolutePath());
                } else if (mCurPath != null && mPathType == R.id.txt_photo_storage) {
                    MainSettings.get().setPhotoFolderPath(mCurPath.getAbsolutePath());
                }
                // Returns RESULT_OK even when nothing was saved, so SettingActivity simply rereads
                // and redraws its settings.
                finishWithResult();

                break;
        }

    }

    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Returns the subfolders of path, with ".." first when not on the start list; ".." sorts ahead
     * of absolute paths because '.' comes before '/'.
     */
    private List<File> getFiles(File path) {
        List<File> fileList = new ArrayList<File>();
        try {
            // listFiles returns null for a folder it can't read, so this line throws and control
            // goes to the catch.
            fileList = new ArrayList<File>(Arrays.asList(path.listFiles()));

            Iterator<File> i = fileList.iterator();
            while (i.hasNext()) {
                File file = i.next();
                if (!file.isDirectory()) i.remove();
            }

            if (!isStart) {

                fileList.add(0, new File(UP_PATH));
            }
            Collections.sort(fileList);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this,getResources().getString(R.string.msg_cant_load_files), Toast.LENGTH_LONG).show();
            // Returning the very list now shown is the signal that onClick detects by identity to
            // undo the move.
            fileList = mDataset;
        } finally {
            return fileList;
        }
    }

    private class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

        public FileListAdapter() {
           updateListFiles();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_filechooser_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final File file = mDataset.get(position);

            holder.bind(file);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        private void updatePath(File path) {
            mCurPath = path;
        }

        /**
         * The start list is rebuilt in the existing mDataset object, while folder listings replace
         * mDataset with the list returned by getFiles.
         */
        private void updateListFiles() {
            if (isStart) {
                mDataset.clear();
                for (String fileName : startFilesPathArray) {
                    mDataset.add(new File(fileName));
                }
            } else mDataset = getFiles(mCurPath);
        }

        private void updateAdapter() {
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView mTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mTextView = itemView.findViewById(R.id.txt_file_name);
            }


            public void bind(File file) {

                Log.d("file", file.getName());
                // Roots are labelled through FilesUtil.getStorageName, and folders by their own
                // name.
                if (isStart) mTextView.setText(FilesUtil.getStorageName(file.getPath()));
                else mTextView.setText(file.getName());
            }

            @Override
            public void onClick(View v) {
                Log.d("onClick", "i=" + getAdapterPosition());
                // A second tap before the new list is laid out has no position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                File file = mDataset.get(getAdapterPosition());

                // ".." appears only after a folder was entered, so mCurPath is set here; if its
                // parent is a root the start list returns, otherwise the parent is entered.
                if (file.equals(new File(UP_PATH))) {
                    //проверка на начало файловой системы
                    isRoot = FilesUtil.isParentRoot(startFilesPathArray,mCurPath.getPath());
                    if (isRoot) {
                        isStart = true;
                        updateListFiles();
                        updateAdapter();
                        return;
                    } else {
                        file = mCurPath.getParentFile();
                    }
                }

                // Snapshot of what is shown, so a folder that can't be listed leaves path, mode
                // and rows unchanged.
                File shownPath = mCurPath;
                boolean shownStart = isStart;
                List<File> shown = mDataset;
                // getParentFile returns null above the file system root; the path then stays and
                // the same folder is listed again.
                if (file != null) updatePath(file);


                isStart = false;

                updateListFiles();
                // getFiles keeps the shown list for a folder it can't list: keep its path too.
                if (mDataset == shown) {
                    mCurPath = shownPath;
                    isStart = shownStart;
                }
                updateAdapter();

            }
        }
    }
}
