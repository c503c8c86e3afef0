/*
 * Stand-in for the cocos2d-x engine's renderer, which can't be had here. It draws nothing: it
 * counts frames and logs each full second of them at 60 frames a second.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Cocos2dxRenderer {
    private static final int FRAMES_PER_SECOND = 60;
    private final AtomicInteger mFrames = new AtomicInteger();

    /** The frame budget in milliseconds, as GameThread reads it. */
    public static int getMicroSecondPerCycle() {
        return 1000 / FRAMES_PER_SECOND;
    }

    void onDrawFrame() {
        int frames = mFrames.incrementAndGet();
        if (frames % FRAMES_PER_SECOND == 0) {
            Log.d("cocos2dx", frames + " frames rendered");
        }
    }

    int getFrameCount() {
        return mFrames.get();
    }
}
