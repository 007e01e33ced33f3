package com.serenegiant.encoder;

/**
 * Stand-in for the USB camera library's audio encoder (not served here): records nothing.
 */
public class MediaAudioEncoder extends MediaEncoder {

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }
}
