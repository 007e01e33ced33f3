/*
 * Callback pair for sharing several files at once or opening a single file.
 */
package com.brinotec.novocam.Util;

import java.io.File;
import java.util.List;

public interface ClickListener {
    void onClickShare(List<File> listFiles);
    void onClickOpen(File file);
}
