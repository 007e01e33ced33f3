package com.serenegiant.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the USB camera library's file helpers (not served here): only the date name.
 */
public class FileUtils {

    /** The current local time as "yyyy-MM-dd-HH-mm-ss", used to name new files. */
    public static String getDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
    }
}
