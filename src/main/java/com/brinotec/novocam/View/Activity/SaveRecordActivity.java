/*
 * Shows a dialog-style screen for a video whose path arrives in the intent, so the user can rename
 * it, describe it or discard it. Save moves the file under a new name within the video folder,
 * appending ".mp4" when needed, then asks the app's file handler to update media for the final
 * path, and then writes an XML metadata file for it. Each way out of the screen goes through
 * finishWithResult, which returns RESULT_OK with a message for the caller. onCreate must run
 * before onClick because it sets mInputPath, which both buttons use.
 */
package com.brinotec.novocam.View.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brinotec.novocam.App;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.FilesUtil;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.Util.XmlHelper;
import com.brinotec.novocam.View.CustomView.AlertDialogPickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlSerializer;

public class SaveRecordActivity extends AbstractActivity implements View.OnClickListener {

    public static final String TAG = SaveRecordActivity.class.getSimpleName();

    /**
     * Has the same value, 19, as SelectFolderActivity.CHANGE_PATH, so a caller that starts both
     * for a result can't tell them apart by request code alone.
     */
    public static final int PICK_MESSAGE = 19;
    /**
     * Key under which finishWithResult stores the message shown to the caller.
     */
    public static final String RESULT_MESSAGE = "RESULT_MESSAGE";
    public static final String EXTRA_PATH = "EXTRA_PATH";

    private EditText mEdtName, mEdtDescription;
    private ImageButton mBtnClose;
    private Button mBtnSave;
    private LinearLayout mMainLayout;

    /**
     * Full path of the recording, set once in onCreate from EXTRA_PATH; getInstance always
     * supplies it, and the replace below throws if it is absent.
     */
    private String mInputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_saverecord_dialog);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mMainLayout = findViewById(R.id.main_layout);

        mEdtName = findViewById(R.id.edt_name);
        mEdtDescription = findViewById(R.id.edt_description);

        mBtnSave = findViewById(R.id.btn_save);
        mBtnClose = findViewById(R.id.btn_close);

        mBtnSave.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);


        mInputPath = getIntent().getStringExtra(EXTRA_PATH);
        // Strips the video folder prefix for the suggested name: with folder "/sdcard/Video" and
        // path "/sdcard/Video/clip.mp4" this gives "clip.mp4"; a path outside that folder is shown
        // whole.
        String fileName = mInputPath.replace(MainSettings.get().getVideoFolderPath() + "/", "");
        mEdtName.setText(fileName);
        mEdtDescription.setText("");

    }

    @Override
    public View getViewForMessage() {
        return mMainLayout;
    }

    /**
     * Builds the launch intent carrying the recording path under EXTRA_PATH, which onCreate reads
     * back.
     */
    public static Intent getInstance(Context context, String path) {
        Intent intent = new Intent(context, SaveRecordActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:

                // Close asks for confirmation first: positive deletes the recording without
                // throwing if it is already gone and finishes, negative leaves the screen open
                // unchanged.
                AlertDialogPickAction.show(getFragmentManager(), "", "", new AlertDialogPickAction.OnPickListener() {
                    @Override
                    public void positive() {
                        FileUtils.deleteQuietly(FileUtils.getFile(mInputPath));
                        finishWithResult(getString(R.string.msg_recording_deleted));
                    }

                    @Override
                    public void negative() {


                    }
                });

                break;
            case R.id.btn_save:

                String fileName = mEdtName.getText().toString().trim();

                // A blank or whitespace-only name falls back to the file's current name, so saving
                // without typing keeps the recording where it is.
                fileName = fileName.isEmpty() ? new File(mInputPath).getName() : fileName;
                String fileDesc = mEdtDescription.getText().toString();

                String resultPath = "";
                try {
                    String oldFileName = mInputPath.replace(MainSettings.get().getVideoFolderPath() + "/", "");
                    // The test is "contains", not "ends with": "trip" becomes "trip.mp4", while
                    // "CLIP.MP4" and "clip.mp4.old" are left as typed.
                    if (!fileName.toLowerCase().contains(".mp4")) {
                        fileName += ".mp4";
                    }
                    // An unchanged name skips the move and keeps the input path; otherwise the
                    // file moves into the video folder, and if a file with that name already
                    // exists moveFile throws into the catch below.
                    if (!fileName.equals(oldFileName)) {
                        resultPath = MainSettings.get().getVideoFolderPath() + "/" + fileName;
                        FileUtils.moveFile(FileUtils.getFile(mInputPath), FileUtils.getFile(resultPath));
                    } else resultPath = mInputPath;

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed move ends the screen at once, so neither the media update nor the
                    // XML file happens for this recording.
                    finishWithResult(getString(R.string.msg_record_save_witout_rename));
                    break;
                }

                // обновление медиадатабазы
                App.getFileHandler().updateMedia(resultPath);

                // The XML is written for the final path, so it describes the renamed file; only
                // its success decides which message is returned.
                if (createMetaDataXml(resultPath)) {
                    finishWithResult(getString(R.string.msg_record_save_with_rename));
                } else {
                    finishWithResult(getString(R.string.msg_xml_didnt_save));
                }

                break;
        }
    }


    /**
     * Always reports RESULT_OK, even after a delete or a failure, so the caller tells outcomes
     * apart only by the RESULT_MESSAGE text.
     */
    private void finishWithResult(String result) {
        Bundle conData = new Bundle();
        conData.putString(RESULT_MESSAGE, result);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through the close or save
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }


    /* создает xml с метаданными записи рядом с видео, возвращает true при успешной записи
     **/
    public boolean createMetaDataXml(String filePathTarget) {
        // Builds one metadata XML for the video at filePathTarget and returns true only after the
        // bytes are written and the stream is closed.
        File fileVideo = new File(filePathTarget);

        // A new random UUID per call, so saving the same video twice yields two different Ids.
        String id = UUID.randomUUID().toString();
        String name = fileVideo.getName();

        String author = App.getResHandler().getUsername();
        // Reads the description straight from the field, so it matches what onClick read for the
        // same save.
        String comment = mEdtDescription.getText().toString();

        // Local time with millisecond precision and no time zone offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String recordingDate = formatter.format(Calendar.getInstance().getTime());

        String videoPath = filePathTarget;

        //получение ресурса по uri
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream fileos = null;
        try {
            // A file that can't be read or has no duration ends in the catch below.
            retriever.setDataSource(this, Uri.fromFile(fileVideo));

            //получить длительность видео
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            long timeInMillisec = Long.parseLong(time);

            String duration = timeInMillisec + "";

            String xmlPath = null;

            // On Android Q and above the XML is created through FilesUtil.createMediaStore and
            // named after the whole video name, so "clip.mp4" gives "clip.mp4.xml"; older versions
            // replace the extension instead and give "clip.xml".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Uri uri = FilesUtil.createMediaStore(this,fileVideo.getName() + ".xml", FilesUtil.TypeFile.XML);
                xmlPath = FilesUtil.getRealPathFromUri(this,uri);
            }else{
                // The last extension is replaced, so "/v.1/clip.mp4" becomes "/v.1/clip.xml".
                xmlPath = filePathTarget.substring(0, filePathTarget.lastIndexOf('.')) + ".xml";
            }
            File file = new File(xmlPath);

            fileos = new FileOutputStream(file);

            XmlSerializer xmlSerializer = Xml.newSerializer();
            // The document is built in memory first and written to the file in a single write
            // afterwards.
            StringWriter writer = new StringWriter();

            xmlSerializer.setOutput(writer);
            //start of document
            xmlSerializer.startDocument("UTF-8", true);

            // Fixed element order inside the Recording root: Id, Author, Comment, RecordingDate,
            // VideoPath, Duration, with names taken from XmlHelper.MetaTagXml; Duration is the raw
            // millisecond count.
            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.Recording.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.Id.toString());
            xmlSerializer.text(id);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.Id.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.Author.toString());
            xmlSerializer.text(author);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.Author.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.Comment.toString());
            xmlSerializer.text(comment);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.Comment.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.RecordingDate.toString());
            xmlSerializer.text(recordingDate);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.RecordingDate.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.VideoPath.toString());
            xmlSerializer.text(videoPath);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.VideoPath.toString());

            xmlSerializer.startTag(null, XmlHelper.MetaTagXml.Duration.toString());
            xmlSerializer.text(duration);
            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.Duration.toString());

            xmlSerializer.endTag(null, XmlHelper.MetaTagXml.Recording.toString());

            //end of document
            xmlSerializer.endDocument();
            xmlSerializer.flush();

            String dataWrite = writer.toString();
            fileos.write(dataWrite.getBytes());
            fileos.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on success and failure alike; closeQuietly also copes with fileos still being
            // null when the failure came before it was opened, or with it already being closed.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            IOUtils.closeQuietly(fileos);
        }
        return false;
    }
}
