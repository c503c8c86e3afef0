package com.zenvanix.god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** In a JVM of its own, apart from GodTest's loop. */
@RunWith(RobolectricTestRunner.class)
public class GodDestroyTest {
    @Test
    public void onDestroyStopsTheLoopAndMatrix() throws Exception {
        ActivityController<god> activity = GodTest.launch();
        assertNotEquals(0, GodTest.framesIn(100));
        // A configuration change: the new god starts a loop of its own.
        activity.recreate();
        Thread.sleep(100);
        assertNotEquals(0, GodTest.framesIn(300));

        activity.pause().stop().destroy();
        Thread.sleep(100);
        assertEquals(0, GodTest.framesIn(300));
        assertEquals(List.of("init com.zenvanix.god", "destroy", "destroy"), GodTest.logs("Matrix"));
    }
}
