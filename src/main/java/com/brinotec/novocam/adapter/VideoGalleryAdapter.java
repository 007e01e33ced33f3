/*
 * A RecyclerView adapter that lists gallery files, each row showing a Glide thumbnail, the file
 * name, its modification time and a readable size. Tapping a row passes its File to the
 * ClickListener's onClickOpen. Each row's checkbox writes its state into the matching FileGallery
 * item. After every change the adapter gathers all currently selected files and passes them to
 * onClickShare, so the listener always receives the full selection rather than a single toggle.
 */
package com.brinotec.novocam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinotec.novocam.App;
import com.brinotec.novocam.Data.FileGallery;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.ClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.ViewHolderGallery> {

    private List<FileGallery> items = new ArrayList<>();
    private ClickListener listener;
    /**
     * Formats modification times as year-month-day-hour-minute-second joined by dashes, in 24-hour
     * form.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    public VideoGalleryAdapter(ClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<FileGallery> items) {
        // Keeps the caller's list itself, so selection flags written in bind change that same
        // list, and then redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderGallery onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderGallery(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_gallery_item, parent, false),
                parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGallery holder, int position) {
        holder.bind(items, position, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolderGallery extends RecyclerView.ViewHolder {

        private View itemView;
        private Context context;
        private ImageView videoThumb;
        private TextView videoName;
        private TextView videoDate;
        private TextView videoSize;
        private AppCompatCheckBox shareCheckBox;

        public ViewHolderGallery(@NonNull View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;
            this.context = context;
            videoThumb = itemView.findViewById(R.id.image_preview);
            videoName = itemView.findViewById(R.id.txt_file_name);
            videoDate = itemView.findViewById(R.id.txt_file_date);
            videoSize = itemView.findViewById(R.id.txt_file_size);
            shareCheckBox = itemView.findViewById(R.id.photo_video_share_cb);
        }

        public void bind(List<FileGallery> items, int position, ClickListener listener) {
            FileGallery item = items.get(position);
            File file = item.getFile();
            // The thumbnail is loaded from a file URI into the row's image view.
            Glide.with(context)
                    .load(Uri.fromFile(file))
                    .into(videoThumb);
            videoName.setText(file.getName());
            videoDate.setText(mDateTimeFormat.format(new Date(file.lastModified())));
            // The byte count from file.length() is turned into readable text by the app's file
            // handler.
            videoSize.setText(App.getFileHandler().readableFileSize(file.length()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickOpen(file);
                    }
                }
            });

            // Clearing the old listener first stops setChecked on a recycled row from firing the
            // previous binding's callback and changing another item's selection.
            shareCheckBox.setOnCheckedChangeListener(null);
            shareCheckBox.setChecked(item.isSelected());
            shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // After saving this row's flag, the whole list is scanned again so
                    // onClickShare receives every selected file, or an empty list when none are
                    // selected.
                    items.get(position).setSelected(b);
                    // get all selected files
                    ArrayList<File> selectedList = new ArrayList<>();
                    for (FileGallery file: items) {
                        if (file.isSelected()) {
                            selectedList.add(file.getFile());
                        }
                    }
                    if (listener != null) {
                        listener.onClickShare(selectedList);
                    }
                }
            });
        }
    }
}
