package com.brinotec.novocam.Util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File helpers that need the application context.
 */
public class FileHandler {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};
    private final Context mContext;

    public FileHandler(Context context) {
        mContext = context;
    }

    /**
     * Makes the folder and its parents; an existing folder is left as it is.
     */
    public boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Size in the largest unit that keeps it at 1 or more, with one decimal, e.g. "1.5 MB".
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), SIZE_UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    /**
     * Has the media scanner scan the file, so other apps see it.
     */
    public void updateMedia(String path) {
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
    }
}
