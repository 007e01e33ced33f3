package com.serenegiant.encoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stand-in for the USB camera library's video encoder (not served here): gives an input surface
 * and encodes nothing.
 */
public class MediaSurfaceEncoder extends MediaEncoder {

    private final Surface mInputSurface;

    public MediaSurfaceEncoder(MediaMuxerWrapper muxer, int width, int height, MediaEncoderListener listener) {
        super(muxer, listener);
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(width, height);
        mInputSurface = new Surface(texture);
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void frameAvailableSoon() {
    }
}
