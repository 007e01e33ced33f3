/*
 * Preview surface that trims one side in onMeasure, so the view keeps the ratio given to
 * setAspectRatio inside the space it is offered. Until a positive ratio is set, it measures like a
 * plain TextureView. The interface's onResume and onPause do nothing here.
 */
package com.brinotec.novocam.View.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView for the camera preview that measures itself to the set width:height ratio, as large
 * as the space it is given allows.
 */
public class SimpleUVCCameraTextureView extends TextureView implements AspectRatioViewInterface {

    /**
     * -1 means no ratio yet; any value of 0 or less turns the fitting off.
     */
    private double mAspectRatio = -1;

    public SimpleUVCCameraTextureView(Context context) {
        super(context);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            // A new ratio only takes effect at the next measure pass, so the view asks for one; an
            // unchanged ratio skips the extra layout.
            requestLayout();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // Example with a ratio of 1.778 (16:9) in 1000 by 1000 px: 1000 > 1778 is false, so
            // the height becomes 562 and the width stays 1000. The cast truncates.
            if (width > height * mAspectRatio) {
                width = (int) (height * mAspectRatio);
            } else {
                height = (int) (width / mAspectRatio);
            }
            // EXACTLY makes the superclass take the fitted size instead of the full space offered.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
