/*
 * Runs a background loop that, once per cycle, either launches the video activity when the static
 * videoActivation flag is set or asks the GL surface to render a frame, then waits out the rest of
 * the cycle. threadStart sets the running flag before spawning the thread, and stop clears it so
 * the loop ends at its next check. The flag is volatile because other classes set and clear it
 * from other threads.
 */
package com.zenvanix.god;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class GameThread implements Runnable {
    private Thread thread;
    private volatile boolean isThreadRunning = false;
    private Cocos2dxActivity mainActivity;
    static volatile boolean videoActivation = false;
    private long lastCycleTime;

    public GameThread(Cocos2dxActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    void threadStart() {
        isThreadRunning = true;

        thread = new Thread(this);
        thread.start();
    }

    void stop() {
        isThreadRunning = false;
    }

    @Override
    public void run() {
        while (isThreadRunning) {
            try {
                lastCycleTime = System.currentTimeMillis();

                if (videoActivation) {
                    // The flag is cleared before the launch, so each request opens the activity
                    // once.
                    videoActivation = false;
                    try {
                        Intent intent = new Intent();
                        intent.setClass(Cocos2dxActivity.getContext(),
                                VideoViewActivity.class);
                        mainActivity.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The else means no frame is requested in a cycle that launches the video.
                    Cocos2dxGLSurfaceView.getInstance().requestRender();
                }

                long time_taken = System.currentTimeMillis() - lastCycleTime;
                final int TIME_PER_FRAME;

                // The monitor must be held around wait or it throws IllegalMonitorStateException.
                synchronized (this) {
                    TIME_PER_FRAME = Cocos2dxRenderer
                            .getMicroSecondPerCycle();
                    if (time_taken < TIME_PER_FRAME) {
                        // Example: with a cycle length of 16 and 3 ms spent, this waits 13 ms; a
                        // slow cycle skips the wait.
                        wait(TIME_PER_FRAME - time_taken);
                    }
                }
            } catch (Exception ex) {
                // Any failure, including an interrupted wait, is printed and the loop goes on.
                ex.printStackTrace();
            }
        }

        System.out.println(">>>>>>>>>>>>> god thread exit");
        // A later threadStart builds a new Thread, so the loop can restart after it exits.
        thread = null;
    }
}
