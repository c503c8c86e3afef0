/*
 * Plays the bundled trailer and closes on completion, error, touch, back press or a return from
 * background. GameThread launches it; onPause clears GameThread.videoActivation so no further
 * launch stays pending.
 */
package com.zenvanix.god;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class VideoViewActivity extends Activity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        View.OnTouchListener {
    private final String TAG = "[Cocos2dx][GB][VideoViewActivity]";
    private VideoView vv_video;
    private int skipClickCount;
    /**
     * Set only by onPause, so the first onResume after onCreate leaves playback running.
     */
    private boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);

        skipClickCount = 0;
        isPaused = false;

        vv_video = findViewById(R.id.vv_videoview);

        // The resource URI uses the package name literally, so it must match the app's package.
        Uri uri = Uri.parse("android.resource://com.zenvanix.god/"
                + R.raw.trailer);
        vv_video.setVideoURI(uri);
        vv_video.start();
        vv_video.setOnTouchListener(this);
        vv_video.setOnCompletionListener(this);
        vv_video.setOnErrorListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GameThread.videoActivation = false;
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // returning from background ends the video
        if (isPaused) {
            isPaused = false;
            // Coming back from background stops the video rather than resuming it.
            skip();
        }
    }

    @Override
    public void onBackPressed() {
        skip();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        skip();
        // Returning true consumes the touch so it goes no further.
        return true;
    }

    private void skip() {
        vv_video.stopPlayback();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // False reports the error as not handled by this listener.
        return false;
    }
}
