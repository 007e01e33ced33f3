package com.brinotec.novocam.View.CustomView;

/**
 * Interface used for adapting aspect ratio.
 */

public interface AspectRatioViewInterface {
    /**
     * Width-to-height ratio the view should keep; hosts also forward onResume and onPause.
     */
    void setAspectRatio(double aspectRatio);

    void onResume();

    void onPause();
}
