package com.serenegiant.glutils;

import android.view.Surface;

/**
 * Stand-in for the USB camera library's renderer callback (not served here).
 */
public interface RenderHolderCallback {
    void onCreate(Surface surface);

    void onFrameAvailable();

    void onDestroy();
}
