/*
 * Settings screen showing the video and photo folders and a checkbox that turns off preview while
 * recording. The checkbox writes to MainSettings as soon as it changes. Each folder button opens
 * SelectFolderActivity with the matching text view's id as the mode, and an OK result makes the
 * screen reload all three views from MainSettings. setPath, from FolderChooser.Result, stores and
 * shows a path for a given view id directly.
 */
package com.brinotec.novocam.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.CustomView.FolderChooser;

public class SettingActivity extends AbstractActivity implements FolderChooser.Result{

    private ImageButton mBtnClose;

    private CheckBox mCheckbox_preview_record;

    private TextView mTxt_video_storage;
    private TextView mTxt_photo_storage;
    private ImageView mBtn_video_path;
    private ImageView mBtn_photo_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mTxt_video_storage = findViewById(R.id.txt_video_storage);
        mTxt_photo_storage = findViewById(R.id.txt_photo_storage);
        mBtn_video_path = findViewById(R.id.btn_change_video_path);
        mBtn_photo_path = findViewById(R.id.btn_change_photo_path);

        mBtn_video_path.setOnClickListener(selectorPath);
        mBtn_photo_path.setOnClickListener(selectorPath);


        mCheckbox_preview_record = findViewById(R.id.checkbox_preview_record);
        // Attached before fillSettingViews runs, so the first setChecked may fire it and write
        // back the value just read.
        mCheckbox_preview_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainSettings.get().setDisabledPreviewOnRecord(isChecked);
            }
        });

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fillSettingViews();
    }



    @Override
    public View getViewForMessage() {
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the shown values as they were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case SelectFolderActivity.CHANGE_PATH:
                fillSettingViews();
                break;
        }
    }

    /**
     * Shared by both folder buttons; the clicked view's id picks which mode is sent.
     */
    private View.OnClickListener selectorPath = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Nothing opens unless isPermissionGranted returns true.
            if (!isPermissionGranted()) return;

            Intent intent = null;
            switch (v.getId()) {

                case R.id.btn_change_video_path:
                    // The text view's id is the mode that SelectFolderActivity compares against
                    // when it saves.
                    intent = SelectFolderActivity.getInstance(SettingActivity.this, R.id.txt_video_storage);
                    break;

                case R.id.btn_change_photo_path:
                    intent = SelectFolderActivity.getInstance(SettingActivity.this, R.id.txt_photo_storage);
                    break;
            }
            startActivityForResult(intent, SelectFolderActivity.CHANGE_PATH);
        }
    };


    /**
     * Reads all three values from MainSettings, so it also picks up a folder saved by
     * SelectFolderActivity.
     */
    protected void fillSettingViews() {
        mTxt_video_storage.setText(MainSettings.get().getVideoFolderPath());
        mTxt_photo_storage.setText(MainSettings.get().getPhotoFolderPath());
        mCheckbox_preview_record.setChecked(MainSettings.get().isDisabledPreviewOnRecord());
    }


    @Override
    public void setPath(Pair<Integer, String> result) {

        // result.first is unboxed, and ids other than the two text views are ignored.
        switch (result.first) {
            case R.id.txt_video_storage:
                MainSettings.get().setVideoFolderPath(result.second);
                mTxt_video_storage.setText(result.second);
                break;
            case R.id.txt_photo_storage:
                MainSettings.get().setPhotoFolderPath(result.second);
                mTxt_photo_storage.setText(result.second);
                break;
        }
    }
}
