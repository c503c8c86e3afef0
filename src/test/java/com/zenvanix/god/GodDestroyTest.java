package com.zenvanix.god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** In a JVM of its own, as destroying god ends the process's one game loop. */
@RunWith(RobolectricTestRunner.class)
public class GodDestroyTest {
    @Test
    public void onDestroyStopsTheLoopAndMatrix() throws Exception {
        ActivityController<god> activity = GodTest.launch();
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        Thread.sleep(100);
        assertNotEquals(0, view.getFrameCount());

        activity.pause().stop().destroy();
        Thread.sleep(100);
        int frames = view.getFrameCount();
        Thread.sleep(300);
        assertEquals(frames, view.getFrameCount());
        assertEquals(List.of("init com.zenvanix.god", "destroy"), GodTest.logs("Matrix"));
    }
}
