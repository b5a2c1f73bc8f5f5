/*
 * Stand-in for the com.potterhsu.rtsplibrary RTSP client and its native decoder, which no registry
 * here serves, and for the camera behind it: play() hands frames of a generated moving picture to
 * the callback until stop() is called. An address other than rtsp:// cannot be opened.
 */
package com.potterhsu.rtsplibrary;

public class RtspClient {
    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    private static final long FRAME_MILLIS = 200;

    private final NativeCallback callback;
    private boolean stopped;

    public RtspClient(NativeCallback callback) {
        this.callback = callback;
    }

    /** Blocks while the stream plays; 0 once stopped, -1 at once for an address it can't open. */
    public int play(String endpoint) {
        if (endpoint == null || !endpoint.startsWith("rtsp://")) {
            return -1;
        }
        for (int index = 0; ; index++) {
            synchronized (this) {
                if (stopped) {
                    return 0;
                }
            }
            callback.onFrame(picture(index), index, WIDTH, HEIGHT);
            synchronized (this) {
                try {
                    if (!stopped) {
                        wait(FRAME_MILLIS);
                    }
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        }
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    /** A colour gradient that moves sideways from frame to frame. */
    private static byte[] picture(int index) {
        byte[] rgb = new byte[WIDTH * HEIGHT * 3];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int i = (y * WIDTH + x) * 3;
                rgb[i] = (byte) ((x + index) * 4);
                rgb[i + 1] = (byte) (y * 5);
                rgb[i + 2] = (byte) (index * 16);
            }
        }
        return rgb;
    }
}
