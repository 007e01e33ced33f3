package com.serenegiant.encoder;

import com.serenegiant.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the USB camera library's muxer (not served here; an encoder is not rebuilt): it
 * creates the output file, prepares, starts and stops its encoders, and writes no media data.
 */
public class MediaMuxerWrapper {

    private final String mOutputPath;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private boolean mIsStarted;

    /**
     * A path that names a folder gets a new date-named file with the extension; any other path is
     * the output file itself.
     */
    public MediaMuxerWrapper(String path, String ext) throws IOException {
        File output = new File(path);
        if (output.isDirectory()) output = getCaptureFilePath(path, ext);
        if (!output.exists() && !output.createNewFile()) throw new IOException("can't create " + output);
        mOutputPath = output.getPath();
    }

    public static File getCaptureFilePath(String dir, String ext) {
        return new File(dir, FileUtils.getDateTimeString() + ext);
    }

    void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : mEncoders) encoder.prepare();
    }

    public void startRecording() {
        mIsStarted = true;
    }

    public void stopRecording() {
        if (!mIsStarted) return;
        mIsStarted = false;
        for (MediaEncoder encoder : mEncoders) encoder.stopRecording();
    }

    public boolean isStarted() {
        return mIsStarted;
    }
}
