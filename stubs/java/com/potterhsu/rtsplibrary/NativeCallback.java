/*
 * Stand-in for the com.potterhsu.rtsplibrary RTSP client, which no registry here serves:
 * the callback that receives each decoded frame as packed RGB.
 */
package com.potterhsu.rtsplibrary;

public interface NativeCallback {
    void onFrame(byte[] frame, int frameIndex, int width, int height);
}
