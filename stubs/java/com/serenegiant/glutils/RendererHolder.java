package com.serenegiant.glutils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the USB camera library's renderer (not served here; a renderer is not rebuilt): it
 * keeps the output surfaces by id and gives an input surface, draws nothing, and captureStill
 * writes a plain black JPEG of the set size.
 */
public class RendererHolder {

    private final RenderHolderCallback mCallback;
    private final Map<Integer, Surface> mSurfaces = new HashMap<>();
    private final SurfaceTexture mInputTexture = new SurfaceTexture(0);
    private final Surface mInputSurface = new Surface(mInputTexture);
    private int mWidth, mHeight;

    public RendererHolder(int width, int height, RenderHolderCallback callback) {
        mWidth = width;
        mHeight = height;
        mCallback = callback;
        mCallback.onCreate(mInputSurface);
    }

    public Surface getSurface() {
        return mInputSurface;
    }

    public void addSurface(int id, Surface surface, boolean isRecordable) {
        mSurfaces.put(id, surface);
    }

    public void removeSurface(int id) {
        mSurfaces.remove(id);
    }

    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void captureStill(String path) {
        Bitmap still = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        still.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(path)) {
            still.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("RendererHolder", "captureStill:", e);
        } finally {
            still.recycle();
        }
    }

    public void release() {
        mSurfaces.clear();
        mInputSurface.release();
        mInputTexture.release();
        mCallback.onDestroy();
    }
}
