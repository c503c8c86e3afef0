/*
 * Drives the god activity through launch, its frame loop, the exit hook and the trailer screen
 * under Robolectric. launch() starts god the way the launcher would, and logs() reads the shadow
 * log by tag. framesIn() measures how many frames the renderer counted during a sleep, which shows
 * whether a loop runs and how fast. The letter prefixes set the run order: the trailer is
 * requested while the first loop runs, the exit hook stops that loop, and the trailer screens are
 * checked last, without it.
 */
package com.zenvanix.god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch, game loop and trailer. The loop starts with the first god, which none destroys, so these
 * run in name order in a JVM of their own: the loop is stopped last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GodTest {

    /**
     * Resolves the manifest's launcher activity for this package, asserts it is god, then builds
     * god with that same intent; setup() runs create, start and resume, so each call leaves a new
     * resumed god.
     */
    static ActivityController<god> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zenvanix.god");
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(god.class.getName(), name);
        return Robolectric.buildActivity(god.class, main).setup();
    }

    /**
     * Returns the message text of each shadow log entry under the tag, in logging order; entries
     * under other tags are skipped.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The renderer's counter only grows, so the difference across the sleep is the frames drawn
     * meanwhile; getInstance returns the most recently constructed view, so after a recreate this
     * reads the newest view's counter.
     */
    static int framesIn(long millis) throws InterruptedException {
        int before = Cocos2dxGLSurfaceView.getInstance().getFrameCount();
        Thread.sleep(millis);
        return Cocos2dxGLSurfaceView.getInstance().getFrameCount() - before;
    }

    @Test
    public void aPlayVideoOpensTheTrailerOnceOnTheNextCycle() throws Exception {
        // The loop opens the trailer from the first god, so this runs first.
        launch();

        // The trailer is started from the loop on a later cycle, not by this call, so the queue is
        // polled every 10 ms for up to about one second.
        GameUtils.getInstance().playVideo();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        // A further 100 ms with no second start shows the request opens the trailer only once.
        Thread.sleep(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        VideoViewActivity trailer = Robolectric.buildActivity(VideoViewActivity.class, started)
                .setup().get();
        ShadowVideoView video = video(trailer);
        // The trailer plays the raw resource through its android.resource URI and is already
        // started after setup; a first byte other than -1 shows the resource is not empty.
        assertEquals("android.resource://com.zenvanix.god/" + R.raw.trailer,
                video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(trailer.getResources().openRawResource(R.raw.trailer).read() >= 0);
    }

    @Test
    public void bLaunchInitialisesSdksAndStartsOnePacedLoop() throws Exception {
        god activity = launch().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GodApp);
        // Keep-screen-on must be set among the window flags.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view comes first in the content, with a FrameLayout added after it.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof FrameLayout);
        // Each SDK logs its start once, with the package name; only Testin's first line is checked
        // because its list also gets the onResume line.
        assertEquals("init YOUR_TESTIN_APP_KEY", logs("TestinAgent").get(0));
        assertEquals(List.of("init com.zenvanix.god"), logs("Matrix"));
        assertEquals(List.of("init com.zenvanix.god"), logs("QHStatDo"));
        assertEquals(List.of("init com.zenvanix.god"), logs("QPushAgent"));

        // Recreated from saved state: no second Matrix.init and no second loop.
        Robolectric.buildActivity(god.class).setup(new Bundle());
        // Matrix still holds a single init line after the second god was set up from saved state.
        assertEquals(1, logs("Matrix").size());
        // The renderer's budget is 1000 / 60 = 16 ms by integer division, so one loop paced on it
        // draws about 31 frames in 500 ms; the 5 to 40 window allows for scheduling while failing
        // an unpaced loop or two loops at once.
        int frames = framesIn(500);
        assertTrue("frames " + frames, frames >= 5 && frames <= 40);
    }

    @Test
    public void cOnExitStopsTheLoop() throws Exception {
        god activity = launch().get();
        // Frames must be counted first, so the later zero can only come from onExit.
        assertNotEquals(0, framesIn(200));

        activity.onExit();
        // The 100 ms pause keeps frames drawn while the loop winds down out of the 300 ms count.
        Thread.sleep(100);
        assertEquals(0, framesIn(300));
    }

    /**
     * Builds a trailer with no intent, so these checks depend on neither the loop nor a game
     * request.
     */
    private static ActivityController<VideoViewActivity> trailer() {
        return Robolectric.buildActivity(VideoViewActivity.class).setup();
    }

    /**
     * Shadow of the trailer's VideoView, which records the play state and the listeners set on it.
     */
    private static ShadowVideoView video(Activity trailer) {
        return shadowOf((VideoView) trailer.findViewById(R.id.vv_videoview));
    }

    @Test
    public void dEachWayOutClosesTheTrailer() {
        VideoViewActivity touched = trailer().get();
        long now = SystemClock.uptimeMillis();
        // A touch down on the video finishes the trailer and stops playback.
        touched.findViewById(R.id.vv_videoview).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(touched.isFinishing());
        assertEquals(ShadowVideoView.STOP, video(touched).getCurrentVideoState());

        VideoViewActivity back = trailer().get();
        // Back, playback completing and a playback error each finish the trailer as well.
        back.onBackPressed();
        assertTrue(back.isFinishing());

        VideoViewActivity completed = trailer().get();
        video(completed).getOnCompletionListener().onCompletion(null);
        assertTrue(completed.isFinishing());

        VideoViewActivity failed = trailer().get();
        video(failed).getOnErrorListener().onError(null, 1, 0);
        assertTrue(failed.isFinishing());

        // After playVideo while a trailer is already shown, pausing that trailer leaves
        // GameThread.videoActivation false and does not finish it; the next resume does finish it.
        ActivityController<VideoViewActivity> resumed = trailer();
        GameUtils.getInstance().playVideo();
        resumed.pause();
        assertFalse(GameThread.videoActivation);
        assertFalse(resumed.get().isFinishing());
        resumed.resume();
        assertTrue(resumed.get().isFinishing());
    }
}
