/*
 * Dialog for browsing folders on external storage and reporting one back to the hosting activity.
 * newInstance stores a title and an integer path type in the arguments, and onAttach requires the
 * activity to implement Result. A RecyclerView adapter reads the fragment fields mCurPath and
 * mDataset. Tapping an entry moves mCurPath into that folder, or for the '..' entry into its
 * parent, and then lists it. The positive button sends the path type with the current folder's
 * absolute path to Result.setPath.
 */
package com.brinotec.novocam.View.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotec.novocam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FolderChooser extends DialogFragment {
    public static String TAG = FolderChooser.class.getSimpleName();
    /**
     * Root of the browsing; its listing has no '..' entry.
     */
    public static String START_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Name of the pseudo-entry for the parent folder; taps detect it by comparing with new
     * File(UP_PATH).
     */
    public static String UP_PATH = "..";
    Result mlistener;

    private File mCurPath;
    /**
     * Folders currently listed, shared with the adapter and replaced as a whole by
     * updateListFiles.
     */
    private List<File> mDataset = new ArrayList<>();

    private View view;

    public static FolderChooser newInstance(String name, int pathType) {
        FolderChooser dialog = new FolderChooser();
        Bundle args = new Bundle();
        args.putString("title", name);
        // The path type is handed back unchanged as the first item of the Pair.
        args.putInt("path", pathType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement Result fails here with a message naming it.
            mlistener = (Result) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FolderChooser.Result");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the hosting activity's window to fullscreen, not just the dialog.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        final int path = getArguments().getInt("path");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Create the AlertDialog object and return it
        builder.setTitle(title)
                .setView(view == null ? createViewLayout() : view)
                .setPositiveButton(R.string.btn_selectcurrentfolder_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reports the folder shown when the button is pressed, with the path type
                        // from the arguments.
                        mlistener.setPath(new Pair<>(path, mCurPath.getAbsolutePath()));
                    }
                })
                .setNegativeButton(R.string.btn_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    protected View createViewLayout() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.view_filechooser, null);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Browsing always starts at START_PATH; building the adapter sets mCurPath and loads its
        // listing.
        FileListAdapter adapter = new FileListAdapter(new File(START_PATH));
        mRecyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Keeps only the subfolders of path, puts '..' first unless path is START_PATH, then sorts. If
     * listing fails, since listFiles can return null and Arrays.asList then throws, a toast is
     * shown and the current mDataset comes back as is.
     */
    private List<File> getFiles(File path) {
        List<File> files = new ArrayList<>();
        try {
            files = new ArrayList<>(Arrays.asList(path.listFiles()));
            Iterator<File> i = files.iterator();
            while (i.hasNext()) {
                File file = i.next();
                if (!file.isDirectory())
                    i.remove();
            }
            if (!START_PATH.equals(path.getAbsolutePath()))
                files.add(0, new File(UP_PATH));
            // Sorting compares path strings; '..' stays first because '.' sorts before the '/'
            // that begins each absolute child path.
            Collections.sort(files);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), getResources().getString(R.string.msg_cant_load_files), Toast.LENGTH_LONG).show();
            // keep showing the previous listing
            files = mDataset;
        } finally {
            // Returning from finally means this method never throws; files is either the new list
            // or the fallback.
            return files;
        }

    }

    private class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

        /**
         * Sets the fragment's mCurPath and loads its listing before the adapter is attached.
         */
        public FileListAdapter(File path) {
            mCurPath = path;
            updateListFiles();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_filechooser_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            File file = mDataset.get(position);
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
         * Writes the fragment's mDataset; the adapter still has to be notified to redraw.
         */
        private void updateListFiles() {
            mDataset = getFiles(mCurPath);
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
                mTextView.setText(file.getName());
            }

            @Override
            public void onClick(View v) {
                int i = getAdapterPosition();
                Log.d("onClick", "i=" + i);
                // A second tap before the new list is laid out has no position.
                if (i == RecyclerView.NO_POSITION) return;
                File file = mDataset.get(i);
                // '..' maps to the parent of mCurPath; getParentFile is null at the file-system
                // root, and then mCurPath is left as it was.
                if (file.equals(new File(UP_PATH)))
                    file = mCurPath.getParentFile();
                // Folder and list from before the move, kept to roll back if the new folder can't
                // be listed.
                File shownPath = mCurPath;
                List<File> shown = mDataset;
                if (file != null) {
                    mCurPath = file;
                }
                updateListFiles();
                // getFiles keeps the shown list for a folder it can't list: keep its path too.
                if (mDataset == shown) mCurPath = shownPath;
                // Redraws every row, since the whole list may have changed.
                updateAdapter();
            }
        }
    }

    public interface Result {
        /**
         * Receives the path type and the absolute path of the chosen folder.
         */
        public void setPath(Pair<Integer, String> result);
    }

}
