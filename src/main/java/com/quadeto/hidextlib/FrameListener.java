/*
 * Callback delivering one frame buffer tagged with an integer id.
 */
package com.quadeto.hidextlib;

import java.nio.ByteBuffer;

public interface FrameListener {
	void OnFrameAvailable(Integer id,  ByteBuffer frame);
}
