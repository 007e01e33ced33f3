package com.serenegiant.encoder;

/**
 * Stand-in for the USB camera library's encoder base (not served here; an encoder is not
 * rebuilt): it joins its muxer and tells its listener when it is prepared and stopped.
 */
public abstract class MediaEncoder {

    protected final MediaMuxerWrapper mMuxer;
    private final MediaEncoderListener mListener;

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    public String getOutputPath() {
        return mMuxer.getOutputPath();
    }

    void prepare() {
        mListener.onPrepared(this);
    }

    void stopRecording() {
        mListener.onStopped(this);
    }

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }
}
