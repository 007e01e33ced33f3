/*
 * Pairs a File with a selection flag that starts false and changes only through setSelected. The
 * file can be replaced without touching the flag.
 */
package com.brinotec.novocam.Data;

import java.io.File;

public class FileGallery {


    private File mFile;
    private boolean isSelected;

    public FileGallery(File file) {
        this.mFile = file;
        isSelected = false;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
